/*
 * End-to-end Robolectric tests of the clinic, booking, booklet, rating, reminder and QR-scan
 * screens, run against the test server and helpers inherited from JobTest. Each test first fixes
 * the device location through a system property and waits until MyApplication has read it, so
 * distances and sort order are the same on every run. Screens are chained by building the next
 * activity from the Intent the previous one started, and picker results come back through
 * returnResult. Network work is asynchronous, so checks that follow a request poll with waitFor.
 * book() creates a booking directly over HTTP when a test needs one without going through the
 * form.
 */
package com.melroro.ycwy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melroro.ycwy.JobTest;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.ClinicData;
import com.melroro.ycwy.model.GsonVaccinationData;
import com.melroro.ycwy.model.VaccinationData;
import com.melroro.ycwy.util.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/** Issue 9, jobs 4-12: nearby clinics, a clinic and its route, booking, the vaccination booklet, ratings, reminders, the QR scan. */
@RunWith(RobolectricTestRunner.class)
public class ClinicJobsTest extends JobTest {
    /**
     * The name the tests expect first in the distance-sorted list and as the booking form's
     * default clinic, given the location set in locate().
     */
    static final String LAIWU = "济南市莱芜犬伤处置门诊";

    @Before
    public void locate() throws Exception {
        // The first number becomes MyApplication.latitude, which the next line waits for; the
        // route test later expects the same latitude as the route's start.
        System.setProperty("ycwy.location", "36.2000,117.6500");//莱芜附近
        waitFor(() -> MyApplication.latitude == 36.2);
    }

    @After
    public void unlocate() {
        // Cleared because system properties are JVM-wide and would otherwise carry the fixed
        // location into later tests.
        System.clearProperty("ycwy.location");
    }

