/*
 * Hosts the four bottom tabs as fragments in one container; the message tab is split into system
 * messages and about-me. selectTab puts tabs 2 and 3 behind login, recolors the labels and lazily
 * creates the target fragment. showFragment then hides the current fragment and shows or adds the
 * new one. Login state is cached in isLogin, and when onNewIntent sees it change, all fragments
 * are removed and rebuilt. Unread counts are fetched on every resume and on every refresh
 * broadcast. A static field exposes the running instance to other code.
 */
package com.melroro.ycwy.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.GsonUnReadNumData;
import com.melroro.ycwy.ui.fragment.AboutMeFragment;
import com.melroro.ycwy.ui.fragment.HomeFragment;
import com.melroro.ycwy.ui.fragment.MineFragment;
import com.melroro.ycwy.ui.fragment.QuestionFragment;
import com.melroro.ycwy.ui.fragment.SystemMsgFragment;
import com.melroro.ycwy.util.CommonHttp;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

/**
 * 主页:首页、问答、消息、我的四个tab。消息和我的需要登录。
 * singleTask:登录、退出登录后回到这里,由onNewIntent刷新登录状态
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Points at the most recently created instance. onDestroy clears it only if it still points at
     * this one, so an older instance being destroyed cannot wipe out a newer one.
     */
    public static MainActivity mainInstence;
    private TextView[] tabs;
    private TextView tv_sys_msg, tv_about_me;
    private LinearLayout ll_msg_tabs;
    private HomeFragment homeFragment;
    private QuestionFragment questionFragment;
    private SystemMsgFragment systemMsgFragment;
    private AboutMeFragment aboutMeFragment;
    private MineFragment mineFragment;
    private Fragment currentFragment;
    /**
     * Index of the last tab that passed the login check; a refused selection leaves it unchanged.
     */
    int currentTab;
    boolean showAboutMe;//消息tab显示与我相关
    boolean isLogin;

    /**
     * 收到新消息(NewMessageBroadcastReceiver)后刷新未读数和消息列表
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getUnReadCount();
            // getView() is null until the fragment has built its view, so refresh runs only once
            // the list exists.
            if (systemMsgFragment != null && systemMsgFragment.getView() != null) {
                systemMsgFragment.refresh();
            }
            if (AboutMeFragment.aboutMeFragment != null) {
                AboutMeFragment.aboutMeFragment.refresh();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainInstence = this;
        // Snapshot that onNewIntent compares with the current user to detect a login or logout.
        isLogin = MyApplication.userData != null;
        initView();
        clearFragments();//重建时不用系统恢复的页面
        // Always starts on the home tab, whatever tab was showing before a rebuild.
        selectTab(0);
        registerReceiver(refreshReceiver, new IntentFilter("com.melroro.ycwy.MESSAGE_REFRESH"));
        // 后台检查更新
        CommonHttp.getLastVersion(true, tagName, progressDialog, null);
    }

    @Override
    protected void initView() {
        // The array order matches indexes 0 to 3 in selectTab and onClick. tabs[2] is the message
        // tab whose label getUnReadCount sets.
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_tab_home), (TextView) findViewById(R.id.tv_tab_question),
                (TextView) findViewById(R.id.tv_tab_msg), (TextView) findViewById(R.id.tv_tab_mine)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        ll_msg_tabs = (LinearLayout) findViewById(R.id.ll_msg_tabs);
        tv_sys_msg = (TextView) findViewById(R.id.tv_sys_msg);
        tv_sys_msg.setOnClickListener(this);
        tv_about_me = (TextView) findViewById(R.id.tv_about_me);
        tv_about_me.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 登录或退出登录后:去掉已有页面重新加载,退出后回到首页
        if (isLogin != (MyApplication.userData != null)) {
            isLogin = MyApplication.userData != null;
            clearFragments();
            // Example: a guest on the question tab (currentTab 1) taps Mine and is sent to log in.
            // After login they land back on tab 1, because the refused selectTab(3) left
            // currentTab at 1.
            selectTab(isLogin ? currentTab : 0);
        }
    }

    private void clearFragments() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Covers every fragment the manager holds, including any it restored itself after a
        // rebuild.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            ft.remove(fragment);
        }
        // The commit runs at once and is allowed after state save. The fields are nulled next, so
        // the following selectTab creates fresh fragments in an empty container.
        ft.commitNowAllowingStateLoss();
        homeFragment = null;
        questionFragment = null;
        systemMsgFragment = null;
        aboutMeFragment = null;
        mineFragment = null;
        currentFragment = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so counts update after coming back from a chat or login screen.
        getUnReadCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
        if (mainInstence == this) {
            mainInstence = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_home:
                selectTab(0);
                break;
            case R.id.tv_tab_question:
                selectTab(1);
                break;
            case R.id.tv_tab_msg:
                selectTab(2);
                break;
            case R.id.tv_tab_mine:
                selectTab(3);
                break;
            case R.id.tv_sys_msg:
                // The sub-tab choice is kept, so a later tap on the message tab reopens whichever
                // sub-list was picked last.
                showAboutMe = false;
                selectTab(2);
                break;
            case R.id.tv_about_me:
                showAboutMe = true;
                selectTab(2);
                break;
        }
    }

    /**
     * 跳转到问答tab(推送、系统消息里的问题推荐)
     */
    public void go2QuestionTab() {
        // The fragment is switched first. Starting this activity again, with the singleTask mode
        // noted above, brings the existing instance forward through onNewIntent.
        selectTab(1);
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * 切换tab,消息和我的未登录时去登录
     */
    void selectTab(int index) {
        // Indexes 2 and 3 need a logged-in user. A refused call changes nothing, not even
        // currentTab.
        if (index >= 2 && MyApplication.userData == null) {
            ToastUtils.show("请先登录");
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        currentTab = index;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResourcesColor(i == index ? R.color.main_color : R.color.text_level_two));
        }
        ll_msg_tabs.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
        switch (index) {
            case 0:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                }
                showFragment(homeFragment);
                break;
            case 1:
                if (questionFragment == null) {
                    questionFragment = new QuestionFragment();
                }
                showFragment(questionFragment);
                break;
            case 2:
                // Only the sub-tab colors change here; both sub-tab labels stay visible because
                // ll_msg_tabs is shown for index 2.
                tv_sys_msg.setTextColor(getResourcesColor(showAboutMe ? R.color.text_level_two : R.color.main_color));
                tv_about_me.setTextColor(getResourcesColor(showAboutMe ? R.color.main_color : R.color.text_level_two));
                if (showAboutMe) {
                    if (aboutMeFragment == null) {
                        aboutMeFragment = new AboutMeFragment();
                    }
                    showFragment(aboutMeFragment);
                } else {
                    if (systemMsgFragment == null) {
                        systemMsgFragment = new SystemMsgFragment();
                    }
                    showFragment(systemMsgFragment);
                }
                break;
            // Any index other than 0, 1 or 2 lands here and shows the mine tab.
            default:
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                }
                showFragment(mineFragment);
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        // Selecting the tab already shown builds no transaction.
        if (fragment == currentFragment) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
        // Each fragment is added once and after that only hidden or shown, so it keeps its view
        // and state across tab switches until clearFragments runs.
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(R.id.fl_content, fragment);
        }
        ft.commitNowAllowingStateLoss();
        currentFragment = fragment;
    }

    /**
     * 未读消息数,显示在消息tab上
     */
    private void getUnReadCount() {
        // When logged out only the main label is reset; the two sub-tab labels keep their last
        // counts.
        if (MyApplication.userData == null) {
            tabs[2].setText("消息");
            return;
        }
        OkHttpUtils.sendGet(tagName, Constants.GETUNREADMSGCOUNT, new HttpResponseJsonListener<GsonUnReadNumData>() {
            @Override
            public void onResponseResult(GsonUnReadNumData result) {
                // A failed result leaves all three labels as they were.
                if (result.isSuccess()) {
                    // Example: 3 unread notices and 2 about-me give 系统消息(3), 与我相关(2) and 消息(5). A
                    // count of zero drops the number from its label.
                    int notice = result.getExtra().getUnReadNoticeCount();
                    int aboutMe = result.getExtra().getUnreadAboutMeCount();
                    tv_sys_msg.setText(notice > 0 ? "系统消息(" + notice + ")" : "系统消息");
                    tv_about_me.setText(aboutMe > 0 ? "与我相关(" + aboutMe + ")" : "与我相关");
                    tabs[2].setText(notice + aboutMe > 0 ? "消息(" + (notice + aboutMe) + ")" : "消息");
                }
            }
        });
    }
}
