/**
 * Stand-in for EaseUI's EaseUser: not the real kit. The app fills in a chat user's nick and avatar
 * for the kit's own views, which are not rebuilt here, so nothing reads them back.
 */
package com.easemob.easeui.domain;

public class EaseUser {

    public EaseUser(String username) {
    }

    public void setNick(String nick) {
    }

    public void setAvatar(String avatar) {
    }
}
