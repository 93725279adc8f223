/*
 * Exchanges points for the item received as the "goodInfo" extra. onCreate fills the cover, the
 * name and the per-unit points. The delivery address is read from the "other" SharedPreferences at
 * start, on every onResume and after AddressEditActivity returns. Quantity changes by the minus
 * and add buttons or by typing, and the total is recomputed as quantity × unit points. submit
 * checks the shown address and posts the exchange; success opens MyGoodsListActivity and closes
 * this screen.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.BaseData;
import com.melroro.ycwy.model.GoodsData;
import com.melroro.ycwy.util.MyImageLoader;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 商品兑换
 */
public class ShopExchangeActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = ShopExchangeActivity.class.getSimpleName();
	private TextView titleView;
	GoodsData mGoodsData;

	private ImageView iv_pic;
	private TextView tv_title;
	private TextView tv_integral;
	private ImageView iv_minus;
	EditText et_num;
	private ImageView iv_add;
	private LinearLayout ll_address;
	private TextView tv_userinfo;
	private TextView tv_address;
	TextView tv_total_integral;

	/**
	 * Address fields default to empty; exchangeGoods sends them as they were last read by
	 * initAddressInfo.
	 */
	private String mUserName = "";
	private String mPhone = "";
	private String mPostCode = "";
	private String mArea = "";
	private String mAddress = "";

	private SharedPreferences preferencesOther;
	private MyImageLoader myImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myImageLoader = new MyImageLoader(R.mipmap.pic_default);
		setContentView(R.layout.activity_shop_exchange);
		mGoodsData = (GoodsData) getIntent().getSerializableExtra("goodInfo");
		preferencesOther = getSharedPreferences(Constants.SHAREDPREFERENCES_OTHER, MODE_PRIVATE);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		titleView = (TextView) findViewById(R.id.title_textview);
		titleView.setText("兑换");

		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_integral = (TextView) findViewById(R.id.tv_integral);
		iv_minus = (ImageView) findViewById(R.id.iv_minus);
		iv_minus.setOnClickListener(this);
		et_num = (EditText) findViewById(R.id.et_num);
		et_num.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Recomputes the total on every edit; 3 × 200 shows 600. Empty text skips the
				// update and leaves the old total.
				if (!et_num.getText().toString().trim().equals("")) {
					tv_total_integral.setText(Integer.parseInt(et_num.getText().toString()) * mGoodsData.getIntegral()
							+ "");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		iv_add = (ImageView) findViewById(R.id.iv_add);
		iv_add.setOnClickListener(this);

		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ll_address.setOnClickListener(this);
		tv_userinfo = (TextView) findViewById(R.id.tv_userinfo);
		tv_address = (TextView) findViewById(R.id.tv_address);

		tv_total_integral = (TextView) findViewById(R.id.tv_total_integral);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initAddressInfo();
	}

	@Override
	protected void initData() {
		myImageLoader.displayImage(mGoodsData.getCoverPicUrl(), iv_pic);
		tv_title.setText(mGoodsData.getName());
		tv_integral.setText(mGoodsData.getIntegral() + "");
		// The total starts at one unit's points.
		tv_total_integral.setText(mGoodsData.getIntegral() + "");

		// Puts the cursor after the current quantity text.
		et_num.setSelection(et_num.getText().toString().length());

		initAddressInfo();
	}

	private void initAddressInfo() {
		// Keys are USERTIP followed by the field constant; a missing key reads as "".
		mUserName = preferencesOther.getString(Constants.USERTIP + Constants.ADDRESS_NAME, "");
		mPhone = preferencesOther.getString(Constants.USERTIP + Constants.ADDRESS_PHONE, "");
		mPostCode = preferencesOther.getString(Constants.USERTIP + Constants.ADDRESS_POSTCODE, "");
		mArea = preferencesOther.getString(Constants.USERTIP + Constants.ADDRESS_AREA, "");
		mAddress = preferencesOther.getString(Constants.USERTIP + Constants.ADDRESS_ADDRESS, "");

		// With no saved values these become " ", which trims to empty, so submit rejects them.
		tv_userinfo.setText(mUserName + " " + mPhone);
		tv_address.setText(mArea + " " + mAddress);
	}

	@Override
	public void onClick(View view) {
		// 数量为空时按0处理
		String numText = et_num.getText().toString().trim();
		// Both buttons read the typed quantity first, so typed edits are honoured.
		int num = numText.equals("") ? 0 : Integer.parseInt(numText);
		switch (view.getId()) {
			case R.id.iv_minus:
				// Keeps the quantity at least 1: 2 becomes 1, while at 1 nothing happens.
				if (num - 1 > 0) {
					--num;
					et_num.setText(num + "");
					tv_total_integral.setText(num * mGoodsData.getIntegral() + "");
					et_num.setSelection(et_num.getText().toString().length());
				}
				break;

			case R.id.iv_add:
				// Refuses a step whose total would exceed the user's points. With 300 per unit and
				// 1000 points, 2 becomes 3 (900), but 3 is refused because 4 would cost 1200.
				if ((num + 1) * mGoodsData.getIntegral() > mGoodsData.getUserIntegral()) {
					ToastUtils.show("您的积分不足");
				} else {
					++num;
					et_num.setText(num + "");
					tv_total_integral.setText(num * mGoodsData.getIntegral() + "");
					et_num.setSelection(et_num.getText().toString().length());
				}
				break;

			case R.id.ll_address:
				Intent intent = new Intent(this, AddressEditActivity.class);
				intent.putExtra("name", mUserName);
				intent.putExtra("phone", mPhone);
				intent.putExtra("postcode", mPostCode);
				intent.putExtra("area", mArea);
				intent.putExtra("address", mAddress);
				// Sends the current address to the editor; the result is handled in
				// onActivityResult.
				startActivityForResult(intent, Constants.REQUEST_CODE_CHANGE_ADDRESS);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than cancelled rereads the saved address.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
				case Constants.REQUEST_CODE_CHANGE_ADDRESS:
					initAddressInfo();
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void submit(View view) {
		// Validates the displayed text rather than the fields; see the note on the address text.
		if (tv_userinfo.getText().toString().trim().equals("") || tv_address.getText().toString().trim().equals("")) {
			ToastUtils.show("收货地址不能为空");
		} else {
			exchangeGoods();
		}
	}

	/**
	 * 兑换商品
	 */
	private void exchangeGoods() {
		showProgressDialog();

		Map<String, String> param = new HashMap<>();
		param.put("id", mGoodsData.getId());
		param.put("goodsType", mGoodsData.getGoodsType() + "");
		param.put("consignee", mUserName);
		param.put("phone", mPhone);
		// The area goes under "remark" and the postcode under "addressCode".
		param.put("remark", mArea);
		param.put("addressCode", mPostCode);
		param.put("address", mAddress);
		// The quantity is sent as the raw text in the field.
		param.put("exchangeNum", et_num.getText().toString());

		OkHttpUtils.sendPostParam(tagName, "http://app.example/api/shop/exchangeGoods", param,
				new HttpResponseJsonListener<BaseData>(progressDialog) {
					@Override
					public void onResponseResult(BaseData response) {
						dismissProgressDialog();
						Intent intent;
						// On success the screen finishes, so Back does not return to it. On
						// failure the server message is shown and the form stays.
						if (response.isSuccess()) {
							ToastUtils.show("兑换成功");
							intent = new Intent(ShopExchangeActivity.this, MyGoodsListActivity.class);
							startActivity(intent);
							finish();
						} else {
							ToastUtils.show(response.getRetmsg());
						}
					}
				});
	}
}
