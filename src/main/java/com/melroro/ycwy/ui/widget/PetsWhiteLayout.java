/*
 * Builds the same pet card from pet_white_layout, with an optional wide mode: built through the
 * three-argument constructor with sum 1, the widget's own layout params stretch it to nearly the
 * given window width. The fields are assigned before initView runs, which is what lets initView
 * read mSum and windowWidth.
 */
package com.melroro.ycwy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melroro.ycwy.R;
import com.melroro.ycwy.model.PetData;
import com.melroro.ycwy.util.DenisyUtil;
import com.melroro.ycwy.util.MyImageLoader;

public class PetsWhiteLayout extends LinearLayout {
    private LinearLayout petsLayout;
    private int mSum = 0;
    private Context context;

    private CircleImageView civ_pet;
    private TextView tv_petname;
    private TextView tv_breedName;
    private MyImageLoader myImageLoader;
    private int windowWidth;

    public PetsWhiteLayout(Context context) {
        super(context);
        this.context = context;
        myImageLoader = new MyImageLoader(R.mipmap.touxiang_icon);
        initView();
    }

    /**
     * Only this constructor sets windowWidth and mSum; the others leave mSum at 0, so their
     * instances always take the wrap-content branch.
     */
    public PetsWhiteLayout(Context context, int windowWidth, int sum) {
        super(context);
        this.context = context;
        this.windowWidth = windowWidth;
        this.mSum = sum;
        myImageLoader = new MyImageLoader(R.mipmap.touxiang_icon);
        initView();
    }

    public PetsWhiteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        myImageLoader = new MyImageLoader(R.mipmap.touxiang_icon);
        initView();
    }

    public PetsWhiteLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        myImageLoader = new MyImageLoader(R.mipmap.touxiang_icon);
        initView();
    }

    private void initView() {
        // With this as root the returned view is this widget, so setting petsLayout's layout
        // params below sizes the whole card.
        petsLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pet_white_layout, this);
        civ_pet = (CircleImageView) findViewById(R.id.civ_pet);
        tv_petname = (TextView) findViewById(R.id.tv_petname);
        tv_breedName = (TextView) findViewById(R.id.tv_breedName);

        // Example: windowWidth 1080 with sum 1 gives width 1080 minus dip2px(20); any other sum
        // gives wrap-content. A parent that adds the card without passing params of its own keeps
        // these.
        if(mSum == 1){
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(windowWidth - DenisyUtil.dip2px(20),
                    LayoutParams.WRAP_CONTENT);
            petsLayout.setLayoutParams(ll);
        }else {
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            petsLayout.setLayoutParams(ll);
        }

    }


    public void setData(PetData data){
        myImageLoader.displayImage(data.getHeadPicUrl(), civ_pet);
        tv_petname.setText(data.getName());
        tv_breedName.setText(data.getBreedName());
    }


}
