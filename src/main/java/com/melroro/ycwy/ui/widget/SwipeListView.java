/*
 * A ListView whose rows scroll their content sideways by mRightViewWidth to reveal a view on the
 * right. Callers pass a row to changeMode, which compares it with the row passed before and with
 * mIsShown to decide what to open and close, so a second row opens only after the first is closed.
 * Opening and closing go through MoveHandler, which scrolls the row in steps posted every 10 ms
 * until the target offset is reached.
 */
package com.melroro.ycwy.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.melroro.ycwy.R;

/**
 * 可右滑显示右侧View的ListView
 */
public class SwipeListView extends ListView {
    //滑动时间
    private final int mDuration = 100;
    private View mPreItemView;
    private View mCurrentItemView;
    //滑动的距离
    private int mRightViewWidth;
    //每次移动的间隔（毫秒）
    private final int mDurationStep = 10;
    private boolean mIsShown;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.swipelistviewstyle);
        // Reads the first attribute of swipelistviewstyle as pixels, falling back to 200 when it
        // is not set.
        mRightViewWidth = (int) array.getDimension(0, 200f);
        array.recycle();
    }

    /**
     * 改变模式，完成侧滑表变化
     */
    public void changeMode(View itemView) {
        mPreItemView = mCurrentItemView;
        mCurrentItemView = itemView;
        // Tapping the open row again closes it; tapping another row while one is open closes the
        // old row and opens the new one, leaving mIsShown true.
        if (mIsShown) { // 已经右滑
            if (mPreItemView == mCurrentItemView) {
                hiddenRight(mCurrentItemView);
                mIsShown = false;
            } else {
                hiddenRight(mPreItemView);
                showRight(mCurrentItemView);
            }
        } else {
            showRight(mCurrentItemView);
            mIsShown = true;
        }
    }

    @SuppressLint("HandlerLeak")
    class MoveHandler extends Handler {
        int stepX = 0;
        int fromX;
        int toX;
        private boolean mIsInAnimation = false;
        View view;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // stepX 0 marks the first message of a run, which carries the view and the start and
            // target offsets; the later delayed empty messages reuse the stored state.
            if (stepX == 0) {
                if (mIsInAnimation) {
                    return;
                }
                mIsInAnimation = true;
                this.view = (View) msg.obj;
                fromX = msg.arg1;
                toX = msg.arg2;
                // Example: from 0 to 200 gives stepX 20, so the row moves 20 pixels every 10 ms
                // tick and arrives after about 100 ms.
                stepX = (int) (mDurationStep * 1.0 * (toX - fromX) / mDuration);
                if (stepX < 0 && stepX > -1) {
                    stepX = -1;
                } else if (stepX > 0 && stepX < 1) {
                    this.stepX = 1;
                }
                // A gap under 10 pixels would truncate stepX to 0, so the loop could never reach
                // its stop test; such moves jump straight to the target instead.
                if (Math.abs(toX - fromX) < mDurationStep) {//两次间距太短
                    this.view.scrollTo(toX, 0);
                    animatioOver();
                    return;
                }
            }
            fromX += stepX;
            boolean stop = false;
            // Passing the target ends the run. Continuing 0 to 200: at 200 this test is still
            // false, so one more tick passes 200, and the run ends with a final scroll to exactly
            // 200.
            if ((stepX > 0 && fromX > toX) || (stepX < 0 && fromX < toX)) {
                stop = true;
            }
            if (stop) {
                fromX = toX;
            }
            view.scrollTo(fromX, 0);
            invalidate();
            if (!stop) {
                //递归调用动画
                this.sendEmptyMessageDelayed(0, mDurationStep);
            } else {
                animatioOver();
            }
        }

        private void animatioOver() {
            mIsInAnimation = false;
            stepX = 0;
        }
    }

    /**
     * 右滑操作
     *
     * @param view
     */
    private void showRight(View view) {
        System.out.println("=========showRight");
        MoveHandler handler = new MoveHandler();
        Message msg = handler.obtainMessage();
        msg.obj = view;
        msg.arg1 = view.getScrollX();
        msg.arg2 = mRightViewWidth;
        msg.sendToTarget();
        mIsShown = true;
    }

    /**
     * 隐藏右边按钮
     */
    private void hiddenRight(View view) {
        System.out.println("=========hiddenRight");
        // Nothing is hidden before any row has been passed to changeMode.
        if (mCurrentItemView == null) {
            return;
        }
        MoveHandler handler = new MoveHandler();
        Message msg = handler.obtainMessage();
        msg.obj = view;
        msg.arg1 = view.getScrollX();
        msg.arg2 = 0;
        msg.sendToTarget();
        mIsShown = false;
    }

    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    public void setRightViewWidth(int mRightViewWidth) {
        this.mRightViewWidth = mRightViewWidth;
    }

}
