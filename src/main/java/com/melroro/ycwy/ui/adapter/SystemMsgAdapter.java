/*
 * Lists messages as rows with a type icon, a title, a relative time and the content, and forwards
 * row taps to an optional OnItemClickLitener. Items are stored as T but cast to SystemMsgData on
 * bind, so only SystemMsgData may be added. The listener has to be set before rows are bound,
 * because onBindViewHolder attaches a click handler only when one is present at that moment. Each
 * row gets its own view type, so holders are reused only for the same position.
 */
package com.melroro.ycwy.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class SystemMsgAdapter<T> extends RecyclerView.Adapter<SystemMsgAdapter.ViewHolder>{

    /**
     * Element type is open, but onBindViewHolder casts every entry to SystemMsgData.
     */
    private List<T> list = new ArrayList<T>();
    OnItemClickLitener mOnItemClickLitener;

    private Context context;
    private MyImageLoader myImageLoader;

    public SystemMsgAdapter(Context context) {
        this.context = context;
        myImageLoader = new MyImageLoader(R.mipmap.pic_default);

    }

    /**
     * Null input is skipped without a refresh; otherwise the items are appended and every row is
     * rebound.
     */
    public void addAll(Collection<? extends T> collection) {
        if (collection == null) {
            return;
        }
        list.addAll(collection);
        notifyDataSetChanged();
    }

    /**
     * The live list is returned, not a copy.
     */
    public List<T> getData() {
        return list;
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sysmsg_list,parent ,false);
        ViewHolder viewHolder =new ViewHolder(view);
        viewHolder.civ_headpic = (CircleImageView) view.findViewById(R.id.civ_headpic);
        viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
        viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
        viewHolder.tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SystemMsgData data = (SystemMsgData)list.get(position);
        // Three-way choice: the system and question types get their own icon and title, and every
        // other type falls through to the notification icon and its fixed title.
        if (data.getMsgType() == Constants.TYPE_MSG_SYSTEM) {
            holder.civ_headpic.setImageResource(R.mipmap.icon_sound);
            holder.tv_title.setText("系统消息");
        } else if (data.getMsgType() == Constants.TYPE_MSG_QUESTION) {
            holder.civ_headpic.setImageResource(R.mipmap.icon_idea);
            holder.tv_title.setText("问题推荐");
        }else {
            holder.civ_headpic.setImageResource(R.mipmap.icon_notification);
            holder.tv_title.setText("接种消息");
        }
        // createDate must match the pattern yyyy-MM-dd HH:mm:ss to be parsed; the resulting Date
        // is turned into display text by getTimeFormatText.
        holder.tv_time.setText(DateUtils.getTimeFormatText(DateUtils.String2Date(data.getCreateDate(),"yyyy-MM-dd HH:mm:ss")));
        holder.tv_msg.setText(data.getContent());

        // With no listener set, the row gets no click handler at all, so a listener set after
        // binding takes effect only for rows bound later.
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
        // Using the position as the view type makes every row a distinct type, so
        // onCreateViewHolder runs for each position and a holder is only reused for its own row.
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        CircleImageView civ_headpic;
        TextView tv_title;
        TextView tv_time;
        TextView tv_msg;

        public ViewHolder(View view) {
            super(view);
        }
    }
    /**
     * Receives the SystemMsgData of the tapped row.
     */
    public interface OnItemClickLitener {
        void onItemClick(SystemMsgData data);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
}
