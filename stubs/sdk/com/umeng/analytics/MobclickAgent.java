package com.umeng.analytics;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent: not the real SDK; records nothing.
 */
public class MobclickAgent {
    public static void onProfileSignIn(String userId) {
    }
}
