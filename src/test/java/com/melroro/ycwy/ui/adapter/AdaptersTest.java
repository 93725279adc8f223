package com.melroro.ycwy.ui.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.model.AdData;
import com.melroro.ycwy.model.BrandData;
import com.melroro.ycwy.model.CardStatusData;
import com.melroro.ycwy.model.ClinicData;
import com.melroro.ycwy.model.GoodsData;
import com.melroro.ycwy.model.MenuData;
import com.melroro.ycwy.model.QuestionData;
import com.melroro.ycwy.model.UserData;
import com.melroro.ycwy.ui.activity.ShopDetailActivity;
import com.melroro.ycwy.ui.activity.VaccinationBookActivity;

import org.junit.After;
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
    private FrameLayout parent;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
    }

    @After
    public void tearDown() {
        MyApplication.userData = null;
    }

    private RecyclerView.ViewHolder bind(RecyclerView.Adapter adapter, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void homeShowsTheCardAfterTheMenusOnlyWhenLoggedIn() {
        HomeMainAdapter adapter = new HomeMainAdapter(new CardStatusData(), activity);
        final List<QuestionData> clicked = new ArrayList<>();
        adapter.setOnItemClickLitener(new HomeMainAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(QuestionData data, int position) {
                clicked.add(data);
            }
        });
        QuestionData question = GSON.fromJson("{\"id\":\"q1\",\"title\":\"狗狗咳嗽\"}", QuestionData.class);
        adapter.addAll(Arrays.asList(Arrays.asList(GSON.fromJson("{\"img\":\"a\"}", AdData.class)),
                new ArrayList<MenuData>(), question));
        assertEquals(3, adapter.getItemCount());
        assertEquals("狗狗咳嗽", ((TextView) bind(adapter, 2).itemView.findViewById(R.id.tv_title)).getText());

        MyApplication.userData = new UserData();
        adapter.setmCardStatusData(GSON.fromJson("{\"cardStatus\":1,\"nextTime\":\"2017-05-01\"}", CardStatusData.class));
        assertEquals(4, adapter.getItemCount());
        View card = bind(adapter, 2).itemView;
        assertTrue(((TextView) card.findViewById(R.id.tv_card_status)).getText().toString().contains("2017-05-01"));
        card.performClick();
        assertEquals(VaccinationBookActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        bind(adapter, 3).itemView.performClick();
        assertSame(question, clicked.get(0));
    }

    @Test
    public void shopPairsGoodsAndAddsTheEndRowWhenShown() {
        ShopMainAdapter adapter = new ShopMainAdapter(activity);
        GoodsData a = GSON.fromJson("{\"id\":\"g1\",\"name\":\"A\"}", GoodsData.class);
        GoodsData b = GSON.fromJson("{\"id\":\"g2\",\"name\":\"B\"}", GoodsData.class);
        GoodsData c = GSON.fromJson("{\"id\":\"g3\",\"name\":\"C\"}", GoodsData.class);
        adapter.addAll(Arrays.asList(Arrays.asList(GSON.fromJson("{\"name\":\"电子券\"}", MenuData.class)),
                Arrays.asList(a, b), Arrays.asList(c)));
        assertEquals(3, adapter.getItemCount());
        adapter.setShowEnd(true);
        assertEquals(4, adapter.getItemCount());
        assertNotNull(bind(adapter, 3).itemView.findViewById(R.id.tv_back_top));

        View single = bind(adapter, 2).itemView;
        assertEquals(View.INVISIBLE, single.findViewById(R.id.shop_item_two).getVisibility());
        single.findViewById(R.id.shop_item_one).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("g3", intent.getStringExtra("id"));
    }

    @Test
    public void clinicPlaceholderIsTheEndRowAndButtonsReportTheirClinic() {
        NearClinicListAdapter adapter = new NearClinicListAdapter(activity);
        ClinicData clinic = GSON.fromJson("{\"orgnizationName\":\"宠爱诊所\",\"orgnizationDistance\":\"1.256\"}",
                ClinicData.class);
        final List<String> calls = new ArrayList<>();
        adapter.setOnItemClickLitener(new NearClinicListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(ClinicData data) {
                calls.add("item " + data.getOrgnizationName());
            }
        });
        adapter.setOnOperateClickLitener(new NearClinicListAdapter.OnOperateClickLitener() {
            @Override
            public void onOrderClick(ClinicData data) {
                calls.add("order " + data.getOrgnizationName());
            }

            @Override
            public void onCallClick(ClinicData data) {
                calls.add("call " + data.getOrgnizationName());
            }
        });
        adapter.setShowEnd(true);
        adapter.addAll(Arrays.asList(clinic, clinic));
        assertNotNull(bind(adapter, 1).itemView.findViewById(R.id.tv_back_top));

        View row = bind(adapter, 0).itemView;
        assertEquals("1.2km", ((TextView) row.findViewById(R.id.tv_distance)).getText());
        row.performClick();
        row.findViewById(R.id.tv_order).performClick();
        row.findViewById(R.id.tv_call).performClick();
        assertEquals(Arrays.asList("item 宠爱诊所", "order 宠爱诊所", "call 宠爱诊所"), calls);
    }

    private static void filter(PetBrandListAdapter adapter, String key) throws InterruptedException {
        final boolean[] done = {false};
        adapter.getFilter().filter(key, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                done[0] = true;
            }
        });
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
        assertArrayEquals(new String[]{"A", "B"}, adapter.getSections());
        assertEquals(2, adapter.getPositionForSection(1));
        assertEquals(0, adapter.getSectionForPosition(1));

        filter(adapter, "比格");
        assertEquals(1, adapter.getCount());
        assertEquals("比格犬", adapter.getItem(0).getName());
        filter(adapter, "");
        assertEquals(3, adapter.getCount());
    }
}
