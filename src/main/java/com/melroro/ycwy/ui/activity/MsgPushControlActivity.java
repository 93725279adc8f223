/*
 * Settings screen with two reminder switches, one for knowledge pushes and one for question
 * pushes. Each switch keeps its state only as the drawable level of its ImageView, 0 or 1.
 * initData sets the levels from MyApplication.userData, and a tap flips a switch's level. Leaving
 * by the back key or goBack goes through backControl, which posts both levels to the server. On
 * success, the response writes the levels back into userData.
 */
package com.melroro.ycwy.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.BaseData;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class MsgPushControlActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MsgPushControlActivity";

    ImageView iv_knowledge_push,iv_question_push;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_push_control);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title_textview);
        titleView.setText("设置");

        iv_knowledge_push = (ImageView)findViewById(R.id.iv_knowledge_push);
        iv_knowledge_push.setOnClickListener(this);

        iv_question_push = (ImageView)findViewById(R.id.iv_question_push);
        iv_question_push.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Any nonzero stored value is shown as level 1, so each switch only ever holds 0 or 1.
        if (MyApplication.userData.getKnowledgeRemind() == 0) {
            iv_knowledge_push.setImageLevel(0);
        } else {
            iv_knowledge_push.setImageLevel(1);
        }

        if (MyApplication.userData.getQuestionRemind() == 0) {
            iv_question_push.setImageLevel(0);
        } else {
            iv_question_push.setImageLevel(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_knowledge_push:
                // The drawable level is the only record of the switch state; it is read again when
                // the request is sent and when userData is saved.
                if (iv_knowledge_push.getDrawable().getLevel() == 0) {
                    iv_knowledge_push.setImageLevel(1);
                } else {
                    iv_knowledge_push.setImageLevel(0);
                }
                break;
            case R.id.iv_question_push:
                if (iv_question_push.getDrawable().getLevel() == 0) {
                    iv_question_push.setImageLevel(1);
                } else {
                    iv_question_push.setImageLevel(0);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so backControl sends the settings instead of the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backControl();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void goBack(View view) {
        backControl();
    }

    private void backControl(){
        updateMsgPush();
        // finish() runs right after the request is sent, without waiting for the response.
        finish();
    }

    private void updateMsgPush(){
        showProgressDialog();
        Map<String,String> params=new HashMap<>();
        // The levels are sent as the strings "0" or "1".
        params.put("knowledgeRemind", iv_knowledge_push.getDrawable().getLevel() + "");
        params.put("questionRemind", iv_question_push.getDrawable().getLevel() + "");
        OkHttpUtils.sendPostParam(tagName, "http://ycwy.example/api/settings/remind", params, new HttpResponseJsonListener<BaseData>(progressDialog) {
            @Override
            public void onResponseResult(BaseData response) {
                dismissProgressDialog();
                // userData changes only on success; on failure the server message is shown and the
                // local values stay as they were.
                if (response.isSuccess()){
                    ToastUtils.show("设置成功");
                    MyApplication.userData.setKnowledgeRemind(iv_knowledge_push.getDrawable().getLevel());
                    MyApplication.userData.setQuestionRemind(iv_question_push.getDrawable().getLevel());
                    finish();
                }else {
                    ToastUtils.show(response.getRetmsg());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed here because the request may still be pending when the activity
        // is destroyed.
        super.onDestroy();
        dismissProgressDialog();
    }
}
