/*
 * Holds one system message as plain fields that only have getters, so code outside the class can
 * read them but never change them. msgType and contentType are plain ints, and createDate is kept
 * as text.
 */
package com.melroro.ycwy.model;

/**
 * Description:系统消息
 */
public class SystemMsgData extends BaseData {
    private int contentType;//跳转类型
    private String contentId;
    private String reqUrl;
    private int msgType;//2系统 3疫苗 4问题推荐
    private String content;
    /**
     * Kept as text in the noted pattern; nothing here parses or checks it.
     */
    private String createDate;//yyyy-MM-dd HH:mm:ss
    private String remarks;

    public int getContentType() {
        return contentType;
    }

    public String getContentId() {
        return contentId;
    }

    public String getReqUrl() {
        return reqUrl;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getRemarks() {
        return remarks;
    }
}
