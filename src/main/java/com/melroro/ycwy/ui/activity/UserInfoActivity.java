/*
 * Shows another user's profile with a paged list of their questions or answers. onCreate takes
 * userId, and getUserInfo then loads the profile into taInfo. Only after that does initData choose
 * the list kind, set up the RecyclerView and fetch the first page. Question and answer fetches
 * share start, currentPage, totalPage and isLoadingMore, and each has its own in-flight flag.
 * Adapter callbacks switch the kind and restart from page one, and item clicks open the question
 * detail.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.easemob.easeui.utils.EaseUserUtils;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.GsonQuestionListData;
import com.melroro.ycwy.model.GsonUserData;
import com.melroro.ycwy.model.MyEaseUser;
import com.melroro.ycwy.model.QuestionData;
import com.melroro.ycwy.model.UserData;
import com.melroro.ycwy.ui.adapter.UserInfoAdapter;
import com.melroro.ycwy.ui.widget.DividerItemDecoration;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;
import com.melroro.ycwy.util.UserProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户资料
 */
public class UserInfoActivity extends BaseActivity implements UserInfoAdapter.OnItemClickLitener, UserInfoAdapter.OnOperateClickLitener {
	public static final String TAG = "UserInfoActivity";
	/**
	 * List kinds: TYPE_ANSWER for authenticated users, TYPE_QUESTION otherwise; the adapter and
	 * the scroll listener both depend on the current one.
	 */
	public static final int TYPE_ANSWER = 2;
	public static final int TYPE_QUESTION = 3;

	private RecyclerView recyclerView;
	UserInfoAdapter userInfoRecyclerAdapter;

	private TextView titleView;
	private TextView title_right_text;
	String mUserId;
	/**
	 * Page size; start is always a multiple of it.
	 */
	private static final int limit = 10;

	List<QuestionData> questionList = new ArrayList<QuestionData>();
	List<QuestionData> answerList = new ArrayList<QuestionData>();
	/**
	 * Paging state: start is the offset sent to the server and currentPage is the next page to
	 * load. totalPage stays -1 until a non-empty page reports a total.
	 */
	int start = 0;
	int currentPage = 1;
	int totalPage = -1;
	boolean isLoadingMore = false;

