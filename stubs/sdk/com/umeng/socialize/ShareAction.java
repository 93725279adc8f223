/**
 * Stand-in for the Umeng share SDK's ShareAction: not the real SDK; no platform app is opened.
 * share() reports success (onResult) to the listener on the main thread.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.b.a_2;
import com.umeng.socialize.media.g;

public class ShareAction {
    private a_2 platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(a_2 platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withTitle(String title) {
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        return this;
    }

    public ShareAction withMedia(g image) {
        return this;
    }

    public void share() {
        final a_2 platform = this.platform;
        final UMShareListener listener = this.listener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(platform);
                }
            });
        }
    }
}
