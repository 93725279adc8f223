/*
 * Runs OkHttpUtils, the listener classes and UploadUtils under Robolectric against a JDK
 * HttpServer on a free local port, which the ycwy.server property makes every request reach. The
 * server records each request as method with raw path and query, Authorization header and body,
 * joined by |, and answers from a path-to-body map. A test starts a request, pumps the main looper
 * with await until a callback fills a slot of an array, then checks both the callback's value and
 * the recorded request. The property, the server and MyApplication.userData are reset after every
 * test.
 */
package com.melroro.ycwy;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.http.SelfHttpResponseJsonListener;
import com.melroro.ycwy.model.BaseData;
import com.melroro.ycwy.model.UserData;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.SelfOkHttpUtils;
import com.melroro.ycwy.util.UploadUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** OkHttpUtils / listeners / UploadUtils against a local server reached through ycwy.server. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    HttpServer server;
    final List<String> requests = new ArrayList<>(); // "METHOD uri|Authorization|body"
    /**
     * A path with no entry gets an empty 200 reply.
     */
    final Map<String, String> answers = new HashMap<>(); // path -> body

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, read back below to set ycwy.server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                String body = read(ex.getRequestBody());
                // Exchanges run on the server's threads, so additions take the list's lock.
                synchronized (requests) {
                    // A picture that an earlier test's image loader still fetches isn't this test's request
                    if (ex.getRequestMethod().equals("GET") && !ex.getRequestURI().getPath().startsWith("/api/")) {
                        ex.sendResponseHeaders(404, -1);
                        ex.close();
                        return;
                    }
                    requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath()
                            + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery())
                            + "|" + ex.getRequestHeaders().getFirst("Authorization") + "|" + body);
                }
                String answer = answers.containsKey(ex.getRequestURI().getPath()) ? answers.get(ex.getRequestURI().getPath()) : "";
                byte[] out = answer.getBytes("UTF-8");
                // A length of -1 sends no body at all, which is used when the answer is empty.
                ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
                ex.getResponseBody().write(out);
                ex.close();
            }
        });
        server.start();
        // Set only after start so the chosen port is known; from here on toServer sends every call
        // to this server.
        System.setProperty("ycwy.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stop() {
        System.clearProperty("ycwy.server");
        server.stop(0);
        // Clears the logged-in user so the next test starts logged out.
        MyApplication.userData = null;
    }

    @Test
    public void getIsRewrittenCarriesAuthorizationAndParsesOnMainThread() {
        // Gives the Authorization header a user id of u1 and a token of t1 to check below.
        MyApplication.userData = new Gson().fromJson("{id:'u1',token:'t1'}", UserData.class);
        answers.put("/api/question/list", "{success:true,retmsg:'ok'}");
        final Object[] got = new Object[2];
        Map<String, String> params = new HashMap<>();
        params.put("title", "猫");
        OkHttpUtils.sendGetWithParam("tag", "http://app-host.example/api/question/list", params, new HttpResponseJsonListener<BaseData>() {
            public void onResponseResult(BaseData result) {
                got[0] = result;
                // Records whether the callback ran on the main looper.
                got[1] = Looper.myLooper() == Looper.getMainLooper();
            }
        });
        await(got);
        assertTrue(((BaseData) got[0]).isSuccess());
        assertEquals(true, got[1]);
        String[] req = requests.get(0).split("\\|");
        assertEquals("GET /api/question/list?title=%E7%8C%AB", req[0]);
        JSONObject auth = JSON.parseObject(req[1]);
        assertEquals("u1", auth.getString("userId"));
        assertEquals("t1", auth.getString("token"));
        // The header's version is compared with the application's version code as a string.
        assertEquals("" + MyApplication.getInstance().getVersionCode(), auth.getString("version"));
        assertEquals("1", auth.getString("terminal"));

        System.clearProperty("ycwy.server");
        // With the property cleared, toServer returns the URL unchanged.
        assertEquals("http://app.example/api/x?a=1", OkHttpUtils.toServer("http://app.example/api/x?a=1"));
    }

    @Test
    public void postSendsFormWithEmptyIdentityWhenLoggedOut() {
        // An answer whose success is false still reaches onResponseResult, carrying its retmsg.
        answers.put("/api/report", "{success:false,retmsg:'no'}");
        final Object[] got = new Object[1];
        Map<String, String> params = new HashMap<>();
        params.put("reportType", "1");
        OkHttpUtils.sendPostParam("tag", "http://app.example/api/report", params, new HttpResponseJsonListener<BaseData>() {
            public void onResponseResult(BaseData result) {
                got[0] = result;
            }
        });
        await(got);
        assertEquals("no", ((BaseData) got[0]).getRetmsg());
        String[] req = requests.get(0).split("\\|");
        assertEquals("POST /api/report", req[0]);
        // The form body is URL-encoded key=value pairs.
        assertEquals("reportType=1", req[2]);
        assertEquals("", JSON.parseObject(req[1]).getString("userId"));
    }

    @Test
    public void failuresDismissDialogToastOrCallOnResponseError() {
        // A non-JSON answer makes parsing throw; as asserted, the listener built with the dialog
        // then dismisses it, shows a toast and never calls onResponseResult.
        answers.put("/api/menu", "<html>not json</html>");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new Dialog(activity);
        dialog.show();
        final Object[] got = new Object[1];
        OkHttpUtils.sendGet("tag", "http://app.example/api/menu", new HttpResponseJsonListener<BaseData>(dialog) {
            public void onResponseResult(BaseData result) {
                got[0] = result;
            }
        });
        // Polls for the toast for up to 500 rounds instead of waiting on a result slot.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            idle();
        }
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertNull(got[0]);

        // With the server stopped the call fails at the connection, and as asserted the Self
        // listener reports it through onResponseError.
        server.stop(0); // transport failure
        final Object[] error = new Object[1];
        SelfOkHttpUtils.sendGet("tag", "http://app.example/api/menu", new SelfHttpResponseJsonListener<BaseData>() {
            public void onResponseResult(BaseData result) {
                error[0] = "result";
            }

            public void onResponseError(String e) {
                error[0] = "error";
            }
        });
        await(error);
        assertEquals("error", error[0]);
    }

    @Test
    public void uploadPutsFileWithSignedCredentials() throws Exception {
        // Temporary credentials with key id k, which the signed Authorization header must carry.
        answers.put("/api/oss/sign", "{success:true,extra:{accessKeyId:'k',accessKeySecret:'s',securityToken:'tok'}}");
        File file = File.createTempFile("upload", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write("IMG".getBytes());
        out.close();
        final Object[] got = new Object[1];
        UploadUtils uploadUtils = new UploadUtils();
        uploadUtils.initOss(MyApplication.getInstance());
        // Queued right after initOss on the same single thread, so it runs only once credentials
        // are stored.
        uploadUtils.startUpload("a.jpg", file.getPath(), new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                got[0] = msg.what;
            }
        });
        await(got);
        assertEquals(1, got[0]);
        // Index 1, because request 0 is the credential GET made by initOss.
        String[] put = requests.get(1).split("\\|");
        assertEquals("PUT /a.jpg", put[0]);
        // The header is OSS, the key id, a colon and then the signature.
        assertTrue(put[1].startsWith("OSS k:"));
        // The PUT body is exactly the file's bytes.
        assertEquals("IMG", put[2]);
    }

    static void idle() {
        // Runs the main-looper tasks that are ready, then sleeps briefly so background threads can
        // post more.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
        }
    }

    static void await(Object[] got) {
        // Gives up after 500 rounds, at least 5 s, leaving the slot null for the assertions to
        // catch.
        for (int i = 0; i < 500 && got[0] == null; i++) {
            idle();
        }
    }

    static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until the end of the stream, where read returns -1.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
