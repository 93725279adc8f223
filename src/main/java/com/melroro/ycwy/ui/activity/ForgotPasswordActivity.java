/*
 * Resets a forgotten password in three user-driven steps: request a code, wait out a countdown,
 * then submit. Clicking the send-code view checks the phone entry and posts it with the
 * forget-password type. On success the view is greyed and disabled, and a what-1 message starts
 * the Handler countdown. The countdown reschedules itself every second through totalTime until a
 * what-0 message re-enables the view. The reset action checks all three fields, posts the phone,
 * the MD5 of the password and the code, and closes the screen on success.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
 * 忘记密码
 **/
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ForgotPasswordActivity";
    private TextView title_textview;
    private EditText loginNameEdit;//用户名
    TextView sendCode;
    private EditText virifyCodeEditText;//验证码
    private ImageView passwordDisplay;// 显示或隐藏密码
    private EditText loginPasswordEdit;// 密码
    private Button btn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_psd);
        initView();
    }

    @Override
    protected void initView() {
        title_textview = (TextView) findViewById(R.id.title_textview);
        title_textview.setText("忘记密码");
        loginNameEdit = (EditText) findViewById(R.id.login_name_edittxt);
        sendCode = (TextView) findViewById(R.id.send_code);
        sendCode.setOnClickListener(this);
        virifyCodeEditText = (EditText) findViewById(R.id.virify_code_edittxt);
        passwordDisplay = (ImageView) findViewById(R.id.icon_password_display);
        loginPasswordEdit = (EditText) findViewById(R.id.login_password_edittxt);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setBackgroundResource(R.drawable.btn_maincolor_shape);
    }

    /**
     * 是否显示密码
     */
    private int passwordDisplayMethod = 0;

    /**
     * 控制密码显示或隐藏
     */
    public void passwordDisplay(View v) {
        // 0 means the password is hidden and 1 means it is shown; each call flips the state and
        // swaps the eye icon to match.
        if (passwordDisplayMethod == 0) {
            loginPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordDisplay.setImageResource(R.mipmap.icon_eye);
            passwordDisplayMethod = 1;
        } else {
            loginPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordDisplay.setImageResource(R.mipmap.icon_eye_blocked);
            passwordDisplayMethod = 0;
        }
        // Puts the caret back at the end of the text after the input type changes.
        loginPasswordEdit.setSelection(loginPasswordEdit.getText().toString().length());
    }

    /**
     * 重新设置密码按钮是否可以点击
     */
    private boolean checkCanClick() {
        // Fields are checked in the order phone, code, password, so only the first empty one is
        // reported; text of only spaces counts as empty.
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
                // The trimmed text must be exactly 11 characters long; a 10-character entry, for
                // example, gets the error toast and no request is sent.
                if (!TextUtils.isEmpty(loginNameEdit.getText().toString().trim()) && loginNameEdit.getText().toString().trim().length() == 11) {
                    getSms();
                } else {
                    ToastUtils.show("手机号输入有误");
                }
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
        params.put("type", Constants.TYPE_MSG_FORGET);
        OkHttpUtils.sendPostParam(tagName, "https://service.example/api/user/sendSmsCode", params, new HttpResponseJsonListener<BaseData>(progressDialog) {
            @Override
            public void onResponseResult(BaseData baseData) {
                dismissProgressDialog();
                if (baseData.isSuccess()) {
                    ToastUtils.show("验证码发送成功");
                    // The view stays disabled until the Handler's what-0 branch re-enables it, so
                    // it can't be tapped again during the countdown.
                    sendCode.setBackgroundResource(R.drawable.btn_gray_shape);
                    sendCode.setEnabled(false);
                    // what = 1 selects the counting branch of the handler below.
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    ToastUtils.show(baseData.getRetmsg());
                }
            }
        });
    }

    /**
     * totalTime counts down from waitTime and is set back to it when the countdown ends, so every
     * new request starts again at 60.
     */
    private final int waitTime = 60;
    int totalTime = waitTime;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Message message = new Message();
                    // Trace: the first message shows 60 and leaves 59, and each later tick shows
                    // one less. After 0 is shown totalTime is -1, so the next tick sends what 0.
                    // The view is re-enabled about 62 seconds after the code was sent.
                    if (totalTime >= 0) {
                        sendCode.setText(getResourcesString(R.string.reget_sms, totalTime));
                        totalTime--;
											/* 发送消息延时1秒 */
                        message.what = 1;
                    } else {
                        message.what = 0;
                    }
                    // Both branches schedule the next step one second later; only the default
                    // branch stops the chain, because it sends nothing.
                    handler.sendMessageDelayed(message, 1000);
                    break;
                default:
                    // Any what other than 1 lands here and restores the view's text, background
                    // and enabled state.
                    totalTime = waitTime;
                    sendCode.setEnabled(true);
                    sendCode.setBackgroundResource(R.drawable.btn_maincolor_shape);
                    sendCode.setText(R.string.txt_send_code);
                    break;
            }
        }
    };

    /**
     * 找回密码
     */
    public void resetPwd(View view) {
        // No request is sent unless all three fields are filled; checkCanClick has already shown
        // the toast.
        if (checkCanClick()) {
            showProgressDialog();
            Map<String, String> params = new HashMap<>();
            params.put("phone", loginNameEdit.getText().toString().trim());
            // The trimmed password is sent only as its MD5 hash.
            params.put("password", MD5Util.md5(loginPasswordEdit.getText().toString().trim()));
            params.put("code", virifyCodeEditText.getText().toString().trim());
            OkHttpUtils.sendPostParam(tagName, "https://service.example/api/user/forgetPassword", params, new HttpResponseJsonListener<BaseData>(progressDialog) {
                @Override
                public void onResponseResult(BaseData baseData) {
                    dismissProgressDialog();
                    if (baseData.isSuccess()) {
                        ToastUtils.show("修改密码成功");
                        // Closing on success returns to whatever screen opened this one; go2Login
                        // instead opens LoginActivity explicitly.
                        finish();
                    } else {
                        ToastUtils.show(baseData.getRetmsg());
                    }
                }
            });
        }
    }

    /**
     * 去登录界面
     */
    public void go2Login(View view) {
        // The View parameter is unused; the current screen finishes so it is not left under the
        // login screen.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
