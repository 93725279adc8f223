/*
 * Shows a five-star score in two modes. For display, setData and setDataDecimal rebuild the
 * ll_stars row from new ImageViews for a whole or one-decimal score. For input, the five fixed
 * star views from stars_layout share onClick, which lights the tapped star and every star to its
 * left, empties the rest, keeps the count in mScore for getmScore and asks a live EvaluateActivity
 * to recheck its submit state. The hasScoreClear flag links the fall-through cases of that switch.
 */
package com.melroro.ycwy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melroro.ycwy.R;
import com.melroro.ycwy.ui.activity.EvaluateActivity;

public class StarsLayout extends LinearLayout implements View.OnClickListener {
    private LinearLayout starsLayout;
    private LinearLayout ll_stars;
    private TextView tv_score;
    private int mScore = 0;
    private boolean hasScoreClear = false;
    private ImageView iv_star_one;
    private ImageView iv_star_two;
    private ImageView iv_star_three;
    private ImageView iv_star_four;
    private ImageView iv_star_five;
    private Context context;
    private int windowWidth;

    public StarsLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public StarsLayout(Context context, int windowWidth) {
        super(context);
        this.context = context;
        this.windowWidth = windowWidth;
        initView();
    }

    public StarsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public StarsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        starsLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.stars_layout, this);
        ll_stars = (LinearLayout) findViewById(R.id.ll_stars);
        tv_score = (TextView) findViewById(R.id.tv_score);
        iv_star_one = (ImageView) findViewById(R.id.iv_star_one);
        iv_star_two = (ImageView) findViewById(R.id.iv_star_two);
        iv_star_three = (ImageView) findViewById(R.id.iv_star_three);
        iv_star_four = (ImageView) findViewById(R.id.iv_star_four);
        iv_star_five = (ImageView) findViewById(R.id.iv_star_five);
        iv_star_one.setOnClickListener(this);
        iv_star_two.setOnClickListener(this);
        iv_star_three.setOnClickListener(this);
        iv_star_four.setOnClickListener(this);
        iv_star_five.setOnClickListener(this);

    }

    /**
     * Takes a whole-number string; parseInt throws NumberFormatException on text such as "3.5" or
     * "". Example: "3" gives three full stars, two empty ones and the label "3分"; values above 5
     * light all five, values below 1 light none, and the label still shows the raw text.
     */
    public void setData(String score) {
        // Clearing first stops repeated calls from appending a second row of stars.
        ll_stars.removeAllViews();
        // One params object is shared by all five stars, giving each a 10 pixel right margin and
        // centred gravity.
        LayoutParams ll = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ll.setMargins(0, 0, 10, 0);
        ll.gravity = Gravity.CENTER;

        int iScore = Integer.parseInt(score);

        for (int i = 0; i < 5; i++) {
            ImageView iv = new ImageView(context);
            if(i < iScore){
                iv.setImageResource(R.mipmap.icon_star_1);
            }else {
                iv.setImageResource(R.mipmap.icon_star_0);
            }
            iv.setLayoutParams(ll);
            ll_stars.addView(iv);
        }
        tv_score.setText(score + "分");
    }

    //小数分显示，小数部分小于5时最后一颗为半星
    public void setDataDecimal(String score){
        // Rebuilds the row the same way as setData but leaves tv_score unchanged.
        ll_stars.removeAllViews();
        LayoutParams ll = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ll.setMargins(0, 0, 10, 0);
        ll.gravity = Gravity.CENTER;

        int iScore = 0;
        int d = 0;
        boolean hasDecimal = false; //是否为小数分
        // Only the first decimal digit counts: "3.5" gives whole 3 and d 5, then iScore 4 with the
        // fourth star full; "3.4" or "3.25" makes it half. "4.0" lights four and "0.0" none. A
        // leading or trailing dot throws.
        if (score.indexOf(".")==-1) {
            iScore = Integer.parseInt(score);
        }else {
            iScore = Integer.parseInt(score.substring(0, score.indexOf(".")));
            d = Integer.parseInt(score.substring(score.indexOf(".")+1, score.indexOf(".")+2));
            hasDecimal = d != 0;
            if(hasDecimal){
                iScore = iScore + 1;
            }
        }

        for (int i = 0; i < 5; i++) {
            ImageView iv = new ImageView(context);
            if(i < iScore){
                // Only the last lit star can be half, and only when a nonzero decimal digit has
                // raised iScore by one.
                if(hasDecimal&&i==iScore-1){
                    if(d < 5){
                        iv.setImageResource(R.mipmap.icon_star_half);
                    }else {
                        iv.setImageResource(R.mipmap.icon_star_1);
                    }
                }else {
                    iv.setImageResource(R.mipmap.icon_star_1);
                }
            }else {
                iv.setImageResource(R.mipmap.icon_star_0);
            }
            iv.setLayoutParams(ll);
            ll_stars.addView(iv);
        }

    }

    @Override
    public void onClick(View v) {
        // 点击某颗星后依次点亮它及其左边的所有星
        switch (v.getId()) {
            case R.id.iv_star_five:
                // Star five has nothing to its right to empty, so it resets the count directly.
                mScore = 0;
                hasScoreClear = true;
                iv_star_five.setImageResource(R.mipmap.icon_star_1);
                mScore++;
            case R.id.iv_star_four:
                if (!hasScoreClear) {
                    mScore = 0;
                    initStarState(4);
                }
                hasScoreClear = true;
                mScore++;
                iv_star_four.setImageResource(R.mipmap.icon_star_1);
            case R.id.iv_star_three:
                if (!hasScoreClear) {
                    mScore = 0;
                    initStarState(3);
                }
                hasScoreClear = true;
                mScore++;
                iv_star_three.setImageResource(R.mipmap.icon_star_1);
            case R.id.iv_star_two:
                if (!hasScoreClear) {
                    mScore = 0;
                    initStarState(2);
                }
                hasScoreClear = true;
                mScore++;
                iv_star_two.setImageResource(R.mipmap.icon_star_1);
            case R.id.iv_star_one:
                if (!hasScoreClear) {
                    mScore = 0;
                    initStarState(1);
                }
                mScore++;
                // Resetting the flag here makes the next tap start a fresh count rather than add
                // to this one.
                hasScoreClear = false;
                iv_star_one.setImageResource(R.mipmap.icon_star_1);
                tv_score.setText(mScore + "分");

                // The static activity reference is checked so the widget also works when no
                // evaluation screen exists.
                if (EvaluateActivity.evaluateActivity != null) {
                    EvaluateActivity.evaluateActivity.judgeSubmitState();
                }
                break;
        }
    }

    /**
     * Empties each star to the right of position through fall-through: 1 empties two to five, 4
     * empties only five, and any other value does nothing.
     */
    private void initStarState(int position) {
        switch (position) {
            case 1:
                iv_star_two.setImageResource(R.mipmap.icon_star_0);
            case 2:
                iv_star_three.setImageResource(R.mipmap.icon_star_0);
            case 3:
                iv_star_four.setImageResource(R.mipmap.icon_star_0);
            case 4:
                iv_star_five.setImageResource(R.mipmap.icon_star_0);

        }
    }

    /**
     * Returns the last tapped score, from 1 to 5, or 0 before any tap; the display setters never
     * change it.
     */
    public int getmScore() {
        return mScore;
    }

}
