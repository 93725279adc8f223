/*
 * Backs a ListView of pet breeds with an ArrayAdapter whose backing list is this adapter's own
 * list field, so clearing or refilling that list changes what getItem and getCount return.
 * copyList holds the full set: notifyDataSetChanged snapshots the list into it after outside
 * changes. BrandFilter matches names against copyList and writes only the matches back into the
 * displayed list. Section data for the index bar is rebuilt from the displayed rows on each
 * getSections call by grouping runs of equal header letters.
 */
package com.melroro.ycwy.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melroro.ycwy.R;
import com.melroro.ycwy.model.BrandData;

import java.util.ArrayList;
import java.util.List;

/**
 * 宠物品种列表。showHeader 时每组第一行上面显示索引字母(BrandData.getHeader())，Sidebar 按这些字母定位。
 * getFilter() 按品种名过滤，getItem 取的是过滤后的行。
 */
public class PetBrandListAdapter extends ArrayAdapter<BrandData> implements SectionIndexer {
    private List<BrandData> list;// 显示中的行，过滤后只剩匹配的
    private List<BrandData> copyList = new ArrayList<BrandData>();// 全部的行
    private int resource;
    private boolean showHeader;
    private SparseIntArray positionOfSection;
    private SparseIntArray sectionOfPosition;
    private BrandFilter filter;
    private boolean notifyByFilter;

    /**
     * 调用方之后会清空并重填自己的列表再 addAll 它，所以这里拷一份，不用调用方的列表。
     */
    public PetBrandListAdapter(Context context, int resource, List<BrandData> objects, boolean showHeader) {
        // A fresh ArrayList is made so the private constructor can hand one instance to both
        // ArrayAdapter and the list field.
        this(context, new ArrayList<BrandData>(objects), resource, showHeader);
    }

    private PetBrandListAdapter(Context context, List<BrandData> list, int resource, boolean showHeader) {
        super(context, resource, list);
        this.list = list;
        this.resource = resource;
        this.showHeader = showHeader;
        copyList.addAll(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        TextView header = (TextView) convertView.findViewById(R.id.tv_header);
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        BrandData data = getItem(position);
        name.setText(data.getName());
        String letter = data.getHeader();
        // A header shows on the first row of each run of equal letters: for letters A, A, B, only
        // rows 0 and 2 show one.
        if (showHeader && (position == 0 || !TextUtils.equals(letter, getItem(position - 1).getHeader()))) {
            header.setVisibility(View.VISIBLE);
            header.setText(letter);
        } else {
            // Hidden explicitly because a recycled view may have shown a header.
            header.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        positionOfSection = new SparseIntArray();
        sectionOfPosition = new SparseIntArray();
        List<String> sections = new ArrayList<String>();
        // Assumes rows are grouped by letter, since a letter that returns after a different one
        // starts a new section. For A, A, B, C the sections are [A, B, C], section starts are
        // {0:0, 1:2, 2:3}, and row 3 is in section 2.
        for (int i = 0; i < getCount(); i++) {
            String letter = getItem(i).getHeader();
            if (sections.isEmpty() || !TextUtils.equals(sections.get(sections.size() - 1), letter)) {
                sections.add(letter);
                positionOfSection.put(sections.size() - 1, i);
            }
            sectionOfPosition.put(i, sections.size() - 1);
        }
        return sections.toArray(new String[sections.size()]);
    }

    @Override
    public int getPositionForSection(int section) {
        // Reads the maps built by the last getSections call; an unknown key yields 0 from
        // SparseIntArray.
        return positionOfSection.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionOfPosition.get(position);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new BrandFilter();
        }
        return filter;
    }

    /**
     * 数据由外面改动(addAll、clear)时记下全部的行；过滤只换显示中的行。
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // While a filter publishes, the list holds only matches, so copying it would lose the
        // hidden rows.
        if (!notifyByFilter) {
            copyList.clear();
            copyList.addAll(list);
        }
    }

    private class BrandFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null or empty constraint matches every breed with a name, which restores the full
            // list. Matching is a case-sensitive substring test, and rows with a null name never
            // match.
            String key = constraint == null ? "" : constraint.toString();
            List<BrandData> values = new ArrayList<BrandData>();
            // performFiltering runs on a worker thread, so it walks a snapshot rather than
            // copyList itself.
            for (BrandData data : new ArrayList<BrandData>(copyList)) {
                if (data.getName() != null && data.getName().contains(key)) {
                    values.add(data);
                }
            }
            FilterResults results = new FilterResults();
            results.values = values;
            results.count = values.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            list.clear();
            list.addAll((List<BrandData>) results.values);
            // The flag is raised around the call so notifyDataSetChanged does not overwrite
            // copyList with the filtered rows.
            notifyByFilter = true;
            notifyDataSetChanged();
            notifyByFilter = false;
        }
    }
}
