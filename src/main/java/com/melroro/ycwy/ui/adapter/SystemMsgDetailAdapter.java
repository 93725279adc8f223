/*
 * Shows the messages of one message type, fixed in the constructor, as rows with a type icon, a
 * relative time and content, plus a numbered reminder picture for vaccination messages. Because
 * getItemViewType returns that one type for every row, onCreateViewHolder picks the layout and
 * icon once per holder, and onBindViewHolder fills in per-item detail. Content that is not of the
 * normal content type gets a coloured suffix appended. For vaccination rows, a tap on that text
 * calls onCanclePushClick, while a tap on the row calls onItemClick. Items are cast to
 * SystemMsgData on bind.
 */
package com.melroro.ycwy.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.R;
import com.melroro.ycwy.model.SystemMsgData;
import com.melroro.ycwy.ui.widget.CircleImageView;
import com.melroro.ycwy.util.DateUtils;
import com.melroro.ycwy.util.MyImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SystemMsgDetailAdapter<T> extends RecyclerView.Adapter<SystemMsgDetailAdapter.ViewHolder>{

    private List<T> list = new ArrayList<T>();
    OnItemClickLitener mOnItemClickLitener;

    private int msgType;
    private Context context;
    private MyImageLoader myImageLoader;
    /**
     * Indexed by the integer parsed from a vaccination message's remarks; entry 0 is never shown,
     * because only values above 0 make the image visible.
     */
    private int[] remindeImgArray = new int[] {  R.mipmap.pic_0,R.mipmap.pic_1,R.mipmap.pic_2,
            R.mipmap.pic_3 };


    /**
     * msgType decides the layout, the icon and the suffix text for every row, since
     * getItemViewType returns it unchanged.
     */
    public SystemMsgDetailAdapter(Context context,int msgType) {
        this.context = context;
        this.msgType = msgType;
        myImageLoader = new MyImageLoader(R.mipmap.pic_default);

    }

    public void addAll(Collection<? extends T> collection) {
        if (collection == null) {
            return;
        }
        list.addAll(collection);
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return list;
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        // The icon is set here once rather than on bind, because all holders share the adapter's
        // single type.
        if (viewType == Constants.TYPE_MSG_QUESTION) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_sysmsg_detail_list,parent ,false);
            viewHolder =new ViewHolder(view);
            viewHolder.civ_headpic = (CircleImageView) view.findViewById(R.id.civ_headpic);
            viewHolder.civ_headpic.setImageResource(R.mipmap.icon_idea);
            viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.tv_msg = (TextView) view.findViewById(R.id.tv_msg);

        } else if (viewType == Constants.TYPE_MSG_VACCINATION) {
            // Only this layout is searched for reminde_img, so remindeImg stays null for other
            // types; onBindViewHolder touches it only for the vaccination type.
            View view = LayoutInflater.from(context).inflate(R.layout.item_vacation_msg_detail_list,parent ,false);
            viewHolder =new ViewHolder(view);
            viewHolder.civ_headpic = (CircleImageView) view.findViewById(R.id.civ_headpic);
            viewHolder.remindeImg = (ImageView) view.findViewById(R.id.reminde_img);
            viewHolder.civ_headpic.setImageResource(R.mipmap.icon_notification);
            viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        }else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_sysmsg_detail_list,parent ,false);
            viewHolder =new ViewHolder(view);
            viewHolder.civ_headpic = (CircleImageView) view.findViewById(R.id.civ_headpic);
            viewHolder.civ_headpic.setImageResource(R.mipmap.icon_sound);
            viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SystemMsgData data = (SystemMsgData) list.get(position);
        if (getItemViewType(position) == Constants.TYPE_MSG_VACCINATION) {
            int remindeIndex = 0;
            // A null or non-numeric remarks value throws inside parseInt and is swallowed, leaving
            // the index at 0 so the picture is hidden.
            try{
                 remindeIndex = Integer.parseInt(data.getRemarks());
            }catch (Exception e){

            }
            if (remindeIndex > 0) {
                holder.remindeImg.setVisibility(View.VISIBLE);
                // For example, remarks "2" shows pic_2.
                holder.remindeImg.setImageResource(remindeImgArray[remindeIndex]);
            }else {
                // Hiding is needed because a recycled holder may still show the picture of an
                // earlier message.
                holder.remindeImg.setVisibility(View.GONE);
            }
        }
        holder.tv_time.setText(DateUtils.getTimeFormatText(DateUtils.String2Date(data.getCreateDate(),"yyyy-MM-dd HH:mm:ss")));
        // Normal content is shown as plain text with no suffix.
        if (data.getContentType() == Constants.TYPE_CONTENT_NORMAL) {
            String contentTxt = data.getContent();
            holder.tv_msg.setText(contentTxt);
            // A recycled row may still hold the text tap of a type 3 message.
            holder.tv_msg.setOnClickListener(null);
            holder.tv_msg.setClickable(false);
        }else {
            if (msgType == Constants.TYPE_MSG_VACCINATION) {
                // The suffix is appended and then found with indexOf to colour it; for content
                // "abc" the text is 10 chars, i is 3, and the span covers 3 to 10, which is only
                // the suffix.
                String contentTxt = data.getContent() +" 不再提醒>>";
                int i = contentTxt.indexOf(" 不再提醒>>");
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(contentTxt);
                stringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_level_two)), i,contentTxt.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.tv_msg.setText(stringBuilder);

                // The text tap for cancelling pushes is attached only when a listener exists at
                // bind time.
                if(mOnItemClickLitener!=null){
                    holder.tv_msg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnItemClickLitener.onCanclePushClick(data);

                        }
                    });

                }
            }else {
                // Same append-and-colour steps as above, but in orange, and no tap handler is set
                // on the text.
                String contentTxt = data.getContent() + " 查看详情>>";
                int i = contentTxt.indexOf(" 查看详情>>");
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(contentTxt);
                stringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_orange)), i, contentTxt.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.tv_msg.setText(stringBuilder);
            }
        }

        // The row tap is wired on every bind when a listener is present, which replaces any
        // handler from a previous item.
        if(mOnItemClickLitener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(data);

                }
            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the constructor's type, which is why one layout serves the whole
        // list.
        return msgType;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        CircleImageView civ_headpic;
        TextView tv_time;
        TextView tv_msg;
        ImageView remindeImg;

        public ViewHolder(View view) {
            super(view);
        }
    }
    public interface OnItemClickLitener {
        void onItemClick(SystemMsgData data);
        /**
         * Called only from a tap on the content text of a vaccination row whose content type is
         * not normal.
         */
        void onCanclePushClick(SystemMsgData data);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
}
