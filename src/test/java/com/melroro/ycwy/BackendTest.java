package com.melroro.ycwy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.BaseData;
import com.melroro.ycwy.model.GsonUserData;
import com.melroro.ycwy.model.UserData;
import com.melroro.ycwy.util.MD5Util;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.UploadUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ycwy.server.YcwyServer;

import static org.junit.Assert.*;

/** The app's OkHttpUtils and UploadUtils against the backend stand-in, started in-process. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    YcwyServer server;

    @Before
    public void start() throws Exception {
        server = YcwyServer.start(0);
        System.setProperty("ycwy.server", server.origin());
    }

    @After
    public void stop() {
        System.clearProperty("ycwy.server");
        server.stop();
        MyApplication.userData = null;
    }

    @Test
    public void registerLoginAndReadOwnInfoWithToken() {
        assertTrue(post("user/sendSmsCode", "phone", "13912345678", "type", Constants.TYPE_MSG_REGISTER).isSuccess());
        assertEquals("验证码错误", post("user/register", "phone", "13912345678", "code", "x", "password", MD5Util.md5("pw1")).getRetmsg());
        assertTrue(post("user/register", "phone", "13912345678", "code", server.lastSmsCode("13912345678"), "password", MD5Util.md5("pw1")).isSuccess());

        MyApplication.userData = login("13912345678", "pw1").getExtra();
        assertNotNull(MyApplication.userData.getToken());
        UserData info = get("userCenter/info", "userId", MyApplication.userData.getId()).getExtra();
        assertEquals("13912345678", info.getPhone());
        assertEquals(MyApplication.userData.getId(), info.getId());

        MyApplication.userData.setToken("stale");
        assertNull(get("userCenter/info", "userId", MyApplication.userData.getId()).getExtra());
    }

    @Test
    public void wrongPasswordAndMissingUserAreRefused() {
        GsonUserData result = login("13800000001", "wrong");
        assertFalse(result.isSuccess());
        assertEquals("密码错误", result.getRetmsg());
        assertEquals("请先登录", post("user/changePassword", "oldPwd", "a", "newsPwd", "b").getRetmsg());
    }

    @Test
    public void uploadRoundTrips() throws Exception {
        MyApplication.userData = login("13800000001", "123456").getExtra();
        File file = File.createTempFile("upload", ".png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3, 4});
        out.close();
        final Object[] got = new Object[1];
        UploadUtils uploadUtils = new UploadUtils();
        uploadUtils.initOss(MyApplication.getInstance());
        uploadUtils.startUpload(file.getName(), file.getPath(), new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                got[0] = msg.what;
            }
        });
        HttpTest.await(got);
        assertEquals(1, got[0]);
        InputStream in = new URL(OkHttpUtils.toServer(Constants.IMAGEURLHEADER + file.getName())).openStream();
        assertEquals("\u0001\u0002\u0003\u0004", HttpTest.read(in));
        in.close();
    }

    GsonUserData login(String phone, String password) {
        final GsonUserData[] got = new GsonUserData[1];
        OkHttpUtils.sendPostParam("t", Constants.LOGIN, params("phone", phone, "password", MD5Util.md5(password)),
                new HttpResponseJsonListener<GsonUserData>() {
                    public void onResponseResult(GsonUserData result) {
                        got[0] = result;
                    }
                });
        HttpTest.await(got);
        return got[0];
    }

    GsonUserData get(String path, String... kv) {
        final GsonUserData[] got = new GsonUserData[1];
        OkHttpUtils.sendGetWithParam("t", Constants.BASEURL + path, params(kv), new HttpResponseJsonListener<GsonUserData>() {
            public void onResponseResult(GsonUserData result) {
                got[0] = result;
            }
        });
        HttpTest.await(got);
        return got[0];
    }

    BaseData post(String path, String... kv) {
        final BaseData[] got = new BaseData[1];
        OkHttpUtils.sendPostParam("t", Constants.BASEURL + path, params(kv), new HttpResponseJsonListener<BaseData>() {
            public void onResponseResult(BaseData result) {
                got[0] = result;
            }
        });
        HttpTest.await(got);
        return got[0];
    }

    static Map<String, String> params(String... kv) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        return p;
    }
}
