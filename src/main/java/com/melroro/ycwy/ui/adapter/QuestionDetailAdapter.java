/*
 * Feeds a RecyclerView that shows one question as a header row followed by its answers, each
 * answer carrying its own list of nested comments. Position 0 is always the header built from the
 * held QuestionData, and positions 1..n map to list entries 0..n-1, which item binding casts to
 * AnswerData. Question and answer bodies both go through parseContent, which splits their HTML at
 * image tags into text views and tappable image views. Taps are not handled here but passed to the
 * OnItemClickLitener set by the caller, and praiseIdList decides which answers are drawn as
 * already praised.
 */
package com.melroro.ycwy.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.easeui.utils.EaseSmileUtils;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.model.AnswerData;
import com.melroro.ycwy.model.PetData;
import com.melroro.ycwy.model.QuestionData;
import com.melroro.ycwy.ui.activity.DragImageActivity;
import com.melroro.ycwy.ui.activity.UserInfoActivity;
import com.melroro.ycwy.ui.widget.CircleImageView;
import com.melroro.ycwy.ui.widget.PetsLayout;
import com.melroro.ycwy.util.CommonUtils;
import com.melroro.ycwy.util.DateUtils;
import com.melroro.ycwy.util.DenisyUtil;
import com.melroro.ycwy.util.MyImageLoader;
import com.melroro.ycwy.util.URLImageGetter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * T is generic, but item binding casts each entry to AnswerData, so in practice only AnswerData
 * lists can be bound.
 */
