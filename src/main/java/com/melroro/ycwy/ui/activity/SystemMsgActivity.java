/*
 * Lists the notices of one message type and opens the screen each notice points to. msgType comes
 * from the launching intent, picks the title and is sent with every list request, and each
 * successful response replaces the adapter's contents. Taps are routed by the item's content type
 * to a target activity that gets the content id as an extra. A separate cancel action posts the
 * item's content id to close a reservation reminder. onCreate and pull-to-refresh both load
 * through onRefresh.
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

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.BaseData;
import com.melroro.ycwy.model.GsonSysMsgListData;
import com.melroro.ycwy.model.SystemMsgData;
import com.melroro.ycwy.ui.adapter.SystemMsgDetailAdapter;
import com.melroro.ycwy.util.LOG;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class SystemMsgActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swiperefreshLayout;
    private RecyclerView sysMsgRecyclerView;

    private TextView titleView;
    private int msgType;
    SystemMsgDetailAdapter systemMsgAdapter;
    private RelativeLayout noResult;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_msg);
        // Falls back to system messages when the caller gives no type.
        msgType = getIntent().getIntExtra("msgType",Constants.TYPE_MSG_SYSTEM);
        initView();
        // Loads the list once the views exist.
        onRefresh();


    }

    @Override protected void initView() {
        titleView = (TextView) findViewById(R.id.title_textview);
        // Any type other than vaccination or question gets the system title.
        if(msgType == Constants.TYPE_MSG_VACCINATION){
            titleView.setText("接种消息");
        }else if(msgType ==Constants.TYPE_MSG_QUESTION){
            titleView.setText("问题推荐");
        }else{
            titleView.setText("系统消息");
        }
        noResult = (RelativeLayout) findViewById(R.id.no_result);
        noResult.setVisibility(View.GONE);
        swiperefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swiperefreshLayout.setOnRefreshListener(this);
        sysMsgRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        sysMsgRecyclerView.setHasFixedSize(true);

        sysMsgRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        systemMsgAdapter =new SystemMsgDetailAdapter(this,msgType);
        systemMsgAdapter.setOnItemClickLitener(new SystemMsgDetailAdapter.OnItemClickLitener() {
            @Override public void onItemClick(SystemMsgData item) {
                // Starts with no target; each branch sets the class and extras, and the check
                // below starts it only when a class was set.
                Intent intent = new Intent();
                LOG.e(item.getContentType()+"====type");
                // Web items pass only the url extra, with no title.
                if(item.getContentType() == Constants.TYPE_CONTENT_WEB){
                    intent.setClass(SystemMsgActivity.this, WebActivity.class);
                    intent.putExtra("url",item.getReqUrl());

                }else if(item.getContentType() == Constants.TYPE_CONTENT_VACCINATION) {
                    intent.setClass(SystemMsgActivity.this, VaccinationBookDetailActivity.class);
                    // Each target reads the content id under its own key: vaccinationId,
                    // questionId, id or petId.
                    intent.putExtra("vaccinationId",item.getContentId());
                }else if(item.getContentType() == Constants.TYPE_CONTENT_QUESTIONLIST) {
                    //提问
                    if(MainActivity.mainInstence!=null){
                        // Switches the main screen to its question tab through its static
                        // instance, when one exists; no activity is started here.
                        MainActivity.mainInstence.go2QuestionTab();
                    }
                }else if(item.getContentType() == Constants.TYPE_CONTENT_QUESTIONDETAIL){
                    //问题详情
                    intent.setClass(SystemMsgActivity.this, QuestionDetailActivity.class);
                    intent.putExtra("questionId",item.getContentId());
                }else if(item.getContentType() == Constants.TYPE_CONTENT_KNOWLEDGELIST){
                    //健康百科
                    intent.setClass(SystemMsgActivity.this, KnowledgeListActivity.class);
                }else if(item.getContentType() == Constants.TYPE_CONTENT_KNOWLEDGEDETAIL){
                    //百科详情
                    intent.setClass(SystemMsgActivity.this, KnowledgeDetailActivity.class);
                    intent.putExtra("id",item.getContentId());
                }else if(item.getContentType() == Constants.TYPE_CONTENT_SHOP){
                    //积分商城
                    intent.setClass(SystemMsgActivity.this, ShopMainActivity.class);
                }else if(item.getContentType() == Constants.TYPE_CONTENT_SHOPDETAIL){
                    //商品详情
                    intent.setClass(SystemMsgActivity.this, ShopDetailActivity.class);
                    intent.putExtra("id",item.getContentId());
                }else if(item.getContentType() == Constants.TYPE_CONTENT_NORMAL){
                    //取消预约推送
                    return;
                }else if(item.getContentType() == Constants.TYPE_CONTENT_ADDTYPE){
                    //宠物信息  宠物详情
                    intent.setClass(SystemMsgActivity.this, PetEditActivity.class);
                    intent.putExtra("petId",item.getContentId());
                }else if(item.getContentType() == Constants.TYPE_CONTENT_AUTH){
                    //认证
                    intent.setClass(SystemMsgActivity.this, AuthenticationActivity.class);
                }



                // Only an intent with a target is started: type 3 and unknown types have none. Type 9
                // has already returned above.
                if(intent.getComponent() != null){
                    startActivity(intent);
                }
            }

            @Override public void onCanclePushClick(SystemMsgData item) {

                // The dialog shows before the post and is dismissed first thing in the callback,
                // whether the call succeeded or failed.
                showProgressDialog();
                Map<String ,String> params = new HashMap<String, String>();
                // The notice's content id is sent as caseDetailId.
                params.put("caseDetailId",item.getContentId());
                OkHttpUtils.sendPostParam(tagName, "http://api.example/api/reservation/closeRemind", params, new HttpResponseJsonListener<BaseData>(progressDialog) {
                    @Override public void onResponseResult(BaseData result) {
                        dismissProgressDialog();
                        if (result.isSuccess()) {
                            ToastUtils.show("取消预约提醒成功");
                        } else {
                            ToastUtils.show(result.getRetmsg());
                        }

                    }
                });

            }
        });

        sysMsgRecyclerView.setAdapter(systemMsgAdapter);

    }

    /**
     * Shows the spinner itself, so the load from onCreate looks the same as a pull.
     */
    @Override public void onRefresh() {
        swiperefreshLayout.setRefreshing(true);
        getSysMsgList();
    }

    private void getSysMsgList() {

        Map<String ,String > params = new HashMap<>();
        // msgType is sent as a decimal string.
        params.put("msgType",""+msgType);
        OkHttpUtils.sendGetWithParam(tagName, "http://api.example/api/notice/details/list", params, new HttpResponseJsonListener<GsonSysMsgListData>() {
            @Override public void onResponseResult(GsonSysMsgListData result) {
                if(result.isSuccess()){
                    // Replaces rather than appends, so each load shows only the latest list.
                    systemMsgAdapter.clear();
                    systemMsgAdapter.addAll(result.getExtra());
                    stopLoad();
                }else{
                    ToastUtils.show(result.getRetmsg());
                    stopLoad();
                }
            }
        });
    }


    /**
     * Hides the refresh spinner after either outcome.
     */
    final void stopLoad() {
        swiperefreshLayout.setRefreshing(false);
    }

}
