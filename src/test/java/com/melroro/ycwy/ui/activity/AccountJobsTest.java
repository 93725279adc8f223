/*
 * Drives the account screens end to end under Robolectric. Each test types into the real EditTexts
 * and clicks the real buttons, then waits for a toast or a finishing activity before reading the
 * next started Intent. Shared helpers at the top type text, find buttons by their label and skip
 * over unrelated started screens. They also run a login that either succeeds into MainActivity or
 * fails with a given toast. The flows then check what is kept afterwards, in
 * MyApplication.userData and in the user SharedPreferences, and that a later login sees the
 * change.
 */
package com.melroro.ycwy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.JobTest;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.ui.fragment.HomeFragment;
import com.melroro.ycwy.ui.fragment.MineFragment;
import com.melroro.ycwy.util.MD5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Issue 7, jobs 1-6: log in, register, reset and change the password, change the phone, log out. */
public class AccountJobsTest extends JobTest {

    /**
     * Replaces the field's whole text, so calling it again on the same id overwrites rather than
     * appends.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the clickable view showing this text (buttons wired only by android:onClick have no id). */
    static void click(Activity activity, String text) {
        // Fails the test, with the label as its message, when no clickable view with that text
        // handled the click.
        assertTrue(text, click(activity.getWindow().getDecorView(), text));
    }

    static boolean click(View view, String text) {
        // Depth-first search: the first clickable TextView (buttons included) whose text matches
        // exactly wins. The result is whatever performClick returns, which is false when the view
        // has no click listener.
        if (view instanceof TextView && view.isClickable() && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        // The loop condition re-checks instanceof on each pass, so a leaf view simply ends its
        // branch of the search with false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the next screen of this type started (passing over others, such as the update offer). */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // Each getNextStartedActivity call consumes one Intent, so the screens passed over here
        // are gone for later checks on this activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (!type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in from LoginActivity; returns the MainActivity it opens. */
    static MainActivity loginFromScreen(LoginActivity login, String phone, String password) throws Exception {
        type(login, R.id.login_name_edittxt, phone);
        type(login, R.id.login_password_edittxt, password);
        click(login, "登录");
        // The login screen finishes on success, so its finishing is the signal that the
        // MainActivity Intent has been started.
        waitFor(() -> login.isFinishing());
        return open(login, MainActivity.class);
    }

    static LoginActivity loginFails(String phone, String password, String message) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return loginFails(login, phone, password, message);
    }

    static LoginActivity loginFails(LoginActivity login, String phone, String password, String message) throws Exception {
        type(login, R.id.login_name_edittxt, phone);
        type(login, R.id.login_password_edittxt, password);
        click(login, "登录");
        // A failed login must leave the screen open for another try, which is why the same
        // LoginActivity can be passed in again.
        waitFor(toast(message));
        assertFalse(login.isFinishing());
        return login;
    }

    @Test
    public void loginKeepsUserAndMainShowsMine() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_name_edittxt, "13800000002");
        click(login, "登录");
        // Checked without waitFor: the empty-password toast must already be showing right after
        // the click.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        loginFails(login, "13800000002", "654321", "密码错误");
        loginFails(login, "13900000000", "123456", "该手机号未注册");
        // Neither failed attempt may leave a user behind in MyApplication.
        assertNull(MyApplication.userData);

