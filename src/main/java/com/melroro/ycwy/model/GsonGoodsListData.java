/*
 * One page of goods. extra starts as an empty list, and total counts all matching records, so it
 * can be larger than extra's size.
 */
package com.melroro.ycwy.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:商品列表
 */
public class GsonGoodsListData extends BaseData {
    private List<GoodsData> extra = new ArrayList<>();
    private int total;//总条数

    public List<GoodsData> getExtra() {
        return extra;
    }

    public int getTotal() {
        return total;
    }
}
