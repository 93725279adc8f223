/*
 * Carries one GoodsData in the field named extra, stored as given.
 */
package com.melroro.ycwy.model;

public class GsonGoodsData extends BaseData {
    private GoodsData extra;

    public GoodsData getExtra() {
        return extra;
    }

    public void setExtra(GoodsData extra) {
        this.extra = extra;
    }
}
