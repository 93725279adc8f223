/**
 * Stand-in for the Umeng share SDK's SHARE_MEDIA, under the obfuscated name the code calls: not the
 * real SDK; the share targets.
 */
package com.umeng.socialize.b;

public enum a_2 {
    WEIXIN, WEIXIN_CIRCLE, SINA, QZONE, QQ
}
