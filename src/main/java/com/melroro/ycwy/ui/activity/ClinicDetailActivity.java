/*
 * Shows one clinic's details. It starts from a ClinicData passed in the intent under "data" and
 * requests fresh details for that clinic's id along with the app's current coordinates. On success
 * clinicData is replaced by the server copy and initData fills the views. Tapping the distance
 * opens the map screen, tapping the phone starts a call, and go2Order opens the reservation
 * screen. Each of these reads whatever clinicData holds at tap time.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.ClinicData;
import com.melroro.ycwy.model.GsonClinicData;
import com.melroro.ycwy.ui.widget.StarsLayout;
import com.melroro.ycwy.util.CommonUtils;
import com.melroro.ycwy.util.DenisyUtil;
import com.melroro.ycwy.util.MyImageLoader;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ClinicDetailActivity extends BaseActivity{
    private static final String TAG = "ClinicDetailActivity";
    private TextView titleView;
    private ImageView iv_pic;
    private TextView tv_name;
    private ImageView iv_vip;
    private ImageView iv_allday;
    private StarsLayout sl_score;
    private TextView tv_score;
    private TextView tv_address;
    private TextView tv_distance;
    TextView tv_phone;
    private TextView tv_desc;

    ClinicData clinicData;
    private MyImageLoader myImageLoader = new MyImageLoader(R.mipmap.pic_default);
    private int windowUseWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinic_detail);

        // Must be read before getClinicDetail, which takes the clinic id from it. The cast throws
        // ClassCastException if the extra is some other Serializable.
        clinicData = (ClinicData)getIntent().getSerializableExtra("data");
        // Usable width is the window width minus 26dp converted to pixels. It must be set before
        // initView, which caps the address width from it.
        windowUseWidth = windowWidth - DenisyUtil.dip2px(26);

        initView();
        getClinicDetail();
    }

    @Override
    protected void initView(){
        titleView = findViewById(R.id.title_textview);
        titleView.setText("门诊详情");

        iv_pic = findViewById(R.id.iv_pic);
        tv_name = findViewById(R.id.tv_name);
        iv_vip = findViewById(R.id.iv_vip);
        iv_allday = findViewById(R.id.iv_allday);
        sl_score = findViewById(R.id.sl_score);
        tv_score = findViewById(R.id.tv_score);

        tv_address = findViewById(R.id.tv_address);
        // The integer division runs first, so a usable width of 1002 gives 250 * 3 = 750 px, not
        // 751.
        tv_address.setMaxWidth(windowUseWidth/4*3);
        tv_distance = findViewById(R.id.tv_distance);
        tv_distance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClinicDetailActivity.this, MapLocationActivity.class);
                intent.putExtra("name",clinicData.getOrgnizationName());
                intent.putExtra("address",clinicData.getOrgnizationAddress());
                intent.putExtra("latitude",clinicData.getOrgnizationLat());
                intent.putExtra("lontitude",clinicData.getOrgnizationLon());
                startActivity(intent);
            }
        });
        tv_phone = findViewById(R.id.tv_phone);
        tv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls only when a non-empty phone is known. ACTION_CALL places the call directly
                // instead of opening the dialer, which Android allows only with the CALL_PHONE
                // permission.
                if(clinicData.getOrgnizationPhone()!=null&&!clinicData.getOrgnizationPhone().equals("")){
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+clinicData.getOrgnizationPhone()));
                    startActivity(intent);
                }
            }
        });
        tv_desc = findViewById(R.id.tv_desc);
    }

    /**
     * Runs only after a successful detail response, so every view is filled from the server's copy
     * of clinicData. Until then the views keep their layout defaults.
     */
    @Override
    protected void initData(){
        myImageLoader.displayImage(clinicData.getOrgnizationPicurl(),iv_pic);
        tv_name.setText(clinicData.getOrgnizationName());
        // Only the value 1 shows a badge; any other value hides it.
        if(clinicData.getOrgnizationIsExclusive() == 1){
            iv_vip.setVisibility(View.VISIBLE);
        }else {
            iv_vip.setVisibility(View.GONE);
        }
        if(clinicData.getOrgnizationIsAllDay()==1){
            iv_allday.setVisibility(View.VISIBLE);
        }else {
            iv_allday.setVisibility(View.GONE);
        }
        double score = clinicData.getOrgnizationEvaluate();
        // A score of 0 is treated as unrated and shown as a full 5. Otherwise the double is shown
        // as is: 4.5 shows "4.5分" and the stars get "4.5". Because score is reassigned before the
        // stars are set, the stars always match the text.
        if(score==0){
            score = 5;
            tv_score.setText(5+"分");
        }else {
            tv_score.setText(score+"分");
        }
        sl_score.setDataDecimal(""+score);
        tv_address.setText("地址："+clinicData.getOrgnizationAddress());
        String distance = clinicData.getOrgnizationDistance();
        distance = CommonUtils.formatDistance(distance);
        tv_distance.setText(distance+"km");
        String phone = clinicData.getOrgnizationPhone();
        // A null phone is shown as an empty value, not the text "null".
        phone = phone==null ? "" : phone;
        tv_phone.setText("电话："+phone);
        // The notice is rendered as HTML only when it is present. Otherwise tv_desc keeps whatever
        // text it already had.
        if(clinicData.getOrgnizationNotice()!=null&&!clinicData.getOrgnizationNotice().equals("")){
            tv_desc.setText(Html.fromHtml(clinicData.getOrgnizationNotice()));
        }
    }

    public void go2Order(View view){
        Intent intent = new Intent(this,ReservationActivity.class);
        intent.putExtra("orgnizationId",clinicData.getOrgnizationId());
        intent.putExtra("orgnizationName",clinicData.getOrgnizationName());
        startActivity(intent);
    }
    private void getClinicDetail(){
        showProgressDialog();
        Map<String,String> params = new HashMap<>();
        params.put("orgnizationId",clinicData.getOrgnizationId());
        // Coordinates come from the application-wide fields and are turned into strings by
        // concatenation, since the parameter map holds only strings.
        params.put("lon",""+MyApplication.lontitude);
        params.put("lat",""+MyApplication.latitude);

        OkHttpUtils.sendGetWithParam(tagName, "http://app-api.example/api/reservation/getOrgnization", params, new HttpResponseJsonListener<GsonClinicData>(progressDialog) {
            @Override
            public void onResponseResult(GsonClinicData response) {
                // The dialog is dismissed first, on both outcomes. A failed response leaves the
                // earlier clinicData and unfilled views in place.
                dismissProgressDialog();
                if (response.isSuccess()) {
                    clinicData = response.getExtra();
                    initData();
                } else {
                    ToastUtils.show(response.getRetmsg());
                }
            }
        });
    }
}
