/*
 * Holds one entry of the record list in VaccinationData, with plain getters and setters and no
 * checks.
 */
package com.melroro.ycwy.model;

public class RecordData extends BaseData {

    /**
     * An int count that reads 0 when it is never set, and nothing here checks its range.
     */
    private int num;
    /**
     * The times are kept as Strings in whatever format they arrive in, and no parsing or
     * comparison happens here.
     */
    private String suggestTime;
    private String visitTime;
    private String goodsInfo;
    /**
     * An int flag, not a boolean, so callers must compare it with the agreed value.
     */
    private int myIsEvaluate;
    private String caseDetailId;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getSuggestTime() {
        return suggestTime;
    }

    public void setSuggestTime(String suggestTime) {
        this.suggestTime = suggestTime;
    }

    public String getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(String visitTime) {
        this.visitTime = visitTime;
    }

    public String getGoodsInfo() {
        return goodsInfo;
    }

    public void setGoodsInfo(String goodsInfo) {
        this.goodsInfo = goodsInfo;
    }

    public int getMyIsEvaluate() {
        return myIsEvaluate;
    }

    public void setMyIsEvaluate(int myIsEvaluate) {
        this.myIsEvaluate = myIsEvaluate;
    }

    public String getCaseDetailId() {
        return caseDetailId;
    }

    public void setCaseDetailId(String caseDetailId) {
        this.caseDetailId = caseDetailId;
    }
}
