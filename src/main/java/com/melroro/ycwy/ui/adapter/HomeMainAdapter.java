/*
 * Builds the home screen's RecyclerView from one shared list of mixed entries: leading List
 * entries become an ad banner or a menu row, and every other entry is a question row. When a user
 * is logged in and at least one leading List exists, a vaccination-card row is inserted right
 * after them without being stored in the list. cardPosition and index translate between adapter
 * positions and list indices. Question rows are created and bound by a HomeListAdapter that owns
 * the very list this adapter reads, and the ad and menu holders are package-visible so
 * ShopMainAdapter can reuse them.
 */
package com.melroro.ycwy.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.model.AdData;
import com.melroro.ycwy.model.CardStatusData;
import com.melroro.ycwy.model.MenuData;
import com.melroro.ycwy.model.QuestionData;
import com.melroro.ycwy.ui.activity.VaccinationBookActivity;
import com.melroro.ycwy.util.CommonUtils;
import com.melroro.ycwy.util.MyImageLoader;

import java.util.Collection;
import java.util.List;

/**
 * 首页列表。列表项依次是: 可选的 List<AdData> 广告栏, List<MenuData> 菜单栏(可能为空), 然后是 QuestionData。
 * 登录后在菜单栏之后多一行接种卡，它不在列表里。
 */
