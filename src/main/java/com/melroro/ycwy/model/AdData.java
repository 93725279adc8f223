/*
 * Banner entry. img is the picture to show, and contentType together with contentId or reqUrl
 * describes where a tap leads. MenuData extends this class and adds name.
 */
package com.melroro.ycwy.model;

/**
 * Description:广告
 */
public class AdData extends BaseData {
    private String img;//图片地址
    private int contentType;//跳转类型
    private String contentId;
    private String reqUrl;//网页地址
    private String title;

    public String getImg() {
        return img;
    }

    public int getContentType() {
        return contentType;
    }

    public String getContentId() {
        return contentId;
    }

    public String getReqUrl() {
        return reqUrl;
    }

    public String getTitle() {
        return title;
    }
}
