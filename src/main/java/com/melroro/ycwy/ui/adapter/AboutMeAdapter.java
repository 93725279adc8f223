/*
 * Binds notices about the user's content into RecyclerView rows: who acted, what they did, the
 * item title, its author, a relative time and a row of keyword tags. Items are held as T, but each
 * bound item is cast to AboutMeData. addAll and clear change the list and refresh every row. A
 * click listener set before binding receives the tapped item. Keyword tags are measured one at a
 * time, and only those that fit within a width budget computed at construction are shown.
 */
package com.melroro.ycwy.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melroro.ycwy.R;
import com.melroro.ycwy.model.AboutMeData;
import com.melroro.ycwy.ui.widget.CircleImageView;
import com.melroro.ycwy.ui.widget.TagLayout;
import com.melroro.ycwy.util.CommonUtils;
import com.melroro.ycwy.util.DateUtils;
import com.melroro.ycwy.util.DenisyUtil;
import com.melroro.ycwy.util.MyImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AboutMeAdapter<T> extends RecyclerView.Adapter<AboutMeAdapter.ViewHolder> {
    private List<T> list = new ArrayList<T>();
    private Context context;
    private MyImageLoader myImageLoader;

    /**
     * The context must be an Activity because of the cast used to read the display metrics.
     */
    public AboutMeAdapter(Context context){
        this.context = context;
        myImageLoader = new MyImageLoader(R.mipmap.pic_default);
        // The tag budget is the first value from decodeDisplayMetrics, less 66dp in pixels,
        // halved. For example, if those come to 1080 and 198, the budget is (1080 - 198) / 2 = 441
        // px.
        maxTagsWidth = (DenisyUtil.decodeDisplayMetrics((Activity)context)[0]-DenisyUtil.dip2px(66))/2;
    }

    public void addAll(Collection<? extends T> collection){
        if(collection != null){
            list.addAll(collection);
            notifyDataSetChanged();
        }
    }

    public List<T> getData(){
        return list;
    }

    public void clear(){
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_aboutme_list,parent,false);
        ViewHolder holder = new ViewHolder(convertView);
        holder.iv_vip_user = (ImageView) convertView.findViewById(R.id.iv_vip_user);
        holder.civ_userpic = (CircleImageView) convertView.findViewById(R.id.civ_userpic);
        holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
        holder.tv_operator = (TextView) convertView.findViewById(R.id.tv_operator);
        holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        holder.civ_mypic = (CircleImageView) convertView.findViewById(R.id.civ_mypic);
        holder.iv_vip_my = (ImageView) convertView.findViewById(R.id.iv_vip_my);
        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        holder.ll_tag_layout = (LinearLayout) convertView.findViewById(R.id.ll_tag_layout);
        return holder;
    }

    private int maxTagsWidth;
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AboutMeData aboutMeData = (AboutMeData) list.get(position);
        myImageLoader.displayImage(aboutMeData.getFromUserHeaderPicUrl(), holder.civ_userpic);
        // getAuthType yields 0 for no badge, and otherwise a drawable id passed straight to
        // setImageResource. The flag is true for the acting user and false for the author.
        int userType = CommonUtils.getAuthType(aboutMeData.getFromUserAuthType(),true);
        if(userType==0){
            holder.iv_vip_user.setVisibility(View.GONE);
        }else{
            holder.iv_vip_user.setVisibility(View.VISIBLE);
            holder.iv_vip_user.setImageResource(userType);
        }
        holder.tv_user_name.setText(aboutMeData.getFromNickName());
        // Content type 1 shows "赞了" and 2 shows "评论了"; any other value shows "回答了".
        if(aboutMeData.getContentType()==1){
            holder.tv_operator.setText("赞了");
        }else if(aboutMeData.getContentType()==2){
            holder.tv_operator.setText("评论了");
        }else{
            holder.tv_operator.setText("回答了");
        }
        holder.tv_title.setText(aboutMeData.getContentTitle());

        myImageLoader.displayImage(aboutMeData.getQuestionHeadPicUrl(), holder.civ_mypic);
        int myUserType = CommonUtils.getAuthType(aboutMeData.getQuestionUserAuthType(), false);
        if(myUserType==0){
            holder.iv_vip_my.setVisibility(View.GONE);
        }else{
            holder.iv_vip_my.setVisibility(View.VISIBLE);
            holder.iv_vip_my.setImageResource(myUserType);
        }
        holder.tv_name.setText(aboutMeData.getQuestionNickName());
        // A null or empty date clears the text. Otherwise the date must parse with "yyyy-MM-dd
        // HH:mm:ss" before DateUtils turns it into relative text.
        if(aboutMeData.getCreateDate()==null||aboutMeData.getCreateDate().equals("")) {
            holder.tv_time.setText("");
        }else{
            holder.tv_time.setText(DateUtils.getTimeFormatText(DateUtils.String2Date(aboutMeData.getCreateDate(),"yyyy-MM-dd HH:mm:ss")));
        }
        // Clearing first stops tags from an earlier bind of this holder from piling up.
        holder.ll_tag_layout.removeAllViews();
        if(aboutMeData.getKeyWord()!=null&&!aboutMeData.getKeyWord().equals("")){
            String[] key_words = aboutMeData.getKeyWord().split(",");
            int rTagWidth =0;
            TagLayout tagLayout=null;
            LinearLayout.LayoutParams lp=null;
            // Unspecified specs let each tag report its natural width before it is attached to a
            // parent.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec= View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            for (String name : key_words) {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 10, 0);
                lp.gravity = Gravity.CENTER;
                tagLayout = new TagLayout(context);
                tagLayout.setBgColor(context.getResources().getColor(R.color.main_color));
                tagLayout.setName(name);
                tagLayout.setLarge(false);
                tagLayout.setLayoutParams(lp);
                tagLayout.measure(widthMeasureSpec, heightMeasureSpec);
                int rawWidth = tagLayout.getMeasuredWidth();
                // The running total also counts tags that were skipped, so once it reaches
                // maxTagsWidth every later tag is dropped. With a budget of 300 and widths 120,
                // 100 and 90, the first two are shown (totals 120 and 220) and the third is not
                // (310). The 10 px right margin is not counted.
                rTagWidth = rTagWidth + rawWidth;
                if(rTagWidth < maxTagsWidth){
                    holder.ll_tag_layout.addView(tagLayout);
                }
            }
        }

        // The listener is read at bind time, so rows bound before setOnItemClickLitener have no
        // click handler until they are bound again.
        if(mOnItemClickLitener !=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(aboutMeData);
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so a holder is reused only for
        // the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView iv_vip_user;
        CircleImageView civ_userpic;
        TextView tv_user_name;
        TextView tv_operator;
        TextView tv_time;
        TextView tv_title;
        CircleImageView civ_mypic;
        ImageView iv_vip_my;
        TextView tv_name;
        LinearLayout ll_tag_layout;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    OnItemClickLitener mOnItemClickLitener;

    public interface OnItemClickLitener
    {
        void onItemClick(AboutMeData data);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
}
