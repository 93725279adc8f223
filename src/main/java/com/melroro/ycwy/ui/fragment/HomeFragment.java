/*
 * Builds the home screen: a title bar whose right image opens CaptureActivity, and a
 * pull-to-refresh list that mixes an ad-list row, a menu row and question items in one adapter. A
 * refresh runs a chain of requests: the ad list first, then on its answer the menu, then on that
 * answer the first page of questions. The card status is fetched alongside when a user is logged
 * in. The shared list field holds every row in order, and the adapter is refilled from it after
 * each step. Scrolling near the bottom appends further question pages, and the flag field lets
 * only one question request run at a time.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.SelfHttpResponseJsonListener;
import com.melroro.ycwy.model.AdData;
import com.melroro.ycwy.model.CardStatusData;
import com.melroro.ycwy.model.GsonAdListData;
import com.melroro.ycwy.model.GsonCardStatusData;
import com.melroro.ycwy.model.GsonMenuListData;
import com.melroro.ycwy.model.GsonQuestionListData;
import com.melroro.ycwy.model.MenuData;
import com.melroro.ycwy.model.QuestionData;
import com.melroro.ycwy.ui.activity.CaptureActivity;
import com.melroro.ycwy.ui.activity.QuestionDetailActivity;
import com.melroro.ycwy.ui.adapter.HomeMainAdapter;
import com.melroro.ycwy.util.CommonUtils;
import com.melroro.ycwy.util.SelfOkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页的fragment
 */
