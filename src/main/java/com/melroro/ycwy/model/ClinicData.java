/*
 * Holds one clinic's details as plain fields, each with a getter and setter, and has no logic
 * beyond storing what it is given. GsonClinicData wraps one of these in its extra field. Unset
 * numeric fields read as 0 or 0.0, so a zero cannot be told apart from a value that was never
 * filled in.
 */
package com.melroro.ycwy.model;

/**
 * Description:诊所信息
 */
public class ClinicData extends BaseData {
    private String orgnizationId;//诊所id
    private String orgnizationPicurl;//诊所图标地址
    private String orgnizationName;//诊所名称
    private String orgnizationAddress;//诊所地址
    private String orgnizationChiefCellphone;//诊所负责人手机
    /**
     * Kept as an int flag rather than a boolean, and the code gives no meaning to particular
     * values, so callers must agree on which values they compare against.
     */
    private int orgnizationIsExclusive;//是否独立诊所
    /**
     * Also an int flag like the one above, so a check must compare against the agreed value rather
     * than treat the field as true or false.
     */
    private int orgnizationIsAllDay;//是否全天服务
    /**
     * Held as text rather than a number, so sorting or comparing clinics by distance needs parsing
     * first, and null here means no value was set.
     */
    private String orgnizationDistance;//诊所的距离
    private String orgnizationPhone;//诊所电话
    /**
     * A double that starts at 0.0, so a clinic with no rating set reads the same as one rated
     * zero.
     */
    private double orgnizationEvaluate;//诊所评分
    private String orgnizationNotice;//诊所公告
    /**
     * Both coordinates are Strings, so the caller must turn them into numbers for a map or a
     * distance, and either may be null.
     */
    private String orgnizationLat;//诊所纬度
    private String orgnizationLon;//诊所经度

    public String getOrgnizationId() {
        return orgnizationId;
    }

    public void setOrgnizationId(String orgnizationId) {
        this.orgnizationId = orgnizationId;
    }

    public String getOrgnizationPicurl() {
        return orgnizationPicurl;
    }

    public void setOrgnizationPicurl(String orgnizationPicurl) {
        this.orgnizationPicurl = orgnizationPicurl;
    }

    public String getOrgnizationName() {
        return orgnizationName;
    }

    public void setOrgnizationName(String orgnizationName) {
        this.orgnizationName = orgnizationName;
    }

    public String getOrgnizationAddress() {
        return orgnizationAddress;
    }

    public void setOrgnizationAddress(String orgnizationAddress) {
        this.orgnizationAddress = orgnizationAddress;
    }

    public String getOrgnizationChiefCellphone() {
        return orgnizationChiefCellphone;
    }

    public void setOrgnizationChiefCellphone(String orgnizationChiefCellphone) {
        this.orgnizationChiefCellphone = orgnizationChiefCellphone;
    }

    public int getOrgnizationIsExclusive() {
        return orgnizationIsExclusive;
    }

    public void setOrgnizationIsExclusive(int orgnizationIsExclusive) {
        this.orgnizationIsExclusive = orgnizationIsExclusive;
    }

    public int getOrgnizationIsAllDay() {
        return orgnizationIsAllDay;
    }

    public void setOrgnizationIsAllDay(int orgnizationIsAllDay) {
        this.orgnizationIsAllDay = orgnizationIsAllDay;
    }

    public String getOrgnizationDistance() {
        return orgnizationDistance;
    }

    public void setOrgnizationDistance(String orgnizationDistance) {
        this.orgnizationDistance = orgnizationDistance;
    }

    public String getOrgnizationPhone() {
        return orgnizationPhone;
    }

    public void setOrgnizationPhone(String orgnizationPhone) {
        this.orgnizationPhone = orgnizationPhone;
    }

    public double getOrgnizationEvaluate() {
        return orgnizationEvaluate;
    }

    public void setOrgnizationEvaluate(double orgnizationEvaluate) {
        this.orgnizationEvaluate = orgnizationEvaluate;
    }

    public String getOrgnizationNotice() {
        return orgnizationNotice;
    }

    public void setOrgnizationNotice(String orgnizationNotice) {
        this.orgnizationNotice = orgnizationNotice;
    }

    public String getOrgnizationLat() {
        return orgnizationLat;
    }

    public void setOrgnizationLat(String orgnizationLat) {
        this.orgnizationLat = orgnizationLat;
    }

    public String getOrgnizationLon() {
        return orgnizationLon;
    }

    public void setOrgnizationLon(String orgnizationLon) {
        this.orgnizationLon = orgnizationLon;
    }
}
