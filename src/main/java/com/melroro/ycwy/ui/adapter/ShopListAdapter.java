/*
 * Shows goods as square cards in a RecyclerView, each sized to half the screen width minus 20dp,
 * and binds each GoodsData's cover, low-inventory badge, name, points and struck-through price.
 * Tapping a card opens ShopDetailActivity with the goods id. Callers fill the list through addAll
 * and empty it with clear, and both refresh every row. The Context must be an Activity, because
 * the screen width is read from it through a cast.
 */
package com.melroro.ycwy.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.R;
import com.melroro.ycwy.model.GoodsData;
import com.melroro.ycwy.ui.activity.ShopDetailActivity;
import com.melroro.ycwy.util.DenisyUtil;
import com.melroro.ycwy.util.MyImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ShopListAdapter extends RecyclerView.Adapter<ShopListAdapter.ViewHolder>{

    /**
     * Held as Object so addAll takes any collection, but onBindViewHolder casts every element to
     * GoodsData, so anything else added throws ClassCastException on bind.
     */
    private List<Object> list = new ArrayList<Object>();
    private List<ImageView> adDotList = new ArrayList<>();

    Context context;
    private MyImageLoader myImageLoader;

    public ShopListAdapter(Context context) {
        this.context = context;
        myImageLoader = new MyImageLoader(R.mipmap.pic_default);
        // Element 0 of the decoded metrics is used as the screen width; for example, a 1080 width
        // with dip2px(20) returning 60 gives a card side of (1080 - 60) / 2 = 510.
        windowWidth = DenisyUtil.decodeDisplayMetrics((Activity) context)[0];
        layoutParams = new LinearLayout.LayoutParams((windowWidth - DenisyUtil.dip2px(20))/2,
                (windowWidth - DenisyUtil.dip2px(20))/2);

    }

    /**
     * A null collection is ignored without a refresh; otherwise the items are appended and the
     * whole view is redrawn.
     */
    public void addAll(Collection<? extends Object> collection) {
        if (collection == null) {
            return;
        }
        list.addAll(collection);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, so changes made through it show only after the caller
     * triggers a notify.
     */
    public List<Object> getData() {
        return list;
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    LinearLayout.LayoutParams layoutParams;
    int windowWidth ;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.shop_item_layout, parent ,false);
        ViewHolder viewHolder =new ViewHolder(view);

        viewHolder.ll_shop_item = (LinearLayout) view.findViewById(R.id.ll_shop_item);
        viewHolder.fl_pic = (FrameLayout) view.findViewById(R.id.fl_pic);
        viewHolder.iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
        viewHolder.iv_inventory = (ImageView) view.findViewById(R.id.iv_inventory);

        // Recomputed for each new holder in locals that shadow the fields, and applied to both the
        // frame and the cover image so the picture fills the same square.
        int windowWidth = DenisyUtil.decodeDisplayMetrics((Activity) context)[0];
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((windowWidth - DenisyUtil.dip2px(20))/2,
                (windowWidth - DenisyUtil.dip2px(20))/2);
        viewHolder.fl_pic.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams picLayoutParams = new FrameLayout.LayoutParams((windowWidth - DenisyUtil.dip2px(20))/2,
                (windowWidth - DenisyUtil.dip2px(20))/2);
        viewHolder.iv_pic.setLayoutParams(picLayoutParams);
        viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        viewHolder.tv_integral = (TextView) view.findViewById(R.id.tv_integral);
        viewHolder.tv_price = (TextView) view.findViewById(R.id.tv_price);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Captured as final so the click listener below opens the item bound now.
        final GoodsData data = (GoodsData) list.get(position);


        myImageLoader.displayImage(data.getCoverPicUrl(),holder.iv_pic);

        // The badge is shown only for the low-inventory status; setting GONE otherwise clears a
        // badge left by the item this recycled holder showed before.
        if (data.getStatus() == Constants.TYPE_GOOD_LESS_INVENTORY){
            holder.iv_inventory.setVisibility(View.VISIBLE);
        }else {
            holder.iv_inventory.setVisibility(View.GONE);
        }

        holder.tv_name.setText(data.getName());
        holder.tv_integral.setText(data.getIntegral() + " 分");
        holder.tv_price.setText("￥" + data.getPrice());
        holder.tv_price.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        holder.tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.tv_price.getPaint().setAntiAlias(true);//抗锯齿

        // A new listener is set on every bind and replaces the old one, so a reused card never
        // opens a previous item.
        holder.ll_shop_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopDetailActivity.class);
                intent.putExtra("id",data.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    public static class ViewHolder extends RecyclerView.ViewHolder{
        FrameLayout fl_pic;
        LinearLayout ll_shop_item;
        ImageView iv_pic;
        ImageView iv_inventory;
        TextView tv_name;
        TextView tv_integral;
        TextView tv_price;
        /**
         * Keeps the same root view that the superclass stores as itemView.
         */
        View convertView;

        public ViewHolder(View itemView) {
            super(itemView);
            convertView = itemView;
        }
    }
}
