/*
 * Registers a phone account with two server calls. Tapping send_code with an 11-character phone
 * asks the server to text a code and starts a 60-second countdown on the button. Submit posts the
 * phone, the password run through MD5Util.md5, and the code. On success it opens LoginActivity
 * with the phone in extra mPhone and closes itself; any failure shows the server's message. The
 * countdown is a Handler that reposts message 1 to itself each second, then posts message 0 once
 * to restore the button.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.BaseData;
import com.melroro.ycwy.util.MD5Util;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册
 **/
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private TextView title_textview;
    private EditText loginNameEdit;//手机号
    TextView sendCode;
    private EditText virifyCodeEditText;//验证码
    private EditText loginPasswordEdit;// 密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    @Override
    protected void initView() {
        title_textview = (TextView) findViewById(R.id.title_textview);
        title_textview.setText("注册");
        loginNameEdit = (EditText) findViewById(R.id.login_name_edittxt);
        sendCode = (TextView) findViewById(R.id.send_code);
        sendCode.setOnClickListener(this);
        virifyCodeEditText = (EditText) findViewById(R.id.virify_code_edittxt);
        loginPasswordEdit = (EditText) findViewById(R.id.login_password_edittxt);
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    /**
     * 注册按钮是否可以点击
     */
    private boolean checkCanClick() {
        // The checks run in order and stop at the first empty field, so only one toast shows.
        // Fields are trimmed first, so input made only of spaces counts as empty.
        if (TextUtils.isEmpty(loginNameEdit.getText().toString().trim())) {
            ToastUtils.show("请填写手机号");
            return false;
        } else if (TextUtils.isEmpty(virifyCodeEditText.getText().toString().trim())) {
            ToastUtils.show("请填写验证码");
            return false;
        } else if (TextUtils.isEmpty(loginPasswordEdit.getText().toString().trim())) {
            ToastUtils.show("请填写密码");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_code://发送验证码
                // Only the length is checked: any 11 characters left after trimming pass, digits
                // or not.
                if (!TextUtils.isEmpty(loginNameEdit.getText().toString().trim()) && loginNameEdit.getText().toString().trim().length() == 11) {
                    getSms();
                } else {
                    ToastUtils.show("手机号输入有误");
                }
                break;
            case R.id.tv_agreement://用户协议
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", Constants.GETAGGREMENT);
                startActivity(intent);
                break;
            case R.id.btn_submit:
                register();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getSms() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("phone", loginNameEdit.getText().toString().trim());
        params.put("type", Constants.TYPE_MSG_REGISTER);
        OkHttpUtils.sendPostParam(tagName, Constants.GETSMS, params, new HttpResponseJsonListener<BaseData>(progressDialog) {
            @Override
            public void onResponseResult(BaseData baseData) {
                dismissProgressDialog();
                if (baseData.isSuccess()) {
                    ToastUtils.show("验证码发送成功");
                    // The button is disabled before the countdown starts, so it cannot request
                    // another code until message 0 turns it back on.
                    sendCode.setBackgroundResource(R.drawable.btn_gray_shape);
                    sendCode.setEnabled(false);
                    // Starts the countdown at once, so the first label shows 60 with no delay.
                    handler.sendEmptyMessage(1);
                } else {
                    ToastUtils.show(baseData.getRetmsg());
                }
            }
        });
    }

    /**
     * Countdown length in seconds. totalTime is reset to it when the countdown ends, so the next
     * code starts from 60 again.
     */
    private final int waitTime = 60;
    int totalTime = waitTime;

    /**
     * Created with no Looper argument, so it runs on the thread that builds the activity, the main
     * thread, and can touch views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Worked count: labels go 60, 59 and so on down to 0, one per second, 61 in
                    // all. When totalTime reaches -1, one more second passes before message 0
                    // restores the button.
                    if (totalTime >= 0) {
                        sendCode.setText(getResourcesString(R.string.reget_sms, totalTime));
                        totalTime--;
                        /* 发送消息延时1秒 */
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
                default:
                    // Reached by message 0, or by any value other than 1.
                    totalTime = waitTime;
                    sendCode.setEnabled(true);
                    sendCode.setBackgroundResource(R.drawable.btn_maincolor_shape);
                    sendCode.setText(R.string.txt_send_code);
                    break;
            }
        }
    };

    /**
     * 注册,成功后带着手机号去登录
     */
    private void register() {
        if (checkCanClick()) {
            showProgressDialog();
            // Final so the callback can pass the same phone on to the login screen.
            final String phone = loginNameEdit.getText().toString().trim();
            Map<String, String> params = new HashMap<>();
            params.put("phone", phone);
            // The password is trimmed before hashing, so leading and trailing spaces never reach
            // the server.
            params.put("password", MD5Util.md5(loginPasswordEdit.getText().toString().trim()));
            params.put("code", virifyCodeEditText.getText().toString().trim());
            OkHttpUtils.sendPostParam(tagName, Constants.REGISTER, params, new HttpResponseJsonListener<BaseData>(progressDialog) {
                @Override
                public void onResponseResult(BaseData baseData) {
                    dismissProgressDialog();
                    if (baseData.isSuccess()) {
                        ToastUtils.show("注册成功");
                        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                        intent.putExtra("mPhone", phone);
                        // If a LoginActivity is already in the back stack, the activities above it
                        // are removed and it comes to the top. finish() below also closes this
                        // screen when there is none.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtils.show(baseData.getRetmsg());
                    }
                }
            });
        }
    }
}
