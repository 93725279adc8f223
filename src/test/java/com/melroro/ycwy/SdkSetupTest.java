package com.melroro.ycwy;

import android.os.Looper;

import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.utils.EaseUserUtils;
import com.melroro.ycwy.model.MyEaseUser;
import com.melroro.ycwy.util.UserProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkSetupTest {
    MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Test
    public void locationFixAtStartIsTheUsersPosition() {
        System.setProperty("ycwy.location", "30.5,114.25");
        try {
            app.onCreate();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.clearProperty("ycwy.location");
        }
        assertEquals(30.5, MyApplication.latitude, 0);
        assertEquals(114.25, MyApplication.lontitude, 0);
    }

    @Test
    public void chatProfileIsTheSavedUserOrNull() {
        UserProvider.saveUser(new MyEaseUser("kefu001", "old", "1", 0));
        UserProvider.saveUser(new MyEaseUser("kefu001", "商城客服", "2130903229", 0));
        EaseUser user = EaseUserUtils.getUserInfo("kefu001");
        assertEquals("商城客服", user.getNick());
        assertEquals("2130903229", user.getAvatar());
        assertNull(EaseUserUtils.getUserInfo("nobody"));
    }
}
