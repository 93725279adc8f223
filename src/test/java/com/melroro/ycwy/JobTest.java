package com.melroro.ycwy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.GsonUserData;
import com.melroro.ycwy.util.MD5Util;
import com.melroro.ycwy.util.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import ycwy.server.YcwyServer;

/** Base of the tests that run a job from its screen against the backend stand-in, started in-process. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected YcwyServer server;

    @Before
    public void startServer() throws Exception {
        server = YcwyServer.start(0);
        System.setProperty("ycwy.server", server.origin());
    }

    @After
    public void stopServer() {
        server.stop();
        MyApplication.userData = null;
    }

    /** Runs the main looper until the condition holds (server answers arrive on it), at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        boolean done = condition.call();
        for (int i = 0; i < 1000 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            done = condition.call();
        }
        assertTrue(done);
    }

    /** The short class name of the next activity the given one started, or null. */
    public static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String rowText(RecyclerView list, int position, int id) {
        return text(list.findViewHolderForAdapterPosition(position).itemView, id);
    }

    public static Callable<Boolean> toast(final String text) {
        return () -> text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** Logs in through the server as LoginActivity does (MD5 password), keeping the session. */
    public static void login(String phone, String password) throws Exception {
        MyApplication.userData = null;
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", MD5Util.md5(password));
        OkHttpUtils.sendPostParam("test", Constants.LOGIN, params, new HttpResponseJsonListener<GsonUserData>() {
            public void onResponseResult(GsonUserData result) {
                MyApplication.userData = result.getExtra();
            }
        });
        waitFor(() -> MyApplication.userData != null);
    }
}