        MainActivity main = loginFromScreen(login, "13800000002", "123456");
        assertTrue(ShadowToast.showedToast("登录成功"));
        // The kept password is the MD5 of what was typed, not the plain text.
        assertEquals(MD5Util.md5("123456"), MyApplication.userData.getPassword());
        SharedPreferences sp = main.getSharedPreferences(Constants.SHAREDPREFERENCES_MYUSERDATA, Activity.MODE_PRIVATE);
        // The username in the preferences is waited for. The id and token are then read from the
        // same preferences, the token matched against userData.
        waitFor(() -> "王医生".equals(sp.getString(Constants.USERINFO.USERNAME, null)));
        assertEquals("2", sp.getString(Constants.USERINFO.ID, null));
        assertEquals(MyApplication.userData.getToken(), sp.getString(Constants.USERINFO.TOKEN, null));
        // Once logged in, tapping the mine tab shows MineFragment instead of starting
        // LoginActivity, and its name field fills in after loading.
        main.findViewById(R.id.tv_tab_mine).performClick();
        View mine = ActivitiesTest.shown(main).getView();
        assertTrue(ActivitiesTest.shown(main) instanceof MineFragment);
        waitFor(() -> "王医生".equals(((TextView) mine.findViewById(R.id.tv_name)).getText().toString()));
    }

    @Test
    public void registerFromLoginThenLogInWithPrefilledPhone() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, "注册");
        RegisterActivity register = open(login, RegisterActivity.class);
        type(register, R.id.login_name_edittxt, "13900000007");
        register.findViewById(R.id.send_code).performClick();
        waitFor(toast("验证码发送成功"));
        type(register, R.id.login_password_edittxt, "secret7");
        // Types a code sure to differ from the one last sent to this phone: 111111 if that code
        // happens to be 000000, otherwise 000000.
        type(register, R.id.virify_code_edittxt, "000000".equals(server.lastSmsCode("13900000007")) ? "111111" : "000000");
        register.findViewById(R.id.btn_submit).performClick();
        waitFor(toast("验证码错误"));
        // The right code is read back from the server object's record of the last SMS sent to this
        // phone.
        type(register, R.id.virify_code_edittxt, server.lastSmsCode("13900000007"));
        register.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> register.isFinishing());

        // Finishing registration starts LoginActivity with the new phone already in the name
        // field.
        LoginActivity again = open(register, LoginActivity.class);
        assertEquals("13900000007", text(again, R.id.login_name_edittxt));
        loginFromScreen(again, "13900000007", "secret7");
        // The new account's nickname ends in the last four digits of its phone, 0007 here.
        assertEquals("宠友0007", MyApplication.userData.getNickName());
    }

    @Test
    public void forgotPasswordBySmsReplacesOldPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, "忘记密码");
        ForgotPasswordActivity forgot = open(login, ForgotPasswordActivity.class);
        type(forgot, R.id.login_name_edittxt, "13900000000");
        forgot.findViewById(R.id.send_code).performClick();
        // An unregistered phone is refused at the send-code step.
        waitFor(toast("该手机号未注册"));
        type(forgot, R.id.login_name_edittxt, "13800000001");
        forgot.findViewById(R.id.send_code).performClick();
        waitFor(toast("验证码发送成功"));
        // The send-code button is disabled right after a successful send, so a second tap cannot
        // resend at once.
        assertFalse(forgot.findViewById(R.id.send_code).isEnabled());
        type(forgot, R.id.virify_code_edittxt, server.lastSmsCode("13800000001"));
        forgot.findViewById(R.id.btn_login).performClick();
        // The missing-password check shows its toast without any wait, even with a valid code
        // typed.
        assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.login_password_edittxt, "newpass1");
        forgot.findViewById(R.id.btn_login).performClick();
        waitFor(toast("修改密码成功"));
        assertTrue(forgot.isFinishing());

        // The old password must now fail and the new one succeed, both on the same LoginActivity
        // instance that loginFails returns.
        loginFromScreen(loginFails("13800000001", "123456", "密码错误"), "13800000001", "newpass1");
    }

    @Test
    public void changePasswordFromSettings() throws Exception {
        login("13800000002", "123456");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_changepwd).performClick();
        ChangePwdActivity change = open(settings, ChangePwdActivity.class);
        type(change, R.id.et_old_pwd, "123456");
        type(change, R.id.et_new_pwd, "abcdef");
        // The mismatch between the new and repeated passwords is caught without waiting.
        type(change, R.id.et_repeat_new_pwd, "abcdeg");
        change.findViewById(R.id.btn_submit).performClick();
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        // Here the new passwords match, so the wrong old password is what gets refused, and that
        // answer needs a wait.
        type(change, R.id.et_old_pwd, "111111");
        type(change, R.id.et_repeat_new_pwd, "abcdef");
        change.findViewById(R.id.btn_submit).performClick();
        waitFor(toast("原密码错误"));
        type(change, R.id.et_old_pwd, "123456");
        change.findViewById(R.id.btn_submit).performClick();
        waitFor(toast("修改密码成功"));
        assertTrue(change.isFinishing());
        // the kept password is the MD5 the server knows, as after a login (the phone change logs in again with it)
        assertEquals(MD5Util.md5("abcdef"), MyApplication.userData.getPassword());

        // Clearing the kept user first means the next calls start logged out, so the old password
        // fails and the new one works.
        MyApplication.getInstance().clearUserInfo();
        loginFails("13800000002", "123456", "密码错误");
        login("13800000002", "abcdef");
    }

    @Test
    public void changePhoneInTwoStepsFromProfileEdit() throws Exception {
        loginFromScreen(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000001", "123456");
        // The profile screen is opened with the logged-in user passed as the userData extra.
        Intent edit = new Intent().putExtra("userData", MyApplication.userData);
        UserInfoEditActivity profile = Robolectric.buildActivity(UserInfoEditActivity.class, edit).setup().get();
        profile.findViewById(R.id.tv_phone).performClick();
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        // The profile screen asks for a result with request code 5; the same number comes back as
        // the result code at the end.
        assertEquals(5, started.requestCode);
        Intent intent = started.intent;
        PhoneChangeActivity change = Robolectric.buildActivity(PhoneChangeActivity.class, intent).setup().get();

        type(change, R.id.et_phone, "13800000002");
        type(change, R.id.et_code, "123456");
        change.findViewById(R.id.btn_submit).performClick();
        // Step one accepts only the phone currently logged in; any other number is refused on the
        // screen before a code is asked for.
        assertEquals("请输入当前登录的手机号", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_phone, "13800000001");
        change.findViewById(R.id.send_code).performClick();
        waitFor(toast("验证码发送成功"));
        String oldCode = server.lastSmsCode("13800000001");
        type(change, R.id.et_code, oldCode.equals("000000") ? "111111" : "000000");
        change.findViewById(R.id.btn_submit).performClick();
        waitFor(toast("验证码错误"));
        type(change, R.id.et_code, oldCode);
        change.findViewById(R.id.btn_submit).performClick();
        // Passing step one retitles the same activity for the new number rather than starting
        // another screen.
        waitFor(() -> "验证新号".equals(text(change, R.id.title_textview)));

        type(change, R.id.et_phone, "13900000001");
        change.findViewById(R.id.send_code).performClick();
        // No toast is awaited for the second send; a code being recorded for the new number is the
        // signal.
        waitFor(() -> server.lastSmsCode("13900000001") != null);
        type(change, R.id.et_code, server.lastSmsCode("13900000001"));
        change.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> change.isFinishing());
        assertEquals(5, shadowOf(change).getResultCode());
        // logged in again with the new phone, the password still kept for the next change
        assertEquals("13900000001", MyApplication.userData.getPhone());
        assertEquals(MD5Util.md5("123456"), MyApplication.userData.getPassword());
        // Feeding the result back by hand makes the profile screen show the new number from the
        // returned Intent.
        shadowOf(profile).receiveResult(intent, 5, shadowOf(change).getResultIntent());
        assertEquals("13900000001", text(profile, R.id.tv_phone));
        // The old number no longer belongs to any account.
        loginFails("13800000001", "123456", "该手机号未注册");
    }

    @Test
    public void logoutForgetsUserAndMainShowsLoggedOut() throws Exception {
        login("13800000002", "123456");
        // Main is built before logging out so the test can later deliver the Intent the settings
        // screen sends back to it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tv_tab_mine).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, "退出登录");
        waitFor(toast("注销成功"));
        assertNull(MyApplication.userData);
        assertTrue(settings.isFinishing());
        // Logging out also removes the kept user id from the preferences.
        assertNull(settings.getSharedPreferences(Constants.SHAREDPREFERENCES_MYUSERDATA, Activity.MODE_PRIVATE)
                .getString(Constants.USERINFO.ID, null));
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Delivering that Intent to the live MainActivity switches it back to HomeFragment, and
        // the mine tab again leads to LoginActivity.
        controller.newIntent(back);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof HomeFragment);
        main.findViewById(R.id.tv_tab_mine).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
