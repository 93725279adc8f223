/*
 * Exercises a question's detail screen and the lists reached from it: answers with their comments
 * and likes, reports, collections, shares, deletes and answer drafts. Setup mostly goes straight
 * through post() and the inherited login helper. The screen under test is then built with
 * Robolectric and checked through its rows, toasts and result Intents. askedAndAnswered gives most
 * tests the same start: one question from phone 13800000001 with one answer from 13800000002.
 * Several tests switch user midway to check the other side's view.
 */
package com.melroro.ycwy.ui.activity;

import static com.melroro.ycwy.ui.activity.QuestionJobsTest.ask;
import static com.melroro.ycwy.ui.activity.QuestionJobsTest.photo;
import static com.melroro.ycwy.ui.activity.QuestionJobsTest.pickPhoto;
import static com.melroro.ycwy.ui.activity.QuestionJobsTest.post;
import static com.melroro.ycwy.ui.activity.QuestionJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melroro.ycwy.JobTest;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.AnswerData;
import com.melroro.ycwy.model.AnswerDraft;
import com.melroro.ycwy.model.GsonAnswerListData;
import com.melroro.ycwy.model.QuestionData;
import com.melroro.ycwy.ui.adapter.HomeListAdapter;
import com.melroro.ycwy.util.MD5Util;
import com.melroro.ycwy.util.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Issue 8, jobs 5-12: a question's detail with its answers, comments, likes, reports, collections, shares and deletes. */
public class AnswerJobsTest extends JobTest {

    /**
     * Reads a question's answers through the app's own HTTP helper rather than a screen. The
     * one-element array lets the anonymous listener hand its result out, and the wait ends once a
     * response has set it.
     */
    static List<AnswerData> answers(String questionId) throws Exception {
        final List<AnswerData>[] out = new List[1];
        Map<String, String> params = new HashMap<>();
        params.put("start", "0");
        params.put("questionId", questionId);
        OkHttpUtils.sendGetWithParam("test", "http://app.example/api/question/reply/list", params, new HttpResponseJsonListener<GsonAnswerListData>() {
            public void onResponseResult(GsonAnswerListData result) {
                out[0] = result.getExtra();
            }
        });
        waitFor(() -> out[0] != null);
        return out[0];
    }

    /** 防疫站小李 asks, 王医生 answers; returns the question id (王医生 stays logged in). */
    static String askedAndAnswered() throws Exception {
        login("13800000001", "123456");
        // The body holds an inline img tag, which the detail header later splits into text, image
        // and text.
        String id = ask("猫咪不吃饭", "三天了<img src='http://files.example/cat.jpg'/>怎么办", "饮食");
        login("13800000002", "123456");
        post("question/reply", "questionId", id, "content", "先量体温", "targetUserId", "1", "parentId", "");
        return id;
    }

