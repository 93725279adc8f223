/*
 * Chat user profile stored locally through Sugar. MyApplication copies nickName and avatar into an
 * EaseUser when the chat UI asks for a profile.
 */
package com.melroro.ycwy.model;

import com.orm.SugarRecord;

/**
 * Description:环信用户资料(本地数据库)
 */
public class MyEaseUser extends SugarRecord {
    private String userId;
    private String nickName;
    private String avatar;//头像地址或资源id
    private int authType;

    /**
     * Sugar needs a no-arg constructor to build records from stored rows.
     */
    public MyEaseUser() {
    }

    public MyEaseUser(String userId, String nickName, String avatar, int authType) {
        this.userId = userId;
        this.nickName = nickName;
        this.avatar = avatar;
        this.authType = authType;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Passed to EaseUser.setAvatar unchanged, whether it holds a URL or a resource id.
     */
    public String getAvatar() {
        return avatar;
    }

    public int getAuthType() {
        return authType;
    }
}
