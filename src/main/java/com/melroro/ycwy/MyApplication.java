/*
 * Process-wide setup and shared login state. onCreate sets up Sugar, the image loader, the saved
 * login, chat profile lookup and location, in that order, and records each created activity so
 * finishActivity can close the newest one. The static userData, latitude and lontitude are read
 * and written from anywhere in the app. saveUserInfoPreference and initUserInfo write and read the
 * same preference keys, and clearUserInfo empties both the memory copy and the file; authHandler
 * runs clearUserInfo on message 1. initJPush is not called from onCreate and has to be called
 * separately.
 */
package com.melroro.ycwy;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.domain.EaseUser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melroro.ycwy.model.MyEaseUser;
import com.melroro.ycwy.model.UserData;
import com.melroro.ycwy.ui.activity.LoginActivity;
import com.melroro.ycwy.ui.easebroadcast.NewMessageBroadcastReceiver;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;
import com.melroro.ycwy.util.UserProvider;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.orm.SugarContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

public class MyApplication extends Application {
    /**
     * Assigned at the start of onCreate, so getInstance returns null if it is called before the
     * application object exists.
     */
    private static MyApplication instance;
    public static UserData userData;//当前登录用户,null为未登录
    /**
     * Both start at 0.0 and keep that value until the first non-null location fix arrives.
     */
    public static double latitude;
    public static double lontitude;
    /**
     * Holds activities in creation order: each is added when created and removed when destroyed,
     * so the last element is the newest activity still alive.
     */
    private List<Activity> activityList = new ArrayList<>();

