/*
 * Carries one PetData in the field named extra, stored as given.
 */
package com.melroro.ycwy.model;

public class GsonPetData extends BaseData {
    private PetData extra;

    public PetData getExtra() {
        return extra;
    }

    public void setExtra(PetData extra) {
        this.extra = extra;
    }
}
