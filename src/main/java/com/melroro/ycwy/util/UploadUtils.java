/*
 * Uploads a local file to object storage in two queued steps on one background thread: initOss
 * fetches temporary credentials, then startUpload signs and sends a PUT. Because the executor has
 * a single thread, an upload queued after initOss runs only once the credential request has
 * finished and sees the ossData it stored. The result reaches the given Handler as message 0 for
 * failure or 1 for success.
 */
package com.melroro.ycwy.util;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.google.gson.Gson;
import com.melroro.ycwy.Constants;
import com.melroro.ycwy.model.GsonOssData;
import com.melroro.ycwy.model.OssData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 图片上传到OSS:initOss取上传凭证(oss/sign),startUpload在其后执行,结果发给handler:0 失败,1 成功
 */
public class UploadUtils {
    private static final String CONTENT_TYPE = "application/octet-stream";
    /**
     * One thread runs tasks in submission order, which is what lets startUpload rely on initOss
     * having run first.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Null until a credential request succeeds; a later failed request leaves the last good value
     * in place.
     */
    private OssData ossData;

    public void initOss(Context context) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder().url(OkHttpUtils.toServer(Constants.GETUPLOADINFO))
                            .header("Authorization", OkHttpUtils.getAuthorization()).build();
                    Response response = OkHttpUtils.client.newCall(request).execute();
                    GsonOssData data = new Gson().fromJson(response.body().string(), GsonOssData.class);
                    response.close();
                    // An unsuccessful or unparsable reply leaves ossData unchanged.
                    if (data != null && data.isSuccess()) {
                        ossData = data.getExtra();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void startUpload(final String objectKey, final String localPath, final Handler handler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Any exception, including a null ossData when credentials never arrived, leaves
                // this false, so the handler still receives 0.
                boolean success = false;
                try {
                    SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                    // The Date must be GMT with English day and month names, and the exact same
                    // string is both signed and sent as the header.
                    format.setTimeZone(TimeZone.getTimeZone("GMT"));
                    String date = format.format(new Date());
                    // OSS签名: PUT\n\nContent-Type\nDate\nx-oss-security-token:..\n/bucket/key
                    String content = "PUT\n\n" + CONTENT_TYPE + "\n" + date + "\nx-oss-security-token:"
                            + ossData.getSecurityToken() + "\n/" + Constants.TESTBUCKET + "/" + objectKey;
                    Mac mac = Mac.getInstance("HmacSHA1");
                    mac.init(new SecretKeySpec(ossData.getAccessKeySecret().getBytes("UTF-8"), "HmacSHA1"));
                    // HMAC-SHA1 of the signed text keyed by the secret, Base64 without line breaks
                    // because it goes into a header.
                    String signature = Base64.encodeToString(mac.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
                    // The body's content type and the security token header must match what was
                    // signed above.
                    Request request = new Request.Builder().url(OkHttpUtils.toServer(Constants.ENDPOINT + objectKey))
                            .header("Date", date)
                            .header("x-oss-security-token", ossData.getSecurityToken())
                            .header("Authorization", "OSS " + ossData.getAccessKeyId() + ":" + signature)
                            .put(RequestBody.create(MediaType.parse(CONTENT_TYPE), new File(localPath))).build();
                    Response response = OkHttpUtils.client.newCall(request).execute();
                    // Only a 2xx status counts as success.
                    success = response.isSuccessful();
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(success ? 1 : 0);
            }
        });
    }
}
