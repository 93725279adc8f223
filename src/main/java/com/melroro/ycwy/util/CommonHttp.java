/*
 * Static helpers that each send one request through OkHttpUtils to the app server and act on the
 * parsed JSON reply in the listener callback. The profile fetch replaces the global
 * MyApplication.userData, persists it, and mirrors the nickname into the chat service and the
 * local user store. Report, collect, cancel-collect and praise post their parameters and dismiss
 * the given dialog; on success they show a toast and send message 0 to the optional handler. The
 * version check compares the server build code with the installed one and may open UpdateActivity.
 * Server errors are shown from the reply's retmsg.
 */
package com.melroro.ycwy.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.easemob.chat.EMChatManager;
import com.melroro.ycwy.Constants;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.APKInfoData;
import com.melroro.ycwy.model.BaseData;
import com.melroro.ycwy.model.GsonUserData;
import com.melroro.ycwy.model.MyEaseUser;
import com.melroro.ycwy.model.UserData;
import com.melroro.ycwy.ui.activity.UpdateActivity;
import com.melroro.ycwy.ui.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class CommonHttp {
    /**
     * Last profile parsed by getUserInfo; it is written only from that callback and is then shared
     * as MyApplication.userData.
     */
    static UserData userData;

    public static void getUserInfo(String tag, final LoadingDialog dialog) {

        Map<String, String> params = new HashMap();
        // Needs a logged-in MyApplication.userData, since its id selects whose profile is fetched.
        params.put("userId", MyApplication.userData.getId());
        OkHttpUtils.sendGetWithParam(tag, "http://api.appserver.example/api/userCenter/info", params,
                new HttpResponseJsonListener<GsonUserData>() {

                    @Override
                    public void onResponseResult(GsonUserData result) {
                        if (result.isSuccess()) {

                            userData = result.getExtra();

                            if (userData != null) {
                                // Password and token are copied from the current user into the
                                // fresh profile before it replaces the global, so the cached
                                // credentials carry over and are saved with it.
                                userData.setPassword(MyApplication.userData.getPassword());
                                userData.setToken(MyApplication.userData.getToken());

                                // The swap and the save happen before the chat update, so the
                                // thread below reads the new nickname.
                                MyApplication.userData = userData;
                                MyApplication.getInstance().saveUserInfoPreference(MyApplication.userData);
                                Log.e("EMChat", "EMChatManager.getInstance()" + EMChatManager.getInstance());
                                Log.e("EMChat", "MyApplication.userData.getNickName()" + MyApplication.userData.getNickName());
                                // The chat nickname update runs on its own thread rather than in
                                // this callback; any exception is dropped, which leaves the chat
                                // nick unchanged.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            EMChatManager.getInstance().updateCurrentUserNick(MyApplication.userData.getNickName());
                                        } catch (Exception e) {
                                        }
                                    }
                                }.start();

                                // Also records the id, nickname, head picture and auth type
                                // through UserProvider.
                                UserProvider.saveUser(new MyEaseUser(userData.getId(), userData.getNickName(), userData.getHeadPicUrl(), userData.getAuthType()));
                            } else {
                                // A successful reply that carries no profile sends message 1 to
                                // the application's authHandler instead.
                                MyApplication.getInstance().authHandler.sendEmptyMessage(1);
                            }
                        } else {
                            ToastUtils.show(result.getRetmsg());
                        }
                    }

                });

    }

    public static void report(String tag, final LoadingDialog dialog, String reportType, String reportTargetId, String reportContent, final Handler handler) {
        Map<String, String> params = new HashMap();
        params.put("reportType", reportType);
        params.put("reportTargetId", reportTargetId);
        params.put("reportContent", reportContent);

        OkHttpUtils.sendPostParam(tag, "http://api.appserver.example/api/report", params,
                new HttpResponseJsonListener<BaseData>(dialog) {

                    @Override
                    public void onResponseResult(BaseData result) {
                        // dialog must be non-null, because it is dismissed on every parsed reply,
                        // whether it succeeded or not.
                        dialog.dismiss();
                        if (result.isSuccess()) {
                            MyApplication.getInstance().showToast("举报成功");
                            // The handler is optional; when one is given, it receives message 0
                            // only on success.
                            if (handler != null) {
                                handler.sendEmptyMessage(0);
                            }
                        } else {
                            ToastUtils.show(result.getRetmsg());
                        }
                    }

                });

    }

    /**
     * type and contentId are sent as given, with the same dialog, toast and handler contract as
     * report.
     */
    public static void collect(String tag, final LoadingDialog dialog, String type, String contentId, final Handler handler) {
        Map<String, String> params = new HashMap();
        params.put("type", type);
        params.put("contentId", contentId);

        OkHttpUtils.sendPostParam(tag, "http://api.appserver.example/api/collect", params,
                new HttpResponseJsonListener<BaseData>(dialog) {

                    @Override
                    public void onResponseResult(BaseData result) {
                        dialog.dismiss();
                        if (result.isSuccess()) {
                            MyApplication.getInstance().showToast("收藏成功");
                            if (handler != null) {
                                handler.sendEmptyMessage(0);
                            }
                        } else {
                            ToastUtils.show(result.getRetmsg());
                        }
                    }

                });
    }

    /**
     * Cancels by the collection record's id, not by the content id that collect sends.
     */
    public static void cancleCollect(String tag, final LoadingDialog dialog, String collectionId, final Handler handler) {
        Map<String, String> params = new HashMap();
        params.put("collectionId", collectionId);

        OkHttpUtils.sendPostParam(tag, "http://api.appserver.example/api/collect/cancel", params,
                new HttpResponseJsonListener<BaseData>(dialog) {

                    @Override
                    public void onResponseResult(BaseData result) {
                        dialog.dismiss();
                        if (result.isSuccess()) {
                            MyApplication.getInstance().showToast("取消收藏成功");
                            if (handler != null) {
                                handler.sendEmptyMessage(0);
                            }
                        } else {
                            ToastUtils.show(result.getRetmsg());
                        }
                    }

                });
    }

    /**
     * Same request shape as collect (type and contentId), sent to the praise endpoint.
     */
    public static void praise(String tag, final LoadingDialog dialog, String type, String contentId, final Handler handler) {
        Map<String, String> params = new HashMap();
        params.put("type", type);
        params.put("contentId", contentId);

        OkHttpUtils.sendPostParam(tag, "http://api.appserver.example/api/praise", params,
                new HttpResponseJsonListener<BaseData>(dialog) {

                    @Override
                    public void onResponseResult(BaseData result) {
                        dialog.dismiss();
                        if (result.isSuccess()) {
                            MyApplication.getInstance().showToast("点赞成功");
                            if (handler != null) {
                                handler.sendEmptyMessage(0);
                            }
                        } else {
                            ToastUtils.show(result.getRetmsg());
                        }
                    }

                });
    }

    public static void getVersion(final boolean isBackGroud, String tag) {
    }

    /**
     * isBackGroud selects a silent check: it shows no up-to-date or error toasts, and it skips the
     * update prompt when the stored version preference already equals the server code. Unlike the
     * other calls, the dialog is only handed to the listener and is never dismissed in this
     * callback.
     */
    public static void getLastVersion(final boolean isBackGroud, String tag, final LoadingDialog dialog, final Handler handler) {
        Map<String, String> params = new HashMap();
        params.put("type", "1");
        OkHttpUtils.sendGetWithParam(tag, "https://api.appserver.example/api/version", params,
                new HttpResponseJsonListener<APKInfoData>(dialog) {

                    @Override
                    public void onResponseResult(APKInfoData result) {
                        if (result.isSuccess()) {
                            SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences(Constants.SHAREDPREFERENCES_OTHER, Activity.MODE_PRIVATE);

                            // Build code stored under "version"; it is 0 when nothing has been
                            // stored yet.
                            int code = preferences.getInt("version", 0);
                            // Example: an installed code of 5 and a server code of 7 count as a
                            // newer build; a server code of 5 or lower counts as up to date.
                            if (null != result && result.getCode() > MyApplication.getInstance().getVersionCode()) {

                                if (isBackGroud) {
                                    // Background example: a stored 7 with a server 7 skips the
                                    // prompt, while a stored 0 or 6 opens UpdateActivity.
                                    if (code != result.getCode()) {
                                        MyApplication.getInstance().showToast(result.getVersion());
                                        Intent intent = new Intent(MyApplication.getInstance(), UpdateActivity.class);
                                        // Needed because the activity is started from the
                                        // application context, which has no task of its own.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // Passes the version name, summary, download URL and build
                                        // code as extras.
                                        intent.putExtra("versionName", result.getVersion());
                                        intent.putExtra("updateInfo", result.getSummary());
                                        intent.putExtra("url", result.getDownloadUrl());
                                        intent.putExtra("code", result.getCode());
                                        MyApplication.getInstance().startActivity(intent);
                                    }
                                } else {
                                    // A foreground check always prompts when the server build is
                                    // newer and ignores the stored code.
                                    MyApplication.getInstance().showToast(result.getVersion());
                                    Intent intent = new Intent(MyApplication.getInstance(), UpdateActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("versionName", result.getVersion());
                                    intent.putExtra("updateInfo", result.getSummary());
                                    intent.putExtra("url", result.getDownloadUrl());
                                    intent.putExtra("code", result.getCode());
                                    MyApplication.getInstance().startActivity(intent);
                                }

                            } else if (!isBackGroud) {
                                MyApplication.getInstance().showToast("已是最新版本");
                            }
                        } else {
                            // Failed replies are shown only in foreground checks.
                            if (!isBackGroud) {
                                ToastUtils.show(result.getRetmsg());
                            }
                        }
                    }

                });
    }
}
