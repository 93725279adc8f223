/*
 * Binds goods items as coupon cards in a RecyclerView. Each card shows a background that cycles by
 * position, a cover picture or a matching built-in one, the name, integral and service dates, and
 * either an expired marker or a low-stock marker. Items are held as T and cast to GoodsData.
 * addAll and clear refresh every row, and a click listener set before binding receives the tapped
 * GoodsData.
 */
package com.melroro.ycwy.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.R;
import com.melroro.ycwy.model.GoodsData;
import com.melroro.ycwy.ui.widget.CircleImageView;
import com.melroro.ycwy.util.DateUtils;
import com.melroro.ycwy.util.MyImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CouponListAdapter<T> extends RecyclerView.Adapter<CouponListAdapter.ViewHolder> {
    private List<T> list = new ArrayList<T>();
    private int[] bglist = new int[]{R.mipmap.bg_1,R.mipmap.bg_2,R.mipmap.bg_3,R.mipmap.bg_4};
    private Context context;
    private MyImageLoader myImageLoader;

    public CouponListAdapter(Context context){
        this.context = context;
        myImageLoader = new MyImageLoader(R.mipmap.pic_default);
    }

    public void addAll(Collection<? extends T> collection){
        if(collection != null){
            list.addAll(collection);
            notifyDataSetChanged();
        }
    }

    public List<T> getData(){
        return list;
    }

    public void clear(){
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon_list,parent,false);
        ViewHolder holder = new ViewHolder(convertView);
        holder.ll_bg = (LinearLayout) convertView.findViewById(R.id.ll_bg);
        holder.civ_pic = (CircleImageView) convertView.findViewById(R.id.civ_pic);
        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        holder.tv_integral = (TextView) convertView.findViewById(R.id.tv_integral);
        holder.tv_area = (TextView) convertView.findViewById(R.id.tv_area);
        holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
        holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
        holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GoodsData goodsData = (GoodsData) list.get(position);
        // The 1-based index picks the background by checking 4, then 3, then 2. Positions 0 to 3
        // give bg_1, bg_2, bg_3 and bg_4. Position 5 has index 6, which is not a multiple of 4 but
        // is a multiple of 3, so it gets bg_3.
        int index = position+1;
        boolean loadLocalPic = true;
        if(goodsData.getCoverPicUrl()!=null&&!goodsData.getCoverPicUrl().equals(""))
            loadLocalPic = false;
        if(index%4==0){
            holder.ll_bg.setBackgroundResource(R.mipmap.bg_4);
            if(loadLocalPic)
                myImageLoader.displayImage("drawable://" + R.mipmap.coupon_4,holder.civ_pic);
        }else if(index%3==0){
            holder.ll_bg.setBackgroundResource(R.mipmap.bg_3);
            if(loadLocalPic)
                myImageLoader.displayImage("drawable://" + R.mipmap.coupon_3,holder.civ_pic);
        }else if(index%2==0){
            holder.ll_bg.setBackgroundResource(R.mipmap.bg_2);
            if(loadLocalPic)
                myImageLoader.displayImage("drawable://" + R.mipmap.coupon_2,holder.civ_pic);
        }else{
            holder.ll_bg.setBackgroundResource(R.mipmap.bg_1);
            if(loadLocalPic)
                myImageLoader.displayImage("drawable://" + R.mipmap.coupon_1,holder.civ_pic);
        }

        if(!loadLocalPic)
            myImageLoader.displayImage(goodsData.getCoverPicUrl(),holder.civ_pic);
        holder.tv_name.setText(goodsData.getName());
        holder.tv_integral.setText(goodsData.getIntegral()+"");
        holder.tv_area.setText(goodsData.getName());
        holder.tv_date.setText(goodsData.getServiceStartDate() + "-" + goodsData.getServiceEndDate());
        // The end date must be in "yyyy/MM/dd" form. When it parses to a time earlier than now,
        // the expired image is shown and the stock text is hidden, whatever the status.
        if(DateUtils.transferStringDateToLong("yyyy/MM/dd", goodsData.getServiceEndDate())<System.currentTimeMillis()){
            holder.iv_status.setVisibility(View.VISIBLE);
            holder.tv_status.setVisibility(View.GONE);
        }else{
            holder.iv_status.setVisibility(View.GONE);
            // Only items that have not expired and whose status is
            // Constants.TYPE_GOOD_LESS_INVENTORY show the stock text.
            if(goodsData.getStatus()==Constants.TYPE_GOOD_LESS_INVENTORY){
                holder.tv_status.setVisibility(View.VISIBLE);
            }else{
                holder.tv_status.setVisibility(View.GONE);
            }
        }

        // The listener is read at bind time, so it must be set before data is added for every row
        // to respond to taps.
        if(mOnItemClickLitener !=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(goodsData);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are never shared between positions.
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        LinearLayout ll_bg;
        CircleImageView civ_pic;
        TextView tv_name;
        TextView tv_integral;
        TextView tv_area;
        TextView tv_date;
        TextView tv_status;
        ImageView iv_status;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    OnItemClickLitener mOnItemClickLitener;

    public interface OnItemClickLitener
    {
        void onItemClick(GoodsData data);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
}
