/*
 * Lets the user submit identity credentials, a real name plus one or two certificate images, and
 * shows the review status of an existing submission. On create it fetches the current record from
 * the server. A non-null record selects the status panel and a null one selects the add form.
 * initData then fills whichever panel was chosen. Each picked image is copied, uploaded through
 * UploadUtils, and reported back through uploadHandler. Submitting posts the name with the
 * comma-joined image URLs and then fetches the record again, which moves the screen to the status
 * panel.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.AuthData;
import com.melroro.ycwy.model.BaseData;
import com.melroro.ycwy.model.GsonAuthData;
import com.melroro.ycwy.util.DenisyUtil;
import com.melroro.ycwy.util.ImageUtil;
import com.melroro.ycwy.util.MyImageLoader;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;
import com.melroro.ycwy.util.UploadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 认证
 */
public class AuthenticationActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "AuthenticationActivity";
	MyImageLoader myImageLoader;
	private TextView titleView;
	private TextView title_right_text, tv_name;
	private LinearLayout ll_state, ll_add_auth;
	private EditText et_name;
	private Button btn_submit, btn_submit_again;
	private ImageView iv_auth_add_one, iv_auth_add_two;
	private TextView tv_pic, tv_auth_state;
	private CheckBox tv_agreement;
	private UploadUtils uploadUtils;
	private ImageView iv_auth_one_pic, iv_auth_two_pic;
	FrameLayout fl_auth_two;
	/**
	 * Combined picture URL string: read back from the server's picUrl in the status branch, or
	 * built by addAuth as the first URL or "first,second".
	 */
	private String mUrl = "";
	/**
	 * Remote URLs for the two image slots; mOldUrl keeps the previous value of the slot being
	 * uploaded so a failed upload can put it back.
	 */
	String mUrlOne = "", mUrlTwo = "", mOldUrl = "";
	/**
	 * Chooses which panel initData shows; set from the info response and cleared by the resubmit
	 * button.
	 */
	boolean hasInfo = false;
	/**
	 * Records which slot the last picker launch was for; onActivityResult and uploadHandler both
	 * read it to pick mUrlOne or mUrlTwo.
	 */
	boolean isFirst = true;
	AuthData mAuthData;
	ImageView iv_auth_one, iv_auth_two;

	// 上传结果：0 失败，1 成功
	public Handler uploadHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Messages come from uploadUtils.startUpload; isFirst still points at the slot chosen
			// before the picker opened.
			switch (msg.what) {
			case 0:
				dismissProgressDialog();
				// 上传失败时恢复之前的图片地址
				if (isFirst) {
					mUrlOne = mOldUrl;
				} else {
					mUrlTwo = mOldUrl;
				}
				break;
			case 1:
				dismissProgressDialog();
				if (isFirst) {
					myImageLoader.displayImage(mUrlOne, iv_auth_one);
					// The second slot stays invisible until a first image uploads, so a second
					// image can only be added after the first.
					fl_auth_two.setVisibility(View.VISIBLE);
				} else {
					myImageLoader.displayImage(mUrlTwo, iv_auth_two);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loader is created before initView and getAuthInfo because initData and the upload
		// handler both display images with it.
		myImageLoader = new MyImageLoader(R.mipmap.pic_default);
		uploadUtils = new UploadUtils();
		setContentView(R.layout.activity_authentication);
		initView();
		getAuthInfo();
	}

	@Override
	protected void initView() {
		titleView = (TextView) findViewById(R.id.title_textview);
		titleView.setText("身份认证");

		title_right_text = (TextView) findViewById(R.id.title_right_text);

		ll_state = (LinearLayout) findViewById(R.id.ll_state);
		ll_add_auth = (LinearLayout) findViewById(R.id.ll_add_auth);
		// Both panels stay hidden until the getAuthInfo response decides which one to show.
		ll_state.setVisibility(View.GONE);
		ll_add_auth.setVisibility(View.GONE);
	}

	/**
	 * Binds the add form and is called when no record exists or from resubmit; the title "提交" text
	 * and btn_submit both run canSubmit before addAuth.
	 */
	final void initAuthAdd() {
		title_right_text.setVisibility(View.VISIBLE);
		title_right_text.setText("提交");
		title_right_text.setTextColor(getResourcesColor(R.color.main_color));
		title_right_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canSubmit()) {
					addAuth();
				}
			}
		});
		et_name = (EditText) findViewById(R.id.et_name);
		// Each image is half of the window width minus 30dp, by 120dp: with windowWidth 1080 and
		// dip2px(30) giving 90, the width is (1080-90)/2 = 495.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((windowWidth - DenisyUtil.dip2px(30)) / 2, DenisyUtil.dip2px(120));
		iv_auth_one = (ImageView) findViewById(R.id.iv_auth_one);
		iv_auth_one.setLayoutParams(layoutParams);
		iv_auth_add_one = (ImageView) findViewById(R.id.iv_auth_add_one);
		iv_auth_add_one.setOnClickListener(this);

		fl_auth_two = (FrameLayout) findViewById(R.id.fl_auth_two);
		iv_auth_two = (ImageView) findViewById(R.id.iv_auth_two);
		iv_auth_two.setLayoutParams(layoutParams);

		// INVISIBLE rather than GONE keeps the second slot's space in the layout while it is
		// hidden.
		fl_auth_two.setVisibility(View.INVISIBLE);
		iv_auth_add_two = (ImageView) findViewById(R.id.iv_auth_add_two);
		iv_auth_add_two.setOnClickListener(this);

		tv_pic = (TextView) findViewById(R.id.tv_pic);

		tv_agreement = (CheckBox) findViewById(R.id.tv_agreement);

		// Prompt text followed by an appended clickable, colored link that opens
		// AuthExampleActivity.
		SpannableString spStr = new SpannableString("请在此处添加您的从医资格证书、兽医资格证书或医学相关毕业证书。");
		SpannableString ss = new SpannableString("点此查看例图》");
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent putIntent = new Intent(AuthenticationActivity.this, AuthExampleActivity.class);
				startActivity(putIntent);
			}
		};
		// The click span covers the whole link text, from 0 to its length.
		ss.setSpan(new Clickable(listener), 0, "点此查看例图》".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResourcesColor(R.color.main_color)); // 需要设置的颜色
		ss.setSpan(colorSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_pic.setText(spStr);
		tv_pic.append(ss);
		tv_pic.setMovementMethod(LinkMovementMethod.getInstance());// 必须设置，否则监听无效！

		btn_submit = (Button) findViewById(R.id.btn_submit);

		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (canSubmit()) {
					addAuth();
				}
			}
		});
	}

	/**
	 * Adapts a View.OnClickListener into a ClickableSpan; the single onClick(View) overrides the
	 * span's method and satisfies the interface at the same time.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}
	}

	/**
	 * Binds the status panel and sizes both images the same way as the add form, but with
	 * RelativeLayout params; the title submit text is hidden.
	 */
	final void initAuthState() {
		title_right_text.setVisibility(View.GONE);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((windowWidth - DenisyUtil.dip2px(30)) / 2, DenisyUtil.dip2px(120));

		iv_auth_one_pic = (ImageView) findViewById(R.id.iv_auth_one_pic);
		iv_auth_one_pic.setLayoutParams(layoutParams);

		iv_auth_two_pic = (ImageView) findViewById(R.id.iv_auth_two_pic);
		iv_auth_two_pic.setLayoutParams(layoutParams);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_auth_state = (TextView) findViewById(R.id.tv_auth_state);

		btn_submit_again = (Button) findViewById(R.id.btn_submit_again);

	}

	/**
	 * Called from onCreate and again after a successful submit to refresh; on a failure response
	 * only the server message is toasted and the panels stay hidden.
	 */
	final void getAuthInfo() {
		showProgressDialog();
		OkHttpUtils.sendGet(tagName, "http://api.example/api/authentication/info", new HttpResponseJsonListener<GsonAuthData>(progressDialog) {

			@Override
			public void onResponseResult(GsonAuthData response) {
				dismissProgressDialog();
				if (response.isSuccess()) {
					mAuthData = response.getExtra();
					if (mAuthData != null) {
						hasInfo = true;
						initAuthState();
					} else {
						hasInfo = false;
						initAuthAdd();
					}
					// Runs after initAuthState or initAuthAdd because it uses the views those
					// methods bind.
					initData();

				} else {
					ToastUtils.show(response.getRetmsg());
				}
			}
		});

	}

	@Override
	protected void initData() {
		if (hasInfo) {
			ll_add_auth.setVisibility(View.GONE);
			ll_state.setVisibility(View.VISIBLE);
			mUrl = mAuthData.getPicUrl();
			// picUrl may hold two comma-separated URLs: "a,b" shows a in the first view and b in
			// the second, while a single URL hides the second view.
			if (mUrl.contains(",")) {
				iv_auth_two_pic.setVisibility(View.VISIBLE);
				String[] mUrlArr = mUrl.split(",");
				mUrlOne = mUrlArr[0];
				myImageLoader.displayImage(mUrlOne, iv_auth_one_pic);
				mUrlTwo = mUrlArr[1];
				myImageLoader.displayImage(mUrlTwo, iv_auth_two_pic);
			} else {
				myImageLoader.displayImage(mUrl, iv_auth_one_pic);
				iv_auth_two_pic.setVisibility(View.INVISIBLE);
			}

			tv_name.setText(mAuthData.getName());
			// Sets the message and color for each of the three status constants; only the failure
			// state shows the resubmit button.
			if (mAuthData.getStatus() == Constants.TYPE_AUTH_GOING) {
				tv_auth_state.setText("认证审核中，请耐心等待");
				tv_auth_state.setTextColor(getResourcesColor(R.color.main_color));
				btn_submit_again.setVisibility(View.GONE);
			} else if (mAuthData.getStatus() == Constants.TYPE_AUTH_SUCCESS) {
				tv_auth_state.setText("认证成功");
				tv_auth_state.setTextColor(getResourcesColor(R.color.table_darkgreen_color));
				btn_submit_again.setVisibility(View.GONE);
			} else if (mAuthData.getStatus() == Constants.TYPE_AUTH_FAIL) {
				tv_auth_state.setText("很遗憾，此次认证失败");
				tv_auth_state.setTextColor(getResourcesColor(R.color.btn_red));
				btn_submit_again.setVisibility(View.VISIBLE);
				// The listener is attached here because the button is bound in initAuthState; the
				// activity's onClick handles it.
				btn_submit_again.setOnClickListener(this);
			}
		} else {
			// Resets the form: clears the name, pre-checks the agreement, and empties all URLs so
			// canSubmit requires a fresh upload.
			ll_add_auth.setVisibility(View.VISIBLE);
			ll_state.setVisibility(View.GONE);
			et_name.setText("");
			tv_agreement.setChecked(true);
			mUrl = "";
			mUrlOne = "";
			mUrlTwo = "";
		}

	}

	// 检测是否可以提交
	final boolean canSubmit() {
		// Checks run in order and only the first failing check shows a toast; the name is trimmed,
		// the first image is required, and the second is optional.
		boolean canSubmit = true;
		if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
			ToastUtils.show("请填写真实姓名");
			canSubmit = false;
		} else if (TextUtils.isEmpty(mUrlOne)) {
			ToastUtils.show("请上传证件图片");
			canSubmit = false;
		} else if (tv_agreement.isChecked() == false) {
			canSubmit = false;
			ToastUtils.show("请同意保证内容");
		}
		return canSubmit;
	}

	final void addAuth() {
		showProgressDialog();
		Map<String, String> map = new HashMap<String, String>();
		// With mUrlOne "u1" and mUrlTwo "" the value sent is "u1"; with both set it is "u1,u2",
		// the format initData splits.
		if (mUrlTwo.equals("")) {
			mUrl = mUrlOne;
		} else {
			mUrl = mUrlOne + "," + mUrlTwo;
		}
		map.put("picUrl", mUrl);
		// The name is sent as typed, without the trim canSubmit applies.
		map.put("name", et_name.getText().toString());
		OkHttpUtils.sendPostParam(tagName, "http://api.example/api/authentication/add", map, new HttpResponseJsonListener<BaseData>(progressDialog) {

			@Override
			public void onResponseResult(BaseData response) {
				dismissProgressDialog();
				if (response.isSuccess()) {
					MyApplication.getInstance().showToast("提交身份验证成功");
					// Fetching again returns the new record, so the screen switches to the status
					// panel.
					getAuthInfo();
				} else {
					ToastUtils.show(response.getRetmsg());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 选择证件图片
		case R.id.iv_auth_add_one:
		case R.id.iv_auth_add_two:
			// The slot is recorded before the picker opens, so the result is stored in the right
			// URL.
			isFirst = v.getId() == R.id.iv_auth_add_one;
			Intent intent = new Intent();
			intent.setClass(this, SelectPhotoActivity.class);
			intent.putExtra("isHeadImg", false);
			intent.putExtra("isNight", true);
			intent.putExtra("isMulitSeleted", true);
			intent.putExtra("maxSize", 1);
			intent.putExtra("nowSize", 0);
			startActivityForResult(intent, Constants.REQUEST_IMAGE);
			break;
		// 重新提交
		case R.id.btn_submit_again:
			// Switches back to the form; initData then clears the fields for a new submission.
			hasInfo = false;
			initAuthAdd();
			initData();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {

			case Constants.REQUEST_IMAGE:
				try {
					ArrayList<String> imgUrls = data.getStringArrayListExtra("data");
					// Only the first returned path is used.
					String originFile = imgUrls.get(0);
					String newImgPath = ImageUtil.getNewPath(originFile);
					// Takes the text after the last "/", so "/dir/abc.jpg" gives "abc.jpg"; the
					// remote URL and the upload key are both built from it.
					String fileName = newImgPath.substring(newImgPath.lastIndexOf("/") + 1, newImgPath.length());
					showProgressDialog();
					// The copy written to newImgPath is the file that gets uploaded.
					ImageUtil.save(originFile, newImgPath);

					uploadUtils.initOss(this);

					// The slot URL is set before the upload finishes; case 0 of uploadHandler
					// restores mOldUrl and case 1 displays the new URL.
					mOldUrl = isFirst ? mUrlOne : mUrlTwo;
					if (isFirst) {
						mUrlOne = "http://oss.example/" + fileName;
					} else {
						mUrlTwo = "http://oss.example/" + fileName;
					}
					uploadUtils.startUpload(fileName, newImgPath, uploadHandler);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					// For an image too large to copy, the user gets a toast and the slot URLs are
					// left as they were.
					System.gc();
					MyApplication.getInstance().showToast("上传图片太大了");
				}
				break;
			}
		}
		// super is called for every request and result code, including cancelled ones.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
