/*
 * Backs a suggestion list of question titles: addAll appends items and refreshes the list view,
 * and getView binds each item's text into one reused row layout. Items are cast to String in
 * getView, so T must be String in practice.
 */
package com.melroro.ycwy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melroro.ycwy.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 提问标题的联想列表，每行一个标题(String)。
 */
public class TitleListAdaper<T> extends BaseAdapter {

    /**
     * Live backing list; getData hands out this same instance.
     */
    private List<T> list = new ArrayList<>();
    Context context;

    public TitleListAdaper(Context context) {
        this.context = context;
    }

    /**
     * A null collection is ignored without a refresh. Items are appended after any existing ones
     * rather than replacing them.
     */
    public void addAll(Collection<? extends T> c) {
        if (c != null) {
            list.addAll(c);
            notifyDataSetChanged();
        }
    }

    /**
     * 返回的是在用的列表，改了它要自己 notify。
     */
    public List<T> getData() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when there is no recycled view to reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_text_list, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText((String) list.get(position));
        return convertView;
    }
}
