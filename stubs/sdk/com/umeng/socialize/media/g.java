/**
 * Stand-in for the Umeng share SDK's UMImage, under the obfuscated name the code calls: not the real
 * SDK; an image that is not loaded.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class g {
    public g(Context context, int resId) {
    }
}
