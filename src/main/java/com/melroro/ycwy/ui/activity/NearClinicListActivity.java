/*
 * Shows a paged list of clinics near the device's stored location, fetched ten at a time from the
 * findOrgnization endpoint and fed into a NearClinicListAdapter. Pull-to-refresh, back2Top and
 * scrolling near the end all call getList, and they share the start/currentPage/totalPage cursor
 * and the flag gate with it. When launched with an "isFromOrder" extra the screen acts as a
 * picker. Tapping a clinic, pressing its order button, or a pick relayed back from
 * NearClinicSearchListActivity writes clinicName and clinicId into the launching intent and
 * finishes with REQUEST_CODE_CHANGE_CLINIC as the result code. Without that extra, taps open the
 * detail or reservation screens.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.ClinicData;
import com.melroro.ycwy.model.GsonClinicListData;
import com.melroro.ycwy.ui.adapter.NearClinicListAdapter;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class NearClinicListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, NearClinicListAdapter.OnOperateClickLitener {

    /**
     * Page size, used to turn currentPage into the start offset and to turn the server total into
     * totalPage.
     */
    private static final int limit = 10;
    NearClinicListAdapter nearClinicListAdapter;
    RelativeLayout noResult;
    LinearLayout rl_top_bar;
    private SwipeRefreshLayout swiperefreshLayout;
    private RecyclerView recyclerView;
    private TextView titleView;
    private ClinicData clickClinicData;
    private LinearLayout ll_search_bar;
    /**
     * Offset sent to the server, recomputed as (currentPage - 1) * limit after each successful
     * response.
     */
    int start = 0;// 起始位置
    /**
     * Number of the next page to fetch, because it is incremented after every successful response.
     */
    int currentPage = 1;
    /**
     * Page count taken from the last non-empty response; the starting value of 2 only matters
     * until the first such response replaces it.
     */
    int totalPage = 2;
    private LinearLayout ll_back;
    private TextView title_right_text;
    /**
     * Never assigned in this class, so every request sends an empty orgnizationName.
     */
    private String searchKey = "";
    /**
     * Busy gate: getList clears it before sending and only the response callback sets it back, so
     * scroll events fired while a request is pending are dropped instead of fetching the same
     * offset twice.
     */
    boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_clinic);
        initView();
        // The spinner is turned on by hand because setRefreshing does not fire onRefresh. The
        // first fetch is issued as a load-more, so it appends to the empty adapter, and an empty
        // first result leaves the no-result view hidden.
        swiperefreshLayout.setProgressViewOffset(false, 0, 30);
        swiperefreshLayout.setRefreshing(true);
        getList(true);
    }

    @Override
    protected void initView() {
        rl_top_bar = (LinearLayout) findViewById(R.id.rl_top_bar);
        titleView = (TextView) findViewById(R.id.title_textview);
        titleView.setText("附近门诊");
        title_right_text = (TextView) findViewById(R.id.title_right_text);
        title_right_text.setVisibility(View.VISIBLE);
        title_right_text.setText("接种须知");
        title_right_text.setTextColor(getResourcesColor(R.color.main_color));
        // Opens the vaccination notice page in WebActivity, passing the title and url as extras.
        title_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NearClinicListActivity.this, WebActivity.class);
                intent.putExtra("title", "接种须知");
                intent.putExtra("url", "http://clinic-api.example/static/know/know.html");
                startActivity(intent);
            }
        });
        ll_search_bar = (LinearLayout) findViewById(R.id.ll_search_bar);
        ll_search_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The top bar is hidden while the search screen is open and shown again in
                // onResume.
                rl_top_bar.setVisibility(View.GONE);
                Intent intent = new Intent(NearClinicListActivity.this, NearClinicSearchListActivity.class);
                // In picker mode the search screen is started for a result, so its choice can be
                // relayed back in onActivityResult; otherwise it is a plain launch.
                if (getIntent().hasExtra("isFromOrder")) {
                    intent.putExtra("isFromOrder", true);
                    startActivityForResult(intent, Constants.REQUEST_CODE_CHANGE_CLINIC);
                } else {
                    startActivity(intent);
                }
            }
        });


        noResult = (RelativeLayout) findViewById(R.id.no_result);
        noResult.setVisibility(View.GONE);
        swiperefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swiperefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        // The adapter reports order and call button taps through this activity's interface methods
        // and row taps through the listener below.
        nearClinicListAdapter = new NearClinicListAdapter(this);
        nearClinicListAdapter.setOnOperateClickLitener(NearClinicListActivity.this);
        nearClinicListAdapter.setOnItemClickLitener(new NearClinicListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(ClinicData data) {
                if (!getIntent().hasExtra("isFromOrder")) {
                    Intent intent = new Intent(NearClinicListActivity.this, ClinicDetailActivity.class);
                    intent.putExtra("data", data);
                    startActivity(intent);
                } else {
                    // The picked clinic is written into this activity's own launching intent,
                    // which is then returned as the result data. The result code reuses
                    // REQUEST_CODE_CHANGE_CLINIC, the same value onActivityResult here tests for
                    // when the search screen replies.
                    Intent intent = getIntent();
                    intent.putExtra("clinicName", data.getOrgnizationName());
                    intent.putExtra("clinicId", data.getOrgnizationId());
                    setResult(Constants.REQUEST_CODE_CHANGE_CLINIC, getIntent());
                    NearClinicListActivity.this.finish();
                }
            }
        });
        recyclerView.setAdapter(nearClinicListAdapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                // Starts a load-more once the last visible row is within four of the end while
                // scrolling down. With 20 rows loaded, lastVisibleItem 16 or higher triggers it.
                // With a total of 25, after three successful pages currentPage is 4 > totalPage 3,
                // and no further request is sent.
                if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
                    // 已经滑动到底部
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
     * Resets the cursor to the first page and reloads as a refresh, so the adapter is cleared when
     * the first page arrives; unlike onRefresh it does not turn the spinner on.
     */
    public void back2Top(View view) {
        start = 0;// 起始位置
        currentPage = 1;
        getList(false);
    }

    @Override
    public void onOrderClick(ClinicData clickClinicData) {
        // In picker mode this behaves like a row tap and returns the clinic. Otherwise it opens
        // ReservationActivity with the clinic's id and name under the orgnization* keys.
        if (getIntent().hasExtra("isFromOrder")) {
            Intent intent = getIntent();
            intent.putExtra("clinicName", clickClinicData.getOrgnizationName());
            intent.putExtra("clinicId", clickClinicData.getOrgnizationId());
            setResult(Constants.REQUEST_CODE_CHANGE_CLINIC, getIntent());
            finish();
        } else {
            this.clickClinicData = clickClinicData;
            Intent intent = new Intent(this, ReservationActivity.class);
            intent.putExtra("orgnizationId", this.clickClinicData.getOrgnizationId());
            intent.putExtra("orgnizationName", this.clickClinicData.getOrgnizationName());
            startActivity(intent);
        }
    }

    @Override
    public void onCallClick(ClinicData clickClinicData) {
        // Builds a tel: URI from the clinic's phone number and starts an ACTION_CALL intent with
        // it.
        Intent phoneintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + clickClinicData.getOrgnizationPhone()));
        //启动
        startActivity(phoneintent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the top bar that was hidden when the search screen was opened.
        rl_top_bar.setVisibility(View.VISIBLE);
    }

    /**
     * @param isLoadMoreTask 是刷新列表还是加载更多
     */
    final void getList(final boolean isLoadMoreTask) {
        // Returns at once while an earlier request is still waiting for its response; see flag.
        if (!flag)
            return;
        flag = false;
        // Request parameters are the start offset, the name filter and MyApplication's stored
        // lontitude and latitude, all as strings.
        Map<String, String> params = new HashMap();
        params.put("start", start + "");
        params.put("orgnizationName", searchKey);
        params.put("lon", MyApplication.lontitude + "");
        params.put("lat", MyApplication.latitude + "");
        OkHttpUtils.sendGetWithParam(tagName, "http://clinic-api.example/api/reservation/findOrgnization", params, new HttpResponseJsonListener<GsonClinicListData>() {
            @Override
            public void onResponseResult(GsonClinicListData data) {
                if (data.isSuccess()) {
                    // The cursor advances on every successful response, even an empty one, before
                    // the list is updated. After the first page, currentPage is 2 and start is 10.
                    currentPage++;
                    start = (currentPage - 1) * limit;// 起始位置
                    flag = true;
                    // An empty page during a refresh clears the list and shows the no-result view;
                    // an empty load-more page changes nothing visible.
                    if (data.getExtra().size() <= 0) {
                        if (!isLoadMoreTask) {
                            nearClinicListAdapter.clear();
                            noResult.setVisibility(View.VISIBLE);
                        }
                    } else {
                        noResult.setVisibility(View.GONE);
                        if (!isLoadMoreTask) {
                            nearClinicListAdapter.clear();
                        }
                        // totalPage is total / limit rounded up: a total of 25 gives 25 / 10 + 1 =
                        // 3, and a total of 20 gives exactly 2. It is only updated from non-empty
                        // pages.
                        totalPage = data.getTotal() % limit == 0 ? data.getTotal() / limit : data.getTotal() / limit + 1;
                        nearClinicListAdapter.addAll(data.getExtra());
                    }
                } else {
                    // On a failed result the gate reopens but the cursor stays put, so the next
                    // scroll or refresh asks for the same offset again.
                    flag = true;
                    ToastUtils.show(data.getRetmsg());
                }
                // Runs for success and failure alike and turns off the pull-to-refresh spinner.
                stopLoad();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from offset 0 and runs as a refresh, so the old rows are
        // cleared when the first page arrives.
        swiperefreshLayout.setRefreshing(true);
        start = 0;// 起始位置
        currentPage = 1;
        getList(false);
    }

    final void stopLoad() {
        swiperefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A canceled search has nothing to relay. When the search screen reports a pick with
        // REQUEST_CODE_CHANGE_CLINIC, its clinicName and clinicId are copied into this activity's
        // launching intent and returned the same way. The order flow therefore receives the choice
        // without coming back to this list.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case Constants.REQUEST_CODE_CHANGE_CLINIC:
                    if (resultCode == Constants.REQUEST_CODE_CHANGE_CLINIC) {
                        Intent intent = getIntent();
                        intent.putExtra("clinicName", data.getStringExtra("clinicName"));
                        intent.putExtra("clinicId", data.getStringExtra("clinicId"));
                        setResult(Constants.REQUEST_CODE_CHANGE_CLINIC, getIntent());
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }


        super.onActivityResult(requestCode, resultCode, data);
    }
}
