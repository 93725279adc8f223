/*
 * Shows the system message list in a pull-to-refresh RecyclerView, filled by one GET request whose
 * successful result replaces the adapter contents. A load starts from onActivityCreated, from
 * onResume and from the swipe gesture through refresh. Each start turns the spinner on first, and
 * the response callback turns it off through stopLoad. initView looks up the views, and it must
 * have run before any of these triggers, because they all use swiperefreshLayout. Tapping a row
 * opens SystemMsgActivity for that message's type, and the no-result layout appears when the
 * request fails or returns no items.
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
import android.widget.RelativeLayout;

import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.GsonSysMsgListData;
import com.melroro.ycwy.model.SystemMsgData;
import com.melroro.ycwy.ui.activity.SystemMsgActivity;
import com.melroro.ycwy.ui.adapter.SystemMsgAdapter;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

/**
 * 系统消息列表
 */
public class SystemMsgFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swiperefreshLayout;
    private RecyclerView sysMsgRecyclerView;
    SystemMsgAdapter systemMsgAdapter;
    /**
     * Empty-state view, hidden when the views are set up and shown again by the response callback
     * for a failed or empty result.
     */
    RelativeLayout noResult;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //设置刷新指示器的位置
        swiperefreshLayout.setProgressViewOffset(false, 0, 30);
        // The spinner is set here because a programmatic load does not show it; the callback
        // clears it in either branch.
        swiperefreshLayout.setRefreshing(true);
        getSysMsgList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sys_msg, container, false);
        // initUI also runs from onViewCreated, and each call looks the views up again and builds a
        // new adapter, so the later call's adapter is the one the list uses.
        initUI(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    public void initUI(View view) {
        initView(view);
    }

    private void initView(View view) {
        noResult=(RelativeLayout)view.findViewById(R.id.no_result);
        noResult.setVisibility(View.GONE);
        swiperefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
        swiperefreshLayout.setOnRefreshListener(this);
        sysMsgRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        //每个item大小固定
        sysMsgRecyclerView.setHasFixedSize(true);
        //控制横向还是竖向
        sysMsgRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The click listener belongs to this adapter instance, so it has to be set each time a new
        // adapter is created.
        systemMsgAdapter = new SystemMsgAdapter(getActivity());
        systemMsgAdapter.setOnItemClickLitener(new SystemMsgAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(SystemMsgData data) {
                Intent intent = new Intent(getActivity(), SystemMsgActivity.class);
                // SystemMsgActivity reads the "msgType" key; MyReceiver sends the same key when a
                // normal-type notification is opened.
                intent.putExtra("msgType", data.getMsgType());
                startActivity(intent);
            }
        });
        sysMsgRecyclerView.setAdapter(systemMsgAdapter);
    }


    /**
     * 系统消息列表
     */
    private void getSysMsgList() {
        OkHttpUtils.sendGet(tagName, "http://app.example/api/notice/list", new HttpResponseJsonListener<GsonSysMsgListData>() {
            @Override
            public void onResponseResult(GsonSysMsgListData response) {
                if (response.isSuccess()) {
                    // Clearing before addAll makes every reload replace the rows instead of
                    // appending; for example, a second load of 5 items shows 5 rows, not 10.
                    systemMsgAdapter.clear();
                    systemMsgAdapter.addAll(response.getExtra());
                    // The check runs on the adapter's data after adding, so a success with an
                    // empty extra list shows the empty-state view.
                    if(systemMsgAdapter.getData().size()<1){
                        noResult.setVisibility(View.VISIBLE);
                    }else{
                        noResult.setVisibility(View.GONE);
                    }
                } else {
                    // On failure the adapter is not cleared, so rows from an earlier load stay
                    // listed under the empty-state view while the server message is toasted.
                    noResult.setVisibility(View.VISIBLE);
                    ToastUtils.show(response.getRetmsg());
                }
                stopLoad();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the foreground reloads the list.
        swiperefreshLayout.setRefreshing(true);
        getSysMsgList();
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
        swiperefreshLayout.setRefreshing(true);
        // The swipe gesture routes here, so gesture and programmatic refreshes share one path.
        getSysMsgList();
    }

    final void stopLoad() {
        swiperefreshLayout.setRefreshing(false);
    }

}
