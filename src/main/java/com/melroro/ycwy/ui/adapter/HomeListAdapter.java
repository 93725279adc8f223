/*
 * Feeds a RecyclerView with question rows, casting each item to QuestionData and showing its
 * title, avatar, nickname, an optional auth badge, width-capped keyword tags and a comment count.
 * addAll and clear change the list and redraw every row. The tag width cap is computed once in the
 * constructor and read by every bind. An avatar click opens UserInfoActivity for that user, and a
 * row click goes to the listener set through setOnItemClickLitener.
 */
package com.melroro.ycwy.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melroro.ycwy.R;
import com.melroro.ycwy.model.QuestionData;
import com.melroro.ycwy.ui.activity.UserInfoActivity;
import com.melroro.ycwy.ui.widget.CircleImageView;
import com.melroro.ycwy.ui.widget.TagLayout;
import com.melroro.ycwy.util.CommonUtils;
import com.melroro.ycwy.util.DenisyUtil;
import com.melroro.ycwy.util.MyImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HomeListAdapter<T> extends RecyclerView.Adapter<HomeListAdapter.ViewHolder> {

    private List<T> list = new ArrayList<>();
    private MyImageLoader myImageLoader;
    private int maxTagsWidth;
    Context context;
    /**
     * The context must be an Activity, or the cast below throws. Tags may take a third of element
     * 0 of the display metrics minus dip2px(20); for example, 1080 and 60 give (1080 - 60) / 3 =
     * 340.
     */
    public HomeListAdapter(Context context) {
        this.context = context;
        myImageLoader = new MyImageLoader(R.mipmap.pic_default);
        maxTagsWidth = (DenisyUtil.decodeDisplayMetrics((Activity) context)[0] - DenisyUtil.dip2px(
                20)) / 3;
    }

    /**
     * Null is ignored; otherwise the items are appended after the current ones and every row is
     * redrawn.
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
    public HomeListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_home_list, parent, false);
        HomeListAdapter.ViewHolder vh = new HomeListAdapter.ViewHolder(v);

        vh.iv_state = (ImageView) v.findViewById(R.id.iv_state);
        vh.tv_title = (TextView) v.findViewById(R.id.tv_title);
        vh.iv_auth_tag = (ImageView) v.findViewById(R.id.iv_auth_tag);
        vh.civ_headpic = (CircleImageView) v.findViewById(R.id.civ_headpic);
        vh.tv_name = (TextView) v.findViewById(R.id.tv_name);
        vh.ll_tag_layout = (LinearLayout) v.findViewById(R.id.ll_tag_layout);
        vh.tv_comment = (TextView) v.findViewById(R.id.tv_comment);
        return vh;
    }

    @Override
    public void onBindViewHolder(HomeListAdapter.ViewHolder holder, final int position) {
        // Every item must be a QuestionData, whatever T is, or this cast throws
        // ClassCastException.
        final QuestionData data = (QuestionData) getData().get(position);

        holder.tv_title.setText(data.getTitle());

        myImageLoader.displayImage(data.getHeadPicUrl(), holder.civ_headpic);

        holder.civ_headpic.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("userId", data.getUserId());
                context.startActivity(intent);
            }
        });

        holder.tv_name.setText(data.getNickName());

        // Without this, rebinding a holder after notifyDataSetChanged would add a second copy of
        // its tags.
        holder.ll_tag_layout.removeAllViews();

        // A result of 0 means there is no badge resource, so the badge is hidden instead of
        // keeping an image from an earlier bind.
        int authId = CommonUtils.getAuthType(data.getAuthType(), false);
        if (authId == 0) {
            holder.iv_auth_tag.setVisibility(View.GONE);
        } else {
            holder.iv_auth_tag.setVisibility(View.VISIBLE);
            holder.iv_auth_tag.setImageResource(authId);
        }

        //关键字标签
        if (data.getKeyWord() != null && !data.getKeyWord().equals("")) {
            String[] textArr = data.getKeyWord().split(",");

            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            // Running sum of measured tag widths; a tag is added only while the sum including it
            // stays below maxTagsWidth. The sum keeps growing, so once it overflows every later
            // tag is dropped too: with a limit of 340 and widths 120, 150 and 100 the sums are
            // 120, 270 and 370, and only two tags show.
            int tagW = 0;
            for (String text : textArr) {
                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mParams.setMargins(0, 0, 10, 0);
                mParams.gravity = Gravity.CENTER;

                TagLayout tagLayout = new TagLayout(context);
                tagLayout.setBgColor(context.getResources().getColor(R.color.main_color));
                tagLayout.setName(text);
                tagLayout.setLarge(false);
                tagLayout.setLayoutParams(mParams);
                // UNSPECIFIED specs give the tag's natural width before it has a parent.
                tagLayout.measure(widthSpec, heightSpec);
                int w = tagLayout.getMeasuredWidth();
                tagW += w;
                if (tagW < maxTagsWidth) {
                    holder.ll_tag_layout.addView(tagLayout);//Android中动态添加布局
                }
            }
        }

        // Appending to an empty string makes text; an int passed straight to setText would be read
        // as a string resource id.
        holder.tv_comment.setText(data.getCommentNum() + "");
        // The listener is attached only if one is set when the row binds, so register it before
        // adding data or refresh afterwards.
        if (mOnItemClickLitener != null) {

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(data, position);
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
        ImageView iv_state;
        TextView tv_title;
        ImageView iv_auth_tag;
        CircleImageView civ_headpic;
        TextView tv_name;
        LinearLayout ll_tag_layout;
        TextView tv_comment;


        public ViewHolder(View v) {
            super(v);
        }
    }

    OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClickLitener {
        /**
         * Receives the bound question and the position captured at bind time, not at click time.
         */
        void onItemClick(QuestionData data, int position);
    }
}
