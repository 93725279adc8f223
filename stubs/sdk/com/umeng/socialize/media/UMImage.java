/**
 * Stand-in for the Umeng share SDK's UMImage: not the real SDK; an image that is not loaded.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, int resId) {
    }
}
