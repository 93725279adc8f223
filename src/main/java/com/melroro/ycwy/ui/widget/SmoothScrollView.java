/*
 * A ScrollView that never intercepts touch events from its children, so each gesture goes first to
 * the child under the finger and the scroll view scrolls only on events that child leaves
 * unconsumed.
 */
package com.melroro.ycwy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class SmoothScrollView extends ScrollView {

    public SmoothScrollView(Context context) {
        super(context);
    }
    public SmoothScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SmoothScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return false;
    }
}
