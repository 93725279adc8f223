/*
 * One answer or comment, filled by Gson. children nests the comments under an answer, using the
 * same class, and type with parentId and the target fields tells a comment on an answer apart from
 * a reply to a comment.
 */
package com.melroro.ycwy.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:回答(children为评论)
 */
public class AnswerData extends BaseData {
    private String id;
    private String questionId;
    private String content;
    private int type;//1评论回答 其他回复评论
    private String replyUserId;
    private String replyNickName;
    private String replyHeaderPic;
    private String targetUserId;
    private String targetNickName;
    private String parentId;
    private int authType;
    private String createDate;
    private int praiseNum;
    private int commentNum;
    /**
     * Starts as an empty list, so it is non-null when the key is absent; an explicit JSON null
     * still overwrites it.
     */
    private List<AnswerData> children = new ArrayList<>();

    /**
     * Gson builds instances through this constructor, so the field initializers run. Only some
     * fields have setters: id, authType, createDate and replyHeaderPic can be filled only from
     * parsed JSON.
     */
    public AnswerData() {
    }

    public String getId() {
        return id;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getReplyNickName() {
        return replyNickName;
    }

    public void setReplyNickName(String replyNickName) {
        this.replyNickName = replyNickName;
    }

    public String getReplyHeaderPic() {
        return replyHeaderPic;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    public String getTargetNickName() {
        return targetNickName;
    }

    public void setTargetNickName(String targetNickName) {
        this.targetNickName = targetNickName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getAuthType() {
        return authType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    /**
     * Lets a count change in place without reloading; for example, setPraiseNum(getPraiseNum() +
     * 1) turns 5 into 6.
     */
    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    /**
     * Returns the live list, so adding to or removing from it changes this answer's comments
     * directly.
     */
    public List<AnswerData> getChildren() {
        return children;
    }
}
