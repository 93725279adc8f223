/*
 * Shows an update prompt in a title-less, transparent window, filled from the versionName,
 * updateInfo, url and code extras, and closes on either choice.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.R;

public class UpdateActivity extends BaseActivity {
	private TextView updateInfo;
	private TextView versionName;
	private CheckBox checkBox;
	private String url;
	/**
	 * Version code from the code extra, 0 when absent; only updateLater stores it.
	 */
	private int code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update);
		getWindow().getDecorView().setBackgroundResource(R.color.transparent);
		initView();
		String name = getIntent().getStringExtra("versionName");
		String info = getIntent().getStringExtra("updateInfo");
		url = getIntent().getStringExtra("url");
		code = getIntent().getIntExtra("code", 0);
		versionName.setText(name);
		updateInfo.setText(info);
	}

	@Override
	protected void initView() {
		versionName = (TextView) findViewById(R.id.version);
		updateInfo = (TextView) findViewById(R.id.update_info);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
	}

	public void updateLater(View view) {
		// With the box ticked, code is written under the version key of the
		// SHAREDPREFERENCES_OTHER file; commit writes synchronously before finish.
		if (checkBox.isChecked()) {
			SharedPreferences sp = getSharedPreferences(Constants.SHAREDPREFERENCES_OTHER, Context.MODE_PRIVATE);
			sp.edit().putInt("version", code).commit();
		}
		finish();
	}

	public void update(View view) {
		// Opens url with ACTION_VIEW. Any exception is dropped, and the screen closes either way.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		} catch (Exception e) {

		}
		finish();
	}

}
