/*
 * Common base for the app's screens. onCreate records the concrete class name as tagName and the
 * display size in pixels. Subclasses then set their own layout and override initView and initData,
 * which are empty here. The class also holds one lazily created LoadingDialog per activity for the
 * show and dismiss helpers. It adds a keyboard hider, resource shortcuts, and a one-time guide
 * image remembered per activity class in shared preferences.
 */
package com.melroro.ycwy.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.melroro.ycwy.ui.widget.LoadingDialog;

/**
 * 基础activity
 */
public class BaseActivity extends AppCompatActivity {

    public LoadingDialog progressDialog;
    /**
     * Fully qualified name of the concrete class; subclasses pass it as the first argument of
     * their OkHttpUtils calls.
     */
    public String tagName;
    public int windowWidth;
    public int windowHeight;

    int w = View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED);
    int h = View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED);

    /**
     * 不在这里setContentView，子类要在super.onCreate之后、setContentView之前请求窗口特性。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagName = this.getClass().getName();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        windowWidth = dm.widthPixels;
        windowHeight = dm.heightPixels;
    }

    protected void initView() {
    }

    protected void initData() {
    }

    /**
     * 标题栏返回键
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * 显示进度条
     */
    void showProgressDialog() {
        if (progressDialog == null) {
            // Created on first use and reused after that. Until then the field is null, and that
            // null is what MainActivity.onCreate passes on.
            progressDialog = new LoadingDialog(this, false);
        }
        progressDialog.show();
    }

    /**
     * 隐藏进度条。没显示过也可以调；finish时也照样关掉，免得窗口泄漏。
     */
    void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 隐藏软键盘
     */
    void hideKeyboard() {
        // Does nothing when the window is set to keep the keyboard hidden. With no focused view
        // there is no window token to hide the keyboard from.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    int getResourcesColor(int id) {
        return getResources().getColor(id);
    }

    String getResourcesString(int id, Object... formatArgs) {
        return getResources().getString(id, formatArgs);
    }

    /**
     * 第一次进这个页面时在最上面盖一张引导图，点一下消失，以后不再显示（每个页面记一次）。
     */
    void setGuideResId(int resId) {
        final SharedPreferences preferences = getSharedPreferences("sharedpreferences_other", MODE_PRIVATE);
        // One key per concrete activity class, so each screen that uses this keeps its own seen
        // flag.
        final String key = "guide_" + this.getClass().getName();
        if (preferences.getBoolean(key, false)) {
            return;
        }
        ImageView guide = new ImageView(this);
        guide.setImageResource(resId);
        guide.setScaleType(ImageView.ScaleType.FIT_XY);
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) v.getParent()).removeView(v);
                // The flag is written only on a tap. Leaving the screen without tapping shows the
                // guide again next time.
                preferences.edit().putBoolean(key, true).apply();
            }
        });
        // Layered above the content already set, filling the whole window until it is tapped.
        addContentView(guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