    // 1:登录已失效,清除用户信息并跳转登录
    public Handler authHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so a background callback can send message 1 and the toast and
        // activity start still happen on the main thread. Any other what value is ignored.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                clearUserInfo();
                showToast("登录已失效，请重新登录");
                Intent intent = new Intent(MyApplication.this, LoginActivity.class);
                // Required because startActivity is called on the Application context, which has
                // no task of its own; Android throws without this flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    };

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init calls so anything they trigger can already reach getInstance.
        instance = this;
        // Sugar is set up before any record class, such as MyEaseUser or AnswerDraft, can be read
        // or saved.
        SugarContext.init(this);
        initImageLoader();
        initUserInfo();
        initEaseUI();
        initLocation();
        // Only the created and destroyed events are used; the other callbacks are empty.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityList.add(activity);
            }

            public void onActivityDestroyed(Activity activity) {
                activityList.remove(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    // 图片缓存目录与设置页计算、清理的目录相同;图片请求同样按ycwy.server转发
    private void initImageLoader() {
        // The disk cache has no size limit and sits under the package's own cache folder.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(StorageUtils.getOwnCacheDirectory(this, getPackageName() + "/image/cache")))
                .imageDownloader(new BaseImageDownloader(this) {
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        // Universal Image Loader uses this method only for network URIs; file,
                        // asset and drawable URIs go through other methods and are not rewritten.
                        return super.getStreamFromNetwork(OkHttpUtils.toServer(imageUri), extra);
                    }
                })
                .build();
        ImageLoader.getInstance().init(config);
    }

    // 环信头像、昵称从本地用户资料中取;收到新消息时通知并刷新消息列表
    private void initEaseUI() {
        // Registered on the application context and kept for the life of the process; it receives
        // the chat SDK's new-message broadcast action.
        registerReceiver(new NewMessageBroadcastReceiver(), new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
        EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            @Override
            public EaseUser getUser(String username) {
                MyEaseUser myEaseUser = UserProvider.getUser(username);
                // When there is no local profile for the username, null is returned and no
                // EaseUser is built.
                if (myEaseUser == null) {
                    return null;
                }
                EaseUser user = new EaseUser(username);
                user.setNick(myEaseUser.getNickName());
                user.setAvatar(myEaseUser.getAvatar());
                return user;
            }
        });
    }

    // 定位,附近诊所和路线规划以此为起点
    private void initLocation() {
        LocationClient locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Null fixes are skipped, so the previous coordinates stay in place.
                if (location != null) {
                    latitude = location.getLatitude();
                    lontitude = location.getLongitude();
                }
            }
        });
        // The client is held only in a local variable and is not stopped here; the registered
        // listener keeps receiving fixes.
        locationClient.start();
    }

    // 登录后开启推送
    public void initJPush() {
        // init must come before resumePush, which turns push back on if it was stopped earlier.
        JPushInterface.init(this);
        JPushInterface.resumePush(this);
    }

    // 启动时恢复已登录的用户
    private void initUserInfo() {
        SharedPreferences sp = getSharedPreferences(Constants.SHAREDPREFERENCES_MYUSERDATA, MODE_PRIVATE);
        String id = sp.getString(Constants.USERINFO.ID, "");
        // An empty id means no saved login; this is the default when the key is absent or after
        // clearUserInfo. In that case userData stays null.
        if (id.length() == 0) {
            return;
        }
        // The saved values are put into JSON so Gson can fill UserData. Each property name must
        // match a UserData field, because Gson silently drops keys that match no field.
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("sex", sp.getString(Constants.USERINFO.SEX, null));
        json.addProperty("headPicUrl", sp.getString(Constants.USERINFO.HEADPICURL, null));
        // authType falls back to 0 if it was never saved. The string keys fall back to null, and
        // Gson leaves those fields null.
        json.addProperty("authType", sp.getInt(Constants.USERINFO.TYPE, 0));
        json.addProperty("nickName", sp.getString(Constants.USERINFO.USERNAME, null));
        json.addProperty("phone", sp.getString(Constants.USERINFO.MOBLIE, null));
        json.addProperty("password", sp.getString(Constants.USERINFO.USERPASSWORD, null));
        json.addProperty("token", sp.getString(Constants.USERINFO.TOKEN, null));
        userData = new Gson().fromJson(json, UserData.class);
        Constants.USERTIP = id;
    }

    public void saveUserInfoPreference(UserData user) {
        // Writes the same keys that initUserInfo reads, with nickName stored under USERNAME and
        // phone under MOBLIE, so the two methods must change together. apply updates the in-memory
        // preferences at once, so an immediate read sees the new values. This method does not
        // assign userData; the caller has to set it.
        getSharedPreferences(Constants.SHAREDPREFERENCES_MYUSERDATA, MODE_PRIVATE).edit()
                .putString(Constants.USERINFO.ID, user.getId())
                .putString(Constants.USERINFO.SEX, user.getSex())
                .putString(Constants.USERINFO.HEADPICURL, user.getHeadPicUrl())
                .putInt(Constants.USERINFO.TYPE, user.getAuthType())
                .putString(Constants.USERINFO.USERNAME, user.getNickName())
                .putString(Constants.USERINFO.MOBLIE, user.getPhone())
                .putString(Constants.USERINFO.USERPASSWORD, user.getPassword())
                .putString(Constants.USERINFO.TOKEN, user.getToken())
                .apply();
        Constants.USERTIP = user.getId();
    }

    // 退出登录
    public void clearUserInfo() {
        userData = null;
        Constants.USERTIP = "";
        // clear removes every key in this preference file, not only the user fields written above.
        getSharedPreferences(Constants.SHAREDPREFERENCES_MYUSERDATA, MODE_PRIVATE).edit().clear().apply();
    }

    // 关闭当前页面(最后打开的Activity),如登录成功后关闭登录页
    public void finishActivity() {
        // Finishes the newest activity still alive, which is not necessarily the one on screen. It
        // does nothing when the list is empty.
        if (!activityList.isEmpty()) {
            activityList.get(activityList.size() - 1).finish();
        }
    }

    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    public int getVersionCode() {
        // Returns 0 when the package lookup throws.
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
