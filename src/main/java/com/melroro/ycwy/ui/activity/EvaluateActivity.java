/*
 * Shows a visit record and its three star ratings and comment, in either an editable mode or a
 * read-only mode chosen by the record's evaluation flag. An already-evaluated record hides the
 * submit button, locks the comment and fetches the saved evaluation from the server to fill the
 * fields. Submitting validates the input, posts it, marks the record evaluated and fetches again,
 * which switches the screen to read-only. On back, a result is set only if a submit succeeded.
 */
package com.melroro.ycwy.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.EvaluateData;
import com.melroro.ycwy.model.GsonEvaluateData;
import com.melroro.ycwy.model.RecordData;
import com.melroro.ycwy.ui.widget.StarsLayout;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class EvaluateActivity extends BaseActivity {

    private static final String TAG = "EvaluateActivity";

    /**
     * Holds the live instance from onCreate until onDestroy, and is null otherwise.
     */
    public static EvaluateActivity evaluateActivity;

    private TextView titleView;

    private TextView tv_batch;
    private TextView tv_order_time;
    private TextView tv_real_time;
    private TextView tv_product_info;
    private StarsLayout sl_score_deal;
    private StarsLayout sl_score_server;
    private StarsLayout sl_score_level;
    EditText et_comment;
    private Button btn_submit;

    //检查标志位
    boolean hasSubmit = false;

    EvaluateData mEvaluateData;
    RecordData mRecordData;
    private String mOrgnizationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        evaluateActivity = this;
        setContentView(R.layout.activity_evaluate);
        // Both extras are required: a missing recordData fails in initRecordData, and an intent
        // with no extras fails on getExtras.
        mRecordData = (RecordData) getIntent().getSerializableExtra( "recordData" );
        mOrgnizationId = getIntent().getExtras().getString("orgnizationId");
        initView();
        initRecordData();
        if (mRecordData.getMyIsEvaluate() == Constants.TYPE_HAS_EVALUATE){
            btn_submit.setVisibility(View.GONE);
            et_comment.setEnabled(false);
            et_comment.setHint("");
            getEvaluateInfo();
        }else {
            btn_submit.setVisibility(View.VISIBLE);
            et_comment.setEnabled(true);
            et_comment.setHint("此处填写评价内容");
        }

    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById( R.id.title_textview );
        titleView.setText( "评价" );
        tv_batch = (TextView) findViewById(R.id.tv_batch);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        tv_real_time = (TextView) findViewById(R.id.tv_real_time);
        tv_product_info = (TextView) findViewById(R.id.tv_product_info);
        sl_score_deal = (StarsLayout) findViewById(R.id.sl_score_deal);
        sl_score_server = (StarsLayout) findViewById(R.id.sl_score_server);
        sl_score_level = (StarsLayout) findViewById(R.id.sl_score_level);
        et_comment = (EditText) findViewById(R.id.et_comment);
        // Aligns typed text top-left once the comment has non-whitespace content and centres the
        // field otherwise; typing only spaces keeps it centred.
        et_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ( et_comment.getText().toString().trim().length() > 0 ){
                    et_comment.setGravity( Gravity.TOP|Gravity.LEFT );
                }else {
                    et_comment.setGravity( Gravity.CENTER );
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    /**
     * Takes a View so it can serve as a click handler; it posts only when every check in
     * judgeSubmitState passes.
     */
    public void submitEvaluate(View view){
        if ( judgeSubmitState() ){
            saveEvaluate();
        }
    }

    private void initRecordData(){
        // The empty-string prefix turns the value into text, so setText never treats a number as a
        // resource id.
        tv_batch.setText("" + mRecordData.getNum());
        tv_order_time.setText(mRecordData.getSuggestTime());
        tv_real_time.setText(mRecordData.getVisitTime());
        tv_product_info.setText(mRecordData.getGoodsInfo());
    }

    @Override
    protected void initData() {
        // mEvaluateData must already be loaded; it is set only in the success callback of
        // getEvaluateInfo, which calls this method.
        et_comment.setText(mEvaluateData.getContentEvaluate());
        sl_score_deal.setData(""+mEvaluateData.getWoundTreatmentEvaluate());
        sl_score_server.setData(""+mEvaluateData.getServiceEvaluate());
        sl_score_level.setData(""+mEvaluateData.getSpecializedSkillEvaluate());
        // Checked again because a successful submit flips the record's flag before the refetch, so
        // this call is what turns the screen read-only.
        if (mRecordData.getMyIsEvaluate() == Constants.TYPE_HAS_EVALUATE){
            btn_submit.setVisibility(View.GONE);
            et_comment.setEnabled(false);
            et_comment.setHint("");
        }else {
            btn_submit.setVisibility(View.VISIBLE);
            et_comment.setEnabled(true);
            et_comment.setHint("此处填写评价内容");
        }
    }

    /**
     * The checks run in order, and the first failure shows its toast and returns false; a score
     * below 1 counts as unrated. For example, with a comment and first score of 3 but a second
     * score of 0, only the second rating's message appears.
     */
    public boolean judgeSubmitState() {
        boolean state = false;
        if( et_comment.getText().toString().trim().equals("")){
            ToastUtils.show( "请填写评价内容" );
        }else if ( sl_score_deal.getmScore() < 1 ){
            ToastUtils.show( "请填写伤口处理评分" );
        }else if ( sl_score_server.getmScore() < 1 ){
            ToastUtils.show( "请填写服务态度评分" );
        }else if ( sl_score_level.getmScore() < 1 ){
            ToastUtils.show( "请填写专业程度评分" );
        }else
            state = true;
        return state;
    }

    /**
     * Looks up the evaluation by caseDetailId. On success it stores it and fills the fields
     * through initData; otherwise it shows the server's message.
     */
    final void getEvaluateInfo(){
        showProgressDialog();

        Map<String,String> params = new HashMap<>();
        params.put("caseDetailId", mRecordData.getCaseDetailId());

        OkHttpUtils.sendGetWithParam( tagName, "http://api.example/api/reservation/getEvaluate", params, new HttpResponseJsonListener<GsonEvaluateData>(progressDialog) {
            @Override
            public void onResponseResult(GsonEvaluateData gsonEvaluateData) {
                dismissProgressDialog();
                if ( gsonEvaluateData.isSuccess() ) {
                    mEvaluateData = gsonEvaluateData.getExtra();
                    initData();
                } else
                    ToastUtils.show( gsonEvaluateData.getRetmsg() );
            }
        } );


    }

    /**
     * Sends the organisation id, the case id, the three scores as decimal strings and the trimmed
     * comment.
     */
    private void saveEvaluate() {
        showProgressDialog();

        Map<String,String> params = new HashMap<>();
        params.put("orgnizationId", mOrgnizationId);
        params.put("caseDetailId", mRecordData.getCaseDetailId());
        params.put("woundTreatmentEvaluate", sl_score_deal.getmScore()+"");
        params.put("serviceEvaluate", sl_score_server.getmScore()+"");
        params.put("specializedSkillEvaluate", sl_score_level.getmScore()+"");
        params.put("contentEvaluate", et_comment.getText().toString().trim());

        OkHttpUtils.sendPostParam( tagName, "http://api.example/api/reservation/saveEvaluate", params, new HttpResponseJsonListener<GsonEvaluateData>(progressDialog) {
            @Override
            public void onResponseResult(GsonEvaluateData gsonEvaluateData) {
                dismissProgressDialog();
                if ( gsonEvaluateData.isSuccess() ) {
                    ToastUtils.show("评价成功");
                    // Both flags are needed: hasSubmit makes judgeRefresh set a result, and the
                    // record flag makes initData lock the screen after the refetch.
                    hasSubmit = true;
                    mRecordData.setMyIsEvaluate(Constants.TYPE_HAS_EVALUATE);
                    getEvaluateInfo();
                } else
                    ToastUtils.show( gsonEvaluateData.getRetmsg() );
            }
        } );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the static field does not keep a destroyed activity.
        evaluateActivity = null;
    }

    /**
     * Returns the original intent with REQUEST_CODE_HAS_NEW only after a successful submit;
     * otherwise no result is set.
     */
    private void judgeRefresh(){
        if (hasSubmit){

            setResult( Constants.REQUEST_CODE_HAS_NEW,getIntent() );
        }
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // The back key is consumed so the result can be set before finishing.
        if ( keyCode == KeyEvent.KEYCODE_BACK ){
            backControl();
            return true;
        }else {
            return super.onKeyDown( keyCode, event );
        }
    }

    @Override
    public void goBack(View view) {
        backControl();
    }

    /**
     * setResult has to come before finish for the result to reach the caller.
     */
    private void backControl() {
        judgeRefresh();
        finish();
    }
}
