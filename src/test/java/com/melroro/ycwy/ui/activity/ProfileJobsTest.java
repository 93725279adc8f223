/*
 * Tests the Mine dashboard, profile editing with avatar upload, verification requests, push
 * preferences, cache clearing, update offers, inviting and the about page, each run through its
 * screens. Helpers open Mine with its profile loaded and write real PNG files. pickPhoto answers
 * the photo picker with such a file, and fetch downloads an uploaded URL to prove it exists.
 * Uploads, reviews and failures come from the JobTest server, and several tests call
 * server.failNext or server.reviewAuth before acting to steer its next answers.
 */
package com.melroro.ycwy.ui.activity;

import static com.melroro.ycwy.ui.activity.AccountJobsTest.click;
import static com.melroro.ycwy.ui.activity.AccountJobsTest.open;
import static com.melroro.ycwy.ui.activity.AccountJobsTest.text;
import static com.melroro.ycwy.ui.activity.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.JobTest;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.BaseData;
import com.melroro.ycwy.util.OkHttpUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Issue 7, jobs 7-13: dashboard, profile, verification, push preferences, cache, update, invite and about. */
public class ProfileJobsTest extends JobTest {

    /** Builds MainActivity and shows the Mine tab, its profile loaded. */
    static View mine(ActivityController<MainActivity> controller, String name) throws Exception {
        // The caller keeps the controller so it can later pause and resume the same activity to
        // force a reload.
        MainActivity main = controller.setup().get();
        main.findViewById(R.id.tv_tab_mine).performClick();
        View mine = ActivitiesTest.shown(main).getView();
        // The profile arrives asynchronously. Seeing the expected name means the rest of the Mine
        // fields have been filled in too.
        waitFor(() -> name.equals(((TextView) mine.findViewById(R.id.tv_name)).getText().toString()));
        return mine;
    }

    static String write(File file) throws Exception {
        // The crop output's directory may not exist yet, so it is created before writing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 60x60 PNG is written, so any code that decodes or uploads the file gets a
            // valid image.
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Answers the photo picker (request 110) the screen opened with a real image file. */
    static void pickPhoto(Activity activity) throws Exception {
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectPhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        // nanoTime keeps file names unique, so a second pick in the same test does not overwrite
        // the first.
        String path = write(new File(activity.getCacheDir(), "pick" + System.nanoTime() + ".png"));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("data", new ArrayList<>(Collections.singletonList(path))));
    }

