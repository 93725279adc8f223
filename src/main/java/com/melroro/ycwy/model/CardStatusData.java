package com.melroro.ycwy.model;

/**
 * Description:首页疫苗卡状态
 */
public class CardStatusData extends BaseData {

    public CardStatusData() {
    }
}
