/**
 * Stand-in for EaseUI's EaseNotifier: not the real kit; it posts no notification.
 */
package com.easemob.easeui.model;

import com.easemob.chat.EMMessage;

public class EaseNotifier {
    public void onNewMsg(EMMessage message) {
    }
}
