/*
 * Carries a list of AreaData in the field named extra, stored as given.
 */
package com.melroro.ycwy.model;

import java.util.List;

public class GsonAreaListData extends BaseData {
    private List<AreaData> extra;

    public List<AreaData> getExtra() {
        return extra;
    }

    public void setExtra(List<AreaData> extra) {
        this.extra = extra;
    }
}
