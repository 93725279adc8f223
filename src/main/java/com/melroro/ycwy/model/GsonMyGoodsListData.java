/*
 * One page of the user's exchanges. extra starts as an empty list, and total counts all matching
 * records, so it can be larger than extra's size.
 */
package com.melroro.ycwy.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:我的兑换列表
 */
public class GsonMyGoodsListData extends BaseData {
    private List<MyGoodsData> extra = new ArrayList<>();
    private int total;//总条数

    public List<MyGoodsData> getExtra() {
        return extra;
    }

    public int getTotal() {
        return total;
    }
}
