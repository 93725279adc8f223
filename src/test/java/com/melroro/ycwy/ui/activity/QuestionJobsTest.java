/*
 * Drives the question screens end to end under Robolectric against a test backend. The static
 * helpers post, ask and info call the API through OkHttpUtils as whichever user login last set;
 * each blocks in waitFor until its listener has filled a one-slot array. The helpers row,
 * scrollDown and pickPhoto drive RecyclerViews and activity results on the main looper. Each test
 * first seeds server data through these helpers, then builds activities with Robolectric and
 * clicks their views. It then hands the intents recorded by shadowOf back as results, so that
 * separately built activities behave like one navigation stack. Some tests stop the server or make
 * a path fail once with failNext.
 */
package com.melroro.ycwy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melroro.ycwy.JobTest;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.BaseData;
import com.melroro.ycwy.model.GsonQuestionData;
import com.melroro.ycwy.model.GsonQuestionListData;
import com.melroro.ycwy.model.QuestionData;
import com.melroro.ycwy.ui.adapter.HomeListAdapter;
import com.melroro.ycwy.ui.fragment.AboutMeFragment;
import com.melroro.ycwy.ui.fragment.HomeFragment;
import com.melroro.ycwy.ui.fragment.QuestionFragment;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.UserProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Issue 8, jobs 1-4 and 13-15: the question lists, search, asking, profiles, "about me" and the image viewer. */
public class QuestionJobsTest extends JobTest {

    /** Posts to a backend path as the logged-in user, as the screens do; the server must accept it. */
    public static void post(String path, String... kv) throws Exception {
        // kv is read as alternating key and value, so post("praise", "type", "1", "contentId", x)
        // sends {type=1, contentId=x}. An odd count makes kv[i + 1] throw, and a repeated key
        // keeps its last value.
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        // One-slot array so the anonymous listener can hand back its result; it stays null until
        // the response arrives, which is what waitFor polls.
        final BaseData[] out = new BaseData[1];
        // The path is appended to a fixed base ending in a slash, so callers pass it without a
        // leading slash.
        OkHttpUtils.sendPostParam("test", "http://app.example/api/" + path, params, new HttpResponseJsonListener<BaseData>() {
            public void onResponseResult(BaseData result) {
                out[0] = result;
            }
        });
        waitFor(() -> out[0] != null);
        // On a failed response the test fails with the server's message as the assertion text.
        assertTrue(out[0].getRetmsg(), out[0].isSuccess());
    }

    /** Asks a question through question/publish and returns its id (the newest question). */
    public static String ask(String title, String content, String tags) throws Exception {
        // Publishing returns no id, so the id is read back from the first page of the list
        // afterwards.
        post("question/publish", "title", title, "content", content, "keyWord", tags);
        final List<QuestionData>[] out = new List[1];
        Map<String, String> params = new HashMap<>();
        // start=0 asks for the first page; get(0) is taken as the question just published, which
        // holds only while the list is newest first and nothing else is posted in between.
        params.put("start", "0");
        OkHttpUtils.sendGetWithParam("test", "http://app.example/api/question/list", params, new HttpResponseJsonListener<GsonQuestionListData>() {
            public void onResponseResult(GsonQuestionListData result) {
                out[0] = result.getExtra();
            }
        });
        waitFor(() -> out[0] != null);
        // An empty first page makes get(0) throw here.
        return out[0].get(0).getId();
    }

    /** The question as question/info answers it to the logged-in user. */
    public static QuestionData info(String id) throws Exception {
        final QuestionData[] out = new QuestionData[1];
        Map<String, String> params = new HashMap<>();
        params.put("questionId", id);
        OkHttpUtils.sendGetWithParam("test", "http://app.example/api/question/info", params, new HttpResponseJsonListener<GsonQuestionData>() {
            public void onResponseResult(GsonQuestionData result) {
                out[0] = result.getExtra();
            }
        });
        waitFor(() -> out[0] != null);
        return out[0];
    }

