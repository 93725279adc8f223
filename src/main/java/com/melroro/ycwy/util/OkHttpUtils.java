/*
 * Sends API requests asynchronously with one shared OkHttp client and delivers parsed results or
 * failure messages on the main thread. Each public sender builds a request, passes the URL through
 * toServer so the ycwy.server system property can redirect it, and hands it to send. Send adds an
 * Authorization header built from MyApplication.userData. On OkHttp's worker thread it reads the
 * body, treats a non-2xx status as failure, and lets the listener parse the body; only the
 * finished result or the failure text is posted to the main looper. The client, toServer and
 * getAuthorization are package-visible and are also used by UploadUtils.
 */
package com.melroro.ycwy.util;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.melroro.ycwy.Constants;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.HeaderData;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp请求封装,结果在主线程回调
 */
public class OkHttpUtils {
    /**
     * Shared by every call here and by UploadUtils: 15 s to connect, 30 s per read.
     */
    static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * Posts callbacks onto the main looper so listeners may touch views.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static <T> void sendGet(String tag, String url, HttpResponseJsonListener<T> listener) {
        send(new Request.Builder().url(toServer(url)).tag(tag), listener);
    }

    // 参数拼在url后面,已编码的参数不再编码
    public static <T> void sendGetWithParam(String tag, String url, Map<String, String> params, HttpResponseJsonListener<T> listener) {
        HttpUrl.Builder builder = HttpUrl.parse(toServer(url)).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Escapes already in a value are kept as they are, while other characters are still
            // percent-encoded, e.g. title=猫 goes out as title=%E7%8C%AB.
            builder.addEncodedQueryParameter(entry.getKey(), entry.getValue());
        }
        send(new Request.Builder().url(builder.build()).tag(tag), listener);
    }

    // 表单提交
    public static <T> void sendPostParam(String tag, String url, Map<String, String> params, HttpResponseJsonListener<T> listener) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value is sent as an empty field rather than dropped.
            body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        send(new Request.Builder().url(toServer(url)).tag(tag).post(body.build()), listener);
    }

    /**
     * 设置了系统属性ycwy.server(如http://127.0.0.1:8086)时,请求发往该地址,路径和参数不变;
     * 未设置或不是http地址时原样返回
     */
    public static String toServer(String url) {
        String server = System.getProperty("ycwy.server");
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (server == null || server.length() == 0 || httpUrl == null) {
            return url;
        }
        HttpUrl origin = HttpUrl.parse(server);
        return httpUrl.newBuilder().scheme(origin.scheme()).host(origin.host()).port(origin.port()).build().toString();
    }

    // 请求头:与WebActivity相同的Authorization
    static String getAuthorization() {
        // When logged out, userId and token are empty strings; terminal is always 1.
        HeaderData headerData = new HeaderData();
        if (MyApplication.userData == null) {
            headerData.setUserId("");
            headerData.setToken("");
        } else {
            headerData.setUserId(MyApplication.userData.getId());
            headerData.setToken(MyApplication.userData.getToken());
        }
        headerData.setVersion(Constants.VERSION);
        headerData.setTerminal("1");
        return JSON.toJSONString(headerData);
    }

    private static <T> void send(Request.Builder builder, final HttpResponseJsonListener<T> listener) {
        client.newCall(builder.header("Authorization", getAuthorization()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(listener, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status check, and the finally block closes the
                    // response on every path, including a parse failure.
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Parsing runs on OkHttp's background thread, so only the parsed result
                    // crosses to the main thread.
                    final T result = listener.parse(body);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponseResult(result);
                        }
                    });
                } catch (Exception e) {
                    fail(listener, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void fail(final HttpResponseJsonListener<?> listener, final Exception e) {
        e.printStackTrace();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // String.valueOf turns a null message into the text null, so onFailure never
                // receives null.
                listener.onFailure(String.valueOf(e.getMessage()));
            }
        });
    }
}
