/*
 * Shows a user profile header followed by a list of question entries in a RecyclerView. Position 0
 * is always the header; every later position shows the list element at index position minus one.
 * The field mType is shared state: it decides whether items show author details and how wide their
 * tag row may grow, and the header's question and answer tabs switch it through changMode while
 * telling the registered listener. changMode works through the header holder saved during binding,
 * so the header must be bound before any tab change. addAll and clear edit the list and refresh
 * the whole view, header included.
 */
package com.melroro.ycwy.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melroro.ycwy.R;
import com.melroro.ycwy.model.PetData;
import com.melroro.ycwy.model.QuestionData;
import com.melroro.ycwy.model.UserData;
import com.melroro.ycwy.ui.widget.CircleImageView;
import com.melroro.ycwy.ui.widget.PetsWhiteLayout;
import com.melroro.ycwy.ui.widget.TagLayout;
import com.melroro.ycwy.util.CommonUtils;
import com.melroro.ycwy.util.DenisyUtil;
import com.melroro.ycwy.util.MyImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * T is not constrained, but binding casts each element to QuestionData, so any other element type
 * throws ClassCastException when shown.
 */
public class UserInfoAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * These two constants are never returned as view types; they are the values mType takes to
     * pick answer mode or question mode.
     */
    private static final int TYPE_ANSWER_ITEM = 2;
    private static final int TYPE_QUESTION_ITEM = 3;
    private Context context;
    /**
     * Screen width in pixels, taken from the first element of the decoded display metrics; it sets
     * the tag row limits.
     */
    int windowWidth;
    private UserData mUserInfo;
    private List<T> list = new ArrayList<>();
    int width;
    int rightWidth;
    private LinearLayout.LayoutParams galleyLayoutParams;
    OnOperateClickLitener mOnOperateClickLitener;
    OnItemClickLitener mOnItemClickLitener;
    private MyImageLoader myImageLoader;
    /**
     * Any value other than TYPE_ANSWER_ITEM is bound as question mode, so a constructor value that
     * is neither constant acts like TYPE_QUESTION_ITEM until a tab is clicked.
     */
    private int mType;
    /**
     * Holder of the most recently bound header; changMode reads it and fails with a
     * NullPointerException if no header has been bound yet.
     */
    UserInfoAdapter.VHHeader vhHeader;

    public UserInfoAdapter(Context context, UserData userInfo, int type) {
        this.context = context;
        this.mUserInfo = userInfo;
        mType = type;
        // The context is cast to Activity, so passing an application or service context throws
        // ClassCastException. For example, a width of 1080 makes the gallery params 270 by 270.
        windowWidth = DenisyUtil.decodeDisplayMetrics((Activity) context)[0];
        galleyLayoutParams = new LinearLayout.LayoutParams(windowWidth / 4, windowWidth / 4);
        myImageLoader = new MyImageLoader(R.mipmap.pic_default);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        // Only view type 0 gets the header layout; every other type gets the list item layout.
        if (viewType == TYPE_HEADER) {
            view = LayoutInflater.from(context).inflate(R.layout.userinfo_header_layout, parent, false);
            UserInfoAdapter.VHHeader hh = new UserInfoAdapter.VHHeader(view);
            hh.civ_pic = (CircleImageView) view.findViewById(R.id.civ_pic);
            hh.iv_auth_tag = (ImageView) view.findViewById(R.id.iv_auth_tag);
            hh.tv_name = (TextView) view.findViewById(R.id.tv_name);
            hh.iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
            hh.hsv_pets = (HorizontalScrollView) view.findViewById(R.id.hsv_pets);
            hh.ll_pets = (LinearLayout) view.findViewById(R.id.ll_pets);
            hh.tv_question = (TextView) view.findViewById(R.id.tv_question);
            hh.tv_answer = (TextView) view.findViewById(R.id.tv_answer);
            holder = hh;
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_home_list, parent, false);
            VHItem vh = new VHItem(view);
            vh.iv_state = (ImageView) view.findViewById(R.id.iv_state);
            vh.tv_title = (TextView) view.findViewById(R.id.tv_title);
            vh.civ_headpic = (CircleImageView) view.findViewById(R.id.civ_headpic);
            vh.iv_auth_tag = (ImageView) view.findViewById(R.id.iv_auth_tag);
            vh.tv_name = (TextView) view.findViewById(R.id.tv_name);
            vh.ll_tag_layout = (LinearLayout) view.findViewById(R.id.ll_tag_layout);
            vh.tv_comment = (TextView) view.findViewById(R.id.tv_comment);

            holder = vh;
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            VHItem normalHolder = (VHItem) holder;
            // The header takes position 0, so position 1 reads list index 0 and the last position
            // reads list index size minus one.
            final QuestionData data = (QuestionData) list.get(position - 1);
            normalHolder.tv_title.setText(data.getTitle());
            if (mType == TYPE_ANSWER_ITEM) {
                normalHolder.civ_headpic.setVisibility(View.VISIBLE);
                normalHolder.tv_name.setVisibility(View.VISIBLE);
                myImageLoader.displayImage(data.getHeadPicUrl(), normalHolder.civ_headpic);
                normalHolder.tv_name.setText(data.getNickName());
                // A result of 0 means no badge; any other value is used directly as a drawable
                // resource id.
                int authType = CommonUtils.getAuthType(data.getAuthType(), false);
                if (authType == 0) {
                    normalHolder.iv_auth_tag.setVisibility(View.GONE);
                } else {
                    normalHolder.iv_auth_tag.setVisibility(View.VISIBLE);
                    normalHolder.iv_auth_tag.setImageResource(authType);
                }
            } else {
                normalHolder.civ_headpic.setVisibility(View.GONE);
                normalHolder.tv_name.setVisibility(View.GONE);
                normalHolder.iv_auth_tag.setVisibility(View.GONE);
            }
            String keyWord = data.getKeyWord();
            // Holders are recycled, so old tags must be removed or they would pile up across
            // binds.
            normalHolder.ll_tag_layout.removeAllViews();
            if (null!=keyWord&&!keyWord.equals("")) {
                String[] keyWords = keyWord.split(",");
                // UNSPECIFIED specs let each tag measure at its natural width before it is
                // attached to a parent.
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                //控制标签显示
                int tagsWidth=0;
                for(String key:keyWords){
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0,0,10,0);
                    params.gravity = Gravity.CENTER;
                    TagLayout tagLayout = new TagLayout(context);
                    tagLayout.setBgColor( context.getResources().getColor(R.color.main_color));
                    tagLayout.setName(key);
                    tagLayout.setLarge(false);
                    tagLayout.setLayoutParams(params);
                    tagLayout.measure(w, h);
                    // The running total counts every tag, including ones that were skipped, and
                    // leaves out the 10 px right margin. With a 1080 px screen in answer mode the
                    // limit is 540: tags of 200, 250 and 150 give totals 200, 450 and 600, so only
                    // the first two are added, and any later tag is skipped too because the total
                    // only grows.
                    tagsWidth  += tagLayout.getMeasuredWidth();
                    if (tagsWidth<(mType == TYPE_ANSWER_ITEM ?  windowWidth / 2: windowWidth -DenisyUtil.dip2px(20))) {
                        normalHolder.ll_tag_layout.addView(tagLayout);
                    }
                }
            }
            // Appending an empty string turns the count into text; passing the bare number would
            // call the setText overload that takes a string resource id.
            normalHolder.tv_comment.setText( data.getCommentNum()+"");
            // The listener is checked at bind time, so a listener set after items are bound is
            // attached only when those items bind again.
            if (mOnItemClickLitener != null) {
                normalHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickLitener.onItemClick(data);
                    }
                });
            }
        } else {
            vhHeader = (UserInfoAdapter.VHHeader) holder;
            // The header shows whatever setmUserInfo stored most recently.
            mUserInfo = getmUserInfo();
            myImageLoader.displayImage(mUserInfo.getHeadPicUrl(), vhHeader.civ_pic);
            int authType = CommonUtils.getAuthType(mUserInfo.getAuthType(), true);
            if (authType == 0) {
                vhHeader.iv_auth_tag.setVisibility(View.GONE);
            } else {
                vhHeader.iv_auth_tag.setVisibility(View.VISIBLE);
                vhHeader.iv_auth_tag.setImageResource(authType);
            }
            vhHeader.tv_name.setText(mUserInfo.getNickName());
            if(mUserInfo.getSex()!=null) {
                // Sex "2" shows the female icon; any other non-null value shows the male icon.
                // A null value leaves the icon unchanged.
                if( mUserInfo.getSex().equals("2")) {
                    vhHeader.iv_sex.setImageResource(R.mipmap.icon_female);
                }else{
                    vhHeader.iv_sex.setImageResource(R.mipmap.icon_male);
                }
            }
            vhHeader.ll_pets.removeAllViews();
            // The pet list is iterated directly, so it must not be null. Pet views are rebuilt on
            // every header bind after the old ones are removed.
            for (PetData data : mUserInfo.getPetList()) {
                PetsWhiteLayout layout = new PetsWhiteLayout(context);
                layout.setData(data);
                layout.setPadding(10,0,10,0);
                vhHeader.ll_pets.addView(layout);
            }
            // Users who are not authenticated see only the question tab, highlighted, and no tab
            // click listeners are set.
            if (!mUserInfo.isAuth()) {
                vhHeader.tv_question.setTextColor(context.getResources().getColor(R.color.main_color));
                vhHeader.tv_answer.setTextColor(context.getResources().getColor(R.color.main_line));
                vhHeader.tv_answer.setVisibility(View.GONE);
            } else {
                // Each header bind restores the tab highlight from mType, so a tab chosen earlier
                // survives rebinding.
                if(mType == TYPE_ANSWER_ITEM) {
                    changMode(R.id.tv_answer);
                }else{
                    changMode(R.id.tv_question);
                }
                vhHeader.tv_answer.setVisibility(View.VISIBLE);
                vhHeader.tv_answer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changMode(v.getId());
                        // The operate listener is called without a null check, so it must be set
                        // before an authenticated user can click a tab.
                        mOnOperateClickLitener.onAnswerClick();
                    }
                });
                vhHeader.tv_question.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changMode(v.getId());
                        mOnOperateClickLitener.onQuestionClick();
                    }
                });
            }
        }
    }

    /**
     * Any id other than tv_answer selects question mode. Only the tab colours and mType change
     * here; no notify call is made, so items already bound keep their look until they bind again.
     */
    final void changMode(int viewId) {
        if (viewId==R.id.tv_answer) {
            vhHeader.tv_question.setTextColor(context.getResources().getColor(R.color.main_line));
            vhHeader.tv_answer.setTextColor(context.getResources().getColor(R.color.main_color));
            mType = TYPE_ANSWER_ITEM;
        }else{
            vhHeader.tv_question.setTextColor(context.getResources().getColor(R.color.main_color));
            vhHeader.tv_answer.setTextColor(context.getResources().getColor(R.color.main_line));
            mType = TYPE_QUESTION_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the header, so an empty list still shows the header.
        return list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) return TYPE_HEADER;
        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    private T getItem(int position) {
        return list.get(position);
    }

    /**
     * A null collection is ignored. Items are appended after the existing ones, and the full
     * refresh also rebinds the header.
     */
    public void addAll(Collection<? extends T> collection) {
        if (collection != null) {
            list.addAll(collection);
            notifyDataSetChanged();
        }
    }


    /**
     * Returns the live backing list, so edits made through it are not drawn until a notify call.
     */
    public List<T> getData() {
        return list;
    }

    class VHItem extends RecyclerView.ViewHolder {
        public VHItem(View itemView) {
            super(itemView);
        }

        ImageView iv_state;
        TextView tv_title;
        CircleImageView civ_headpic;
        ImageView iv_auth_tag;
        TextView tv_name;
        LinearLayout ll_tag_layout;
        TextView tv_comment;
    }

    //主页头部
    class VHHeader extends RecyclerView.ViewHolder {
        public VHHeader(View itemView) {
            super(itemView);
        }
        CircleImageView civ_pic;
        ImageView iv_auth_tag;
        TextView tv_name;
        ImageView iv_sex;
        HorizontalScrollView hsv_pets;
        LinearLayout ll_pets;
        TextView tv_question;
        TextView tv_answer;
    }

    /**
     * Removes only the items; the header stays, since the count never drops below 1.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.mOnItemClickLitener = onItemClickLitener;
    }

    /**
     * Called with the bound QuestionData when a list item is tapped.
     */
    public interface OnItemClickLitener {
        void onItemClick(QuestionData data);
    }

    /**
     * Called after a header tab click has already switched mode, so mType already holds the new
     * mode inside these callbacks.
     */
    public interface OnOperateClickLitener {
        void onAnswerClick();

        void onQuestionClick();
    }

    public void setOnOperateClickLitener(OnOperateClickLitener onOperateClickLitener) {
        this.mOnOperateClickLitener = onOperateClickLitener;
    }



    public UserData getmUserInfo() {
        return mUserInfo;
    }

    /**
     * Stores the user without refreshing anything; the header shows the new data only after it is
     * rebound, for example after notifyItemChanged(0).
     */
    public void setmUserInfo(UserData mUserInfo) {
        this.mUserInfo = mUserInfo;
    }
}
