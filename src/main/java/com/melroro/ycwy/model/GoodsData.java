/*
 * One exchangeable goods item, filled by Gson. The integral fields give both the item's cost and
 * the user's balance in the same response.
 */
package com.melroro.ycwy.model;

/**
 * Description:商品
 */
public class GoodsData extends BaseData {
    private String id;
    private String name;
    private String coverPicUrl;//封面
    private String goodsPicUrl;//商品图片,逗号分隔
    private int goodsType;//2不显示价格
    private int status;//0待上架 1上架 2库存紧张 3已售完
    private int integral;//所需积分
    private int userIntegral;//用户积分
    private int exchangeNum;//已兑换人数
    private String price;
    private String postMethod;//配送方式
    private String profile;//商品介绍(html)
    private String serviceStartDate;//yyyy/MM/dd
    private String serviceEndDate;//yyyy/MM/dd

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCoverPicUrl() {
        return coverPicUrl;
    }

    /**
     * Split on commas to get each picture; coverPicUrl is a separate single image.
     */
    public String getGoodsPicUrl() {
        return goodsPicUrl;
    }

    /**
     * Only the value 2 hides the price; any other value, including 0 when the key is missing,
     * leaves it shown.
     */
    public int getGoodsType() {
        return goodsType;
    }

    public int getStatus() {
        return status;
    }

    public int getIntegral() {
        return integral;
    }

    public int getUserIntegral() {
        return userIntegral;
    }

    public int getExchangeNum() {
        return exchangeNum;
    }

    /**
     * Kept as a string, so it is shown as sent rather than computed.
     */
    public String getPrice() {
        return price;
    }

    public String getPostMethod() {
        return postMethod;
    }

    public String getProfile() {
        return profile;
    }

    /**
     * Both service dates use slashes (yyyy/MM/dd), not the dash format used by the createDate
     * fields elsewhere, so a date parser for them needs a pattern with slashes.
     */
    public String getServiceStartDate() {
        return serviceStartDate;
    }

    public String getServiceEndDate() {
        return serviceEndDate;
    }
}