    static byte[] fetch(String url) throws Exception {
        // readAllBytes needs Java 9 or later. The URL is first passed through OkHttpUtils.toServer
        // before it is opened.
        try (InputStream in = new URL(OkHttpUtils.toServer(url)).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void dashboardShowsNameSexBadgePointsAndPets() throws Exception {
        login("13800000002", "123456");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        View mine = mine(controller, "王医生");
        assertEquals("0 分", ((TextView) mine.findViewById(R.id.tv_integral)).getText().toString());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_auth_tag).getVisibility());
        // getCreatedFromResId shows which mipmap the badge was set from. Here it is the doctor
        // badge for this user.
        assertEquals(R.mipmap.v_yisheng_big, shadowOf(((ImageView) mine.findViewById(R.id.iv_auth_tag)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.icon_male, shadowOf(((ImageView) mine.findViewById(R.id.iv_sex)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_pet_hint).getVisibility());

        Map<String, String> pet = new HashMap<>();
        pet.put("nickName", "豆豆");
        pet.put("breedId", "102");
        // A one-element array lets the listener write a flag that the wait condition can read.
        final boolean[] added = new boolean[1];
        OkHttpUtils.sendPostParam("test", Constants.BASEURL + "petInfo/addPet", pet, new HttpResponseJsonListener<BaseData>() {
            public void onResponseResult(BaseData result) {
                added[0] = result.isSuccess();
            }
        });
        waitFor(() -> added[0]);
        // Pausing and resuming makes Mine fetch again, which shows the pet added through the API.
        controller.pause().resume();
        LinearLayout pets = (LinearLayout) mine.findViewById(R.id.ll_pets);
        waitFor(() -> pets.getChildCount() == 1);
        assertEquals(View.GONE, mine.findViewById(R.id.rl_pet_hint).getVisibility());
        assertEquals("豆豆", ((TextView) pets.findViewById(R.id.tv_petname)).getText().toString());
        // breedId 102 is expected to show as "比熊" on the card.
        assertEquals("比熊", ((TextView) pets.findViewById(R.id.tv_breedName)).getText().toString());
    }

    @Test
    public void editProfileSavesAvatarNameSexBirthdayAndPetTime() throws Exception {
        // The crop intent's output path is fixed. It is deleted afterwards so other tests do not
        // find a stale file.
        File crop = new File("/mnt/sdcard/love_temp.png");
        login("13800000002", "123456");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        View mine = mine(controller, "王医生");
        MainActivity main = controller.get();
        mine.findViewById(R.id.civ_pic).performClick();
        UserInfoEditActivity edit = open(main, UserInfoEditActivity.class);
        assertEquals("1980-11-02", text(edit, R.id.tv_birthday));
        assertEquals("2～5年", text(edit, R.id.tv_time));
        assertTrue(((RadioButton) edit.findViewById(R.id.rg_male)).isChecked());

        edit.findViewById(R.id.civ_headpic).performClick();
        pickPhoto(edit);
        ShadowActivity.IntentForResult cropping = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", cropping.intent.getAction());
        // the system crop writes the cropped image where the intent says (the code names /mnt/sdcard/love_temp.png)
        boolean made = !crop.getParentFile().exists();
        try {
            // Stands in for the system crop by writing an image to the Uri in the intent's
            // "output" extra.
            write(new File(((Uri) cropping.intent.getParcelableExtra("output")).getPath()));
            shadowOf(edit).receiveResult(cropping.intent, Activity.RESULT_OK, new Intent());
            // The progress dialog stays up while the avatar uploads, so its hiding marks the end
            // of the upload.
            waitFor(() -> !edit.progressDialog.isShowing());
        } finally {
            crop.delete();
            if (made) {
                crop.getParentFile().delete();
            }
        }
        String avatar = edit.mHeadUrl;
        assertTrue(avatar, avatar.startsWith("http://img-cdn.example/"));
        assertTrue(fetch(avatar).length > 0);

        // A name of one space is rejected like an empty one, so whitespace-only names count as
        // missing.
        type(edit, R.id.et_name, " ");
        click(edit, "完成");
        assertEquals("请填写用户名", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_name, "王大夫");
        ((RadioButton) edit.findViewById(R.id.rg_female)).setChecked(true);
        edit.findViewById(R.id.tv_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so (1990, 4, 20) shows as 1990-05-20.
        date.updateDate(1990, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-05-20", text(edit, R.id.tv_birthday));
        edit.findViewById(R.id.tv_time).performClick();
        ShadowActivity.IntentForResult keep = shadowOf(edit).getNextStartedActivityForResult();
        // The keep-time picker is started with request code 6, and its result is passed back under
        // that request.
        assertEquals(6, keep.requestCode);
        PetKeepTimeActivity times = Robolectric.buildActivity(PetKeepTimeActivity.class, keep.intent).setup().get();
        ((RecyclerView) times.findViewById(R.id.my_recycler_view)).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(times.isFinishing());
        shadowOf(edit).receiveResult(keep.intent, shadowOf(times).getResultCode(), shadowOf(times).getResultIntent());
        assertEquals("3～6个月", text(edit, R.id.tv_time));
        click(edit, "完成");
        waitFor(toast("保存成功"));
        assertTrue(edit.isFinishing());

        // The resume reloads the profile. The wait on the new name shows the save reached the
        // server.
        controller.pause().resume();
        waitFor(() -> "王大夫".equals(((TextView) mine.findViewById(R.id.tv_name)).getText().toString()));
        mine.findViewById(R.id.civ_pic).performClick();
        UserInfoEditActivity again = open(main, UserInfoEditActivity.class);
        assertEquals("1990-05-20", text(again, R.id.tv_birthday));
        assertEquals("3～6个月", text(again, R.id.tv_time));
        assertTrue(((RadioButton) again.findViewById(R.id.rg_female)).isChecked());
        // Reopening shows the same uploaded avatar URL, so the upload result was saved with the
        // profile.
        assertEquals(avatar, again.mHeadUrl);
    }

    @Test
    public void failedAvatarUploadSavesTheProfileWithTheOldAvatar() throws Exception {
        login("13800000002", "123456");
        String old = MyApplication.userData.getHeadPicUrl();
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class,
                new Intent().putExtra("userData", MyApplication.userData)).setup().get();
        edit.findViewById(R.id.civ_headpic).performClick();
        pickPhoto(edit);
        ShadowActivity.IntentForResult cropping = shadowOf(edit).getNextStartedActivityForResult();
        // Signing for the upload fails, so the avatar never uploads. Saving still succeeds and
        // keeps the earlier URL.
        server.failNext("oss/sign", "获取上传凭证失败");
        shadowOf(edit).receiveResult(cropping.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> !edit.progressDialog.isShowing());
        click(edit, "完成");
        waitFor(toast("保存成功"));
        assertEquals(old, MyApplication.userData.getHeadPicUrl());
    }

    @Test
    public void applyForVerificationWithTwoCertificatesAndSeeStatus() throws Exception {
        login("13800000001", "123456");
        // Sets user 1's verification review to state 0, which the screen shows as failed. Later,
        // state 1 shows as passed.
        server.reviewAuth("1", 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        View mine = mine(controller, "防疫站小李");
        mine.findViewById(R.id.ll_auth).performClick();
        AuthenticationActivity auth = open(controller.get(), AuthenticationActivity.class);
        waitFor(() -> "很遗憾，此次认证失败".equals(text(auth, R.id.tv_auth_state)));
        // Submitting again hides the status panel and shows the empty request form.
        auth.findViewById(R.id.btn_submit_again).performClick();
        assertEquals(View.VISIBLE, auth.findViewById(R.id.ll_add_auth).getVisibility());
        assertEquals(View.GONE, auth.findViewById(R.id.ll_state).getVisibility());

        TextView pic = (TextView) auth.findViewById(R.id.tv_pic);
        ((Spanned) pic.getText()).getSpans(0, pic.length(), ClickableSpan.class)[0].onClick(pic);
        AuthExampleActivity example = open(auth, AuthExampleActivity.class);
        assertEquals(2, ((ViewPager) example.findViewById(R.id.viewpager)).getAdapter().getCount());

        auth.findViewById(R.id.btn_submit).performClick();
        // The checks run in order: first the name, then the certificate pictures.
        assertEquals("请填写真实姓名", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.et_name, "李静");
        auth.findViewById(R.id.btn_submit).performClick();
        assertEquals("请上传证件图片", ShadowToast.getTextOfLatestToast());
        auth.findViewById(R.id.iv_auth_add_one).performClick();
        pickPhoto(auth);
        // The second picture slot only appears after the first picture has been taken.
        waitFor(() -> auth.findViewById(R.id.fl_auth_two).getVisibility() == View.VISIBLE);
        auth.findViewById(R.id.iv_auth_add_two).performClick();
        pickPhoto(auth);
        waitFor(() -> !auth.progressDialog.isShowing());
        // Both uploaded URLs are saved before submitting, to check later that they can be
        // downloaded.
        String[] urls = {auth.mUrlOne, auth.mUrlTwo};
        auth.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "认证审核中，请耐心等待".equals(text(auth, R.id.tv_auth_state)));
        assertTrue(ShadowToast.showedToast("提交身份验证成功"));
        assertEquals("李静", text(auth, R.id.tv_name));
        assertEquals(View.VISIBLE, auth.findViewById(R.id.iv_auth_two_pic).getVisibility());
        for (String url : urls) {
            assertTrue(url, url.startsWith("http://oss.example/") && fetch(url).length > 0);
        }

        // After the review is marked passed, a new screen shows success and hides the resubmit
        // button.
        server.reviewAuth("1", 1);
        AuthenticationActivity passed = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        waitFor(() -> "认证成功".equals(text(passed, R.id.tv_auth_state)));
        assertEquals(View.GONE, passed.findViewById(R.id.btn_submit_again).getVisibility());
    }

    @Test
    public void failedCertificateUploadLeavesNoPictureToSubmit() throws Exception {
        MallJobsTest.newUser(server, "13900000301");
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        waitFor(() -> auth.findViewById(R.id.ll_add_auth).getVisibility() == View.VISIBLE);
        type(auth, R.id.et_name, "李静");
        // The failed signing means the picked image never becomes an uploaded URL, so submitting
        // still asks for a picture.
        server.failNext("oss/sign", "获取上传凭证失败");
        auth.findViewById(R.id.iv_auth_add_one).performClick();
        pickPhoto(auth);
        waitFor(() -> !auth.progressDialog.isShowing());
        auth.findViewById(R.id.btn_submit).performClick();
        assertEquals("请上传证件图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushPreferencesKeptByServerAndShownAgain() throws Exception {
        login("13800000001", "123456");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_msg_push).performClick();
        MsgPushControlActivity push = open(settings, MsgPushControlActivity.class);
        ImageView knowledge = (ImageView) push.findViewById(R.id.iv_knowledge_push);
        ImageView question = (ImageView) push.findViewById(R.id.iv_question_push);
        // The icon's drawable level holds the switch state: 1 is on and 0 is off. Each click flips
        // it.
        assertEquals(1, knowledge.getDrawable().getLevel());
        assertEquals(0, question.getDrawable().getLevel());
        knowledge.performClick();
        question.performClick();
        // Leaving with back sends the changed preferences, and the server confirms with the 设置成功
        // toast.
        push.findViewById(R.id.ll_back).performClick();
        assertTrue(push.isFinishing());
        waitFor(toast("设置成功"));

        // Clears the user so the next login fetches fresh data, and the flipped levels must come
        // from the server.
        MyApplication.userData = null;
        login("13800000001", "123456");
        MsgPushControlActivity again = Robolectric.buildActivity(MsgPushControlActivity.class).setup().get();
        assertEquals(0, ((ImageView) again.findViewById(R.id.iv_knowledge_push)).getDrawable().getLevel());
        assertEquals(1, ((ImageView) again.findViewById(R.id.iv_question_push)).getDrawable().getLevel());
    }

    @Test
    public void clearImageCacheUpdatesSizeLabel() throws Exception {
        login("13800000002", "123456");
        MyApplication app = MyApplication.getInstance();
        // The file goes in the image loader's own cache folder under the package name, which is
        // the folder the settings screen measures.
        File cached = new File(StorageUtils.getOwnCacheDirectory(app, app.getPackageName() + "/image/cache"), "img1");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 2048 bytes divided by 1024 gives the "2.00KB" label checked below.
            out.write(new byte[2048]);
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("2.00KB", text(settings, R.id.tv_cache_size));
        settings.findViewById(R.id.ll_clear).performClick();
        // Clearing runs asynchronously. The label drops to "0B" and the file is removed.
        waitFor(() -> "0B".equals(text(settings, R.id.tv_cache_size)));
        assertFalse(cached.exists());
    }

    @Test
    public void updateOfferedAndLaterWithCheckboxIgnoresVersionInBackground() throws Exception {
        login("13800000002", "123456");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_update).performClick();
        // The version check answers asynchronously. Peeking leaves the intent in place for open to
        // take.
        waitFor(() -> shadowOf(settings.getApplication()).peekNextStartedActivity() != null);
        UpdateActivity update = open(settings, UpdateActivity.class);
        assertEquals("1.1", text(update, R.id.version));
        click(update, "立即更新");
        Intent browser = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // 立即更新 opens the download page in an outside viewer through ACTION_VIEW.
        assertEquals("https://app.example/wap/download", browser.getDataString());

        settings.findViewById(R.id.ll_update).performClick();
        waitFor(() -> shadowOf(settings.getApplication()).peekNextStartedActivity() != null);
        UpdateActivity later = open(settings, UpdateActivity.class);
        ((CheckBox) later.findViewById(R.id.checkbox)).setChecked(true);
        click(later, "以后再说");
        assertTrue(later.isFinishing());
        // With the checkbox ticked, 以后再说 stores version 2 under "version" in
        // sharedpreferences_other, so that version is not offered again.
        assertEquals(2, later.getSharedPreferences("sharedpreferences_other", Activity.MODE_PRIVATE).getInt("version", 0));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.beauty_recyclerview);
        waitFor(() -> rows.getAdapter().getItemCount() >= 2);
        // Gives MainActivity's background update check time to answer. Idling then runs its
        // callbacks, and nothing may be started.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
    }

    @Test
    public void inviteSharesCodeAndAboutLoadsPage() throws Exception {
        login("13800000002", "123456");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The settings label and the extra passed to InviteActivity carry the same full "邀请码："
        // text.
        assertEquals("邀请码：YCWY02", text(settings, R.id.tv_invite_code));
        settings.findViewById(R.id.ll_invite).performClick();
        InviteActivity invite = open(settings, InviteActivity.class);
        assertEquals("邀请码：YCWY02", invite.getIntent().getStringExtra("inviteCode"));
        invite.findViewById(R.id.tv_wx).performClick();
        waitFor(toast("分享成功"));

        settings.findViewById(R.id.ll_aboutus).performClick();
        WebActivity about = open(settings, WebActivity.class);
        ShadowWebView web = shadowOf((android.webkit.WebView) about.findViewById(R.id.wv_web));
        assertEquals(server.origin() + "/static/aboutme/aboutme.html", web.getLastLoadedUrl());
        // The about page is loaded with an Authorization header whose JSON carries user 2's id.
        assertTrue(web.getLastAdditionalHttpHeaders().get("Authorization").contains("\"userId\":\"2\""));
        assertTrue(new String(fetch(web.getLastLoadedUrl()), "UTF-8").contains("<title>关于我们</title>"));
    }

    @Test
    public void linksToOtherSitesLeaveTheWebView() throws Exception {
        WebActivity about = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("title", "关于我们")
                .putExtra("url", "http://app.example/static/aboutme/aboutme.html")).setup().get();
        android.webkit.WebView view = (android.webkit.WebView) about.findViewById(R.id.wv_web);
        android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
        // Links on the app's own server stay in the WebView (false), while other hosts are handed
        // to an ACTION_VIEW intent (true).
        assertFalse(client.shouldOverrideUrlLoading(view, server.origin() + "/static/rules/rules.html"));
        assertTrue(client.shouldOverrideUrlLoading(view, "https://www.example.org/"));
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/", browser.getDataString());
    }
}
