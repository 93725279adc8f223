/*
 * Shows the child breeds under one parent breed chosen by the caller, and returns the one the user
 * taps. onCreate reads the parent id, builds the views and sends a single GET request. On success
 * the callback calls initData to reset the list and hook up the sidebar and item clicks. It then
 * flattens the grouped records into dataList and hands them to showData. Typing in the search box
 * only filters the adapter locally, and tapping an item finishes the screen with that item's id
 * and name.
 */
package com.melroro.ycwy.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.BrandChildData;
import com.melroro.ycwy.model.BrandData;
import com.melroro.ycwy.model.GsonBrandChildListData;
import com.melroro.ycwy.ui.adapter.PetBrandListAdapter;
import com.melroro.ycwy.ui.widget.Sidebar;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PetBrandChildListActivity extends BaseActivity {
	private static final String TAG = "PetBrandChildListActivity";
	private ListView listView;
	private TextView title_textview;
	PetBrandListAdapter adapter;
	/**
	 * Flat list of child breeds from every group; the adapter is built over this list on the first
	 * successful load.
	 */
	List<BrandData> dataList = new ArrayList<BrandData>();
	private Sidebar sidebar;
	private String parentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras holding parentId; getChildBrandList sends it as
		// the id parameter.
		parentId = getIntent().getExtras().getString("parentId");
		setContentView(R.layout.activity_petbrandchild_list);
		initView();
		// initData is not called here; it runs only after a successful response, so the sidebar
		// and item clicks are set up once data exists.
		getChildBrandList();
	}

	RelativeLayout search_bar;// 搜索
	LinearLayout ll_search_bar;// 搜索
	EditText query;// 搜索
	ImageButton clearSearch;// 清除搜索内容

	@Override
	protected void initView() {
		title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText("种类");
		listView = (ListView) findViewById(R.id.list);
		sidebar = (Sidebar) findViewById(R.id.sidebar);
		search_bar = (RelativeLayout) findViewById(R.id.rl_search_bar);
		ll_search_bar = (LinearLayout) findViewById(R.id.ll_search_bar);
		// Tapping the collapsed search bar swaps it for the full search bar with the input box.
		ll_search_bar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_search_bar.setVisibility(View.GONE);
				search_bar.setVisibility(View.VISIBLE);
			}
		});
		query = (EditText) findViewById(R.id.query);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		// 搜索事件监听
		query.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 通知 listview 按照输入的内容进行过滤搜索

				if (adapter != null) {
					// Filtering works on the items already loaded; no new request is sent as the
					// text changes.
					adapter.getFilter().filter(s);
				}
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {

			}
		});
		clearSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with no characters, which resets the
				// filter and hides this button.
				query.getText().clear();
				hideKeyboard();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideKeyboard();
	}

	@Override
	protected void initData() {
		// Runs from the response callback, so each successful load starts from an empty list.
		if (!dataList.isEmpty() || dataList.size() > 0) {
			dataList.clear();
		}
		sidebar.setVisibility(View.VISIBLE);
		sidebar.setType("complete");
		sidebar.setListView(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BrandData vo = adapter.getItem(position);
				// The result travels in this activity's own launching intent, so it still holds
				// parentId and any extras the caller put in. The result code is the request
				// constant rather than RESULT_OK; PetBrandListActivity accepts any code other than
				// RESULT_CANCELED.
				getIntent().putExtra("brandId", vo.getId());
				getIntent().putExtra("brandName", vo.getName());
				setResult(Constants.REQUEST_CODE_CHANGE_PETBRAND, getIntent());
				finish();
			}
		});

	}

	final void showData() {
		// The first load builds the adapter over dataList; later loads add dataList's items to the
		// existing adapter, which the callback has already cleared.
		if (adapter == null) {
			adapter = new PetBrandListAdapter(this,
					R.layout.complete_info_item, dataList, true);
			listView.setAdapter(adapter);
		} else {
			adapter.addAll(dataList);
		}
	}

	private void getChildBrandList() {
		showProgressDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", parentId);
		// Sends the text typed so far; called from onCreate right after initView, the box holds
		// nothing yet.
		params.put("name", query.getText().toString());
		OkHttpUtils
				.sendGetWithParam(
						tagName,
						"http://pets.example/api/petInfo/queryPetBreedsByParentId",
						params,
						new HttpResponseJsonListener<GsonBrandChildListData>(
								progressDialog) {
							@Override
							public void onResponseResult(
									GsonBrandChildListData bean) {
								dismissProgressDialog();
								if (bean.isSuccess()) {
									initData();
									// The adapter is cleared before dataList is refilled, so
									// showData's addAll does not stack new items on top of old
									// ones.
									if (adapter != null) {
										adapter.clear();
									}
									dataList.clear();
									// Each group's records get the group's sign as their header
									// and are then appended in order. For example, a group with
									// sign A and 2 records followed by one with sign B and 3
									// records gives 5 items with headers A, A, B, B, B.
									for (BrandChildData mclassBrandBean : bean
											.getExtra()) {
										for (BrandData mbrandBean : mclassBrandBean
												.getRecord()) {
											mbrandBean.setHeader(mclassBrandBean
													.getSign());
										}
										dataList.addAll(mclassBrandBean
												.getRecord());
									}
									showData();
								} else {
									// On failure the server message is shown and the list keeps
									// whatever it held before.
									ToastUtils.show(bean.getRetmsg());
								}
							}
						});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