public class HomeMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_AD = 1;
    private static final int TYPE_MENU = 2;
    private static final int TYPE_CARD = 3;
    private static final int TYPE_QUESTION = 4;

    /**
     * Same object as questionAdapter.getData(), so changes made through either adapter are seen by
     * both.
     */
    private List<Object> list;
    // 问题行和 HomeListAdapter 的一样，由它来建和绑定；两者共用一个列表
    private HomeListAdapter<Object> questionAdapter;
    /**
     * Read only when the card row binds; setmCardStatusData replaces it and redraws.
     */
    private CardStatusData mCardStatusData;
    private MyImageLoader myImageLoader;
    Context context;

    public HomeMainAdapter(CardStatusData mCardStatusData, Context context) {
        this.mCardStatusData = mCardStatusData;
        this.context = context;
        myImageLoader = new MyImageLoader(R.mipmap.pic_default);
        questionAdapter = new HomeListAdapter<>(context);
        list = questionAdapter.getData();
    }

    public void setmCardStatusData(CardStatusData mCardStatusData) {
        this.mCardStatusData = mCardStatusData;
        notifyDataSetChanged();
    }

    /**
     * Appends to the shared list; a null collection is ignored and triggers no redraw.
     */
    public void addAll(Collection<? extends Object> c) {
        if (c != null) {
            list.addAll(c);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live shared list, not a copy.
     */
    public List<Object> getData() {
        return list;
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * 接种卡的位置: 登录时紧跟在开头的广告栏、菜单栏之后，否则为 -1。
     */
    private int cardPosition() {
        // Counts the leading entries that are Lists. For [ads, menus, q1, q2] this gives 2, so a
        // logged-in user sees the card at position 2. A list that starts with a question gives 0
        // and shows no card even when logged in.
        int i = 0;
        while (i < list.size() && list.get(i) instanceof List) {
            i++;
        }
        return MyApplication.userData != null && i > 0 ? i : -1;
    }

    /**
     * 行号换成列表下标(跳过接种卡)。
     */
    private int index(int position) {
        int card = cardPosition();
        // Rows after the card shift down by one. With the card at 2, position 4 reads list index 3
        // and positions 0 and 1 are unchanged. The card position itself is never looked up,
        // because getItemViewType and onBindViewHolder handle the card first.
        return card >= 0 && position > card ? position - 1 : position;
    }

    /**
     * 非空且不是菜单的列表是广告栏，其余列表(可能为空)是菜单栏。MenuData 也是 AdData，所以先看它。
     */
    static boolean isAdRow(List<?> row) {
        // An empty List counts as a menu row, so it still gets a menu holder and binds no cells.
        return !row.isEmpty() && !(row.get(0) instanceof MenuData);
    }

    @Override
    public int getItemViewType(int position) {
        // Checked before any list lookup, since the card has no list entry.
        if (position == cardPosition()) {
            return TYPE_CARD;
        }
        Object data = list.get(index(position));
        if (data instanceof List) {
            return isAdRow((List<?>) data) ? TYPE_AD : TYPE_MENU;
        }
        return TYPE_QUESTION;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the card: [ads, menus, q1, q2] gives 5 when logged in and 4 when logged
        // out.
        return cardPosition() >= 0 ? list.size() + 1 : list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case TYPE_AD:
                return new AdViewHolder(inflater.inflate(R.layout.item_ad_banner, parent, false), context);
            case TYPE_MENU:
                return new MenuViewHolder(inflater.inflate(R.layout.item_menu_list, parent, false));
            case TYPE_CARD:
                return new CardViewHolder(inflater.inflate(R.layout.item_home_card, parent, false));
            default:
                // TYPE_QUESTION falls through here, and the question adapter builds its own holder
                // for it.
                return questionAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).setData((List<AdData>) list.get(index(position)));
        } else if (holder instanceof MenuViewHolder) {
            ((MenuViewHolder) holder).setData((List<MenuData>) list.get(index(position)), myImageLoader,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 首页菜单按广告的跳转表走
                            CommonUtils.setAdClick(context, (MenuData) v.getTag());
                        }
                    });
        } else if (holder instanceof CardViewHolder) {
            TextView tv_card_status = ((CardViewHolder) holder).tv_card_status;
            // Status 1 shows the clinic name and next date, 2 shows completed, and any other value
            // shows the prompt to book.
            if (mCardStatusData.getCardStatus() == 1) {
                tv_card_status.setText(mCardStatusData.getOrgnizationName() + " 下次接种：" + mCardStatusData.getNextTime());
            } else if (mCardStatusData.getCardStatus() == 2) {
                tv_card_status.setText("接种已完成");
            } else {
                tv_card_status.setText("暂无接种预约，去附近门诊预约");
            }
            // 接种本: 没有预约时它会打开附近门诊
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, VaccinationBookActivity.class));
                }
            });
        } else {
            // The question adapter gets the list index, not the adapter position, because the card
            // row is not in the list.
            questionAdapter.onBindViewHolder((HomeListAdapter.ViewHolder) holder, index(position));
        }
    }

    /**
     * Wraps the caller's listener so question clicks from the inner adapter reach it, passing data
     * and position through unchanged.
     */
    public void setOnItemClickLitener(final OnItemClickLitener mOnItemClickLitener) {
        questionAdapter.setOnItemClickLitener(new HomeListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(QuestionData data, int position) {
                mOnItemClickLitener.onItemClick(data, position);
            }
        });
    }

    public interface OnItemClickLitener {
        void onItemClick(QuestionData data, int position);
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        TextView tv_card_status;

        CardViewHolder(View v) {
            super(v);
            tv_card_status = (TextView) v.findViewById(R.id.tv_card_status);
        }
    }

    /**
     * 广告栏(ShopMainAdapter 也用): ViewPager 放 AdAdapter，下面一排圆点标出当前页。
     */
    static class AdViewHolder extends RecyclerView.ViewHolder implements ViewPager.OnPageChangeListener {
        ViewPager viewPager;
        LinearLayout ll_point;
        AdAdapter<AdData> adAdapter;

        AdViewHolder(View v, Context context) {
            super(v);
            viewPager = (ViewPager) v.findViewById(R.id.viewpager);
            ll_point = (LinearLayout) v.findViewById(R.id.ll_point);
            adAdapter = new AdAdapter<>(context);
            viewPager.setAdapter(adAdapter);
            viewPager.addOnPageChangeListener(this);
        }

        /**
         * Refills the pager and rebuilds one dot per ad, each with 10 px on both sides. Calling
         * onPageSelected at the end colours the dots for the page already showing, so a recycled
         * holder is right without waiting for a page change.
         */
        void setData(List<AdData> ads) {
            adAdapter.clear();
            adAdapter.addAll(ads);
            ll_point.removeAllViews();
            for (int i = 0; i < ads.size(); i++) {
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                parms.setMargins(10, 0, 10, 0);// 设置dot之间的距离
                ll_point.addView(new ImageView(itemView.getContext()), parms);
            }
            onPageSelected(viewPager.getCurrentItem());
        }

        @Override
        public void onPageSelected(int position) {
            // The dot whose index equals the page gets the first drawable and all others the
            // second; with 3 ads on page 1, dot 1 is highlighted.
            for (int i = 0; i < ll_point.getChildCount(); i++) {
                ((ImageView) ll_point.getChildAt(i)).setImageResource(i == position
                        ? R.drawable.selector_banner_point1 : R.drawable.selector_banner_point2);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * 菜单栏(ShopMainAdapter 也用): 每个菜单一格，图标加名称，平分一行；点击时 tag 是该 MenuData。
     */
    static class MenuViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_menu;

        MenuViewHolder(View v) {
            super(v);
            ll_menu = (LinearLayout) v.findViewById(R.id.ll_menu);
        }

        void setData(List<MenuData> menus, MyImageLoader myImageLoader, View.OnClickListener listener) {
            // Holders are recycled, so old cells are removed before one cell per menu is added.
            ll_menu.removeAllViews();
            for (MenuData menu : menus) {
                View v = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_menu, ll_menu, false);
                myImageLoader.displayImage(menu.getImg(), (ImageView) v.findViewById(R.id.iv_pic));
                ((TextView) v.findViewById(R.id.tv_name)).setText(menu.getName());
                // The tag carries the MenuData that the click listener reads back.
                v.setTag(menu);
                v.setOnClickListener(listener);
                // Zero width with weight 1 gives each cell an equal share of the row.
                ll_menu.addView(v, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
    }
}
