/*
 * Lets the signed-in user change their password. resetPwd, which takes the clicked View, is where
 * the flow starts. It calls judgeSubmit, which reads the three inputs into the oldPwd, newPwd and
 * repeatNewPwd fields. It then posts the MD5 hashes of the old and new passwords. The response
 * callback reads newPwd again to update the cached user data before closing the screen.
 */
package com.melroro.ycwy.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.BaseData;
import com.melroro.ycwy.util.MD5Util;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ChangePwdActivity extends BaseActivity{
    private static final String TAG = "ChangePwdActivity";
    private TextView titleView;
    private TextView tv_old_pwd;
    private EditText et_old_pwd;
    private TextView tv_new_pwd;
    private EditText et_new_pwd;
    private TextView tv_repeat_new_pwd;
    private EditText et_repeat_new_pwd;
    private Button btn_submit;
    private String oldPwd;
    String newPwd;
    private String repeatNewPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        initView();
        initData();
    }

    @Override
    protected void initView(){
        titleView = findViewById(R.id.title_textview);
        titleView.setText("设置");

        tv_old_pwd = findViewById(R.id.tv_old_pwd);
        et_old_pwd = findViewById(R.id.et_old_pwd);
        tv_new_pwd = findViewById(R.id.tv_new_pwd);
        et_new_pwd = findViewById(R.id.et_new_pwd);
        tv_repeat_new_pwd = findViewById(R.id.tv_repeat_new_pwd);
        et_repeat_new_pwd = findViewById(R.id.et_repeat_new_pwd);
        btn_submit = findViewById(R.id.btn_submit);
    }

    @Override
    protected void initData(){

    }

    /**
     * Reads and trims all three inputs into fields that resetPwd hashes later, then checks them in
     * order: old, new and repeat must each be non-empty, and new must equal repeat exactly. The
     * first failing check shows its toast and returns false, so only one message appears. For
     * example, old "a", new "b" and repeat "c" pass the empty checks and fail on the mismatch.
     */
    private boolean judgeSubmit(){
        boolean result = false;
        oldPwd = et_old_pwd.getText().toString().trim();
        newPwd = et_new_pwd.getText().toString().trim();
        repeatNewPwd = et_repeat_new_pwd.getText().toString().trim();
        if(TextUtils.isEmpty(oldPwd)){
            ToastUtils.show("旧密码不能为空");
        }else if(TextUtils.isEmpty(newPwd)){
            ToastUtils.show("新密码不能为空");
        }else if(TextUtils.isEmpty(repeatNewPwd)){
            ToastUtils.show("确认密码不能为空");
        }else if(!newPwd.equals(repeatNewPwd)){
            ToastUtils.show("两次密码输入不一致");
        }else {
            result = true;
        }
        return result;
    }
    /**
     * Hides the keyboard first, and does nothing more if validation fails. Otherwise it shows the
     * progress dialog, which is also handed to the listener, and sends both passwords only as MD5
     * hashes under the keys shown.
     */
    public void resetPwd(View view){
        hideKeyboard();
        if(judgeSubmit()){
            showProgressDialog();
            Map<String,String> params = new HashMap();
            params.put("oldPwd", MD5Util.md5(oldPwd));
            params.put("newsPwd", MD5Util.md5(newPwd));
            OkHttpUtils.sendPostParam(tagName, "http://app-api.example/api/user/changePassword", params, new HttpResponseJsonListener<BaseData>(progressDialog) {
                @Override
                public void onResponseResult(BaseData response) {
                    dismissProgressDialog();
                    if (response.isSuccess()) {
                        dismissProgressDialog();
                        ToastUtils.show("修改密码成功");
                        // On success the cached user record stores the MD5 of the new password,
                        // the same value that was sent, and the screen closes. On failure the
                        // server's message is shown and the screen stays open.
                        MyApplication.userData.setPassword(MD5Util.md5(newPwd));
                        finish();
                    } else {
                        ToastUtils.show(response.getRetmsg());
                    }
                }
            });
        }
    }
}