    /**
     * Waits until the adapter reports exactly rows items and row 0 has a view holder, so callers
     * can read and click row views straight away.
     */
    static RecyclerView loaded(Activity activity, final int rows) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    /** Hands the result the picker finished with back to the activity that started it for a result. */
    static void returnResult(Activity from, Intent request, Activity picker) {
        // Makes sure the picker really finished before its result is replayed.
        assertTrue(picker.isFinishing());
        // Robolectric does not pass results between separately built activities, so the picker's
        // recorded result code and data are delivered to the caller by hand.
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static String day(int offset) {
        // Today plus offset whole days, e.g. day(28) is four weeks ahead; the long literal keeps
        // the multiplication from overflowing int, which 86400000 would do from 25 days up.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    /** Books clinic 1 for the logged-in user as ReservationActivity sends it, returning the booking. */
    static VaccinationData book() throws Exception {
        // The fields the booking form posts; caseDate is today at 09:00, which is why the detail
        // test expects day(0) as the first suggested dose date.
        Map<String, String> params = new HashMap<>();
        params.put("name", "张三");
        params.put("phone", "13900000001");
        params.put("orgnizationId", "1");
        params.put("sex", "0");
        params.put("caseDate", day(0) + " 09:00:00");
        params.put("age", "30");
        params.put("profession", "1");
        // A one-element array lets the anonymous listener hand the booking back to this method.
        final VaccinationData[] got = new VaccinationData[1];
        OkHttpUtils.sendPostParam("test", "http://app.example/api/reservation/saveReservation", params, new HttpResponseJsonListener<GsonVaccinationData>() {
            public void onResponseResult(GsonVaccinationData result) {
                got[0] = result.getExtra();
            }
        });
        // The response arrives in the callback, so the method polls until the listener has stored
        // the booking carried in the response's extra.
        waitFor(() -> got[0] != null);
        return got[0];
    }

    static VaccinationBookDetailActivity detail(String caseId) throws Exception {
        final VaccinationBookDetailActivity activity = Robolectric.buildActivity(VaccinationBookDetailActivity.class,
                new Intent().putExtra("vaccinationId", caseId)).setup().get();
        // Waits for either outcome: the data loaded, or the screen finishing itself, which the
        // cancel test uses to check a case that no longer exists.
        waitFor(() -> activity.mVaccinationData != null || activity.isFinishing());
        return activity;
    }

    @Test
    public void nearbyClinicsAreSortedByDistanceAndSearchableByName() throws Exception {
        login("13800000002", "123456");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView home = (RecyclerView) main.findViewById(R.id.beauty_recyclerview);
        waitFor(() -> KnowledgeJobsTest.withText(home, "暂无接种预约，去附近门诊预约") != null);
        // Clicks the row that holds the empty-booking text. This opens the booklet screen, which
        // then goes on to the nearby clinic list on its own.
        home.findContainingItemView(KnowledgeJobsTest.withText(home, "暂无接种预约，去附近门诊预约")).performClick();
        final VaccinationBookActivity book = Robolectric.buildActivity(VaccinationBookActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The booklet starts the clinic list only after its own load, hence the wait for a started
        // activity.
        waitFor(() -> shadowOf(book).peekNextStartedActivity() != null);
        NearClinicListActivity activity = Robolectric.buildActivity(NearClinicListActivity.class, shadowOf(book).getNextStartedActivity()).setup().get();
        // The first page holds 10 clinics.
        RecyclerView list = loaded(activity, 10);
        assertEquals(LAIWU, rowText(list, 0, R.id.tv_name));
        double last = 0;
        // Walks only the rows that have been laid out, checking that the distances never decrease;
        // each label is a number followed by km.
        for (int i = 0; list.findViewHolderForAdapterPosition(i) != null; i++) {
            String km = rowText(list, i, R.id.tv_distance).replace("km", "");
            assertTrue(km, Double.parseDouble(km) >= last);
            last = Double.parseDouble(km);
        }
        // The call button fires ACTION_CALL with the clinic's number rather than opening a dialer.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_call).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0531-80013332", call.getDataString());

        activity.findViewById(R.id.ll_search_bar).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NearClinicSearchListActivity.class.getName(), intent.getComponent().getClassName());
        NearClinicSearchListActivity search = Robolectric.buildActivity(NearClinicSearchListActivity.class, intent).setup().get();
        EditText key = (EditText) search.findViewById(R.id.et_search_key);
        key.setText("历城");
        // The search runs from the keyboard's search action, not from a button.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        list = loaded(search, 1);
        assertEquals("济南市历城区犬伤处置门诊", rowText(list, 0, R.id.tv_name));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        intent = shadowOf(search).getNextStartedActivity();
        assertEquals(ClinicDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The search result row hands the whole ClinicData to the detail screen as a serializable
        // extra named data.
        assertEquals("5", ((ClinicData) intent.getSerializableExtra("data")).getOrgnizationId());
    }

    @Test
    public void nearbyClinicsPageThroughAllAndBackToTopShowsTheFirstPageOnce() throws Exception {
        NearClinicListActivity activity = Robolectric.buildActivity(NearClinicListActivity.class).setup().get();
        final RecyclerView list = loaded(activity, 10);
        // Scrolling to the end loads the next page: the second page adds 10 rows and the third
        // adds 1, for 21 in all.
        QuestionJobsTest.scrollDown(list);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        QuestionJobsTest.scrollDown(list);
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        // back2Top reloads from the first page, so the count must drop back to 10 rather than keep
        // 21 or add the first page a second time.
        activity.back2Top(null);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void aFailedClinicListOrSearchCanBeRetried() throws Exception {
        // failNext makes the next request to that path fail with the given message, which the
        // screen shows as a toast.
        server.failNext("reservation/findOrgnization", "查询失败");
        NearClinicListActivity activity = Robolectric.buildActivity(NearClinicListActivity.class).setup().get();
        waitFor(toast("查询失败"));
        // Pull-to-refresh retries the failed first page.
        activity.onRefresh();
        loaded(activity, 10);

        NearClinicSearchListActivity search = Robolectric.buildActivity(NearClinicSearchListActivity.class).setup().get();
        EditText key = (EditText) search.findViewById(R.id.et_search_key);
        key.setText("历城");
        server.failNext("reservation/findOrgnization", "搜索失败");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(toast("搜索失败"));
        // The same search is sent again to show the failure did not leave the search unable to
        // run.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        loaded(search, 1);
    }

    @Test
    public void clinicDetailShowsItsNoticeCallsAndDrawsTheDrivingRoute() throws Exception {
        ClinicData data = new ClinicData();
        data.setOrgnizationId("1");
        // Only the id is passed; the screen fetches the rest of the clinic itself.
        final ClinicDetailActivity activity = Robolectric.buildActivity(ClinicDetailActivity.class, new Intent().putExtra("data", data)).setup().get();
        waitFor(() -> text(activity, R.id.tv_name).length() > 0);
        assertEquals("济南市历下区犬伤处置门诊", text(activity, R.id.tv_name));
        assertEquals("5分", text(activity, R.id.tv_score));
        // Measured from the fixed location set in locate().
        assertEquals("76.2km", text(activity, R.id.tv_distance));
        assertTrue(text(activity, R.id.tv_desc).startsWith("接种时间：周一至周日 8:00-17:00"));
        activity.findViewById(R.id.tv_phone).performClick();
        assertEquals("tel:0531-80001111", shadowOf(activity).getNextStartedActivity().getDataString());
        // Finds the booking button by its label; the screen it opens receives the clinic id under
        // orgnizationId.
        KnowledgeJobsTest.withText(activity.getWindow().getDecorView(), "预约接种").performClick();
        assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("orgnizationId"));

        activity.findViewById(R.id.tv_distance).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapLocationActivity.class.getName(), intent.getComponent().getClassName());
        final MapLocationActivity map = Robolectric.buildActivity(MapLocationActivity.class, intent).setup().get();
        assertEquals("地址：济南市历下区泉城路128号", text(map, R.id.tv_address));
        map.findViewById(R.id.iv_go2clinic).performClick();
        // Route planning is asynchronous and routeOverlay is set once it has a result; the route
        // starts at the fixed user location and ends at the clinic.
        waitFor(() -> map.routeOverlay != null);
        assertEquals(36.2, map.route.getStarting().getLocation().latitude, 1e-9);
        assertEquals(117.025, map.route.getTerminal().getLocation().longitude, 1e-9);
    }

    @Test
    public void clinicDetailShowsADistanceWithoutDecimals() throws Exception {
        ClinicData data = new ClinicData();
        data.setOrgnizationId("1");
        final ClinicDetailActivity activity = Robolectric.buildActivity(ClinicDetailActivity.class, new Intent().putExtra("data", data)).setup().get();
        waitFor(() -> text(activity, R.id.tv_name).length() > 0);
        // initData renders again from clinicData, so the distance string can be swapped in place;
        // both 76 and 76. must come out with one decimal, as 76.0km.
        activity.clinicData.setOrgnizationDistance("76");
        activity.initData();
        assertEquals("76.0km", text(activity, R.id.tv_distance));
        activity.clinicData.setOrgnizationDistance("76.");
        activity.initData();
        assertEquals("76.0km", text(activity, R.id.tv_distance));
    }

    @Test
    public void bookWithPickedClinicJobAndTimeThenTheFormRemembersTheEntries() throws Exception {
        login("13800000002", "123456");
        // With no extras, the form picks its default clinic by itself, which the test waits for.
        final ReservationActivity form = Robolectric.buildActivity(ReservationActivity.class).setup().get();
        waitFor(() -> text(form, R.id.tv_clinic).equals(LAIWU));
        ((EditText) form.findViewById(R.id.et_name)).setText("李四");
        ((EditText) form.findViewById(R.id.et_age)).setText("28");
        ((RadioButton) form.findViewById(R.id.rg_female)).setChecked(true);

        form.findViewById(R.id.iv_change_clinic).performClick();
        Intent request = shadowOf(form).getNextStartedActivity();
        // isFromOrder opens the clinic list as a picker, so a row click finishes with a result
        // instead of opening the clinic.
        assertTrue(request.getBooleanExtra("isFromOrder", false));
        NearClinicListActivity clinics = Robolectric.buildActivity(NearClinicListActivity.class, request).setup().get();
        // Row 1 is the second-nearest clinic.
        loaded(clinics, 10).findViewHolderForAdapterPosition(1).itemView.performClick();
        returnResult(form, request, clinics);
        assertEquals("济南市章丘犬伤处置门诊", text(form, R.id.tv_clinic));

        form.findViewById(R.id.tv_work).performClick();
        request = shadowOf(form).getNextStartedActivity();
        OccupationListActivity jobs = Robolectric.buildActivity(OccupationListActivity.class, request).setup().get();
        loaded(jobs, 10).findViewHolderForAdapterPosition(1).itemView.performClick();
        returnResult(form, request, jobs);
        assertEquals("教师", text(form, R.id.tv_work));

        form.findViewById(R.id.tv_time).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.findViewById(R.id.btn_submit).performClick();
        // Submitting finishes the form and opens the new booking's detail, passing its case id as
        // vaccinationId.
        waitFor(() -> form.isFinishing());
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        Intent opened = shadowOf(form).getNextStartedActivity();
        assertEquals(VaccinationBookDetailActivity.class.getName(), opened.getComponent().getClassName());
        VaccinationBookDetailActivity detail = detail(opened.getStringExtra("vaccinationId"));
        assertEquals("济南市章丘犬伤处置门诊", text(detail, R.id.tv_name));
        assertEquals("李四", text(detail, R.id.tv_cusname));
        assertEquals("女", text(detail, R.id.tv_cussex));

        // A fresh form for a different clinic still restores name, age, job and sex from the
        // previous submission.
        ReservationActivity again = Robolectric.buildActivity(ReservationActivity.class,
                new Intent().putExtra("orgnizationId", "1").putExtra("orgnizationName", "济南市历下区犬伤处置门诊")).setup().get();
        assertEquals("李四", text(again, R.id.et_name));
        assertEquals("28", text(again, R.id.et_age));
        assertEquals("教师", text(again, R.id.tv_work));
        assertTrue(((RadioButton) again.findViewById(R.id.rg_female)).isChecked());
    }

    @Test
    public void orderOnARowOfTheBookletClinicPickerReturnsThatClinic() throws Exception {
        login("13800000002", "123456");
        // With isFromOrder, the order button on a row finishes this screen and returns that row's
        // clinic name as clinicName.
        VaccinationClinicActivity clinics = Robolectric.buildActivity(VaccinationClinicActivity.class, new Intent().putExtra("isFromOrder", true)).setup().get();
        loaded(clinics, 10).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_order).performClick();
        assertTrue(clinics.isFinishing());
        assertEquals("济南市章丘犬伤处置门诊", shadowOf(clinics).getResultIntent().getStringExtra("clinicName"));
    }

    @Test
    public void bookingNeedsANameButNotAgeOrJob() throws Exception {
        login("13800000002", "123456");
        final ReservationActivity form = Robolectric.buildActivity(ReservationActivity.class).setup().get();
        waitFor(() -> text(form, R.id.tv_clinic).equals(LAIWU));
        // The phone field is prefilled from the logged-in account.
        assertEquals("13800000002", text(form, R.id.et_phone));
        form.findViewById(R.id.btn_submit).performClick();
        // The name is checked before sending; the second submit below succeeds with age and job
        // still empty.
        assertEquals("请填写接种人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_name)).setText("李四");
        form.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> form.isFinishing());
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void booksFromMineShowClinicsWhenEmptyAndCancelAPendingOne() throws Exception {
        login("13800000002", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_mine).performClick();
        // Runs pending main-looper work so the tab switch settles before the test taps into the
        // mine page.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_reservation).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VaccinationClinicActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VaccinationClinicActivity> controller = Robolectric.buildActivity(VaccinationClinicActivity.class, intent).setup();
        final VaccinationClinicActivity books = controller.get();
        loaded(books, 10);
        // With no booking, the screen titles itself as nearby clinics and lists them.
        assertEquals("附近门诊", text(books, R.id.title_textview));

        book();
        // Pausing and resuming makes the screen reload, and it switches to the booklet view now
        // that a booking exists.
        controller.pause().resume();
        waitFor(() -> books.ll_container.getChildCount() == 1);
        assertEquals("接种本", text(books, R.id.title_textview));
        assertEquals("预约中", books.tv_state.getText().toString());
        View card = books.ll_container.getChildAt(0);
        // The cancel button stays hidden until the card is expanded by a tap.
        assertEquals(View.GONE, card.findViewById(R.id.btn_submit).getVisibility());
        card.findViewById(R.id.container).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.btn_submit).getVisibility());
        card.findViewById(R.id.btn_submit).performClick();
        waitFor(toast("取消预约成功"));
        // Once the booking is cancelled, the screen falls back to the clinic list.
        waitFor(() -> "附近门诊".equals(text(books, R.id.title_textview)));

        final VaccinationBookActivity book = Robolectric.buildActivity(VaccinationBookActivity.class).setup().get();
        // A booklet opened with no booking goes straight to the nearby clinic list.
        waitFor(() -> ".ui.activity.NearClinicListActivity".equals(started(book)));
    }

