/*
 * Builds a pet card by inflating pet_layout into this LinearLayout and keeping its round picture
 * and two text views, which setData then fills from a PetData. Each constructor creates its own
 * MyImageLoader, with touxiang_icon as the default image, before calling initView, so the loader
 * exists by the time setData runs.
 */
package com.melroro.ycwy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melroro.ycwy.R;
import com.melroro.ycwy.model.PetData;
import com.melroro.ycwy.util.MyImageLoader;

public class PetsLayout extends LinearLayout {
    private LinearLayout petsLayout;
    private int mScore = 0;
    private boolean hasScoreClear = false;
    private Context context;

    private CircleImageView civ_pet;
    private TextView tv_petname;
    private TextView tv_breedName;
    private MyImageLoader myImageLoader;
    private int windowWidth;

    public PetsLayout(Context context) {
        super(context);
        this.context = context;
        myImageLoader = new MyImageLoader(R.mipmap.touxiang_icon);
        initView();
    }

    public PetsLayout(Context context, int windowWidth) {
        super(context);
        this.context = context;
        this.windowWidth = windowWidth;
        myImageLoader = new MyImageLoader(R.mipmap.touxiang_icon);
        initView();
    }

    public PetsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        myImageLoader = new MyImageLoader(R.mipmap.touxiang_icon);
        initView();
    }

    public PetsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        myImageLoader = new MyImageLoader(R.mipmap.touxiang_icon);
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout's views to this widget and returns this,
        // so petsLayout is the widget itself and the findViewById calls below search the inflated
        // children.
        petsLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pet_layout, this);
        civ_pet = (CircleImageView) findViewById(R.id.civ_pet);
        tv_petname = (TextView) findViewById(R.id.tv_petname);
        tv_breedName = (TextView) findViewById(R.id.tv_breedName);
    }


    /**
     * Hands the head picture URL to the image loader for civ_pet, then sets name and breed text;
     * data must not be null.
     */
    public void setData(PetData data){
        myImageLoader.displayImage(data.getHeadPicUrl(), civ_pet);
        tv_petname.setText(data.getName());
        tv_breedName.setText(data.getBreedName());
    }


}
