/*
 * Handles JPush broadcasts by their action. It logs registration ids, received notifications,
 * rich-push callbacks and connection changes, and it passes custom messages to
 * processCustomMessage. When a notification is tapped, go2Activity parses the JSON extra into
 * SystemMsgData and opens the screen that matches its content type. printBundle builds the log
 * text for every broadcast, expanding the JSON extra field by field.
 */
package com.melroro.ycwy.ui.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.melroro.ycwy.Constants;
import com.melroro.ycwy.model.SystemMsgData;
import com.melroro.ycwy.ui.activity.AuthenticationActivity;
import com.melroro.ycwy.ui.activity.KnowledgeDetailActivity;
import com.melroro.ycwy.ui.activity.KnowledgeListActivity;
import com.melroro.ycwy.ui.activity.MainActivity;
import com.melroro.ycwy.ui.activity.PetEditActivity;
import com.melroro.ycwy.ui.activity.QuestionDetailActivity;
import com.melroro.ycwy.ui.activity.ShopDetailActivity;
import com.melroro.ycwy.ui.activity.ShopMainActivity;
import com.melroro.ycwy.ui.activity.SystemMsgActivity;
import com.melroro.ycwy.ui.activity.VaccinationBookDetailActivity;
import com.melroro.ycwy.ui.activity.WebActivity;
import com.melroro.ycwy.util.LOG;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Jpush推送
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// printBundle is evaluated for every action before dispatch, so the intent must carry
		// extras or keySet fails here.
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			processCustomMessage(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			go2Activity(context, bundle);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())){
			// The state comes from the intent itself with a false default, so a missing extra is
			// logged as disconnected.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		}
		else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// Each key is read with the type it is stored under: the notification id as an int, the
		// connection flag as a boolean, the JSON extra field by field, and every other key as a
		// string.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}else if(key.equals(JPushInterface.EXTRA_EXTRA)) {
				// An empty extra adds nothing to the output and skips to the next key.
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					// For example, an extra of {"a":"1","b":"2"} appends two lines, "[a - 1]" and
					// "[b - 2]", each prefixed with the EXTRA_EXTRA key; a parse error only logs
					// and skips that key.
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it =  json.keys();

					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// 根据推送内容打开对应页面
	private void go2Activity(Context context, Bundle bundle) {
		Intent intent = new Intent();
		String content = bundle.getString(JPushInterface.EXTRA_EXTRA);
		// The JSON fields of the push extra fill SystemMsgData, and its content type selects the
		// branch below.
		SystemMsgData systemMsgData = new Gson().fromJson(content,SystemMsgData.class);
		// A notification without a payload (none or empty) opens nothing.
		if (systemMsgData == null) {
			return;
		}
		LOG.e(systemMsgData.getContentType()+"====type");
		//1：网页，   2：疫苗本详情  3：问答首页   4：问答详情 5：知识百科首页，6：知识百科详情；7：商城首页  ；8：商城商品详情   , 9：系统消息详细信息  10 宠物管理页面  11 会员认证
		if(systemMsgData.getContentType()==Constants.TYPE_CONTENT_WEB){
			intent.setClass(context, WebActivity.class);
			intent.putExtra("url",systemMsgData.getReqUrl());

		}else if(systemMsgData.getContentType()==Constants.TYPE_CONTENT_VACCINATION){
			intent.setClass(context, VaccinationBookDetailActivity.class);
			intent.putExtra("vaccinationId",systemMsgData.getContentId());
		}else if(systemMsgData.getContentType()==Constants.TYPE_CONTENT_QUESTIONLIST){
			// The question list is a tab of MainActivity, so it is switched through the static
			// instance, and nothing happens when no instance exists.
			if(MainActivity.mainInstence != null) {
				MainActivity.mainInstence.go2QuestionTab();
			}
		}else if(systemMsgData.getContentType()==Constants.TYPE_CONTENT_QUESTIONDETAIL){
			intent.setClass(context, QuestionDetailActivity.class);
			intent.putExtra("questionId",systemMsgData.getContentId());
		}else if(systemMsgData.getContentType()==Constants.TYPE_CONTENT_KNOWLEDGELIST){
			intent.setClass(context, KnowledgeListActivity.class);
		}else if(systemMsgData.getContentType()==Constants.TYPE_CONTENT_KNOWLEDGEDETAIL){
			intent.setClass(context, KnowledgeDetailActivity.class);
			intent.putExtra("id",systemMsgData.getContentId());
		}else if(systemMsgData.getContentType()==Constants.TYPE_CONTENT_SHOP){
			intent.setClass(context, ShopMainActivity.class);
		}else if(systemMsgData.getContentType()==Constants.TYPE_CONTENT_SHOPDETAIL){
			intent.setClass(context, ShopDetailActivity.class);
			intent.putExtra("id",systemMsgData.getContentId());
		}else if(systemMsgData.getContentType()==Constants.TYPE_CONTENT_NORMAL){
			intent.setClass(context, SystemMsgActivity.class);
			intent.putExtra("msgType",systemMsgData.getMsgType());
		}else if(systemMsgData.getContentType()==Constants.TYPE_CONTENT_ADDTYPE){
			intent.setClass(context, PetEditActivity.class);
			intent.putExtra("petId",systemMsgData.getContentId());
		}else if(systemMsgData.getContentType()==Constants.TYPE_CONTENT_AUTH){
			intent.setClass(context, AuthenticationActivity.class);
		}
		// Every push extra is copied too, so the target also receives the raw JSON next to the
		// specific keys.
		intent.putExtras(bundle);
		// NEW_TASK is needed because a receiver's Context is not an Activity; CLEAR_TOP brings an
		// existing instance of the target forward and removes the Activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
		// Type 3 and types outside the table leave the intent without a target, so nothing is started
		if(intent.getComponent() != null) {
			context.startActivity(intent);
		}
	}

	private void processCustomMessage(Context context, Bundle bundle)
	{
	}

}
