/*
 * Shows five option texts and a cancel text in a full-width dialog and passes the chosen option's
 * text to the caller through the Handler given to the constructor. All six text views use this
 * dialog as their click listener; onClick builds a Message carrying the tapped view's text, sends
 * it unless the tap was cancel, and dismisses in every case.
 */
package com.melroro.ycwy.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.melroro.ycwy.R;

public class ShowReportDialog extends Dialog implements View.OnClickListener{
    private Context context;
    private TextView tv_report_qizha;
    private TextView tv_report_seqing;
    private TextView tv_report_qinquan;
    private TextView tv_report_law;
    private TextView tv_report_other;
    private TextView tv_report_cancle;
    private Handler handler;

    public ShowReportDialog(Context context, Handler handler) {
        super(context, R.style.FullScreenDialog);
        this.context = context;
        this.handler = handler;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_report);
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tv_report_qizha = (TextView) findViewById(R.id.tv_report_qizha);
        tv_report_qizha.setOnClickListener(this);
        tv_report_seqing = (TextView) findViewById(R.id.tv_report_seqing);
        tv_report_seqing.setOnClickListener(this);
        tv_report_qinquan = (TextView) findViewById(R.id.tv_report_qinquan);
        tv_report_qinquan.setOnClickListener(this);
        tv_report_law = (TextView) findViewById(R.id.tv_report_law);
        tv_report_law.setOnClickListener(this);
        tv_report_other = (TextView) findViewById(R.id.tv_report_other);
        tv_report_other.setOnClickListener(this);
        tv_report_cancle = (TextView) findViewById(R.id.tv_report_cancle);
        tv_report_cancle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A new Message for each click: obj holds the option's displayed text as a String and what
        // stays at its default, so the receiver can tell options apart only by obj.
        Message msg = new Message();
        switch (v.getId()) {
            case R.id.tv_report_qizha:
                msg.obj = tv_report_qizha.getText().toString();
                break;
            case R.id.tv_report_seqing:
                msg.obj = tv_report_seqing.getText().toString();
                break;
            case R.id.tv_report_qinquan:
                msg.obj = tv_report_qinquan.getText().toString();
                break;
            case R.id.tv_report_law:
                msg.obj = tv_report_law.getText().toString();
                break;
            case R.id.tv_report_other:
                msg.obj = tv_report_other.getText().toString();
                break;
        }
        // Cancel has no case above and sends nothing; every other clicked view sends its message
        // before the dialog closes.
        if (v.getId() != R.id.tv_report_cancle) {
            handler.sendMessage(msg);
        }
        // Dismissal is unconditional, so a single tap on any row closes the dialog.
        dismiss();
    }
}
