/*
 * One page of questions. extra starts as an empty list, and total counts all matching records, so
 * it can be larger than extra's size.
 */
package com.melroro.ycwy.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:问题列表
 */
public class GsonQuestionListData extends BaseData {
    private List<QuestionData> extra = new ArrayList<>();
    private int total;//总条数

    public List<QuestionData> getExtra() {
        return extra;
    }

    public int getTotal() {
        return total;
    }
}
