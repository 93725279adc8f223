/*
 * Lists answer drafts with question title, saved date and answer text, where image tags become a
 * placeholder. Each row has a right-hand delete area that edit mode reveals by scrolling the row's
 * content sideways; setIsEdit flips the mode and rebinds all rows, and every bind applies the
 * scroll for the current mode. The scroll distance comes from the delete area's width measured
 * when a holder is created, kept in a field shared by all rows. Row and delete clicks go to the
 * listener set through setOnItemClickLitener.
 */
package com.melroro.ycwy.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melroro.ycwy.R;
import com.melroro.ycwy.model.AnswerDraft;
import com.melroro.ycwy.util.DateUtils;
import com.melroro.ycwy.util.DenisyUtil;
import com.melroro.ycwy.util.MyImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MyAnswerDraftListAdapter<T>
        extends RecyclerView.Adapter<MyAnswerDraftListAdapter.ViewHolder> {

    private List<T> list = new ArrayList<>();
    private Context context;

    /**
     * UNSPECIFIED specs let the delete area be measured at its natural size before it is laid out
     * in a parent.
     */
    int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    private int windowWidth;
    private int tvDelWidth, ivDelWidth;
    private boolean isEdit;
    private MyImageLoader myImageLoader;
    public MyAnswerDraftListAdapter(Context context, boolean isEdit) {
        this.context = context;
        this.isEdit = isEdit;
        // Element 0 of the display metrics minus dip2px(20); the context must be an Activity for
        // the cast to succeed.
        windowWidth = DenisyUtil.decodeDisplayMetrics((Activity) this.context)[0]-DenisyUtil.dip2px(20);
        myImageLoader = new MyImageLoader(R.mipmap.pic_default);

    }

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
    public MyAnswerDraftListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_myanswer_draft_list, parent, false);
        MyAnswerDraftListAdapter.ViewHolder vh = new MyAnswerDraftListAdapter.ViewHolder(v);

        vh.item_right = (RelativeLayout) v.findViewById(R.id.item_right);
        // The title gets four fifths of windowWidth, with the integer division done first: 1000
        // gives 200 * 4 = 800.
        RelativeLayout.LayoutParams mParams =
                new RelativeLayout.LayoutParams(windowWidth/5*4,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        vh.tv_title = (TextView) v.findViewById(R.id.tv_title);
        vh.tv_title.setLayoutParams(mParams);
        vh.tv_time = (TextView) v.findViewById(R.id.tv_time);
        vh.tv_content = (TextView) v.findViewById(R.id.content_text);
        vh.item_right.measure(widthSpec, heightSpec);
        // Overwritten by each new holder, so showRightItem scrolls every row by whatever width was
        // measured last.
        tvDelWidth = vh.item_right.getMeasuredWidth();
        return vh;
    }

    @Override
    public void onBindViewHolder(MyAnswerDraftListAdapter.ViewHolder holder, final int position) {

        final AnswerDraft data = (AnswerDraft)getData().get(position);
        // The delete area is set to 200 pixels wide and full row height on every bind, after its
        // width was already measured in onCreateViewHolder.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(200,
                ViewGroup.LayoutParams.MATCH_PARENT);
        holder.item_right.setLayoutParams(mParams);
        if (isEdit) {
            showRightItem(holder.itemView);
        } else {
            hiddenRightItem(holder.itemView);

        }
        // Both click listeners are attached only if a listener exists when the row binds.
        if (mOnItemClickLitener != null) {
            holder.item_right.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    mOnItemClickLitener.onItemDelClick(data, position);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(data);
                }
            });
        }

        holder.tv_title.setText(data.getQuestionTitle());
        Log.e("aaaaaa","data.getTime()"+data.getTime());
        if (data.getTime() != null && !data.getTime().equals("")) {
            // The stored time must parse as a long, or parseLong throws NumberFormatException; it
            // is turned into a yyyy-MM-dd string that getTimeFormatText then reformats with the
            // dotted pattern.
            String time=DateUtils.getStringFromLong(Long.parseLong(data.getTime()),"yyyy-MM-dd");
            String text = DateUtils.getTimeFormatText(time, "yyyy.MM.dd");
            holder.tv_time.setText(text);
        } else {
            holder.tv_time.setText("");
        }
        // The greedy .* reaches from the first "<img src" to the last "/>", so "a<img src=x/>b<img
        // src=y/>c" becomes "a[图片]c".
        holder.tv_content.setText(data.getAnswerContent().replaceAll("<img src.*/>","[图片]"));
    }

    /**
     * 左右滑动item，显示rigth item
     */
    private void showRightItem(View itemView) {
        // A positive x scroll shifts the row's content left by the measured delete width plus
        // dip2px(13), bringing the delete area into view.
        itemView.scrollTo(tvDelWidth +  DenisyUtil.dip2px(13), 0);
    }

    /**
     * 隐藏rigth item
     */
    private void hiddenRightItem(View itemView) {
        itemView.scrollTo(0,0);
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
        RelativeLayout item_right;
        TextView tv_title;
        TextView tv_time;
        TextView tv_content;

        public ViewHolder(View v) {
            super(v);
        }
    }

    MyAnswerDraftListAdapter.OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(MyAnswerDraftListAdapter.OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Redraws all rows so each bind reapplies the scroll for the new mode.
     */
    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    public interface OnItemClickLitener {
        void onItemClick(AnswerDraft answerDraft);
        /**
         * Gets the draft and the position captured when the row was bound.
         */
        void onItemDelClick(AnswerDraft answerDraft,int position);
    }

}
