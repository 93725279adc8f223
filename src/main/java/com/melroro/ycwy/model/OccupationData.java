/*
 * One occupation choice. It matches ReservationData, where the name goes into work and the id into
 * profession.
 */
package com.melroro.ycwy.model;

/**
 * Description:职业
 */
public class OccupationData extends BaseData {
    private String id;
    private String text;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
