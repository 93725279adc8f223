/*
 * Lets the user pick up to five tags for a question and returns them as one comma-joined string.
 * The caller's tags arrive in the curTags extra and become the checked list. The title extra is
 * sent to the tag-list endpoint, and its answer fills the unchecked suggestions. Every click edits
 * mCheckedTags or mUnCheckedTags and then rebuilds the matching FlowLayouts from scratch. Both the
 * back key and the back button go through backControl, which returns the joined names as the tags
 * extra.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.GsonTitleListData;
import com.melroro.ycwy.model.TagData;
import com.melroro.ycwy.ui.widget.FlowLayout;
import com.melroro.ycwy.ui.widget.TagLayout;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标签选择界面
 */
public class TagsActivity extends BaseActivity {

	private static final String TAG = "TagsActivity";

	private TextView title_textview;
	private FlowLayout tl_uncheck;
	private FlowLayout tl_check;
	private EditText et_tag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tags);
		mTitle = getIntent().getExtras().getString("title");
		curTagsStr = getIntent().getExtras().getString("curTags");

		// A non-empty curTags such as "java,android" becomes two checked tags. Both are typed
		// TYPE_UNCHECKED, so unchecking one moves it into the suggestion list.
		if (!curTagsStr.equals("")) {
			String[] curTagsArr = curTagsStr.split(",");
			for (String str : curTagsArr) {
				TagData tag = new TagData();
				tag.setType(TYPE_UNCHECKED);
				tag.setTagName(str);
				mCheckedTags.add(tag);
			}
		}
		initView();
		// Checked tags are drawn at once; suggestions are drawn only after getTagList's response
		// calls initData.
		initCheckTags();
		getTagList();
	}

	@Override
	protected void initView() {
		super.initView();
		title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText("提问");
		tl_uncheck = (FlowLayout) findViewById(R.id.tl_uncheck);
		tl_check = (FlowLayout) findViewById(R.id.tl_check);
		et_tag = (EditText) findViewById(R.id.et_tag);
	}

	@Override
	public void initData() {
		super.initData();
		initUnCheckTags();
	}

	/**
	 * Clears and redraws the checked tags. Each chip's listener holds its own TagData and removes
	 * that object. A TYPE_UNCHECKED tag gives its name back to the suggestions, while a
	 * TYPE_CUSTOMER tag is simply dropped. Both layouts are redrawn because either list may have
	 * changed.
	 */
	final void initCheckTags() {
		tl_check.removeAllViews();
		if (mCheckedTags.size() > 0) {
			for (final TagData tag : mCheckedTags) {
				TagLayout tagLayout = new TagLayout(this);
				tagLayout.setBgColor(getResourcesColor(R.color.main_color));
				tagLayout.setName(tag.getTagName());
				tagLayout.setLarge(false);
				tagLayout.setPadding(10, 10, 10, 10);
				FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				tagLayout.setLayoutParams(layoutParams);
				tagLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCheckedTags.remove(tag);
						if (TYPE_UNCHECKED == tag.getType()) {
							mUnCheckedTags.add(tag.getTagName());
						}
						initCheckTags();
						initUnCheckTags();
					}
				});
				tl_check.addView(tagLayout);
			}
		}
	}

	final void initUnCheckTags() {
		tl_uncheck.removeAllViews();
		if (mUnCheckedTags.size() > 0) {
			for (final String tagName : mUnCheckedTags) {
				TagLayout tagLayout = new TagLayout(this);
				tagLayout.setBgColor(getResourcesColor(R.color.text_level_two));
				tagLayout.setName(tagName);
				tagLayout.setLarge(false);
				tagLayout.setPadding(10, 10, 10, 10);
				FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				tagLayout.setLayoutParams(layoutParams);
				tagLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Five-tag limit: with five tags already checked, size() is 5 > 4 and the
						// click only shows a toast.
						if (mCheckedTags.size() > 4) {
							ToastUtils.show("标签最多添加5个");
							return;
						}
						mUnCheckedTags.remove(((TagLayout) v).getName().getText());
						// The new tag takes its name from the clicked chip's text and is typed
						// TYPE_UNCHECKED, so unchecking it later returns it to the suggestions.
						TagData tag = new TagData();
						tag.setType(TYPE_UNCHECKED);
						tag.setTagName(((TagLayout) v).getName().getText().toString());
						mCheckedTags.add(tag);
						initCheckTags();
						initUnCheckTags();
					}
				});
				tl_uncheck.addView(tagLayout);
			}
		}
	}

	/**
	 * 根据标题获取标签
	 */
	private void getTagList() {
		showProgressDialog();
		Map<String, String> params = new HashMap<>();
		params.put("title", mTitle);
		OkHttpUtils.sendGetWithParam(tagName, "http://api.example/api/question/tagList", params,
				new HttpResponseJsonListener<GsonTitleListData>(progressDialog) {
					@Override
					public void onResponseResult(GsonTitleListData result) {
						dismissProgressDialog();
						if (result.isSuccess()) {
							// On success the suggestions are replaced, not merged, before initData
							// redraws them.
							mUnCheckedTags.clear();
							mUnCheckedTags.addAll(result.getExtra());
							initData();
						} else {
							ToastUtils.show(result.getRetmsg());
						}
					}
				});
	}

	// 添加标签
	public void addTag(View view) {
		if (et_tag.getText().toString().equals("")) {
			ToastUtils.show("请输入标签内容");
		} else {
			if (mCheckedTags.size() > 4) {
				ToastUtils.show("标签最多添加5个");
				return;
			}
			TagData tag = new TagData();
			// Typed tags are TYPE_CUSTOMER; only the checked layout is redrawn because the
			// suggestions are unchanged.
			tag.setType(TYPE_CUSTOMER);
			tag.setTagName(et_tag.getText().toString());
			mCheckedTags.add(tag);
			et_tag.setText("");
			initCheckTags();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		boolean flg = true;
		// Returns true for the back key so the system does not act on it too; backControl sets the
		// result and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backControl();
		} else {
			flg = super.onKeyDown(keyCode, event);
		}
		return flg;
	}

	@Override
	public void goBack(View v) {
		backControl();
	}

	/**
	 * 上个activity返回
	 */
	private void backControl() {
		Intent intent = getIntent();
		String tags = "";
		// Joins names in checked order, e.g. "a", "b", "c" gives "a,b,c".
		for (int i = 0; i < mCheckedTags.size(); i++) {
			tags += mCheckedTags.get(i).getTagName();
			if (i < mCheckedTags.size() - 1) {
				tags += ",";
			}
		}
		// Drops one trailing comma, which appears only when the last name itself ends in a comma,
		// e.g. "a", "b," gives "a,b".
		if (tags.lastIndexOf(",") != -1 && tags.lastIndexOf(",") == tags.length() - 1) {
			tags = tags.substring(0, tags.length() - 1);
		}
		// The result reuses the launching intent, so its original extras go back as well, with
		// tags added.
		intent.putExtra("tags", tags);
		setResult(Constants.REQUEST_CODE_CHANGE_TAGS, intent);

		finish();
	}

	private String mTitle;
	private String curTagsStr;
	List<TagData> mCheckedTags = new ArrayList<>();
	List<String> mUnCheckedTags = new ArrayList<>();

	/**
	 * Tag kinds: TYPE_CUSTOMER for text the user typed, TYPE_UNCHECKED for names taken from
	 * curTags or the suggestions.
	 */
	private final int TYPE_CUSTOMER = 1;
	private final int TYPE_UNCHECKED = 2;

	@Override
	protected void onPause() {
		super.onPause();
		hideKeyboard();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideKeyboard();
	}
}
