/**
 * Stand-in for EaseUI's EaseUserUtils: not the real kit; asks the provider set on EaseUI.
 */
package com.easemob.easeui.utils;

import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.domain.EaseUser;

public class EaseUserUtils {
    /** The provider's user, or null when there is no provider or no such user. */
    public static EaseUser getUserInfo(String username) {
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        return provider == null ? null : provider.getUser(username);
    }
}
