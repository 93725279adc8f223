/*
 * Carries one OssData in the field named extra, stored as given.
 */
package com.melroro.ycwy.model;

public class GsonOssData extends BaseData {
    private OssData extra;

    public OssData getExtra() {
        return extra;
    }

    public void setExtra(OssData extra) {
        this.extra = extra;
    }
}
