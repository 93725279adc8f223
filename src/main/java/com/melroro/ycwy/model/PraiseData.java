/*
 * Like result identifying the answer that received the like.
 */
package com.melroro.ycwy.model;

/**
 * Description:点赞
 */
public class PraiseData extends BaseData {
    private String contentId;//被赞的回答id

    public String getContentId() {
        return contentId;
    }
}
