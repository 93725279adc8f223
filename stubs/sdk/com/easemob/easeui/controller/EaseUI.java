/**
 * Stand-in for EaseUI's EaseUI (Easemob's chat UI kit): not the real kit; it holds the notifier and
 * the app's user-profile provider.
 */
package com.easemob.easeui.controller;

import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.model.EaseNotifier;

public class EaseUI {
    private static final EaseUI instance = new EaseUI();
    private final EaseNotifier notifier = new EaseNotifier();
    private EaseUserProfileProvider userProvider;

    public static EaseUI getInstance() {
        return instance;
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }

    public void setUserProfileProvider(EaseUserProfileProvider userProvider) {
        this.userProvider = userProvider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProvider;
    }

    /** Gives the nick and avatar of a chat user. */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }
}
