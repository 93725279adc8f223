/*
 * Renders one goods tile: initView inflates shop_item_layout and makes the picture area a square
 * half as wide as the screen less a margin, and setData fills the picture, name, points,
 * struck-through price and an inventory badge from a GoodsData. The context must be an Activity,
 * because the screen width is read from it while the view is built.
 */
package com.melroro.ycwy.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.R;
import com.melroro.ycwy.model.GoodsData;
import com.melroro.ycwy.util.DenisyUtil;
import com.melroro.ycwy.util.MyImageLoader;

public class ShopItemView extends LinearLayout {
    private LinearLayout ll_shop_item;
    private FrameLayout fl_pic;
    private ImageView iv_pic;
    private TextView tv_name;
    private TextView tv_integral;
    private TextView tv_price;
    private ImageView iv_inventory;

    private Context context;

    private MyImageLoader myImageLoader;

    public ShopItemView(Context context) {
        super(context);
        this.context = context;
        myImageLoader = new MyImageLoader(R.mipmap.pic_default);
        initView();
    }

    public ShopItemView(Context context, AttributeSet attrs) {
        // Delegates with style 0, so both attribute constructors share one init path and one
        // loader setup.
        this(context, attrs, 0);
    }

    public ShopItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        myImageLoader = new MyImageLoader(R.mipmap.pic_default);
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.shop_item_layout, this);
        ll_shop_item = (LinearLayout) findViewById(R.id.ll_shop_item);
        fl_pic = (FrameLayout) findViewById(R.id.fl_pic);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        // Throws ClassCastException if the view is created with a context that is not an Activity,
        // such as the application context.
        int screenWidth = DenisyUtil.decodeDisplayMetrics((Activity) context)[0];
        // Example: a screen width of 1080 gives a side of (1080 - dip2px(20)) / 2. The frame and
        // the image inside it get the same square, so the picture fills its frame.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams((screenWidth - DenisyUtil.dip2px(20)) / 2,
                (screenWidth - DenisyUtil.dip2px(20)) / 2);
        fl_pic.setLayoutParams(ll);

        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams((screenWidth - DenisyUtil.dip2px(20)) / 2,
                (screenWidth - DenisyUtil.dip2px(20)) / 2);
        iv_pic.setLayoutParams(fl);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_integral = (TextView) findViewById(R.id.tv_integral);
        tv_price = (TextView) findViewById(R.id.tv_price);
        iv_inventory = (ImageView) findViewById(R.id.iv_inventory);

    }

    public void setData(GoodsData data) {
        myImageLoader.displayImage(data.getCoverPicUrl(), iv_pic);
        // The badge shows only for the low-inventory status constant; any other status hides it,
        // which also clears it when setData is called again for another item.
        if (data.getStatus() == Constants.TYPE_GOOD_LESS_INVENTORY) {
            iv_inventory.setVisibility(VISIBLE);
        } else {
            iv_inventory.setVisibility(GONE);
        }
        tv_name.setText(data.getName());
        tv_integral.setText(data.getIntegral() + " 分");
        tv_price.setText("￥" + data.getPrice());
        tv_price.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中间横线
        // setFlags replaces the paint's whole flag set, so anti-aliasing is turned back on after
        // the strike-through flag has been applied.
        tv_price.getPaint().setAntiAlias(true);//抗锯齿

    }


}
