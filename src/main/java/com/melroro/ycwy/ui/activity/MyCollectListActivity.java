/*
 * Shows the user's collected items in two tabs, questions and knowledge entries, each with its own
 * adapter inside one RecyclerView, plus pull-to-refresh, scroll paging and deletion in edit mode.
 * mType selects the tab. getCollectList sends it as the type parameter, picks the reply parser for
 * that tab and attaches the matching adapter. start, currentPage, totalPage and flag are shared by
 * both tabs, so changMode and onRefresh reset the offset and page before loading the first page. A
 * delete click stores the row in delPosition and calls delCollect, which on success removes that
 * row from the current tab's adapter.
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
import com.melroro.ycwy.model.BaseData;
import com.melroro.ycwy.model.GsonKnowledgeListData;
import com.melroro.ycwy.model.GsonQuestionListData;
import com.melroro.ycwy.model.KnowledgeData;
import com.melroro.ycwy.model.QuestionData;
import com.melroro.ycwy.ui.adapter.MyKnowLedgeListAdapter;
import com.melroro.ycwy.ui.adapter.MyQAListAdapter;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class MyCollectListActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	private TextView titleView; // 标题
	private TextView tv_qa;
	private TextView tv_knowledge;
	private TextView tv_qa_line;
	private TextView tv_knowledge_line;
	private SwipeRefreshLayout swiperefreshLayout;
	private RecyclerView recyclerView;
	MyQAListAdapter myQAListAdapter;
	MyKnowLedgeListAdapter myKnowLedgeListAdapter;
	/**
	 * Offset sent as start; after each successful reply it becomes (currentPage - 1) * limit, e.g.
	 * 10 once the first page has arrived.
	 */
	int start = 0;
	int currentPage = 1;
	/**
	 * Rounded-up page count from the last non-empty reply. Its initial -1 keeps scroll loading off
	 * until then, since 1 > -1.
	 */
	int totalPage = -1;
	private static final int limit = 10;
	private final int TYPE_QA = 1;
	private final int TYPE_KNOWLEDGE = 2;
	/**
	 * Current tab, TYPE_QA or TYPE_KNOWLEDGE. It is sent to the server and read again by
	 * delCollect when a delete reply arrives.
	 */
	int mType;
	boolean flag = true;
	TextView title_right_text;
	RelativeLayout noResult;
	/**
	 * Row position from the last delete click, in whichever adapter raised it.
	 */
	int delPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The questions tab is the starting tab, so the first load uses the question parser and
		// adapter.
		mType = TYPE_QA;
		setContentView(R.layout.activity_my_collect_list);
		initView();
		swiperefreshLayout.setProgressViewOffset(false, 0, 30);
		swiperefreshLayout.setRefreshing(true);
		getCollectList(false);
	}

	@Override
	protected void initView() {
		titleView = (TextView) findViewById(R.id.title_textview);
		titleView.setText("我的收藏");

		title_right_text = (TextView) findViewById(R.id.title_right_text);
		title_right_text.setVisibility(View.VISIBLE);
		title_right_text.setText("编辑");
		title_right_text.setTextColor(getResourcesColor(R.color.main_color));
		title_right_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the question adapter's isEdit() chooses the direction, and both adapters
				// are set to the same mode, so switching tabs keeps the edit state.
				if (myQAListAdapter.isEdit()) {
					title_right_text.setText("编辑");
					myQAListAdapter.setIsEdit(false);
					myKnowLedgeListAdapter.setIsEdit(false);
				} else {
					title_right_text.setText("取消");
					myQAListAdapter.setIsEdit(true);
					myKnowLedgeListAdapter.setIsEdit(true);
				}
			}
		});

		tv_qa = (TextView) findViewById(R.id.tv_qa);
		tv_qa.setOnClickListener(this);
		tv_knowledge = (TextView) findViewById(R.id.tv_knowledge);
		tv_knowledge.setOnClickListener(this);
		tv_qa_line = (TextView) findViewById(R.id.tv_qa_line);
		tv_knowledge_line = (TextView) findViewById(R.id.tv_knowledge_line);

		noResult = (RelativeLayout) findViewById(R.id.no_result);
		noResult.setVisibility(View.GONE);

		swiperefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
		swiperefreshLayout.setOnRefreshListener(this);

		recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
		recyclerView.setHasFixedSize(true);
		// 设置RecyclerView 布局
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// 设置适配器
		myQAListAdapter = new MyQAListAdapter(this, true, false,true);
		myQAListAdapter
				.setOnItemClickLitener(new MyQAListAdapter.OnItemClickLitener() {
					@Override
					public void onItemClick(QuestionData question) {
						Intent intent = new Intent(MyCollectListActivity.this,
								QuestionDetailActivity.class);
						// A collected question opens its detail by getQuestionId(), while getId()
						// is what delCollect receives as the collection id.
						intent.putExtra("questionId", question.getQuestionId());
						startActivity(intent);
					}

					@Override
					public void onItemClick(View view) {
						myQAListAdapter.changeDelState(view);
					}

					@Override
					public void onItemDelClick(QuestionData question,
							int position) {
						delPosition = position;
						delCollect(question.getId());
					}
				});

		myKnowLedgeListAdapter = new MyKnowLedgeListAdapter(this, false);
		myKnowLedgeListAdapter
				.setOnItemClickLitener(new MyKnowLedgeListAdapter.OnItemClickLitener() {
					@Override
					public void onItemClick(KnowledgeData knowledge) {
						Intent intent = new Intent(MyCollectListActivity.this,
								KnowledgeDetailActivity.class);
						// Knowledge rows likewise open by getKnowledgeId() and are deleted by
						// getId().
						intent.putExtra("id", knowledge.getKnowledgeId());
						startActivity(intent);
					}

					@Override
					public void onItemClick(View view) {
						myKnowLedgeListAdapter.changeDelState(view);
					}

					@Override
					public void onItemDelClick(KnowledgeData knowledge,
							int position) {
						delPosition = position;
						delCollect(knowledge.getId());
					}
				});

		// 设置滚动事件
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
						.getLayoutManager();
				// 如果滑动到了底部四个item时
				if (layoutManager.findLastVisibleItemPosition() >= recyclerView
						.getLayoutManager().getItemCount() - 4) {
					// 如果Y轴有移动
					if (dy > 0) {
						// With 23 collected items totalPage is 3, so after three pages currentPage
						// is 4 and scrolling requests nothing more.
						if (currentPage > totalPage) {
							return;
						}
						// 请求
						getCollectList(true);
					}
				}
				super.onScrolled(recyclerView, dx, dy);
			}
		});
	}

	final void getCollectList(final boolean loadMore) {
		// Everything below, including the adapter swap, runs only when no request is in flight.
		// changMode therefore ignores a tab switch during a pending load.
		if (flag) {
			flag = false;

			Map<String, String> formBody = new HashMap<>();
			// Both tabs call one endpoint; only this type value and the reply class differ.
			formBody.put("start", start + "");
			formBody.put("type", mType + "");
			if (mType == TYPE_QA) {
				OkHttpUtils
						.sendGetWithParam(
								tagName,
								"http://app.example/api/userCenter/collectionList",
								formBody,
								new HttpResponseJsonListener<GsonQuestionListData>() {
									@Override
									public void onResponseResult(
											GsonQuestionListData data) {
										if (data.isSuccess()) {
											currentPage++;
											start = (currentPage - 1) * limit;
											flag = true;
											if (data.getExtra().size() > 0) {
												noResult.setVisibility(View.GONE);
												if (!loadMore) {
													myQAListAdapter.clear();
												}
												// Rounds up: 23 items give 3 pages, 30 give 3, and
												// 31 give 4.
												totalPage = data.getTotal()
														% limit == 0 ? data
														.getTotal() / limit
														: data.getTotal()
																/ limit + 1;
												myQAListAdapter.addAll(data
														.getExtra());
											} else {
												// A reply with no rows while loading more keeps the
												// current list; a first-page reply with none empties
												// it and shows the no-result view.
												if (!loadMore) {
													myQAListAdapter.clear();
													noResult.setVisibility(View.VISIBLE);
												}
											}
										} else {
											flag = true;
											ToastUtils.show(data.getRetmsg());
										}
										stopLoad();
									}

									// A network failure releases flag so that later refreshes,
									// scrolls and tab switches can run, and it ends the spinner.
									@Override
									public void onFailure(String error) {
										super.onFailure(error);
										flag = true;
										stopLoad();
									}
								});
			} else {
				OkHttpUtils
						.sendGetWithParam(
								tagName,
								"http://app.example/api/userCenter/collectionList",
								formBody,
								new HttpResponseJsonListener<GsonKnowledgeListData>() {
									@Override
									public void onResponseResult(
											GsonKnowledgeListData data) {
										if (data.isSuccess()) {
											currentPage++;
											start = (currentPage - 1) * limit;
											flag = true;
											if (data.getExtra().size() > 0) {
												noResult.setVisibility(View.GONE);
												if (!loadMore) {
													myKnowLedgeListAdapter
															.clear();
												}
												totalPage = data.getTotal()
														% limit == 0 ? data
														.getTotal() / limit
														: data.getTotal()
																/ limit + 1;
												myKnowLedgeListAdapter
														.addAll(data.getExtra());
											} else {
												if (!loadMore) {
													myKnowLedgeListAdapter
															.clear();
													noResult.setVisibility(View.VISIBLE);
												}
											}
										} else {
											flag = true;
											ToastUtils.show(data.getRetmsg());
										}
										stopLoad();
									}

									@Override
									public void onFailure(String error) {
										super.onFailure(error);
										flag = true;
										stopLoad();
									}
								});
			}
			// The adapter is attached when the request is sent, not when the reply arrives. After
			// a tab switch, that adapter's earlier rows stay on screen until the reply clears or
			// extends them.
			if (mType == TYPE_QA) {
				recyclerView.setAdapter(myQAListAdapter);
			} else {
				recyclerView.setAdapter(myKnowLedgeListAdapter);
			}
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
		getCollectList(false);
	}

	/**
	 * 停止加载
	 */
	final void stopLoad() {
		swiperefreshLayout.setRefreshing(false);
	}

	final void delCollect(String collectionId) {
		showProgressDialog();
		Map<String, String> formBody = new HashMap<>();
		formBody.put("collectionId", collectionId);
		// 在调用参数的网络请求方法前，调用这个方法，调用完上面的方法后，调用dismiss方法
		OkHttpUtils.sendPostParam(tagName, "http://app.example/api/collect/cancel", formBody,
				new HttpResponseJsonListener<BaseData>(progressDialog) {
					@Override
					public void onResponseResult(BaseData data) {
						dismissProgressDialog();
						if (data.isSuccess()) {
							MyApplication.getInstance().showToast(
									"取消收藏成功");
							// mType picks which adapter lost the row, and delPosition indexes that
							// adapter's data list.
							if (mType == TYPE_QA) {
								myQAListAdapter.changeDelState();
								myQAListAdapter.getData().remove(delPosition);
								myQAListAdapter.notifyDataSetChanged();
							} else {
								myKnowLedgeListAdapter.changeDelState();
								myKnowLedgeListAdapter.getData().remove(
										delPosition);
								myKnowLedgeListAdapter.notifyDataSetChanged();
							}
						} else {
							ToastUtils.show(data.getRetmsg());
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		changMode(v.getId());
	}

	/**
	 * 切换模式
	 */
	private void changMode(int id) {
		// A tab switch waits until the pending list request has answered.
		if (!flag) {
			return;
		}
		// Only tv_qa and tv_knowledge register this activity as their click listener, so any id
		// other than tv_qa selects the knowledge tab.
		if (id == R.id.tv_qa) {
			tv_qa.setTextColor(getResourcesColor(R.color.main_color));
			tv_knowledge.setTextColor(getResourcesColor(R.color.text_level_three));
			tv_qa_line.setBackgroundColor(getResourcesColor(R.color.main_color));
			tv_knowledge_line.setBackgroundColor(getResourcesColor(R.color.main_line));
			mType = TYPE_QA;
		} else {
			tv_qa.setTextColor(getResourcesColor(R.color.text_level_three));
			tv_knowledge.setTextColor(getResourcesColor(R.color.main_color));
			tv_qa_line.setBackgroundColor(getResourcesColor(R.color.main_line));
			tv_knowledge_line.setBackgroundColor(getResourcesColor(R.color.main_color));
			mType = TYPE_KNOWLEDGE;
		}
		// Uses the same spinner setup as onCreate, then resets paging so the new tab loads from
		// offset 0.
		swiperefreshLayout.setProgressViewOffset(false, 0, 30);
		swiperefreshLayout.setRefreshing(true);
		start = 0;
		currentPage = 1;
		getCollectList(false);
	}
}
