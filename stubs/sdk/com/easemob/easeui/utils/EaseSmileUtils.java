/**
 * Stand-in for EaseUI's EaseSmileUtils, with the app's 9-argument getSmiledText: not the real kit;
 * no smileys, name colours or clicks, only the text.
 */
package com.easemob.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class EaseSmileUtils {
    public static Spannable getSmiledText(Context context, String fullText, String namePrefix, String content, int type,
                                          String replyUserId, String replyNickName, String targetUserId, String answerReplyUserId) {
        return new SpannableString(fullText);
    }
}
