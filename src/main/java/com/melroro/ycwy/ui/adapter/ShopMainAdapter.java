/*
 * Drives the points-shop home RecyclerView from a list whose every entry is itself a List: an ad
 * banner, a menu row, or a row of one or two goods. The row type is chosen from the first element
 * of each entry, and the banner and menu rows reuse HomeMainAdapter's holders. When showEnd is on,
 * getItemCount adds one position past the list, drawn with the end-of-list layout. Menu taps open
 * the coupon list or the goods list, and goods taps open the detail screen with the item's id.
 */
package com.melroro.ycwy.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melroro.ycwy.R;
import com.melroro.ycwy.model.AdData;
import com.melroro.ycwy.model.GoodsData;
import com.melroro.ycwy.model.MenuData;
import com.melroro.ycwy.ui.activity.CouponListActivity;
import com.melroro.ycwy.ui.activity.ShopDetailActivity;
import com.melroro.ycwy.ui.activity.ShopListActivity;
import com.melroro.ycwy.ui.widget.ShopItemView;
import com.melroro.ycwy.util.MyImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 积分商城首页。列表项依次是: 可选的 List<AdData> 广告栏, List<MenuData> 菜单栏, 然后每行一个 1~2 件的
 * List<GoodsData>。setShowEnd(true) 时末尾多一行"已经到底了"，它不在列表里。
 */
public class ShopMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_AD = 1;
    private static final int TYPE_MENU = 2;
    private static final int TYPE_GOODS = 3;
    private static final int TYPE_END = 4;

    /**
     * Every entry must be a List, since getItemViewType casts each one.
     */
    private List<Object> list = new ArrayList<>();
    private boolean showEnd = false;
    private MyImageLoader myImageLoader;
    Context context;

    public ShopMainAdapter(Context context) {
        this.context = context;
        myImageLoader = new MyImageLoader(R.mipmap.pic_default);
    }

    public void addAll(Collection<? extends Object> c) {
        if (c != null) {
            list.addAll(c);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, so changes callers make show after a notify.
     */
    public List<Object> getData() {
        return list;
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag without notifying; getItemCount reads it the next time it is queried.
     */
    public void setShowEnd(boolean showEnd) {
        this.showEnd = showEnd;
    }

    @Override
    public int getItemViewType(int position) {
        // The only position equal to list.size() is the extra row that exists when showEnd is on:
        // 5 entries give an end row at position 5.
        if (position == list.size()) {
            return TYPE_END;
        }
        List<?> row = (List<?>) list.get(position);
        // A non-empty List starting with GoodsData is a goods row; an empty List falls to isAdRow
        // and becomes a menu row.
        if (!row.isEmpty() && row.get(0) instanceof GoodsData) {
            return TYPE_GOODS;
        }
        return HomeMainAdapter.isAdRow(row) ? TYPE_AD : TYPE_MENU;
    }

    @Override
    public int getItemCount() {
        return showEnd ? list.size() + 1 : list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case TYPE_AD:
                return new HomeMainAdapter.AdViewHolder(inflater.inflate(R.layout.item_ad_banner, parent, false), context);
            case TYPE_MENU:
                return new HomeMainAdapter.MenuViewHolder(inflater.inflate(R.layout.item_menu_list, parent, false));
            case TYPE_GOODS:
                return new GoodsViewHolder(inflater.inflate(R.layout.item_shop_goods, parent, false));
            default:
                // TYPE_END lands here; the end row binds nothing, so an anonymous holder is
                // enough.
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_list_end, parent, false)) {
                };
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HomeMainAdapter.AdViewHolder) {
            ((HomeMainAdapter.AdViewHolder) holder).setData((List<AdData>) list.get(position));
        } else if (holder instanceof HomeMainAdapter.MenuViewHolder) {
            ((HomeMainAdapter.MenuViewHolder) holder).setData((List<MenuData>) list.get(position), myImageLoader,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 商城菜单的 contentType 就是它列出的商品类型 goodsType: 1 大牌商品, 2 电子券
                            MenuData menu = (MenuData) v.getTag();
                            // contentType 2 opens the coupon list, and 1 or any other value opens
                            // the goods list.
                            context.startActivity(new Intent(context, menu.getContentType() == 2
                                    ? CouponListActivity.class : ShopListActivity.class));
                        }
                    });
        } else if (holder instanceof GoodsViewHolder) {
            List<GoodsData> goods = (List<GoodsData>) list.get(position);
            ShopItemView[] items = {((GoodsViewHolder) holder).shop_item_one, ((GoodsViewHolder) holder).shop_item_two};
            for (int i = 0; i < items.length; i++) {
                // 单件的一行右边留空
                if (i >= goods.size()) {
                    // INVISIBLE keeps the slot's space, so a single item stays in the left half.
                    items[i].setVisibility(View.INVISIBLE);
                    continue;
                }
                final GoodsData data = goods.get(i);
                // Set back to visible because a recycled holder may come from a one-item row.
                items[i].setVisibility(View.VISIBLE);
                items[i].setData(data);
                items[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ShopDetailActivity.class);
                        // The detail screen receives only the goods id, under "id".
                        intent.putExtra("id", data.getId());
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    static class GoodsViewHolder extends RecyclerView.ViewHolder {
        ShopItemView shop_item_one;
        ShopItemView shop_item_two;

        GoodsViewHolder(View v) {
            super(v);
            shop_item_one = (ShopItemView) v.findViewById(R.id.shop_item_one);
            shop_item_two = (ShopItemView) v.findViewById(R.id.shop_item_two);
        }
    }
}