    @Test
    public void backFromTheClinicListWithoutABookingLeavesTheEmptyBooklet() throws Exception {
        login("13800000002", "123456");
        ActivityController<VaccinationBookActivity> controller = Robolectric.buildActivity(VaccinationBookActivity.class).setup();
        final VaccinationBookActivity book = controller.get();
        waitFor(() -> ".ui.activity.NearClinicListActivity".equals(started(book)));
        // Coming back without booking reloads, finds nothing again and closes the booklet instead
        // of redirecting a second time.
        controller.pause().resume();
        waitFor(() -> book.isFinishing());
        assertEquals(null, started(book));
    }

    @Test
    public void bookingDetailListsItsDosesAndCancelsWhilePending() throws Exception {
        login("13800000002", "123456");
        String caseId = book().getCaseId();
        final VaccinationBookDetailActivity activity = detail(caseId);
        // The first suggested dose falls on the booking day and the fifth 28 days later; the ninth
        // row is numbered 9.
        assertEquals(day(0), text(activity, R.id.tv_suggest_line_one));
        assertEquals(day(28), text(activity, R.id.tv_suggest_line_five));
        assertEquals("9", text(activity, R.id.tv_num_line_nine));
        // The detail screen hides the QR code.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_code).getVisibility());
        activity.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals("取消预约成功", ShadowToast.getTextOfLatestToast());
        // The result code the detail screen finishes with after a cancel.
        assertEquals(1112, shadowOf(activity).getResultCode());

        // Opening the cancelled case again makes the screen finish itself with a not-found toast.
        assertTrue(detail(caseId).isFinishing());
        assertEquals("该预约不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void staffScanOfTheBookletQrRecordsAVisitAndTheQrEnlarges() throws Exception {
        login("13800000002", "123456");
        String caseId = book().getCaseId();
        final VaccinationBookActivity booklet = Robolectric.buildActivity(VaccinationBookActivity.class).setup().get();
        waitFor(() -> booklet.ll_container.getChildCount() == 1);
        View card = booklet.ll_container.getChildAt(0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.iv_code).getVisibility());
        card.findViewById(R.id.container).performClick();//放大后点二维码看大图
        card.findViewById(R.id.iv_code).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Takes the QR bitmap out of the enlarged dialog so it can be fed to the scanner as a
        // camera frame.
        Bitmap qr = ((BitmapDrawable) ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.share_pic)).getDrawable()).getBitmap();
        int size = qr.getWidth();
        // An NV21 frame is size*size luminance bytes followed by half as many chroma bytes; for
        // example 200x200 gives 40000 + 20000 = 60000. Only the luminance plane is filled, from
        // the low byte (blue channel) of each pixel, which is enough for a black-and-white code.
        byte[] frame = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                frame[y * size + x] = (byte) (qr.getPixel(x, y) & 0xff);
            }
        }

        MyApplication.userData = null;//login waits for a user
        // Switches to the account that scans.
        login("13800000001", "123456");
        // Robolectric starts with no cameras; registering one lets Camera.open() and the capture
        // screen work.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.title_right_image).performClick();
        final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(size, size);
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        // Delivers the built frame as if from the preview callback; decoding and the visit request
        // then run asynchronously.
        capture.onPreviewFrame(frame, camera);
        waitFor(toast("已登记接种"));
        assertTrue(capture.isFinishing());
        // Removes the camera again so later tests start without one.
        ShadowCamera.clearCameraInfo();

        // Switches back to the booking's owner.
        MyApplication.userData = null;
        login("13800000002", "123456");
        VaccinationBookDetailActivity detail = detail(caseId);
        assertEquals(day(0), text(detail, R.id.tv_visit_line_one));
        // After a visit, the dose row offers rating and the cancel button is gone.
        assertEquals("评价", text(detail, R.id.tv_evaluate_line_one));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_submit).getVisibility());
    }

    @Test
    public void rateAVisitedDoseOnceThenSeeTheRating() throws Exception {
        login("13800000002", "123456");
        VaccinationData booking = book();
        // recordVisit marks a visit on the server for that case number, without going through the
        // scan.
        server.recordVisit(booking.getCaseNum());
        VaccinationBookDetailActivity detail = detail(booking.getCaseId());
        detail.findViewById(R.id.tv_evaluate_line_one).performClick();
        Intent request = shadowOf(detail).getNextStartedActivity();
        final EvaluateActivity rate = Robolectric.buildActivity(EvaluateActivity.class, request).setup().get();
        rate.findViewById(R.id.btn_submit).performClick();
        // The checks run in order: the comment first, then the wound-handling score.
        assertEquals("请填写评价内容", ShadowToast.getTextOfLatestToast());
        rate.et_comment.setText("处理及时");
        rate.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写伤口处理评分", ShadowToast.getTextOfLatestToast());
        // Each score row is a star widget, and tapping the nth star sets n points, shown as e.g.
        // 4分.
        rate.findViewById(R.id.sl_score_deal).findViewById(R.id.iv_star_four).performClick();
        rate.findViewById(R.id.sl_score_server).findViewById(R.id.iv_star_five).performClick();
        rate.findViewById(R.id.sl_score_level).findViewById(R.id.iv_star_three).performClick();
        rate.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> rate.mEvaluateData != null);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // After a successful save the form stays open with the submit button hidden.
        assertEquals(View.GONE, rate.findViewById(R.id.btn_submit).getVisibility());
        assertEquals("4分", ((TextView) rate.findViewById(R.id.sl_score_deal).findViewById(R.id.tv_score)).getText().toString());
        // goBack finishes the rating screen with a result that makes the detail reload, after
        // which the dose row offers viewing instead of rating.
        rate.goBack(null);
        returnResult(detail, request, rate);
        final VaccinationBookDetailActivity reloaded = detail;
        waitFor(() -> "查看".equals(text(reloaded, R.id.tv_evaluate_line_one)));

        detail.findViewById(R.id.tv_evaluate_line_one).performClick();
        // Reopening a rated dose shows the saved rating with the comment disabled for editing.
        final EvaluateActivity view = Robolectric.buildActivity(EvaluateActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        waitFor(() -> "处理及时".equals(view.et_comment.getText().toString()));
        assertFalse(view.et_comment.isEnabled());
        assertEquals("3分", ((TextView) view.findViewById(R.id.sl_score_level).findViewById(R.id.tv_score)).getText().toString());
    }

    @Test
    public void vaccinationNotesOpenFromTheClinicListAsTheServedPage() throws Exception {
        NearClinicListActivity activity = Robolectric.buildActivity(NearClinicListActivity.class).setup().get();
        // The right-hand text in the title bar opens the vaccination notes page.
        activity.findViewById(R.id.title_right_text).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("接种须知", intent.getStringExtra("title"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl();
        // The page is served by the test server at a fixed path; fetching it checks that the HTML
        // has the expected title.
        assertEquals(server.origin() + "/static/know/know.html", url);
        InputStream in = new URL(url).openStream();
        // The \A delimiter makes the Scanner return the whole stream as one token.
        assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<title>接种须知</title>"));
        in.close();
    }

    @Test
    public void stoppingAReminderFromItsMessageStopsTheNextReminders() throws Exception {
        login("13800000002", "123456");
        VaccinationData booking = book();
        server.recordVisit(booking.getCaseNum());
        // msgType 3 selects the vaccination messages.
        final SystemMsgActivity messages = Robolectric.buildActivity(SystemMsgActivity.class, new Intent().putExtra("msgType", 3)).setup().get();
        assertEquals("接种消息", text(messages, R.id.title_textview));
        // Two messages are expected after the booking and one recorded visit; row 0 is the dose-2
        // reminder ending in a stop-reminding link.
        RecyclerView list = loaded(messages, 2);
        TextView reminder = (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_msg);
        assertTrue(reminder.getText().toString(), reminder.getText().toString().startsWith("第2针接种提醒") && reminder.getText().toString().endsWith(" 不再提醒>>"));
        // Clicking the reminder turns off further reminders for this booking.
        reminder.performClick();
        waitFor(toast("取消预约提醒成功"));

        // A second visit would otherwise add a reminder for the next dose; the count staying at 2
        // shows that none was created.
        server.recordVisit(booking.getCaseNum());
        SystemMsgActivity again = Robolectric.buildActivity(SystemMsgActivity.class, new Intent().putExtra("msgType", 3)).setup().get();
        assertEquals(2, loaded(again, 2).getAdapter().getItemCount());
    }
}
