/*
 * One of the user's exchange orders. totalIntegral is read from the response and not computed here
 * from integral and exchangeNum.
 */
package com.melroro.ycwy.model;

/**
 * Description:我的兑换
 */
public class MyGoodsData extends BaseData {
    private String goodsId;
    private String exchangeNo;//订单号
    private int status;//0待审核 1待发货 2已发货 3已收货 4已取消
    private String coverPicUrl;
    private String name;
    private int integral;
    private int exchangeNum;
    private int totalIntegral;

    public String getGoodsId() {
        return goodsId;
    }

    public String getExchangeNo() {
        return exchangeNo;
    }

    /**
     * Reads 0, meaning awaiting review, when the key is missing as well.
     */
    public int getStatus() {
        return status;
    }

    public String getCoverPicUrl() {
        return coverPicUrl;
    }

    public String getName() {
        return name;
    }

    public int getIntegral() {
        return integral;
    }

    public int getExchangeNum() {
        return exchangeNum;
    }

    public int getTotalIntegral() {
        return totalIntegral;
    }
}
