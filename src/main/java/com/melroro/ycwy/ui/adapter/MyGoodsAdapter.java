/*
 * Feeds a RecyclerView with exchange orders, casting each item to MyGoodsData and showing the
 * exchange number, a status label, cover picture, name, unit points, quantity and total points.
 * addAll and clear change the list and redraw every row, and a row click passes the item to the
 * listener set through setOnItemClickLitener. Because no screen metrics are read, the constructor
 * takes any Context and needs no Activity.
 */
package com.melroro.ycwy.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.R;
import com.melroro.ycwy.model.MyGoodsData;
import com.melroro.ycwy.util.MyImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MyGoodsAdapter<T> extends RecyclerView.Adapter<MyGoodsAdapter.ViewHolder> {

    private List<T> list = new ArrayList<>();
    private MyImageLoader myImageLoader;
    private Context context;

    public MyGoodsAdapter(Context context) {
        this.context = context;
        myImageLoader = new MyImageLoader(R.mipmap.pic_default);
    }

    /**
     * Null is ignored; any other collection is appended and all rows are redrawn.
     */
    public void addAll(Collection<? extends T> c) {
        if (c != null) {
            list.addAll(c);
            notifyDataSetChanged();
        }
    }

    public List<T> getData() {
        return list;
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public MyGoodsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_my_goods_list, parent, false);
        MyGoodsAdapter.ViewHolder vh = new MyGoodsAdapter.ViewHolder(v);

        vh.tv_num = (TextView) v.findViewById(R.id.tv_num);
        vh.tv_status = (TextView) v.findViewById(R.id.tv_status);
        vh.civ_headpic = (ImageView) v.findViewById(R.id.civ_headpic);
        vh.tv_goods_name = (TextView) v.findViewById(R.id.tv_goods_name);
        vh.tv_price = (TextView) v.findViewById(R.id.tv_price);
        vh.tv_good_num = (TextView) v.findViewById(R.id.tv_good_num);
        vh.tv_total = (TextView) v.findViewById(R.id.tv_total);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyGoodsAdapter.ViewHolder holder, final int position) {

        // Reads the backing list directly; items must be MyGoodsData or the cast throws
        // ClassCastException.
        final MyGoodsData data = (MyGoodsData) list.get(position);

        holder.tv_num.setText(data.getExchangeNo());
        // Each of the five order constants maps to its own status label. A status matching none of
        // them leaves whatever text the view already held, from the layout or an earlier bind.
        if(Constants.TYPE_ORDER_CHECK==data.getStatus()){
            holder.tv_status.setText("待审核");
        }else if(Constants.TYPE_ORDER_NOT_DELIVER==data.getStatus()){
            holder.tv_status.setText("已审核待发货");
        }else if(Constants.TYPE_ORDER_DELIVER==data.getStatus()){
            holder.tv_status.setText("已发货");
        }else if(Constants.TYPE_ORDER_RECEIVE==data.getStatus()){
            holder.tv_status.setText("确认收货");
        }else if(Constants.TYPE_ORDER_CANCLE==data.getStatus()){
            holder.tv_status.setText("订单取消");
        }

        myImageLoader.displayImage(data.getCoverPicUrl(),holder.civ_headpic);
        holder.tv_goods_name.setText(data.getName());
        // Points get the 分 suffix and the quantity a × prefix, so values 50 and 3 show as 50分 and
        // × 3.
        holder.tv_price.setText(data.getIntegral()+"分");
        holder.tv_good_num.setText("× "+data.getExchangeNum());
        holder.tv_total.setText(data.getTotalIntegral()+"分");

        // Attached only when a listener is already set at bind time, so register it before adding
        // data.
        if (mOnItemClickLitener != null) {

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(data);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_num;
        TextView tv_status;
        ImageView civ_headpic;
        TextView tv_goods_name;
        TextView tv_price;
        TextView tv_good_num;
        TextView tv_total;


        public ViewHolder(View v) {
            super(v);
        }
    }

    MyGoodsAdapter.OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(MyGoodsAdapter.OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClickLitener {
        /**
         * Receives the order item of the clicked row.
         */
        void onItemClick(MyGoodsData data);
    }
}
