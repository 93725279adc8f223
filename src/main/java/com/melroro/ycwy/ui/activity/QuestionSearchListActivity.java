/*
 * Searches questions by title and shows the results in a paged list with pull-to-refresh. A
 * keyboard search or a pull to refresh resets paging and calls getList(false) to load the first
 * page. Scrolling near the bottom calls getList(true) to append the next page. getList allows one
 * request at a time through the flag field, and each successful response advances start,
 * currentPage and totalPage. Tapping a result opens its detail screen, and the result it returns
 * either removes that row or adds to its comment count, using the position saved in delPosition.
 */
package com.melroro.ycwy.ui.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.melroro.ycwy.model.GsonQuestionListData;
import com.melroro.ycwy.model.QuestionData;
import com.melroro.ycwy.ui.adapter.HomeListAdapter;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class QuestionSearchListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ImageView iv_back;

    EditText et_search_key;
    ImageView iv_clear;

    View view_search_before;

    FrameLayout fl_list_container;
    RelativeLayout noResult;
    private SwipeRefreshLayout swiperefreshLayout;
    RecyclerView recyclerView;
    HomeListAdapter homeListAdapter;
    /**
     * Offset sent as the "start" request parameter. After each successful load it equals
     * (currentPage - 1) * limit, so page 3 is requested with start 20.
     */
    int start = 0;
    private static final int limit = 10;
    /**
     * One-based number of the next page to load. A new search or a refresh resets it to 1, and it
     * is incremented after every successful response.
     */
    int currentPage = 1;
    /**
     * Stays -1 until a response with items arrives. While it is -1, currentPage (at least 1) is
     * always greater, so scroll-triggered loading is blocked. Empty responses leave it unchanged.
     */
    int totalPage = -1;
    /**
     * Adapter position of the last tapped item, which onActivityResult uses to remove or update
     * that row.
     */
    int delPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_search);
        initView();
        setGuideResId(R.mipmap.guide_question_search);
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
        // The search action key on the keyboard is what reaches the editor-action listener below.
        et_search_key.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    // Empty text sends no request: it shows the pre-search view again with a
                    // prompt.
                    if (!TextUtils.isEmpty(et_search_key.getText())) {
                        view_search_before.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // Paging is reset before the first-page request, because getList sends the
                        // current start value along with the text.
                        start = 0;
                        currentPage = 1;
                        getList(false);
                    } else {
                        view_search_before.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        MyApplication.getInstance().showToast("请输入搜索内容");
                    }
                    // Returning true consumes the search action so it is not handled further.
                    return true;
                }
                return false;
            }
        });

        //根据输入内容显示或隐藏清空按钮
        et_search_key.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Clearing the text, either by typing or through iv_clear, returns to the
                // pre-search view and hides the list container. The watcher reads iv_clear only on
                // text changes, and those come after initView has assigned it.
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
                // Setting empty text fires onTextChanged, which hides this button and the list.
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
        // The no-result view stays hidden until a fresh search returns zero items.
        noResult.setVisibility(View.GONE);
        swiperefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swiperefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // specify an adapter
        homeListAdapter = new HomeListAdapter(this);
        homeListAdapter.setOnItemClickLitener(new HomeListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(QuestionData questionData, int position) {
                // The position is saved before leaving so the returned result can be applied to
                // the same row.
                delPosition = position;
                Intent intent = new Intent(QuestionSearchListActivity.this, QuestionDetailActivity.class);
                intent.putExtra("questionId", questionData.getId());
                startActivityForResult(intent, Constants.REQUEST_CODE_HAS_DEL);
            }
        });
        recyclerView.setAdapter(homeListAdapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //列表滚动到接近最后一个item
                if (layoutManager.findLastVisibleItemPosition() >= recyclerView.getLayoutManager().getItemCount() - 4) {
                    // Only downward scrolls load more, so layout passes that report dy 0 never
                    // trigger a request.
                    if (dy > 0) { //向下滚动
                        // Stops once every page is loaded. With total 23, totalPage is 3, and
                        // after page 3 loads currentPage is 4, so no further request is made.
                        // Repeated scroll events during a pending load are dropped by getList's
                        // flag.
                        if (currentPage > totalPage) {
                            return;
                        }
                        getList(true);
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Lets only one getList request run at a time. It is cleared when a request starts and set
     * back when the response or a network failure arrives.
     */
    boolean flag = true;

    final void getList(final boolean loadMore) {
        if (flag) {
            flag = false;
        } else {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("start", "" + start);
        map.put("title", et_search_key.getText().toString());
        // The isIndex parameter is always sent as an empty string.
        map.put("isIndex", "");

        OkHttpUtils.sendGetWithParam(tagName,
                "https://app.example/api/question/list",
                map,
                new HttpResponseJsonListener<GsonQuestionListData>() {
                    @Override
                    public void onResponseResult(GsonQuestionListData responseInfo) {
                        // A refresh or new search made while this page loaded reset paging and was
                        // dropped; this page is stale, so send that first page now instead.
                        if (loadMore && currentPage == 1) {
                            flag = true;
                            getList(false);
                            return;
                        }
                        if (responseInfo.isSuccess()) {
                            // Advances paging after a successful page. After page 1, currentPage
                            // becomes 2 and start becomes 10.
                            currentPage++;
                            start = (currentPage - 1) * limit;
                            flag = true;
                            // For an empty page, a fresh search clears the list and shows the
                            // no-result view. A load-more keeps the existing rows. totalPage is
                            // not recalculated in either case.
                            if (responseInfo.getExtra().size() <= 0) {
                                if (!loadMore) {
                                    homeListAdapter.clear();
                                    noResult.setVisibility(View.VISIBLE);
                                }
                            } else {
                                noResult.setVisibility(View.GONE);

                                if (!loadMore) {
                                    homeListAdapter.clear();
                                }
                                // Rounds total up to whole pages: 23 gives 2 + 1 = 3, and 20 gives
                                // exactly 2.
                                totalPage = responseInfo.getTotal() % limit == 0 ? responseInfo.getTotal() / limit : responseInfo.getTotal() / limit + 1;
                                homeListAdapter.addAll(responseInfo.getExtra());
                            }
                            // The list container becomes visible for any successful response,
                            // including an empty one.
                            fl_list_container.setVisibility(View.VISIBLE);
                        } else {
                            // A server-side failure frees the flag without advancing paging, so
                            // the next attempt requests the same page.
                            flag = true;
                            ToastUtils.show(responseInfo.getRetmsg());
                        }
                        // Ends the pull-to-refresh spinner once the response has been handled.
                        stopLoad();
                    }

                    @Override
                    public void onFailure(String error) {
                        super.onFailure(error);
                        // A network failure frees the flag and stops the spinner, leaving paging
                        // untouched.
                        flag = true;
                        stopLoad();
                    }
                });
    }

    @Override
    protected void onPause() {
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
        swiperefreshLayout.setRefreshing(true);
        // If a load-more is still pending, this call is dropped by the flag. That pending response
        // then finds currentPage at 1 and requests the first page itself.
        start = 0;
        currentPage = 1;
        getList(false);
    }


    final void stopLoad() {
        swiperefreshLayout.setRefreshing(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled detail screen leaves the list unchanged.
        if (resultCode != Activity.RESULT_CANCELED) {
            // Dispatches on the result code returned by the detail screen, not on the request
            // code.
            switch (resultCode) {
                case Constants.REQUEST_CODE_HAS_DEL:
                    // Removes the tapped row from the adapter data and animates its removal.
                    homeListAdapter.getData().remove(delPosition);
                    homeListAdapter.notifyItemRemoved(delPosition);
                    break;
                case Constants.REQUEST_CODE_HAS_ITEM_CHAGE:
                    // The returned "num" is added to the row's existing comment count, so 5 plus 2
                    // becomes 7, and then the row is redrawn.
                    int num = data.getExtras().getInt("num");
                    QuestionData questionDetailData = (QuestionData) homeListAdapter.getData().get(delPosition);
                    questionDetailData.setCommentNum(num + questionDetailData.getCommentNum());
                    homeListAdapter.notifyItemChanged(delPosition);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
