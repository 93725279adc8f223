/*
 * Shows the public question list as a pull-to-refresh, endlessly scrolling list. A load starts
 * when the view is created. A pull reloads from the first page, and scrolling near the end fetches
 * the next page of 10. getList keeps the paging state (start, currentPage, totalPage) and uses
 * flag so that only one request runs at a time. Opening a question, or posting a new one, returns
 * through onActivityResult, which patches the clicked row, removes it or reloads the list,
 * depending on the result code.
 */
package com.melroro.ycwy.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.GsonQuestionListData;
import com.melroro.ycwy.model.QuestionData;
import com.melroro.ycwy.ui.activity.LoginActivity;
import com.melroro.ycwy.ui.activity.NewQuestionActivity;
import com.melroro.ycwy.ui.activity.QuestionDetailActivity;
import com.melroro.ycwy.ui.activity.QuestionSearchListActivity;
import com.melroro.ycwy.ui.adapter.HomeListAdapter;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class QuestionFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private ImageView icon_back;
    private TextView title_textview, title_right_text;
    private LinearLayout ll_search_bar, rl_top_bar;
    RelativeLayout noResult;
    private SwipeRefreshLayout swiperefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Page size. The next offset is always (currentPage - 1) * limit.
     */
    private static final int limit = 10;
    HomeListAdapter<QuestionData> homeListAdapter;
    /**
     * The offset sent as "start". It stays 0 until the first successful page.
     */
    int start = 0;
    int currentPage = 1;
    /**
     * Stays -1 until a non-empty page reports the total. While it is -1, the check in the scroll
     * listener stops any load-more.
     */
    int totalPage = -1;
    int delPosition = -1;//点击项的位置

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.fragment_question, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        swiperefreshLayout.setProgressViewOffset(false, 0, 30);
        // The spinner is shown by hand for the first load because it was not started by a pull.
        swiperefreshLayout.setRefreshing(true);
        getList(false);
    }

    public void initUI(View view) {

        rl_top_bar = (LinearLayout) view.findViewById(R.id.rl_top_bar);
        icon_back = (ImageView) view.findViewById(R.id.icon_back);
        icon_back.setVisibility(View.GONE);
        title_textview = (TextView) view.findViewById(R.id.title_textview);
        title_textview.setText("问答");

        title_right_text = (TextView) view.findViewById(R.id.title_right_text);
        title_right_text.setVisibility(View.VISIBLE);
        title_right_text.setText("提问");
        title_right_text.setTextColor(getResources().getColor(R.color.main_color));
        title_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.userData != null) {
                    Intent intent = new Intent(getActivity(), NewQuestionActivity.class);
                    // The posting screen is started for a result. onActivityResult reacts to its
                    // result code and reloads the list.
                    startActivityForResult(intent, Constants.REQUEST_CODE_HAS_NEW);
                } else {
                    ToastUtils.show("请先登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        ll_search_bar = (LinearLayout) view.findViewById(R.id.ll_search_bar);
        ll_search_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top bar is hidden while search is open, and onResume shows it again.
                rl_top_bar.setVisibility(View.GONE);
                Intent intent = new Intent(getActivity(), QuestionSearchListActivity.class);
                startActivity(intent);
            }
        });

        noResult = (RelativeLayout) view.findViewById(R.id.no_result);
        noResult.setVisibility(View.GONE);
        swiperefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
        swiperefreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        homeListAdapter = new HomeListAdapter<>(getActivity());
        homeListAdapter.setOnItemClickLitener(new HomeListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(QuestionData questionData, int position) {
                // Remembered so onActivityResult knows which row the returned result refers to.
                delPosition = position;
                Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                intent.putExtra("questionId", questionData.getId());
                // Request code 1112 is not checked later; only the result code decides what
                // happens.
                startActivityForResult(intent, 1112);
            }
        });
        recyclerView.setAdapter(homeListAdapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                // The next page loads once the last visible row is within 4 of the end while
                // scrolling down. For example, with 10 rows loaded, reaching index 6 triggers it.
                if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
                    // Stops once every page is loaded. For example, with totalPage 3, the third
                    // successful page leaves currentPage at 4, and no more requests are made.
                    if (currentPage > totalPage) {
                        return;
                    }
                    getList(true);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * True while no request is pending. getList does nothing when it is false, so repeated scroll
     * events do not send duplicate requests.
     */
    boolean flag = true;

    final void getList(final boolean isLoadMore) {
        if (flag) {
            flag = false;
            Map<String, String> param = new HashMap<>();
            param.put("start", "" + start);
            // The title and index filters are sent empty, so the full list is requested.
            param.put("title", "");
            param.put("isIndex", "");
            OkHttpUtils.sendGetWithParam(tagName, "http://app-server.example/api/question/list", param, new HttpResponseJsonListener<GsonQuestionListData>() {
                @Override
                public void onResponseResult(GsonQuestionListData listData) {
                    if (listData.isSuccess()) {
                        // The page only advances on success. For example, the first reply moves
                        // currentPage to 2 and start to 10.
                        currentPage++;
                        start = (currentPage - 1) * limit;
                        flag = true;
                        // An empty page clears the list and shows the no-result view only on a
                        // fresh load. During load-more the rows already shown stay, and totalPage
                        // is not updated.
                        if (listData.getExtra().size() <= 0) {
                            if (!isLoadMore) {
                                homeListAdapter.clear();
                                noResult.setVisibility(View.VISIBLE);
                            }
                        } else {
                            noResult.setVisibility(View.GONE);
                            if (!isLoadMore) {
                                homeListAdapter.clear();
                            }
                            // This is a ceiling division of the total by the page size. For
                            // example, 25 questions give 3 pages and 30 give 3.
                            totalPage = listData.getTotal() % limit == 0 ? listData.getTotal() / limit : listData.getTotal() / limit + 1;
                            homeListAdapter.addAll(listData.getExtra());
                        }
                    } else {
                        // A failed request releases the guard without moving the offset, so the
                        // next attempt asks for the same page again.
                        flag = true;
                        ToastUtils.show(listData.getRetmsg());
                        noResult.setVisibility(View.VISIBLE);
                    }
                    // The spinner stops after every reply, whether it succeeded or failed.
                    stopLoad();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the top bar that the search-bar click hid.
        rl_top_bar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        swiperefreshLayout.setRefreshing(true);
        // Restart from the first page. If a request is still running, the paging is left as it is
        // and the spinner stops when that response lands.
        if (!flag) {
            return;
        }
        start = 0;
        currentPage = 1;
        getList(false);
    }

    final void stopLoad() {
        swiperefreshLayout.setRefreshing(false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-cancelled return is handled by its result code, whichever request started it.
        if (resultCode != getActivity().RESULT_CANCELED) {
            switch (resultCode) {
                case Constants.REQUEST_CODE_HAS_ITEM_CHAGE://评论
                    // The "num" extra is added to the comment count of the row at delPosition, and
                    // only that row is redrawn.
                    int commentNum = data.getExtras().getInt("num");
                    QuestionData item = homeListAdapter.getData().get(delPosition);
                    item.setCommentNum(item.getCommentNum() + commentNum);
                    homeListAdapter.notifyItemChanged(delPosition);
                    break;
                case Constants.REQUEST_CODE_HAS_DEL://返回
                    // The clicked row is dropped from the adapter's data, and the adapter is told
                    // about the removal.
                    homeListAdapter.getData().remove(delPosition);
                    homeListAdapter.notifyItemRemoved(delPosition);
                    homeListAdapter.notifyDataSetChanged();
                    break;
                case Constants.REQUEST_CODE_HAS_NEW://发布问题
                    // Posting a new question reloads the list from the first page.
                    onRefresh();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
