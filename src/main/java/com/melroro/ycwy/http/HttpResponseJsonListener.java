/*
 * Base callback for JSON responses. parse turns the body into the type argument declared by the
 * subclass, and onResponseResult receives the result. onFailure dismisses the optional dialog and
 * shows a toast.
 */
package com.melroro.ycwy.http;

import android.app.Dialog;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melroro.ycwy.util.ToastUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 接口回调:返回的json按子类的泛型参数解析,在主线程回调onResponseResult
 */
public abstract class HttpResponseJsonListener<T> {
    /**
     * Set only by the second constructor; otherwise it is null and onFailure skips the dismissal.
     */
    private Dialog dialog;

    public HttpResponseJsonListener() {
    }

    public HttpResponseJsonListener(Dialog dialog) {
        this.dialog = dialog;
    }

    public abstract void onResponseResult(T result);

    // 解析返回的json,类型取自匿名子类的泛型参数
    public T parse(String json) {
        // Works only when the runtime class extends a parameterized type, as in new
        // HttpResponseJsonListener<BaseData>(){...}. A raw subclass makes this cast throw
        // ClassCastException.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        T result = new Gson().fromJson(json, type);
        // Gson returns null for an empty body, so that case is reported as a parse error, the same
        // as malformed JSON.
        if (result == null) {
            throw new JsonParseException("empty response");
        }
        return result;
    }

    // 网络或解析失败(主线程):关闭加载框,提示用户
    public void onFailure(String error) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        ToastUtils.show("网络异常，请稍后重试");
    }
}
