/*
 * Lists the top-level pet breeds and, when one is tapped, opens PetBrandChildListActivity for its
 * children, then relays the final pick back to whoever opened this screen. onCreate builds the
 * views and requests the full list with a GET. The callback replaces mainbrandList and shows it
 * through showData. The child's result comes back through onActivityResult, which passes it on and
 * closes this screen as well.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.BrandData;
import com.melroro.ycwy.model.GsonBrandListData;
import com.melroro.ycwy.ui.adapter.PetBrandListAdapter;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PetBrandListActivity extends BaseActivity {
	/**
	 * Holds the live instance from onCreate until onDestroy sets it back to null, so other code
	 * can reach it while it exists.
	 */
	public static PetBrandListActivity petBrandListActivity;
	private static final String TAG = "PetBrandListActivity";
	private ListView listView;
	private TextView title_textview;
	PetBrandListAdapter adapter;
	List<BrandData> mainbrandList = new ArrayList<BrandData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		petBrandListActivity = this;
		setContentView(R.layout.activity_petbrand_list);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText("种类");

		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BrandData temp = adapter.getItem(position);
				// The launching intent is reused and only retargeted, so the child receives every
				// extra this activity got, plus parentId.
				Intent intent = getIntent();
				intent.setClass(PetBrandListActivity.this,
						PetBrandChildListActivity.class);
				intent.putExtra("parentId", temp.getId());
				// This request code is the one onActivityResult matches to forward the child's
				// pick.
				startActivityForResult(intent, Constants.REQUEST_CODE_CHANGE_PETBRAND);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		petBrandListActivity = null;
		hideKeyboard();
	}

	@Override
	protected void initData() {
		getMainBrandList();

	}

	final void showData() {
		// Same pattern as the child screen's showData, except the adapter gets false where the
		// child passes true.
		if (adapter == null) {
			adapter = new PetBrandListAdapter(this,
					R.layout.complete_info_item, mainbrandList, false);
			listView.setAdapter(adapter);
		} else {
			adapter.addAll(mainbrandList);
		}
	}

	// 获取宠物品种列表
	private void getMainBrandList() {
		showProgressDialog();
		OkHttpUtils.sendGet(tagName, "http://pets.example/api/petInfo/queryPetBreeds",
				new HttpResponseJsonListener<GsonBrandListData>(progressDialog) {
					@Override
					public void onResponseResult(GsonBrandListData bean) {
						dismissProgressDialog();
						if (bean.isSuccess()) {
							// Clearing the adapter first keeps showData's addAll from duplicating
							// items on a repeated load.
							if (adapter != null) {
								adapter.clear();
							}
							mainbrandList.clear();
							mainbrandList.addAll(bean.getExtra());
							showData();
						} else {
							ToastUtils.show(bean.getRetmsg());
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Backing out of the child returns RESULT_CANCELED, which keeps this list open. A pick in
		// the child returns REQUEST_CODE_CHANGE_PETBRAND, so its intent, carrying brandId and
		// brandName, is forwarded unchanged to this activity's caller, and this screen finishes.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case Constants.REQUEST_CODE_CHANGE_PETBRAND:
				setResult(Constants.REQUEST_CODE_CHANGE_PETBRAND, intent);
				finish();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

}
