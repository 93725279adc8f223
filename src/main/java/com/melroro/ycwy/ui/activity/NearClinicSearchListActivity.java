/*
 * Searches clinics by name near the stored location, using the same findOrgnization request,
 * paging and flag gate as NearClinicListActivity but taking the name from the search box. Nothing
 * loads until the user presses the keyboard's search action with non-empty text; that resets the
 * cursor and fetches page one as a refresh, and scrolling near the end appends further pages.
 * Clearing the box hides the results container and brings back view_search_before, which closes
 * the screen when tapped. With an "isFromOrder" extra, a tapped or ordered clinic is returned to
 * the caller as clinicName and clinicId under result code REQUEST_CODE_CHANGE_CLINIC.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

public class NearClinicSearchListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, NearClinicListAdapter.OnOperateClickLitener {

    /**
     * Page size, used to compute the start offset and the page count.
     */
    private static final int limit = 10;
    NearClinicListAdapter nearClinicListAdapter;
    RelativeLayout noResult;
    private SwipeRefreshLayout swiperefreshLayout;
    RecyclerView recyclerView;
    private ClinicData clickClinicData;
    int start = 0;// 起始位置
    int currentPage = 1;
    /**
     * Starts at -1 so the scroll guard (currentPage > totalPage) blocks load-more until a search
     * has returned a non-empty page and set the real count.
     */
    int totalPage = -1;
    FrameLayout fl_list_container;
    EditText et_search_key;
    ImageView iv_clear;
    View view_search_before;
    private ImageView iv_back;
    /**
     * Busy gate: cleared before each request and set back only in the response callback, so
     * overlapping scroll-triggered loads are dropped.
     */
    boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_clinic_search);
        initView();

    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_search_key = (EditText) findViewById(R.id.et_search_key);
        // Makes the keyboard show a search action, which the listener below handles.
        et_search_key.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other editor actions return false and fall
                // through to default handling.
                boolean consumed = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    // An empty box shows the pre-search view with a toast and sends no request.
                    // Non-empty text restarts paging from offset 0 as a refresh, so the current
                    // rows are replaced.
                    if (!TextUtils.isEmpty(et_search_key.getText())) {
                        view_search_before.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        start = 0;// 起始位置
                        currentPage = 1;
                        getList(false);
                    } else {
                        view_search_before.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        MyApplication.getInstance().showToast("请输入搜索内容");
                    }

                    consumed = true;
                }
                return consumed;
            }
        });
        et_search_key.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. Once the text is empty, the clear icon and results container
                // are hidden and view_search_before returns, without waiting for a new search.
                // iv_clear is assigned later in initView, and that happens before any edit can
                // fire this.
                if (TextUtils.isEmpty(et_search_key.getText())) {
                    iv_clear.setVisibility(View.GONE);
                    view_search_before.setVisibility(View.VISIBLE);
                    fl_list_container.setVisibility(View.GONE);
                } else {
                    iv_clear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which does the hiding.
                et_search_key.setText("");
            }
        });
        view_search_before = findViewById(R.id.view_search_before);
        // Tapping the pre-search area closes the screen.
        view_search_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        fl_list_container = (FrameLayout) findViewById(R.id.fl_list_container);
        noResult = (RelativeLayout) findViewById(R.id.no_result);
        noResult.setVisibility(View.GONE);
        swiperefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swiperefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        nearClinicListAdapter = new NearClinicListAdapter(this);
        nearClinicListAdapter.setOnOperateClickLitener(NearClinicSearchListActivity.this);
        nearClinicListAdapter.setOnItemClickLitener(new NearClinicListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(ClinicData data) {
                if (!getIntent().hasExtra("isFromOrder")) {
                    Intent intent = new Intent(NearClinicSearchListActivity.this, ClinicDetailActivity.class);
                    intent.putExtra("data", data);
                    startActivity(intent);
                } else {
                    // Picker mode: the clinic goes into this activity's launching intent and is
                    // returned with result code REQUEST_CODE_CHANGE_CLINIC. NearClinicListActivity
                    // relays it further up.
                    Intent intent = getIntent();
                    intent.putExtra("clinicName", data.getOrgnizationName());
                    intent.putExtra("clinicId", data.getOrgnizationId());
                    setResult(Constants.REQUEST_CODE_CHANGE_CLINIC, getIntent());
                    finish();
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
                // Loads the next page when the last visible row is within four of the end while
                // scrolling down. With 10 rows loaded, lastVisibleItem 6 or higher triggers it;
                // the request is skipped once currentPage exceeds totalPage.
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
    }

    @Override
    public void onOrderClick(ClinicData clickClinicData) {
        // In picker mode this returns the clinic like a row tap; otherwise it opens
        // ReservationActivity with the clinic's id and name.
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
        // Starts an ACTION_CALL intent on a tel: URI built from the clinic's phone number.
        Intent phoneintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + clickClinicData.getOrgnizationPhone()));
        //启动
        startActivity(phoneintent);
    }

    /**
     * @param isLoadMoreTask 是刷新列表还是加载更多
     */
    final void getList(final boolean isLoadMoreTask) {
        // Returns at once while an earlier request is still pending; see flag.
        if (!flag)
            return;
        flag = false;
        Map<String, String> params = new HashMap();
        params.put("start", start + "");
        // The name filter is read from the box when each request is sent, so a load-more uses
        // whatever text is there at that moment.
        params.put("orgnizationName", et_search_key.getText().toString());
        params.put("lon", MyApplication.lontitude + "");
        params.put("lat", MyApplication.latitude + "");
        OkHttpUtils.sendGetWithParam(tagName, "http://clinic-api.example/api/reservation/findOrgnization", params, new HttpResponseJsonListener<GsonClinicListData>() {
            @Override
            public void onResponseResult(GsonClinicListData data) {
                if (data.isSuccess()) {
                    // The cursor moves forward on any successful response: page one sets
                    // currentPage to 2 and start to 10.
                    currentPage++;
                    start = (currentPage - 1) * limit;// 起始位置
                    flag = true;
                    // An empty refresh clears the rows and shows the no-result view; an empty
                    // load-more page leaves the list unchanged.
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
                        // Total rounded up to whole pages: a total of 7 gives 0 + 1 = 1, so the
                        // first load-more attempt finds currentPage 2 > 1 and stops.
                        totalPage = data.getTotal() % limit == 0 ? data.getTotal() / limit : data.getTotal() / limit + 1;
                        nearClinicListAdapter.addAll(data.getExtra());
                    }
                    // The results container is shown after any successful response, including an
                    // empty one.
                    fl_list_container.setVisibility(View.VISIBLE);
                } else {
                    // A failure reopens the gate without moving the cursor and shows the server's
                    // message.
                    flag = true;
                    ToastUtils.show(data.getRetmsg());
                }
                stopLoad();
            }
        });
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden when the screen pauses, for example when a row opens another
        // activity, and again on destroy.
        super.onPause();
        hideKeyboard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideKeyboard();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh re-runs the current box text from offset 0. With an empty box, the
        // request is still sent with an empty name.
        swiperefreshLayout.setRefreshing(true);
        start = 0;// 起始位置
        currentPage = 1;
        getList(false);
    }

    final void stopLoad() {
        // Called after every response, success or failure, to stop the pull-to-refresh spinner.
        swiperefreshLayout.setRefreshing(false);
    }


}
