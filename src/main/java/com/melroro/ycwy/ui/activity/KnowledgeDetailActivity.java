/*
 * Shows one knowledge article, looked up by the id that the launching intent carries under "id".
 * It renders the title, a source-and-date line and the HTML body, and offers a popup for
 * collecting, sharing or closing. onCreate binds the views and calls getOneKnowledge, whose
 * callback stores the result in mKnowledgeData and calls initData. initData fills the views and
 * builds the popup, or closes the screen if no article is held. The popup's collect actions pass
 * the handler to CommonHttp, and any message the handler receives repeats the fetch, which
 * rebuilds both views and popup.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.GsonKnowledgeData;
import com.melroro.ycwy.model.KnowledgeData;
import com.melroro.ycwy.util.CommonHttp;
import com.melroro.ycwy.util.DateUtils;
import com.melroro.ycwy.util.DenisyUtil;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class KnowledgeDetailActivity extends BaseActivity {
    private static final String TAG = "KnowledgeDetailActivity";
    private TextView titleView;
    private ScrollView sv_container;
    private TextView tv_title;
    private TextView tv_time;
    private WebView tv_desc;
    private WebSettings webSettings;
    ImageView title_right_image;
    KnowledgeData mKnowledgeData;
    private String mId;
    /**
     * Every message, whatever its content, triggers a fresh fetch of the same article. The fresh
     * fetch refreshes mKnowledgeData, so the popup's collect label follows the current collection
     * state.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getOneKnowledge();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_detail);
        mId = getIntent().getExtras().getString("id");
        initView();
        getOneKnowledge();
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title_textview);
        titleView.setText("每日知识");

        title_right_image = (ImageView) findViewById(R.id.title_right_image);
        title_right_image.setVisibility(View.VISIBLE);
        title_right_image.setImageResource(R.mipmap.icon_more);
        title_right_image.setPadding(10, 10, 10, 10);
        title_right_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is built once the article has loaded.
                if (null == oprPopupWindow) {
                    return;
                }
                if (oprPopupWindow.isShowing()) {
                    oprPopupWindow.dismiss();
                    ivOverlay.setVisibility(View.GONE);
                } else {
                    int[] pos = new int[2];
                    title_right_image.getLocationOnScreen(pos);
                    ivOverlay.setVisibility(View.VISIBLE);
                    // Anchors the popup to the top-right corner, 5 dp in from the right edge. Its
                    // vertical offset is twice the icon's on-screen top minus 5 dp: for an icon
                    // top at 60 px and dip2px(5) giving 10, the offset is 110 px.
                    oprPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, DenisyUtil.dip2px(5), pos[1] * 2 - DenisyUtil.dip2px(5));
                }
            }
        });
        sv_container = (ScrollView) findViewById(R.id.sv_container);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_desc = (WebView) findViewById(R.id.tv_desc);
        // Kept in a field so onResume can set the default font size again after the views are
        // bound.
        webSettings = tv_desc.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        tv_desc.setVerticalFadingEdgeEnabled(false);
        tv_desc.setHorizontalScrollBarEnabled(false);
        tv_desc.setVerticalScrollBarEnabled(false);
        // The overlay is shown and hidden alongside the popup, by the title icon and by every
        // popup action.
        ivOverlay = (ImageView) findViewById(R.id.overlay);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume. The WebView scales this size by the screen density itself.
        webSettings.setDefaultFontSize(14);
    }

    PopupWindow oprPopupWindow;
    ImageView ivOverlay;

    /**
     * Rebuilt on every initData call, replacing the earlier popup. mKnowledgeData must be non-null
     * here, because the collect label and the share extras read from it.
     */
    private void initPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.show_filter_dialog, null);
        oprPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // 点击窗口外部,窗口消失
        oprPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Together with the background drawable and focusable, this lets a touch outside the popup
        // dismiss it. The dismiss listener then hides the overlay.
        oprPopupWindow.setOutsideTouchable(true);
        oprPopupWindow.setFocusable(true);
        oprPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivOverlay.setVisibility(View.GONE);
            }
        });
        TextView tvCollect = (TextView) view.findViewById(R.id.tv_collect);
        // A non-null collection id means the article is already collected, so the same view
        // becomes the cancel action and is given that id.
        if (null != mKnowledgeData.getCollectionId()){
            tvCollect.setText("取消收藏");
            tvCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showProgressDialog();
                    CommonHttp.cancleCollect(tagName,progressDialog,mKnowledgeData.getCollectionId(),handler);
                    ivOverlay.setVisibility(View.GONE);
                    oprPopupWindow.dismiss();
                }
            });
        }else{
            tvCollect.setText("收藏");
            tvCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showProgressDialog();
                    // The literal "2" is passed through as CommonHttp.collect's third argument,
                    // beside the article id.
                    CommonHttp.collect(tagName,progressDialog,"2",mKnowledgeData.getId(),handler);
                    ivOverlay.setVisibility(View.GONE);
                    oprPopupWindow.dismiss();
                }
            });
        }


        TextView tvShare = (TextView) view.findViewById(R.id.tv_share);
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(KnowledgeDetailActivity.this, ShareActivity.class);
                intent.putExtra("id", mKnowledgeData.getId());
                intent.putExtra("type", Constants.TYPE_SHARE_KNOWLEDGE);
                intent.putExtra("content", mKnowledgeData.getTitle());
                startActivity(intent);
                ivOverlay.setVisibility(View.GONE);
                oprPopupWindow.dismiss();
            }
        });
        TextView tvReport = (TextView) view.findViewById(R.id.tv_report);
        // Only collect, share and cancel are offered on this screen, so the report entry stays
        // hidden.
        tvReport.setVisibility(View.GONE);
        TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivOverlay.setVisibility(View.GONE);
                oprPopupWindow.dismiss();
            }
        });
    }

    @Override
    protected void initData() {
        // Also reached when a request fails on the first load, because mKnowledgeData is then
        // still null. A failure after an earlier success keeps the old article and redraws it.
        if (null == mKnowledgeData) {
            ToastUtils.show("该知识不存在");
            finish();
        } else {
            tv_title.setText(mKnowledgeData.getTitle());
            // The line is built from two optional parts, e.g. a null source and a set date give
            // just "2024/05/01 09:30"-style text. A missing date leaves only "摘自" plus the source
            // and four spaces.
            String from = null == mKnowledgeData.getFrom() ? "" : "摘自" + mKnowledgeData.getFrom() + "    ";
            String createDate = null == mKnowledgeData.getCreateDate() ? "" : DateUtils.date2String(mKnowledgeData.getCreateDate(), "yyyy/MM/dd HH:mm");
            tv_time.setText(from + createDate);
            // The charset is carried inside the MIME type and the encoding argument is null, so
            // the HTML body is read as UTF-8 text.
            tv_desc.loadData(mKnowledgeData.getContent(), "text/html; charset=UTF-8", null);
            initPopupWindow();
        }
    }

    final void getOneKnowledge() {
        showProgressDialog();
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("knowledgeId", mId);
        // The progress dialog is handed to the listener as well as shown here. The callback
        // dismisses it before handling the result.
        OkHttpUtils.sendGetWithParam(tagName, "http://api.example/api/knowledge/info", mapParams, new HttpResponseJsonListener<GsonKnowledgeData>(progressDialog) {
            @Override
            public void onResponseResult(GsonKnowledgeData result) {
                dismissProgressDialog();
                if (result.isSuccess()) {
                    mKnowledgeData = result.getExtra();
                } else {
                    ToastUtils.show(result.getRetmsg());
                }
                // Runs on success and on failure alike, so initData decides between showing the
                // article and finishing.
                initData();
            }
        });
    }
}
