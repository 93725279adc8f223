/*
 * Shows a server page in a WebView inside this activity, using the "url" and "title" extras from
 * the launching intent. findview sets the view up once. It turns JavaScript on and the cache off,
 * keeps links to the page's own host inside the view, hands every other link to an outside app,
 * and copies the page's title into the title bar. Pages also get a "ycwynative" JavaScript object
 * for reading the signed-in user and opening login. onResume loads the page each time the activity
 * returns to the front, so coming back from login reloads it with the current credentials.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melroro.ycwy.Constants;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.model.HeaderData;
import com.melroro.ycwy.util.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

public class WebActivity extends BaseActivity {
    private String mTitle;
    private String mUrl;
    private WebView wvWeb;
    private SharedPreferences sp;
    TextView title_textview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        // The intent must carry extras. The "url" value is passed through OkHttpUtils.toServer
        // both before loading and before each host comparison.
        mUrl = getIntent().getExtras().getString("url");
        mTitle = getIntent().getExtras().getString("title");
        findview();
    }

    private void findview() {
        title_textview= (TextView) findViewById(R.id.title_textview);
        wvWeb= (WebView) findViewById(R.id.wv_web);
        WebSettings wSet = wvWeb.getSettings();
        wSet.setJavaScriptEnabled(true);
        wSet.setDefaultTextEncodingName("UTF-8");
        wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvWeb.setVerticalScrollBarEnabled(false);//设置垂直滚动条不显示
        // 只有打开的页面所在的站点在这里跳转(可调用ycwynative),其他链接交给浏览器
        wvWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = Uri.parse(url).getAuthority();
                // Compares authorities, which are the host plus any port, so "a.com:8080" and
                // "a.com" count as different. A URL with no authority falls through to the
                // external intent.
                if (host != null && host.equals(Uri.parse(OkHttpUtils.toServer(mUrl)).getAuthority())) {
                    return false;
                }
                // Returning true after launching ACTION_VIEW stops the WebView from navigating to
                // that link itself.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });
        wvWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                title_textview.setText(title);
            }
        });
        // Methods marked @JavascriptInterface on this object become callable from page scripts as
        // ycwynative.methodName().
        wvWeb.addJavascriptInterface(new MyJavascriptInterface(this),"ycwynative");
    }

    public class MyJavascriptInterface{
        Context mContext;
        MyJavascriptInterface(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public String getUserInfo(){
            return JSON.toJSONString(MyApplication.userData);
        }

        @JavascriptInterface
        public String getAuthInfo(){
            HeaderData headerData = new HeaderData();
            if (MyApplication.userData == null){
                headerData.setUserId("");
                headerData.setToken("");
            }else{
                headerData.setUserId(MyApplication.userData.getId());
                headerData.setToken(MyApplication.userData.getToken());
            }
            headerData.setVersion(Constants.VERSION);
            headerData.setTerminal("1");
            return JSON.toJSONString(headerData);
        }

        @JavascriptInterface
        public void openLoginWindow(){
            Intent intent = new Intent(WebActivity.this,LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Builds the single Authorization header as JSON holding the user id, token, Constants.VERSION
     * and terminal "1".
     */
    private Map<String, String> getHeader(){
        Map<String, String> header = new HashMap<String, String>();
        HeaderData headerData = new HeaderData();
        if (MyApplication.userData == null){
            headerData.setUserId("");
            headerData.setToken("");
        }else{
            headerData.setUserId(MyApplication.userData.getId());
            headerData.setToken(MyApplication.userData.getToken());
        }
        headerData.setVersion(Constants.VERSION);
        headerData.setTerminal("1");
        header.put("Authorization",JSON.toJSONString(headerData));
        return header;
    }

    @Override
    protected void onResume() {
        super.onResume();
        wvWeb.loadUrl(OkHttpUtils.toServer(mUrl), getHeader());
    }
}