    static int get(String url) throws Exception {
        // Only the status code is read; the body is ignored and the connection is closed at once.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        int code = c.getResponseCode();
        c.disconnect();
        return code;
    }

    /** The view of the row at this adapter position, scrolled into sight and laid out. */
    public static View row(RecyclerView list, int position) {
        // The scroll must be followed by idling the main looper so layout runs and the holder is
        // bound. findViewHolderForAdapterPosition gives null for an unbound position, and
        // .itemView would then throw.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void scrollDown(RecyclerView list) {
        // Idling first applies pending adapter changes, so the scroll sees the current item count.
        // A 100000 px scroll reaches the end of every list used here, which is what triggers
        // loading the next page.
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollBy(0, 100000);
    }

    /**
     * Logs in as the first user, then publishes questions titled 问题1 to 问题n in order, so 问题n is
     * the newest. All of them carry the same keyword.
     */
    static void askMany(int n) throws Exception {
        login("13800000001", "123456");
        for (int i = 1; i <= n; i++) {
            post("question/publish", "title", "问题" + i, "content", "内容" + i, "keyWord", "驱虫");
        }
    }

    @Test
    public void homeFeedShowsBannersMenuCardAndPagedQuestions() throws Exception {
        // Twelve questions give a first page of 10 and a second page of 2, which the counts 13 and
        // 15 below check (three header rows plus questions).
        askMany(12);
        // The reservation date is one day (86400000 ms) ahead, so it lies in the future and the
        // card row has a next-vaccination text to show.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000L));
        post("reservation/saveReservation", "name", "李雷", "phone", "13800000001", "sex", "0", "age", "30",
                "profession", "1", "orgnizationId", "1", "caseDate", tomorrow);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) ActivitiesTest.shown(main);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.beauty_recyclerview);
        // 广告栏、菜单栏、接种卡，再是第一页10个问题
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        // Position 2 is the card row. Its text arrives asynchronously, hence the poll rather than
        // a single assert.
        waitFor(() -> ((TextView) row(list, 2).findViewById(R.id.tv_card_status)).getText().toString().startsWith("济南市历下区犬伤处置门诊 下次接种："));
        scrollDown(list);
        // 13 + 2 = 15 confirms that the second page holds the last two of the twelve questions.
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        // Refreshing drops the second page and reloads only the first, back to 13 rows.
        home.onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        // Position 3 is the first question, right after the three header rows.
        row(list, 3).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("questionId") != null);

        // With the server stopped the refresh fails, and the fragment must show its no-result view
        // instead of the stale list.
        server.stop();
        home.onRefresh();
        final View noNet = home.getView().findViewById(R.id.no_result);
        waitFor(() -> noNet.getVisibility() == View.VISIBLE);
    }

    @Test
    public void questionTabPagesToTheLastPageAndShowsEmptyView() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_question).performClick();
        QuestionFragment tab = (QuestionFragment) ActivitiesTest.shown(main);
        final View noResult = tab.getView().findViewById(R.id.no_result);
        // No questions exist yet, so the empty view shows before anything is asked.
        waitFor(() -> noResult.getVisibility() == View.VISIBLE);

        // Eleven questions make one full page of 10 plus one left over for the second page.
        askMany(11);
        tab.onRefresh();
        final RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, noResult.getVisibility());
        // Newest first, so the top row is the last one published.
        assertEquals("问题11", ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());
        scrollDown(list);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        scrollDown(list);
        // After the last page a further scroll must load nothing. The sleep and idle give any
        // stray request time to land before the count is checked again.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, list.getAdapter().getItemCount());
    }

    /** A small JPEG in the app's cache, as the photo picker would return it. */
    public static String photo(String name) throws Exception {
        // The file goes into the Robolectric application's cache directory and is overwritten if
        // it already exists.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40×40 bitmap at JPEG quality 90; its content does not matter, only that it
            // is a valid image file.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** Gives the activity the photo picker's answer to the request it started. */
    public static void pickPhoto(Activity activity, String path) {
        // Takes the most recent start-for-result, so this must be called right after the click
        // that opens the picker; the assert fails if something else was started.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectPhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(path));
        // Answers RESULT_OK with the chosen paths under "data", for the request that was recorded.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", paths));
    }

    @Test
    public void askWithSuggestedTitleInlinePhotoAndTagsThenItIsListed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_question).performClick();
        QuestionFragment tab = (QuestionFragment) ActivitiesTest.shown(main);
        // No user is logged in yet, so asking is refused with a login toast and LoginActivity is
        // opened instead.
        tab.getView().findViewById(R.id.title_right_text).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login("13800000001", "123456");
        // Seeds a question whose title the suggestion list should later offer for the typed
        // prefix.
        ask("狗狗打疫苗后发烧", "正常吗", "");
        tab.getView().findViewById(R.id.title_right_text).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Built from the intent the tab started, so the new activity sees the same extras and
        // request.
        final NewQuestionActivity activity = Robolectric.buildActivity(NewQuestionActivity.class, started.intent).setup().get();
        // Submitting with an empty title is refused with the title-required toast.
        activity.findViewById(R.id.title_right_text).performClick();
        assertEquals("请填写问题标题", ShadowToast.getTextOfLatestToast());

        EditText title = (EditText) activity.findViewById(R.id.et_title);
        title.setText("狗狗");
        // Advances the main-looper clock by 3 s so that a delayed suggestion lookup after typing
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        final ListView suggestions = (ListView) activity.findViewById(R.id.mlv_list);
        waitFor(() -> suggestions.getVisibility() == View.VISIBLE && suggestions.getAdapter().getCount() == 1);
        // Picking the suggestion replaces the typed prefix with the full seeded title and hides
        // the list.
        suggestions.performItemClick(null, 0, 0);
        assertEquals("狗狗打疫苗后发烧", title.getText().toString());
        assertEquals(View.GONE, suggestions.getVisibility());
        // append keeps the picked title, so the title becomes the seeded title plus the suffix, as
        // checked later.
        title.append("怎么办");
        activity.findViewById(R.id.title_right_text).performClick();
        assertEquals("请填写问题内容", ShadowToast.getTextOfLatestToast());

        EditText content = (EditText) activity.findViewById(R.id.et_question_content);
        content.append("体温39度");
        activity.findViewById(R.id.iv_pic).performClick();
        pickPhoto(activity, photo("fever.jpg"));

        activity.findViewById(R.id.ll_tags).performClick();
        ShadowActivity.IntentForResult tagsStarted = shadowOf(activity).getNextStartedActivityForResult();
        // The tags screen receives the current title as its "title" extra.
        assertEquals("狗狗打疫苗后发烧怎么办", tagsStarted.intent.getStringExtra("title"));
        TagsActivity tags = Robolectric.buildActivity(TagsActivity.class, tagsStarted.intent).setup().get();
        final ViewGroup suggested = (ViewGroup) tags.findViewById(R.id.tl_uncheck);
        waitFor(() -> suggested.getChildCount() == 10);
        // Five taps on the first suggested chip are expected to check five tags and reach the
        // limit, so the typed tag is then refused with the limit toast.
        for (int i = 0; i < 5; i++) {
            suggested.getChildAt(0).performClick();
        }
        ((EditText) tags.findViewById(R.id.et_tag)).setText("发烧");
        tags.addTag(null);
        assertEquals("标签最多添加5个", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) tags.findViewById(R.id.tl_check)).getChildAt(4).performClick();
        tags.addTag(null);
        // The back key must finish the tags screen with result code 3. That result is forwarded by
        // hand because the two activities are separate Robolectric instances.
        tags.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(3, shadowOf(tags).getResultCode());
        shadowOf(activity).receiveResult(tagsStarted.intent, 3, shadowOf(tags).getResultIntent());
        // Four picked tags plus the typed one make five chips.
        assertEquals(5, ((ViewGroup) activity.findViewById(R.id.fgl_tag_container)).getChildCount());

        activity.findViewById(R.id.title_right_text).performClick();
        waitFor(toast("发布问题成功"));
        // Result code 1111 marks a published question; forwarding it to MainActivity makes the
        // question tab reload.
        assertEquals(1111, shadowOf(activity).getResultCode());
        shadowOf(main).receiveResult(started.intent, 1111, shadowOf(activity).getResultIntent());
        final RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.my_recycler_view);
        // Two rows: the question seeded earlier and the new one.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        QuestionData asked = (QuestionData) ((HomeListAdapter) list.getAdapter()).getData().get(0);
        assertEquals("狗狗打疫苗后发烧怎么办", asked.getTitle());
        // Five comma-separated keywords, with the typed tag last.
        assertEquals(5, asked.getKeyWord().split(",").length);
        assertTrue(asked.getKeyWord().endsWith(",发烧"));
        // The saved content is the typed text, a newline, and an img tag pointing at the uploaded
        // file, so the photo was uploaded and inlined into the content.
        assertEquals("体温39度\n<img src='http://files.example/fever.jpg'/>", info(asked.getId()).getContent());
        // Polls until the uploaded file is actually served with status 200.
        waitFor(() -> get(server.origin() + "/fever.jpg") == 200);
    }

    @Test
    public void removingEveryTagClearsTheShownTagsAndShowsTheHint() throws Exception {
        NewQuestionActivity activity = Robolectric.buildActivity(NewQuestionActivity.class).setup().get();
        ViewGroup shown = (ViewGroup) activity.findViewById(R.id.fgl_tag_container);
        // First two tags are returned, then an empty string. The empty result must clear the
        // previous chips rather than leave them.
        for (String tags : new String[] {"驱虫,疫苗", ""}) {
            activity.findViewById(R.id.ll_tags).performClick();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(started.intent, 3, new Intent().putExtra("tags", tags));
            assertEquals(tags.isEmpty() ? 0 : 2, shown.getChildCount());
        }
        // With every tag removed, the hint shows again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_tag_hint).getVisibility());
    }

    @Test
    public void searchFindsQuestionsByTitle() throws Exception {
        login("13800000001", "123456");
        ask("狗狗呕吐怎么办", "吃坏了", "");
        ask("猫咪掉毛", "换季", "");
        QuestionSearchListActivity search = Robolectric.buildActivity(QuestionSearchListActivity.class).setup().get();
        EditText key = (EditText) search.findViewById(R.id.et_search_key);
        // An empty key is refused with a toast and no search is made.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        final RecyclerView list = (RecyclerView) search.findViewById(R.id.my_recycler_view);
        key.setText("狗狗");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only the title containing the key matches, so a single row remains.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("狗狗呕吐怎么办", ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());
        // 从结果打开自己的问题并删除，该行从结果里去掉
        row(list, 0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(search).getNextStartedActivityForResult();
        final QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class, started.intent).setup().get();
        // Waits for both the detail's flag and its loaded question before the delete button is
        // used.
        waitFor(() -> detail.flag && detail.mQuestionData != null);
        detail.findViewById(R.id.title_right_text).performClick();
        waitFor(() -> detail.isFinishing());
        // Hands the detail's result back to the search list, which must drop the deleted row.
        shadowOf(search).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        // The child count is checked too, so no stale row view stays laid out.
        assertEquals(0, list.getChildCount());

        key.setText("兔子");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final View noResult = search.findViewById(R.id.no_result);
        // A key matching nothing shows the empty view with no rows.
        waitFor(() -> noResult.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void searchAgainAfterAFailedSearchAndWhileAPageIsLoading() throws Exception {
        askMany(12);
        QuestionSearchListActivity search = Robolectric.buildActivity(QuestionSearchListActivity.class).setup().get();
        EditText key = (EditText) search.findViewById(R.id.et_search_key);
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.my_recycler_view);
        key.setText("问题");
        // failNext makes only the next question/list request fail, with this message.
        server.failNext("question/list", "搜索失败");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(toast("搜索失败"));
        // Searching again with the same key after a failure must issue a new search.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // 下一页还没返回时换词搜索，列表换成新词的结果
        scrollDown(list);
        key.setText("问题1");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // 问题1 matches 问题1, 问题10, 问题11 and 问题12, giving 4 rows; newest first, so 问题12 is on top.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("问题12", ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void profileOfAnotherUserWithAnswersAndQuestionsAndMessageThem() throws Exception {
        String id = AnswerJobsTest.askedAndAnswered();
        login("13800000001", "123456");
        QuestionDetailActivity detail = AnswerJobsTest.open(id, 1);
        AnswerJobsTest.answerRow(detail, 0).findViewById(R.id.civ_owner_pic).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // The answer's owner has user id 2, which the avatar tap passes on to the profile.
        assertEquals("2", intent.getStringExtra("userId"));
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) profile.findViewById(R.id.my_recycler_view);
        // The adapter is set asynchronously, so the poll checks it for null first. Two rows means
        // the profile header and one answer.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("王医生", ((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("猫咪不吃饭", ((TextView) row(list, 1).findViewById(R.id.tv_title)).getText().toString());
        // Switching to the questions list leaves a single row, because this user has asked
        // nothing.
        row(list, 0).findViewById(R.id.tv_question).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // The right title button opens a chat with the shown user.
        profile.findViewById(R.id.title_right_text).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2", chat.getStringExtra("userId"));
        // The profile's user data has been stored in UserProvider by now.
        assertEquals("王医生", UserProvider.getUser("2").getNickName());

        final UserInfoActivity own = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("userId", "1")).setup().get();
        // On one's own profile the message button is hidden.
        assertEquals(View.GONE, own.findViewById(R.id.title_right_text).getVisibility());
        final RecyclerView mine = (RecyclerView) own.findViewById(R.id.my_recycler_view);
        // Waits for the activity's answerFlag before switching tabs.
        waitFor(() -> mine.getAdapter() != null && own.answerFlag);
        row(mine, 0).findViewById(R.id.tv_question).performClick();
        // Own questions: the header plus the seeded question at position 1.
        waitFor(() -> mine.getAdapter().getItemCount() == 2);
        row(mine, 1).performClick();
        assertEquals(id, shadowOf(own).getNextStartedActivity().getStringExtra("questionId"));

        // Clearing the logged-in user views the same profile as a guest; the message button stays
        // hidden and the lists still load.
        MyApplication.userData = null;
        final UserInfoActivity guest = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        assertEquals(View.GONE, guest.findViewById(R.id.title_right_text).getVisibility());
        final RecyclerView theirs = (RecyclerView) guest.findViewById(R.id.my_recycler_view);
        waitFor(() -> theirs.getAdapter() != null && theirs.getAdapter().getItemCount() == 2);
        assertEquals("猫咪不吃饭", ((TextView) row(theirs, 1).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void profileWhoseLoadsFailStillMessagesAndLoadsTheListAgain() throws Exception {
        AnswerJobsTest.askedAndAnswered();
        login("13800000001", "123456");
        Intent intent = new Intent().putExtra("userId", "2");
        // The profile info request fails once; messaging must still work, because the user id
        // comes from the intent.
        server.failNext("userCenter/info", "用户信息获取失败");
        UserInfoActivity failed = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        waitFor(toast("用户信息获取失败"));
        failed.findViewById(R.id.title_right_text).performClick();
        Intent chat = shadowOf(failed).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2", chat.getStringExtra("userId"));

        server.failNext("userCenter/answerList", "回答列表获取失败");
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) profile.findViewById(R.id.my_recycler_view);
        waitFor(toast("回答列表获取失败"));
        // With the answer list failed, only the header row remains.
        assertEquals(1, list.getAdapter().getItemCount());
        // Tapping the answers tab loads the list again, this time successfully.
        row(list, 0).findViewById(R.id.tv_answer).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aboutMeListsLikesCommentsAndAnswersOnMyQuestions() throws Exception {
        String id = AnswerJobsTest.askedAndAnswered();
        String answerId = AnswerJobsTest.answers(id).get(0).getId();
        // A reply with parentId set to an answer and type 1 is a comment under that answer.
        post("question/reply", "questionId", id, "content", "补充一句", "targetUserId", "1", "parentId", answerId, "type", "1");
        login("13800000001", "123456");
        // User 1 answers their own question; an empty parentId makes it a top-level answer.
        post("question/reply", "questionId", id, "content", "我先喂点水", "targetUserId", "1", "parentId", "");
        // The list is assumed newest first, so get(0) is the answer just posted by user 1.
        String mine = AnswerJobsTest.answers(id).get(0).getId();
        login("13800000002", "123456");
        // User 2 likes that answer, giving user 1 a like entry.
        post("praise", "type", "1", "contentId", mine);
        // User 2 has no entries about them, so their feed shows the empty view.
        final View empty = aboutMe().getView().findViewById(R.id.no_result);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        login("13800000001", "123456");
        AboutMeFragment feed = aboutMe();
        final RecyclerView list = (RecyclerView) feed.getView().findViewById(R.id.my_recycler_view);
        // User 1 sees three entries, checked below in order: like, comment, answer.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        String[] done = {"赞了", "评论了", "回答了"};
        for (int i = 0; i < 3; i++) {
            assertEquals(done[i], ((TextView) row(list, i).findViewById(R.id.tv_operator)).getText().toString());
            assertEquals("王医生", ((TextView) row(list, i).findViewById(R.id.tv_user_name)).getText().toString());
        }
        // Tapping an entry opens its question by id.
        row(list, 0).performClick();
        assertEquals(id, shadowOf(feed.getActivity()).getNextStartedActivity().getStringExtra("questionId"));
    }

    /** The "about me" tab of the message tab of a new MainActivity. */
    static AboutMeFragment aboutMe() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_msg).performClick();
        main.findViewById(R.id.tv_about_me).performClick();
        // Each call builds a new MainActivity, so the feed is loaded for whoever is logged in at
        // that moment.
        return (AboutMeFragment) ActivitiesTest.shown(main);
    }

    @Test
    public void detailLoadsAfterAFailedPraiseListAndAnswersLoadAfterAFailedPage() throws Exception {
        String id = AnswerJobsTest.askedAndAnswered();
        // Both lists fail once, but the detail must still show its question row.
        server.failNext("praise/contentList", "点赞列表获取失败");
        server.failNext("question/reply/list", "回答列表获取失败");
        QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class,
                new Intent().putExtra("questionId", id)).setup().get();
        final RecyclerView list = (RecyclerView) detail.findViewById(R.id.my_recycler_view);
        waitFor(toast("回答列表获取失败"));
        assertEquals(1, list.getAdapter().getItemCount());
        // 回答后返回详情，回答列表重新加载
        detail.onActivityResult(1111, Activity.RESULT_OK, null);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void tapQuestionImageZoomsItAndTapCloses() throws Exception {
        String id = AnswerJobsTest.askedAndAnswered();
        QuestionDetailActivity detail = AnswerJobsTest.open(id, 1);
        // Row 0 is the question; in its content container, child 1 is the inline image.
        ViewGroup content = (ViewGroup) row((RecyclerView) detail.findViewById(R.id.my_recycler_view), 0).findViewById(R.id.tv_question);
        content.getChildAt(1).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // The viewer receives the image URLs from the content under "imgList".
        assertEquals(Arrays.asList("http://files.example/cat.jpg"), intent.getStringArrayListExtra("imgList"));
        DragImageActivity zoom = Robolectric.buildActivity(DragImageActivity.class, intent).setup().get();
        // The counter reads position over total, here 1/1.
        assertEquals("1/1", ((TextView) zoom.findViewById(R.id.index)).getText().toString());
        assertEquals(1, zoom.viewPager.getAdapter().getCount());
        // A tap on the pager closes the viewer.
        zoom.viewPager.performClick();
        assertTrue(zoom.isFinishing());
    }
}
