/*
 * Feedback screen where a title-bar "submit" text, or a view wired to submit(View), checks that
 * the comment and email fields are filled before passing control to feedback().
 */
package com.melroro.ycwy.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;

public class FeedbackActivity extends BaseActivity {

    private static final String TAG = "FeedbackActivity";

    private TextView titleView;

    private TextView title_right_text;

    private EditText et_comment,et_email;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_feedback );
        initView();
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById( R.id.title_textview );
        titleView.setText("反馈意见");

        title_right_text = (TextView) findViewById( R.id.title_right_text );
        title_right_text.setVisibility(View.VISIBLE);
        title_right_text.setText("提交");
        title_right_text.setTextColor(getResourcesColor(R.color.main_line));
        // The title-bar text acts as the submit action.
        title_right_text.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                submit();
            }
        } );

        et_comment = (EditText) findViewById(R.id.et_comment);
        et_email = (EditText) findViewById(R.id.et_email);

    }

    /**
     * The comment is checked before the email, and only the first empty field is reported; input
     * that is only whitespace counts as empty.
     */
    final void submit() {

        if( et_comment.getText().toString().trim().equals("")){
            MyApplication.getInstance().showToast( "意见不能为空" );
        }else if ( et_email.getText().toString().trim().equals("")){
            MyApplication.getInstance().showToast( "邮箱不能为空" );
        }else
            feedback();
    }

    /**
     * Overload with a View parameter so it can be used as a click handler; it only delegates.
     */
    public void submit(View view) {
        submit();
    }

    private void feedback() {
    }

}
