/*
 * Mutable holder for the values sent with each request. Unlike the response models, it neither
 * extends BaseData nor is Serializable. All four fields are strings, so terminal must be set as
 * the text "1" for Android.
 */
package com.melroro.ycwy.model;

/**
 * Description:请求头信息
 */
public class HeaderData {
    private String userId;
    private String token;
    private String version;
    private String terminal;//终端 1:android

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }
}
