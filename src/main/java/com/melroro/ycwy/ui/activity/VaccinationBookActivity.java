/*
 * Shows the user's vaccination reservations as horizontally scrolling cards and refreshes them
 * from the server on every resume. getReservation fetches the list and either rebuilds the cards
 * through initData or, when the list is empty, opens the nearby clinic list. Tapping a card enters
 * detail mode: the other cards are removed, that card widens to the full window, and the status
 * text and bottom bar shrink to zero height. Back reverses this with zoomIn, using the heights
 * saved when the card was tapped, and refetches so every card is rebuilt.
 */
package com.melroro.ycwy.ui.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.BaseData;
import com.melroro.ycwy.model.GsonVaccinationListData;
import com.melroro.ycwy.model.VaccinationData;
import com.melroro.ycwy.ui.widget.VaccinationBookLayout;
import com.melroro.ycwy.util.DenisyUtil;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接种预约
 */

public class VaccinationBookActivity extends BaseActivity{


    /**
     * Heights recorded when a card is tapped; zoomIn animates back to these, so they must be set
     * before it runs.
     */
    private HorizontalScrollView horizontalScrollView;
    LinearLayout ll_container;
    List<VaccinationData> vaccinationDataList;
    TextView tv_state;
    int tvStateHeight;
    int bottomBarHeitht;
    LinearLayout ll_bottom_bar;
    private int windowLayoutWidth;
    private int windowHeight;
    /**
     * True while one card is expanded; onBackPressed reads it to decide between collapsing and
     * leaving the screen.
     */
    boolean isDetailMode = false;
    /**
     * Set after an empty result opens the clinic list, so a second empty result closes this screen
     * instead of opening the list again.
     */
    boolean clinicListShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int[] windowSize = DenisyUtil.decodeDisplayMetrics(this);
        windowHeight = windowSize[1];