    /** Opens the question's detail and waits until its header and the given number of answers are shown. */
    static QuestionDetailActivity open(String questionId, final int answers) throws Exception {
        // The header counts as row 0, so a question with n answers shows n + 1 rows. detail.flag
        // must also be set before the screen counts as loaded.
        final QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class,
                new Intent().putExtra("questionId", questionId)).setup().get();
        final RecyclerView list = (RecyclerView) detail.findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == answers + 1 && detail.flag);
        return detail;
    }

    static View answerRow(QuestionDetailActivity detail, int i) {
        // Answer i sits one row below the header.
        return row((RecyclerView) detail.findViewById(R.id.my_recycler_view), i + 1);
    }

    static void comment(QuestionDetailActivity detail, String content) {
        // The input bar is the first child of inputMenu. Every EditText in it gets the text, then
        // the bar's android.R.id.button1 is clicked to send.
        ViewGroup bar = (ViewGroup) detail.inputMenu.getChildAt(0);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof EditText) {
                ((EditText) bar.getChildAt(i)).setText(content);
            }
        }
        bar.findViewById(android.R.id.button1).performClick();
    }

    @Test
    public void detailShowsQuestionAnswersRepliesAndLikes() throws Exception {
        String id = askedAndAnswered();
        String answerId = answers(id).get(0).getId();
        login("13800000001", "123456");
        // With the answer as parentId and type 1, this reply shows up as a comment on that answer,
        // and the praise call likes the same answer.
        post("question/reply", "questionId", id, "content", "谢谢", "targetUserId", "2", "parentId", answerId, "type", "1");
        post("praise", "type", "1", "contentId", answerId);

        QuestionDetailActivity detail = open(id, 1);
        View header = row((RecyclerView) detail.findViewById(R.id.my_recycler_view), 0);
        assertEquals("猫咪不吃饭", text(header, R.id.tv_title));
        assertEquals("防疫站小李", text(header, R.id.tv_owner_name));
        ViewGroup content = (ViewGroup) header.findViewById(R.id.tv_question);
        // Content with one inline image becomes three child views (text, image, text), with the
        // image's URL kept as its tag.
        assertEquals(3, content.getChildCount());
        assertEquals("http://files.example/cat.jpg", content.getChildAt(1).getTag());
        // Viewed by the asker, the header hides the answer button and the title bar offers delete.
        assertEquals(View.GONE, header.findViewById(R.id.tv_answer).getVisibility());
        assertEquals("删除", text(detail.getWindow().getDecorView(), R.id.title_right_text));

        View answer = answerRow(detail, 0);
        assertEquals("王医生", text(answer, R.id.tv_owner_name));
        // The answer reads as already liked, count 1, for the user who liked it, and the comment
        // shows as name:text.
        assertEquals("已赞（1）", text(answer, R.id.tv_up));
        assertEquals("评论（1）", text(answer, R.id.tv_comment));
        ViewGroup replies = (ViewGroup) answer.findViewById(R.id.ll_comment_container);
        assertEquals("防疫站小李:谢谢", ((TextView) replies.getChildAt(0)).getText().toString());

        // As a guest, opening an id with no question finishes the screen with a not-found toast.
        MyApplication.userData = null;
        QuestionDetailActivity gone = Robolectric.buildActivity(QuestionDetailActivity.class,
                new Intent().putExtra("questionId", "999")).setup().get();
        waitFor(() -> gone.isFinishing());
        assertEquals("该问答不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyVerifiedUserAnswersWithInlinePhoto() throws Exception {
        // A fresh account registered by direct calls lacks professional verification, so its
        // answer is refused.
        post("user/sendSmsCode", "phone", "13900000003", "type", "1");
        post("user/register", "phone", "13900000003", "password", MD5Util.md5("123456"), "code", server.lastSmsCode("13900000003"));
        login("13800000001", "123456");
        String id = ask("狗狗咳嗽", "晚上咳得厉害", "");
        login("13900000003", "123456");
        QuestionDetailActivity detail = open(id, 0);
        // For that unverified user the no-answer prompt is hidden, yet the answer screen itself
        // must still refuse on send.
        assertEquals(View.GONE, detail.ll_noanser.getVisibility());
        Intent intent = new Intent().putExtra("questionId", id).putExtra("questionTitle", "狗狗咳嗽").putExtra("targetUserId", "1");
        AnswerActivity refused = Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
        ((EditText) refused.findViewById(R.id.et_answer)).append("多喝水");
        refused.findViewById(R.id.title_right_text).performClick();
        waitFor(toast("通过专业认证后才能回答问题"));
        assertFalse(refused.isFinishing());

        login("13800000002", "123456");
        detail = open(id, 0);
        // For the verified user the prompt opens AnswerActivity for a result with request code
        // 1111.
        detail.ll_noanser.performClick();
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(1111, started.requestCode);
        AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class, started.intent).setup().get();
        answer.findViewById(R.id.title_right_text).performClick();
        // An empty answer is refused on the screen without waiting.
        assertEquals("请填写回答内容", ShadowToast.getTextOfLatestToast());
        ((EditText) answer.findViewById(R.id.et_answer)).append("拍张舌头的照片");
        answer.findViewById(R.id.iv_pic).performClick();
        // The picked photo ends up as the answer's second content child, tagged with its file URL.
        pickPhoto(answer, photo("tongue.jpg"));
        answer.findViewById(R.id.title_right_text).performClick();
        waitFor(toast("回答成功"));
        assertTrue(answer.isFinishing());
        // Handing the answer's result back makes the detail reload to two rows and set its own
        // result: code 1113 with num +1 for whoever opened it.
        shadowOf(detail).receiveResult(started.intent, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
        final RecyclerView list = (RecyclerView) detail.findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(1113, shadowOf(detail).getResultCode());
        assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("num", 0));
        ViewGroup content = (ViewGroup) answerRow(detail, 0).findViewById(R.id.tv_question);
        assertEquals("http://files.example/tongue.jpg", content.getChildAt(1).getTag());
        // For a viewer who is not the asker, the header's answer button is visible.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_answer).getVisibility());
    }

    /** Writes in a fresh AnswerActivity for the question and leaves it with the back key. */
    static void leaveAnswer(String questionId, String text) throws Exception {
        Intent intent = new Intent().putExtra("questionId", questionId).putExtra("questionTitle", "题" + questionId).putExtra("targetUserId", "1");
        AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
        ((EditText) answer.findViewById(R.id.et_answer)).append(text);
        // Leaving by the back key is the path that stores a draft.
        answer.onBackPressed();
    }

    static List<AnswerDraft> drafts() {
        // Reads the drafts kept for the current user id only.
        return AnswerDraft.find(AnswerDraft.class, "user_id = ?", MyApplication.userData.getId());
    }

    @Test
    public void leavingAnAnswerKeepsOneDraftPerUserAndQuestionThatResumesAndDeletes() throws Exception {
        login("13800000002", "123456");
        leaveAnswer("7", "先禁食");
        assertEquals("草稿已保存", ShadowToast.getTextOfLatestToast());
        waitFor(() -> drafts().size() == 1);
        // Writing twice more for question 7 still leaves one draft for it, now holding the latest
        // text; a second question adds a second draft.
        leaveAnswer("7", "");
        leaveAnswer("7", "先禁食<img src='http://files.example/a.jpg'/>再观察");
        waitFor(() -> drafts().get(0).getAnswerContent().endsWith("再观察"));
        leaveAnswer("8", "另一题");
        waitFor(() -> drafts().size() == 2);

        MyAnswerDraftListActivity mine = Robolectric.buildActivity(MyAnswerDraftListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) mine.findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        View first = row(list, 0);
        // In the list an inline image shows as a [图片] placeholder, while resuming restores the raw
        // text with its img tag.
        assertEquals("先禁食[图片]再观察", text(first, R.id.content_text));
        first.performClick();
        Intent resume = shadowOf(mine).getNextStartedActivity();
        AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class, resume).setup().get();
        assertEquals("先禁食<img src='http://files.example/a.jpg'/>再观察", ((EditText) answer.findViewById(R.id.et_answer)).getText().toString());

        // Edit mode exposes the row's delete action, which removes the draft from both the list
        // and storage with no wait needed.
        mine.findViewById(R.id.title_right_text).performClick();
        row(list, 0).findViewById(R.id.item_right).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, drafts().size());

        login("13800000001", "123456");
        MyAnswerDraftListActivity other = Robolectric.buildActivity(MyAnswerDraftListActivity.class).setup().get();
        // Another user sees none of these drafts, only the empty view.
        waitFor(() -> other.noResult.getVisibility() == View.VISIBLE);
    }

    @Test
    public void commentOnAnswerAndReplyToComment() throws Exception {
        String id = askedAndAnswered();
        MyApplication.userData = null;
        QuestionDetailActivity detail = open(id, 1);
        answerRow(detail, 0).findViewById(R.id.tv_comment).performClick();
        // A guest's comment tap shows a login prompt and starts LoginActivity.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        login("13800000001", "123456");
        detail = open(id, 1);
        answerRow(detail, 0).findViewById(R.id.tv_comment).performClick();
        assertEquals(View.VISIBLE, detail.inputMenu.getVisibility());
        // An empty comment is refused on the screen. A sent one hides the input menu and updates
        // the answer's count and first reply in place.
        comment(detail, "");
        assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
        comment(detail, "谢谢医生");
        waitFor(toast("评论成功"));
        assertEquals(View.GONE, detail.inputMenu.getVisibility());
        View answer = answerRow(detail, 0);
        assertEquals("评论（1）", text(answer, R.id.tv_comment));
        ViewGroup replies = (ViewGroup) answer.findViewById(R.id.ll_comment_container);
        assertEquals("防疫站小李:谢谢医生", ((TextView) replies.getChildAt(0)).getText().toString());

        login("13800000002", "123456");
        detail = open(id, 1);
        replies = (ViewGroup) answerRow(detail, 0).findViewById(R.id.ll_comment_container);
        // Tapping an existing reply makes its author the target, so the next comment reads as a
        // reply to them.
        replies.getChildAt(0).performClick();
        comment(detail, "不客气");
        waitFor(toast("评论成功"));
        final QuestionDetailActivity reloading = detail;
        // The new reply appears only after the list reloads, so the test waits on the second child
        // rather than reading it at once.
        waitFor(() -> ((ViewGroup) answerRow(reloading, 0).findViewById(R.id.ll_comment_container)).getChildCount() == 2);
        replies = (ViewGroup) answerRow(detail, 0).findViewById(R.id.ll_comment_container);
        assertEquals("王医生 回复 防疫站小李:不客气", ((TextView) replies.getChildAt(1)).getText().toString());
        // Reopening the screen shows the same reply, so it was stored and not only drawn locally.
        detail = open(id, 1);
        replies = (ViewGroup) answerRow(detail, 0).findViewById(R.id.ll_comment_container);
        assertEquals("王医生 回复 防疫站小李:不客气", ((TextView) replies.getChildAt(1)).getText().toString());
    }

    @Test
    public void likeAnAnswerOnce() throws Exception {
        String id = askedAndAnswered();
        login("13800000001", "123456");
        QuestionDetailActivity detail = open(id, 1);
        TextView up = (TextView) answerRow(detail, 0).findViewById(R.id.tv_up);
        assertEquals("点赞（0）", up.getText().toString());
        up.performClick();
        waitFor(toast("点赞成功"));
        up = (TextView) answerRow(detail, 0).findViewById(R.id.tv_up);
        assertEquals("已赞（1）", up.getText().toString());
        // Once liked, the button has no click listener, so performClick returns false; the same
        // holds on a freshly opened screen.
        assertFalse(up.performClick());

        detail = open(id, 1);
        up = (TextView) answerRow(detail, 0).findViewById(R.id.tv_up);
        assertEquals("已赞（1）", up.getText().toString());
        assertFalse(up.performClick());
    }

    /** Picks the first reason in the report dialog just shown. */
    static void reportFirstReason() {
        // Clicks the first reason view by id in the most recent dialog; call it only right after a
        // report dialog opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_report_qizha).performClick();
    }

    static View menu(QuestionDetailActivity detail, int id) {
        // Opens the title bar's popup menu and returns a view from it; the popup must be showing
        // for the view to be reachable.
        detail.title_right_image.performClick();
        assertTrue(detail.oprPopupWindow.isShowing());
        return detail.oprPopupWindow.getContentView().findViewById(id);
    }

    @Test
    public void reportQuestionAndAnswerOnce() throws Exception {
        String id = askedAndAnswered();
        QuestionDetailActivity detail = open(id, 1);
        // The answerer sees no report button on their own answer, so the question is reported
        // through the title menu.
        assertEquals(View.GONE, answerRow(detail, 0).findViewById(R.id.tv_report).getVisibility());
        menu(detail, R.id.tv_report).performClick();
        reportFirstReason();
        waitFor(toast("举报成功"));
        // Reporting the same question twice is refused with an already-reported toast.
        menu(detail, R.id.tv_report).performClick();
        reportFirstReason();
        waitFor(toast("您已经举报过了"));

        login("13800000001", "123456");
        detail = open(id, 1);
        answerRow(detail, 0).findViewById(R.id.tv_report).performClick();
        reportFirstReason();
        waitFor(toast("举报成功"));
    }

    @Test
    public void collectAndUncollectQuestionAndListCollections() throws Exception {
        String id = askedAndAnswered();
        // As a guest, collecting is refused with a login prompt.
        MyApplication.userData = null;
        QuestionDetailActivity detail = open(id, 1);
        menu(detail, R.id.tv_collect).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        login("13800000002", "123456");
        detail = open(id, 1);
        TextView collect = (TextView) menu(detail, R.id.tv_collect);
        assertEquals("收藏", collect.getText().toString());
        collect.performClick();
        waitFor(toast("收藏成功"));
        final QuestionDetailActivity reloaded = detail;
        // After collecting, the menu item flips to its cancel label once the screen reloads.
        waitFor(() -> "取消收藏".equals(((TextView) reloaded.oprPopupWindow.getContentView().findViewById(R.id.tv_collect)).getText().toString()));
        // Collects knowledge item 3 directly with type 2, so the knowledge tab also has a row.
        post("collect", "type", "2", "contentId", "3");

        MyCollectListActivity mine = Robolectric.buildActivity(MyCollectListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) mine.findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        assertEquals(id, shadowOf(mine).getNextStartedActivity().getStringExtra("questionId"));
        mine.findViewById(R.id.tv_knowledge).performClick();
        // The knowledge tab swaps in its own adapter; waiting on that adapter avoids reading the
        // old tab's count.
        waitFor(() -> list.getAdapter() == mine.myKnowLedgeListAdapter && list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        assertEquals("3", shadowOf(mine).getNextStartedActivity().getStringExtra("id"));
        // Deleting a collection in edit mode is confirmed by toast and empties the list.
        mine.findViewById(R.id.title_right_text).performClick();
        row(list, 0).findViewById(R.id.item_right).performClick();
        waitFor(toast("取消收藏成功"));
        assertEquals(0, list.getAdapter().getItemCount());

        // Uncollecting from the still-open detail screen must also reach the QA tab, which then
        // shows its empty view.
        menu(detail, R.id.tv_collect).performClick();
        waitFor(toast("取消收藏成功"));
        waitFor(() -> "收藏".equals(((TextView) reloaded.oprPopupWindow.getContentView().findViewById(R.id.tv_collect)).getText().toString()));
        mine.findViewById(R.id.tv_qa).performClick();
        waitFor(() -> list.getAdapter() == mine.myQAListAdapter && mine.noResult.getVisibility() == View.VISIBLE);
    }

    @Test
    public void shareAnAnswerAndTheServerIsTold() throws Exception {
        String id = askedAndAnswered();
        login("13800000001", "123456");
        QuestionDetailActivity detail = open(id, 1);
        answerRow(detail, 0).findViewById(R.id.tv_share).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // The share Intent carries the answer's id and the question title as its content.
        assertEquals(answers(id).get(0).getId(), intent.getStringExtra("id"));
        assertEquals("猫咪不吃饭", intent.getStringExtra("content"));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        assertEquals("将问答分享到", ((TextView) share.findViewById(R.id.tv_share_str)).getText().toString());
        share.findViewById(R.id.tv_wx).performClick();
        waitFor(toast("分享成功"));

        login("13800000002", "123456");
        // Once its author deletes the answer, sharing it again reports that the content no longer
        // exists.
        post("question/reply/delete", "replyId", intent.getStringExtra("id"));
        share.findViewById(R.id.tv_qq).performClick();
        waitFor(toast("分享的内容不存在"));
    }

    @Test
    public void deleteMyAnswerAndQuestionFromDetail() throws Exception {
        String id = askedAndAnswered();
        QuestionDetailActivity detail = open(id, 1);
        answerRow(detail, 0).findViewById(R.id.tv_del).performClick();
        // The deleted answer's row goes at once, leaving only the header, before the toast
        // confirms it.
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
        waitFor(toast("回答删除成功"));
        assertEquals(1113, shadowOf(detail).getResultCode());
        // The detail's result tells its opener that the answer count changed by -1, under code
        // 1113.
        assertEquals(-1, shadowOf(detail).getResultIntent().getIntExtra("num", 0));
        assertTrue(answers(id).isEmpty());

        login("13800000001", "123456");
        String other = ask("另一个问题", "内容", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_question).performClick();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.my_recycler_view);
        // Both questions are by the same asker; row 1 is the older one, id, and it is opened for a
        // result.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        row(list, 1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(id, started.intent.getStringExtra("questionId"));
        detail = Robolectric.buildActivity(QuestionDetailActivity.class, started.intent).setup().get();
        final QuestionDetailActivity mine = detail;
        waitFor(() -> mine.flag && mine.mQuestionData != null);
        detail.findViewById(R.id.title_right_text).performClick();
        waitFor(toast("删除问题成功"));
        assertTrue(detail.isFinishing());
        // Returning the deleting screen's result to MainActivity drops that question from the
        // list, leaving only the other one.
        shadowOf(main).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(other, ((QuestionData) ((HomeListAdapter) list.getAdapter()).getData().get(0)).getId());
    }

    @Test
    public void deleteFromMyQuestionsAndMyAnswers() throws Exception {
        String id = askedAndAnswered();
        MyAnswerListActivity answers = Robolectric.buildActivity(MyAnswerListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) answers.findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("猫咪不吃饭", text(row(list, 0), R.id.tv_title));
        answers.findViewById(R.id.title_right_text).performClick();
        // The delete takes two taps on the row, iv_del then item_right, and the answer is then
        // gone from the fetched list too.
        row(list, 0).findViewById(R.id.iv_del).performClick();
        row(list, 0).findViewById(R.id.item_right).performClick();
        waitFor(toast("删除评论成功"));
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(answers(id).isEmpty());

        login("13800000001", "123456");
        MyQuestionListActivity questions = Robolectric.buildActivity(MyQuestionListActivity.class).setup().get();
        final RecyclerView mine = (RecyclerView) questions.findViewById(R.id.my_recycler_view);
        waitFor(() -> mine.getAdapter().getItemCount() == 1);
        row(mine, 0).performClick();
        assertEquals(id, shadowOf(questions).getNextStartedActivity().getStringExtra("questionId"));
        questions.findViewById(R.id.title_right_text).performClick();
        row(mine, 0).findViewById(R.id.item_right).performClick();
        waitFor(toast("删除成功"));
        assertEquals(0, mine.getAdapter().getItemCount());
        // A refresh after the last delete shows the empty view.
        questions.onRefresh();
        waitFor(() -> questions.noResult.getVisibility() == View.VISIBLE);
    }

    @Test
    public void myQuestionsAndAnswersLoadAgainAfterAFailedLoad() throws Exception {
        askedAndAnswered();
        // failNext makes only the next call to that path fail, so a manual refresh then loads
        // normally.
        server.failNext("userCenter/answerList", "服务器忙");
        MyAnswerListActivity answers = Robolectric.buildActivity(MyAnswerListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) answers.findViewById(R.id.my_recycler_view);
        waitFor(toast("服务器忙"));
        answers.onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        login("13800000001", "123456");
        server.failNext("userCenter/questionList", "服务器正忙");
        final MyQuestionListActivity questions = Robolectric.buildActivity(MyQuestionListActivity.class).setup().get();
        final RecyclerView mine = (RecyclerView) questions.findViewById(R.id.my_recycler_view);
        waitFor(toast("服务器正忙"));
        questions.onRefresh();
        waitFor(() -> mine.getAdapter().getItemCount() == 1);
        // With the server stopped, the refresh gives the network-error toast; after a restart the
        // login is repeated before refreshing again.
        server.stop();
        questions.onRefresh();
        waitFor(toast("网络异常，请稍后重试"));
        startServer();
        login("13800000001", "123456");
        questions.onRefresh();
        waitFor(() -> questions.noResult.getVisibility() == View.VISIBLE);
    }

    @Test
    public void collectionsLoadAgainAfterAFailedLoadOnEitherTab() throws Exception {
        login("13800000002", "123456");
        post("collect", "type", "2", "contentId", "3");
        // Each tab's first load fails once in turn; the refresh then loads the knowledge tab,
        // which holds the collected item 3.
        server.failNext("userCenter/collectionList", "服务器忙");
        final MyCollectListActivity mine = Robolectric.buildActivity(MyCollectListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) mine.findViewById(R.id.my_recycler_view);
        waitFor(toast("服务器忙"));
        server.failNext("userCenter/collectionList", "服务器正忙");
        mine.findViewById(R.id.tv_knowledge).performClick();
        waitFor(toast("服务器正忙"));
        mine.onRefresh();
        waitFor(() -> list.getAdapter() == mine.myKnowLedgeListAdapter && list.getAdapter().getItemCount() == 1);
        server.stop();
        // Switching to the QA tab while stopped shows the network error; once restarted, a refresh
        // shows the QA tab empty.
        mine.findViewById(R.id.tv_qa).performClick();
        waitFor(toast("网络异常，请稍后重试"));
        startServer();
        login("13800000002", "123456");
        mine.onRefresh();
        waitFor(() -> list.getAdapter() == mine.myQAListAdapter && mine.noResult.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aTabTappedWhileCollectionsLoadLeavesDeletesOnTheListShown() throws Exception {
        String id = askedAndAnswered();
        post("collect", "type", "1", "contentId", id);
        MyCollectListActivity mine;
        // The stand-in answers no call while its lock is held, so the tab is tapped while the first page is pending.
        synchronized (server) {
            mine = Robolectric.buildActivity(MyCollectListActivity.class).setup().get();
            mine.findViewById(R.id.tv_knowledge).performClick();
        }
        final RecyclerView list = (RecyclerView) mine.findViewById(R.id.my_recycler_view);
        // Though the tab was tapped before the first page answered, the list shown has one row,
        // and its delete removes it from that same list.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        mine.findViewById(R.id.title_right_text).performClick();
        row(list, 0).findViewById(R.id.item_right).performClick();
        waitFor(toast("取消收藏成功"));
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