	UserData taInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		mUserId = getIntent().getStringExtra("userId");
		initView();
		start = 0;
		getUserInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initView() {
		titleView = (TextView) findViewById(R.id.title_textview);
		titleView.setText("用户资料");
		title_right_text = (TextView) findViewById(R.id.title_right_text);
		// The private message button shows only to a logged-in user on another user's profile.
		if (MyApplication.userData == null || MyApplication.userData.getId().equals(mUserId)) {//自己的
			title_right_text.setVisibility(View.GONE);
		} else {
			title_right_text.setVisibility(View.VISIBLE);
			title_right_text.setText("私信");
			title_right_text.setTextColor(getResourcesColor(R.color.main_color));
			title_right_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserInfoActivity.this, ChatActivity.class);
					intent.putExtra("userId", mUserId);
					// The peer is saved only once its info has loaded and EaseUserUtils has no entry
					// for this id; without it the chat opens and shows the peer's id as its name.
					if (taInfo != null && EaseUserUtils.getUserInfo(mUserId) == null) {
						UserProvider.saveUser(new MyEaseUser(taInfo.getId(), taInfo.getNickName(), taInfo.getHeadPicUrl(), taInfo.getAuthType()));
					}
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Current list kind, set in initData and changed by onAnswerClick and onQuestionClick.
	 */
	int type = 0;
	@Override
	protected void initData() {
		// initData runs only from getUserInfo's success, right after taInfo is set. The null check
		// ends the screen if the server returned no user.
		if (taInfo==null){
			finish();
			return;
		}
		// An authenticated user opens on their answers; anyone else opens on their questions.
		if (taInfo.isAuth())
			type = TYPE_ANSWER;
		else
			type = TYPE_QUESTION;
		recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new DividerItemDecoration(
				this, LinearLayoutManager.VERTICAL));

		userInfoRecyclerAdapter = new UserInfoAdapter(this, taInfo, type);
		userInfoRecyclerAdapter.setOnOperateClickLitener(this);
		recyclerView.setAdapter(userInfoRecyclerAdapter);
		userInfoRecyclerAdapter.setOnOperateClickLitener(this);
		userInfoRecyclerAdapter.setOnItemClickLitener(this);
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Loads the next page when scrolling down with the last visible row within four of
				// the end, e.g. 20 items with row 16 visible.
				int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
				int totalItemCount = recyclerView.getLayoutManager().getItemCount();

				// 判断是否滚动到底部
				if (lastVisibleItem >= totalItemCount - 4 && dy > 0 && !isLoadingMore) {
					//加载更多功能的代码
					isLoadingMore = true;

					// isLoadingMore is set before this check. Once currentPage passes totalPage,
					// the flag stays set and later scrolls do nothing until a response clears it.
					// While totalPage is -1, every load-more is refused.
					if (currentPage > totalPage) return;

					if (type == TYPE_ANSWER)
						getAnswerList(true);
					else
						getQuestionList(true);
				}

				super.onScrolled(recyclerView, dx, dy);
			}
		});
		// The first page is always fetched with start reset to 0 and currentPage reset to 1.
		if (type == TYPE_ANSWER) {
			start = 0;
			currentPage = 1;
			getAnswerList(false);
		} else {
			start = 0;
			currentPage = 1;
			getQuestionList(false);
		}
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		showProgressDialog();
		Map<String, String> params = new HashMap<>();
		params.put("userId", mUserId);
		OkHttpUtils.sendGetWithParam(tagName, "http://api.example/api/userCenter/info", params,
				new HttpResponseJsonListener<GsonUserData>(progressDialog) {
					@Override
					public void onResponseResult(GsonUserData result) {
						dismissProgressDialog();
						// On success the profile is kept and initData builds the list; on a
						// failure response only the message is shown.
						if (result.isSuccess()) {
							taInfo = result.getExtra();

							initData();
						} else {
							ToastUtils.show(result.getRetmsg());
						}
					}
				});
	}

	boolean questhionFlag = true;
	/**
	 * 获取提问列表
	 */
	final void getQuestionList(final boolean isLoadMore) {
		// This blocks a second question request while one is in flight. The flag is set back when
		// the response or a network failure arrives.
		if (!questhionFlag) return;
		questhionFlag = false;
		Map<String, String> params = new HashMap<>();
		params.put("start", start + "");
		params.put("userId", mUserId);
		showProgressDialog();
		OkHttpUtils.sendGetWithParam(tagName, "http://api.example/api/userCenter/questionList", params,
				new HttpResponseJsonListener<GsonQuestionListData>(progressDialog) {
					@Override
					public void onResponseResult(GsonQuestionListData result) {
						dismissProgressDialog();
						if (result.isSuccess()) {

							// Each successful page advances currentPage, and start follows it,
							// e.g. after page 1 start becomes 10.
							currentPage++;
							start = (currentPage - 1) * limit;
							questhionFlag = true;
							isLoadingMore = false;
							if (result.getExtra().size() <= 0) {
								// A first-page request clears rows left over from the other list
								// kind. An empty page adds nothing and leaves totalPage unchanged.
								if (!isLoadMore)
									userInfoRecyclerAdapter.clear();
							} else {
								if (!isLoadMore)
									userInfoRecyclerAdapter.clear();
								// Ceiling division: a total of 23 gives 3 pages, a total of 20
								// gives 2.
								totalPage = result.getTotal() % limit == 0 ? result.getTotal() / limit : result.getTotal() / limit + 1;
								questionList = result.getExtra();
								userInfoRecyclerAdapter.addAll(questionList);
							}
						} else {
							// The flags are released on every outcome so the next request can run.
							questhionFlag = true;
							isLoadingMore = false;
							ToastUtils.show(result.getRetmsg());
						}
					}

					@Override
					public void onFailure(String error) {
						super.onFailure(error);
						questhionFlag = true;
						isLoadingMore = false;
					}
				});
	}


	boolean answerFlag = true;
	/**
	 * 获取回答列表
	 */
	final void getAnswerList(final boolean isLoadMore) {
		// Mirrors getQuestionList against the answer endpoint, with answerFlag as its own
		// in-flight guard and the same shared paging fields.
		if (!answerFlag) return;
		answerFlag = false;
		Map<String, String> params = new HashMap<>();
		params.put("start", start + "");
		params.put("userId", mUserId);
		showProgressDialog();
		OkHttpUtils.sendGetWithParam(tagName, "http://api.example/api/userCenter/answerList", params,
				new HttpResponseJsonListener<GsonQuestionListData>(progressDialog) {
					@Override
					public void onResponseResult(GsonQuestionListData result) {
						dismissProgressDialog();
						if (result.isSuccess()) {

							currentPage++;
							start = (currentPage - 1) * limit;
							answerFlag = true;
							isLoadingMore = false;
							if (result.getExtra().size() <= 0) {
								if (!isLoadMore)
									userInfoRecyclerAdapter.clear();
							} else {
								if (!isLoadMore)
									userInfoRecyclerAdapter.clear();
								totalPage = result.getTotal() % limit == 0 ? result.getTotal() / limit : result.getTotal() / limit + 1;
								answerList = result.getExtra();
								userInfoRecyclerAdapter.addAll(answerList);
							}
						} else {
							answerFlag = true;
							isLoadingMore = false;
							ToastUtils.show(result.getRetmsg());
						}
					}

					@Override
					public void onFailure(String error) {
						super.onFailure(error);
						answerFlag = true;
						isLoadingMore = false;
					}
				});
	}

	@Override
	public void onAnswerClick() {
		// Switches to answers and restarts paging; the response clears the current rows. If an
		// answer request is already in flight, type still changes but no fetch is made.
		type = TYPE_ANSWER;
		start = 0;
		currentPage = 1;
		getAnswerList(false);
	}

	@Override
	public void onQuestionClick() {
		type = TYPE_QUESTION;
		start = 0;
		currentPage = 1;
		getQuestionList(false);
	}

	@Override
	public void onItemClick(QuestionData question) {
		// Opens the detail screen for the clicked question by its id.
		Intent intent = new Intent(this, QuestionDetailActivity.class);
		intent.putExtra("questionId", question.getId());
		startActivity(intent);
	}
}
