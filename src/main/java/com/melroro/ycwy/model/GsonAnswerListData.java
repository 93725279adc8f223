/*
 * One page of answers. extra starts as an empty list, and total counts all matching records, so it
 * can be larger than extra's size.
 */
package com.melroro.ycwy.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:回答列表
 */
public class GsonAnswerListData extends BaseData {
    private List<AnswerData> extra = new ArrayList<>();
    private int total;//总条数

    public List<AnswerData> getExtra() {
        return extra;
    }

    public int getTotal() {
        return total;
    }
}
