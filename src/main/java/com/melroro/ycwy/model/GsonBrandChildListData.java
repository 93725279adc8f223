/*
 * Carries a list of BrandChildData in the field named extra, stored as given.
 */
package com.melroro.ycwy.model;

import java.util.List;

public class GsonBrandChildListData extends BaseData {
    private List<BrandChildData> extra;

    public List<BrandChildData> getExtra() {
        return extra;
    }

    public void setExtra(List<BrandChildData> extra) {
        this.extra = extra;
    }
}
