/*
 * Creates or edits a pet profile. With a "petId" extra it loads the pet from the server and fills
 * the form; without one the form starts empty and submitting adds a new pet. The breed comes back
 * from PetBrandListActivity and the birthday from a date picker. The head picture goes from
 * SelectPhotoActivity to the system crop screen, then to an upload whose handler sets mHeadUrl.
 * Both submit paths validate with judgeSubmitState, then call updatePet or addPet depending on
 * whether the "petId" extra is present; the fields below carry state between these callbacks and
 * the request.
 */
package com.melroro.ycwy.ui.activity;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.BaseData;
import com.melroro.ycwy.model.GsonPetData;
import com.melroro.ycwy.model.PetData;
import com.melroro.ycwy.ui.widget.CircleImageView;
import com.melroro.ycwy.util.DateUtils;
import com.melroro.ycwy.util.ImageUtil;
import com.melroro.ycwy.util.MyImageLoader;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;
import com.melroro.ycwy.util.UploadUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PetEditActivity extends BaseActivity implements OnClickListener {

	private LinearLayout ll_brand;
	private LinearLayout ll_age;
	private TextView tv_brand;
	private ImageView tv_brand_next;
	private RadioGroup rg_sex;
	private RadioButton rg_male;
	private RadioButton rg_female;
	private EditText et_name;
	private TextView tv_age;
	private Button btn_submit;

	private String mPetId;
	private TextView titleView;
	private TextView title_right_text;
	private UploadUtils uploadUtils;

	/**
	 * The picker's starting year, zero-based month (as in Calendar.MONTH) and day; initView,
	 * initData and onDateSet overwrite them, so reopening the picker shows the last known date.
	 */
	private int y = 1990;
	private int m = 1;
	private int d = 1;
	/**
	 * mUploadUrl holds the target URL of an upload in progress and is copied into mHeadUrl only
	 * when that upload reports success.
	 */
	String mHeadUrl, mUploadUrl;
	PetData mPetData;
	/**
	 * Sent as breedId; it is set from the loaded pet or from the breed list's "brandId" result.
	 */
	private String mBrandId;
	/**
	 * Sent as birthday; the picker writes it as yyyy-MM-dd, while a loaded pet keeps the server's
	 * string as given.
	 */
	private String mBirthday;
	CircleImageView civ_headpic;
	MyImageLoader myImageLoader = new MyImageLoader(R.mipmap.pic_default);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pet_edit);
		uploadUtils = new UploadUtils();
		initView();
		// The same "petId" check at submit time picks updatePet over addPet; initView has already
		// run, so the views exist when the loaded data is applied.
		if (this.getIntent().hasExtra("petId")) {
			mPetId = this.getIntent().getExtras().getString("petId");
			getPetInfo();
		}

	}

	private void getPetInfo() {
		showProgressDialog();
		Map<String, String> params = new HashMap<>();
		params.put("id", mPetId);
		OkHttpUtils.sendGetWithParam(tagName,
				"http://petapp.example/api/petInfo/queryPetInfo", params,
				new HttpResponseJsonListener<GsonPetData>(progressDialog) {
					@Override
					public void onResponseResult(GsonPetData response) {
						dismissProgressDialog();
						if (response.isSuccess()) {
							// initData reads mPetData, so it must not run before this assignment.
							mPetData = response.getExtra();
							initData();
						} else {
							ToastUtils.show(response.getRetmsg());
						}
					}
				});
	}

	@Override
	public void initView() {
		titleView = (TextView) findViewById(R.id.title_textview);
		titleView.setText("宠物信息");
		
		
		title_right_text = (TextView) findViewById(R.id.title_right_text);
		title_right_text.setVisibility(View.VISIBLE);
		title_right_text.setTextColor(getResourcesColor(R.color.main_color));
		title_right_text.setText("完成");
		// Does the same as submitOrder: validate, then update when "petId" was passed, otherwise
		// add.
		title_right_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (judgeSubmitState()) {
					if (getIntent().hasExtra("petId")) {
						updatePet();
					} else {
						addPet();
					}
				}
			}
		});

		civ_headpic = (CircleImageView) findViewById(R.id.civ_headpic);
		civ_headpic.setOnClickListener(this);
		et_name = (EditText) findViewById(R.id.et_name);
		ll_brand = (LinearLayout) findViewById(R.id.ll_brand);
		tv_brand = (TextView) findViewById(R.id.tv_brand);
		tv_brand.setOnClickListener(this);
		tv_brand_next = (ImageView) findViewById(R.id.tv_brand_next);
		tv_brand_next.setOnClickListener(this);
		rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
		rg_male = (RadioButton) findViewById(R.id.rg_male);
		rg_female = (RadioButton) findViewById(R.id.rg_female);
		ll_age = (LinearLayout) findViewById(R.id.ll_age);
		ll_age.setOnClickListener(this);
		tv_age = (TextView) findViewById(R.id.tv_age);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		// mBirthday has not been set yet when onCreate reaches this point, so the date comes from
		// whatever DateUtils.getYMD returns for it; initData and onDateSet replace it later.
		Calendar calendar = DateUtils.getYMD(mBirthday);
		y = calendar.get(Calendar.YEAR);
		m = calendar.get(Calendar.MONTH);
		d = calendar.get(Calendar.DATE);
	}

	@Override
	protected void initData() {
		mHeadUrl = mPetData.getHeadPicUrl();
		myImageLoader.displayImage(mHeadUrl, civ_headpic);
		et_name.setText(mPetData.getName());
		// Moves the cursor to the end of the loaded name.
		et_name.setSelection(et_name.getText().toString().length());
		mBrandId = mPetData.getBreedId();
		tv_brand.setText(mPetData.getBreedName());
		// TYPE_SEX_NULL leaves both buttons unchecked, TYPE_MALE_ONE checks male, and any other
		// value checks female.
		if (mPetData.getSex() == Constants.TYPE_SEX_NULL) {
			rg_female.setChecked(false);
			rg_male.setChecked(false);
		} else if (mPetData.getSex() == Constants.TYPE_MALE_ONE) {
			rg_female.setChecked(false);
			rg_male.setChecked(true);
		} else {
			rg_female.setChecked(true);
			rg_male.setChecked(false);
		}
		mBirthday = mPetData.getBirthday();
		Calendar calendar = DateUtils.getYMD(mBirthday);
		y = calendar.get(Calendar.YEAR);
		m = calendar.get(Calendar.MONTH);
		d = calendar.get(Calendar.DATE);
		// The age text is derived from the birthday up to the current date.
		tv_age.setText(DateUtils.getNeturalAge(DateUtils.getYMD(mBirthday),
				DateUtils.getYMD(new Date())));
	}

	/**
	 * Checks run in order and only the first missing field is toasted. mHeadUrl takes a cropped
	 * image's URL only when its upload succeeds.
	 */
	final boolean judgeSubmitState() {
		if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
			ToastUtils.show("昵称不能为空");
		} else if (TextUtils.isEmpty(tv_brand.getText().toString().trim())) {
			ToastUtils.show("种类不能为空");
		} else if (TextUtils.isEmpty(tv_age.getText().toString().trim())) {
			ToastUtils.show("年龄不能为空");
		} else if (TextUtils.isEmpty(mHeadUrl)) {
			ToastUtils.show("头像不能为空");
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// One Intent serves the branch that launches an activity; the date picker branch ignores
		// it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_brand:
		case R.id.tv_brand_next:
			intent.setClass(PetEditActivity.this, PetBrandListActivity.class);
			// The breed list answers under REQUEST_CODE_CHANGE_PETBRAND with "brandId" and
			// "brandName" extras, which are read in onActivityResult.
			intent.putExtra("mType", "mainbrand");
			startActivityForResult(intent, Constants.REQUEST_CODE_CHANGE_PETBRAND);
			break;

		case R.id.ll_age:
			showDatePickerDialog();
			break;

		case R.id.civ_headpic:
			intent.setClass(PetEditActivity.this, SelectPhotoActivity.class);
			// Asks for exactly one photo (maxSize 1, nowSize 0); the chosen paths come back as a
			// string list under "data".
			intent.putExtra("isHeadImg", false);
			intent.putExtra("isNight", true);
			intent.putExtra("isMulitSeleted", true);
			intent.putExtra("maxSize", 1);
			intent.putExtra("nowSize", 0);
			startActivityForResult(intent, Constants.REQUEST_IMAGE);
			break;

		default:
			break;
		}
	}

	private void showDatePickerDialog() {
		DatePickerDialog dialog = new DatePickerDialog(this,
				new MyDatePickerDialog(), y, m, d);
		// 直接创建一个DatePickerDialog对话框实例，并将它显示出来
		String strYMD = "yyyy-MM-dd";
		// Today is formatted as yyyy-MM-dd and converted back through
		// DateUtils.transferStringDateToLong to set the picker's maximum date, so a future
		// birthday cannot be chosen.
		SimpleDateFormat formatter = new SimpleDateFormat(strYMD);
		Date date = new Date(System.currentTimeMillis());
		String currentDate = formatter.format(date);
		long currentTimeMillis = DateUtils.transferStringDateToLong(strYMD,
				currentDate);
		dialog.getDatePicker().setMaxDate(currentTimeMillis);
		dialog.show();
	}

	public class MyDatePickerDialog implements OnDateSetListener {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			y = year;
			m = monthOfYear;
			d = dayOfMonth;
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// The month is zero-based, so 1 is added, and both month and day are padded to two
				// digits; for example 2015, 2, 7 gives "2015-03-07", and a day of 15 is appended
				// as is.
				mBirthday = year
						+ "-"
						+ String.format("%02d", (monthOfYear) + 1)
						+ "-"
						+ (dayOfMonth < 10 ? String.format("%02d", dayOfMonth)
								: dayOfMonth);
				// The string is parsed back into a Date only to compute the age. If parsing fails,
				// the stack trace is printed, mBirthday keeps the new string and the age text
				// stays as it was.
				Date date = formatter.parse(mBirthday);
				tv_age.setText(DateUtils.getNeturalAge(DateUtils.getYMD(date),
						DateUtils.getYMD(new Date())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same validate-then-add-or-update path as the title button, taking a View argument so it can
	 * serve as a click handler.
	 */
	public void submitOrder(View view) {
		if (judgeSubmitState()) {
			if (getIntent().hasExtra("petId")) {
				updatePet();
			} else {
				addPet();
			}
		}
	}

	final void addPet() {
		showProgressDialog();
		String nickName = et_name.getText().toString();
		// Female is sent only when the female button is checked; any other state, including no
		// selection, is sent as TYPE_MALE_ONE.
		int sex = rg_sex.getCheckedRadioButtonId() == rg_female.getId() ? Constants.TYPE_FEMALE_TWO : Constants.TYPE_MALE_ONE;
		Map<String, String> params = new HashMap<>();
		params.put("nickName", nickName);
		params.put("sex", "" + sex);
		params.put("headPicUrl", mHeadUrl);
		params.put("birthday", mBirthday);
		params.put("breedId", mBrandId);
		OkHttpUtils.sendPostParam(tagName, "http://petapp.example/api/petInfo/addPet", params,
				new HttpResponseJsonListener<BaseData>(progressDialog) {
					@Override
					public void onResponseResult(BaseData response) {
						dismissProgressDialog();
						// On success a toast is shown and the screen closes; on failure the form
						// stays open and shows the server's message.
						if (response.isSuccess()) {
							MyApplication.getInstance().showToast("添加成功");
							finish();
						} else {
							ToastUtils.show(response.getRetmsg());
						}
					}
				});
	}

	final void updatePet() {
		showProgressDialog();
		String nickName = et_name.getText().toString();
		int sex = rg_sex.getCheckedRadioButtonId() == rg_female.getId() ? Constants.TYPE_FEMALE_TWO : Constants.TYPE_MALE_ONE;
		Map<String, String> params = new HashMap<>();
		// The only difference from addPet is the "id" parameter, which names the pet to change.
		params.put("id", mPetId);
		params.put("nickName", nickName);
		params.put("sex", "" + sex);
		params.put("headPicUrl", mHeadUrl);
		params.put("birthday", mBirthday);
		params.put("breedId", mBrandId);
		OkHttpUtils.sendPostParam(tagName, "http://petapp.example/api/petInfo/updatePet", params,
				new HttpResponseJsonListener<BaseData>(progressDialog) {
					@Override
					public void onResponseResult(BaseData response) {
						dismissProgressDialog();
						if (response.isSuccess()) {
							MyApplication.getInstance().showToast("修改成功");
							finish();
						} else {
							ToastUtils.show(response.getRetmsg());
						}
					}
				});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. The other branches read data, which the breed case uses
		// without a null check.
		if (resultCode == RESULT_CANCELED) {
			// 取消的时候回来
		} else {
			switch (requestCode) {

			case Constants.REQUEST_IMAGE:
				try {
					// Only the first selected path is cropped. Other exceptions, such as an empty
					// list, only print a stack trace; running out of memory requests a GC and
					// shows a toast.
					ArrayList<String> tempList = data
							.getStringArrayListExtra("data");
					startPhotoZoom(Uri.fromFile(new File(tempList.get(0))));
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					System.gc();
					MyApplication.getInstance().showToast("上传图片太大了");
				}
				break;

			case Constants.RESULT_PHOTO_REQUEST_CODE:
				// The cropped image is read from the fixed output file rather than from the
				// intent, so data is only checked for null here.
				if (data != null) {
					getImageToView(data);
				}
				break;
			case Constants.REQUEST_CODE_CHANGE_PETBRAND:
				mBrandId = data.getExtras().getString("brandId");
				tv_brand.setText(data.getExtras().getString("brandName"));
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri) {
		// Requests a 1:1 crop at 500x500, written as PNG to the fixed file. With return-data
		// false, the image arrives only through that file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("output",
				Uri.fromFile(new File("/mnt/sdcard/love_temp.png")));
		intent.putExtra("outputFormat", "PNG");
		intent.putExtra("return-data", false);
		startActivityForResult(intent, Constants.RESULT_PHOTO_REQUEST_CODE);
	}

	private void getImageToView(Intent data) {
		// The crop output is copied to a new path. The part after the last "/" becomes both the
		// upload object name and the URL suffix; for example, "/x/y/a.png" gives "a.png".
		String newPath = ImageUtil.getNewPath("/mnt/sdcard/love_temp.png");
		String ossFileName = newPath.substring(
				newPath.lastIndexOf("/") + 1, newPath.length());
		showProgressDialog();
		ImageUtil.save("/mnt/sdcard/love_temp.png", newPath);
		// mHeadUrl takes the upload target only when the upload succeeds (uploadHandler what 1).
		mUploadUrl = "http://petoss.example/" + ossFileName;
		// OSS is initialised before each upload; the outcome arrives as message 0 or 1 on
		// uploadHandler.
		uploadUtils.initOss(PetEditActivity.this);
		uploadUtils.startUpload(ossFileName, newPath, uploadHandler);
	}

	/**
	 * Runs on the main looper so the UI calls below are allowed. what 1 takes the uploaded URL
	 * into mHeadUrl and reloads the head picture, and what 0 only closes the dialog, so mHeadUrl
	 * keeps the previous picture.
	 */
	public Handler uploadHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dismissProgressDialog();
				break;
			case 1:
				dismissProgressDialog();
				mHeadUrl = mUploadUrl;
				myImageLoader.displayImage(mHeadUrl, civ_headpic);
				break;
			}
		};
	};
}
