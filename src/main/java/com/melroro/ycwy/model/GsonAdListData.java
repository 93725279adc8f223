/*
 * Carries a list of AdData in the field named extra, stored as given.
 */
package com.melroro.ycwy.model;

import java.util.List;

public class GsonAdListData extends BaseData {
    private List<AdData> extra;

    public List<AdData> getExtra() {
        return extra;
    }

    public void setExtra(List<AdData> extra) {
        this.extra = extra;
    }
}
