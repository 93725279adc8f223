/*
 * Lists knowledge articles page by page in a RecyclerView, with pull-to-refresh, load-more on
 * scroll and a search bar that opens a separate search screen. getList sends the list request with
 * a start offset. Its callback advances the page counters, replaces or appends adapter items, and
 * computes the total page count. The flag field lets only one request be in flight: getList,
 * onRefresh and the scroll listener all check it. A refresh or back2Top resets start and
 * currentPage before asking again. Tapping an item opens KnowledgeDetailActivity with that item's
 * id.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.GsonKnowledgeListData;
import com.melroro.ycwy.model.KnowledgeData;
import com.melroro.ycwy.ui.adapter.KnowledgeListAdapter;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class KnowledgeListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swiperefreshLayout;
    private RecyclerView recyclerView;
    KnowledgeListAdapter knowledgeListAdapter;
    private LinearLayout ll_search_bar;
    private LinearLayout ll_back;
    LinearLayout rl_top_bar;
    RelativeLayout noResult;
    private TextView titleView;
    /**
     * Page size. The offset is derived from it and the current page: start = (currentPage - 1) *
     * limit.
     */
    private static final int limit = 10;
    int start = 0;
    int currentPage = 1;
    /**
     * Stays at -1 until a successful response with items arrives. Until then, load-more is blocked
     * because currentPage (at least 1) is greater than it.
     */
    int totalPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge);
        initView();
        swiperefreshLayout.setProgressViewOffset(false, 0, 30);
        swiperefreshLayout.setRefreshing(true);
        getList(false);
    }

    @Override
    protected void initView() {
        rl_top_bar = (LinearLayout) findViewById(R.id.rl_top_bar);
        titleView = (TextView) findViewById(R.id.title_textview);
        titleView.setText("每日知识");

        ll_search_bar = (LinearLayout) findViewById(R.id.ll_search_bar);
        ll_search_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The top bar is hidden while the search screen opens and shown again in onResume.
                rl_top_bar.setVisibility(View.GONE);
                Intent intent = new Intent(KnowledgeListActivity.this, KnowledgeSearchListActivity.class);
                startActivity(intent);
            }
        });
        noResult = (RelativeLayout) findViewById(R.id.no_result);
        noResult.setVisibility(View.GONE);
        swiperefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swiperefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        knowledgeListAdapter = new KnowledgeListAdapter(this);
        knowledgeListAdapter.setOnItemClickLitener(new KnowledgeListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(KnowledgeData knowledgeData) {
                Intent intent = new Intent(KnowledgeListActivity.this, KnowledgeDetailActivity.class);
                intent.putExtra("id",knowledgeData.getId());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(knowledgeListAdapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // 判断是否接近底部，并且是向下滚动

                if (lastVisibleItem >= recyclerView.getLayoutManager().getItemCount() - 4 && dy > 0) {
                    // With 25 items in total, totalPage is 3. After three successful loads
                    // currentPage is 4, so scrolling asks for nothing more.
                    if (currentPage > totalPage) {
                        return;
                    }
                    getList(true);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setVisibility(View.GONE);
    }
    /**
     * Resets paging to the first page and reloads it as a refresh.
     */
    public void back2Top(View view) {
        // Does not check flag itself, so while a request is in flight getList drops this call. The
        // counters reset here still take effect.
        currentPage = 1;
        start = 0;
        getList(false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        rl_top_bar.setVisibility(View.VISIBLE);
    }

    /**
     * Sent as the title filter. Nothing in this class changes it, so every list request carries an
     * empty value.
     */
    private String searchKey = "";

    /**
     * True when no list request is pending. getList clears it before sending, and the callback
     * sets it again on success and on failure.
     */
    boolean flag = true;

    final void getList(final boolean isLoadMore) {
        if (flag) {
            flag = false;
        } else {
            return;
        }
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("title", searchKey);
        mapParams.put("start", start + "");
        OkHttpUtils.sendGetWithParam(tagName, "http://api.example/api/knowledge/list", mapParams, new HttpResponseJsonListener<GsonKnowledgeListData>() {
            @Override
            public void onResponseResult(GsonKnowledgeListData result) {
                if (result.isSuccess()) {
                    // Advances even when the page came back empty, so the next offset moves past
                    // it anyway. Example: after the first page, currentPage becomes 2 and start
                    // becomes 10.
                    currentPage++;
                    start = (currentPage - 1) * limit;
                    flag = true;
                    if (result.getExtra().size() > 0) {
                        noResult.setVisibility(View.GONE);
                        if (!isLoadMore) {
                            knowledgeListAdapter.clear();
                        }
                        // Ceiling division of the total by the page size, e.g. a total of 25 gives
                        // 25 / 10 + 1 = 3 pages, and a total of 30 gives exactly 3.
                        totalPage = result.getTotal() % limit == 0 ? result.getTotal() / limit : result.getTotal() / limit + 1;
                        knowledgeListAdapter.addAll(result.getExtra());
                    } else {
                        // An empty page during load-more leaves the shown list as it is. Only an
                        // empty first page clears it and shows the no-result view.
                        if (!isLoadMore) {
                            knowledgeListAdapter.clear();//清空数据
                            noResult.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    flag = true;
                    ToastUtils.show(result.getRetmsg());
                }
                // Reached on both outcomes, so the refresh spinner started in onCreate or
                // onRefresh always stops when the response arrives.
                stopLoad();
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh waits until the pending page has answered, so the paging stays with it.
        if (!flag) {
            return;
        }
        swiperefreshLayout.setRefreshing(true);
        // The offset and page go back to the first page, so the non-load-more call clears the
        // adapter before adding the new items.
        start = 0;
        currentPage = 1;
        getList(false);
    }

    final void stopLoad() {
        swiperefreshLayout.setRefreshing(false);
    }
}
