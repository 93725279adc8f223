/*
 * Compound view that inflates a tag layout into itself and styles its one text label as a tag: its
 * text, outline colour, corner radius and, for the large variant, text size and padding.
 * Construction first reads the large flag from the XML attributes and then inflates. Callers then
 * set the text, size and colour, and may attach a service id and a checked flag that the view
 * keeps for them.
 */
package com.melroro.ycwy.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melroro.ycwy.R;
import com.melroro.ycwy.util.DenisyUtil;

public class TagLayout extends LinearLayout {
    private Context context;
    private LinearLayout serviceLayout;
    private TextView name;
    private String serviceId;
    private boolean isLarge;
    private boolean isCheck;

    public TagLayout(Context context) {
        super(context);
        // Must be assigned before styleAnly and initView, because both of them read this field.
        this.context = context;

        styleAnly(null);
        initView();
    }

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        styleAnly(attrs);
        initView();
    }

    public TagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        styleAnly(attrs);
        initView();
    }

    private void initView() {
        // With a non-null root, inflate attaches the layout's views to this view and returns the
        // root, so serviceLayout is this TagLayout itself.
        serviceLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tag_layout, this);
        name = (TextView) findViewById(R.id.service_name);
    }

    public void setName(String name_str) {
        if (name != null) {
            name.setText(name_str);
        }
    }

    public TextView getName() {
        return name;
    }

    public void setBgColor(int bgColor) {
        if (name != null) {
            // Corner radius in pixels: 5 for the large style, 15 otherwise. It is read from
            // isLarge only at this point, so call setLarge before setBgColor for the radius to
            // match.
            int csize = 15;
            if (isLarge) {
                csize = 5;
            } else {
                csize = 15;
            }

            // White fill with a 1dp outline in the given colour; the text takes the same colour.
            GradientDrawable myGrad = new GradientDrawable();
            myGrad.setColor(context.getResources().getColor(R.color.white));
            myGrad.setCornerRadius(csize);
            myGrad.setStroke(DenisyUtil.dip2px(1), bgColor);
            name.setBackgroundDrawable(myGrad);

            name.setTextColor(bgColor);
        }
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    private void styleAnly(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TagLayout);
        // Index 0 of the TagLayout styleable; an absent attribute gives false.
        isLarge = typedArray.getBoolean(0, false);
        typedArray.recycle();
    }

    public boolean isLarge() {
        return isLarge;
    }

    public void setLarge(boolean large) {
        isLarge = large;

        // Only true changes the label (16sp text, 10dp by 5dp padding); false leaves any earlier
        // size and padding in place.
        if (large) {
            if(isCheck){
                name.setTextSize(16);
                name.setPadding(DenisyUtil.dip2px(10), DenisyUtil.dip2px(5), DenisyUtil.dip2px(10), DenisyUtil.dip2px(5));
            }else{
                name.setTextSize(16);
                name.setPadding(DenisyUtil.dip2px(10), DenisyUtil.dip2px(5), DenisyUtil.dip2px(10), DenisyUtil.dip2px(5));
            }
        }
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
