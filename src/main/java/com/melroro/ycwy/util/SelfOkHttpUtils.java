/*
 * Forwards GET requests that use a SelfHttpResponseJsonListener to OkHttpUtils, which builds,
 * sends and delivers them; any different failure handling comes from the listener type itself.
 */
package com.melroro.ycwy.util;

import com.melroro.ycwy.http.SelfHttpResponseJsonListener;

import java.util.Map;

/**
 * 同OkHttpUtils,失败时回调onResponseError
 */
public class SelfOkHttpUtils {

    public static <T> void sendGet(String tag, String url, SelfHttpResponseJsonListener<T> listener) {
        OkHttpUtils.sendGet(tag, url, listener);
    }

    public static <T> void sendGetWithParam(String tag, String url, Map<String, String> params, SelfHttpResponseJsonListener<T> listener) {
        OkHttpUtils.sendGetWithParam(tag, url, params, listener);
    }
}
