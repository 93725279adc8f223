/*
 * Presents a fixed list of pet-keeping durations, from "0～3个月" to "10年以上", in a divided vertical
 * RecyclerView. Tapping one returns its label to the caller under the "petKeep" extra and closes
 * the screen.
 */
package com.melroro.ycwy.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.R;
import com.melroro.ycwy.ui.adapter.PetKeepTimeAdapter;
import com.melroro.ycwy.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class PetKeepTimeActivity extends BaseActivity {

	private RecyclerView recyclerView;
	private PetKeepTimeAdapter petKeepTimeAdapter;
	private TextView titleView;
	private SwipeRefreshLayout swiperefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pet_keeptime);
		initView();
		// The refresh indicator is switched on before the list is filled.
		swiperefreshLayout.setRefreshing(true);
		getPetTimeList();

	}

	@Override
	protected void initView() {
		titleView = (TextView) findViewById(R.id.title_textview);
		titleView.setText("养宠时间");
		swiperefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
		recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

		petKeepTimeAdapter = new PetKeepTimeAdapter<>(this);
		petKeepTimeAdapter
				.setOnItemClickLitener(new PetKeepTimeAdapter.OnItemClickLitener() {

					@Override
					public void onItemClick(String name) {
						// The launching intent is reused as the result. The result code is
						// REQUEST_CODE_CHANGE_PETTIME rather than RESULT_OK, so the caller must
						// compare resultCode against that constant.
						getIntent().putExtra("petKeep", name);
						setResult(Constants.REQUEST_CODE_CHANGE_PETTIME, getIntent());
						finish();
					}
				});
		recyclerView.setAdapter(petKeepTimeAdapter);
	}

	private void getPetTimeList() {
		List<String> list = new ArrayList<>();
		list.add("0～3个月");
		list.add("3～6个月");
		list.add("6～12个月");
		list.add("1～2年");
		list.add("2～5年");
		list.add("5～10年");
		list.add("10年以上");
		// Clearing first keeps repeated calls from duplicating entries.
		petKeepTimeAdapter.clear();
		petKeepTimeAdapter.addAll(list);

	}

}
