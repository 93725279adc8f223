/*
 * Shows a list of occupations loaded from the server and returns the one the user taps. onCreate
 * builds the view and adapter first, then getList fetches the list and fills the adapter, or shows
 * the no-result view when the list is empty. A tap writes the occupation's text and id into the
 * launching intent, sets it as the result with REQUEST_CODE_CHANGE_WORK and closes the screen.
 */
package com.melroro.ycwy.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.GsonOccupationListData;
import com.melroro.ycwy.model.OccupationData;
import com.melroro.ycwy.ui.adapter.OccupationListAdapter;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

public class OccupationListActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private TextView titleView;
    OccupationListAdapter occupationListAdapter;
    RelativeLayout noResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_occupation);
        initView();
        // getList runs after initView because its callback fills occupationListAdapter and toggles
        // noResult, and both are created there.
        getList();
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title_textview);
        titleView.setText("选择职业");
        noResult = (RelativeLayout) findViewById(R.id.no_result);
        noResult.setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        occupationListAdapter = new OccupationListAdapter<OccupationData>(this);
        occupationListAdapter.setOnItemClickLitener(new OccupationListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(OccupationData occupationData) {
                // The launching intent is reused as the result, so the caller reads the text under
                // "data" and the id under "dataId".
                getIntent().putExtra("data",occupationData.getText());
                getIntent().putExtra("dataId",occupationData.getId());
                setResult(Constants.REQUEST_CODE_CHANGE_WORK,getIntent());
                OccupationListActivity.this.finish();
            }
        });
        recyclerView.setAdapter(occupationListAdapter);
    }

    private void getList() {
        showProgressDialog();
        OkHttpUtils.sendGet(tagName, "http://server.example/api/reservation/findProfession", new HttpResponseJsonListener<GsonOccupationListData>(progressDialog) {

            @Override
            public void onResponseResult(GsonOccupationListData result) {
                dismissProgressDialog();
                if (result.isSuccess()) {
                    // The adapter is cleared before filling so that loading again does not repeat
                    // rows.
                    occupationListAdapter.clear();
                    if (result.getExtra().size() <= 0) {
                        noResult.setVisibility(View.VISIBLE);
                    } else {
                        noResult.setVisibility(View.GONE);
                        occupationListAdapter.addAll(result.getExtra());
                    }
                } else {
                    ToastUtils.show(result.getRetmsg());
                }
            }

        });
    }
}
