/*
 * Shows a dialog that stacks a DatePicker above a 24-hour TimePicker, both preset from a shared
 * Calendar. On confirm, the picked values are written back into that Calendar with seconds and
 * millis zeroed. The resulting epoch millis are then formatted into the given TextView and sent to
 * the handler. Because the Calendar is a field, a later dialog from the same instance opens at the
 * last confirmed time.
 */
package com.melroro.ycwy.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melroro.ycwy.util.DateUtils;

import java.util.Calendar;

/**
 * 日期时间选择框：上面选日期，下面选时间（24小时制）。
 * 点"确定"后把时间按DateUtils.getOrderTime显示到传入的TextView，
 * 并给handler发what为1、obj为毫秒数(Long)的消息。
 */
public class DateTimePickDialogUtil {
    private Activity activity;
    /**
     * Starts at the moment of construction and is overwritten on each confirm.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * @param initDateTime 初始时间；调用方只传""，即当前时间
     */
    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
    }

    /**
     * The dialog is shown before it is returned; the caller gets it only to keep or dismiss.
     */
    public AlertDialog dateTimePicKDialog(final TextView inputDate, final Handler handler) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(activity);
        // Calendar and DatePicker both count months from 0, so the month passes straight through
        // without adjustment.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        final TimePicker timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);
        return new AlertDialog.Builder(activity)
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // set() leaves the millisecond field untouched, which is why it is zeroed
                        // on the next line. For example, picking 8:30 yields exactly hh:30:00.000.
                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        long time = calendar.getTimeInMillis();
                        inputDate.setText(DateUtils.getOrderTime(time));
                        // what=1 and obj is the boxed Long millis; the handler's owner must unbox
                        // it as a Long.
                        Message message = handler.obtainMessage(1, time);
                        message.sendToTarget();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
