/*
 * Booking form data. Unlike most models here, it is built locally through its setters rather than
 * read only from JSON. The id and name pairs for the clinic and the occupation have to be set
 * together.
 */
package com.melroro.ycwy.model;

/**
 * Description:预约信息
 */
public class ReservationData extends BaseData {
    private String orgnizationId;
    private String orgnizationName;
    private String name;
    private String phone;
    private int sex;//0男 其他女
    private String age;
    private String work;//职业名称
    private String profession;//职业id

    /**
     * Fields start null and sex starts at 0, which the sex rule reads as male.
     */
    public ReservationData() {
    }

    public String getOrgnizationId() {
        return orgnizationId;
    }

    public void setOrgnizationId(String orgnizationId) {
        this.orgnizationId = orgnizationId;
    }

    public String getOrgnizationName() {
        return orgnizationName;
    }

    public void setOrgnizationName(String orgnizationName) {
        this.orgnizationName = orgnizationName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * 0 means male and any other value means female; an unset form therefore counts as male.
     */
    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Kept as text, so any number check has to parse it first.
     */
    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getWork() {
        return work;
    }

    /**
     * Set work and profession from the same occupation choice so the name and id agree.
     */
    public void setWork(String work) {
        this.work = work;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }
}
