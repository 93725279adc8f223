package com.easemob.easeui.model;

import com.easemob.chat.EMMessage;

/**
 * Stand-in for EaseUI's EaseNotifier: not the real kit; it posts no notification.
 */
public class EaseNotifier {
    public void onNewMsg(EMMessage message) {
    }
}
