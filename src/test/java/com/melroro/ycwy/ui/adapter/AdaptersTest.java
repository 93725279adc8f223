/*
 * Tests list adapters on a bare Activity, feeding each one rows parsed from JSON with Gson. View
 * holders are created and bound by hand, so a single holder can be rebound to a second row as a
 * recycled one would be. The filter helper runs PetBrandListAdapter's Filter asynchronously and
 * pumps the main looper until its listener fires.
 */
package com.melroro.ycwy.ui.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.Filter;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.melroro.ycwy.R;
import com.melroro.ycwy.model.BrandData;
import com.melroro.ycwy.model.KnowledgeData;
import com.melroro.ycwy.model.QuestionData;
import com.melroro.ycwy.model.SystemMsgData;
import com.melroro.ycwy.model.UserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private static final Gson GSON = new Gson();
    private Activity activity;

    @Before
    public void setUp() {
        // A plain Activity is only a Context for inflating rows.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void filter(PetBrandListAdapter adapter, String key) throws InterruptedException {
        final boolean[] done = {false};
        adapter.getFilter().filter(key, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                done[0] = true;
            }
        });
        // Polls up to 200 times at 10 ms (about 2 s), idling the main looper so the filter's
        // publish step can run. It returns without failing on timeout and leaves the asserts to
        // catch it.
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void brandSectionsFollowHeadersAndFilterMatchesNames() throws InterruptedException {
        List<BrandData> brands = Arrays.asList(GSON.fromJson("[{\"name\":\"阿富汗猎犬\",\"header\":\"A\"},"
                + "{\"name\":\"爱尔兰梗\",\"header\":\"A\"},{\"name\":\"比格犬\",\"header\":\"B\"}]", BrandData[].class));
        List<BrandData> list = new ArrayList<>(brands);
        PetBrandListAdapter adapter = new PetBrandListAdapter(activity, R.layout.complete_info_item, list, true);
        // The callers reload like this; the adapter must not end up with the rows twice.
        adapter.clear();
        list.clear();
        list.addAll(brands);
        adapter.addAll(list);
        assertEquals(3, adapter.getCount());
        // Sections are the distinct headers in order. Section 1 ("B") starts at position 2, after
        // the two "A" rows, and position 1 falls in section 0.
        assertArrayEquals(new String[]{"A", "B"}, adapter.getSections());
        assertEquals(2, adapter.getPositionForSection(1));
        assertEquals(0, adapter.getSectionForPosition(1));

        // Matches on a substring of the name; an empty key restores all three rows.
        filter(adapter, "比格");
        assertEquals(1, adapter.getCount());
        assertEquals("比格犬", adapter.getItem(0).getName());
        filter(adapter, "");
        assertEquals(3, adapter.getCount());
    }

    @Test
    public void knowledgeRowShowsTheDayWithOrWithoutATime() {
        MyKnowLedgeListAdapter<KnowledgeData> adapter = new MyKnowLedgeListAdapter<>(activity, false);
        adapter.addAll(Arrays.asList(GSON.fromJson("[{\"title\":\"驱虫\",\"createDate\":\"2016-08-03 09:00:00\"},"
                + "{\"title\":\"疫苗\",\"createDate\":\"2016-08-05\"}]", KnowledgeData[].class)));
        MyKnowLedgeListAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        // A full date-time and a date-only string both show as yyyy.MM.dd.
        assertEquals("2016.08.03", holder.tv_time.getText().toString());
        adapter.onBindViewHolder(holder, 1);
        assertEquals("2016.08.05", holder.tv_time.getText().toString());
    }

    @Test
    public void recycledVaccinationRowDropsTheTextTapOfItsPreviousMessage() {
        final List<SystemMsgData> cancelled = new ArrayList<>();
        SystemMsgDetailAdapter<SystemMsgData> adapter = new SystemMsgDetailAdapter<>(activity, 3);
        adapter.setOnItemClickLitener(new SystemMsgDetailAdapter.OnItemClickLitener() {
            public void onItemClick(SystemMsgData data) {
            }

            public void onCanclePushClick(SystemMsgData data) {
                cancelled.add(data);
            }
        });
        adapter.addAll(Arrays.asList(GSON.fromJson("[{\"contentType\":1,\"content\":\"第2针\",\"createDate\":\"2016-08-03 09:00:00\"},"
                + "{\"contentType\":9,\"content\":\"通知\",\"createDate\":\"2016-08-05 09:00:00\"}]", SystemMsgData[].class)));
        // One holder is bound to both rows to mimic recycling.
        SystemMsgDetailAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 3);
        adapter.onBindViewHolder(holder, 0);
        // Row 0 has contentType 1, where a tap on the text cancels that message's push.
        holder.tv_msg.performClick();
        assertEquals(Arrays.asList(adapter.getData().get(0)), cancelled);
        adapter.onBindViewHolder(holder, 1);
        // Row 1 has contentType 9; after rebinding, the tap must not reach the old cancel handler,
        // so the count stays 1.
        holder.tv_msg.performClick();
        assertEquals(1, cancelled.size());
        // As on a new row, a tap on the text reaches the row.
        assertFalse(holder.tv_msg.isClickable());
    }

    @Test
    public void recycledProfileRowDropsTheTagsOfItsPreviousEntry() {
        UserInfoAdapter<QuestionData> adapter = new UserInfoAdapter<>(activity, new UserData(), 3);
        adapter.addAll(Arrays.asList(GSON.fromJson("[{\"title\":\"猫咪不吃饭\",\"keyWord\":\"饮食,驱虫\"},"
                + "{\"title\":\"狗狗掉毛\",\"keyWord\":\"\"}]", QuestionData[].class)));
        UserInfoAdapter.VHItem holder = (UserInfoAdapter.VHItem) adapter.onCreateViewHolder(new FrameLayout(activity), 1);
        // Positions 1 and 2 carry the two questions; the first has two keywords.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(2, holder.ll_tag_layout.getChildCount());
        adapter.onBindViewHolder(holder, 2);
        // Rebinding to a row with an empty keyword must remove the two chips left from the
        // previous row.
        assertEquals(0, holder.ll_tag_layout.getChildCount());
    }
}
