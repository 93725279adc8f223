/*
 * Carries one UserData in the field named extra, stored as given.
 */
package com.melroro.ycwy.model;

public class GsonUserData extends BaseData {
    private UserData extra;

    public UserData getExtra() {
        return extra;
    }

    public void setExtra(UserData extra) {
        this.extra = extra;
    }
}
