/**
 * Stand-in for the Easemob chat SDK's EMChatManager: not the real SDK; there is no chat server.
 * Login and logout always succeed (the callback comes on the main thread), and a message sent is
 * kept in the local conversation with its receiver, for as long as the process lives. A message
 * from another user arrives only through receiveMessage (there is no server to send one).
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, EMConversation> conversations = new HashMap<>();
    String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    public void login(String user, String pwd, final EMCallBack callBack) {
        currentUser = user;
        succeed(callBack);
    }

    public void logout(boolean unbindToken, EMCallBack callBack) {
        currentUser = null;
        succeed(callBack);
    }

    private void succeed(final EMCallBack callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess();
            }
        });
    }

    public void loadAllConversations() {
    }

    public boolean updateCurrentUserNick(String nick) {
        return true;
    }

    public synchronized EMConversation getConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation();
            conversations.put(username, conversation);
        }
        return conversation;
    }

    public synchronized void sendMessage(EMMessage message) {
        getConversation(message.getTo()).getAllMessages().add(message);
    }

    /** The action of the broadcast the SDK sends for each message received, with extra "msgid". */
    public String getNewMessageBroadcastAction() {
        return "easemob.newmsg.ycwy";
    }

    /** Stand-in only: a text message from another user arrives, is kept, and the new-message broadcast goes out. */
    public void receiveMessage(Context context, String from, String content) {
        EMMessage message = new EMMessage(from, currentUser, content);
        synchronized (this) {
            getConversation(from).getAllMessages().add(message);
        }
        context.sendBroadcast(new Intent(getNewMessageBroadcastAction()).putExtra("msgid", message.getMsgId()));
    }

    public synchronized EMMessage getMessage(String msgId) {
        for (EMConversation conversation : conversations.values()) {
            for (EMMessage message : conversation.getAllMessages()) {
                if (message.getMsgId().equals(msgId)) {
                    return message;
                }
            }
        }
        return null;
    }
}
