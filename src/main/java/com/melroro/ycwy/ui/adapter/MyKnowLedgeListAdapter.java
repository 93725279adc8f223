/*
 * Backs a RecyclerView of knowledge rows that show a picture, title, date and summary, with an
 * edit mode that adds a delete icon and a sliding delete area. Items arrive through addAll and are
 * cast to KnowledgeData during binding. In edit mode, taps on the icon or the row pass the row
 * view to the listener, and changeDelState scrolls that row by the measured width of item_right to
 * expose the delete area, where a tap calls onItemDelClick. The open flag and the remembered
 * current and previous rows are shared by every row, so only one delete area is tracked as open at
 * a time.
 */
package com.melroro.ycwy.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import com.melroro.ycwy.model.KnowledgeData;
import com.melroro.ycwy.util.DenisyUtil;
import com.melroro.ycwy.util.MyImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MyKnowLedgeListAdapter<T> extends RecyclerView.Adapter<MyKnowLedgeListAdapter.ViewHolder> {

	private Context context;
	private MyImageLoader myImageLoader;
	/**
	 * isShow records whether the most recent scroll opened or closed a delete area; preView and
	 * curView are the rows passed to the two latest changeDelState(View) calls.
	 */
	private boolean isShow;
	private View preView;
	private View curView = null;
	/**
	 * Holds the most recently measured width of any holder's item_right and serves as the scroll
	 * offset that opens a row.
	 */
	int tvDelWidth;
	boolean isEdit;
	private int windowWidth;

	private List<T> list;

	OnItemClickLitener mOnItemClickLitener;

	public MyKnowLedgeListAdapter(Context context, boolean isEdit) {
		this.list = new ArrayList<T>();
		this.context = context;
		this.isEdit = isEdit;
		// The context must be an Activity or this cast throws; windowWidth is the first value from
		// DenisyUtil.decodeDisplayMetrics minus DenisyUtil.dip2px(80), and it caps the title width
		// during binding.
		windowWidth = (DenisyUtil.decodeDisplayMetrics((Activity) this.context)[0] -DenisyUtil.dip2px(80));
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
		View v = LayoutInflater.from(context).inflate(R.layout.item_myknowledge_list, parent, false);
		final ViewHolder holder = new ViewHolder(v);
		holder.iv_del = (ImageView) v.findViewById(R.id.iv_del);
		holder.rl_infos = (RelativeLayout) v.findViewById(R.id.rl_infos);
		holder.item_right = (RelativeLayout) v.findViewById(R.id.item_right);
		holder.iv_pic = (ImageView) v.findViewById(R.id.iv_pic);
		holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
		holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
		holder.tv_desc = (TextView) v.findViewById(R.id.tv_desc);
		// A width is known only after layout, so it is read in a posted Runnable; until the first
		// one runs tvDelWidth is 0 and opening a row scrolls nowhere.
		holder.item_right.post(new Runnable() {
			@Override
			public void run() {
				// 测量出删除区域的宽度
				tvDelWidth = holder.item_right.getMeasuredWidth();
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
				// Items must be KnowledgeData or this cast throws ClassCastException; data and
				// position are captured as bound for the click handlers below.
				final KnowledgeData data = (KnowledgeData) getData().get(position);
		if (isEdit) {
			holder.iv_del.setVisibility(View.VISIBLE);
			holder.iv_del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// In edit mode the icon passes the whole row view, which the caller can hand
					// to changeDelState to open that row's delete area.
					mOnItemClickLitener.onItemClick(holder.itemView);
				}
			});
		} else {
			holder.iv_del.setVisibility(View.GONE);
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
		myImageLoader.displayImage(data.getPicUrl(), holder.iv_pic);
		holder.tv_name.setText(data.getTitle());
		if (!isEdit) {
			// Worked example: windowWidth 840 and dip2px(26)=78 give 560 in normal mode, and in
			// edit mode, where the delete icon takes room, (840-78)*2/3 = 508.
			holder.tv_name.setMaxWidth(windowWidth * 2 / 3);
		} else {
			holder.tv_name.setMaxWidth((windowWidth -DenisyUtil.dip2px(26)) * 2 / 3);
		}
		
		if(data.getCreateDate() != null)
		{
			// The day part, before any space: "yyyy-MM-dd HH:mm" and "yyyy-MM-dd" both become
			// "yyyy.MM.dd".
			holder.tv_time.setText(data.getCreateDate().replace("-", ".").split(" ")[0]);
		}
		holder.tv_desc.setText(data.getSummary());
		
		//设置每一个ITem的点击事件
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
			// Scrolling the row content by tvDelWidth slides it left so the trailing delete area
			// comes into view.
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
		// Every position is its own view type, so RecyclerView reuses a holder only for the same
		// position and a row never carries another item's bound state.
		return position;
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	// 自定义的每个Item的点击监听
	public interface OnItemClickLitener {
		void onItemClick(View v);
		
		void onItemClick(KnowledgeData data);

		void onItemDelClick(KnowledgeData data, int pos);
	}

	// ClickListener接口
	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	public static class ViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
		ImageView iv_del;
		RelativeLayout rl_infos;
		RelativeLayout item_right;
		ImageView iv_pic;
		TextView tv_name;
		TextView tv_time;
		TextView tv_desc;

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
