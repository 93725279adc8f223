/*
 * Carries one ClinicData in the field named extra, stored as given.
 */
package com.melroro.ycwy.model;

public class GsonClinicData extends BaseData {
    private ClinicData extra;

    public ClinicData getExtra() {
        return extra;
    }

    public void setExtra(ClinicData extra) {
        this.extra = extra;
    }
}
