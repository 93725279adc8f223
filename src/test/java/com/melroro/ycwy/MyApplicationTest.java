/*
 * Checks MyApplication's saved-login handling and its activity helpers under Robolectric, using
 * the test's application instance directly. The first test saves a user, clears the static field
 * and reruns onCreate, expecting every field restored and Constants.USERTIP set to the id; after
 * clearUserInfo, nothing is restored. The second sends message 1 to authHandler, expecting the
 * session dropped and LoginActivity started, then expects finishActivity to finish only the most
 * recently created activity.
 */
package com.melroro.ycwy;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.melroro.ycwy.model.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Test
    public void savedUserIsRestoredAtStartAndForgottenByClear() {
        UserData user = new Gson().fromJson("{id:'u1',nickName:'n',headPicUrl:'h',authType:2,sex:'2',phone:'138',password:'p',token:'t'}", UserData.class);
        app.saveUserInfoPreference(user);
        // Clearing the static field first proves the restored values come from storage rather than
        // memory.
        MyApplication.userData = null;
        app.onCreate();
        UserData restored = MyApplication.userData;
        assertEquals("u1", restored.getId());
        assertEquals("n", restored.getNickName());
        assertEquals("h", restored.getHeadPicUrl());
        assertEquals(2, restored.getAuthType());
        assertEquals("2", restored.getSex());
        assertEquals("138", restored.getPhone());
        assertEquals("p", restored.getPassword());
        assertEquals("t", restored.getToken());
        assertEquals("u1", Constants.USERTIP);

        app.clearUserInfo();
        assertNull(MyApplication.userData);
        app.onCreate();
        assertNull(MyApplication.userData);
        assertEquals("", Constants.USERTIP);
    }

    @Test
    public void sessionGoneSendsUserToLoginAndFinishActivityClosesTheLastScreen() {
        MyApplication.userData = new Gson().fromJson("{id:'u1'}", UserData.class);
        app.authHandler.sendEmptyMessage(1);
        // The handler's message waits in the main looper's queue until idle runs it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(MyApplication.userData);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.melroro.ycwy.ui.activity.LoginActivity", intent.getComponent().getClassName());

        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Activity b = Robolectric.buildActivity(Activity.class).setup().get();
        app.finishActivity();
        assertTrue(b.isFinishing());
        assertFalse(a.isFinishing());
    }
}
