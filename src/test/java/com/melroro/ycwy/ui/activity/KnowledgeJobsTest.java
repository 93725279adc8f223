/*
 * Drives the daily-knowledge screens through Robolectric: opening the article list from the main
 * menu, paging it and jumping back to the top, searching by keyword, and reading one article with
 * its collect, uncollect and share actions. Each test builds an activity, clicks or sends an
 * editor action, then polls with waitFor until the asynchronous load has changed views or fields
 * before asserting. The detail tests also cover a stopped server, a dense screen and an unknown
 * id. withText finds a view by its exact label, and MallJobsTest reuses it.
 */
package com.melroro.ycwy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.melroro.ycwy.JobTest;
import com.melroro.ycwy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Issue 9, jobs 1-3: daily knowledge articles, their search, and one article read, collected and shared. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeJobsTest extends JobTest {

    /** The first view under root showing this text, or null. */
    static View withText(View root, String text) {
        // Compares the whole text exactly, so a label with extra spaces or characters does not
        // match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // Searches depth first, children in index order; for a view that is not a ViewGroup the
        // loop condition fails at once, so a non-matching leaf falls through to null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void browseArticlesFromTheHomeMenuNewestFirst() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu rows arrive asynchronously, so the test polls for the label before clicking its
        // parent row.
        waitFor(() -> withText(main.findViewById(R.id.beauty_recyclerview), "每日知识") != null);
        ((View) withText(main.findViewById(R.id.beauty_recyclerview), "每日知识").getParent()).performClick();
        // Robolectric records the started intent instead of launching it, so the next activity is
        // built by hand from the captured intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(KnowledgeListActivity.class.getName(), intent.getComponent().getClassName());

        KnowledgeListActivity activity = Robolectric.buildActivity(KnowledgeListActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        // Waits for both the first page of 10 and a bound holder at position 0, because rowText
        // reads from a laid-out row.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("养宠家庭的消毒常识", rowText(list, 0, R.id.tv_name));
        // Two pages in all: the first holds 10 articles and scrolling loads the remaining 2,
        // making 12.
        assertEquals(2, activity.totalPage);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(KnowledgeDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The article id travels as a String extra, not an int.
        assertEquals("12", intent.getStringExtra("id"));
        // Scrolling to the end requests page two, which grows the list from 10 to 12.
        QuestionJobsTest.scrollDown(list);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        // back2Top is called with a null view; the count falling back to 10 shows it reloads page
        // one rather than only scrolling.
        activity.back2Top(null);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void searchShowsMatchingArticlesOrNoResult() throws Exception {
        KnowledgeListActivity articles = Robolectric.buildActivity(KnowledgeListActivity.class).setup().get();
        articles.findViewById(R.id.ll_search_bar).performClick();
        Intent intent = shadowOf(articles).getNextStartedActivity();
        final KnowledgeSearchListActivity activity = Robolectric.buildActivity(KnowledgeSearchListActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        EditText key = (EditText) activity.findViewById(R.id.et_search_key);
        // An empty key is refused with a toast before any request, so nothing is waited on.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        key.setText("狂犬");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("什么是狂犬病免疫球蛋白", rowText(list, 0, R.id.tv_name));
        // A search with hits shows fl_list_container; one with none shows the noResult panel
        // instead.
        assertEquals(View.VISIBLE, activity.fl_list_container.getVisibility());

        key.setText("没有这篇");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.noResult.getVisibility());
    }

    @Test
    public void readCollectUncollectAndShareAnArticle() throws Exception {
        // Collecting needs a logged-in user, so the login comes before the detail opens.
        login("13800000002", "123456");
        Intent intent = new Intent().putExtra("id", "1");
        final KnowledgeDetailActivity activity = Robolectric.buildActivity(KnowledgeDetailActivity.class, intent).setup().get();
        // mKnowledgeData is set once the detail request returns, and only then are the title and
        // time filled.
        waitFor(() -> activity.mKnowledgeData != null);
        assertEquals("被狗咬伤后怎么办", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // The time label joins the source and the publish time with four spaces.
        assertEquals("摘自宠友百科    2016/08/03 09:00", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());

        activity.findViewById(R.id.title_right_image).performClick();
        assertTrue(activity.oprPopupWindow.isShowing());
        TextView collect = (TextView) activity.oprPopupWindow.getContentView().findViewById(R.id.tv_collect);
        assertEquals("收藏", collect.getText().toString());
        collect.performClick();
        // Waiting for both a collectionId and a hidden progress dialog keeps the label from being
        // read mid-request.
        waitFor(() -> activity.mKnowledgeData.getCollectionId() != null && !activity.progressDialog.isShowing());
        // The label is looked up again from the popup content, so the assertion reads whatever
        // view the popup holds after the request.
        collect = (TextView) activity.oprPopupWindow.getContentView().findViewById(R.id.tv_collect);
        assertEquals("取消收藏", collect.getText().toString());
        collect.performClick();
        // Uncollecting clears collectionId back to null and the label returns to its first text.
        waitFor(() -> activity.mKnowledgeData.getCollectionId() == null && !activity.progressDialog.isShowing());
        assertEquals("收藏", ((TextView) activity.oprPopupWindow.getContentView().findViewById(R.id.tv_collect)).getText().toString());

        activity.oprPopupWindow.getContentView().findViewById(R.id.tv_share).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        assertEquals("将文章分享到", ((TextView) share.findViewById(R.id.tv_share_str)).getText().toString());
        share.findViewById(R.id.tv_wx).performClick();
        waitFor(toast("分享成功"));
    }

    @Test
    public void theMoreMenuOfAnArticleThatDidNotLoadOpensNothing() throws Exception {
        // With the server stopped the detail request fails and the network error toast appears.
        server.stop();
        KnowledgeDetailActivity activity = Robolectric.buildActivity(KnowledgeDetailActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        waitFor(toast("网络异常，请稍后重试"));
        activity.findViewById(R.id.title_right_image).performClick();
        // The popup stays null when the data never loaded, so tapping the menu icon opens nothing.
        assertNull(activity.oprPopupWindow);
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void anArticleKeepsItsTextSizeOnADenseScreen() throws Exception {
        KnowledgeDetailActivity activity = Robolectric.buildActivity(KnowledgeDetailActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        // Under xxhdpi the WebView default font size is still 14, so the setting is not multiplied
        // by screen density.
        assertEquals(14, ((WebView) activity.findViewById(R.id.tv_desc)).getSettings().getDefaultFontSize());
    }

    @Test
    public void anArticleThatNoLongerExistsClosesItsPage() throws Exception {
        // The server knows no article 999; the detail shows a toast and finishes itself.
        final KnowledgeDetailActivity activity = Robolectric.buildActivity(KnowledgeDetailActivity.class,
                new Intent().putExtra("id", "999")).setup().get();
        waitFor(() -> activity.isFinishing());
        assertEquals("该知识不存在", ShadowToast.getTextOfLatestToast());
    }
}
