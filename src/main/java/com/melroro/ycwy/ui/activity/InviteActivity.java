/*
 * Lets the user share an invitation to one of five social platforms through the Umeng share SDK.
 * onCreate reads an id, a type and an invite code from the launching Intent and sets the download
 * link. Each button click maps to one SHARE_MEDIA value and goes to startShare, which builds a
 * title holding the invite code, adds the logo and the link, and reports the outcome as a toast
 * through umShareListener. shareSuccess posts the type and id to the server's share endpoint.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.BaseData;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

public class InviteActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "InviteActivity";
    private TextView titleView;
    private TextView tv_wxcircle;
    private TextView tv_wx;
    private TextView tv_sina;
    private TextView tv_qqzone;
    private TextView tv_qq;//邀请分享平台
    private String mAppName = "养宠无忧";
    private String mShareUrl;
    private String mInviteCode;//邀请码

    /**
     * mId and mType are read only by shareSuccess, where they are sent as contentId and type.
     */
    private String mId;
    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        // getExtras() must not be null, so the Intent has to carry extras; a missing key just
        // leaves the field null.
        mId = getIntent().getExtras().getString("id");
        mType = getIntent().getExtras().getString("type");
        mInviteCode = getIntent().getExtras().getString("inviteCode");
        // The same link serves every platform: it is appended to the text for Sina and set as the
        // target URL for the others.
        mShareUrl = "http://service.example/wap/download";
        initView();
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title_textview);
        titleView.setText("邀请");
        //分享
        tv_wxcircle = (TextView) findViewById(R.id.tv_wxcircle);
        tv_wxcircle.setOnClickListener(this);
        tv_wx = (TextView) findViewById(R.id.tv_wx);
        tv_wx.setOnClickListener(this);
        tv_sina = (TextView) findViewById(R.id.tv_sina);
        tv_sina.setOnClickListener(this);
        tv_qqzone = (TextView) findViewById(R.id.tv_qqzone);
        tv_qqzone.setOnClickListener(this);
        tv_qq = (TextView) findViewById(R.id.tv_qq);
        tv_qq.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wxcircle:// 微信朋友圈
                startShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.tv_wx:// 微信好友
                startShare(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.tv_sina:// 新浪微博
                startShare(SHARE_MEDIA.SINA);
                break;
            case R.id.tv_qqzone:// QQ空间
                startShare(SHARE_MEDIA.QZONE);
                break;
            case R.id.tv_qq://QQ好友
                startShare(SHARE_MEDIA.QQ);
                break;
        }
    }

    /**
     * Toast shown by outcome: success, failure or cancel; the platform argument is ignored.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.show("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(InviteActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(InviteActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 执行分享
     */
    private void startShare(SHARE_MEDIA shareMedia) {
        // The invite code is joined in as it is, so a null code would appear as the text "null".
        String titleStr = "推荐《养宠无忧》，专业加私人定制，使用推荐码【" + mInviteCode + "】更有积分奖励";
        ShareAction shareAction = new ShareAction(this);
        shareAction.setPlatform(shareMedia).setCallback(umShareListener)
                .withTitle(titleStr)
                .withMedia(new UMImage(this, R.mipmap.logo));
        // For Sina the link is appended to the text; the other platforms get the app name as text
        // and the link as a separate target URL.
        if (shareMedia.equals(SHARE_MEDIA.SINA)) {
            shareAction.withText(mAppName + mShareUrl);
        } else {
            shareAction.withText(mAppName);
            shareAction.withTargetUrl(mShareUrl);
        }
        shareAction.share();
    }

    /**
     * 分享成功，上报服务器
     */
    private void shareSuccess() {
        Map<String, String> params = new HashMap<>();
        params.put("type", mType);
        params.put("contentId", mId);
        OkHttpUtils.sendPostParam(tagName, "http://service.example/api/share/shareSuccess", params, new HttpResponseJsonListener<BaseData>() {
            @Override
            public void onResponseResult(BaseData baseData) {
                // On a failed report the server's own message is shown instead.
                if (baseData.isSuccess())
                    ToastUtils.show("分享成功");
                else
                    ToastUtils.show(baseData.getRetmsg());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to UMShareAPI, which needs it to finish platform logins and shares
        // that come back through an activity result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
