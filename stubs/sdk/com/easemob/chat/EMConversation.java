/**
 * Stand-in for the Easemob chat SDK's EMConversation: not the real SDK; the messages kept locally
 * with one user, oldest first.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final List<EMMessage> messages = new ArrayList<>();

    public List<EMMessage> getAllMessages() {
        return messages;
    }
}
