/*
 * Carries one QuestionData in the field named extra, stored by reference without copying.
 */
package com.melroro.ycwy.model;

/**
 * Description:疑难问答详情
 */
public class GsonQuestionData extends BaseData {
    private QuestionData extra;

    public QuestionData getExtra() {
        return extra;
    }

    public void setExtra(QuestionData extra) {
        this.extra = extra;
    }
}