public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    HomeMainAdapter adapter;
    private SwipeRefreshLayout swiperefreshLayout;
    private TextView title_textview;
    private ImageView title_right_image;
    private RecyclerView recyclerView;
    /**
     * Ads from the last successful ad answer; its size decides where getMenuList inserts the menu
     * row.
     */
    List<AdData> adViewList = new ArrayList<>();
    List<MenuData> menuList = new ArrayList<>();
    /**
     * Rows in display order: the ad list at index 0 when there are ads, then the menu list, then
     * question items; the adapter's data is rebuilt from it.
     */
    List<Object> list = new ArrayList<>();
    int currentPage = 1;
    int start = 0;
    RelativeLayout noResult;
    private static final int limit = 10;
    int totalPage = -1;
    /**
     * Starts empty and is replaced on a successful card-status answer; the adapter holds it from
     * construction.
     */
    CardStatusData mCardStatusData = new CardStatusData();
    private ImageView icon_back;
    /**
     * True while no question-list request is pending; refresh also returns early while it is
     * false.
     */
    boolean flag = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onInitView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    /**
     * 初始化
     */
    public void initUI(View view) {
        icon_back = (ImageView) view.findViewById(R.id.icon_back);
        icon_back.setVisibility(View.GONE);
        title_textview = (TextView) view.findViewById(R.id.title_textview);
        title_textview.setText("养宠无忧");
        title_right_image = (ImageView) view.findViewById(R.id.title_right_image);
        title_right_image.setBackgroundResource(R.mipmap.icon_scan_code);
        title_right_image.setVisibility(View.VISIBLE);
        title_right_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转二维码扫描界面
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivity(intent);
            }
        });
        initList(view);
        swiperefreshLayout.setProgressViewOffset(false, 0, 30);
        swiperefreshLayout.setRefreshing(true);
        // Bound before refresh runs because the ad response handler sets its visibility.
        noResult = (RelativeLayout) view.findViewById(R.id.no_result);
        // Starts the first load when the view is created; onResume does not reload.
        refresh();
    }

    /**
     * 获取卡状态
     */
    private void getCardStatus() {
        SelfOkHttpUtils.sendGet(tagName, "http://app-host.example/api/reservation/cardStatus", new SelfHttpResponseJsonListener<GsonCardStatusData>() {
            @Override
            public void onResponseResult(GsonCardStatusData jsonResult) {
                // On success the adapter gets the new card status; this request runs apart from
                // the ad, menu and question chain.
                if (jsonResult.isSuccess()) {
                    mCardStatusData = jsonResult.getExtra();
                    adapter.setmCardStatusData(mCardStatusData);
                } else {
                    ToastUtils.show(jsonResult.getRetmsg());
                }
            }

            @Override
            public void onResponseError(String error) {
                // Stops the spinner on a network error, even while the ad, menu and question
                // requests may still be running.
                stopLoad();
            }
        });
    }

    /**
     * 初始化列表
     */
    private void initList(View view) {
        swiperefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_beauty);
        recyclerView = (RecyclerView) view.findViewById(R.id.beauty_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        adapter = new HomeMainAdapter(mCardStatusData, getActivity());
        adapter.setOnItemClickLitener(new HomeMainAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(QuestionData data, int pos) {
                //跳转详情页
                Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                intent.putExtra("questionId", data.getId());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        swiperefreshLayout.setOnRefreshListener(this);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                //获取最后一个可见view的位置
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                //获取总数-4
                int itemCount = layoutManager.getItemCount() - 4;
                //判断是否接近底部，并且是向下滚动

                if (lastVisibleItemPosition >= itemCount && dy > 0) {
                    //加载更多功能的代码


                    if (currentPage > totalPage)
                        return;
                    // Reached only while pages remain (totalPage is -1 until the first page
                    // arrives) and the last visible row is within four of the end while scrolling
                    // down, e.g. row 10 of 14 rows; getList ignores the call while another
                    // question request is pending.
                    getList(true);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });//最后的操作是加入scroll功能
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // The spinner stays on until stopLoad runs in one of the request handlers.
        swiperefreshLayout.setRefreshing(true);
        refresh();
    }

    @Override
    public void refresh() {
        // While a list request is out its paging stays, and its answer stops the spinner.
        if (!flag)
            return;
        // Resets rows and paging before the chain starts; getAdList clears list again when its
        // answer arrives.
        list.clear();
        currentPage = 1;
        start = 0;
        getAdList();
        // Card status is only requested when a user is logged in.
        if (MyApplication.userData != null) {
            getCardStatus();
        }
    }

    final void stopLoad() {
        swiperefreshLayout.setRefreshing(false);
    }

    /**
     * 获取广告
     */
    private void getAdList() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        SelfOkHttpUtils.sendGetWithParam(tagName, "http://app-host.example/api/advert/list", params, new SelfHttpResponseJsonListener<GsonAdListData>() {
            @Override
            public void onResponseResult(GsonAdListData jsonResult) {
                // Each ad answer starts the row list afresh.
                list.clear();
                if (jsonResult.isSuccess()) {

                    noResult.setVisibility(View.GONE);
                    adViewList.clear();
                    adViewList.addAll(jsonResult.getExtra());
                    if (adViewList.size() > 0) {
                        // The whole ad list goes in as a single row at index 0.
                        list.add(0, adViewList);

                    }
                    adapter.getData().clear();
                    adapter.addAll(list);
                } else {
                    // A failed result keeps the previous ads in adViewList and still goes on to
                    // the menu request.
                    ToastUtils.show(jsonResult.getRetmsg());
                }
                getMenuList();
            }

            @Override
            public void onResponseError(String error) {
                // A network error ends the chain here: no menu or question request follows, and
                // the no-network view is shown.
                CommonUtils.setNoNetView(noResult);
                stopLoad();
            }
        });
    }

    /**
     * 获取菜单列表
     */
    final void getMenuList() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        SelfOkHttpUtils.sendGetWithParam(tagName, "http://app-host.example/api/menu", params, new SelfHttpResponseJsonListener<GsonMenuListData>() {
            @Override
            public void onResponseResult(GsonMenuListData jsonResult) {
                if (jsonResult.isSuccess()) {
                    menuList.clear();
                    menuList.addAll(jsonResult.getExtra());
                    // adViewList can still hold ads from an earlier answer when the latest ad
                    // answer failed and list was cleared, so the inner size check puts the menu at
                    // index 0 in that case.
                    if (adViewList.size() > 0) {
                        if (list.size() > 0) {
                            list.add(1, menuList);
                        } else {
                            list.add(0, menuList);
                        }
                    } else {
                        list.add(0, menuList);
                    }
                    // Paging is reset again so the question request below starts at offset 0.
                    currentPage = 1;
                    start = 0;
                    adapter.getData().clear();
                    adapter.addAll(list);
                    // Loads the first question page after the menu; a failed menu answer stops the
                    // chain and the spinner instead.
                    getList(false);
                } else {
                    ToastUtils.show(jsonResult.getRetmsg());
                    stopLoad();
                }

            }

            @Override
            public void onResponseError(String error) {
                stopLoad();
            }
        });
    }

    /**
     * 获取列表
     */
    final void getList(final boolean loaderMore) {
        // Ignores the call while an earlier question request is pending; flag is set back on every
        // answer and on errors.
        if(flag) {
            flag = false;
            Map<String, String> params = new HashMap<>();
            params.put("start", start + "");
            params.put("title", "");
            params.put("isIndex", "1");

            SelfOkHttpUtils.sendGetWithParam(tagName, "http://app-host.example/api/question/list", params, new SelfHttpResponseJsonListener<GsonQuestionListData>() {
                @Override
                public void onResponseResult(GsonQuestionListData jsonResult) {
                    if (jsonResult.isSuccess()) {
                        currentPage++;
                        // Advances the offset: after the first page currentPage is 2 and start is
                        // 10.
                        start = limit * (currentPage - 1);
                        flag = true;
                        if (jsonResult.getExtra().size() > 0) {
                            if (!loaderMore)
                                adapter.clear();
                            // Rounds up to whole pages: 23 questions gives 3 pages, 20 gives 2.
                            totalPage = jsonResult.getTotal() % limit == 0 ? jsonResult.getTotal() / limit : jsonResult.getTotal() / limit + 1;
                            // The adapter is emptied and refilled with every row, ad and menu rows
                            // included, after the new questions are appended to list.
                            adapter.getData().clear();
                            list.addAll(jsonResult.getExtra());
                            adapter.addAll(list);
                        } else {
                            // An empty first page leaves only the ad and menu rows; an empty later
                            // page changes nothing shown.
                            if (!loaderMore) {
                                adapter.clear();
                                adapter.addAll(list);
                            }
                        }
                    } else {
                        ToastUtils.show(jsonResult.getRetmsg());
                        flag = true;
                    }
                    stopLoad();
                }

                @Override
                public void onResponseError(String error) {
                    // Set back on a network error so a later refresh or scroll can request again.
                    flag = true;
                    stopLoad();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
