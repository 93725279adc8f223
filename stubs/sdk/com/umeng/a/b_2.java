/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent, under the obfuscated name the code calls
 * (a = onProfileSignIn): not the real SDK; records nothing.
 */
package com.umeng.a;

public class b_2 {
    public static void a(String userId) {
    }
}
