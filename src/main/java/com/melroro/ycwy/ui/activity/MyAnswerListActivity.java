/*
 * Shows the signed-in user's answers as a paged list, with pull-to-refresh, loading of further
 * pages on scroll, and an edit mode for deleting rows. onCreate, onRefresh and the scroll listener
 * all load through getAnswerList. It sends the offset held in start and, on a reply, advances
 * currentPage, recomputes start and totalPage, and fills or clears the adapter. A delete click
 * records the row in delPosition, and delAnswer removes that row from the adapter only after the
 * server confirms the delete.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.http.SelfHttpResponseJsonListener;
import com.melroro.ycwy.model.BaseData;
import com.melroro.ycwy.model.GsonQuestionListData;
import com.melroro.ycwy.model.QuestionData;
import com.melroro.ycwy.ui.adapter.MyQAListAdapter;
import com.melroro.ycwy.util.CommonUtils;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.SelfOkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class MyAnswerListActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	private TextView titleView; // 标题
	private SwipeRefreshLayout swiperefreshLayout;
	private RecyclerView recyclerView;
	MyQAListAdapter myQAListAdapter;
	TextView title_right_text;
	RelativeLayout noResult;
	/**
	 * Offset sent as the start parameter; after each successful reply it is reset to (currentPage
	 * - 1) * limit, so the third page asks from 20.
	 */
	int start = 0;
	int currentPage = 1;
	/**
	 * Page count taken from the last non-empty reply. At -1 the scroll check currentPage >
	 * totalPage is true (1 > -1), so scrolling loads nothing until a first page has arrived.
	 */
	int totalPage = -1;
	private static final int limit = 10;
	boolean flag = true;
	/**
	 * Adapter position of the row whose delete was clicked, read back when the delete reply
	 * succeeds.
	 */
	int delPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getAnswerList reads MyApplication.userData.getId(), so without a user the activity
		// closes before any layout or request is set up.
		if (MyApplication.userData == null) {
			finish();
		} else {
			setContentView(R.layout.activity_my_answer_list);
			initView();
			swiperefreshLayout.setProgressViewOffset(false, 0, 30);
			swiperefreshLayout.setRefreshing(true);
			getAnswerList(false);
		}
	}

	@Override
	protected void initView() {
		titleView = (TextView) findViewById(R.id.title_textview);
		titleView.setText("我的回答");
		
		title_right_text = (TextView) findViewById(R.id.title_right_text);
		title_right_text.setVisibility(View.VISIBLE);
		title_right_text.setText("编辑");
		title_right_text.setTextColor(getResourcesColor(R.color.main_color));
		// The label and the adapter's edit mode are switched together, with isEdit() choosing the
		// direction, so the two stay in step.
		title_right_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myQAListAdapter.isEdit()) {
					title_right_text.setText("编辑");
					myQAListAdapter.setIsEdit(false);
				} else {
					title_right_text.setText("取消");
					myQAListAdapter.setIsEdit(true);
				}
			}
		});

		noResult = (RelativeLayout) findViewById(R.id.no_result);
		noResult.setVisibility(View.GONE);

		swiperefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
		swiperefreshLayout.setOnRefreshListener(this);

		recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
		recyclerView.setHasFixedSize(true);
		// 设置RecyclerView 布局
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// 设置适配器
		myQAListAdapter = new MyQAListAdapter(this, true, false,false);
		myQAListAdapter.setOnItemClickLitener(new MyQAListAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(QuestionData question) {
				Intent intent = new Intent(MyAnswerListActivity.this, QuestionDetailActivity.class);
				intent.putExtra("questionId",question.getId());
				startActivity(intent);
			}

			@Override
			public void onItemClick(View view) {
				myQAListAdapter.changeDelState(view);
			}

			@Override
			public void onItemDelClick(QuestionData question,int position) {
				delPosition = position;
				delAnswer(question.getAnswerId());
			}
		});

		recyclerView.setAdapter(myQAListAdapter);

		//设置滚动事件
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
				//如果滑动到了底部四个item时
				if (layoutManager.findLastVisibleItemPosition() >= recyclerView.getLayoutManager().getItemCount() -4) {
					//如果Y轴有移动
					if (dy > 0) {
						// Stops after the last page: with 23 answers totalPage is 3, and after
						// three loads currentPage is 4.
						if (currentPage > totalPage) {
							return;
						}
						//请求
						getAnswerList(true);
					}
				}
				super.onScrolled(recyclerView, dx, dy);
			}
		});
	}

	final void getAnswerList(final boolean loaderMore) {
		// flag is cleared while a request is in flight so repeated scroll events send no duplicate
		// requests. It is set again when a reply arrives or the request errors.
		if (flag) {
			flag = false;
			Map<String, String> formBody = new HashMap<>();
			formBody.put("start",start + "");
			formBody.put("userId", MyApplication.userData.getId());
			SelfOkHttpUtils.sendGetWithParam(tagName, "http://app.example/api/userCenter/answerList", formBody, new SelfHttpResponseJsonListener<GsonQuestionListData>() {
				@Override
				public void onResponseResult(GsonQuestionListData data) {
					if (data.isSuccess()) {
						// Paging advances on every successful reply, even one with no rows.
						currentPage++;
						start = (currentPage-1)*limit;
						flag = true;
						if (data.getExtra().size() > 0) {
							noResult.setVisibility(View.GONE);
							if (!loaderMore) {
								myQAListAdapter.clear();
							}
							// Rounds up: a total of 23 gives 23/10 + 1 = 3 pages, and a total of
							// 20 gives exactly 2.
							totalPage = data.getTotal() % limit == 0 ? data.getTotal()/limit : data.getTotal()/limit + 1;
							myQAListAdapter.addAll(data.getExtra());
						}else {
							// An empty reply while loading more leaves the list as it is; only a
							// first-page load empties the list and shows the no-result view.
							if (!loaderMore) {
								myQAListAdapter.clear();
								CommonUtils.setNothingView(noResult);
								noResult.setVisibility(View.VISIBLE);
							}
						}
					} else {
						flag = true;
						CommonUtils.setNothingView(noResult);
						ToastUtils.show(data.getRetmsg());
					}
					// Ends the spinner on both branches; onResponseError does the same.
					stopLoad();
				}

				@Override
				public void onResponseError(String exception) {
					flag = true;
					CommonUtils.setNothingView(noResult);
					stopLoad();
				}
			});
		}
	}

	@Override
	public void onRefresh() {
		// A refresh waits until the pending page has answered, so the paging stays with it.
		if (!flag) {
			return;
		}
		swiperefreshLayout.setRefreshing(true);
		start = 0;
		currentPage = 1;
		getAnswerList(false);
	}

	/**
	 * 停止加载
	 */
	final void stopLoad() {
		swiperefreshLayout.setRefreshing(false);
	}

	final void delAnswer(String replyId) {
		showProgressDialog();
		Map<String, String> formBody = new HashMap<>();
		formBody.put("replyId", replyId);
		//在调用参数的网络请求方法前，调用这个方法，调用完上面的方法后，调用dismiss方法
		OkHttpUtils.sendPostParam(tagName, "http://app.example/api/question/reply/delete", formBody, new HttpResponseJsonListener<BaseData>(progressDialog) {
			@Override
			public void onResponseResult(BaseData data) {
				dismissProgressDialog();
				if (data.isSuccess()) {
					ToastUtils.show("删除评论成功");
					// Removal uses delPosition from the last delete click and edits the adapter's
					// data list directly, then notifyDataSetChanged redraws the whole list.
					myQAListAdapter.changeDelState();
					myQAListAdapter.getData().remove(delPosition);
					myQAListAdapter.notifyDataSetChanged();
				} else {
					ToastUtils.show(data.getRetmsg());
				}
			}
		});
	}

}
