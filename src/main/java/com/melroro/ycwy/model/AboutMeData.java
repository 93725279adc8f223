/*
 * One "related to me" notice, filled by Gson by field name. It carries two users: the from fields
 * describe the user who acted, and the question fields describe the user who asked the question.
 */
package com.melroro.ycwy.model;

/**
 * Description:与我相关
 */
public class AboutMeData extends BaseData {
    private String contentId;//问题id
    private int contentType;//1赞了 2评论了 其他回答了
    private String contentTitle;
    private String fromNickName;
    private String fromUserHeaderPicUrl;
    private int fromUserAuthType;
    private String questionHeadPicUrl;
    private String questionNickName;
    private int questionUserAuthType;
    private String createDate;//yyyy-MM-dd HH:mm:ss
    private String keyWord;//标签,逗号分隔

    public String getContentId() {
        return contentId;
    }

    /**
     * Only 1 and 2 have their own meaning. Any other value, including 0 when the key is missing,
     * counts as an answer.
     */
    public int getContentType() {
        return contentType;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getFromNickName() {
        return fromNickName;
    }

    public String getFromUserHeaderPicUrl() {
        return fromUserHeaderPicUrl;
    }

    public int getFromUserAuthType() {
        return fromUserAuthType;
    }

    public String getQuestionHeadPicUrl() {
        return questionHeadPicUrl;
    }

    public String getQuestionNickName() {
        return questionNickName;
    }

    public int getQuestionUserAuthType() {
        return questionUserAuthType;
    }

    public String getCreateDate() {
        return createDate;
    }

    /**
     * Split on commas to get the tags; a value without commas yields one tag.
     */
    public String getKeyWord() {
        return keyWord;
    }
}
