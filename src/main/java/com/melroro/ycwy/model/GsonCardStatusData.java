/*
 * Carries one CardStatusData in the field named extra, stored as given.
 */
package com.melroro.ycwy.model;

public class GsonCardStatusData extends BaseData {
    private CardStatusData extra;

    public CardStatusData getExtra() {
        return extra;
    }

    public void setExtra(CardStatusData extra) {
        this.extra = extra;
    }
}
