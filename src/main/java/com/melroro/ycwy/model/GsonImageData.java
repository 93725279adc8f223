/*
 * Carries one StartImgData, not an image directly, in the field named extra.
 */
package com.melroro.ycwy.model;

public class GsonImageData extends BaseData {
    private StartImgData extra;

    public StartImgData getExtra() {
        return extra;
    }

    public void setExtra(StartImgData extra) {
        this.extra = extra;
    }
}
