/*
 * A ViewPager whose touch handlers swallow IllegalArgumentException and report the event as not
 * handled.
 */
package com.melroro.ycwy.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放大图片用的ViewPager。PhotoView多点缩放时ViewPager会抛IllegalArgumentException
 * (pointerIndex out of range)，这里吞掉，当作没有处理这次触摸。
 */
public class ScalePhotoViewPager extends ViewPager {

    public ScalePhotoViewPager(Context context) {
        super(context);
    }

    public ScalePhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // When this throws, the pager does not intercept, so the child PhotoView keeps the
            // gesture.
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // The same fallback applies while the pager owns the gesture: that single event is
            // dropped, and later events are still tried.
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
