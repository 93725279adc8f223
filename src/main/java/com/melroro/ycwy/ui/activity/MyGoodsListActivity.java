/*
 * Shows the user's exchanged goods in a paged list that three tabs filter by delivery status.
 * onCreate builds the views and starts the first page load. Later loads come from pull-to-refresh,
 * from scrolling near the bottom or from a tab tap, and all of them go through getGoodsList. That
 * method shares the paging fields start, currentPage and totalPage with the scroll listener. It
 * uses flag and requestCount so that only one request is in flight and only the newest response is
 * applied. Tapping an item opens ShopDetailActivity with the goods id.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.GsonMyGoodsListData;
import com.melroro.ycwy.model.MyGoodsData;
import com.melroro.ycwy.ui.adapter.MyGoodsAdapter;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own refresh listener and click listener; the click handler is registered only on the
 * three tab labels.
 */
public class MyGoodsListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{

    private RecyclerView recyclerView;

    MyGoodsAdapter myGoodsAdapter;

    private SwipeRefreshLayout swiperefreshLayout;

    /**
     * Offset sent as the start parameter; after each successful page it is kept equal to
     * (currentPage - 1) * limit, so the third page asks for start 20.
     */
    int start = 0;

    /**
     * Number of the next page to request, counting from 1; refresh and tab switches reset it to 1.
     */
    int currentPage = 1;

    /**
     * Page count derived from the server total; it stays -1 until the first non-empty page
     * arrives, so until then the scroll check currentPage > totalPage blocks loading more.
     */
    int totalPage = -1;

    private RelativeLayout noResult;

    /**
     * Page size used to turn the server total into pages and to compute start; the request itself
     * does not send it.
     */
    private static final int limit = 10;

    private TextView titleView;

    private TextView tv_all;
    private TextView tv_not_deliver;
    private TextView tv_deliver;
    /**
     * Underline views below each tab; their background color marks the selected tab.
     */
    private TextView tv_all_line;
    private TextView tv_not_deliver_line;
    private TextView tv_deliver_line;

    //全部
    private final String TYPE_ALL = "";
    //未发货
    private final String TYPE_NOT_DELIVER = "1";
    //已发货
    private final String TYPE_DELIVER = "2";

    /**
     * Status filter sent with each request; it always holds one of the three TYPE_ values and
     * starts as TYPE_ALL.
     */
    private String mType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mType must be set before getGoodsList runs, because that method puts it into the
        // request.
        mType = TYPE_ALL;
        setContentView(R.layout.activity_my_goods_list);
        initView();

