/*
 * Shares one piece of content, whose id, type and title text arrive as intent extras; onCreate
 * builds a web link from the type and id. Each platform button passes its SHARE_MEDIA value to
 * startShare, which builds a ShareAction with the logo image and the shared umShareListener. A
 * reported success makes shareSuccess post the type and contentId to the server and toast the
 * answer, while errors and cancels only toast. onActivityResult forwards every activity result to
 * UMShareAPI.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.MyApplication;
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

/**
 * 第三方分享页面
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "ShareActivity";
    private String mAppName = "养宠无忧";
    private String mId;//分享内容的id
    private String mContent;//分享内容的主体
    private String mShareUrl;//分享内容的url
    //分享内容的种类1-问答2-文章3-商品
    private int mType;

    private TextView titleView;
    private TextView tv_wxcircle;
    private TextView tv_wx;
    private TextView tv_sina;
    private TextView tv_qqzone;
    private TextView tv_qq;
    private TextView tv_share_str;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // getExtras() is used without a check, so starting this activity without extras throws a
        // NullPointerException here.
        mId = getIntent().getExtras().getString("id");
        mType = getIntent().getExtras().getInt("type");
        mShareUrl = String.format("http://app.example/wap/share?type=%s&contentId=%s", mType, mId);

        mContent = getIntent().getExtras().getString("content");
        initView();
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title_textview);
        titleView.setText("分享");
        tv_share_str = (TextView) findViewById(R.id.tv_share_str);

        // A type matching none of the three constants leaves tv_share_str with its layout text.
        if (mType == Constants.TYPE_SHARE_KNOWLEDGE){
            tv_share_str.setText("将文章分享到");
        } else if (mType == Constants.TYPE_SHARE_QUESTION) {
            tv_share_str.setText("将问答分享到");
        } else if (mType == Constants.TYPE_SHARE_PORDUCT) {
            tv_share_str.setText("将商品分享到");
        }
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_wxcircle:
                startShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.tv_wx:
                startShare(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.tv_sina:
                startShare(SHARE_MEDIA.SINA);
                break;
            case R.id.tv_qqzone:
                startShare(SHARE_MEDIA.QZONE);
                break;
            case R.id.tv_qq:
                startShare(SHARE_MEDIA.QQ);
                break;
        }
    }

    /**
     * 进行分享
     */
    private void startShare(SHARE_MEDIA platform) {
        ShareAction shareAction = new ShareAction(this);
        shareAction.setPlatform(platform).setCallback(umShareListener)
                .withTitle(mContent)
                .withMedia(new UMImage(this, R.mipmap.logo));
        //针对新浪微博的特殊处理
        if (platform.equals(SHARE_MEDIA.SINA)) {
            shareAction.withText(mAppName+mShareUrl);
        } else {
            shareAction.withText(mAppName);
            shareAction.withTargetUrl(mShareUrl);
        }
        shareAction.share();
    }

    /**
     * 分享回调
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            shareSuccess();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ShareActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ShareActivity.this, "分享取消",Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 面向服务器的分享成功统计
     */
    final void shareSuccess() {
        Map<String, String> params = new HashMap<>();
        // The server receives the type as a decimal string built from mType, with the same id that
        // went into mShareUrl.
        params.put("type", "" + mType);//分享内容的种类1-问答2-文章3-商品
        params.put("contentId", mId);//分享内容的id

        OkHttpUtils.sendPostParam(tagName, "http://app.example/api/share/shareSuccess", params,
                new HttpResponseJsonListener<BaseData>() {
                    @Override
                    public void onResponseResult(BaseData baseData) {
                        if (baseData.isSuccess()){
                            MyApplication.getInstance().showToast("分享成功");
                        } else {
                            ToastUtils.show(baseData.getRetmsg());
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The superclass handling runs first, then the same request code, result code and data are
        // passed to the share SDK.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
