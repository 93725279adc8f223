/**
 * Stand-in for the JPush SDK's JPushInterface, under the obfuscated name the code calls: not the
 * real SDK; there is no push server, so nothing is ever broadcast and the calls do nothing. The
 * constants are the SDK's broadcast actions and extras.
 */
package cn.jpush.android.a;

import android.content.Context;

public class f {
    public static final String a = "cn.jpush.android.intent.CONNECTION";
    public static final String b = "cn.jpush.android.intent.REGISTRATION";
    public static final String e = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String f = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String g = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String E = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String k = "cn.jpush.android.CONNECTION_CHANGE";
    public static final String l_2 = "cn.jpush.android.REGISTRATION_ID";
    public static final String t = "cn.jpush.android.MESSAGE";
    public static final String w = "cn.jpush.android.EXTRA";
    public static final String x = "cn.jpush.android.NOTIFICATION_ID";

    public static void init(Context context) {
    }

    public static void resumePush(Context context) {
    }

    /** stopPush */
    public static void b(Context context) {
    }
}
