/*
 * Shows either the user's vaccination booklet cards or a paged list of nearby clinics, choosing
 * between them each time the screen resumes: onResume calls init, which fetches the user's
 * reservations and shows the clinic list when there are none, otherwise the booklet. The clinic
 * list is loaded ten entries at a time by getList, which uses the shared paging fields plus a flag
 * that blocks overlapping requests. Pull-to-refresh, initClinic and back2Top reset paging before
 * loading. When the activity is started with an isFromOrder extra, picking a clinic hands its name
 * and id back to the caller instead of opening details. Tapping a booklet card enlarges it and
 * collapses the status text and bottom bar, and back restores them.
 */
package com.melroro.ycwy.ui.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.BaseData;
import com.melroro.ycwy.model.ClinicData;
import com.melroro.ycwy.model.GsonClinicListData;
import com.melroro.ycwy.model.GsonVaccinationListData;
import com.melroro.ycwy.model.VaccinationData;
import com.melroro.ycwy.ui.adapter.NearClinicListAdapter;
import com.melroro.ycwy.ui.widget.VaccinationBookLayout;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives pull-to-refresh events and the order and call buttons of each clinic row, because it
 * registers itself with the swipe layout and the adapter.
 */
public class VaccinationClinicActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, NearClinicListAdapter.OnOperateClickLitener {

    private LinearLayout rl_top_bar, rl_vaccination, ll_search_bar, ll_back;
    private RelativeLayout rl_clinic;
    /**
     * True while a single booklet card is shown enlarged. onBackPressed reads it to decide between
     * restoring the card row and leaving the screen.
     */
    boolean isDetailMode = false;
    LinearLayout ll_container, ll_bottom_bar;
    /**
     * Heights captured just before collapsing the status text and bottom bar, so that zoomIn can
     * animate them back to the same size.
     */
    int bottomBarHeitht, tvStateHeight;

