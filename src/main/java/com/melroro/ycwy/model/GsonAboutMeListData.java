/*
 * One page of "related to me" notices. extra starts as an empty list, and total counts all
 * matching records, so it can be larger than extra's size.
 */
package com.melroro.ycwy.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:与我相关列表
 */
public class GsonAboutMeListData extends BaseData {
    private List<AboutMeData> extra = new ArrayList<>();
    private int total;//总条数

    public List<AboutMeData> getExtra() {
        return extra;
    }

    public int getTotal() {
        return total;
    }
}
