/*
 * Shows the given bitmap in a full-width dialog as a square half the window width, and closes when
 * the account text is tapped. The bitmap and width are stored by the constructor and used only in
 * onCreate, where the view is built.
 */
package com.melroro.ycwy.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melroro.ycwy.R;

public class ShowCodeDialog extends Dialog {
    private ImageView popImageView;
    private TextView tv_account;
    private Context context;
    private Bitmap bitmap;
    private int windowWidth;

    public ShowCodeDialog(Context context, Bitmap bitmap, int windowWidth) {
        super(context, R.style.FullScreenDialog);
        this.context = context;
        this.bitmap = bitmap;
        this.windowWidth = windowWidth;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_code);
        // Setting the window layout after setContentView makes the dialog span the screen width
        // while its height follows the content.
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popImageView = (ImageView) findViewById(R.id.share_pic);
        popImageView.setImageBitmap(bitmap);
        // Example: windowWidth 1080 gives a 540 by 540 image; these params apply only while the
        // image sits directly in a LinearLayout.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(windowWidth / 2, windowWidth / 2);
        popImageView.setLayoutParams(ll);
        tv_account = (TextView) findViewById(R.id.tv_account);
        tv_account.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }


}
