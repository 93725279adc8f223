/*
 * Shows nearby clinics in a RecyclerView; each row has a picture, name, exclusive and all-day
 * badges, star score, address, distance and two action buttons. The caller's entries are added to
 * the adapter's own list through addAll. When setShowEnd(true) is set, the last entry of that list
 * is drawn with the end-of-list layout instead of as a clinic. Row taps go to OnItemClickLitener,
 * and the order and call buttons go to OnOperateClickLitener, each with the bound ClinicData.
 */
package com.melroro.ycwy.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melroro.ycwy.R;
import com.melroro.ycwy.model.ClinicData;
import com.melroro.ycwy.ui.widget.StarsLayout;
import com.melroro.ycwy.util.CommonUtils;
import com.melroro.ycwy.util.MyImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 附近门诊列表。setShowEnd(true) 时调用方在末尾多加了一个占位项，它显示为"已经到底了"。
 */
public class NearClinicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_CLINIC = 1;
    private static final int TYPE_END = 2;

    /**
     * Every entry counts as one row, including the trailing placeholder when showEnd is on.
     */
    private List<ClinicData> list = new ArrayList<>();
    private boolean showEnd = false;
    private MyImageLoader myImageLoader;
    Context context;

    public NearClinicListAdapter(Context context) {
        this.context = context;
        myImageLoader = new MyImageLoader(R.mipmap.pic_default);
    }

    public void addAll(Collection<? extends ClinicData> c) {
        if (c != null) {
            list.addAll(c);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag without notifying; it takes effect the next time view types are
     * queried.
     */
    public void setShowEnd(boolean showEnd) {
        this.showEnd = showEnd;
    }

    @Override
    public int getItemViewType(int position) {
        // The placeholder is the last list entry. With 6 entries and showEnd on, position 5 is the
        // end row and positions 0 to 4 are clinics; with showEnd off, all 6 are clinics.
        return showEnd && position == list.size() - 1 ? TYPE_END : TYPE_CLINIC;
    }

    @Override
    public int getItemCount() {
        // No extra row is added here, because the placeholder already sits in the list.
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_END) {
            // The end row needs no fields, so an anonymous holder is enough; onBindViewHolder
            // recognises it because it is not a ViewHolder.
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_list_end, parent, false)) {
            };
        }
        View v = LayoutInflater.from(context).inflate(R.layout.item_near_clinic, parent, false);
        ViewHolder vh = new ViewHolder(v);
        vh.iv_pic = (ImageView) v.findViewById(R.id.iv_pic);
        vh.tv_name = (TextView) v.findViewById(R.id.tv_name);
        vh.iv_vip = (ImageView) v.findViewById(R.id.iv_vip);
        vh.iv_allday = (ImageView) v.findViewById(R.id.iv_allday);
        vh.sl_score = (StarsLayout) v.findViewById(R.id.sl_score);
        vh.tv_address = (TextView) v.findViewById(R.id.tv_address);
        vh.tv_distance = (TextView) v.findViewById(R.id.tv_distance);
        vh.tv_order = (TextView) v.findViewById(R.id.tv_order);
        vh.tv_call = (TextView) v.findViewById(R.id.tv_call);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Skips the end row, which has no clinic fields to fill.
        if (!(viewHolder instanceof ViewHolder)) {
            return;
        }
        ViewHolder holder = (ViewHolder) viewHolder;
        final ClinicData data = list.get(position);
        myImageLoader.displayImage(data.getOrgnizationPicurl(), holder.iv_pic);
        holder.tv_name.setText(data.getOrgnizationName());
        // Badges show only for the value 1 and are hidden for any other value, which also clears
        // state left by a recycled row.
        holder.iv_vip.setVisibility(data.getOrgnizationIsExclusive() == 1 ? View.VISIBLE : View.GONE);
        holder.iv_allday.setVisibility(data.getOrgnizationIsAllDay() == 1 ? View.VISIBLE : View.GONE);
        // 同门诊详情: 没有评分的按 5 分显示
        double score = data.getOrgnizationEvaluate();
        // The ternary mixes int and double, so the 5 becomes 5.0 and the string passed is "5.0"; a
        // score of 4.2 passes "4.2".
        holder.sl_score.setDataDecimal("" + (score == 0 ? 5 : score));
        holder.tv_address.setText("地址：" + data.getOrgnizationAddress());
        // 距离保留一位小数
        String distance = data.getOrgnizationDistance();
        holder.tv_distance.setText(CommonUtils.formatDistance(distance) + "km");

        // Listeners are read when clicked, not when bound, so setting them after the list is shown
        // still works. data is captured per bind, so a recycled row reports its current clinic.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(data);
                }
            }
        });
        holder.tv_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOperateClickLitener != null) {
                    mOnOperateClickLitener.onOrderClick(data);
                }
            }
        });
        holder.tv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOperateClickLitener != null) {
                    mOnOperateClickLitener.onCallClick(data);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_pic;
        TextView tv_name;
        ImageView iv_vip;
        ImageView iv_allday;
        StarsLayout sl_score;
        TextView tv_address;
        TextView tv_distance;
        TextView tv_order;
        TextView tv_call;

        public ViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Both may be null; every click checks before calling.
     */
    OnItemClickLitener mOnItemClickLitener;
    OnOperateClickLitener mOnOperateClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setOnOperateClickLitener(OnOperateClickLitener mOnOperateClickLitener) {
        this.mOnOperateClickLitener = mOnOperateClickLitener;
    }

    public interface OnItemClickLitener {
        void onItemClick(ClinicData data);
    }

    public interface OnOperateClickLitener {
        void onOrderClick(ClinicData data);

        void onCallClick(ClinicData data);
    }
}
