/*
 * Runs screens under Robolectric against the test's server object. The tests cover the main tabs
 * and how they follow login and logout, list refresh after a failed load, paging kept through a
 * refresh, and QR decoding from a built camera frame. They also cover photo picking from a media
 * provider defined here. Asynchronous results are awaited with waitFor before adapter counts,
 * spinners or empty views are read.
 */
package com.melroro.ycwy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melroro.ycwy.JobTest;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.ui.fragment.AboutMeFragment;
import com.melroro.ycwy.ui.fragment.HomeFragment;
import com.melroro.ycwy.ui.fragment.MineFragment;
import com.melroro.ycwy.ui.fragment.QuestionFragment;
import com.melroro.ycwy.ui.fragment.SystemMsgFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;


/** The six activities of issue 6, each run from its screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest extends JobTest {

    /**
     * Returns the first fragment that is not hidden, in the fragment manager's list order. Returns
     * null when every fragment is hidden or none was added.
     */
    static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void tabsGateMessagesAndMineOnLoginAndFollowLoginAndLogout() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertTrue(shown(main) instanceof HomeFragment);
        main.findViewById(R.id.tv_tab_mine).performClick();
        // While logged out, the messages and mine tabs each start LoginActivity when tapped, and
        // the shown tab stays home.
        assertEquals(".ui.activity.LoginActivity", started(main));
        main.findViewById(R.id.tv_tab_msg).performClick();
        assertEquals(".ui.activity.LoginActivity", started(main));
        assertTrue(shown(main) instanceof HomeFragment);
        main.findViewById(R.id.tv_tab_question).performClick();
        assertTrue(shown(main) instanceof QuestionFragment);

        login("13800000002", "123456");
        // After login, a new Intent to the same MainActivity keeps the current tab, and the gated
        // tabs then open their fragments.
        controller.newIntent(new Intent(main, MainActivity.class));
        assertTrue(shown(main) instanceof QuestionFragment);
        main.findViewById(R.id.tv_tab_msg).performClick();
        assertTrue(shown(main) instanceof SystemMsgFragment);
        // The message sub-tab bar is visible only on the messages tab.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_msg_tabs).getVisibility());
        main.findViewById(R.id.tv_about_me).performClick();
        assertTrue(shown(main) instanceof AboutMeFragment);
        main.findViewById(R.id.tv_tab_mine).performClick();
        assertTrue(shown(main) instanceof MineFragment);
        assertEquals(View.GONE, main.findViewById(R.id.ll_msg_tabs).getVisibility());
        // Drains every Intent started so far to prove no tap after login sent the user to
        // LoginActivity.
        for (String next; (next = started(main)) != null; ) {
            assertNotEquals(".ui.activity.LoginActivity", next);
        }

        MyApplication.getInstance().clearUserInfo();
        controller.newIntent(new Intent(main, MainActivity.class));
        // After logout a new Intent returns to home and drops the other tab fragments, leaving
        // exactly one.
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void homeLoadsQuestionsOnRefreshAfterAFailedList() throws Exception {
        // One question is posted while logged in, then the user is cleared so home loads as a
        // guest.
        QuestionJobsTest.askMany(1);
        MyApplication.userData = null;
        // Only the next question list call fails, so the first load misses the new item and the
        // manual refresh brings it.
        server.failNext("question/list", "服务器繁忙");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SwipeRefreshLayout spinner = (SwipeRefreshLayout) main.findViewById(R.id.srl_beauty);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.beauty_recyclerview);
        waitFor(() -> !spinner.isRefreshing());
        final int shown = list.getAdapter().getItemCount();
        ((HomeFragment) shown(main)).onRefresh();
        // Waiting on count plus one together with a stopped spinner proves the refresh both loaded
        // the question and reset its indicator.
        waitFor(() -> list.getAdapter().getItemCount() == shown + 1 && !spinner.isRefreshing());
    }

    @Test
    public void homeStopsItsSpinnerAfterAFailedMenuList() throws Exception {
        // A failed menu call must still stop the pull-to-refresh spinner and show the server's
        // message.
        server.failNext("menu", "服务器繁忙");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SwipeRefreshLayout spinner = (SwipeRefreshLayout) main.findViewById(R.id.srl_beauty);
        waitFor(() -> !spinner.isRefreshing());
        assertEquals("服务器繁忙", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutMeLoadsOnRefreshAfterAFailedList() throws Exception {
        login("13800000002", "123456");
        server.failNext("aboutMe/list", "服务器繁忙");
        AboutMeFragment feed = QuestionJobsTest.aboutMe();
        final SwipeRefreshLayout spinner = (SwipeRefreshLayout) feed.getView().findViewById(R.id.swiperefreshlayout);
        final View empty = feed.getView().findViewById(R.id.no_result);
        waitFor(() -> !spinner.isRefreshing());
        // A failed first load leaves the empty view hidden; only a successful load of an empty
        // list shows it.
        assertEquals(View.GONE, empty.getVisibility());
        feed.onRefresh();
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aboutMeRefreshWhileMoreLoadKeepsThePaging() throws Exception {
        String id = AnswerJobsTest.askedAndAnswered();
        // Twenty more replies plus the first give 21 items: a page of 10, a second page, and one
        // left over.
        for (int i = 0; i < 20; i++) {
            QuestionJobsTest.post("question/reply", "questionId", id, "content", "回答" + i, "targetUserId", "1", "parentId", "");
        }
        login("13800000001", "123456");
        AboutMeFragment feed = QuestionJobsTest.aboutMe();
        final RecyclerView list = (RecyclerView) feed.getView().findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Scrolling starts a load of the next page; the refresh issued while it runs must not
        // break paging.
        QuestionJobsTest.scrollDown(list);
        feed.onRefresh();
        // After the refresh the list holds two pages, 20 items. The next scroll must add only the
        // last one, giving 21, not a repeated page.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        QuestionJobsTest.scrollDown(list);
        waitFor(() -> list.getAdapter().getItemCount() > 20);
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void scanDecodesQrFrameAndShowsServerAnswer() throws Exception {
        // Registers one camera so CaptureActivity can open it; it is cleared later to test the
        // no-camera path.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        login("13800000001", "123456");
        final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(240, 240);
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        // An NV21 frame is a full-size luma plane followed by a half-size chroma plane: 240*240 +
        // 240*240/2 = 86400 bytes. All 255 gives a blank white frame, which must decode to nothing
        // and leave the screen open.
        byte[] blank = new byte[240 * 240 * 3 / 2];
        Arrays.fill(blank, (byte) 255);
        capture.onPreviewFrame(blank, camera);
        assertFalse(capture.isFinishing());

        BitMatrix matrix = new QRCodeWriter().encode("YC20990101999", BarcodeFormat.QR_CODE, 240, 240);
        byte[] frame = blank.clone();
        // Only the luma plane is drawn into, dark where the QR matrix is set. ZXing decodes from
        // luminance, so the chroma bytes can stay as they were.
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                frame[y * 240 + x] = matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        capture.onPreviewFrame(frame, camera);
        // A code that decodes but is answered as invalid ends the scan with that toast and
        // finishes the screen.
        waitFor(toast("无效的二维码"));
        assertTrue(capture.isFinishing());

        ShadowCamera.clearCameraInfo();
        CaptureActivity none = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // With no camera registered, the screen shows its message and finishes during setup.
        assertEquals("没有可用的摄像头", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    /**
     * Minimal media provider: each query returns the same two paths, b.jpg before a.jpg, in the
     * projection asked for. Each row holds one value, so the projection must name a single column.
     * Writes do nothing.
     */
    public static class Photos extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/sdcard/DCIM/b.jpg"});
            cursor.addRow(new Object[]{"/sdcard/DCIM/a.jpg"});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void photoPickReturnsUpToMaxSizePaths() {
        // Registered under the media authority, so the screen's media queries reach Photos.
        Robolectric.setupContentProvider(Photos.class, "media");
        // maxSize 1 with nowSize 0 leaves room for exactly one pick.
        Intent intent = new Intent().putExtra("maxSize", 1).putExtra("nowSize", 0);
        SelectPhotoActivity activity = Robolectric.buildActivity(SelectPhotoActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gv_photos);
        assertEquals(2, grid.getAdapter().getCount());
        activity.findViewById(R.id.title_right_text).performClick();
        // Confirming with nothing picked does not finish the screen.
        assertFalse(activity.isFinishing());
        // Picks position 1 (a.jpg) first; the second pick is over the limit and is refused with a
        // toast.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 0, 0);
        assertEquals("最多选择1张图片", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.title_right_text).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<String> paths = shadowOf(activity).getResultIntent().getStringArrayListExtra("data");
        // The result holds only the path picked first.
        assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg"), paths);
    }
}
