package com.melroro.ycwy.ui.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Filter;

import com.google.gson.Gson;
import com.melroro.ycwy.R;
import com.melroro.ycwy.model.BrandData;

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
