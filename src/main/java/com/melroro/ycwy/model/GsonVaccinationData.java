/*
 * Carries one VaccinationData in the field named extra, stored as given.
 */
package com.melroro.ycwy.model;

public class GsonVaccinationData extends BaseData {
    private VaccinationData extra;

    public VaccinationData getExtra() {
        return extra;
    }

    public void setExtra(VaccinationData extra) {
        this.extra = extra;
    }
}
