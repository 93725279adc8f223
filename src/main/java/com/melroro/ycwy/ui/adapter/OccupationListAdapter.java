/*
 * Lists occupations as one text row each and reports the tapped OccupationData to
 * OnItemClickLitener. addAll appends items and ignores a null collection, and clear empties the
 * list; both redraw the whole list.
 */
package com.melroro.ycwy.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melroro.ycwy.R;
import com.melroro.ycwy.model.OccupationData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 职业列表，每行一个职业名。行按 OccupationData 绑定，所以 T 须是 OccupationData。
 */
public class OccupationListAdapter<T> extends RecyclerView.Adapter<OccupationListAdapter.ViewHolder> {

    private List<T> list = new ArrayList<>();
    Context context;

    public OccupationListAdapter(Context context) {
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
    public OccupationListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same plain text-row layout as PetKeepTimeAdapter; only tv_name is looked up.
        View v = LayoutInflater.from(context).inflate(R.layout.item_text_list, parent, false);
        OccupationListAdapter.ViewHolder vh = new OccupationListAdapter.ViewHolder(v);
        vh.tv_name = (TextView) v.findViewById(R.id.tv_name);
        return vh;
    }

    @Override
    public void onBindViewHolder(OccupationListAdapter.ViewHolder holder, int position) {
        // The element is cast when bound, so a T that is not an OccupationData throws
        // ClassCastException here.
        final OccupationData data = (OccupationData) list.get(position);
        holder.tv_name.setText(data.getText());
        // The listener field is read at click time, so it may be set after binding; while it is
        // null, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    /**
     * Stays null until setOnItemClickLitener is called.
     */
    OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClickLitener {
        void onItemClick(OccupationData data);
    }
}
