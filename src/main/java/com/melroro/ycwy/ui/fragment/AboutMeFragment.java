/*
 * Shows a paged list of AboutMeData items in a pull-to-refresh RecyclerView and opens
 * QuestionDetailActivity with an item's content id when it is tapped. Pages of ten come from a GET
 * request whose "start" parameter is kept in step with currentPage. A refresh resets both and
 * replaces the adapter rows, while scrolling near the bottom appends the next page. The flag field
 * lets only one list request run at a time, and each answer stops the refresh spinner. A static
 * field exposes the live instance between onActivityCreated and onDestroy.
 */
package com.melroro.ycwy.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.AboutMeData;
import com.melroro.ycwy.model.GsonAboutMeListData;
import com.melroro.ycwy.ui.activity.QuestionDetailActivity;
import com.melroro.ycwy.ui.adapter.AboutMeAdapter;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class AboutMeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in onActivityCreated and cleared in onDestroy, so code elsewhere can reach the live
     * fragment and sees null after it is destroyed.
     */
    public static AboutMeFragment aboutMeFragment;
    private SwipeRefreshLayout swiperefreshLayout;
    private RecyclerView aboutMeRecyclerView;
    AboutMeAdapter aboutMeAdapter;
    RelativeLayout noResult;
    /**
     * Page size; start is always a multiple of it, e.g. page 3 starts at offset 20.
     */
    private static final int limit = 10;
    int start = 0;
    int currentPage = 1;
    /**
     * Stays -1 until a response with items arrives, so the scroll listener's currentPage >
     * totalPage check blocks load-more before then.
     */
    int totalPage = -1;
    /**
     * Set when the scroll listener asks for more and cleared when a list response arrives, so
     * repeated scroll events do not queue requests.
     */
    boolean isLoadingMore = false;
    /**
     * True while no list request is pending; getAboutMeList clears it on sending and the response
     * handler sets it back.
     */
    boolean flag = true;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        aboutMeFragment = this;
        start = 0;
        currentPage = 1;
        //自动刷新
        swiperefreshLayout.setProgressViewOffset(false, 0, 30);
        swiperefreshLayout.setRefreshing(true);
        // The first load replaces the adapter content; onResume also calls refresh, which sends no
        // second request while this one is pending.
        getAboutMeList(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        aboutMeFragment = null;
    }

    @Override
    public View onInitView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_about_me, container, false);
        initUI(view);
        return view;
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    public void initUI(View view) {
        initView(view);
    }

    private void initView(View view) {
        noResult = (RelativeLayout) view.findViewById(R.id.no_result);
        noResult.setVisibility(View.GONE);
        swiperefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
        swiperefreshLayout.setOnRefreshListener(this);
        aboutMeRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        aboutMeRecyclerView.setHasFixedSize(true);
        // 使用线性布局
        aboutMeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // 初始化适配器
        aboutMeAdapter = new AboutMeAdapter(getActivity());
        aboutMeAdapter.setOnItemClickLitener(new AboutMeAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(AboutMeData data) {
                //跳转详情页
                Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                intent.putExtra("questionId", data.getContentId());
                startActivity(intent);
            }
        });
        aboutMeRecyclerView.setAdapter(aboutMeAdapter);
        aboutMeRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                //获取最后一个可见view的位置
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                //获取总数-4
                int itemCount = layoutManager.getItemCount() - 4;
                //判断是否接近底部，并且是向下滚动

                if (lastVisibleItemPosition >= itemCount && dy > 0 && !isLoadingMore) {
                    //加载更多功能的代码
                    isLoadingMore = true;
                    // All pages are already loaded: with 23 items totalPage is 3, so after three
                    // successful requests currentPage is 4 and no further request goes out.
                    if (currentPage > totalPage)
                        return;
                    getAboutMeList(true);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * 获取与我相关的列表
     */
    final void getAboutMeList(final boolean loaderMore) {
        // Ignores the call while an earlier request is pending, so refresh and load-more cannot
        // both ask for the same start offset.
        if (flag) {
            flag = false;
            Map<String, String> params = new HashMap<>();
            params.put("start", start + "");

            OkHttpUtils.sendGetWithParam(tagName, "http://app-host.example/api/aboutMe/list", params, new HttpResponseJsonListener<GsonAboutMeListData>() {
                @Override
                public void onResponseResult(GsonAboutMeListData jsonResult) {
                    isLoadingMore = false;
                    if (jsonResult.isSuccess()) {
                        currentPage++;
                        // Moves the offset to the next page: after the first answer currentPage is
                        // 2 and start becomes 10.
                        start = limit * (currentPage - 1);
                        flag = true;
                        if (jsonResult.getExtra().size() > 0) {
                            noResult.setVisibility(View.GONE);
                            // A refresh replaces the old rows; load-more keeps them and appends.
                            if (!loaderMore)
                                aboutMeAdapter.clear();
                            // Rounds the total up to whole pages: 23 items gives 23 / 10 + 1 = 3,
                            // while 20 items gives exactly 2.
                            totalPage = jsonResult.getTotal() % limit == 0 ? jsonResult.getTotal() / limit : jsonResult.getTotal() / limit + 1;
                            aboutMeAdapter.addAll(jsonResult.getExtra());
                        } else {
                            // An empty page shows the no-result view only on refresh; an empty
                            // load-more page leaves the list as it is.
                            if (!loaderMore) {
                                aboutMeAdapter.clear();
                                noResult.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // On a failed result paging stays where it was and the server message is
                        // shown.
                        ToastUtils.show(jsonResult.getRetmsg());
                        flag = true;
                    }
                    // Runs on every answer, so the spinner started by refresh or onActivityCreated
                    // stops here.
                    stopLoad();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void refresh() {
        // onResume and onRefresh both call this; the spinner starts first so it also shows while
        // an earlier request finishes.
        swiperefreshLayout.setProgressViewOffset(false, 0, 30);
        swiperefreshLayout.setRefreshing(true);
        // While a list request is out its paging stays, and its answer stops the spinner.
        if (!flag)
            return;
        // Back to the first page, so the answer clears the adapter before adding rows.
        start = 0;
        currentPage = 1;
        getAboutMeList(false);
    }


    final void stopLoad() {
        swiperefreshLayout.setRefreshing(false);
    }
}
