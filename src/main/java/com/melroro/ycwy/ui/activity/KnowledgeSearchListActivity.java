/*
 * Searches knowledge articles by title and shows the hits in a paged list with pull-to-refresh. A
 * keyboard search action, a swipe refresh, or scrolling near the bottom all call getList, which
 * sends a GET with the typed title and a row offset. The fields start, currentPage and totalPage
 * hold the paging state, and only getList's response callback advances them. The flag field lets
 * one request run at a time: it is cleared when a request goes out and set again when a response
 * is handled. Tapping a row opens the detail screen with that item's id.
 */
package com.melroro.ycwy.ui.activity;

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
import android.content.Intent;

import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.GsonKnowledgeListData;
import com.melroro.ycwy.model.KnowledgeData;
import com.melroro.ycwy.ui.adapter.KnowledgeListAdapter;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class KnowledgeSearchListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ImageView iv_back;
    EditText et_search_key;
    ImageView iv_clear;
    View view_search_before;
    KnowledgeListAdapter knowledgeListAdapter;
    RecyclerView recyclerView;
    FrameLayout fl_list_container;
    RelativeLayout noResult;
    private SwipeRefreshLayout swiperefreshLayout;
    /**
     * Page size: it turns currentPage into the start offset and the server's total into totalPage.
     */
    private static final int limit = 10;
    /**
     * Row offset sent as the "start" parameter; after page n has loaded it becomes n * 10.
     */
    int start = 0;
    int currentPage = 1;
    /**
     * Stays -1 until the first non-empty result, so the scroll check currentPage > totalPage is
     * true and no extra pages are requested before then.
     */
    int totalPage = -1;
    /**
     * Keeps the progress dialog to the first page until one request has succeeded; later
     * first-page loads from refresh or a new search rely on the swipe spinner or nothing.
     */
    boolean isFrist = true;
    /**
     * True while no request is pending; getList sends nothing while it is false.
     */
    boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_search);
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
        et_search_key.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action; other actions return false and fall
                // through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    if (!TextUtils.isEmpty(et_search_key.getText())) {
                        view_search_before.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // A new search restarts paging at offset 0, and getList(false) replaces
                        // the old rows instead of appending to them.
                        start = 0;
                        currentPage = 1;
                        getList(false);

                    } else {
                        view_search_before.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        MyApplication.getInstance().showToast("请输入搜索内容");
                    }
                    return true;
                }
                return false;
            }
        });
        et_search_key.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the field hides the clear button and the result container and shows the
                // pre-search view again.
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
                // Setting empty text fires onTextChanged above, which also swaps the result list
                // back to the pre-search view.
                et_search_key.setText("");
            }
        });
        view_search_before = findViewById(R.id.view_search_before);
        view_search_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        knowledgeListAdapter = new KnowledgeListAdapter(this);
        knowledgeListAdapter.setOnItemClickLitener(new KnowledgeListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(KnowledgeData data) {
                Intent intent = new Intent(KnowledgeSearchListActivity.this, KnowledgeDetailActivity.class);
                intent.putExtra("id", data.getId());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(knowledgeListAdapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();

                // load the next page when nearing the end of the list
                if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
                    // With 25 results totalPage is 3; after the third page loads currentPage
                    // becomes 4, so further scrolling returns here.
                    if (currentPage > totalPage) {
                        return;
                    }
                    // Repeated scroll events while a page is loading are dropped by the flag check
                    // inside getList.
                    getList(true);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * loadMore decides whether a non-empty result is appended or replaces the list, and whether an
     * empty result keeps the current rows.
     */
    final void getList(final boolean loadMore) {
        if (currentPage == 1 && isFrist) {
            showProgressDialog();
        }
        if (flag) {
            flag = false;
            Map<String, String> params = new HashMap<>();
            params.put("title", et_search_key.getText().toString());
            params.put("start", start + "");
            OkHttpUtils.sendGetWithParam(tagName, "http://app.example/api/knowledge/list", params, new HttpResponseJsonListener<GsonKnowledgeListData>(progressDialog) {

                @Override
                public void onResponseResult(GsonKnowledgeListData fromJson) {
                    dismissProgressDialog();
                    if (fromJson.isSuccess()) {
                        // Paging moves forward only on success: after page 1, currentPage is 2 and
                        // start is (2 - 1) * 10 = 10.
                        currentPage++;
                        start = (currentPage - 1) * limit;
                        flag = true;
                        isFrist = false;
                        if (fromJson.getExtra().size() > 0) {
                            noResult.setVisibility(View.GONE);
                            if (!loadMore) {
                                knowledgeListAdapter.clear();
                            }
                            // Rounds up, for example 25 / 10 gives 3 pages and 30 / 10 gives
                            // exactly 3.
                            totalPage = fromJson.getTotal() % limit == 0 ? fromJson.getTotal() / limit : fromJson.getTotal() / limit + 1;
                            knowledgeListAdapter.addAll(fromJson.getExtra());
                        } else {
                            // An empty load-more page leaves the shown rows and the no-result view
                            // untouched.
                            if (!loadMore) {
                                knowledgeListAdapter.clear();
                                noResult.setVisibility(View.VISIBLE);
                            }
                        }
                        fl_list_container.setVisibility(View.VISIBLE);
                    } else {
                        // On a failed reply the paging fields are not advanced, so the next call
                        // asks for the same page again.
                        flag = true;
                        ToastUtils.show(fromJson.getRetmsg());
                    }
                    // Stops the swipe spinner for both success and failure replies.
                    stopLoad();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        hideKeyboard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideKeyboard();
    }

    @Override
    public void onRefresh() {
        // A refresh waits until the pending page has answered, so the paging stays with it.
        if (!flag) {
            return;
        }
        // Shows the spinner until stopLoad runs in getList's callback.
        swiperefreshLayout.setRefreshing(true);
        start = 0;
        currentPage = 1;
        getList(false);
    }

    final void stopLoad() {
        swiperefreshLayout.setRefreshing(false);
    }
}
