/*
 * Handles a new-message broadcast: fetches the message named by the intent's "msgid" extra from
 * the chat manager, passes it to the EaseUI notifier, then sends the refresh action that message
 * lists listen for so they reload.
 */
package com.melroro.ycwy.ui.easebroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.controller.EaseUI;

/**
 * Notifies about a received message and asks the message lists to refresh
 */
public class NewMessageBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NewMessageBroad", " onReceive : " + intent.getAction());
        String msgid = intent.getStringExtra("msgid");
        EMMessage message = EMChatManager.getInstance().getMessage(msgid);

        EaseUI.getInstance().getNotifier().onNewMsg(message);
        context.sendBroadcast(new Intent("com.melroro.ycwy.MESSAGE_REFRESH"));
    }
}
