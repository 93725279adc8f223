/*
 * Lets the user edit a profile (head picture, nickname, birthday, sex and pet-keeping time),
 * starting from the UserData passed in the launching intent. Phone number and pet time are edited
 * in other activities and come back through onActivityResult. A new head picture goes through
 * selection, then a system crop into a temporary PNG, a copy and an upload, and uploadHandler
 * switches mHeadUrl to the uploaded URL once the upload reports success. Saving checks the name,
 * posts the fields to the server and, on success, updates the chat nickname, the local user cache
 * and the app-wide userData before closing.
 */
package com.melroro.ycwy.ui.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.melroro.ycwy.Constants;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.BaseData;
import com.melroro.ycwy.model.MyEaseUser;
import com.melroro.ycwy.model.UserData;
import com.melroro.ycwy.ui.widget.CircleImageView;
import com.melroro.ycwy.util.DateUtils;
import com.melroro.ycwy.util.ImageUtil;
import com.melroro.ycwy.util.MyImageLoader;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;
import com.melroro.ycwy.util.UploadUtils;
import com.melroro.ycwy.util.UserProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener{

    private EditText et_name;

    private RadioGroup rg_sex;

    private RadioButton rg_male,rg_female;

    CircleImageView civ_headpic;

    private TextView tv_phone,tv_birthday,tv_age,tv_time,tv_namestr,tv_phonestr,titleView,title_right_text;

    private ImageView iv_phone_change,iv_time_change;

    private Button btn_submit;

    /**
     * mBirthday is a yyyy-MM-dd string or empty. mHeadUrl is the picture URL that saving sends.
     * mUploadUrl is the URL a pending upload will have, and it is adopted into mHeadUrl only when
     * the upload succeeds.
     */
    String mBirthday,mHeadUrl,mUploadUrl;

    UserData mUserData;

    private UploadUtils uploadUtils;

    /**
     * Seed values for the date picker, with m as a zero-based month as Calendar and
     * DatePickerDialog use it; initData overwrites all three from the Calendar that
     * DateUtils.getYMD builds from the stored birthday.
     */
    private int y =1990;
    private int m =1;
    private int d =1;

    MyImageLoader myImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uploadUtils = new UploadUtils();
        myImageLoader = new MyImageLoader(R.mipmap.pic_default);

        setContentView(R.layout.activity_userinfo_edit);

        // Views must be bound before initData writes into them, and mUserData must be read from
        // the intent before initData dereferences it.
        initView();

        mUserData = (UserData) getIntent().getSerializableExtra("userData");

        initData();

    }


    @Override
    public void initView() {
        titleView = (TextView) findViewById(R.id.title_textview);
        titleView.setText("个人资料");
        title_right_text = (TextView) findViewById(R.id.title_right_text);
        title_right_text.setTextColor(getResourcesColor(R.color.main_color));
        title_right_text.setVisibility(View.VISIBLE);
        title_right_text.setText("完成");
        // The title's right-hand text acts as the save button, running the same check-then-save
        // path as submitOrder.
        title_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(judgeSubmitState()){
                    saveUserInfo();
                }
            }
        });

        civ_headpic = (CircleImageView) findViewById(R.id.civ_headpic);
        civ_headpic.setOnClickListener(this);
        
        et_name = (EditText) findViewById(R.id.et_name);

        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_phone.setOnClickListener(this);

        iv_phone_change = (ImageView) findViewById(R.id.iv_phone_change);
        iv_phone_change.setOnClickListener(this);

        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_birthday.setOnClickListener(this);
        
        rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
        rg_male = (RadioButton) findViewById(R.id.rg_male);
        rg_female = (RadioButton) findViewById(R.id.rg_female);

        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_time.setOnClickListener(this);

        iv_time_change = (ImageView) findViewById(R.id.iv_time_change);
        iv_time_change.setOnClickListener(this);

        btn_submit = (Button) findViewById(R.id.btn_submit);

        tv_namestr = (TextView) findViewById(R.id.tv_namestr);
        tv_phonestr = (TextView) findViewById(R.id.tv_phonestr);
        tv_phonestr.measure(w, h);
        // Gives the name label at least the phone label's measured width so the two labels line
        // up.
        tv_namestr.setMinWidth(tv_phonestr.getMeasuredWidth());
    }
    @Override
    protected void initData() {
        mHeadUrl = mUserData.getHeadPicUrl();
        myImageLoader.displayImage(mHeadUrl, civ_headpic);
        et_name.setText(mUserData.getNickName());
        // Puts the cursor after the last character of the loaded nickname.
        et_name.setSelection(mUserData.getNickName().length());
        tv_phone.setText(mUserData.getPhone());
        mBirthday = mUserData.getBirthday();
        tv_birthday.setText(mBirthday);

        // Sex is stored as a string code: "2" checks female and any other value checks male,
        // matching the codes saveUserInfo sends.
        if (mUserData.getSex().equals(("2"))) {
            rg_female.setChecked(true);
            rg_male.setChecked(false);
        } else {
            rg_female.setChecked(false);
            rg_male.setChecked(true);
        }

        Calendar c = DateUtils.getYMD(mBirthday);
        y = c.get(Calendar.YEAR); //获取年月日
        m = c.get(Calendar.MONTH)  ;
        d = c.get(Calendar.DAY_OF_MONTH);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Age is shown only for a non-empty birthday; a parse failure is only logged, so the
            // age text stays as it was.
            if ((mBirthday!=null)&& (!mBirthday.equals(""))) {
                Date date = sdf.parse(mBirthday);
                tv_age.setText(DateUtils.getAge(date) + " 岁");
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        tv_time.setText(mUserData.getHavePetTime());
    }

    /**
     * Rejects an empty or whitespace-only nickname with a toast; the other fields are not checked.
     */
    final boolean judgeSubmitState(){
        boolean isSubmitState = true;
        if(TextUtils.isEmpty(et_name.getText().toString().trim())){
            isSubmitState = false;
            ToastUtils.show("请填写用户名");
        }
        return isSubmitState;
    }
    @Override
    public void onClick(View v) {
        // One Intent is built per click, but only the cases that start another activity use it.
        Intent intent = new Intent();

        switch (v.getId()){
            case R.id.civ_headpic:
                intent.setClass(this, SelectPhotoActivity.class);

                // Asks the photo picker for at most one image with none chosen yet, so the result
                // list holds the single picked path.
                intent.putExtra("isHeadImg",false);
                intent.putExtra("isNight",true);
                intent.putExtra("isMulitSeleted",  true);
                intent.putExtra("maxSize", 1);
                intent.putExtra("nowSize", 0);
                startActivityForResult(intent, Constants.REQUEST_IMAGE);
                break;
            case R.id.tv_phone:
            case R.id.iv_phone_change:
                intent.setClass(this,PhoneChangeActivity.class);
                startActivityForResult(intent, Constants.REQUEST_CODE_CHANGE_PHONE);
                break;
            case R.id.tv_birthday:
                showDatePickerDialog();
                break;
            case R.id.tv_time:
            case R.id.iv_time_change:
                intent.setClass(this,PetKeepTimeActivity.class);
                startActivityForResult(intent, Constants.REQUEST_CODE_CHANGE_PETTIME);
                break;
        }
    }

    private void showDatePickerDialog(){

        //设置日期选择框，最大日期为今天
        DatePickerDialog dialog = new DatePickerDialog(this,
                new MyDatePickerDialog(), y, m, d);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The max date comes from today's date formatted as yyyy-MM-dd and converted back to a
        // long, so it is today at the start of the day and future birthdays cannot be picked.
        dialog.getDatePicker().setMaxDate(DateUtils.transferStringDateToLong("yyyy-MM-dd", sdf.format(new Date())));
        dialog.show(); 
    }
    
    /**
     * Stores the picked date back into y, m and d so the dialog reopens on it, then rebuilds
     * mBirthday and the age text.
     */
    public class MyDatePickerDialog implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            y = year;
            m = month;
            d = day;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // The picker's month is zero-based, so one is added and both parts are
                // zero-padded; for example 1995, month 2, day 7 gives "1995-03-07".
                mBirthday = year + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", day);
                Date date = sdf.parse(mBirthday);
                tv_birthday.setText(mBirthday.replace("/","-"));
                tv_age.setText(DateUtils.getAge(date) + " 岁");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any result other than cancel is routed by request code; the phone and pet-time results
        // replace only the displayed text, which saving later reads from the views.
        if(resultCode != RESULT_CANCELED){
            switch (requestCode) {
                case Constants.REQUEST_CODE_CHANGE_PHONE:
                    tv_phone.setText(data.getExtras().getString("phone"));
                    break;
                case Constants.REQUEST_CODE_CHANGE_PETTIME:
                    tv_time.setText(data.getExtras().getString("petKeep"));

                    break;
                case Constants.REQUEST_IMAGE:
                    try {
                        // Only the first returned path is used and handed to the crop step; an
                        // exception is just logged and an out-of-memory error shows a toast.
                        final ArrayList<String> images = data.getStringArrayListExtra("data");
                        Uri uri = Uri.fromFile(new File(images.get(0)));
                        startPhotoZoom(uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        MyApplication.getInstance().showToast("上传图片太大了");
                    }
                    break;
                // The crop result ends up in the temporary file rather than the intent, so the
                // intent is only tested for null before getImageToView reads the file.
                case Constants.RESULT_PHOTO_REQUEST_CODE:
                    if (data != null) {
                        getImageToView(data);
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests a 1:1 crop scaled to 500×500 and saved as PNG to a fixed temporary file;
     * return-data false keeps the bitmap out of the result intent.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("output",  Uri.fromFile(new File("/mnt/sdcard/love_temp.png")));
        intent.putExtra("outputFormat", "PNG");
        intent.putExtra("return-data", false);
        startActivityForResult(intent, Constants.RESULT_PHOTO_REQUEST_CODE);
    }
    /**
     * 保存裁剪之后的图片并上传
     *
     * @param picdata
     */
    private void getImageToView(Intent picdata) {
        // 取得裁剪后图片的新路径
        String  new_url  = ImageUtil.getNewPath("/mnt/sdcard/love_temp.png");
        // The upload name is the text after the last '/', so "/dir/sub/x.png" gives "x.png".
        String  fileName   = new_url.substring(new_url.lastIndexOf("/") + 1, new_url.length());
        showProgressDialog();
        // The progress dialog shown here is dismissed by uploadHandler whether the upload succeeds
        // or fails.
        ImageUtil.save("/mnt/sdcard/love_temp.png", new_url);

        // The final URL is built from the file name before the upload starts, and uploadHandler
        // copies it into mHeadUrl only on success.
        mUploadUrl = "http://img-cdn.example/" + fileName;
        uploadUtils.initOss(this);
        uploadUtils.startUpload(fileName, new_url, uploadHandler);
    }

    /**
     * Bound to the main looper so the upload's result messages can touch the dialog and image view
     * on the UI thread.
     */
    public Handler uploadHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Success: the new URL becomes the head picture that will be saved, and it is
                // displayed straight away.
                case 1:
                    dismissProgressDialog();
                    mHeadUrl = mUploadUrl;
                    myImageLoader.displayImage(mHeadUrl, civ_headpic);

                    break;
                // Failure: mHeadUrl keeps its previous value, so saving still sends the old
                // picture.
                case 0:
                    dismissProgressDialog();
                    break;
                default:
                    ;
            }
        }
    };

    /**
     * Same check-then-save path as the title's right-hand text, taking a View argument so it can
     * serve as a click handler.
     */
    public void submitOrder(View v){
        if(judgeSubmitState()){
            saveUserInfo();
        }

    }

    final void saveUserInfo(){
        showProgressDialog();
        final String  name = et_name.getText().toString();
        String keepTime = tv_time.getText().toString();
        final int sex;
        // Female maps to Constants.TYPE_FEMALE_TWO and anything else to TYPE_MALE_ONE; the int is
        // sent as a string.
        if(rg_sex.getCheckedRadioButtonId() == rg_female.getId()){
            sex = Constants.TYPE_FEMALE_TWO;
        }else
            sex = Constants.TYPE_MALE_ONE;
        Map<String,String> bodyParam = new HashMap<>();
        bodyParam.put("nickName", name);
        bodyParam.put("sex",  ""+sex);
        // A null or empty birthday is left out of the request rather than sent blank.
        if ((mBirthday!=null)&& (!mBirthday.equals(""))) {
            bodyParam.put("birthday", mBirthday);
        }
        bodyParam.put("headPicUrl",mHeadUrl);

        bodyParam.put("havePetTime",keepTime);

        // The progress dialog is handed to the response listener and also dismissed at the top of
        // onResponseResult.
        OkHttpUtils.sendPostParam(tagName, "http://api-host.example/api/userInfo/saveUserInfo",bodyParam,new HttpResponseJsonListener<BaseData>(progressDialog) {
            @Override
            public void onResponseResult(BaseData result) {
                dismissProgressDialog();
                if(result.isSuccess()){
                    ToastUtils.show("保存成功");
                    // The chat SDK nickname update runs on a separate thread, and its outcome does
                    // not affect the rest of the success path.
                    new Thread() {
                        public void run() {
                            EMChatManager.getInstance().updateCurrentUserNick(name);
                            // 更新用户名时变更环信内的用户名
                        }
                    }.start();

                    // Refreshes the cached chat user and the app-wide userData, then persists it
                    // to preferences; the pet-keeping time is sent to the server but not copied
                    // into userData here.
                    UserProvider.saveUser(new MyEaseUser(mUserData.getId(), name,mHeadUrl,mUserData.getAuthType()));
                    MyApplication.userData.setNickName(name);
                    MyApplication.userData.setBirthday(mBirthday);
                    MyApplication.userData.setHeadPicUrl(mHeadUrl);
                    MyApplication.userData.setSex(""+sex);
                    MyApplication.getInstance().saveUserInfoPreference(MyApplication.userData);
                    finish();
                }else{
                    // On failure the server's message is shown and the screen stays open so the
                    // user can retry.
                    ToastUtils.show(result.getRetmsg());
                }
            }
        });
    }
    
}
