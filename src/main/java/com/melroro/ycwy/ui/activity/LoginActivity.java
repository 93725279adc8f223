/*
 * Logs a user in with phone and password. login checks the fields, then posts the phone and an MD5
 * hash of the password. On a success reply it logs into the Easemob chat service with the returned
 * user id. Only after that chat login succeeds does initUserData store the user globally and open
 * the main screen. The progress dialog is shown before the POST and dismissed on each of the three
 * reply paths.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.GsonUserData;
import com.melroro.ycwy.model.UserData;
import com.melroro.ycwy.util.CommonHttp;
import com.melroro.ycwy.util.CommonUtils;
import com.melroro.ycwy.util.MD5Util;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";
    private String mPhone;
    private TextView title_textview;
    private EditText phoneEditText, passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Optional phone number passed in by the caller to prefill the phone field.
        mPhone = getIntent().getStringExtra("mPhone");
        initView();

    }

    @Override
    protected void initView() {
        title_textview = (TextView) findViewById(R.id.title_textview);
        title_textview.setText("登录");
        phoneEditText = (EditText) findViewById(R.id.login_name_edittxt);
        phoneEditText.setText(mPhone);
        passwordEditText = (EditText) findViewById(R.id.login_password_edittxt);
    }

    // 注册
    public void regist(View view) {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    // 忘记密码
    public void forgetPwd(View view) {
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        startActivity(intent);
    }

    // 登录
    public void login(View view) {
        // The request is only sent when both fields are non-empty.
        if (!checkNull()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phoneEditText.getText().toString().trim());
        // The password is trimmed and hashed before sending; initUserData stores the same hash on
        // the user data.
        params.put("password", MD5Util.md5(passwordEditText.getText().toString().trim()));
        showProgressDialog();
        OkHttpUtils.sendPostParam(tagName, "http://app.example/api/user/login", params, new HttpResponseJsonListener<GsonUserData>(progressDialog) {

            @Override
            public void onResponseResult(GsonUserData fromJson) {
                if (fromJson.isSuccess()) {
                    final UserData extra = fromJson.getExtra();
                    // The chat UI providers are set up for the returned id before the chat login
                    // starts.
                    CommonUtils.setEaseUIProviders(extra.getId());
                    // 登录环信
                    EMChatManager.getInstance().login(extra.getId(), "<EASEMOB_PASSWORD>", new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            dismissProgressDialog();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The user data is stored first, then groups and conversations
                                    // for the logged-in chat account are loaded.
                                    initUserData(extra);
                                    EMGroupManager.getInstance().loadAllGroups();
                                    EMChatManager.getInstance().loadAllConversations();
                                }
                            });
                            Log.e(TAG, "onSuccess");
                        }

                        @Override
                        public void onProgress(int progress, String status) {

                        }

                        @Override
                        public void onError(int code, final String message) {
                            // On chat-login failure the user stays on this screen with the error
                            // message, and no user data is stored.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyApplication.getInstance().showToast("登录失败:" + message);
                                }
                            });
                            dismissProgressDialog();
                            Log.e(TAG, "onError" + message);
                        }
                    });

                } else {
                    dismissProgressDialog();
                    ToastUtils.show(fromJson.getRetmsg());
                }
            }
        });
    }

    /**
     * Needs the field contents unchanged since login, because password and phone are read from
     * them again here.
     */
    final void initUserData(UserData extra) {
        MyApplication.getInstance().showToast("登录成功");
        // 友盟统计登录
        MobclickAgent.onProfileSignIn(extra.getId());
        // MyApplication.userData must be assigned before the setters below and before initJPush
        // and getUserInfo run.
        MyApplication.userData = extra;
        MyApplication.userData.setPassword(MD5Util.md5(passwordEditText.getText().toString().trim()));
        MyApplication.userData.setPhone(phoneEditText.getText().toString().trim());
        MyApplication.getInstance().initJPush();
        CommonHttp.getUserInfo(tagName, progressDialog);
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        MyApplication.getInstance().finishActivity();
    }

    /**
     * Checks the phone first, so with both fields empty only the phone message shows and the phone
     * field gets focus.
     */
    private boolean checkNull() {
        if (TextUtils.isEmpty(phoneEditText.getText())) {
            MyApplication.getInstance().showToast("手机号不能为空");
            phoneEditText.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(passwordEditText.getText())) {
            MyApplication.getInstance().showToast("密码不能为空");
            passwordEditText.requestFocus();
            return false;
        }
        return true;
    }
}
