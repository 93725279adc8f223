/*
 * Shows one vaccination reservation as a booking header plus a fixed nine-row record table, filled
 * in from a server lookup. onCreate reads the reservation id, binds every view in initView, and
 * then calls getReservationInfo. The lookup's callback stores the first returned item in
 * mVaccinationData and always calls initData, which renders it, or closes the screen when nothing
 * has been loaded. A row whose record has a visit time becomes clickable and opens
 * EvaluateActivity for that record; a non-cancelled result from that screen triggers a fresh
 * lookup and redraw. A reservation that is no longer waiting gets a QR image of its case number,
 * which is shown in a dialog on tap.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.melroro.ycwy.Constants;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.BaseData;
import com.melroro.ycwy.model.GsonVaccinationListData;
import com.melroro.ycwy.model.RecordData;
import com.melroro.ycwy.model.VaccinationData;
import com.melroro.ycwy.ui.widget.ShowCodeDialog;
import com.melroro.ycwy.util.DenisyUtil;
import com.melroro.ycwy.util.MyImageLoader;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The activity is the click listener only for the nine evaluate cells, which initData registers;
 * the title action and the QR image use their own anonymous listeners.
 */
public class VaccinationBookDetailActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Number of rows in the fixed record table; row views exist only for indexes 0 to 8, so
	 * records past the ninth are not drawn.
	 */
	private final static int MAX_LINE_NUM = 9;
	
	private TextView titleView;
	private TextView title_right_text;
	
	private LinearLayout ll_user_info;
	
	private ImageView iv_pic;
	private TextView tv_name;
	private ImageView iv_vip;
	private ImageView iv_allday;
	private TextView tv_address;
	private TextView tv_time;
	private TextView tv_cusname;
	private TextView tv_cussex;
	private TextView tv_cusage;
	private ImageView iv_code;
	
	private TextView tv_num_line_one;
	private TextView tv_suggest_line_one;
	private TextView tv_visit_line_one;
	private TextView tv_infos_line_one;
	private TextView tv_evaluate_line_one;
	
	private TextView tv_num_line_two;
	private TextView tv_suggest_line_two;
	private TextView tv_visit_line_two;
	private TextView tv_infos_line_two;
	private TextView tv_evaluate_line_two;

	private TextView tv_num_line_three;
	private TextView tv_suggest_line_three;
	private TextView tv_visit_line_three;
	private TextView tv_infos_line_three;
	private TextView tv_evaluate_line_three;
	
	private TextView tv_num_line_four;
	private TextView tv_suggest_line_four;
	private TextView tv_visit_line_four;
	private TextView tv_infos_line_four;
	private TextView tv_evaluate_line_four;
	
	private TextView tv_num_line_five;
	private TextView tv_suggest_line_five;
	private TextView tv_visit_line_five;
	private TextView tv_infos_line_five;
	private TextView tv_evaluate_line_five;
	
	private TextView tv_num_line_six;
	private TextView tv_suggest_line_six;
	private TextView tv_visit_line_six;
	private TextView tv_infos_line_six;
	private TextView tv_evaluate_line_six;
	
	private TextView tv_num_line_seven;
	private TextView tv_suggest_line_seven;
	private TextView tv_visit_line_seven;
	private TextView tv_infos_line_seven;
	private TextView tv_evaluate_line_seven;
	
	private TextView tv_num_line_eight;
	private TextView tv_suggest_line_eight;
	private TextView tv_visit_line_eight;
	private TextView tv_infos_line_eight;
	private TextView tv_evaluate_line_eight;
	
	private TextView tv_num_line_nine;
	private TextView tv_suggest_line_nine;
	private TextView tv_visit_line_nine;
	private TextView tv_infos_line_nine;
	private TextView tv_evaluate_line_nine;
	
	private Button btn_submit;
	
	/**
	 * Copy of the loaded records, kept so onClick can map an evaluate cell back to its record by
	 * row index; initData refills it on every redraw.
	 */
	private List<RecordData> recordDataList = new ArrayList<RecordData>();
	/**
	 * Loader configured with a default placeholder image, used for the organization picture.
	 */
	private MyImageLoader myImageLoader = new MyImageLoader(R.mipmap.pic_default);
	
	/**
	 * Reservation id taken from the launching intent's "vaccinationId" extra; both server calls
	 * send it as the "caseId" parameter.
	 */
	private String mVaccinationId;
	
	private int windowUseWidth;
	/**
	 * Stays null until a successful lookup returns at least one item; a later failed or empty
	 * lookup leaves the previous value in place.
	 */
	VaccinationData mVaccinationData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vaccination_book_detail);
		
		// Derived from the windowWidth inherited from BaseActivity, less 20dp converted to pixels.
		windowUseWidth = windowWidth - DenisyUtil.dip2px(20);
		Bundle bundle = this.getIntent().getExtras();
		mVaccinationId = bundle.getString("vaccinationId");

		// Views must be bound before the request starts, because the response callback calls
		// initData, which writes into them.
		initView();
		getReservationInfo();
		setGuideResId(R.mipmap.guide_vaccination_detail);
	}
	
	@Override
	protected void initView() {
		
		titleView = (TextView) findViewById(R.id.title_textview);
		titleView.setText("接种本");
		
		title_right_text = (TextView) findViewById(R.id.title_right_text);
		title_right_text.setVisibility(View.VISIBLE);
		title_right_text.setText("接种须知");
		title_right_text.setTextColor(getResourcesColor(R.color.main_color));
		title_right_text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VaccinationBookDetailActivity.this,WebActivity.class);
				intent.putExtra("title", "接种须知");
				intent.putExtra("url", "https://app.example/static/know/know.html");
				startActivity(intent);
			}
		});
		
		ll_user_info = (LinearLayout) findViewById(R.id.ll_user_info);
		// Forces the user info block to the full windowWidth, keeping the layout's
		// content-wrapping height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(windowWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll_user_info.setLayoutParams(params);
		
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_vip = (ImageView) findViewById(R.id.iv_vip);
		iv_allday = (ImageView) findViewById(R.id.iv_allday);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_cusname = (TextView) findViewById(R.id.tv_cusname);
		tv_cussex = (TextView) findViewById(R.id.tv_cussex);
		tv_cusage = (TextView) findViewById(R.id.tv_cusage);
		iv_code = (ImageView) findViewById(R.id.iv_code);
		iv_code.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same empty-case-number test that initData uses to hide this image, so the dialog
				// only opens once createQRImage has had a case number to encode.
				if(mVaccinationData.getCaseNum() == null || mVaccinationData.getCaseNum().equals("")){
					return;
				}
				// Builds a new dialog on each tap from whatever bitmap createQRImage last
				// produced.
				showCodeDialog = new ShowCodeDialog(VaccinationBookDetailActivity.this, codeBitmap, windowWidth);
				showCodeDialog.show();
			}
		});
		
		
		tv_num_line_one = (TextView) findViewById(R.id.tv_num_line_one);
		tv_suggest_line_one = (TextView) findViewById(R.id.tv_suggest_line_one);
		tv_visit_line_one = (TextView) findViewById(R.id.tv_visit_line_one);
		tv_infos_line_one = (TextView) findViewById(R.id.tv_infos_line_one);
		tv_evaluate_line_one = (TextView) findViewById(R.id.tv_evaluate_line_one);
		
		tv_num_line_two = (TextView) findViewById(R.id.tv_num_line_two);
		tv_suggest_line_two = (TextView) findViewById(R.id.tv_suggest_line_two);
		tv_visit_line_two = (TextView) findViewById(R.id.tv_visit_line_two);
		tv_infos_line_two = (TextView) findViewById(R.id.tv_infos_line_two);
		tv_evaluate_line_two = (TextView) findViewById(R.id.tv_evaluate_line_two);
		
		tv_num_line_three = (TextView) findViewById(R.id.tv_num_line_three);
		tv_suggest_line_three = (TextView) findViewById(R.id.tv_suggest_line_three);
		tv_visit_line_three = (TextView) findViewById(R.id.tv_visit_line_three);
		tv_infos_line_three = (TextView) findViewById(R.id.tv_infos_line_three);
		tv_evaluate_line_three = (TextView) findViewById(R.id.tv_evaluate_line_three);
		
		tv_num_line_four = (TextView) findViewById(R.id.tv_num_line_four);
		tv_suggest_line_four = (TextView) findViewById(R.id.tv_suggest_line_four);
		tv_visit_line_four = (TextView) findViewById(R.id.tv_visit_line_four);
		tv_infos_line_four = (TextView) findViewById(R.id.tv_infos_line_four);
		tv_evaluate_line_four = (TextView) findViewById(R.id.tv_evaluate_line_four);
		
		tv_num_line_five = (TextView) findViewById(R.id.tv_num_line_five);
		tv_suggest_line_five = (TextView) findViewById(R.id.tv_suggest_line_five);
		tv_visit_line_five = (TextView) findViewById(R.id.tv_visit_line_five);
		tv_infos_line_five = (TextView) findViewById(R.id.tv_infos_line_five);
		tv_evaluate_line_five = (TextView) findViewById(R.id.tv_evaluate_line_five);
		
		tv_num_line_six = (TextView) findViewById(R.id.tv_num_line_six);
		tv_suggest_line_six = (TextView) findViewById(R.id.tv_suggest_line_six);
		tv_visit_line_six = (TextView) findViewById(R.id.tv_visit_line_six);
		tv_infos_line_six = (TextView) findViewById(R.id.tv_infos_line_six);
		tv_evaluate_line_six = (TextView) findViewById(R.id.tv_evaluate_line_six);
		
		tv_num_line_seven = (TextView) findViewById(R.id.tv_num_line_seven);
		tv_suggest_line_seven = (TextView) findViewById(R.id.tv_suggest_line_seven);
		tv_visit_line_seven = (TextView) findViewById(R.id.tv_visit_line_seven);
		tv_infos_line_seven = (TextView) findViewById(R.id.tv_infos_line_seven);
		tv_evaluate_line_seven = (TextView) findViewById(R.id.tv_evaluate_line_seven);
		
		tv_num_line_eight = (TextView) findViewById(R.id.tv_num_line_eight);
		tv_suggest_line_eight = (TextView) findViewById(R.id.tv_suggest_line_eight);
		tv_visit_line_eight = (TextView) findViewById(R.id.tv_visit_line_eight);
		tv_infos_line_eight = (TextView) findViewById(R.id.tv_infos_line_eight);
		tv_evaluate_line_eight = (TextView) findViewById(R.id.tv_evaluate_line_eight);
		
		tv_num_line_nine = (TextView) findViewById(R.id.tv_num_line_nine);
		tv_suggest_line_nine = (TextView) findViewById(R.id.tv_suggest_line_nine);
		tv_visit_line_nine = (TextView) findViewById(R.id.tv_visit_line_nine);
		tv_infos_line_nine = (TextView) findViewById(R.id.tv_infos_line_nine);
		tv_evaluate_line_nine = (TextView) findViewById(R.id.tv_evaluate_line_nine);
		
		btn_submit = (Button) findViewById(R.id.btn_submit);
		
	}
	/**
	 * Has the View parameter shape of a click handler and only forwards to the private request
	 * method of the same name.
	 */
	public void cancelReservation(View view) {
		cancelReservation();
	}
	@Override
	protected void initData() {
		
		// Reached when the first lookup failed or returned no items; the screen shows a toast and
		// closes instead of drawing empty data.
		if (mVaccinationData == null) {
			ToastUtils.show("该预约不存在");
			finish();
		} else {
			myImageLoader.displayImage(mVaccinationData.getOrgnizationPicurl(), iv_pic);
			tv_name.setText(mVaccinationData.getOrgnizationName());
			if (mVaccinationData.getOrgnizationIsExclusive() == 1) {
				iv_vip.setVisibility(View.VISIBLE);
			} else {
				iv_vip.setVisibility(View.GONE);
			}
			if (mVaccinationData.getOrgnizationIsAllDay() == 1) {
				iv_allday.setVisibility(View.VISIBLE);
			} else {
				iv_allday.setVisibility(View.GONE);
			}
			tv_address.setText("地址：" + mVaccinationData.getOrgnizationAddress());
			tv_time.setText("预约时间："+ mVaccinationData.getCaseDate());
			tv_cusname.setText(mVaccinationData.getName());
			// Any sex value other than Constants.TYPE_MALE_ZERO is shown with the second label.
			tv_cussex.setText(mVaccinationData.getSex() == Constants.TYPE_MALE_ZERO ? "男" : "女");
			tv_cusage.setText(""+mVaccinationData.getAge());
			
			
			// Clearing before addAll keeps the list from piling up duplicates when a refresh after
			// an evaluation calls initData again.
			recordDataList.clear();
			recordDataList.addAll(mVaccinationData.getRecord());
			
			if (recordDataList.size() > 0) {
				// Loop index i picks the table row, so record 0 fills row one and so on; the
				// switch has no case for i of 9 or more, so extra records are skipped.
				for (int i = 0; i < mVaccinationData.getRecord().size(); i++) {
					RecordData recordData = mVaccinationData.getRecord().get(i);
					switch (i) {
					case 0:
						tv_num_line_one.setText("" + recordData.getNum());
						tv_suggest_line_one.setText(recordData.getSuggestTime());
						tv_visit_line_one.setText(recordData.getVisitTime());
						tv_infos_line_one.setText(recordData.getGoodsInfo());
						
						// With no visit time the evaluate cell is blanked and its listener
						// removed, so a row reused on redraw cannot open an evaluation; text
						// colour is left as it was.
						if(recordData.getVisitTime() == null || recordData.getVisitTime().equals("")){
							tv_evaluate_line_one.setText("");
							tv_evaluate_line_one.setOnClickListener(null);
						}else{
							
							// A visited record shows one label in the normal text colour if it is
							// already evaluated and the other label in green if not; either way
							// the cell becomes clickable.
							if (recordData.getMyIsEvaluate() == Constants.TYPE_HAS_EVALUATE) {	
								tv_evaluate_line_one.setText("查看");
								tv_evaluate_line_one.setTextColor(getResourcesColor(R.color.text_level_one));
							} else {
								tv_evaluate_line_one.setText("评价");
								tv_evaluate_line_one.setTextColor(getResourcesColor(R.color.table_green_color));
							}	
							tv_evaluate_line_one.setOnClickListener(this);
						}
						
						break;
					case 1:
						// Rows two to nine repeat row one's rules with their own views and the
						// record at the matching index.
						tv_num_line_two.setText("" + recordData.getNum());
						tv_suggest_line_two.setText(recordData.getSuggestTime());
						tv_visit_line_two.setText(recordData.getVisitTime());
						tv_infos_line_two.setText(recordData.getGoodsInfo());
						
						if(recordData.getVisitTime() == null || recordData.getVisitTime().equals("")){
							tv_evaluate_line_two.setText("");
							tv_evaluate_line_two.setOnClickListener(null);
						}else{
							
							if (recordData.getMyIsEvaluate() == Constants.TYPE_HAS_EVALUATE) {	
								tv_evaluate_line_two.setText("查看");
								tv_evaluate_line_two.setTextColor(getResourcesColor(R.color.text_level_one));
							} else {
								tv_evaluate_line_two.setText("评价");
								tv_evaluate_line_two.setTextColor(getResourcesColor(R.color.table_green_color));
							}	
							tv_evaluate_line_two.setOnClickListener(this);
						}
						
						break;
					case 2:
						tv_num_line_three.setText("" + recordData.getNum());
						tv_suggest_line_three.setText(recordData.getSuggestTime());
						tv_visit_line_three.setText(recordData.getVisitTime());
						tv_infos_line_three.setText(recordData.getGoodsInfo());
						
						if(recordData.getVisitTime() == null || recordData.getVisitTime().equals("")){
							tv_evaluate_line_three.setText("");
							tv_evaluate_line_three.setOnClickListener(null);
						}else{
							
							if (recordData.getMyIsEvaluate() == Constants.TYPE_HAS_EVALUATE) {	
								tv_evaluate_line_three.setText("查看");
								tv_evaluate_line_three.setTextColor(getResourcesColor(R.color.text_level_one));
							} else {
								tv_evaluate_line_three.setText("评价");
								tv_evaluate_line_three.setTextColor(getResourcesColor(R.color.table_green_color));
							}	
							tv_evaluate_line_three.setOnClickListener(this);
						}
						
						break;
					case 3:
						tv_num_line_four.setText("" + recordData.getNum());
						tv_suggest_line_four.setText(recordData.getSuggestTime());
						tv_visit_line_four.setText(recordData.getVisitTime());
						tv_infos_line_four.setText(recordData.getGoodsInfo());
						
						if(recordData.getVisitTime() == null || recordData.getVisitTime().equals("")){
							tv_evaluate_line_four.setText("");
							tv_evaluate_line_four.setOnClickListener(null);
						}else{
							
							if (recordData.getMyIsEvaluate() == Constants.TYPE_HAS_EVALUATE) {	
								tv_evaluate_line_four.setText("查看");
								tv_evaluate_line_four.setTextColor(getResourcesColor(R.color.text_level_one));
							} else {
								tv_evaluate_line_four.setText("评价");
								tv_evaluate_line_four.setTextColor(getResourcesColor(R.color.table_green_color));
							}	
							tv_evaluate_line_four.setOnClickListener(this);
						}
						
						break;
					case 4:
						tv_num_line_five.setText("" + recordData.getNum());
						tv_suggest_line_five.setText(recordData.getSuggestTime());
						tv_visit_line_five.setText(recordData.getVisitTime());
						tv_infos_line_five.setText(recordData.getGoodsInfo());
						
						if(recordData.getVisitTime() == null || recordData.getVisitTime().equals("")){
							tv_evaluate_line_five.setText("");
							tv_evaluate_line_five.setOnClickListener(null);
						}else{
							
							if (recordData.getMyIsEvaluate() == Constants.TYPE_HAS_EVALUATE) {	
								tv_evaluate_line_five.setText("查看");
								tv_evaluate_line_five.setTextColor(getResourcesColor(R.color.text_level_one));
							} else {
								tv_evaluate_line_five.setText("评价");
								tv_evaluate_line_five.setTextColor(getResourcesColor(R.color.table_green_color));
							}	
							tv_evaluate_line_five.setOnClickListener(this);
						}
						
						break;
					case 5:
						tv_num_line_six.setText("" + recordData.getNum());
						tv_suggest_line_six.setText(recordData.getSuggestTime());
						tv_visit_line_six.setText(recordData.getVisitTime());
						tv_infos_line_six.setText(recordData.getGoodsInfo());
						
						if(recordData.getVisitTime() == null || recordData.getVisitTime().equals("")){
							tv_evaluate_line_six.setText("");
							tv_evaluate_line_six.setOnClickListener(null);
						}else{
							
							if (recordData.getMyIsEvaluate() == Constants.TYPE_HAS_EVALUATE) {	
								tv_evaluate_line_six.setText("查看");
								tv_evaluate_line_six.setTextColor(getResourcesColor(R.color.text_level_one));
							} else {
								tv_evaluate_line_six.setText("评价");
								tv_evaluate_line_six.setTextColor(getResourcesColor(R.color.table_green_color));
							}	
							tv_evaluate_line_six.setOnClickListener(this);
						}
						
						break;
					case 6:
						tv_num_line_seven.setText("" + recordData.getNum());
						tv_suggest_line_seven.setText(recordData.getSuggestTime());
						tv_visit_line_seven.setText(recordData.getVisitTime());
						tv_infos_line_seven.setText(recordData.getGoodsInfo());
						
						if(recordData.getVisitTime() == null || recordData.getVisitTime().equals("")){
							tv_evaluate_line_seven.setText("");
							tv_evaluate_line_seven.setOnClickListener(null);
						}else{
							
							if (recordData.getMyIsEvaluate() == Constants.TYPE_HAS_EVALUATE) {	
								tv_evaluate_line_seven.setText("查看");
								tv_evaluate_line_seven.setTextColor(getResourcesColor(R.color.text_level_one));
							} else {
								tv_evaluate_line_seven.setText("评价");
								tv_evaluate_line_seven.setTextColor(getResourcesColor(R.color.table_green_color));
							}	
							tv_evaluate_line_seven.setOnClickListener(this);
						}
						
						break;
					case 7:
						tv_num_line_eight.setText("" + recordData.getNum());
						tv_suggest_line_eight.setText(recordData.getSuggestTime());
						tv_visit_line_eight.setText(recordData.getVisitTime());
						tv_infos_line_eight.setText(recordData.getGoodsInfo());
						
						if(recordData.getVisitTime() == null || recordData.getVisitTime().equals("")){
							tv_evaluate_line_eight.setText("");
							tv_evaluate_line_eight.setOnClickListener(null);
						}else{
							
							if (recordData.getMyIsEvaluate() == Constants.TYPE_HAS_EVALUATE) {	
								tv_evaluate_line_eight.setText("查看");
								tv_evaluate_line_eight.setTextColor(getResourcesColor(R.color.text_level_one));
							} else {
								tv_evaluate_line_eight.setText("评价");
								tv_evaluate_line_eight.setTextColor(getResourcesColor(R.color.table_green_color));
							}	
							tv_evaluate_line_eight.setOnClickListener(this);
						}
						
						break;
					case 8:
						tv_num_line_nine.setText("" + recordData.getNum());
						tv_suggest_line_nine.setText(recordData.getSuggestTime());
						tv_visit_line_nine.setText(recordData.getVisitTime());
						tv_infos_line_nine.setText(recordData.getGoodsInfo());
						
						if(recordData.getVisitTime() == null || recordData.getVisitTime().equals("")){
							tv_evaluate_line_nine.setText("");
							tv_evaluate_line_nine.setOnClickListener(null);
						}else{
							
							if (recordData.getMyIsEvaluate() == Constants.TYPE_HAS_EVALUATE) {	
								tv_evaluate_line_nine.setText("查看");
								tv_evaluate_line_nine.setTextColor(getResourcesColor(R.color.text_level_one));
							} else {
								tv_evaluate_line_nine.setText("评价");
								tv_evaluate_line_nine.setTextColor(getResourcesColor(R.color.table_green_color));
							}	
							tv_evaluate_line_nine.setOnClickListener(this);
						}
						
						break;
					}
				}
			}
			
			// A waiting reservation only shows btn_submit; the QR image is built only for
			// reservations in any other status.
			if(mVaccinationData.getCaseStatus() == Constants.TYPE_RESERVATION_WAIT){
				btn_submit.setVisibility(View.VISIBLE);
			}else{
				btn_submit.setVisibility(View.GONE);
				
				// With no case number there is nothing to encode, so the image is hidden and made
				// unclickable; otherwise the bitmap is built before the image is shown.
				if(mVaccinationData.getCaseNum() == null || mVaccinationData.getCaseNum().equals("")){
					iv_code.setVisibility(View.GONE);
					iv_code.setClickable(false);
				}else{
					createQRImage();
					iv_code.setVisibility(View.VISIBLE);
					iv_code.setClickable(true);
				}
			}
			
			// number the remaining empty rows up to line nine
			switch (MAX_LINE_NUM - mVaccinationData.getRecord().size()) {
			// Cases fall through on purpose, numbering every row from the first empty one down to
			// row nine. With 3 records the value is 9 - 3 = 6, entering at case 6 and labelling
			// rows four to nine as 4 to 9. With no records all nine rows are numbered; with 9 or
			// more the value is 0 or less and no case matches.
			case 9:
				tv_num_line_one.setText("1");
			case 8:
				tv_num_line_two.setText("2");
			case 7:
				tv_num_line_three.setText("3");
			case 6:
				tv_num_line_four.setText("4");
			case 5:
				tv_num_line_five.setText("5");
			case 4:
				tv_num_line_six.setText("6");
			case 3:
				tv_num_line_seven.setText("7");
			case 2:
				tv_num_line_eight.setText("8");
			case 1:
				tv_num_line_nine.setText("9");
			}
		}
		
	}
	
	/**
	 * 获取预约信息
	 */
	private void getReservationInfo() {
		// The progress dialog is also handed to the listener, and the callback dismisses it before
		// it handles the response.
		showProgressDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("caseId", mVaccinationId);
		OkHttpUtils.sendGetWithParam(tagName, "https://app.example/api/reservation/getReservationInfo", params,
				new HttpResponseJsonListener<GsonVaccinationListData>(progressDialog) {

					@Override
					public void onResponseResult(GsonVaccinationListData response) {
						dismissProgressDialog();
						if (response.isSuccess()) {
							// Only the first item of the response list is used; a successful but
							// empty list keeps whatever mVaccinationData held before.
							if (response.getExtra() != null && response.getExtra().size() > 0) {
								mVaccinationData = response.getExtra().get(0);
							}
						} else {
							ToastUtils.show(response.getRetmsg());
						}
						// Called on success and on failure alike, so a failed first load ends in
						// initData's null branch and the screen closes.
						initData();
					}
				});
	}
	/**
	 * Asks the server to cancel this reservation. On success the caller gets
	 * Constants.REQUEST_CODE_HAS_DEL with the original launch intent, and the screen closes; on
	 * failure the server message is shown and the screen stays open.
	 */
	private void cancelReservation(){
		showProgressDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("caseId", mVaccinationId);
		OkHttpUtils.sendGetWithParam(tagName, "https://app.example/api/reservation/cancelReservation", params,
				new HttpResponseJsonListener<BaseData>(progressDialog) {

					@Override
					public void onResponseResult(BaseData response) {
						dismissProgressDialog();
						if (response.isSuccess()) {
							ToastUtils.show("取消预约成功");
							// The result code is REQUEST_CODE_HAS_DEL, not RESULT_OK, so the
							// calling screen has to test for that constant.
							setResult(Constants.REQUEST_CODE_HAS_DEL, VaccinationBookDetailActivity.this.getIntent());
							finish();
						} else {
							ToastUtils.show(response.getRetmsg());
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The organization id is added before the switch because every evaluate row shares it;
		// only the record extra depends on which cell was tapped.
		Intent intent = new Intent(VaccinationBookDetailActivity.this,EvaluateActivity.class);
        intent.putExtra("orgnizationId", mVaccinationData.getOrgnizationId());
	    switch (v.getId()) {
			// Each cell id maps to the record at the same index as its row. initData registers a
			// listener only on a cell whose record exists, so the index is within recordDataList.
			case R.id.tv_evaluate_line_one:
				intent.putExtra("recordData", recordDataList.get(0));
				break;
			case R.id.tv_evaluate_line_two:
				intent.putExtra("recordData", recordDataList.get(1));
				break;
			case R.id.tv_evaluate_line_three:
				intent.putExtra("recordData", recordDataList.get(2));
				break;
			case R.id.tv_evaluate_line_four:
				intent.putExtra("recordData", recordDataList.get(3));
				break;
			case R.id.tv_evaluate_line_five:
				intent.putExtra("recordData", recordDataList.get(4));
				break;
			case R.id.tv_evaluate_line_six:
				intent.putExtra("recordData", recordDataList.get(5));
				break;
			case R.id.tv_evaluate_line_seven:
				intent.putExtra("recordData", recordDataList.get(6));
				break;
			case R.id.tv_evaluate_line_eight:
				intent.putExtra("recordData", recordDataList.get(7));
				break;
			case R.id.tv_evaluate_line_nine:
				intent.putExtra("recordData", recordDataList.get(8));
				break;
		}		
			// Uses REQUEST_CODE_HAS_NEW so onActivityResult can tell this return apart and reload
			// the reservation.
			startActivityForResult(intent, Constants.REQUEST_CODE_HAS_NEW);
		}
	
	/**
	 * Written by createQRImage and read by the QR tap handler; it keeps its previous value, null
	 * the first time, if encoding throws.
	 */
	Bitmap codeBitmap;
	/**
	 * Replaced with a new dialog on each tap of the QR image.
	 */
	ShowCodeDialog showCodeDialog;

	/**
	 * Encodes the case number as a square QR code and stores it in codeBitmap. The side length is
	 * the first element returned by DenisyUtil.decodeDisplayMetrics, and height is set equal to
	 * it.
	 */
	public void createQRImage() {
        int[] decodeDisplayMetrics = DenisyUtil.decodeDisplayMetrics(this);
		int width = decodeDisplayMetrics[0];
		int height = width;

		try {
			// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败

			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		    // UTF-8 is set as the character set so the case number is encoded under that charset,
		    // rather than left to the writer's default.
		    hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		    com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(mVaccinationData.getCaseNum(),
					com.google.zxing.BarcodeFormat.QR_CODE, width, height, hints);

			// 二维矩阵转为一维像素数组,也就是一直横着排了

			int[] pixels = new int[width * height];

			// Copies the matrix row by row into a flat array at index y * width + x; for a width
			// of 1080, the module at x 5, y 2 lands at 2 * 1080 + 5 = 2165.
			for (int y = 0; y < height; y++) {

				for (int x = 0; x < width; x++) {

					if (matrix.get(x, y)) {

						// Set modules become opaque dark grey and unset ones opaque white, so the
						// code has no transparent pixels.
						pixels[y * width + x] = 0xff333333;

					} else {

						pixels[y * width + x] = 0xffffffff;

					}

				}

			}

			// ARGB_8888 matches the 32-bit colour values built above, and the stride passed to
			// setPixels equals width because the rows are packed with no gap.
			codeBitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);

			codeBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		} catch (WriterException e) {

			// The exception is only printed, so codeBitmap is left unchanged and initData still
			// makes the image visible.
			e.printStackTrace();

		}
 }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// A cancelled return does nothing, so only a completed evaluation refreshes the page.
		if (resultCode == RESULT_CANCELED) {
			
		} else {
			switch (requestCode) {
				case Constants.REQUEST_CODE_HAS_NEW:
					// Reloads the reservation, and through the callback calls initData, so the
					// evaluate labels reflect the new state.
					getReservationInfo();
					break;
			}
		}
		// The base class sees every result, handled here or not.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
