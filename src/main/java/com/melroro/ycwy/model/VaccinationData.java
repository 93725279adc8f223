/*
 * Holds one vaccination case: case identifiers and status, a name, sex and age, clinic fields, and
 * a list of RecordData entries. The clinic fields reuse the names of some of ClinicData's fields
 * but are separate copies, not a ClinicData reference, so a change to one type does not reach the
 * other. Every member is a plain field with a getter and setter. GsonVaccinationData wraps one of
 * these in its extra field.
 */
package com.melroro.ycwy.model;

import java.util.List;

/**
 * Description:疫苗记录
 */
public class VaccinationData extends BaseData {

    private String caseId;
    private String caseNum;
    private String caseDate;
    /**
     * Status, sex and age are ints, so each reads 0 when never set, and nothing here checks their
     * range.
     */
    private int caseStatus;
    private String name;
    private int sex;
    private int age;
    private String orgnizationId;
    private String orgnizationPicurl;
    private String orgnizationName;
    /**
     * These two int flags mirror the same-named ones in ClinicData and are given no meaning in
     * this code.
     */
    private int orgnizationIsExclusive;
    private int orgnizationIsAllDay;
    private String orgnizationAddress;
    /**
     * This list is null until it is set, so callers that iterate over it should check it first.
     */
    private List<RecordData> record;


    public String getCaseId() {
        return caseId;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public String getCaseDate() {
        return caseDate;
    }

    public void setCaseDate(String caseDate) {
        this.caseDate = caseDate;
    }

    public int getCaseStatus() {
        return caseStatus;
    }

    public void setCaseStatus(int caseStatus) {
        this.caseStatus = caseStatus;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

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

    public List<RecordData> getRecord() {
        return record;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getRecord.
     */
    public void setRecord(List<RecordData> record) {
        this.record = record;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getCaseNum() {
        return caseNum;
    }

    public void setCaseNum(String caseNum) {
        this.caseNum = caseNum;
    }
}
