/*
 * Backs a RecyclerView of question rows showing a title, an optional date, optional asker details
 * with an authentication badge, keyword tags and a comment count. Constructor flags fix whether
 * asker details and dates appear, while edit mode can be switched later with setIsEdit. Items are
 * cast to QuestionData during binding. In edit mode, taps on the delete icon or the row pass the
 * row view to the listener, changeDelState scrolls that row by the measured width of item_right,
 * and a tap on that area calls onItemDelClick. The open flag and the current and previous rows are
 * shared across all rows.
 */
package com.melroro.ycwy.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melroro.ycwy.R;
import com.melroro.ycwy.model.QuestionData;
import com.melroro.ycwy.ui.widget.CircleImageView;
import com.melroro.ycwy.ui.widget.TagLayout;
import com.melroro.ycwy.util.CommonUtils;
import com.melroro.ycwy.util.DateUtils;
import com.melroro.ycwy.util.DenisyUtil;
import com.melroro.ycwy.util.MyImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MyQAListAdapter<T> extends RecyclerView.Adapter<MyQAListAdapter.ViewHolder> {

	private Context context;
	private MyImageLoader myImageLoader;
	private boolean isShow;
	/**
	 * Both are fixed at construction: isAnswer shows the asker's picture, name and badge, and
	 * hasTime shows the date and sets an explicit title width.
	 */
	private boolean isAnswer;
	private boolean hasTime;
	/**
	 * The rows passed to the two latest changeDelState(View) calls, used to close an open delete
	 * area before another opens.
	 */
	private View preView;
	private View curView = null;
	/**
	 * Most recently measured width of any holder's item_right, used as the scroll offset that
	 * opens a row.
	 */
	int tvDelWidth;
	boolean isEdit;
	private int maxTagsWidth;
	private int titleWidth;

	private List<T> list;

	OnItemClickLitener mOnItemClickLitener;

	public MyQAListAdapter(Context context, boolean isAnswer, boolean isEdit, boolean hasTime) {
		this.list = new ArrayList<T>();
		this.context = context;
		this.isAnswer = isAnswer;
		this.isEdit = isEdit;
		this.hasTime = hasTime;
		// The context must be an Activity. titleWidth is the first decodeDisplayMetrics value
		// minus 20dp. A third of it (maxTagsWidth) is the width budget for tags.
		this.titleWidth = DenisyUtil.decodeDisplayMetrics((Activity) this.context)[0] - DenisyUtil.dip2px(20);
		maxTagsWidth = titleWidth / 3;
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
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.item_myqa_list, parent, false);
		final ViewHolder holder = new ViewHolder(v);
		holder.iv_del = (ImageView) v.findViewById(R.id.iv_del);
		holder.rl_infos = (RelativeLayout) v.findViewById(R.id.rl_infos);
		holder.item_right = (RelativeLayout) v.findViewById(R.id.item_right);
		holder.tv_time = (TextView) v.findViewById(R.id.tv_time); // 创建时间
		holder.tv_title = (TextView) v.findViewById(R.id.tv_title); // 标题
		holder.civ_headpic = (CircleImageView) v.findViewById(R.id.civ_headpic);
		holder.iv_auth_tag = (ImageView) v.findViewById(R.id.iv_auth_tag);
		holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
		holder.ll_tag_layout = (LinearLayout) v.findViewById(R.id.ll_tag_layout);
		holder.tv_comment = (TextView) v.findViewById(R.id.tv_comment);
		// Before layout getWidth returns 0, so this first read gives 0 and the posted Runnable
		// reads the width again once the row has been laid out.
		tvDelWidth = holder.item_right.getWidth();
		holder.item_right.post(new Runnable() {
			@Override
			public void run() {
				// 测量出删除区域的宽度
				tvDelWidth = holder.item_right.getWidth();
			}
		});

		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		// Items must be QuestionData or this cast throws ClassCastException; data and position are
		// captured for the click handlers.
		final QuestionData data = (QuestionData) getData().get(position);
		if (isEdit) {
			holder.iv_del.setVisibility(View.VISIBLE);
			holder.iv_del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnItemClickLitener.onItemClick(holder.itemView);
				}
			});
		} else {
			holder.iv_del.setVisibility(View.GONE);
		}
		if (hasTime) {
			holder.tv_time.setVisibility(View.VISIBLE);
			// A null or empty date blanks the field rather than leaving earlier text in it.
			if (data.getCreateDate() == null || data.getCreateDate().equals("")) {
				holder.tv_time.setText("");
			} else {
				// DateUtils renders the stored date with the pattern yyyy.MM.dd.
				holder.tv_time.setText(DateUtils.getTimeFormatText(data.getCreateDate(), "yyyy.MM.dd"));
			}
			if (isEdit) {
				// Worked example with titleWidth 1000 and dip2px(26)=78: edit mode gives
				// (1000-78)/3*2 = 307*2 = 614, normal mode 1000/3*2 = 333*2 = 666, since the
				// division truncates before doubling.
				RelativeLayout.LayoutParams tvparams = new RelativeLayout.LayoutParams((titleWidth - DenisyUtil.dip2px(26))/ 3 * 2, LayoutParams.WRAP_CONTENT);
				holder.tv_title.setLayoutParams(tvparams);
			} else {
				RelativeLayout.LayoutParams tvparams = new RelativeLayout.LayoutParams(titleWidth / 3 * 2, LayoutParams.WRAP_CONTENT);
				holder.tv_title.setLayoutParams(tvparams);
			}
		} else {
			// Without a date the title keeps the width given in the layout file.
			holder.tv_time.setVisibility(View.GONE);
		}

		LinearLayout.LayoutParams rlparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		holder.rl_infos.setLayoutParams(rlparams);

		// The delete area gets a fixed width of 200 pixels, and that measured width becomes
		// tvDelWidth.
		LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(200, LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(ip);
		holder.item_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is the index at bind time, not re-read when the click happens.
				mOnItemClickLitener.onItemDelClick(data, position);
			}

		});

		holder.tv_title.setText(data.getTitle());
		if (isAnswer) { // 回答过的问题列表，显示用户信息
			holder.civ_headpic.setVisibility(View.VISIBLE);
			holder.tv_name.setVisibility(View.VISIBLE);
			myImageLoader.displayImage(data.getHeadPicUrl(), holder.civ_headpic);
			holder.tv_name.setText(data.getNickName());
			// The result is used as a drawable resource id, with 0 meaning no badge is shown.
			int authType = CommonUtils.getAuthType(data.getAuthType(), false);
			if (authType == 0) {
				holder.iv_auth_tag.setVisibility(View.GONE);
			} else {
				holder.iv_auth_tag.setVisibility(View.VISIBLE);
				holder.iv_auth_tag.setImageResource(authType);
			}
		} else { // 提问列表，不显示用户信息
			holder.civ_headpic.setVisibility(View.GONE);
			holder.tv_name.setVisibility(View.GONE);
			holder.iv_auth_tag.setVisibility(View.GONE);
		}

		// 动态设置标签
		holder.ll_tag_layout.removeAllViews();
		// Tags from an earlier bind were removed just above; keyWord is a comma-separated list,
		// and a null or empty one leaves the tag row empty.
		if (data.getKeyWord() != null && !data.getKeyWord().equals("")) {
			String tags[] = data.getKeyWord().split(",");
			int totalWidht = 0;
			for (String tag : tags) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// Each tag gets a 10-pixel right margin and is centred in the row.
				params.setMargins(0, 0, 10, 0);
				params.gravity = Gravity.CENTER;
				TagLayout tagLayout = new TagLayout(context);
				tagLayout.setBgColor(context.getResources().getColor(R.color.main_color));
				tagLayout.setName(tag);
				tagLayout.setLarge(false);
				tagLayout.setLayoutParams(params);
				totalWidht += tagLayout.getMeasuredWidth();
				// A tag is added only while the running total stays below maxTagsWidth. The total
				// only grows, so once it passes the limit, every later tag is skipped.
				if (totalWidht < maxTagsWidth) {
					// Example: with maxTagsWidth 333 and tag widths 150, 150 and 100, the totals
					// 150 and 300 add the first two tags and 400 drops the third.
					holder.ll_tag_layout.addView(tagLayout);
				}
			}
		}
		// Concatenating with an empty string makes setText always receive text.
		holder.tv_comment.setText("" + data.getCommentNum());

		if (mOnItemClickLitener != null) {
			// A listener set after binding reaches a row only once it is bound again; normal mode
			// delivers the item data, edit mode the tapped row view.
			holder.itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isEdit) {
						mOnItemClickLitener.onItemClick(data);
					} else {
						mOnItemClickLitener.onItemClick(v);
					}
				}
			});
		}
	}

	/**
	 * 切换侧滑删除view的显示状态
	 * 
	 * @param curView
	 */
	public void changeDelState(View curView) {
		// Case trace: with nothing open the new row opens; tapping the open row again closes it;
		// tapping a different row closes the previous one and opens the new one.
		this.preView = this.curView;
		this.curView = curView;
		if (isShow) {
			if (preView == this.curView) {
				hiddenRightItem(this.curView);
			} else {
				hiddenRightItem(preView);
				showRightItem(this.curView);
			}
		} else {
			showRightItem(curView);
		}
	}

	/**
	 * Closes whichever of the last two rows may be open and does nothing when none is; the
	 * remembered rows are kept.
	 */
	public void changeDelState( ) {
		if (isShow) { // 当前已经打开
			if (curView != null) {
				hiddenRightItem(curView);
			}
			if (preView != null) {
				hiddenRightItem(preView);
			}
		}
	}

	// 显示删除按钮
	private void showRightItem(View view) {
		// Scrolling the row content by tvDelWidth slides it left so the trailing delete area comes
		// into view.
		view.scrollTo(tvDelWidth, 0);
		isShow = true;
	}

	// 隐藏删除按钮
	private void hiddenRightItem(View view) {
		view.scrollTo(0, 0);
		isShow = false;
	}

	@Override
	public int getItemViewType(int position) {
		// Every position is its own view type, so a holder is reused only for the same position
		// and tags or widths never leak between items.
		return position;
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	// 自定义的每个Item的点击监听
	public interface OnItemClickLitener {
		/**
		 * Receives the row view in edit mode, from either the row or its delete icon, so the
		 * caller can open that row's delete area.
		 */
		void onItemClick(View v);

		void onItemClick(QuestionData data);

		/**
		 * Called from the delete area with the item and its bind-time position.
		 */
		void onItemDelClick(QuestionData data, int pos);
	}

	// ClickListener接口
	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	public static class ViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
		ImageView iv_del;
		RelativeLayout rl_infos;
		RelativeLayout item_right;
		TextView tv_time;
		TextView tv_title;
		CircleImageView civ_headpic;
		ImageView iv_auth_tag;
		TextView tv_name;
		LinearLayout ll_tag_layout;
		TextView tv_comment;

		public ViewHolder(View view) {
			super(view);
		}
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setIsEdit(boolean isEdit) {
		// Any open row is closed before all rows rebind, so icon visibility, title width and click
		// behaviour follow the new mode.
		this.isEdit = isEdit;
		if (isShow) {
			hiddenRightItem(curView);
		}
		notifyDataSetChanged();
	}
}
