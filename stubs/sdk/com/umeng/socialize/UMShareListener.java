/**
 * Stand-in for the Umeng share SDK's UMShareListener: not the real SDK; the result of a share.
 */
package com.umeng.socialize;

import com.umeng.socialize.b.a_2;

public interface UMShareListener {
    void onResult(a_2 platform);

    void onError(a_2 platform, Throwable t);

    void onCancel(a_2 platform);
}
