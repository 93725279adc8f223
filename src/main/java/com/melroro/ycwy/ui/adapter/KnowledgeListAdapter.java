/*
 * Feeds a RecyclerView with knowledge rows, casting each item to KnowledgeData and showing its
 * picture, title, formatted creation date and summary. addAll and clear change the list and redraw
 * every row, and a row click hands the item to the listener set through setOnItemClickLitener.
 */
package com.melroro.ycwy.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melroro.ycwy.R;
import com.melroro.ycwy.model.KnowledgeData;
import com.melroro.ycwy.ui.widget.RoundCornerImageView;
import com.melroro.ycwy.util.DateUtils;
import com.melroro.ycwy.util.DenisyUtil;
import com.melroro.ycwy.util.MyImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class KnowledgeListAdapter<T> extends RecyclerView.Adapter<KnowledgeListAdapter.ViewHolder> {

    private List<T> list = new ArrayList<>();
    private MyImageLoader myImageLoader;
    private int windowWidth;
    private Context context;
    /**
     * The context must be an Activity because of the cast. windowWidth is element 0 of the display
     * metrics minus dip2px(86), and it later caps the title width.
     */
    public KnowledgeListAdapter(Context context) {
        this.context = context;
        myImageLoader = new MyImageLoader(R.mipmap.pic_default);
        windowWidth = DenisyUtil.decodeDisplayMetrics((Activity) context)[0] - DenisyUtil.dip2px(86);
    }

    /**
     * Null is ignored; anything else is appended and all rows are redrawn.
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
    public KnowledgeListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_knowledge, parent, false);
        KnowledgeListAdapter.ViewHolder vh = new KnowledgeListAdapter.ViewHolder(v);

        vh.iv_pic = (RoundCornerImageView) v.findViewById(R.id.iv_pic);
        vh.tv_name = (TextView) v.findViewById(R.id.tv_name);
        vh.tv_time = (TextView) v.findViewById(R.id.tv_time);
        vh.tv_desc = (TextView) v.findViewById(R.id.tv_desc);
        return vh;
    }

    @Override
    public void onBindViewHolder(KnowledgeListAdapter.ViewHolder holder, final int position) {

        // Items must be KnowledgeData, or this cast throws ClassCastException.
        final KnowledgeData data = (KnowledgeData)getData().get(position);
        myImageLoader.displayImage(data.getPicUrl(),holder.iv_pic);

        holder.tv_name.setText(data.getTitle());

        // Integer division runs first, so a windowWidth of 1000 gives 1000 / 3 * 2 = 333 * 2 = 666
        // as the title's maximum width.
        holder.tv_name.setMaxWidth(windowWidth / 3 * 2);
        // A missing date clears the text, so a rebound row never keeps a date from an earlier
        // bind.
        if (data.getCreateDate() != null) {
            holder.tv_time.setText(
                    DateUtils.getTimeFormatText(data.getCreateDate(), "yyyy.MM.dd"));
        } else {
            holder.tv_time.setText("");
        }
        holder.tv_desc.setText(data.getSummary());

        // The listener is attached only if it was set before this row binds.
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
        RoundCornerImageView iv_pic;
        TextView tv_name;
        TextView tv_time;
        TextView tv_desc;


        public ViewHolder(View v) {
            super(v);
        }
    }

    OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(KnowledgeListAdapter.OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClickLitener {
        void onItemClick(KnowledgeData data);
    }
}
