/*
 * Shows a short toast through the application context, so callers need no Activity.
 */
package com.melroro.ycwy.util;

import android.widget.Toast;

import com.melroro.ycwy.MyApplication;

public class ToastUtils {

    public static void show(String msg) {
        Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
