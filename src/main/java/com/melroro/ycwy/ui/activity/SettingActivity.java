/*
 * Builds the settings screen. initView looks up the rows and makes this activity their click
 * listener, then initData shows the invite code from MyApplication.userData and the size of the
 * image cache directory. For most rows, onClick fills one shared Intent and starts it. The
 * cache-clear and version-check rows do their work in place instead, and cache clearing ends by
 * posting to handler, which re-reads the size and closes the progress dialog. logout asks the
 * server to end the session; on success it clears local user data, logs out of the chat client,
 * stops push and returns to MainActivity.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.utils.EaseUserUtils;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.BaseData;
import com.melroro.ycwy.model.MyEaseUser;
import com.melroro.ycwy.util.CommonHttp;
import com.melroro.ycwy.util.DataCleanManager;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;
import com.melroro.ycwy.util.UserProvider;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "SettingActivity";

    private TextView titleView;

    private TextView tv_invite_code;
    private LinearLayout ll_msg_push;//消息推送管理
    private LinearLayout ll_feedback;//意见反馈
    private LinearLayout ll_clear;//缓存清理
    private LinearLayout ll_changepwd;//修改密码
    private LinearLayout ll_aboutus;//关于我们
    private LinearLayout ll_invite;
    private LinearLayout ll_update;//版本更新

    private Button btn_logout;//注销

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // initView must run first, because initData writes into tv_invite_code and tv_cache_size,
        // which stay null until initView looks them up.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title_textview);
        titleView.setText("设置");
        ll_invite = (LinearLayout) findViewById(R.id.ll_invite);
        ll_invite.setOnClickListener(this);
        tv_invite_code = (TextView) findViewById(R.id.tv_invite_code);

        ll_msg_push = (LinearLayout) findViewById(R.id.ll_msg_push);
        ll_msg_push.setOnClickListener(this);
        ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
        ll_feedback.setOnClickListener(this);
        ll_clear = (LinearLayout) findViewById(R.id.ll_clear);
        ll_clear.setOnClickListener(this);
        // tv_cache_size is declared further down but assigned here; both initData and handler
        // write the cache size into it.
        tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);
        ll_changepwd = (LinearLayout) findViewById(R.id.ll_changepwd);
        ll_changepwd.setOnClickListener(this);
        ll_aboutus = (LinearLayout) findViewById(R.id.ll_aboutus);
        ll_aboutus.setOnClickListener(this);
        ll_update = (LinearLayout) findViewById(R.id.ll_update);
        ll_update.setOnClickListener(this);

        btn_logout = (Button) findViewById(R.id.btn_logout);

    }

    @Override
    protected void initData() {
        tv_invite_code.setText("邀请码：" + MyApplication.userData.getInvitationCode());
        // onCreate already runs on the UI thread, so runOnUiThread executes this at once. Any
        // exception while measuring the directory is only printed, and the text view keeps its
        // layout default.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    tv_cache_size.setText(DataCleanManager.getCacheSize(
                            StorageUtils.getOwnCacheDirectory(SettingActivity.this,
                                    getPackageName() + "/image/cache")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * The progress dialog is shown before the request and handed to the listener. On success, the
     * order is: clear stored user info, log out of chat, stop push, then open MainActivity and
     * finish so settings leaves the back stack. On failure, only the server's retmsg is shown, and
     * local login data is kept.
     */
    public void logout(View view) {
        showProgressDialog();
        OkHttpUtils.sendGet(tagName, "http://app.example/api/user/logout",
                new HttpResponseJsonListener<BaseData>(progressDialog) {
                    @Override
                    public void onResponseResult(BaseData data) {
                        SettingActivity.this.dismissProgressDialog();
                        if (data.isSuccess()) {
                            ToastUtils.show("注销成功");
                            MyApplication.getInstance().clearUserInfo();
                            // The callback only logs, and the code below runs without waiting for
                            // the chat logout to finish.
                            EMChatManager.getInstance().logout(true, new EMCallBack() {
                                @Override
                                public void onSuccess() {
                                    Log.e("LOGOUT", "success");
                                }

                                @Override
                                public void onError(int code, String message) {
                                    Log.e("LOGOUT", "onError");
                                }

                                @Override
                                public void onProgress(int progress, String status) {

                                }
                            });
                            cn.jpush.android.api.JPushInterface.stopPush(SettingActivity.this);
                            Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                            startActivity(intent);
                            SettingActivity.this.finish();
                        } else {
                            ToastUtils.show(data.getRetmsg());
                        }
                    }
                });
    }

    TextView tv_cache_size;

    /**
     * Created without a Looper argument, this Handler posts to the thread that built the activity.
     * Whatever message arrives, it recomputes the cache size, swallowing errors, and then
     * dismisses the dialog that the cache-clear branch opened.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                tv_cache_size.setText(DataCleanManager.getCacheSize(
                        StorageUtils.getOwnCacheDirectory(SettingActivity.this,
                                getPackageName() + "/image/cache")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            dismissProgressDialog();
        }
    };

    @Override
    public void onClick(View v) {
        // All branches share this Intent, and the setClass call in each branch picks the target
        // activity.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_invite:
                intent.setClass(this, InviteActivity.class);
                // The extra is the displayed text, prefix included: an invitation code "AB12" is
                // sent as "邀请码：AB12".
                intent.putExtra("inviteCode", tv_invite_code.getText().toString());
                break;
            case R.id.ll_msg_push://消息推送管理
                intent.setClass(this, MsgPushControlActivity.class);
                break;
            case R.id.ll_feedback://意见反馈,客服
                intent.setClass(this, ChatActivity.class);
                intent.putExtra("userId", "kefu001");
                // The kefu001 contact is saved only when EaseUserUtils has no record for it, so an
                // existing record is never replaced.
                if (EaseUserUtils.getUserInfo("kefu001") == null) {
                    UserProvider.saveUser(new MyEaseUser("kefu001", "示例客服", "2130903229", 0));
                }
                break;
            case R.id.ll_clear://缓存清理
                showProgressDialog();
                // Cleaning runs at once on the UI thread. sendEmptyMessage(0) then lets handler
                // refresh the size label and close the dialog shown just above.
                runOnUiThread(new Runnable() {
                    public void run() {
                        DataCleanManager.cleanCustomCache(StorageUtils.getOwnCacheDirectory(SettingActivity.this,
                                getPackageName() + "/image/cache"));
                        handler.sendEmptyMessage(0);
                    }
                });
                break;
            case R.id.ll_changepwd://修改密码
                intent.setClass(this, ChangePwdActivity.class);
                break;
            case R.id.ll_aboutus:
                intent.setClass(this, WebActivity.class);
                intent.putExtra("title", "关于我们");
                intent.putExtra("url", "http://app.example/static/aboutme/aboutme.html");
                break;
            case R.id.ll_update:
                showProgressDialog();
                // tagName and progressDialog go to CommonHttp, and this branch never dismisses the
                // dialog itself.
                CommonHttp.getLastVersion(false, tagName, progressDialog, null);
                break;
        }

        /**
         * 清理缓存和更新进行单独处理
         */
        if (v.getId() != R.id.ll_clear && v.getId() != R.id.ll_update) {
            startActivity(intent);
        }
    }
}
