/*
 * Sends failures to onResponseError instead of dismissing a dialog and showing the default toast.
 * This class sets no dialog, so the base dismissal would never run anyway.
 */
package com.melroro.ycwy.http;

/**
 * 失败时回调onResponseError,由调用者自己处理
 */
public abstract class SelfHttpResponseJsonListener<T> extends HttpResponseJsonListener<T> {

    public abstract void onResponseError(String error);

    @Override
    public void onFailure(String error) {
        onResponseError(error);
    }
}
