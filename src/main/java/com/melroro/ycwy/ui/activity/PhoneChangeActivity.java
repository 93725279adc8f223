/*
 * Walks the signed-in user through replacing their phone number in two steps on one screen, with
 * mType selecting the step. First the current number and an SMS code are checked with the server.
 * On success the number and code are kept in oldPhone and oldPhoneCode, the form is reset, and the
 * same fields are reused for the new number. Submitting the second step posts both numbers and
 * both codes, then logs in again with the new number, replaces the global user data, returns the
 * new number to the caller and finishes. A Handler runs the send-code countdown and shares
 * totalTime with the phone field's text watcher.
 */
package com.melroro.ycwy.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.melroro.ycwy.Constants;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.BaseData;
import com.melroro.ycwy.model.GsonUserData;
import com.melroro.ycwy.model.UserData;
import com.melroro.ycwy.util.CommonHttp;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class PhoneChangeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Length of the resend countdown in one-second handler ticks. totalTime equals it exactly when
     * no countdown is running, which the text watcher relies on.
     */
    private final int waitTime = 60;
    int totalTime = waitTime;
    private final int TYPE_OLD_PHONE = 1;
    private final int TYPE_NEW_PHONE = 2;
    /**
     * Current step, TYPE_OLD_PHONE or TYPE_NEW_PHONE; submit and initData branch on it.
     */
    int mType;
    EditText et_phone;
    TextView sendCode;
    EditText virifyCodeEditText;
    /**
     * Set only after the server accepts the old number's code, and sent with the request in
     * changePhone.
     */
    String oldPhone, oldPhoneCode;

    // 1: countdown tick, 2: reset countdown after the old number was verified, other: countdown finished
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Each what=1 tick shows totalTime, decrements it and schedules the next tick one
            // second later. Starting at 60, the label reads 60, 59 … 0, leaving totalTime at -1.
            // The next tick then posts what=0, and the default branch restores the button about 62
            // seconds after the start.
            switch (msg.what) {
                case 1:
                    Message msg0 = new Message();
                    if (totalTime >= 0) {
                        sendCode.setText(getResourcesString(R.string.reget_sms, totalTime));
                        totalTime--;
                        msg0.what = 1;
                    } else {
                        msg0.what = 0;
                    }
                    handler.sendMessageDelayed(msg0, 1000);
                    break;
                case 2:
                    // Dropping pending ticks stops a running countdown so it cannot keep rewriting
                    // the button during the new-number step.
                    handler.removeMessages(1);
                    totalTime = waitTime;
                    sendCode.setEnabled(true);
                    sendCode.setBackgroundResource(R.drawable.btn_graysmallcorner_shape);
                    sendCode.setText(R.string.txt_send_code);
                    break;
                default:
                    totalTime = waitTime;
                    sendCode.setEnabled(true);
                    sendCode.setBackgroundResource(R.drawable.btn_maincolor_smallshape);
                    sendCode.setText(R.string.txt_send_code);
            }
        }
    };
    private Button btn_submit;
    private TextView title_right_text;
    private TextView titleView;//标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_change);
        // Every visit starts at the old-number step. initData needs both mType and the views from
        // initView, so this order matters.
        mType = TYPE_OLD_PHONE;
        initView();
        initData();
    }

    @Override
    public void initView() {
        titleView = (TextView) findViewById(R.id.title_textview);
        title_right_text = (TextView) findViewById(R.id.title_right_text);
        title_right_text.setTextColor(getResourcesColor(R.color.main_color));
        title_right_text.setVisibility(View.VISIBLE);
        title_right_text.setOnClickListener(this);

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sending is enabled whenever the trimmed input is exactly 11 characters.
                // Otherwise the button is disabled only when no countdown is in progress
                // (totalTime == waitTime), so a running countdown is left alone.
                if (!TextUtils.isEmpty(et_phone.getText().toString().trim()) && et_phone.getText().toString().trim().length() == 11) {
                    sendCode.setEnabled(true);
                    sendCode.setBackgroundResource(R.drawable.btn_maincolor_smallshape);
                    sendCode.setText(R.string.txt_send_code);
                } else if (totalTime == waitTime) {
                    sendCode.setEnabled(false);
                    sendCode.setBackgroundResource(R.drawable.btn_graysmallcorner_shape);
                    sendCode.setText(R.string.txt_send_code);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // sendCode is assigned after the watcher is registered. The watcher only touches it when
        // the text changes, by which time it is set.
        sendCode = (TextView) findViewById(R.id.send_code);
        sendCode.setOnClickListener(this);
        virifyCodeEditText = (EditText) findViewById(R.id.et_code);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected void initData() {
        // totalTime must be reset before the field is cleared below. Clearing fires the text
        // watcher, and with totalTime equal to waitTime the watcher disables the send button for
        // the empty input.
        totalTime = waitTime;
        sendCode.setEnabled(false);
        sendCode.setBackgroundResource(R.drawable.btn_graysmallcorner_shape);
        sendCode.setText(R.string.txt_send_code);
        if (mType == TYPE_OLD_PHONE) {
            titleView.setText("验证旧号");
            et_phone.setHint("请输入旧手机号");
            title_right_text.setText("下一步");
            btn_submit.setText("下一步");
        } else {
            // The second step reuses the same inputs, so both are cleared for the new number and
            // its code.
            titleView.setText("验证新号");
            et_phone.setText("");
            et_phone.setFocusable(true);
            et_phone.setHint("请输入新手机号");
            virifyCodeEditText.setText("");
            btn_submit.setText("完成");
            title_right_text.setText("完成");
        }
    }

    /**
     * Checks only that both fields are non-empty, toasting the first missing one. The number's
     * length or format is not checked here.
     */
    private boolean judgeSubmitState() {
        boolean canSubmit = false;
        if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
            ToastUtils.show("请填写手机号");
        }else if (TextUtils.isEmpty(virifyCodeEditText.getText().toString().trim())) {
            ToastUtils.show("请填写验证码");
        }else{
            canSubmit = true;
        }
        return canSubmit;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The title-bar text and, through submitOrder, the submit button both end in submit.
            case R.id.title_right_text:
                submit();
                break;
            case R.id.send_code:
                // Applies the same 11-character rule as the text watcher, so a request is only
                // made for a number of that length.
                if (!TextUtils.isEmpty(et_phone.getText().toString().trim()) && et_phone.getText().toString().trim().length() == 11) {
                    getSms();
                } else {
                    MyApplication.getInstance().showToast("手机号输入有误");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requests an SMS code of the change-phone type for the entered number. On success the button
     * is disabled and the countdown starts with an immediate what=1 tick; on failure the server
     * message is shown.
     */
    private void getSms() {
        showProgressDialog();
        Map<String, String> map = new HashMap<>();
        map.put("phone", et_phone.getText().toString().trim());
        map.put("type", Constants.TYPE_MSG_CHANGEPHONE);
        OkHttpUtils.sendPostParam(tagName, "http://api.example/api/user/sendSmsCode", map, new HttpResponseJsonListener<BaseData>(progressDialog) {
            @Override
            public void onResponseResult(BaseData data) {
                dismissProgressDialog();
                if (data.isSuccess()) {
                    ToastUtils.show("验证码发送成功");
                    sendCode.setBackgroundResource(R.drawable.btn_graysmallcorner_shape);
                    sendCode.setEnabled(false);
                    handler.sendEmptyMessage(1);
                } else {
                    ToastUtils.show(data.getRetmsg());
                }
            }
        });
    }
        /**
         * Asks the server to validate the code for the entered number; success is the only way
         * into the second step. mType is switched before initData so that it lays out the
         * new-number form. The what=2 message then cancels the countdown left over from the first
         * step.
         */
        public void checkCode() {
        showProgressDialog();
        Map<String, String> map = new HashMap<>();
        map.put("phone", et_phone.getText().toString());
        map.put("code", virifyCodeEditText.getText().toString().trim());
        map.put("type", Constants.TYPE_MSG_CHANGEPHONE);
        OkHttpUtils.sendPostParam(tagName, "http://api.example/api/user/validateCode", map, new HttpResponseJsonListener<BaseData>(progressDialog) {
            @Override
            public void onResponseResult(BaseData data) {
                dismissProgressDialog();
                if (data.isSuccess()) {
                    mType = TYPE_NEW_PHONE;
                    // Captured before initData clears both fields.
                    oldPhone = et_phone.getText().toString();
                    oldPhoneCode = virifyCodeEditText.getText().toString().trim();
                    initData();
                    handler.sendEmptyMessage(2);
                } else {
                    ToastUtils.show(data.getRetmsg());
                }
            }
        });
    }
    /**
     * Sends both numbers and both codes. On success a fresh login follows with the new number.
     */
    public void changePhone() {
        showProgressDialog();
        Map<String, String> map = new HashMap<>();
        map.put("oldPhone", oldPhone);
        map.put("newPhone", et_phone.getText().toString());
        map.put("oldPhoneCode", oldPhoneCode);
        map.put("newPhoneCode", virifyCodeEditText.getText().toString().trim());
        OkHttpUtils.sendPostParam(tagName, "http://api.example/api/user/changePhone", map, new HttpResponseJsonListener<BaseData>(progressDialog) {
            @Override
            public void onResponseResult(BaseData data) {
                dismissProgressDialog();
                if (data.isSuccess()) {
                    ToastUtils.show("修改成功！");
                    login();
                } else {
                    ToastUtils.show(data.getRetmsg());
                }
            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler; it only delegates to submit.
     */
    public void submitOrder(View view){
        submit();
    }

    /**
     * In the first step the entered number must equal the logged-in user's phone before its code
     * is checked. In the second step it must differ from that phone before the change is sent.
     */
    public void submit() {
        if (judgeSubmitState()) {
            if (mType == TYPE_OLD_PHONE) {
                if (MyApplication.userData.getPhone().equals(et_phone.getText().toString()))
                checkCode();
                else {
                    ToastUtils.show("请输入当前登录的手机号");
                }
            } else {
                if (MyApplication.userData.getPhone().equals(et_phone.getText().toString())){
                    ToastUtils.show("请输入");
                }else {
                changePhone();
            }
        }
        }
    }

    /**
     * Logs in with the new number and the password already held in MyApplication.userData. On
     * success initUserData stores the returned user at once, then the chat service login runs. Its
     * success callback applies the user data again and loads groups and conversations into memory;
     * its error is shown as a toast.
     */
    final void login() {
        Map<String, String> map = new HashMap<>();
        map.put("phone", et_phone.getText().toString().trim());
        map.put("password", MyApplication.userData.getPassword());
        OkHttpUtils.sendPostParam(tagName, "http://api.example/api/user/login", map, new HttpResponseJsonListener<GsonUserData>(progressDialog) {
            @Override
            public void onResponseResult(final GsonUserData data) {
                dismissProgressDialog();
                if (data.isSuccess()) {
                    UserData userData = data.getExtra();
                    initUserData(userData);
                    EMChatManager.getInstance().login(userData.getId(), "CHAT_PASSWORD", new EMCallBack() {//回调
                        @Override
                        public void onSuccess() {
                            dismissProgressDialog();
                            // EMCallBack results are handed to the UI thread before touching views
                            // or calling initUserData.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initUserData(data.getExtra());
                                    // 加载所有群组到内存
                                    EMGroupManager.getInstance().loadAllGroups();
                                    // 加载所有会话到内存
                                    EMChatManager.getInstance().loadAllConversations();
                                }
                            });
                        }

                        @Override
                        public void onProgress(int progress, String status) {

                        }

                        @Override
                        public void onError(int code, final String message) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyApplication.getInstance().showToast("登录失败:" + message);
                                }
                            });
                        }
                    });
                } else {
                    ToastUtils.show(data.getRetmsg());
                }
            }
        });
    }

    /**
     * Replaces the global user with the server's copy, keeping the locally held password and
     * setting the phone to the entered number. It then starts push, refreshes user info and saves
     * the user to preferences. Finally it returns the new number under "phone" with
     * REQUEST_CODE_CHANGE_PHONE as the result code, and finishes.
     */
    final void initUserData(UserData userData) {
        com.umeng.analytics.MobclickAgent.onProfileSignIn(userData.getId());
        // The password is read from the old global object, so this must run before
        // MyApplication.userData is replaced on the next line.
        userData.setPassword(MyApplication.userData.getPassword());
        MyApplication.userData = userData;
        MyApplication.userData.setPhone(et_phone.getText().toString().trim());
        MyApplication.getInstance().initJPush();
        CommonHttp.getUserInfo(tagName, progressDialog);
        MyApplication.getInstance().saveUserInfoPreference(MyApplication.userData);
        getIntent().putExtra("phone", et_phone.getText().toString().trim());
        setResult(Constants.REQUEST_CODE_CHANGE_PHONE, getIntent());
        finish();
    }
}
