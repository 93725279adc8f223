/*
 * Carries one ReservationData in the field named extra, stored as given.
 */
package com.melroro.ycwy.model;

public class GsonReservationData extends BaseData {
    private ReservationData extra;

    public ReservationData getExtra() {
        return extra;
    }

    public void setExtra(ReservationData extra) {
        this.extra = extra;
    }
}
