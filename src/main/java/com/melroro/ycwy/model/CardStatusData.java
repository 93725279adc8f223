package com.melroro.ycwy.model;

/**
 * Description:首页疫苗卡状态
 */
public class CardStatusData extends BaseData {
    private int num;//未完成的接种预约数

    public CardStatusData() {
    }

    public int getNum() {
        return num;
    }
}
