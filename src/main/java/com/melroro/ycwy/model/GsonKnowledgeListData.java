/*
 * One page of knowledge items. extra starts as an empty list, and total counts all matching
 * records, so it can be larger than extra's size.
 */
package com.melroro.ycwy.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:知识列表
 */
public class GsonKnowledgeListData extends BaseData {
    private List<KnowledgeData> extra = new ArrayList<>();
    private int total;//总条数

    public List<KnowledgeData> getExtra() {
        return extra;
    }

    public int getTotal() {
        return total;
    }
}