        swiperefreshLayout.setProgressViewOffset(false, 0, 30);
        // Shows the spinner for the first load; stopLoad hides it once a successful or error
        // response is handled.
        swiperefreshLayout.setRefreshing(true);
        getGoodsList(false);

    }

    @Override
    protected void initView() {

        titleView = (TextView) findViewById(R.id.title_textview);
        titleView.setText("已兑换商品");

        //全部
        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_all.setOnClickListener(this);

        //未发货
        tv_not_deliver = (TextView) findViewById(R.id.tv_not_deliver);
        tv_not_deliver.setOnClickListener(this);

        //已发货
        tv_deliver = (TextView) findViewById(R.id.tv_deliver);
        tv_deliver.setOnClickListener(this);

        tv_all_line = (TextView) findViewById(R.id.tv_all_line);
        tv_not_deliver_line = (TextView) findViewById(R.id.tv_not_deliver_line);
        tv_deliver_line = (TextView) findViewById(R.id.tv_deliver_line);

        noResult = (RelativeLayout) findViewById(R.id.no_result);
        noResult.setVisibility(View.GONE);

        swiperefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swiperefreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);//每个Item都是设定好的大小
        recyclerView.setLayoutManager(new LinearLayoutManager(this));//设置布局管理器

        myGoodsAdapter = new MyGoodsAdapter(this);
        myGoodsAdapter.setOnItemClickLitener(new MyGoodsAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(MyGoodsData data) {
                Intent intent = new Intent(MyGoodsListActivity.this, ShopDetailActivity.class);
                intent.putExtra("id", data.getGoodsId());
                startActivity(intent);
            }
        });
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();// 最后一个子项position
                int itemCount = recyclerView.getLayoutManager().getItemCount();// 子项总数
                // Loads more once the last visible row is within four rows of the end while
                // scrolling down; with 10 rows, a last visible position of 6 or more triggers it.
                if (lastItemPosition >= itemCount - 4 && dy > 0) {
                    // currentPage has passed the last page, or totalPage is still -1, so there is
                    // nothing more to fetch.
                    if (currentPage > totalPage) {
                        return;
                    }
                    getGoodsList(true);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * True while no list request is pending.
     */
    boolean flag = true;
    /**
     * Counts the list requests sent. A response is used only while its request is the latest one.
     */
    int requestCount = 0;

    /**
     * Only one list request runs at a time. flag is cleared before sending and set back to true
     * when a response arrives; calls made while a request is pending are dropped, not queued. A tab
     * switch sets flag first, so its request is sent and the pending one's response is ignored.
     */
    final void getGoodsList(final boolean loadMore) {
        if (flag) {
            flag = false;
            // Captures this request's number so the callback can tell whether a newer request was
            // sent in the meantime.
            final int request = ++requestCount;
            Map<String, String> map = new HashMap<>();
            map.put("start", start + "");
            map.put("status", mType);
            OkHttpUtils.sendGetWithParam(tagName, "http://ycwy.example/api/shop/exchangeGoodsList", map, new HttpResponseJsonListener<GsonMyGoodsListData>() {
                @Override
                public void onResponseResult(GsonMyGoodsListData response) {
                    // A newer request was sent, so this stale response is dropped and flag is left
                    // for the newer response to restore.
                    if (request != requestCount) {
                        return;
                    }
                    if (response.isSuccess()) {
                        currentPage++;
                        // After the first page, currentPage becomes 2 and start becomes 10, which
                        // is the offset of the next page.
                        start = (currentPage - 1) * limit;
                        flag = true;
                        // An empty page on a fresh load empties the list; during load more it
                        // leaves the rows as they are and totalPage unchanged.
                        if (response.getExtra().size() <= 0) {
                            //没有更多内容
                            if (!loadMore) {
                                myGoodsAdapter.clear();
                            }
                        } else {
                            // A fresh load (first load, refresh or tab switch) replaces the rows,
                            // while load more appends to them.
                            if (!loadMore) {
                                myGoodsAdapter.clear();
                            }
                            // Ceiling of total / limit: a total of 25 gives 2 with remainder 5, so
                            // 3 pages; a total of 20 gives exactly 2.
                            totalPage = response.getTotal() % limit == 0 ? response.getTotal() / limit : (response.getTotal() / limit) + 1;
                            myGoodsAdapter.addAll(response.getExtra());
                        }
                    } else {
                        flag = true;
                        ToastUtils.show(response.getRetmsg());
                    }
                    stopLoad();
                }
            });
            // Attaches the adapter on every call that actually sends a request.
            recyclerView.setAdapter(myGoodsAdapter);
        }
    }


    @Override
    public void onRefresh() {
        swiperefreshLayout.setRefreshing(true);
        // Resets paging to the first page; if a request is still pending, getGoodsList drops this
        // call.
        start = 0;
        currentPage = 1;
        getGoodsList(false);
    }

    final void stopLoad() {
        swiperefreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        changMode(v.getId());
    }

    /**
     * Colors the tapped tab and its underline with main_color, greys the other two, and reloads
     * page one with the new status. Any id other than the first two tabs is treated as the
     * delivered tab.
     */
    private void changMode(int id) {
        if (id == R.id.tv_all) { //全部
            tv_all.setTextColor(getResourcesColor(R.color.main_color));
            tv_not_deliver.setTextColor(getResourcesColor(R.color.text_level_two));
            tv_deliver.setTextColor(getResourcesColor(R.color.text_level_two));

            tv_all_line.setBackgroundColor(getResourcesColor(R.color.main_color));
            tv_not_deliver_line.setBackgroundColor(getResourcesColor(R.color.text_level_two));
            tv_deliver_line.setBackgroundColor(getResourcesColor(R.color.text_level_two));


            mType = TYPE_ALL;
        } else if (id == R.id.tv_not_deliver) { //未发货
            tv_all.setTextColor(getResourcesColor(R.color.text_level_two));
            tv_not_deliver.setTextColor(getResourcesColor(R.color.main_color));
            tv_deliver.setTextColor(getResourcesColor(R.color.text_level_two));

            tv_all_line.setBackgroundColor(getResourcesColor(R.color.text_level_two));
            tv_not_deliver_line.setBackgroundColor(getResourcesColor(R.color.main_color));
            tv_deliver_line.setBackgroundColor(getResourcesColor(R.color.text_level_two));


            mType = TYPE_NOT_DELIVER;
        } else { //已经发货
            tv_all.setTextColor(getResourcesColor(R.color.text_level_two));
            tv_not_deliver.setTextColor(getResourcesColor(R.color.text_level_two));
            tv_deliver.setTextColor(getResourcesColor(R.color.main_color));

            tv_all_line.setBackgroundColor(getResourcesColor(R.color.text_level_two));
            tv_not_deliver_line.setBackgroundColor(getResourcesColor(R.color.text_level_two));
            tv_deliver_line.setBackgroundColor(getResourcesColor(R.color.main_color));

            mType = TYPE_DELIVER;
        }
        start = 0;
        currentPage = 1;
        // Forces the guard open so the new filter's request is sent even while an older one is
        // pending; the requestCount check then discards the older response.
        flag = true;
        getGoodsList(false);
    }
}
