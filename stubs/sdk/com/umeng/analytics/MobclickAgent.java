/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent: not the real SDK; records nothing.
 */
package com.umeng.analytics;

public class MobclickAgent {
    public static void onProfileSignIn(String userId) {
    }
}
