/*
 * Locally stored answer draft, kept in the database through Sugar. The full constructor creates a
 * new draft. After loading one, only answerContent and time can be changed before it is saved
 * again.
 */
package com.melroro.ycwy.model;

import com.orm.SugarRecord;

/**
 * Description:回答草稿(本地数据库)
 */
public class AnswerDraft extends SugarRecord {
    private String userId;
    private String questionId;
    private String questionTitle;
    private String answerContent;
    private String targetUserId;
    private String time;//保存时间(毫秒)

    /**
     * Sugar needs a no-arg constructor to build records from stored rows.
     */
    public AnswerDraft() {
    }

    public AnswerDraft(String userId, String questionId, String questionTitle, String answerContent, String targetUserId, String time) {
        this.userId = userId;
        this.questionId = questionId;
        this.questionTitle = questionTitle;
        this.answerContent = answerContent;
        this.targetUserId = targetUserId;
        this.time = time;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public String getAnswerContent() {
        return answerContent;
    }

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    /**
     * Milliseconds stored as text, so parse with Long.parseLong before doing arithmetic on it.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
