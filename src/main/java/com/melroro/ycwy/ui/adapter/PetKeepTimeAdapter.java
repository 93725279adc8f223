/*
 * Lists keep-time ranges as one text row each and reports the tapped string to OnItemClickLitener.
 * addAll ignores null and redraws; clear empties the list and redraws.
 */
package com.melroro.ycwy.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melroro.ycwy.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 养宠时间列表，每行一个时间段。行按 String 绑定，所以 T 须是 String。
 */
public class PetKeepTimeAdapter<T> extends RecyclerView.Adapter<PetKeepTimeAdapter.ViewHolder> {

    private List<T> list = new ArrayList<>();
    Context context;

    public PetKeepTimeAdapter(Context context) {
        this.context = context;
    }

    public void addAll(Collection<? extends T> c) {
        if (c != null) {
            list.addAll(c);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public PetKeepTimeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same text-row layout as OccupationListAdapter.
        View v = LayoutInflater.from(context).inflate(R.layout.item_text_list, parent, false);
        PetKeepTimeAdapter.ViewHolder vh = new PetKeepTimeAdapter.ViewHolder(v);
        vh.tv_name = (TextView) v.findViewById(R.id.tv_name);
        return vh;
    }

    @Override
    public void onBindViewHolder(PetKeepTimeAdapter.ViewHolder holder, int position) {
        // The element is cast when bound, so a T that is not a String throws ClassCastException
        // here.
        final String data = (String) list.get(position);
        holder.tv_name.setText(data);
        // data is captured per bind, so a recycled row reports the text it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time; until a listener is set, taps do nothing.
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        public ViewHolder(View v) {
            super(v);
        }
    }

    OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClickLitener {
        void onItemClick(String name);
    }
}
