/**
 * Stand-in for EaseUI's EaseUser: not the real kit; a chat user's name, nick and avatar.
 */
package com.easemob.easeui.domain;

public class EaseUser {
    private final String username;
    private String nick;
    private String avatar;

    public EaseUser(String username) {
        this.username = username;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
