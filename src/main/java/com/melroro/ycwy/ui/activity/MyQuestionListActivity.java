/*
 * Lists the questions asked by the logged-in user, paged by offset, with pull-to-refresh,
 * scroll-triggered loading and an edit mode for deleting entries. getQuestionList fetches a page
 * for the id in MyApplication.userData and either appends rows or replaces them. When a fresh load
 * returns nothing, it shows the empty view. The paging fields start, currentPage and totalPage are
 * shared by that method, the scroll listener and onRefresh, and flag keeps list requests to one at
 * a time. delQuestion removes the row stored in delPosition once the server confirms the delete.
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

import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.BaseData;
import com.melroro.ycwy.model.GsonQuestionListData;
import com.melroro.ycwy.model.QuestionData;
import com.melroro.ycwy.ui.adapter.MyQAListAdapter;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class MyQuestionListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;

    MyQAListAdapter myQAListAdapter;

    private SwipeRefreshLayout swiperefreshLayout;

    /**
     * Offset sent as start; after each successful page it is set to (currentPage - 1) * limit.
     */
    int start = 0;

    /**
     * Number of the next page to request, counting from 1; onRefresh resets it.
     */
    int currentPage = 1;

    /**
     * Stays -1 until a non-empty page arrives; the scroll listener loads nothing more while
     * currentPage is greater than it.
     */
    int totalPage = -1;

    RelativeLayout noResult;

    private static final int limit = 10;

    private TextView titleView;

    /**
     * Adapter position of the row whose delete was tapped; it is set just before delQuestion and
     * read when the delete succeeds.
     */
    int delPosition;

    /**
     * Title bar button that toggles the adapter's edit mode.
     */
    TextView title_right_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_answer_list);
        initView();

        swiperefreshLayout.setProgressViewOffset(false, 0, 30);
        swiperefreshLayout.setRefreshing(true);
        getQuestionList(false);

    }

    @Override
    protected void initView() {

        titleView = (TextView) findViewById(R.id.title_textview);
        titleView.setText("我的提问");

        title_right_text = (TextView) findViewById(R.id.title_right_text);
        title_right_text.setVisibility(View.VISIBLE);
        title_right_text.setText("编辑");
        title_right_text.setTextColor(getResourcesColor(R.color.main_color));
        title_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label always names the action of the next tap: 取消 while editing, 编辑
                // otherwise.
                if (myQAListAdapter.isEdit()) {
                    title_right_text.setText("编辑");
                    myQAListAdapter.setIsEdit(false);
                } else {
                    title_right_text.setText("取消");
                    myQAListAdapter.setIsEdit(true);
                }
            }
        });

        noResult = (RelativeLayout) findViewById(R.id.no_result);
        noResult.setVisibility(View.GONE);

        swiperefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swiperefreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);//每个Item都是设定好的大小
        recyclerView.setLayoutManager(new LinearLayoutManager(this));//设置布局管理器


        myQAListAdapter = new MyQAListAdapter(this,false,false,false);
        myQAListAdapter.setOnItemClickLitener(new MyQAListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(QuestionData data) {
                Intent intent = new Intent(MyQuestionListActivity.this, QuestionDetailActivity.class);
                intent.putExtra("questionId", data.getId());
                startActivity(intent);
            }

            @Override
            public void onItemDelClick(QuestionData data,int position) {
                delPosition = position;
                delQuestion(data.getId());
            }

            @Override
            public void onItemClick(View view) {
                myQAListAdapter.changeDelState(view);
            }
        });
        recyclerView.setAdapter(myQAListAdapter);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();// 最后一个子项position
                int itemCount = recyclerView.getLayoutManager().getItemCount();// 子项总数
                // Triggers within four rows of the end while scrolling down; with itemCount 20, a
                // last visible position of 16 triggers a load.
                if (lastItemPosition >= itemCount - 4 && dy > 0) {
                    if (currentPage > totalPage) {
                        return;
                    }
                    getQuestionList(true);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    boolean flag = true;

    /**
     * Only one list request runs at a time. flag is cleared before sending and restored when the
     * request answers or fails; calls made while one is pending are ignored.
     */
    final void getQuestionList(final boolean loadMore) {
        if (flag) {
            flag = false;
            Map<String, String> map = new HashMap<>();
            map.put("start", start + "");
            // MyApplication.userData must already be set, because its id limits the list to the
            // current user.
            map.put("userId", MyApplication.userData.getId());
            OkHttpUtils.sendGetWithParam(tagName, "http://ycwy.example/api/userCenter/questionList", map, new HttpResponseJsonListener<GsonQuestionListData>() {
                @Override
                public void onResponseResult(GsonQuestionListData response) {
                    if (response.isSuccess()) {
                        currentPage++;
                        start = (currentPage - 1) * limit;
                        flag = true;
                        // An empty fresh load clears the rows and shows the empty view; an empty
                        // load-more page changes nothing.
                        if (response.getExtra().size() <= 0) {
                            //没有更多内容
                            if (!loadMore) {
                                myQAListAdapter.clear();
                                noResult.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Any non-empty page hides the empty view again, including one loaded
                            // after a refresh.
                            noResult.setVisibility(View.GONE);
                            if (!loadMore) {
                                myQAListAdapter.clear();
                            }
                            // Ceiling division: a total of 31 gives 3 full pages plus 1 partial
                            // page, so 4 pages.
                            totalPage = response.getTotal() % limit == 0 ? response.getTotal() / limit : (response.getTotal() / limit) + 1;
                            myQAListAdapter.addAll(response.getExtra());
                        }
                    } else {
                        flag = true;
                        ToastUtils.show(response.getRetmsg());
                    }
                    stopLoad();
                }

                @Override
                public void onFailure(String error) {
                    super.onFailure(error);
                    // A failed request also restores flag, otherwise every later load and refresh
                    // would be ignored.
                    flag = true;
                    stopLoad();
                }
            });
        }
    }


    @Override
    public void onRefresh() {
        // A refresh waits until the pending page has answered, so the paging stays with it.
        if (!flag) {
            return;
        }
        swiperefreshLayout.setRefreshing(true);
        start = 0;
        currentPage = 1;
        getQuestionList(false);
    }

    final void stopLoad() {
        swiperefreshLayout.setRefreshing(false);
    }

    final void delQuestion(String id) {
        // The progress dialog is shown before the POST and also handed to the listener; it is
        // dismissed first when the response arrives.
        showProgressDialog();
        Map<String, String> map = new HashMap<>();
        map.put("questionId", id);
        OkHttpUtils.sendPostParam(tagName, "http://ycwy.example/api/question/delete", map, new HttpResponseJsonListener<BaseData>(progressDialog) {
            @Override
            public void onResponseResult(BaseData response) {
                dismissProgressDialog();
                if (response.isSuccess()) {
                    ToastUtils.show("删除成功");
                    // On success the adapter leaves its delete state, then the row at delPosition
                    // is removed and the whole list redrawn; start and currentPage are not
                    // changed.
                    myQAListAdapter.changeDelState();
                    myQAListAdapter.getData().remove(delPosition);
                    myQAListAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.show(response.getRetmsg());
                }
            }
        });

    }
}
