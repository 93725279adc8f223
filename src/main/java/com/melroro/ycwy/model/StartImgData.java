package com.melroro.ycwy.model;

/**
 * Holds a single ImageData under startImg. GsonImageData wraps one of these in its extra field.
 */
public class StartImgData extends BaseData {
    private ImageData startImg;

    public ImageData getStartImg() {
        return startImg;
    }

    public void setStartImg(ImageData startImg) {
        this.startImg = startImg;
    }
}
