/*
 * Carries the user's profile, login token, password string and push settings as plain fields.
 * Nickname, avatar, sex, birthday, phone, password, token and the two push switches have setters,
 * so other code can edit them in place. Id, integral, auth, authType, havePetTime and
 * invitationCode are read-only here. getPetList returns the field's own list object, so changes
 * made through it change this record.
 */
package com.melroro.ycwy.model;

import java.util.List;

/**
 * Description:用户信息
 */
public class UserData extends BaseData {
    private String id;
    private String nickName;
    private String headPicUrl;//头像
    private int authType;//认证类型 0未认证
    /**
     * Held apart from authType; nothing in this class keeps the two in step.
     */
    private boolean auth;//是否认证
    private String sex;//1男 2女
    private String birthday;//yyyy-MM-dd
    private String phone;
    /**
     * Stores whatever string the caller sets; no hashing happens in this class.
     */
    private String password;//md5密码
    private String token;
    private int integral;//积分
    private String havePetTime;//养宠时间
    private String invitationCode;//邀请码
    /**
     * The setter accepts any int; the note gives a meaning only to 0.
     */
    private int knowledgeRemind;//知识推送 0关
    private int questionRemind;//问题推送 0关
    private List<PetData> petList;

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadPicUrl() {
        return headPicUrl;
    }

    public void setHeadPicUrl(String headPicUrl) {
        this.headPicUrl = headPicUrl;
    }

    public int getAuthType() {
        return authType;
    }

    public boolean isAuth() {
        return auth;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getIntegral() {
        return integral;
    }

    public String getHavePetTime() {
        return havePetTime;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public int getKnowledgeRemind() {
        return knowledgeRemind;
    }

    public void setKnowledgeRemind(int knowledgeRemind) {
        this.knowledgeRemind = knowledgeRemind;
    }

    public int getQuestionRemind() {
        return questionRemind;
    }

    public void setQuestionRemind(int questionRemind) {
        this.questionRemind = questionRemind;
    }

    public List<PetData> getPetList() {
        return petList;
    }
}
