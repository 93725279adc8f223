/*
 * Fills in and submits a reservation form: name, phone, clinic, time, sex, age and occupation.
 * When the intent carries a clinic id and name, those seed the form. Otherwise the form is fetched
 * from the server using the app's stored longitude and latitude. In both paths getLocalInfo
 * overlays the personal fields saved by the last submission, and then initData copies everything
 * into the views. Clinic and occupation are chosen on other screens and come back through
 * onActivityResult, while the time goes through a picker dialog and getTimeHandler. submitOrder
 * validates the required fields, saves the personal fields to SharedPreferences, posts the
 * reservation and opens the detail screen for the created record.
 */
package com.melroro.ycwy.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.GsonReservationData;
import com.melroro.ycwy.model.GsonVaccinationData;
import com.melroro.ycwy.model.ReservationData;
import com.melroro.ycwy.ui.widget.DateTimePickDialogUtil;
import com.melroro.ycwy.util.DateUtils;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 预约
 */
public class ReservationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Form state. getOrderInfo replaces it with the server's object, and saveReservation reads the
     * clinic id from it.
     */
    ReservationData mReservationData = new ReservationData();

    //界面
    private TextView titleView;
    private EditText et_name;
    private EditText et_phone;
    private TextView tv_clinic;
    private ImageView iv_change_clinic;

    private TextView tv_time;

    private RadioGroup rg_sex;
    private RadioButton rg_male;
    private RadioButton rg_female;
    private EditText et_age;
    private TextView tv_work;
    private ImageView iv_work;

    private Button btn_submit;

    private TextView tv_namestr;
    private TextView tv_phonestr;


    //机构id
    private String mOrgnizationId = "";
    //机构名称
    private String mOrgnizationName = "";

    /**
     * Keeps the personal fields between visits, under keys prefixed with Constants.USERTIP.
     */
    private SharedPreferences preferencesOther;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences are opened before either load path, because getLocalInfo reads them in
        // both.
        preferencesOther = ReservationActivity.this.getSharedPreferences(Constants.SHAREDPREFERENCES_OTHER, MODE_PRIVATE);
        setContentView(R.layout.activity_order);
        initView();

        // A clinic passed by the caller skips the server request. Without one, the form data is
        // fetched.
        if (getIntent().hasExtra("orgnizationId")) {
            mOrgnizationId = getIntent().getExtras().getString("orgnizationId");
            mOrgnizationName = getIntent().getExtras().getString("orgnizationName");

            mReservationData.setOrgnizationId(mOrgnizationId);
            mReservationData.setOrgnizationName(mOrgnizationName);
            // getLocalInfo must run before initData, since initData copies the model into the
            // views.
            getLocalInfo();
            initData();
        } else {
            getOrderInfo();
        }
    }

    private void getOrderInfo() {
        showProgressDialog();
        Map<String, String> map = new HashMap<String, String>();
        map.put("lon", "" + MyApplication.lontitude);
        map.put("lat", "" + MyApplication.latitude);
        OkHttpUtils.sendGetWithParam(tagName,
                "https://app.example/api/reservation/goReservation",
                map,
                new HttpResponseJsonListener<GsonReservationData>(progressDialog) {
                    @Override
                    public void onResponseResult(GsonReservationData responseInfo) {
                        dismissProgressDialog();
                        if (responseInfo.isSuccess()) {
                            // The server object replaces the whole model. getLocalInfo then
                            // overwrites its personal fields with the locally saved ones.
                            mReservationData = responseInfo.getExtra();
                            getLocalInfo();
                            initData();
                        } else {
                            // initData is not called here, so the form views keep their layout
                            // defaults.
                            ToastUtils.show(responseInfo.getRetmsg());
                        }
                    }
                });
    }

    /**
     * The keys match those that saveReservation writes. Missing values default to empty strings
     * and sex 0.
     */
    final void getLocalInfo() {
        mReservationData.setName(preferencesOther.getString(Constants.USERTIP + Constants.ORDER_NAME, ""));
        mReservationData.setPhone(preferencesOther.getString(Constants.USERTIP + Constants.ORDER_PHONE, ""));
        mReservationData.setSex(preferencesOther.getInt(Constants.USERTIP + Constants.ORDER_SEX, 0));
        mReservationData.setAge(preferencesOther.getString(Constants.USERTIP + Constants.ORDER_AGE, ""));
        mReservationData.setWork(preferencesOther.getString(Constants.USERTIP + Constants.ORDER_WORK, ""));
        mReservationData.setProfession(preferencesOther.getString(Constants.USERTIP + Constants.ORDER_WORK_ID, ""));
    }

    @Override
    public void initView() {
        titleView = (TextView) findViewById(R.id.title_textview);
        titleView.setText("预约");

        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        tv_clinic = (TextView) findViewById(R.id.tv_clinic);
        iv_change_clinic = (ImageView) findViewById(R.id.iv_change_clinic);
        iv_change_clinic.setOnClickListener(this);

        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_time.setOnClickListener(this);

        rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
        rg_male = (RadioButton) findViewById(R.id.rg_male);
        rg_female = (RadioButton) findViewById(R.id.rg_female);

        et_age = (EditText) findViewById(R.id.et_age);

        tv_work = (TextView) findViewById(R.id.tv_work);
        tv_work.setOnClickListener(this);
        iv_work = (ImageView) findViewById(R.id.iv_work);
        iv_work.setOnClickListener(this);

        btn_submit = (Button) findViewById(R.id.btn_submit);

        tv_namestr = (TextView) findViewById(R.id.tv_namestr);
        tv_phonestr = (TextView) findViewById(R.id.tv_phonestr);
        tv_phonestr.measure(w, h);
        tv_namestr.setMinWidth(tv_phonestr.getMeasuredWidth());
    }

    @Override
    protected void initData() {
        et_name.setText(mReservationData.getName());
        // Places the cursor after the restored name.
        et_name.setSelection(mReservationData.getName().length());
        // When no phone was saved, the logged-in user's phone from MyApplication.userData is used
        // instead.
        if (mReservationData.getPhone() == null || mReservationData.getPhone().equals("")) {
            et_phone.setText(MyApplication.userData.getPhone());
        } else {
            et_phone.setText(mReservationData.getPhone());
        }

        tv_clinic.setText(mReservationData.getOrgnizationName());
        // The time defaults to now. mTime is the value submitted, and the text shown comes from
        // DateUtils.getOrderTime.
        mTime = System.currentTimeMillis();
        tv_time.setText(DateUtils.getOrderTime(mTime));
        // Sex equal to TYPE_MALE_ZERO checks male. Any other value checks female.
        if (mReservationData.getSex() == Constants.TYPE_MALE_ZERO) {
            rg_female.setChecked(false);
            rg_male.setChecked(true);
        } else {
            rg_female.setChecked(true);
            rg_male.setChecked(false);
        }
        et_age.setText(mReservationData.getAge());
        tv_work.setText(mReservationData.getWork());
        // The profession id travels as tv_work's tag, and saveReservation reads it back as
        // worktype.
        tv_work.setTag(mReservationData.getProfession());
    }

    /**
     * Checks the fields in order and shows a toast for the first empty one, returning false. Age
     * and occupation are not checked.
     */
    private boolean judgeSubmitState() {
        if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
            ToastUtils.show("请填写接种人姓名");
        } else if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
            ToastUtils.show("请填写联系方式");
        } else if (TextUtils.isEmpty(tv_clinic.getText().toString().trim())) {
            ToastUtils.show("请填写接种门诊");
        } else if (TextUtils.isEmpty(tv_time.getText().toString().trim())) {
            ToastUtils.show("请填写预约时间");
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the clinic and occupation cases use this shared intent.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_time:
                // The dialog is given tv_time and getTimeHandler. The handler's case 1 is where a
                // chosen time in milliseconds updates mTime.
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this, "");
                dateTimePicKDialog.dateTimePicKDialog(tv_time, getTimeHandler);
                break;
            case R.id.iv_change_clinic:
                intent.setClass(ReservationActivity.this, NearClinicListActivity.class);
                // The isFromOrder extra is passed to the clinic list screen.
                intent.putExtra("isFromOrder", true);
                startActivityForResult(intent, Constants.REQUEST_CODE_CHANGE_CLINIC);
                break;
            case R.id.tv_work:
            case R.id.iv_work:
                intent.setClass(ReservationActivity.this, OccupationListActivity.class);
                startActivityForResult(intent, Constants.REQUEST_CODE_CHANGE_WORK);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_CANCELED) {
            // The request code identifies which picker returned. Within each case, the result code
            // must equal the same constant for the data to be applied.
            switch (requestCode) {
                case Constants.REQUEST_CODE_CHANGE_CLINIC:
                    if (resultCode == Constants.REQUEST_CODE_CHANGE_CLINIC) {
                        tv_clinic.setText(data.getStringExtra("clinicName"));
                        // Updates both the clinic name shown and the id sent at submit. The
                        // model's clinic name is left as it was.
                        mReservationData.setOrgnizationId(data.getStringExtra("clinicId"));
                    }
                    break;
                case Constants.REQUEST_CODE_CHANGE_WORK:
                    if (resultCode == Constants.REQUEST_CODE_CHANGE_WORK) {
                        tv_work.setText(data.getStringExtra("data"));
                        // The occupation id is stored as the tag so that submission reads the id
                        // rather than the display text.
                        tv_work.setTag(data.getStringExtra("dataId"));
                    }
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The chosen reservation time in milliseconds. initData sets it to the current time.
     */
    long mTime;
    /**
     * Created along with the activity, so it is bound to the looper of the thread that creates the
     * activity.
     */
    Handler getTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // For case 1, msg.obj must be a Long, or the cast throws.
                    mTime = (Long) msg.obj;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Takes a View so it can serve as a click handler bound from the layout, since initView sets
     * no listener on btn_submit.
     */
    public void submitOrder(View v) {
        if (judgeSubmitState()) {
            saveReservation();
        }
    }

    private void saveReservation() {
        showProgressDialog();
        String name = et_name.getText().toString();
        String phone = et_phone.getText().toString();
        String orgnizationId = mReservationData.getOrgnizationId();
        // Female only when the female button is checked. Anything else, including no selection, is
        // sent as male.
        int sex = rg_sex.getCheckedRadioButtonId() == rg_female.getId() ? Constants.TYPE_FEMALE_ONE : Constants.TYPE_MALE_ZERO;
        // Formats mTime in the device's default time zone as year-month-day and 24-hour
        // hours:minutes:seconds.
        String caseDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(mTime));
        String age = et_age.getText().toString();
        String work = tv_work.getText().toString();
        String worktype = (String) tv_work.getTag();
        Map<String, String> map = new HashMap<String, String>();
        map.put("name", name);
        map.put("phone", phone);
        map.put("orgnizationId", orgnizationId);
        map.put("sex", "" + sex);
        map.put("caseDate", caseDate);
        map.put("age", age);
        // The server receives the occupation id from the tag. The display text is only saved
        // locally.
        map.put("profession", worktype);

        //add local info
        SharedPreferences.Editor editor = preferencesOther.edit();
        editor.putString(Constants.USERTIP + Constants.ORDER_NAME, name);
        editor.putString(Constants.USERTIP + Constants.ORDER_PHONE, phone);
        editor.putInt(Constants.USERTIP + Constants.ORDER_SEX, sex);
        editor.putString(Constants.USERTIP + Constants.ORDER_AGE, age);
        editor.putString(Constants.USERTIP + Constants.ORDER_WORK, work);
        editor.putString(Constants.USERTIP + Constants.ORDER_WORK_ID, worktype);
        // commit writes synchronously and reports whether the write succeeded.
        editor.commit();
        OkHttpUtils.sendPostParam(tagName,
                "https://app.example/api/reservation/saveReservation",
                map,
                new HttpResponseJsonListener<GsonVaccinationData>(progressDialog) {
                    @Override
                    public void onResponseResult(GsonVaccinationData responseInfo) {
                        dismissProgressDialog();

                        if (responseInfo.isSuccess()) {
                            MyApplication.getInstance().showToast("预约成功");
                            Intent intent = new Intent(ReservationActivity.this, VaccinationBookDetailActivity.class);
                            // Opens the record using the case id from the response, then finishes
                            // so that Back does not return to the submitted form.
                            intent.putExtra("vaccinationId", responseInfo.getExtra().getCaseId());
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtils.show(responseInfo.getRetmsg());
                        }
                    }
                });
    }

}
