/*
 * Carries one AuthData in the field named extra, stored as given.
 */
package com.melroro.ycwy.model;

public class GsonAuthData extends BaseData {

    private AuthData extra;

    public AuthData getExtra() {
        return extra;
    }

    public void setExtra(AuthData extra) {
        this.extra = extra;
    }
}