public class QuestionDetailAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View type returned for position 0 only; every other position is TYPE_ITEM.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    Context context;
    QuestionData mQuestionData;
    /**
     * Answers only; the header is not stored here, so adapter positions are offset by one from
     * indices in this list.
     */
    private List<T> list = new ArrayList<>();
    private List<String> praiseIdList = new ArrayList<>();//点赞的答案Id
    /**
     * Shared by avatars and inline content images, with the default picture as placeholder.
     */
    private MyImageLoader myImageLoader;
    /**
     * Every click handler calls this without a null check, so it must be set before the user can
     * tap a row.
     */
    OnItemClickLitener mOnItemClickLitener;

    /**
     * Starts with an empty praised-id list, so every answer shows the not-yet-praised state until
     * setPraiseIdList is called.
     */
    public QuestionDetailAdapter(Context context, QuestionData data) {
        this.context = context;
        this.mQuestionData = data;
        myImageLoader = new MyImageLoader(R.mipmap.pic_default);
    }

    /**
     * Keeps the caller's list reference as is, so ids the caller adds later are seen on the next
     * bind.
     */
    public QuestionDetailAdapter(Context context, QuestionData data, List<String> praiseIdList) {
        this.context = context;
        this.mQuestionData = data;
        this.praiseIdList = praiseIdList;
        myImageLoader = new MyImageLoader(R.mipmap.pic_default);
    }

    /**
     * Any viewType other than TYPE_ITEM gets the header layout; each view is looked up once here
     * and cached in the holder so binding does no lookups.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.item_question_detail, parent, false);
            holder = new VHItem(inflate);
            ((VHItem) holder).civ_owner_pic = (CircleImageView) inflate.findViewById(R.id.civ_owner_pic);
            ((VHItem) holder).iv_vip = (ImageView) inflate.findViewById(R.id.iv_vip);
            ((VHItem) holder).tv_owner_name = (TextView) inflate.findViewById(R.id.tv_owner_name);
            ((VHItem) holder).tv_owner_time = (TextView) inflate.findViewById(R.id.tv_owner_time);
            ((VHItem) holder).tv_owner_location = (TextView) inflate.findViewById(R.id.tv_owner_location);
            ((VHItem) holder).tv_question = (LinearLayout) inflate.findViewById(R.id.tv_question);
            ((VHItem) holder).tv_del = (TextView) inflate.findViewById(R.id.tv_del);
            ((VHItem) holder).tv_report = (TextView) inflate.findViewById(R.id.tv_report);
            ((VHItem) holder).tv_share = (TextView) inflate.findViewById(R.id.tv_share);
            ((VHItem) holder).tv_up = (TextView) inflate.findViewById(R.id.tv_up);
            ((VHItem) holder).tv_comment = (TextView) inflate.findViewById(R.id.tv_comment);
            ((VHItem) holder).ll_comment_container = (LinearLayout) inflate.findViewById(R.id.ll_comment_container);

        } else {
            View inflate = LayoutInflater.from(context).inflate(R.layout.question_header_layout, parent, false);
            holder = new VHHeader(inflate);
            ((VHHeader) holder).tv_title = (TextView) inflate.findViewById(R.id.tv_title);
            ((VHHeader) holder).iv_vip = (ImageView) inflate.findViewById(R.id.iv_vip);
            ((VHHeader) holder).civ_owner_pic = (CircleImageView) inflate.findViewById(R.id.civ_owner_pic);
            ((VHHeader) holder).tv_owner_name = (TextView) inflate.findViewById(R.id.tv_owner_name);
            ((VHHeader) holder).tv_owner_time = (TextView) inflate.findViewById(R.id.tv_owner_time);
            ((VHHeader) holder).tv_owner_location = (TextView) inflate.findViewById(R.id.tv_owner_location);
            ((VHHeader) holder).tv_question = (LinearLayout) inflate.findViewById(R.id.tv_question);
            ((VHHeader) holder).hsv_pets = (LinearLayout) inflate.findViewById(R.id.hsv_pets);
            ((VHHeader) holder).rl_bar = (RelativeLayout) inflate.findViewById(R.id.rl_bar);
            ((VHHeader) holder).tv_doctor_tag = (TextView) inflate.findViewById(R.id.tv_doctor_tag);
            ((VHHeader) holder).tv_answer = (TextView) inflate.findViewById(R.id.tv_answer);
            ((VHHeader) holder).no_answer_text = (TextView) inflate.findViewById(R.id.no_answer_text);
        }
        return holder;
    }

    /**
     * Holds the most recently bound header holder; it is reassigned each time position 0 is bound.
     */
    VHHeader vhHeader;

    /**
     * Position is captured by the click listeners as it was at bind time, so callbacks report the
     * position of the last bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {

        if (getItemViewType(position) == TYPE_ITEM) {
            final VHItem holder = (VHItem) h;


            // Subtract one for the header row: adapter position 1 reads list index 0.
            final AnswerData data = (AnswerData) list.get(position - 1);

            myImageLoader.displayImage(data.getReplyHeaderPic(), holder.civ_owner_pic);

            // Opens the profile of the answer's author, passing the reply user id under the
            // "userId" extra.
            holder.civ_owner_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    intent.putExtra("userId", data.getReplyUserId());
                    context.startActivity(intent);
                }
            });

            // 处理认证
            int resId = CommonUtils.getAuthType(data.getAuthType(), false);
            // getAuthType returns 0 when there is no badge for this auth type, and the badge view
            // is hidden.
            if (resId == 0) {
                holder.iv_vip.setVisibility(View.GONE);
            } else {
                holder.iv_vip.setVisibility(View.VISIBLE);
                holder.iv_vip.setImageResource(resId);
            }

            holder.tv_owner_name.setText(data.getReplyNickName());
            // When the date is null or empty the time text is not touched, so a recycled holder
            // keeps whatever text it had before.
            if (data.getCreateDate() != null && !data.getCreateDate().equals("")) {
                String date = DateUtils.date2String(data.getCreateDate(), "MM/dd HH:mm");
                holder.tv_owner_time.setText(date);
            }

            // The location is a fixed string here, not taken from the answer data.
            holder.tv_owner_location.setText("山东 济南");

            parseContent(holder.tv_question, data.getContent());


            // Only the logged-in author of an answer sees delete; everyone else, including
            // logged-out users, sees report instead.
            if (MyApplication.userData != null && data.getReplyUserId().equals(MyApplication.userData.getId())) {
                holder.tv_del.setVisibility(View.VISIBLE);
                holder.tv_report.setVisibility(View.GONE);
                holder.tv_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickLitener.onAnswerDel(data, position);
                    }
                });
            } else {
                holder.tv_del.setVisibility(View.GONE);
                holder.tv_report.setVisibility(View.VISIBLE);
                holder.tv_report.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickLitener.onReportClick(data, position);

                    }
                });
            }

            holder.tv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onShareClick(data, position);
                }
            });

            final Drawable drawable;
            // An answer whose id is in praiseIdList shows the praised label, colour and icon, and
            // its click listener is cleared so it cannot be praised again from this row.
            if (praiseIdList.contains(data.getId())) {
                holder.tv_up.setText("已赞（" + data.getPraiseNum() + "）");
                holder.tv_up.setTextColor(context.getResources().getColor(R.color.main_color));
                drawable = context.getResources().getDrawable(R.mipmap.icon_bset_1);
                holder.tv_up.setOnClickListener(null);
            } else {
                holder.tv_up.setText("点赞（" + data.getPraiseNum() + "）");
                holder.tv_up.setTextColor(context.getResources().getColor(R.color.text_level_three));
                drawable = context.getResources().getDrawable(R.mipmap.icon_bset);
                holder.tv_up.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickLitener.onUpClick(data, position);
                    }
                });
            }

            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its intrinsic minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tv_up.setCompoundDrawables(drawable, null, null, null);
            holder.tv_up.setCompoundDrawablePadding(DenisyUtil.dip2px(5));


            holder.tv_comment.setText("评论（" + data.getCommentNum() + "）");
            holder.tv_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onCommentItemClick(data, position);
                }
            });

            // 评论布局
            holder.ll_comment_container.removeAllViews();
            // The container is emptied first because recycled holders still hold the previous
            // answer's comment views; each child then becomes one TextView that reports both the
            // parent answer and the child on tap.
            for (final AnswerData child : data.getChildren()) {
                // 文字
                TextView textView = new TextView(context);
                textView.setPadding(10, 5, 10, 5);
                textView.setTextSize(14);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickLitener.onCommentAnswerItemClick(data, child, position);
                    }
                });

                String name = "";
                // Type 1 shows just "name:"; any other type shows the reply form naming both the
                // replier and the target.
                if (child.getType() == 1) {
                    name = child.getReplyNickName() + ":";
                } else {
                    name = child.getReplyNickName() + " 回复 " + child.getTargetNickName() + ":";
                }

                // The full text is passed together with its prefix, content, type and the user ids
                // involved (including the parent answer's author) so the helper can build a
                // spannable with smileys and styled names.
                textView.setText(EaseSmileUtils.getSmiledText(context, name + child.getContent(), name, child.getContent(), child.getType(), child.getReplyUserId(), child.getReplyNickName(), child.getTargetUserId(), data.getReplyUserId()), TextView.BufferType.SPANNABLE);
                holder.ll_comment_container.addView(textView);

            }

            Log.e("List", "position == " + position);
            // position equals list.size() only for the last answer: with 3 answers the item count
            // is 4 and position 3 gets 5dp top and 50dp bottom padding, while the other rows get
            // 10dp side padding instead.
            if (position == list.size()) {
                Log.e("List", "position == list.size()");
                holder.itemView.setPadding(0, DenisyUtil.dip2px(5), 0, DenisyUtil.dip2px(50));
            } else {
                holder.itemView.setPadding(DenisyUtil.dip2px(10), 0, DenisyUtil.dip2px(10), 0);
            }
        } else {
            vhHeader = (VHHeader) h;

            // Reads the field through its getter, so a question set with setmQuestionData shows on
            // the next header bind.
            mQuestionData = getmQuestionData();
            vhHeader.tv_title.setText(mQuestionData.getTitle());
            myImageLoader.displayImage(mQuestionData.getHeadPicUrl(), vhHeader.civ_owner_pic);

            // 处理认证
            int resId = CommonUtils.getAuthType(mQuestionData.getAuthType(), false);
            if (resId == 0) {
                vhHeader.iv_vip.setVisibility(View.GONE);
            } else {
                vhHeader.iv_vip.setVisibility(View.VISIBLE);
                vhHeader.iv_vip.setImageResource(resId);
            }

            vhHeader.civ_owner_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    intent.putExtra("userId", mQuestionData.getUserId());
                    context.startActivity(intent);
                }
            });

            vhHeader.tv_owner_name.setText(mQuestionData.getNickName());
            if (mQuestionData.getCreateDate() != null && !mQuestionData.getCreateDate().equals("")) {
                String date = DateUtils.date2String(mQuestionData.getCreateDate(),
                        "yyyy/MM/dd HH:mm");
                vhHeader.tv_owner_time.setText(date);
            }

            vhHeader.tv_owner_location.setText("山东 济南");

            parseContent(vhHeader.tv_question, mQuestionData.getContent());

            // With at least one answer the tag is shown and the "no answer" text hidden; the
            // answer button appears only for a logged-in user whose authType is nonzero and who is
            // not the question's author.
            if (list.size() > 0) {
                vhHeader.tv_doctor_tag.setVisibility(View.VISIBLE);
                if (MyApplication.userData != null && MyApplication.userData.getAuthType() != 0 && !MyApplication.userData.getId().equals(mQuestionData.getUserId())) {
                    vhHeader.tv_answer.setVisibility(View.VISIBLE);
                } else {
                    vhHeader.tv_answer.setVisibility(View.GONE);
                }
                vhHeader.no_answer_text.setVisibility(View.GONE);
            } else {
                vhHeader.tv_answer.setVisibility(View.GONE);
                vhHeader.tv_doctor_tag.setVisibility(View.GONE);
                vhHeader.no_answer_text.setVisibility(View.VISIBLE);
            }

            // Pet views are rebuilt from scratch on every header bind, one PetsLayout per pet in
            // order.
            vhHeader.hsv_pets.removeAllViews();
            for (PetData pet : mQuestionData.getPetList()) {

                PetsLayout mPetsLayout = new PetsLayout(context);
                mPetsLayout.setData(pet);

                vhHeader.hsv_pets.addView(mPetsLayout);

            }

            // Answering the question is delegated to the listener with the whole QuestionData.
            vhHeader.tv_answer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 回复作者
                    mOnItemClickLitener.onCommentClick(mQuestionData);
                }
            });

        }
    }


    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty answer list still yields one row.
        return list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * Replaces the layout's children with alternating TextViews and ImageViews; null or empty
     * content leaves the layout empty.
     */
    private void parseContent(final LinearLayout linearLayout, String content) {
        linearLayout.removeAllViews();

        if (!TextUtils.isEmpty(content)) {
            // Each pass handles the text before the next "<img src=" tag, then the tag itself,
            // then searches the remainder again.
            int index = content.indexOf("<img src=");
            while (index >= 0) {
                TextView t = new TextView(context);
                String subStr = content.substring(0, index);
                // Text before the tag is rendered as HTML, with URLImageGetter fetching any images
                // Html.fromHtml still meets.
                t.setText(Html.fromHtml(subStr, new URLImageGetter(context, t),
                        null));
                linearLayout.addView(t);

                try {
                    // From here content starts at the tag. For "a<img src='u.png'/>b" the tag body
                    // up to "/>" is "<img src='u.png'", the URL between its first and last single
                    // quote is "u.png", and content becomes "b".
                    content = content.substring(index);
                    int index_end = content.indexOf("/>");
                    String image = content.substring(0, index_end);
                    // A tag without "/>" or without a single-quoted URL makes substring throw,
                    // which ends the loop.
                    final String url = image.substring(image.indexOf("'") + 1, image.lastIndexOf("'"));

                    ImageView iv = new ImageView(context);
                    // The URL travels in the view's tag so the click handler can open it in the
                    // image viewer as a one-item list.
                    iv.setTag(url);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, DragImageActivity.class);


                            ArrayList<String> list = new ArrayList<>();
                            list.add((String) v.getTag());
                            intent.putStringArrayListExtra("imgList", list);

                            context.startActivity(intent);
                        }
                    });
                    myImageLoader.displayImage(url, iv);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    layoutParams.gravity = Gravity.LEFT;
                    iv.setLayoutParams(layoutParams);
                    linearLayout.addView(iv);
                    // After a successful parse "/>" cannot be at index 0 because content still
                    // starts with "<img src=", so this skips the tag plus its two closing
                    // characters.
                    index_end = content.indexOf("/>");
                    if (index_end > 0) {
                        index_end += 2;
                        content = content.substring(index_end);
                    }
                    index = content.indexOf("<img src=");
                } catch (Exception ex) {
                    break;
                }
            }
            // Only this trailing text view gets the colour, size and line spacing; the text views
            // before images use defaults.
            TextView t = new TextView(context);
            t.setTextColor(context.getResources().getColor(R.color.color_11));
            t.setTextSize(14);
            t.setLineSpacing(3, 1.2f);

            t.setText(Html.fromHtml(content, new URLImageGetter(
                    context, t), null));
            linearLayout.addView(t);
        }
    }

    /**
     * Only adapter position 0 is the header.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Takes a raw list index, not an adapter position, so callers must subtract the header offset
     * themselves.
     */
    private T getItem(int position) {
        return list.get(position);
    }


    /**
     * A null collection is ignored; otherwise items are appended after existing answers and the
     * whole list, header included, is rebound.
     */
    public void addAll(Collection<? extends T> collection) {
        if (collection != null) {
            list.addAll(collection);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the backing list itself; callers that change it must notify the adapter themselves.
     */
    public List<T> getData() {
        return list;
    }


    class VHItem extends RecyclerView.ViewHolder {

        CircleImageView civ_owner_pic;
        ImageView iv_vip;
        TextView tv_owner_name;
        TextView tv_owner_time;
        TextView tv_owner_location;
        LinearLayout tv_question;
        LinearLayout ll_comment_container;

        TextView tv_report;
        TextView tv_share;
        TextView tv_comment;
        TextView tv_up;
        TextView tv_del;

        public VHItem(View itemView) {
            super(itemView);
        }
    }

    class VHHeader extends RecyclerView.ViewHolder {
        CircleImageView civ_owner_pic;
        TextView tv_title;
        ImageView iv_vip;
        TextView tv_owner_name;
        TextView tv_owner_time;
        TextView tv_owner_location;
        LinearLayout tv_question;
        LinearLayout hsv_pets;
        RelativeLayout rl_bar;
        TextView tv_doctor_tag;
        TextView tv_answer;
        TextView no_answer_text;

        public VHHeader(View itemView) {
            super(itemView);
        }


    }

    /**
     * Removes all answers but keeps the header, so one row remains and it switches to the
     * no-answer state on rebind.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces any earlier listener; all rows read the field at click time, so already-bound rows
     * use the new one.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Every answer callback receives the adapter position captured at bind time, which is one more
     * than the answer's index in the list.
     */
    public interface OnItemClickLitener {

        void onCommentItemClick(AnswerData answerData, int position);

        void onUpClick(AnswerData answerData, int position);

        void onShareClick(AnswerData answerData, int position);

        void onReportClick(AnswerData answerData, int position);

        /**
         * Fired when one comment line under an answer is tapped, with the answer as parent and the
         * tapped comment as child.
         */
        void onCommentAnswerItemClick(AnswerData parent, AnswerData child, int position);

        void onAnswerDel(AnswerData answerData, int position);

        void onCommentClick(QuestionData questionData);
    }

    /**
     * Returns the question the header binds from.
     */
    public QuestionData getmQuestionData() {
        return mQuestionData;
    }

    /**
     * Changes only the stored question; the header shows it after the next bind of position 0.
     */
    public void setmQuestionData(QuestionData mQuestionData) {
        this.mQuestionData = mQuestionData;
    }

    public List<String> getPraiseIdList() {
        return praiseIdList;
    }

    /**
     * Swaps in a new list by reference without notifying, so rows show the new praised state only
     * after they are bound again.
     */
    public void setPraiseIdList(List<String> praiseIdList) {
        this.praiseIdList = praiseIdList;
    }
}
