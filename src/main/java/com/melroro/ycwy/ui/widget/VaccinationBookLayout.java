/*
 * Renders one vaccination booking as a card with an organization header, customer details, a
 * nine-row record table and a QR code built from the case number. A caller constructs the view and
 * calls setData with a VaccinationData. It may then call setIsDetailMode, which reads that data to
 * decide whether the cancel button shows. In detail mode, a tap on an evaluate cell opens
 * EvaluateActivity with the matching record, a tap on the QR image opens a ShowCodeDialog with the
 * generated bitmap, and the cancel button hands the bound data to the registered
 * OnCancleClickLitener. Taps on the inner container go to the content click listener in either
 * mode.
 */
package com.melroro.ycwy.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.melroro.ycwy.Constants;
import com.melroro.ycwy.R;
import com.melroro.ycwy.model.RecordData;
import com.melroro.ycwy.model.VaccinationData;
import com.melroro.ycwy.ui.activity.EvaluateActivity;
import com.melroro.ycwy.util.DenisyUtil;
import com.melroro.ycwy.util.MyImageLoader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The card handles its own evaluate-cell clicks through onClick, so one listener instance is
 * attached to every row whose record has a visit time.
 */
public class VaccinationBookLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Number of record rows in the inflated layout. Records past the ninth are not shown, and the
     * row-label switch at the end of setData subtracts the record count from this value.
     */
    private static final int MAX_LINE_NUM = 9;

    /**
     * The booking currently bound by setData. It also tells setData whether the card is being
     * reused, because it is null only before the first bind.
     */
    VaccinationData mVaccinationData;
    /**
     * Gates the QR dialog, the evaluation screen and the cancel button. It starts false, so a
     * freshly bound card responds to none of them.
     */
    boolean isDetailMode = false;

    /**
     * Copy of the bound record list, refilled on every setData, that onClick indexes by row
     * position to find the record to evaluate.
     */
    private List<RecordData> recordDataList = new ArrayList<>();
    private Button btn_submit;
    private LinearLayout container;
    private ImageView iv_pic, iv_vip, iv_allday, iv_code;
    private TextView tv_name, tv_address, tv_time, tv_cusname, tv_cussex, tv_cusage;
    /**
     * Width supplied by the caller. Only the two-argument constructor sets it; it caps the address
     * width and is passed to ShowCodeDialog.
     */
    int windowWidth;

    /**
     * Each row has five cells: record number, suggested time, visit time, goods info and the
     * evaluate action. Rows one to nine map to record indices 0 to 8.
     */
    private TextView tv_num_line_one, tv_suggest_line_one, tv_visit_line_one, tv_infos_line_one, tv_evaluate_line_one;
    private TextView tv_num_line_two, tv_suggest_line_two, tv_visit_line_two, tv_infos_line_two, tv_evaluate_line_two;
    private TextView tv_num_line_three, tv_suggest_line_three, tv_visit_line_three, tv_infos_line_three, tv_evaluate_line_three;
    private TextView tv_num_line_four, tv_suggest_line_four, tv_visit_line_four, tv_infos_line_four, tv_evaluate_line_four;
    private TextView tv_num_line_five, tv_suggest_line_five, tv_visit_line_five, tv_infos_line_five, tv_evaluate_line_five;
    private TextView tv_num_line_six, tv_suggest_line_six, tv_visit_line_six, tv_infos_line_six, tv_evaluate_line_six;
    private TextView tv_num_line_seven, tv_suggest_line_seven, tv_visit_line_seven, tv_infos_line_seven, tv_evaluate_line_seven;
    private TextView tv_num_line_eight, tv_suggest_line_eight, tv_visit_line_eight, tv_infos_line_eight, tv_evaluate_line_eight;
    private TextView tv_num_line_nine, tv_suggest_line_nine, tv_visit_line_nine, tv_infos_line_nine, tv_evaluate_line_nine;


    /**
     * Last QR bitmap built by createQRImage, which the dialog shows enlarged. A failed encode
     * leaves the previous value in place.
     */
    Bitmap codeBitmap;
    /**
     * Optional listener for taps on the inner container; while it is null such taps do nothing.
     */
    View.OnClickListener contentClickListener;
    Context context;
    ShowCodeDialog showCodeDialog;

    /**
     * Loads the organization picture, with R.mipmap.pic_default as its default image.
     */
    private MyImageLoader myImageLoader;

    /**
     * Each constructor stores the context before initView, because initView inflates through it.
     * The image loader is created afterwards because initView does not use it.
     */
    public VaccinationBookLayout(Context context) {
        super(context);
        this.context = context;
        initView();
        myImageLoader = new MyImageLoader(R.mipmap.pic_default);
    }

    /**
     * windowWidth is set before initView so that the address width cap computed there uses the
     * passed value. The other constructors leave it at 0.
     */
    public VaccinationBookLayout(Context context, int windowWidth) {
        super(context);
        this.context = context;
        this.windowWidth = windowWidth;
        initView();
        myImageLoader = new MyImageLoader(R.mipmap.pic_default);
    }

    public VaccinationBookLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        myImageLoader = new MyImageLoader(R.mipmap.pic_default);
    }

    public VaccinationBookLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
        myImageLoader = new MyImageLoader(R.mipmap.pic_default);
    }

    /**
     * Only stored here. The container listener reads it at tap time, so it may be set before or
     * after setData.
     */
    public void setContentClickListener(View.OnClickListener contentClickListener) {
        this.contentClickListener = contentClickListener;
    }

    public boolean isDetailMode() {
        return isDetailMode;
    }

    /**
     * Reads mVaccinationData, so setData must have run first. In detail mode the cancel button
     * appears only for case status 0; any other status, or leaving detail mode, hides it.
     */
    public void setIsDetailMode(boolean isDetailMode) {
        this.isDetailMode = isDetailMode;
        if (isDetailMode) {
            if (mVaccinationData.getCaseStatus() == 0) {
                btn_submit.setVisibility(View.VISIBLE);
            } else {
                btn_submit.setVisibility(View.GONE);
            }
        } else {
            btn_submit.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the layout into this view and caches every child reference. setData calls it again
     * when rebinding, so every field here then points at the new children and their listeners are
     * attached again.
     */
    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.vaccination_book_layout, this);
        container = (LinearLayout) findViewById(R.id.container);
        // Forwarding through this wrapper lets the content listener be swapped later without
        // touching the container view.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentClickListener != null) {
                    contentClickListener.onClick(v);
                }
            }
        });
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_vip = (ImageView) findViewById(R.id.iv_vip);
        iv_allday = (ImageView) findViewById(R.id.iv_allday);
        tv_address = (TextView) findViewById(R.id.tv_address);
        // Caps the address at three quarters of the width, dividing first in integer math: a width
        // of 1080 gives 1080 / 4 = 270, and 270 * 3 = 810 pixels.
        tv_address.setMaxWidth(windowWidth / 4 * 3);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_cusname = (TextView) findViewById(R.id.tv_cusname);
        tv_cussex = (TextView) findViewById(R.id.tv_cussex);
        tv_cusage = (TextView) findViewById(R.id.tv_cusage);

        //line_one至line_nine
        tv_num_line_one = (TextView) findViewById(R.id.tv_num_line_one);
        tv_suggest_line_one = (TextView) findViewById(R.id.tv_suggest_line_one);
        tv_visit_line_one = (TextView) findViewById(R.id.tv_visit_line_one);
        tv_infos_line_one = (TextView) findViewById(R.id.tv_infos_line_one);
        tv_evaluate_line_one = (TextView) findViewById(R.id.tv_evaluate_line_one);
        tv_num_line_two = (TextView) findViewById(R.id.tv_num_line_two);
        tv_suggest_line_two = (TextView) findViewById(R.id.tv_suggest_line_two);
        tv_visit_line_two = (TextView) findViewById(R.id.tv_visit_line_two);
        tv_infos_line_two = (TextView) findViewById(R.id.tv_infos_line_two);
        tv_evaluate_line_two = (TextView) findViewById(R.id.tv_evaluate_line_two);
        tv_num_line_three = (TextView) findViewById(R.id.tv_num_line_three);
        tv_suggest_line_three = (TextView) findViewById(R.id.tv_suggest_line_three);
        tv_visit_line_three = (TextView) findViewById(R.id.tv_visit_line_three);
        tv_infos_line_three = (TextView) findViewById(R.id.tv_infos_line_three);
        tv_evaluate_line_three = (TextView) findViewById(R.id.tv_evaluate_line_three);
        tv_num_line_four = (TextView) findViewById(R.id.tv_num_line_four);
        tv_suggest_line_four = (TextView) findViewById(R.id.tv_suggest_line_four);
        tv_visit_line_four = (TextView) findViewById(R.id.tv_visit_line_four);
        tv_infos_line_four = (TextView) findViewById(R.id.tv_infos_line_four);
        tv_evaluate_line_four = (TextView) findViewById(R.id.tv_evaluate_line_four);
        tv_num_line_five = (TextView) findViewById(R.id.tv_num_line_five);
        tv_suggest_line_five = (TextView) findViewById(R.id.tv_suggest_line_five);
        tv_visit_line_five = (TextView) findViewById(R.id.tv_visit_line_five);
        tv_infos_line_five = (TextView) findViewById(R.id.tv_infos_line_five);
        tv_evaluate_line_five = (TextView) findViewById(R.id.tv_evaluate_line_five);
        tv_num_line_six = (TextView) findViewById(R.id.tv_num_line_six);
        tv_suggest_line_six = (TextView) findViewById(R.id.tv_suggest_line_six);
        tv_visit_line_six = (TextView) findViewById(R.id.tv_visit_line_six);
        tv_infos_line_six = (TextView) findViewById(R.id.tv_infos_line_six);
        tv_evaluate_line_six = (TextView) findViewById(R.id.tv_evaluate_line_six);
        tv_num_line_seven = (TextView) findViewById(R.id.tv_num_line_seven);
        tv_suggest_line_seven = (TextView) findViewById(R.id.tv_suggest_line_seven);
        tv_visit_line_seven = (TextView) findViewById(R.id.tv_visit_line_seven);
        tv_infos_line_seven = (TextView) findViewById(R.id.tv_infos_line_seven);
        tv_evaluate_line_seven = (TextView) findViewById(R.id.tv_evaluate_line_seven);
        tv_num_line_eight = (TextView) findViewById(R.id.tv_num_line_eight);
        tv_suggest_line_eight = (TextView) findViewById(R.id.tv_suggest_line_eight);
        tv_visit_line_eight = (TextView) findViewById(R.id.tv_visit_line_eight);
        tv_infos_line_eight = (TextView) findViewById(R.id.tv_infos_line_eight);
        tv_evaluate_line_eight = (TextView) findViewById(R.id.tv_evaluate_line_eight);
        tv_num_line_nine = (TextView) findViewById(R.id.tv_num_line_nine);
        tv_suggest_line_nine = (TextView) findViewById(R.id.tv_suggest_line_nine);
        tv_visit_line_nine = (TextView) findViewById(R.id.tv_visit_line_nine);
        tv_infos_line_nine = (TextView) findViewById(R.id.tv_infos_line_nine);
        tv_evaluate_line_nine = (TextView) findViewById(R.id.tv_evaluate_line_nine);

        iv_code = (ImageView) findViewById(R.id.iv_code);
        // Opens the enlarged code only when a case number exists and the card is in detail mode.
        // The bitmap is the one setData built through createQRImage.
        iv_code.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVaccinationData.getCaseNum() != null && !mVaccinationData.getCaseNum().equals("")) {//有二维码图片，可以支持点击显示大图
                    if (isDetailMode) {//是详情页的话才显示大图
                        // A new dialog is created on each tap, sized from windowWidth.
                        showCodeDialog = new ShowCodeDialog(context, codeBitmap, windowWidth);
                        showCodeDialog.show();
                    }
                }
            }
        });

        btn_submit = (Button) findViewById(R.id.btn_submit);
        // Passes the bound data to the cancel listener. The button becomes visible only through
        // setIsDetailMode.
        btn_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnCancleClickLitener.onCancleClick(mVaccinationData);
            }
        });

    }

    /**
     * Binds a booking to the card in this order: header, customer fields, record rows, the QR
     * code, and finally the numbers of rows without records. The record list and the case date
     * must be non-null because both are used directly.
     */
    public void setData(VaccinationData vaccinationData) {
        // A reused card starts again from the layout, so it keeps no row of a longer record list.
        // A new card was just built by its constructor and is used as it is.
        if (mVaccinationData != null) {
            removeAllViews();
            initView();
        }
        // Assigned after the reuse check above, so that check still sees the previous booking.
        mVaccinationData = vaccinationData;

        // Cleared before refilling so onClick never picks up a record of a previously bound
        // booking.
        recordDataList.clear();
        recordDataList.addAll(vaccinationData.getRecord());

        // The picture loads through MyImageLoader, while the text fields are set directly.
        myImageLoader.displayImage(vaccinationData.getOrgnizationPicurl(), iv_pic);
        tv_name.setText(vaccinationData.getOrgnizationName());
        // The flag is compared with 1; any other value, including 0, hides the badge. The all-day
        // flag below works the same way.
        if (vaccinationData.getOrgnizationIsExclusive() == 1) {
            iv_vip.setVisibility(VISIBLE);
        } else {
            iv_vip.setVisibility(GONE);
        }
        if (vaccinationData.getOrgnizationIsAllDay() == 1) {
            iv_allday.setVisibility(VISIBLE);
        } else {
            iv_allday.setVisibility(GONE);
        }
        tv_address.setText("地址：" + vaccinationData.getOrgnizationAddress());
        // Every hyphen in the date becomes a dot, so a date written as year-month-day shows as
        // year.month.day.
        tv_time.setText("预约时间：" + vaccinationData.getCaseDate().replace("-", "."));
        tv_cusname.setText(vaccinationData.getName());
        // Sex 0 shows the male label; every other value shows the female label.
        tv_cussex.setText(vaccinationData.getSex() == 0 ? "男" : "女");
        // Appending an empty string turns the value into text, so setText displays it instead of
        // treating a number as a resource id.
        tv_cusage.setText(vaccinationData.getAge() + "");

        // Walks the whole record list, but only indices 0 to 8 have a case. A tenth record and
        // later ones fall to default and are skipped.
        for (int i = 0; i < vaccinationData.getRecord().size(); i++) {
            RecordData recordData = vaccinationData.getRecord().get(i);
            // Each case fills one row the same way: number, suggested time, visit time, goods
            // info, then the evaluate cell.
            switch (i) {
                case 0:
                    tv_num_line_one.setText(recordData.getNum() + "");
                    tv_suggest_line_one.setText(recordData.getSuggestTime());
                    tv_visit_line_one.setText(recordData.getVisitTime());
                    tv_infos_line_one.setText(recordData.getGoodsInfo());
                    // A non-empty visit time makes the row evaluable. An already evaluated record
                    // shows the view label in the normal text colour, and any other record shows
                    // the evaluate label in green. In both cases taps go to onClick. A missing or
                    // empty visit time blanks the cell and removes its listener, so onClick never
                    // receives a row without a visit.
                    if (recordData.getVisitTime() != null && !recordData.getVisitTime().equals("")) {//有接种时间
                        if (recordData.getMyIsEvaluate() == Constants.TYPE_HAS_EVALUATE) {//已评价
                            tv_evaluate_line_one.setText("查看");
                            tv_evaluate_line_one.setTextColor(context.getResources().getColor(R.color.text_level_one));
                        } else {//未评价
                            tv_evaluate_line_one.setText("评价");
                            tv_evaluate_line_one.setTextColor(context.getResources().getColor(R.color.table_green_color));
                        }
                        // The same listener serves all rows; onClick tells them apart by view id.
                        tv_evaluate_line_one.setOnClickListener(this);
                    } else {//没有接种时间
                        tv_evaluate_line_one.setText("");
                        tv_evaluate_line_one.setOnClickListener(null);
                    }
                    break;
                // Cases 1 to 8 repeat case 0 for rows two to nine, so a change to the row rules
                // has to be made in all nine cases.
                case 1:
                    tv_num_line_two.setText(recordData.getNum() + "");
                    tv_suggest_line_two.setText(recordData.getSuggestTime());
                    tv_visit_line_two.setText(recordData.getVisitTime());
                    tv_infos_line_two.setText(recordData.getGoodsInfo());
                    if (recordData.getVisitTime() != null && !recordData.getVisitTime().equals("")) {//有接种时间
                        if (recordData.getMyIsEvaluate() == Constants.TYPE_HAS_EVALUATE) {//已评价
                            tv_evaluate_line_two.setText("查看");
                            tv_evaluate_line_two.setTextColor(context.getResources().getColor(R.color.text_level_one));
                        } else {//未评价
                            tv_evaluate_line_two.setText("评价");
                            tv_evaluate_line_two.setTextColor(context.getResources().getColor(R.color.table_green_color));
                        }
                        tv_evaluate_line_two.setOnClickListener(this);
                    } else {//没有接种时间
                        tv_evaluate_line_two.setText("");
                        tv_evaluate_line_two.setOnClickListener(null);
                    }
                    break;
                case 2:
                    tv_num_line_three.setText(recordData.getNum() + "");
                    tv_suggest_line_three.setText(recordData.getSuggestTime());
                    tv_visit_line_three.setText(recordData.getVisitTime());
                    tv_infos_line_three.setText(recordData.getGoodsInfo());
                    if (recordData.getVisitTime() != null && !recordData.getVisitTime().equals("")) {//有接种时间
                        if (recordData.getMyIsEvaluate() == Constants.TYPE_HAS_EVALUATE) {//已评价
                            tv_evaluate_line_three.setText("查看");
                            tv_evaluate_line_three.setTextColor(context.getResources().getColor(R.color.text_level_one));
                        } else {//未评价
                            tv_evaluate_line_three.setText("评价");
                            tv_evaluate_line_three.setTextColor(context.getResources().getColor(R.color.table_green_color));
                        }
                        tv_evaluate_line_three.setOnClickListener(this);
                    } else {//没有接种时间
                        tv_evaluate_line_three.setText("");
                        tv_evaluate_line_three.setOnClickListener(null);
                    }
                    break;
                case 3:
                    tv_num_line_four.setText(recordData.getNum() + "");
                    tv_suggest_line_four.setText(recordData.getSuggestTime());
                    tv_visit_line_four.setText(recordData.getVisitTime());
                    tv_infos_line_four.setText(recordData.getGoodsInfo());
                    if (recordData.getVisitTime() != null && !recordData.getVisitTime().equals("")) {//有接种时间
                        if (recordData.getMyIsEvaluate() == Constants.TYPE_HAS_EVALUATE) {//已评价
                            tv_evaluate_line_four.setText("查看");
                            tv_evaluate_line_four.setTextColor(context.getResources().getColor(R.color.text_level_one));
                        } else {//未评价
                            tv_evaluate_line_four.setText("评价");
                            tv_evaluate_line_four.setTextColor(context.getResources().getColor(R.color.table_green_color));
                        }
                        tv_evaluate_line_four.setOnClickListener(this);
                    } else {//没有接种时间
                        tv_evaluate_line_four.setText("");
                        tv_evaluate_line_four.setOnClickListener(null);
                    }
                    break;
                case 4:
                    tv_num_line_five.setText(recordData.getNum() + "");
                    tv_suggest_line_five.setText(recordData.getSuggestTime());
                    tv_visit_line_five.setText(recordData.getVisitTime());
                    tv_infos_line_five.setText(recordData.getGoodsInfo());
                    if (recordData.getVisitTime() != null && !recordData.getVisitTime().equals("")) {//有接种时间
                        if (recordData.getMyIsEvaluate() == Constants.TYPE_HAS_EVALUATE) {//已评价
                            tv_evaluate_line_five.setText("查看");
                            tv_evaluate_line_five.setTextColor(context.getResources().getColor(R.color.text_level_one));
                        } else {//未评价
                            tv_evaluate_line_five.setText("评价");
                            tv_evaluate_line_five.setTextColor(context.getResources().getColor(R.color.table_green_color));
                        }
                        tv_evaluate_line_five.setOnClickListener(this);
                    } else {//没有接种时间
                        tv_evaluate_line_five.setText("");
                        tv_evaluate_line_five.setOnClickListener(null);
                    }
                    break;
                case 5:
                    tv_num_line_six.setText(recordData.getNum() + "");
                    tv_suggest_line_six.setText(recordData.getSuggestTime());
                    tv_visit_line_six.setText(recordData.getVisitTime());
                    tv_infos_line_six.setText(recordData.getGoodsInfo());
                    if (recordData.getVisitTime() != null && !recordData.getVisitTime().equals("")) {//有接种时间
                        if (recordData.getMyIsEvaluate() == Constants.TYPE_HAS_EVALUATE) {//已评价
                            tv_evaluate_line_six.setText("查看");
                            tv_evaluate_line_six.setTextColor(context.getResources().getColor(R.color.text_level_one));
                        } else {//未评价
                            tv_evaluate_line_six.setText("评价");
                            tv_evaluate_line_six.setTextColor(context.getResources().getColor(R.color.table_green_color));
                        }
                        tv_evaluate_line_six.setOnClickListener(this);
                    } else {//没有接种时间
                        tv_evaluate_line_six.setText("");
                        tv_evaluate_line_six.setOnClickListener(null);
                    }
                    break;
                case 6:
                    tv_num_line_seven.setText(recordData.getNum() + "");
                    tv_suggest_line_seven.setText(recordData.getSuggestTime());
                    tv_visit_line_seven.setText(recordData.getVisitTime());
                    tv_infos_line_seven.setText(recordData.getGoodsInfo());
                    if (recordData.getVisitTime() != null && !recordData.getVisitTime().equals("")) {//有接种时间
                        if (recordData.getMyIsEvaluate() == Constants.TYPE_HAS_EVALUATE) {//已评价
                            tv_evaluate_line_seven.setText("查看");
                            tv_evaluate_line_seven.setTextColor(context.getResources().getColor(R.color.text_level_one));
                        } else {//未评价
                            tv_evaluate_line_seven.setText("评价");
                            tv_evaluate_line_seven.setTextColor(context.getResources().getColor(R.color.table_green_color));
                        }
                        tv_evaluate_line_seven.setOnClickListener(this);
                    } else {//没有接种时间
                        tv_evaluate_line_seven.setText("");
                        tv_evaluate_line_seven.setOnClickListener(null);
                    }
                    break;
                case 7:
                    tv_num_line_eight.setText(recordData.getNum() + "");
                    tv_suggest_line_eight.setText(recordData.getSuggestTime());
                    tv_visit_line_eight.setText(recordData.getVisitTime());
                    tv_infos_line_eight.setText(recordData.getGoodsInfo());
                    if (recordData.getVisitTime() != null && !recordData.getVisitTime().equals("")) {//有接种时间
                        if (recordData.getMyIsEvaluate() == Constants.TYPE_HAS_EVALUATE) {//已评价
                            tv_evaluate_line_eight.setText("查看");
                            tv_evaluate_line_eight.setTextColor(context.getResources().getColor(R.color.text_level_one));
                        } else {//未评价
                            tv_evaluate_line_eight.setText("评价");
                            tv_evaluate_line_eight.setTextColor(context.getResources().getColor(R.color.table_green_color));
                        }
                        tv_evaluate_line_eight.setOnClickListener(this);
                    } else {//没有接种时间
                        tv_evaluate_line_eight.setText("");
                        tv_evaluate_line_eight.setOnClickListener(null);
                    }
                    break;
                case 8:
                    tv_num_line_nine.setText(recordData.getNum() + "");
                    tv_suggest_line_nine.setText(recordData.getSuggestTime());
                    tv_visit_line_nine.setText(recordData.getVisitTime());
                    tv_infos_line_nine.setText(recordData.getGoodsInfo());
                    if (recordData.getVisitTime() != null && !recordData.getVisitTime().equals("")) {//有接种时间
                        if (recordData.getMyIsEvaluate() == Constants.TYPE_HAS_EVALUATE) {//已评价
                            tv_evaluate_line_nine.setText("查看");
                            tv_evaluate_line_nine.setTextColor(context.getResources().getColor(R.color.text_level_one));
                        } else {//未评价
                            tv_evaluate_line_nine.setText("评价");
                            tv_evaluate_line_nine.setTextColor(context.getResources().getColor(R.color.table_green_color));
                        }
                        tv_evaluate_line_nine.setOnClickListener(this);
                    } else {//没有接种时间
                        tv_evaluate_line_nine.setText("");
                        tv_evaluate_line_nine.setOnClickListener(null);
                    }
                    break;
                default:
                    break;
            }
        }

        // Hidden on every bind. Only a later setIsDetailMode call can show it.
        btn_submit.setVisibility(GONE);

        // A null or empty case number means no code. The image is then hidden and made
        // unclickable, and createQRImage is not called, so codeBitmap keeps whatever it held
        // before.
        if (vaccinationData.getCaseNum() != null && !vaccinationData.getCaseNum().equals("")) {//有二维码
            createQRImage();
            iv_code.setClickable(true);
            iv_code.setVisibility(VISIBLE);
        } else {//没二维码
            iv_code.setClickable(false);
            iv_code.setVisibility(GONE);
        }

        //没有记录的行只显示序号
        switch (MAX_LINE_NUM - vaccinationData.getRecord().size()) {
            // Nine minus the record count picks the first empty row, and the cases fall through on
            // purpose, each writing its own row number before the next case runs. With 3 records
            // the difference is 6, so rows four to nine get the labels 4 to 9 and the filled rows
            // keep their record numbers. A count of nine or more gives 0 or less and reaches
            // default, which labels nothing.
            case 8:
                tv_num_line_one.setText("1");
                tv_num_line_two.setText("2");
            case 7:
                tv_num_line_three.setText("3");
            case 6:
                tv_num_line_four.setText("4");
            case 5:
                tv_num_line_five.setText("5");
            case 4:
                tv_num_line_six.setText("6");
            case 3:
                tv_num_line_seven.setText("7");
            case 2:
                tv_num_line_eight.setText("8");
            case 1:
                tv_num_line_nine.setText("9");
                break;
            default:
                break;
        }
    }

    /**
     * Returning false means the card never claims the touch stream, so taps reach the evaluate
     * cells, the code image, the container and the button inside it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Opens EvaluateActivity for the tapped row, passing the organization id and that row's
     * record; outside detail mode nothing happens. Row one maps to index 0 and so on up to row
     * nine at index 8. A row has this listener only when setData found a record with a visit time
     * at that index, so the lookup stays within the list.
     */
    @Override
    public void onClick(View v) {
        if (isDetailMode) {
            Intent i = new Intent(getContext(), EvaluateActivity.class);
            i.putExtra("orgnizationId", mVaccinationData.getOrgnizationId());
            // Only the evaluate cells register this listener, so the view id alone identifies the
            // row.
            switch (v.getId()) {
                case R.id.tv_evaluate_line_one:
                    i.putExtra("recordData", recordDataList.get(0));
                    break;
                case R.id.tv_evaluate_line_two:
                    i.putExtra("recordData", recordDataList.get(1));
                    break;
                case R.id.tv_evaluate_line_three:
                    i.putExtra("recordData", recordDataList.get(2));
                    break;
                case R.id.tv_evaluate_line_four:
                    i.putExtra("recordData", recordDataList.get(3));
                    break;
                case R.id.tv_evaluate_line_five:
                    i.putExtra("recordData", recordDataList.get(4));
                    break;
                case R.id.tv_evaluate_line_six:
                    i.putExtra("recordData", recordDataList.get(5));
                    break;
                case R.id.tv_evaluate_line_seven:
                    i.putExtra("recordData", recordDataList.get(6));
                    break;
                case R.id.tv_evaluate_line_eight:
                    i.putExtra("recordData", recordDataList.get(7));
                    break;
                case R.id.tv_evaluate_line_nine:
                    i.putExtra("recordData", recordDataList.get(8));
                    break;
                default:
                    break;
            }
            getContext().startActivity(i);
        }
    }

    //生成二维码
    public void createQRImage() {
        // Builds a square QR bitmap of the case number. The side length is the first value
        // returned by DenisyUtil.decodeDisplayMetrics, which receives the context cast to
        // Activity. The card must therefore be created with an Activity context, or the cast
        // throws ClassCastException.
        int QRWidth = DenisyUtil.decodeDisplayMetrics((Activity) context)[0];
        int QRHeight = QRWidth;

        try {
            // 把输入的文本转为二维码
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            // The character set hint makes ZXing encode the case number as UTF-8, so non-ASCII
            // characters are kept.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Returns a BitMatrix whose set bits are the dark modules. A failed encode throws
            // WriterException, which the catch below handles.
            BitMatrix bitMatrix = new com.google.zxing.qrcode.QRCodeWriter().encode(mVaccinationData.getCaseNum(),
                    BarcodeFormat.QR_CODE, QRWidth, QRHeight, hints);

            // Pixels are row-major with a stride of QRWidth: with a side of 600, the pixel at x 5,
            // y 2 is index 2 * 600 + 5 = 1205.
            int[] pixels = new int[QRWidth * QRHeight];
            for (int y = 0; y < QRHeight; y++) {
                for (int x = 0; x < QRWidth; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Dark modules use opaque dark grey rather than pure black; every other
                        // pixel is opaque white.
                        pixels[y * QRWidth + x] = 0xff333333;// 黑色块像素设置
                    } else {
                        pixels[y * QRWidth + x] = 0xffffffff;// 白色块像素设置
                    }
                }
            }

            // ARGB_8888 keeps the full alpha and colour of each int pixel written into it.
            codeBitmap = Bitmap.createBitmap(QRWidth, QRHeight,
                    Bitmap.Config.ARGB_8888);

            // Offset 0 and stride QRWidth match the layout of the pixels array filled above.
            codeBitmap.setPixels(pixels, 0, QRWidth, 0, 0, QRWidth, QRHeight);
        } catch (WriterException e) {
            // The failure is only logged. codeBitmap is assigned after encoding, so on failure it
            // keeps its previous value, and that is what the dialog would then show.
            e.printStackTrace();
        }
    }

    // 自定义 接口
    public interface OnCancleClickLitener {
        /**
         * Receives the bound booking when the cancel button is tapped.
         */
        void onCancleClick(VaccinationData vaccinationData);
    }

    /**
     * Must be set before the cancel button becomes visible, because the button calls it directly.
     */
    OnCancleClickLitener mOnCancleClickLitener;

    /**
     * Replaces any earlier listener. The button reads the field at tap time, so the listener can
     * be changed after binding.
     */
    public void setOnCancleClickLitener(OnCancleClickLitener mOnCancleClickLitener) {
        this.mOnCancleClickLitener = mOnCancleClickLitener;
    }
}
