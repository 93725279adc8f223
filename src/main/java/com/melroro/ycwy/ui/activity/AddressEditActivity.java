/*
 * Edits one shipping address. The five fields are pre-filled from intent extras passed by the
 * caller. On submit the trimmed values are written to a private preferences file under keys
 * prefixed with Constants.USERTIP, RESULT_OK is set and the screen closes. No data goes back in
 * the result intent, so the caller must read the saved keys itself.
 */
package com.melroro.ycwy.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.R;

/**
 * 编辑收货地址,保存在本地(按用户区分),返回后兑换页重新读取
 */
public class AddressEditActivity extends BaseActivity {

    private TextView title_textview;
    private EditText et_name, et_phone, et_postcode, et_area, et_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);
        initView();
    }

    @Override
    protected void initView() {
        title_textview = (TextView) findViewById(R.id.title_textview);
        title_textview.setText("收货地址");
        et_name = (EditText) findViewById(R.id.et_name);
        // A missing extra gives null, which setText shows as an empty field.
        et_name.setText(getIntent().getStringExtra("name"));
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_phone.setText(getIntent().getStringExtra("phone"));
        et_postcode = (EditText) findViewById(R.id.et_postcode);
        et_postcode.setText(getIntent().getStringExtra("postcode"));
        et_area = (EditText) findViewById(R.id.et_area);
        et_area.setText(getIntent().getStringExtra("area"));
        et_address = (EditText) findViewById(R.id.et_address);
        et_address.setText(getIntent().getStringExtra("address"));
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * 保存
     */
    private void submit() {
        // commit() writes synchronously, so the values are on disk before setResult and finish,
        // and the caller can read them as soon as it gets the result. Empty fields are saved as
        // empty strings, and no field is checked.
        getSharedPreferences(Constants.SHAREDPREFERENCES_OTHER, MODE_PRIVATE).edit()
                .putString(Constants.USERTIP + Constants.ADDRESS_NAME, et_name.getText().toString().trim())
                .putString(Constants.USERTIP + Constants.ADDRESS_PHONE, et_phone.getText().toString().trim())
                .putString(Constants.USERTIP + Constants.ADDRESS_POSTCODE, et_postcode.getText().toString().trim())
                .putString(Constants.USERTIP + Constants.ADDRESS_AREA, et_area.getText().toString().trim())
                .putString(Constants.USERTIP + Constants.ADDRESS_ADDRESS, et_address.getText().toString().trim())
                .commit();
        setResult(RESULT_OK);
        finish();
    }
}
