/*
 * Vaccine card state for the home page. cardStatus reads 0, meaning no booking, when the key is
 * absent as well.
 */
package com.melroro.ycwy.model;

/**
 * Description:首页疫苗卡状态
 */
public class CardStatusData extends BaseData {
    private int cardStatus;//0 无预约 1 接种中 2 已完成
    private String orgnizationName;//预约的门诊
    private String nextTime;//下次接种时间

    public CardStatusData() {
    }

    public int getCardStatus() {
        return cardStatus;
    }

    public String getOrgnizationName() {
        return orgnizationName;
    }

    public String getNextTime() {
        return nextTime;
    }
}