    TextView tv_state;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swiperefreshLayout;
    private TextView title_right_text;
    private HorizontalScrollView horizontalScrollView;
    NearClinicListAdapter nearClinicListAdapter;
    RelativeLayout noResult;
    /**
     * Page size for the clinic list. The server is asked by offset, and each page advances start
     * by this amount.
     */
    private static final int limit = 10;
    /**
     * Paging state shared by getList and the scroll listener. currentPage is the next page to
     * fetch, start is its offset, and totalPage is recomputed from each response.
     */
    int start = 0, currentPage = 1, totalPage = 2;
    private String searchKey = "";
    private TextView titleView;
    /**
     * Request gate. getList clears it before sending and sets it again when any response arrives,
     * so scroll events that fire while a request is in flight send nothing.
     */
    boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaccination_clinic);
    }

    /**
     * Runs on every resume, so the screen is rebuilt from fresh reservation data each time. Both
     * panels start hidden until getReservation picks one of them.
     */
    final void init() {
        rl_top_bar = (LinearLayout) findViewById(R.id.rl_top_bar);
        rl_vaccination = (LinearLayout) findViewById(R.id.rl_vaccination);
        rl_clinic = (RelativeLayout) findViewById(R.id.rl_clinic);

        rl_vaccination.setVisibility(View.GONE);
        rl_clinic.setVisibility(View.GONE);

        initClinicView();
        initVaccinationView();

        getReservation();
    }

    /**
     * Switches to the clinic panel and loads its first page from offset 0, with the refresh
     * spinner showing until stopLoad runs.
     */
    final void initClinic() {
        rl_vaccination.setVisibility(View.GONE);
        rl_clinic.setVisibility(View.VISIBLE);
        rl_top_bar.setVisibility(View.VISIBLE);
        titleView.setText("附近门诊");

        swiperefreshLayout.setRefreshing(true);

        start = 0;
        currentPage = 1;
        getList(false);
    }

    protected void initClinicView() {
        titleView = (TextView) findViewById(R.id.title_textview);
        title_right_text = (TextView) findViewById(R.id.title_right_text);
        title_right_text.setVisibility(View.VISIBLE);
        title_right_text.setText("接种须知");
        title_right_text.setTextColor(getResourcesColor(R.color.main_color));
        title_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VaccinationClinicActivity.this, WebActivity.class);
                intent.putExtra("title", "接种须知");
                intent.putExtra("url", "http://vaccine-app.example/static/know/know.html");
                startActivity(intent);
            }
        });

        ll_search_bar = (LinearLayout) findViewById(R.id.ll_search_bar);
        // Hides the top bar and opens the clinic search. When this screen was opened to pick a
        // clinic, the search is started for a result so that its choice can be passed back.
        ll_search_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_top_bar.setVisibility(View.GONE);
                Intent intent = new Intent(VaccinationClinicActivity.this, NearClinicSearchListActivity.class);
                if (getIntent().hasExtra("isFromOrder")) {
                    intent.putExtra("isFromOrder", true);
                    startActivityForResult(intent, Constants.REQUEST_CODE_CHANGE_CLINIC);
                } else
                    startActivity(intent);
            }
        });
        noResult = (RelativeLayout) findViewById(R.id.no_result);
        noResult.setVisibility(View.GONE);
        swiperefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swiperefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        nearClinicListAdapter = new NearClinicListAdapter(this);
        nearClinicListAdapter.setOnItemClickLitener(new NearClinicListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(ClinicData bean) {
                // Outside picking mode a tap opens the clinic details. In picking mode the
                // clinic's name and id are put on this activity's own intent, which is returned
                // with the change-clinic result code.
                if (!getIntent().hasExtra("isFromOrder")) {
                    Intent intent = new Intent(VaccinationClinicActivity.this, ClinicDetailActivity.class);
                    intent.putExtra("data", bean);
                    startActivity(intent);
                } else {
                    Intent intent = getIntent();
                    intent.putExtra("clinicName", bean.getOrgnizationName());
                    intent.putExtra("clinicId", bean.getOrgnizationId());
                    setResult(Constants.REQUEST_CODE_CHANGE_CLINIC, getIntent());
                    finish();
                }
            }
        });
        nearClinicListAdapter.setOnOperateClickLitener(this);
        recyclerView.setAdapter(nearClinicListAdapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 判断是否滚动到底部
                if (manager.findLastVisibleItemPosition() >= recyclerView.getLayoutManager().getItemCount() - 4) {
                    // 加载更多功能的代码
                    if (dy > 0) {
                        // Stops once every page has been fetched. For example, with 3 pages,
                        // currentPage becomes 4 after the third page arrives, so no more requests
                        // are sent.
                        if (currentPage > totalPage) {
                            return;
                        }
                        getList(true);
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setVisibility(View.GONE);
    }

    /**
     * Shows the booklet panel with the top bar hidden, then builds one card per reservation.
     */
    final void initVaccination() {
        rl_vaccination.setVisibility(View.VISIBLE);
        rl_clinic.setVisibility(View.GONE);
        titleView.setText("接种本");
        rl_top_bar.setVisibility(View.GONE);
        initVaccinationData();
    }

    protected void initVaccinationView() {
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        tv_state = (TextView) findViewById(R.id.tv_state);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        ll_bottom_bar = (LinearLayout) findViewById(R.id.ll_bottom_bar);
    }

    protected void initVaccinationData() {
        // Rebuilds all cards from vaccinationDataList. Because it creates new card views, it also
        // discards any enlarged card left over from detail mode.
        ll_container.removeAllViews();
        int count = vaccinationDataList.size();
        for (int i = 0; i < count; i++) {
            // each card needs its own params, otherwise all cards share the last margins
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(count > 1 ? windowWidth / 5 * 4 - 40 : windowWidth - 40, ViewGroup.LayoutParams.MATCH_PARENT);
            linearParams.gravity = Gravity.CENTER;
            final VaccinationBookLayout layout = new VaccinationBookLayout(this, count > 1 ? windowWidth / 5 * 4 - 20 : windowWidth - 20);
            layout.setTag(i);
            VaccinationData data = vaccinationDataList.get(i);
            // tv_state is one shared view, so after the loop it shows the status of the last card
            // in the list.
            if (data.getCaseStatus() == Constants.TYPE_RESERVATION_WAIT)
                tv_state.setText("预约中");
            else if (data.getCaseStatus() == Constants.TYPE_RESERVATION_FINISH)
                tv_state.setText("已完成");
            else
                tv_state.setText("进行中");
            // The first card of several gets a 100-pixel left inset, and the last card gets 20 on
            // its right. A lone card gets 20 on both sides.
            if (i == 0) {
                if (count > 1)
                    linearParams.setMargins(100, 0, 10, 0);
                else
                    linearParams.setMargins(20, 0, 20, 0);
            } else {
                if (i == count - 1)
                    linearParams.setMargins(10, 0, 20, 0);
                else
                    linearParams.setMargins(10, 0, 10, 0);
            }
            layout.setData(data);
            layout.setLayoutParams(linearParams);
            layout.setOnCancleClickLitener(new VaccinationBookLayout.OnCancleClickLitener() {
                @Override
                public void onCancleClick(VaccinationData data) {
                    cancelReservation(data);
                }
            });
            layout.setContentClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a card that is not yet enlarged reacts. After this it is marked as in
                    // detail mode, so further taps on it do nothing until back rebuilds the cards.
                    if (!layout.isDetailMode()) {
                        // The current height is stored before it is animated to 0, because zoomIn
                        // needs it to restore the view.
                        tvStateHeight = tv_state.getHeight();
                        ValueAnimator animator1 = ValueAnimator.ofInt(tvStateHeight, 0);
                        animator1.setDuration(200);
                        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int currentValue = (Integer) animation.getAnimatedValue();
                                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, currentValue);
                                tv_state.setLayoutParams(linearParams);
                                tv_state.postInvalidate();
                            }
                        });
                        bottomBarHeitht = ll_bottom_bar.getHeight();
                        ValueAnimator animator2 = ValueAnimator.ofInt(bottomBarHeitht, 0);
                        animator2.setDuration(200);
                        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int currentValue = (Integer) animation.getAnimatedValue();
                                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, currentValue);
                                ll_bottom_bar.setLayoutParams(linearParams);
                                ll_bottom_bar.postInvalidate();
                            }
                        });
                        // Widens the tapped card from its row width to the full window over 200
                        // ms. The start value is the multi-card width even when only one card is
                        // shown.
                        ValueAnimator animator3 = ValueAnimator.ofInt(windowWidth / 5 * 4 - 40, windowWidth);
                        animator3.setDuration(200);
                        animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int currentValue = (Integer) animation.getAnimatedValue();
                                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(currentValue, ViewGroup.LayoutParams.MATCH_PARENT);
                                layout.setLayoutParams(linearParams);
                            }
                        });
                        // Every other card is removed, so the enlarged card is the only child
                        // while detail mode lasts.
                        ll_container.removeAllViews();
                        ll_container.addView(layout);
                        animator3.start();
                        animator2.start();
                        animator1.start();
                        layout.setIsDetailMode(true);
                        isDetailMode = true;
                        rl_top_bar.setVisibility(View.VISIBLE);
                    }
                }
            });
            ll_container.addView(layout);
        }
    }

    @Override
    public void onBackPressed() {
        // In detail mode, back restores the collapsed views, rebuilds the full card row and hides
        // the top bar instead of leaving the screen.
        if (isDetailMode) {
            zoomIn();
            initVaccinationData();
            isDetailMode = false;
            rl_top_bar.setVisibility(View.GONE);
        } else
            super.onBackPressed();
    }

    /**
     * Reverses the collapse by animating the status text and bottom bar from 0 back to the heights
     * saved when the card was enlarged.
     */
    private void zoomIn() {
        ValueAnimator animator1 = ValueAnimator.ofInt(0, tvStateHeight);
        animator1.setDuration(200);
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, currentValue);
                tv_state.setLayoutParams(linearParams);
                tv_state.postInvalidate();
            }
        });
        ValueAnimator animator2 = ValueAnimator.ofInt(0, bottomBarHeitht);
        animator2.setDuration(200);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, currentValue);
                ll_bottom_bar.setLayoutParams(linearParams);
                ll_bottom_bar.postInvalidate();
            }
        });
        animator1.start();
        animator2.start();
    }

    @Override
    public void goBack(View view) {
        onBackPressed();
    }

    public void go2Order(View view) {
        startActivity(new Intent(this, ReservationActivity.class));
    }

    public void go2NearClinic(View view) {
        startActivity(new Intent(this, NearClinicListActivity.class));
    }

    /**
     * Reloads the clinic list from its first page. Unlike onRefresh, it does not show the refresh
     * spinner.
     */
    public void back2Top(View view) {
        start = 0;
        currentPage = 1;
        getList(false);
    }

    /**
     * 附近门诊点击事件
     */
    @Override
    public void onOrderClick(ClinicData data) {
        // Works like a row tap in picking mode: the clinic is returned to the caller. Otherwise it
        // opens booking for this clinic by its id and name.
        if (getIntent().hasExtra("isFromOrder")) {
            Intent intent = getIntent();
            intent.putExtra("clinicName", data.getOrgnizationName());
            intent.putExtra("clinicId", data.getOrgnizationId());
            setResult(Constants.REQUEST_CODE_CHANGE_CLINIC, getIntent());
            finish();
        } else {
            clickClinicData = data;
            Intent intent = new Intent(this, ReservationActivity.class);
            intent.putExtra("orgnizationId", clickClinicData.getOrgnizationId());
            intent.putExtra("orgnizationName", clickClinicData.getOrgnizationName());
            startActivity(intent);
        }
    }

    @Override
    public void onCallClick(ClinicData data) {
        // Places a call straight to the clinic's phone number using a tel: URI.
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + data.getOrgnizationPhone())));
    }


    private ClinicData clickClinicData;

    @Override
    protected void onResume() {
        super.onResume();
        init();
    }

    /**
     * Sends the current offset, the name filter and the location held by MyApplication. A request
     * is only sent when no other one is in flight. loadMore appends to the list, while otherwise
     * the adapter is cleared first.
     */
    final void getList(final boolean loadMore) {
        if (flag) {
            flag = false;
            Map<String, String> param = new HashMap<>();
            param.put("start", start + "");
            param.put("orgnizationName", searchKey);
            param.put("lon", MyApplication.lontitude + "");
            param.put("lat", MyApplication.latitude + "");
            OkHttpUtils.sendGetWithParam(tagName, "http://vaccine-app.example/api/reservation/findOrgnization", param, new HttpResponseJsonListener<GsonClinicListData>() {
                @Override
                public void onResponseResult(GsonClinicListData response) {
                    if (response.isSuccess()) {
                        // Paging advances only on success. For example, after the first page
                        // currentPage is 2 and start is 10, which is the offset of the next
                        // request.
                        currentPage++;
                        start = (currentPage - 1) * limit;
                        flag = true;
                        // An empty result clears the list and shows the no-result view only on a
                        // fresh load. On a load-more, the rows already shown are kept.
                        if (response.getExtra().size() <= 0) {
                            if (!loadMore) {
                                nearClinicListAdapter.clear();
                                noResult.setVisibility(View.VISIBLE);
                            }
                        } else {
                            noResult.setVisibility(View.GONE);
                            if (!loadMore)
                                nearClinicListAdapter.clear();
                            // Pages are rounded up, so a total of 25 gives 3 pages and a total of
                            // 20 gives 2.
                            totalPage = response.getTotal() % limit == 0 ? response.getTotal() / limit : response.getTotal() / limit + 1;
                            // Once the last page is in, the adapter is told to show its end state,
                            // and a copy of the first returned entry is appended, so the adapter
                            // receives one more item than the page held.
                            if (currentPage > totalPage) {
                                nearClinicListAdapter.setShowEnd(true);
                                response.getExtra().add(response.getExtra().get(0));
                            } else
                                nearClinicListAdapter.setShowEnd(false);
                            nearClinicListAdapter.addAll(response.getExtra());
                        }
                    } else {
                        // The gate is reopened on failure too, so a later scroll or refresh can
                        // send a new request.
                        flag = true;
                        ToastUtils.show(response.getRetmsg());
                    }
                    stopLoad();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        swiperefreshLayout.setRefreshing(true);
        start = 0;
        currentPage = 1;
        getList(false);
    }

    final void stopLoad() {
        swiperefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handled only when the child did not cancel. The chosen clinic from the
        // search is then passed on through this activity's intent, and a result reporting a
        // deletion reloads the reservations.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case Constants.REQUEST_CODE_CHANGE_CLINIC:
                    if (resultCode == Constants.REQUEST_CODE_CHANGE_CLINIC) {
                        Intent intent = getIntent();
                        intent.putExtra("clinicName", data.getStringExtra("clinicName"));
                        intent.putExtra("clinicId", data.getStringExtra("clinicId"));
                        setResult(Constants.REQUEST_CODE_CHANGE_CLINIC, getIntent());
                        finish();
                    }
                    break;
                case Constants.REQUEST_CODE_HAS_DEL:
                    getReservation();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getReservation() {
        showProgressDialog();
        // The returned list decides the panel: an empty one switches to nearby clinics, and
        // otherwise the booklet is shown. On failure only the server message is shown, and both
        // panels stay hidden.
        OkHttpUtils.sendGet(tagName, "http://vaccine-app.example/api/reservation/getReservation", new HttpResponseJsonListener<GsonVaccinationListData>(progressDialog) {
            @Override
            public void onResponseResult(GsonVaccinationListData response) {
                dismissProgressDialog();
                if (response.isSuccess()) {
                    vaccinationDataList = response.getExtra();
                    if (vaccinationDataList.size() < 1) {
                        initClinic();
                    } else {
                        initVaccination();
                    }
                } else {
                    ToastUtils.show(response.getRetmsg());
                }
            }
        });
    }

    /**
     * Cancels the reservation by its case id. On success, init reloads everything, so cancelling
     * the last reservation switches the screen to the clinic list.
     */
    final void cancelReservation(VaccinationData entity) {
        Map<String, String> param = new HashMap<>();
        param.put("caseId", entity.getCaseId());
        OkHttpUtils.sendGetWithParam("vaccination", "http://vaccine-app.example/api/reservation/cancelReservation", param, new HttpResponseJsonListener<BaseData>() {
            @Override
            public void onResponseResult(BaseData response) {
                if (response.isSuccess()) {
                    ToastUtils.show("取消预约成功");
                    init();
                } else {
                    ToastUtils.show(response.getRetmsg());
                }
            }
        });
    }

    /**
     * Set by getReservation and read by initVaccinationData. It is only read after a successful
     * fetch has assigned it.
     */
    List<VaccinationData> vaccinationDataList;

}
