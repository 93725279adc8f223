/*
 * Shows a title-less dialog holding only a spinning ProgressBar on a transparent window.
 */
package com.melroro.ycwy.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载中的进度框：一个居中的转圈，没有标题。cancelable为false时返回键和点外面都关不掉。
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, boolean cancelable) {
        super(context);
        // Must precede setContentView; Android rejects window features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        // The transparent background leaves only the spinner visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(cancelable);
        // Always off, so touching outside never closes the dialog, whatever cancelable is.
        setCanceledOnTouchOutside(false);
    }
}