        setContentView(R.layout.activity_vaccination_book);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate also refreshes the cards on return from the
        // booking screen or the clinic list.
        getReservation();
    }

    @Override
    protected void initView() {
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        tv_state = (TextView)findViewById(R.id.tv_state);
        ll_container = (LinearLayout)findViewById(R.id.ll_container);
        ll_bottom_bar = (LinearLayout)findViewById(R.id.ll_bottom_bar);

    }

    @Override
    protected void initData() {
        // Clears old cards first, because this runs again after each successful non-empty fetch.
        ll_container.removeAllViews();
        final int vaccinationDataCount = vaccinationDataList.size();
        for (int i=0; i<vaccinationDataCount; i++){
            // each card needs its own params, otherwise all cards share the last margins
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(vaccinationDataCount>1 ? windowWidth/5*4-40 : windowWidth-40,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            // The card's own width is passed 20 px wider than its layout params, for example 844
            // against 824.
            final VaccinationBookLayout layout = new VaccinationBookLayout(this, vaccinationDataCount>1 ? windowWidth/5*4-20 : windowWidth-20);
            layout.setTag(i);
            VaccinationData vaccinationData = vaccinationDataList.get(i);
            //  0: 预约中  4:已完成
            if (vaccinationData.getCaseStatus()==Constants.TYPE_RESERVATION_WAIT){
                tv_state.setText("预约中");
            }else if (vaccinationData.getCaseStatus()==Constants.TYPE_RESERVATION_FINISH){
                tv_state.setText("已完成");
            }else {
                tv_state.setText("进行中");
            }

            // Of several cards, the first gets a 100 px left inset and the last a 20 px right
            // inset, with 10 px on each inner side; a lone card gets 20 px on both sides.
            if (i==0){
                    if (vaccinationDataCount>1) {
                        params.setMargins(100, 0, 10, 0);
                    }else {
                        params.setMargins(20, 0, 20, 0);
                    }

            }else if (i==vaccinationDataCount-1){
                params.setMargins(10, 0, 20, 0);
            }else {
                params.setMargins(10, 0, 10, 0);
            }
            layout.setData(vaccinationData);
            layout.setLayoutParams(params);
            layout.setOnCancleClickLitener(new VaccinationBookLayout.OnCancleClickLitener() {
                @Override
                public void onCancleClick(VaccinationData data) {
                    cancelReservation(data);
                }

            });

            layout.setContentClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A second tap on a card that is already expanded must not restart the
                    // animations or re-save the heights, which are zero by then.
                    if (layout.isDetailMode()){
                        return;
                    }
                    // Read the current height before animating it to zero, so zoomIn has a nonzero
                    // height to restore.
                    tvStateHeight = tv_state.getHeight();
                    ValueAnimator va = ValueAnimator.ofInt(tvStateHeight, 0);
                    va.setDuration(200);
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int currentHeight = (Integer) animation.getAnimatedValue();
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, currentHeight);
                            tv_state.setLayoutParams(layoutParams);
                            tv_state.postInvalidate();
                        }
                    });
                    bottomBarHeitht = ll_bottom_bar.getHeight();
                    ValueAnimator vaBottom = ValueAnimator.ofInt(bottomBarHeitht, 0);
                    vaBottom.setDuration(200);
                    vaBottom.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int currentHeight = (Integer) animation.getAnimatedValue();
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, currentHeight);
                            ll_bottom_bar.setLayoutParams(layoutParams);
                            ll_bottom_bar.postInvalidate();
                        }
                    });
                    // The widening always starts from the multi-card width, even when only one
                    // card was shown.
                    ValueAnimator va2 = ValueAnimator.ofInt(windowWidth/5*4-40,windowWidth);
                    va2.setDuration(200);
                    va2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int currentWidth = (Integer) animation.getAnimatedValue();
                            // Fresh params replace the card's margins and gravity while it
                            // expands.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(currentWidth,ViewGroup.LayoutParams.MATCH_PARENT);
                            layout.setLayoutParams(layoutParams);

                        }
                    });
                    // Removing all cards and re-adding only this one leaves it alone in the scroll
                    // container; the others return only when getReservation rebuilds the list.
                    ll_container.removeAllViews();
                    ll_container.addView(layout);

                    va2.start();
                    vaBottom.start();
                    va.start();
                    // Both the card's flag and the activity's flag are set; the card uses its own
                    // flag to ignore further taps, and back uses the activity's.
                    layout.setIsDetailMode(true);
                    isDetailMode = true;
                }
            });


            ll_container.addView(layout);
        }


    }

    @Override
    public void onBackPressed() {
        if (isDetailMode){
            // The cards are not shrunk back here. The refetch rebuilds them all with their
            // original sizes, while zoomIn only restores the status text and bottom bar.
            zoomIn();
            getReservation();
            isDetailMode = false;
        }else {
            super.onBackPressed();
        }

    }

    private void zoomIn(){
        // Starts from zero because detail mode left both views collapsed.
        ValueAnimator va = ValueAnimator.ofInt(0, tvStateHeight);
        va.setDuration(200);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentHeight = (Integer) animation.getAnimatedValue();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, currentHeight);
                tv_state.setLayoutParams(layoutParams);
                tv_state.postInvalidate();
            }
        });
        ValueAnimator vaBottom = ValueAnimator.ofInt(0, bottomBarHeitht);
        vaBottom.setDuration(200);
        vaBottom.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentHeight = (Integer) animation.getAnimatedValue();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, currentHeight);
                ll_bottom_bar.setLayoutParams(layoutParams);
                ll_bottom_bar.postInvalidate();
            }
        });
        va.start();
        vaBottom.start();
    }

    @Override
    public void goBack(View view){
        onBackPressed();
    }

    public void go2Order(View view){
        Intent intent = new Intent(this, ReservationActivity.class);
        startActivity(intent);

    }

    public void go2NearClinic(View view){
        Intent intent = new Intent(this, NearClinicListActivity.class);
        startActivity(intent);
    }

    /**
     * 获取预约记录
     */
    final void getReservation() {
        showProgressDialog();
        // The progress dialog is handed to the listener, and the success path dismisses it once a
        // response arrives.
        OkHttpUtils.sendGet(tagName, "https://ycwy.example/api/reservation/getReservation", new HttpResponseJsonListener<GsonVaccinationListData>(progressDialog) {
            @Override
            public void onResponseResult(GsonVaccinationListData response) {
                dismissProgressDialog();
                if (response.isSuccess()) {
                    vaccinationDataList = response.getExtra();
                    // When there are no records, the clinic list opens on top. This screen stays
                    // open and keeps the cards it showed before, since initData is not called;
                    // coming back from that list still without records closes it.
                    if (vaccinationDataList.size()<1){
                        if (clinicListShown) {
                            finish();
                            return;
                        }
                        clinicListShown = true;
                        Intent intent = new Intent(VaccinationBookActivity.this, NearClinicListActivity.class);
                        startActivity(intent);
                    }else {
                        // Reset after a non-empty list, so a later empty result opens the clinic
                        // list again rather than closing the screen.
                        clinicListShown = false;
                        initData();
                    }

                } else {
                    // On failure the previous cards remain and the server's message is shown.
                    ToastUtils.show(response.getRetmsg());
                }


            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // A cancelled result is ignored. Any other result refetches only for REQUEST_CODE_HAS_DEL,
        // and the superclass handler still runs in every case.
        switch (resultCode) {
            case RESULT_CANCELED:
                break;
            default:
                switch (requestCode) {
                    case Constants.REQUEST_CODE_HAS_DEL:
                        getReservation();
                        break;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Sends the card's caseId as a request parameter. Unlike getReservation, no progress dialog is
     * shown.
     */
    final void cancelReservation(VaccinationData vaccinationData) {
        Map<String, String> params = new HashMap<>();
        params.put("caseId", vaccinationData.getCaseId());
        OkHttpUtils.sendGetWithParam("vaccination", "https://ycwy.example/api/reservation/cancelReservation", params, new HttpResponseJsonListener<BaseData>() {
            @Override
            public void onResponseResult(BaseData response) {

                if (response.isSuccess()) {
                    ToastUtils.show("取消预约成功");
                    // Refetching redraws the cards without the cancelled one; if none remain, the
                    // empty-list path in getReservation applies.
                    getReservation();
                } else {
                    ToastUtils.show(response.getRetmsg());
                }


            }
        });
    }
}
