/*
 * Carries one UnReadNumData in the field named extra, stored as given.
 */
package com.melroro.ycwy.model;

public class GsonUnReadNumData extends BaseData {
    private UnReadNumData extra;

    public UnReadNumData getExtra() {
        return extra;
    }

    public void setExtra(UnReadNumData extra) {
        this.extra = extra;
    }
}
