/*
 * Carries a list of BrandData in the field named extra, stored as given.
 */
package com.melroro.ycwy.model;

import java.util.List;

public class GsonBrandListData extends BaseData {
    private List<BrandData> extra;

    public List<BrandData> getExtra() {
        return extra;
    }

    public void setExtra(List<BrandData> extra) {
        this.extra = extra;
    }
}
