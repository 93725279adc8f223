/*
 * Carries a list of MenuData in the field named extra, stored as given.
 */
package com.melroro.ycwy.model;

import java.util.List;

public class GsonMenuListData extends BaseData {
    private List<MenuData> extra;

    public List<MenuData> getExtra() {
        return extra;
    }

    public void setExtra(List<MenuData> extra) {
        this.extra = extra;
    }
}
