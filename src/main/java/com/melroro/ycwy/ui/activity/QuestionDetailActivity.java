/*
 * Shows one question with its answers and lets the viewer praise, reply to, report, share, collect
 * or delete content. Loading is chained: for a logged-in user onCreate first fetches the praised
 * content ids, that response calls getQuestionDetail, and its response calls initData, which
 * builds the list adapter, requests the first answer page and builds the options popup. Later
 * pages load as the list scrolls near its end, guarded by flag and bounded by totalPage. Network
 * results arrive in HttpResponseJsonListener callbacks or in the Handler fields handed to
 * CommonHttp, and they either reload the question or patch the local answer data. Changes to the
 * answer count build up in changeNum and go back to the caller through the activity result.
 */
package com.melroro.ycwy.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.easemob.easeui.domain.EaseEmojicon;
import com.melroro.ycwy.Constants;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.AnswerData;
import com.melroro.ycwy.model.BaseData;
import com.melroro.ycwy.model.GsonAnswerListData;
import com.melroro.ycwy.model.GsonPraiseListData;
import com.melroro.ycwy.model.GsonQuestionData;
import com.melroro.ycwy.model.PraiseData;
import com.melroro.ycwy.model.QuestionData;
import com.melroro.ycwy.ui.adapter.QuestionDetailAdapter;
import com.melroro.ycwy.ui.widget.CommentInputMenu;
import com.melroro.ycwy.ui.widget.CommentInputMenu.ChatInputMenuListener;
import com.melroro.ycwy.ui.widget.ShowReportDialog;
import com.melroro.ycwy.util.CommonHttp;
import com.melroro.ycwy.util.DenisyUtil;
import com.melroro.ycwy.util.MyImageLoader;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the adapter's click listener; the positions it reports are one ahead of the adapter's
 * data index, which is why the praise and delete paths subtract one.
 */
public class QuestionDetailActivity extends BaseActivity implements QuestionDetailAdapter.OnItemClickLitener{

	public static final String TAG = "QuestionDetailActivity";
	private RecyclerView recyclerView;
	private MyImageLoader myImageLoader;
    QuestionDetailAdapter questionDetailAdapter;
    /**
     * Page size used to turn the server's total into totalPage and to compute the next start
     * offset.
     */
    private static final int limit = 10;
    /**
     * Offset of the next answer page, sent as the start parameter; reset to 0 whenever initData
     * reloads the first page.
     */
    int start = 0;
    int currentPage = 1;	
	/**
	 * Set only when a page comes back with rows; while it stays -1 the scroll listener never loads
	 * more, because currentPage is at least 1.
	 */
	int totalPage = -1;
    
    QuestionData mQuestionData;
    private String mQuestionId;
	private TextView titleView;

	private TextView title_right_text;

	ShowReportDialog showReportDialog;
	/**
	 * Answer the pending reply attaches to; its type field doubles as the reply mode (1 replies to
	 * the answer itself, 0 to one of its sub-replies) and must be set before sendComment runs.
	 */
	AnswerData replyAnswerData ;
    /**
     * Sub-reply whose author becomes the reply target when replyAnswerData's type is 0.
     */
    private AnswerData replyAnswerItemData ;
    /**
     * Answer chosen for reporting, read later by reportAnswerHandler once the dialog posts a
     * reason.
     */
    AnswerData reportAnswerData ;
    PopupWindow oprPopupWindow;
    LinearLayout ll_comment,ll_noanser;
    TextView tv_line;
    protected CommentInputMenu inputMenu;
    ImageView title_right_image, ivOverlay;
    private List<AnswerData> answerDataList = new ArrayList<>();
    /**
     * Content ids the user has praised, filled by praiseList and extended after each praise; this
     * list object is passed to the adapter in initData.
     */
    List<String> praiseIdList = new ArrayList<>();
    /**
     * praiseId and praiseIndex carry the tapped answer into praiseandler, because the message it
     * receives is not read; a second tap before the first response replaces them.
     */
    String praiseId;
    int praiseIndex;
    /**
     * Net change in answer count made on this screen, +1 per answer added through AnswerActivity
     * and -1 per deletion, returned to the caller as the num extra.
     */
    int changeNum=0;	
    private Handler praiseandler = new Handler() {
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);

    			// Runs when CommonHttp.praise posts here; records the id in praiseIdList and bumps
    			// the count locally instead of reloading. The entry read is praiseIndex-1, so an
    			// answer reported at position 3 updates data entry 2.
    			praiseIdList.add(praiseId);
    			AnswerData answerData=(AnswerData) questionDetailAdapter.getData().get(praiseIndex-1);
    			answerData.setPraiseNum(answerData.getPraiseNum()+1);
    			questionDetailAdapter.notifyDataSetChanged();
    	};
    };
    
    Handler reportHandler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		showProgressDialog();

    		// msg.obj carries the reason string posted by ShowReportDialog; type "1" reports the
    		// whole question by its id.
    		String reportReason = (String) msg.obj;
            CommonHttp.report(tagName, progressDialog, "1", mQuestionData.getId(), reportReason, null);
    	}
    };
    private Handler reportAnswerHandler = new Handler() {
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);                      
    		showProgressDialog();

    		String reportReason = (String) msg.obj;

            // Same flow as reportHandler, but with type "2" and the id of the answer saved by
            // onReportClick.
            CommonHttp.report(tagName, progressDialog, "2", reportAnswerData.getId(), reportReason, null);
    	};
    };	
    
    /**
     * Passed to the collect and cancel-collect calls; any message it gets reloads the question,
     * which reruns initData and so rebuilds the popup with the updated collect label.
     */
    Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		getQuestionDetail();
    	}
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_detail);

		myImageLoader = new MyImageLoader(R.mipmap.pic_default);
		// The id comes only from the launching intent and is reused by the detail, answer-list and
		// reply requests.
		mQuestionId = getIntent().getStringExtra("questionId");
		initView();
        // Logged-in users load their praise list first, and its response then calls
        // getQuestionDetail, so the praise ids are filled before the adapter is built; guests go
        // straight to the detail.
        if (MyApplication.userData != null) {
        	praiseList();
        }else {
			getQuestionDetail();
		}
        setGuideResId(R.mipmap.guide_question_detail);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initView() {
		titleView = (TextView) findViewById(R.id.title_textview);
		titleView.setText("问题详情");
		title_right_text = (TextView) findViewById(R.id.title_right_text);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        tv_line = (TextView) findViewById(R.id.tv_line);
        ll_noanser = (LinearLayout) findViewById(R.id.ll_noanser);
        inputMenu = (CommentInputMenu) findViewById(R.id.input_menu);
        // Replies are sent only through onSendMessage; the voice and big-emoji callbacks do
        // nothing.
        inputMenu.init(null);
        inputMenu.setChatInputMenuListener(new ChatInputMenuListener() {
			
			@Override
			public void onSendMessage(String content) {
				sendComment(content);
			}
			
			@Override
			public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
				return false;
			}
			
			@Override
			public void onBigExpressionClicked(EaseEmojicon emojicon) {
				
			}
		});
        // Dim overlay shown while the options popup is open and hidden whenever it closes.
        ivOverlay= (ImageView)findViewById(R.id.overlay);  
       
		hideKeyboard();
	}
	/**
	 * Builds the options popup used by viewers who are not the asker; it reads mQuestionData, so
	 * it is only called from initData after the detail has loaded.
	 */
	private void initPopupWindow() {
        View anchor=LayoutInflater.from(this).inflate(R.layout.show_filter_dialog, null);
		oprPopupWindow = new PopupWindow(anchor, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,false);
		
		// A background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it, and the dismiss listener then hides the overlay.
		oprPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		oprPopupWindow.setOutsideTouchable(true);
		oprPopupWindow.setFocusable(true);
		oprPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				ivOverlay.setVisibility(View.GONE);
			}
		});
		
		TextView tv_collect=(TextView) anchor.findViewById(R.id.tv_collect);
		// A non-null collection id means the question is already collected, so the item cancels
		// it; otherwise it collects with type "1". Both pass handler, whose reload refreshes this
		// label.
		if (mQuestionData.getCollectionId() != null) {
			tv_collect.setText("取消收藏");
			tv_collect.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showProgressDialog();

                    CommonHttp.cancleCollect(tagName, progressDialog, mQuestionData.getCollectionId(), handler);
            		ivOverlay.setVisibility(View.GONE);
					oprPopupWindow.dismiss();
				}
			});
		}else {
			tv_collect.setText("收藏");
			tv_collect.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (MyApplication.userData == null) {
						ToastUtils.show("请先登录");
						Intent intent = new Intent(QuestionDetailActivity.this,LoginActivity.class);
						startActivity(intent);
					}else {

						showProgressDialog();
                        CommonHttp.collect(tagName, progressDialog, "1", mQuestionData.getId(), handler);
                		ivOverlay.setVisibility(View.GONE);
						oprPopupWindow.dismiss();
					}
				}
			});
		}
		TextView tv_share=(TextView) anchor.findViewById(R.id.tv_share);
		// Share stays hidden, though its listener is still attached.
		tv_share.setVisibility(View.GONE);
		tv_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (MyApplication.userData == null) {
					ToastUtils.show("请先登录");
					Intent intent = new Intent(QuestionDetailActivity.this,LoginActivity.class);
					startActivity(intent);
				} else {

					Intent intent = new Intent(QuestionDetailActivity.this,ShareActivity.class);
					intent.putExtra("id", mQuestionData.getId());
					intent.putExtra("type", Constants.TYPE_SHARE_QUESTION);
					intent.putExtra("content", mQuestionData.getTitle());
					startActivity(intent);
            		ivOverlay.setVisibility(View.GONE);
					oprPopupWindow.dismiss();
				}
			}
		});
		TextView tv_report=(TextView) anchor.findViewById(R.id.tv_report);
		tv_report.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyApplication.userData == null) {
					ToastUtils.show("请先登录");
					Intent intent = new Intent(QuestionDetailActivity.this,LoginActivity.class);
					startActivity(intent);
				}else {

					// The report dialog posts the chosen reason to reportHandler, which sends the
					// report for the question.
					showReportDialog  = new ShowReportDialog(QuestionDetailActivity.this, reportHandler);
					showReportDialog.show();
            		ivOverlay.setVisibility(View.GONE);
					oprPopupWindow.dismiss();
				}
			}
		});
		TextView tv_cancle=(TextView) anchor.findViewById(R.id.tv_cancle);
		tv_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
        		ivOverlay.setVisibility(View.GONE);
				oprPopupWindow.dismiss(); 

			}
		});			

	}	
	/**
	 * Runs after every getQuestionDetail response, including reloads after collecting or
	 * answering, so each time it rebuilds the adapter, scroll listener, first answer page and
	 * popup.
	 */
	@Override
	protected void initData() {
		// On the first load a failed response leaves mQuestionData null, so the screen closes.
		if (mQuestionData == null) {
			ToastUtils.show("该问答不存在");
			finish();
		}else {

			// The asker gets a delete action in the title bar; everyone else, guests included,
			// gets the more icon that toggles the options popup.
			if (MyApplication.userData != null&&MyApplication.userData.getId().equals(mQuestionData.getUserId())) {
				title_right_text.setVisibility(View.VISIBLE);
				title_right_text.setText("删除");
				title_right_text.setTextColor(getResourcesColor(R.color.main_color));
				title_right_text.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						delQuestion();
					}
				});
			}else {

				title_right_image = (ImageView) findViewById(R.id.title_right_image);  
				title_right_image.setVisibility(View.VISIBLE);
		        title_right_image.setImageResource(R.mipmap.icon_more);
		        title_right_image.setPadding(10, 10, 10, 10);
	        

		        title_right_image.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
			    	    if(oprPopupWindow.isShowing()){
			    	    	oprPopupWindow.dismiss();
		            		ivOverlay.setVisibility(View.GONE);
			    	    }else{	
			    	    	int[] location = new int[2];
			    	    	title_right_image.getLocationOnScreen(location);   
			    	    	ivOverlay.setVisibility(View.VISIBLE);
			    			// The popup is anchored top right with a 5dp right margin and a y
			    			// offset of twice the icon's screen top minus 5dp.
			    			oprPopupWindow.showAtLocation(v,Gravity.RIGHT|Gravity.TOP,DenisyUtil.dip2px(5), (location[1]*2-DenisyUtil.dip2px(5)));
			    	        
			    	    }	
			    	    return;
					}
				});
			}
			recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

	        // use this setting to improve performance if you know that changes
	        // in content do not change the layout size of the RecyclerView
	        recyclerView.setHasFixedSize(true);
	        // use a linear layout manager
	        recyclerView.setLayoutManager(new LinearLayoutManager(this));
			questionDetailAdapter = new QuestionDetailAdapter(this,mQuestionData,praiseIdList);
	        questionDetailAdapter.setOnItemClickLitener(this);
			recyclerView.setAdapter(questionDetailAdapter);
			
			// load the next page when scrolling down near the end of the list
			recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
				  @Override
				  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					  
					  // Loads more when the last visible row is within four of the end and the
					  // user scrolls down (dy > 0); with 14 rows it triggers once row 10 is
					  // visible.
					  if (((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition()
								>= recyclerView.getLayoutManager().getItemCount() - 4){
							
							if (dy > 0) {
								// Stops once every page is fetched: with a total of 25, totalPage
								// is 3, and after three pages currentPage is 4.
								if (currentPage > totalPage) {
									return;
								}
								getAnswerList(true);
							}
						}
					 super.onScrolled(recyclerView, dx, dy);
				  }


				  });
			// Resets paging so the first request of each reload asks for offset 0 and replaces the
			// rows.
			start=0;
			currentPage=1;
			getAnswerList(false);
			initPopupWindow();
		}

	}
	
	/**
	 * Builds a reply from the state left by onCommentItemClick or onCommentAnswerItemClick, so
	 * replyAnswerData must be set before the input menu sends; guests are sent to login.
	 */
	public void sendComment(String content) {
		if (MyApplication.userData != null) {
			if (TextUtils.isEmpty(content)) {
				ToastUtils.show("回复内容不能为空");
                return;
			} else {
				AnswerData replyData=new AnswerData();
				replyData.setQuestionId(replyAnswerData.getQuestionId());
				replyData.setContent(content);
				// Type 1 targets the author of the answer; any other type targets the author of
				// the tapped sub-reply.
				if (replyAnswerData.getType()==1) {
					replyData.setTargetUserId(replyAnswerData.getReplyUserId());
					replyData.setTargetNickName(replyAnswerData.getReplyNickName());
				}else {
					replyData.setTargetUserId(replyAnswerItemData.getReplyUserId());
					replyData.setTargetNickName(replyAnswerItemData.getReplyNickName());
				}
				// The answer's id becomes parentId and the sender is the current user, so the same
				// object can be appended locally once the server accepts it.
				replyData.setParentId(replyAnswerData.getId());
				replyData.setReplyUserId(MyApplication.userData.getId());
				replyData.setReplyNickName(MyApplication.userData.getNickName());
				replyData.setType(replyAnswerData.getType());
				replyQuestion(replyData);
				hideKeyboard();
			}
		} else {
			this.go2Login();
		}

	}
	
	private void go2Login() {
		MyApplication.getInstance().showToast("请先登录");
		Intent intent = new Intent(QuestionDetailActivity.this,
				LoginActivity.class);
		startActivity(intent);
	}	
	
	/**
	 * Keeps the answer so reportAnswerHandler can read its id after the dialog posts a reason.
	 */
	@Override
	public void onReportClick(AnswerData answerData,int Index) {
		reportAnswerData=answerData;
		if (MyApplication.userData != null) {
			showReportDialog  = new ShowReportDialog(QuestionDetailActivity.this, reportAnswerHandler);
			showReportDialog.show();

		} else {
			this.go2Login();
			
		}
		
	}
	/**
	 * Shares with the answer's id but with the question's share type and title.
	 */
	@Override
	public void onShareClick(AnswerData answerData, int Index) {
		if (MyApplication.userData != null) {
			Intent intent = new Intent( QuestionDetailActivity.this,
					ShareActivity.class);
			intent.putExtra("id", answerData.getId());
			intent.putExtra("type", Constants.TYPE_SHARE_QUESTION);
			intent.putExtra("content", mQuestionData.getTitle());
			
			startActivity(intent);
		} else {
			this.go2Login();
		}
	}
	@Override
	public void onUpClick(AnswerData answerData,int Index) {
		if (MyApplication.userData != null) {
			
			showProgressDialog();
			
			praiseId=answerData.getId();
			praiseIndex=Index;
            CommonHttp.praise(tagName, progressDialog, "1", answerData.getId(), praiseandler);
		} else {
			this.go2Login();
		}
			
	}
	
	@Override
	public void onCommentClick(QuestionData  questionData) {
		if (MyApplication.userData != null) {
			Intent intent = new Intent(QuestionDetailActivity.this, AnswerActivity.class);
			intent.putExtra("questionId",questionData.getId());
			intent.putExtra("questionTitle",questionData.getTitle());
			intent.putExtra("targetUserId",questionData.getUserId());
			// AnswerActivity's result comes back in onActivityResult under REQUEST_CODE_HAS_NEW.
			startActivityForResult(intent, Constants.REQUEST_CODE_HAS_NEW);
		} else {
			this.go2Login();
		}
	}

	/**
	 * Posts the reply for mQuestionId; on success hides the input, raises the answer's comment
	 * count and appends the reply to its children, so the list updates without refetching.
	 */
	private void replyQuestion(final AnswerData replyData) {
		showProgressDialog();
        Map<String, String> param = new HashMap<String, String>();
		param.put("questionId", mQuestionId);
        param.put("content", replyData.getContent());
        param.put("targetUserId", replyData.getTargetUserId());
        param.put("parentId", replyData.getParentId());
        param.put("type", replyData.getType() + "");
        OkHttpUtils.sendPostParam(tagName, "http://app-server.example/api/question/reply", param, new HttpResponseJsonListener<BaseData>(progressDialog) {
            @Override
            public void onResponseResult(BaseData data) {
				dismissProgressDialog();
                if (data.isSuccess()) {
                	ll_comment.setVisibility(View.GONE);
                	tv_line.setVisibility(View.GONE);
                	inputMenu.setVisibility(View.GONE);
                    ToastUtils.show("评论成功");
                    replyAnswerData.setCommentNum(replyAnswerData.getCommentNum()+1);
                    // Inserting at the children's size appends after the existing sub-replies.
                    replyAnswerData.getChildren().add(replyAnswerData.getChildren().size(),replyData);
                    questionDetailAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.show(data.getRetmsg());
                }
                
            }
        });
    }

	@Override
	public void onCommentItemClick( AnswerData replyData,int position) {
		if (MyApplication.userData != null) {
			ll_comment.setVisibility(View.VISIBLE);
			tv_line.setVisibility(View.VISIBLE);
			inputMenu.setVisibility(View.VISIBLE);
			this.replyAnswerData=replyData;
			// Type 1 makes sendComment address the answer's own author.
			replyAnswerData.setType(1);
		} else {
			this.go2Login();
		}
	}
    @Override
    public void onCommentAnswerItemClick(AnswerData replyData, AnswerData replyItemData, int position) {
        if (MyApplication.userData != null) {
        	inputMenu.setEditHint("回复"+replyItemData.getReplyNickName()+":");
        	ll_comment.setVisibility(View.VISIBLE);
        	tv_line.setVisibility(View.VISIBLE);
        	inputMenu.setVisibility(View.VISIBLE);
        	this.replyAnswerData=replyData;
        	this.replyAnswerItemData=replyItemData;
        	// Type 0 makes sendComment address replyItemData's author, the same person the hint
        	// names.
        	replyAnswerData.setType(0);
        } else {
            this.go2Login();
        }
    }
    @Override
    public void onAnswerDel(AnswerData delData,int position) {
        if (MyApplication.userData != null) {
        	// The row is removed locally right after the request is sent, before its result
        	// arrives; position-1 maps the adapter position to the data index.
        	delAnswer(delData);
        	questionDetailAdapter.getData().remove(position-1);
        	questionDetailAdapter.notifyDataSetChanged();
        } else {
            this.go2Login();
        }
    }
    
    /**
     * Fetches ids of content the user praised (type "1") and replaces praiseIdList;
     * getQuestionDetail is called whether or not this succeeds, so the detail still loads.
     */
    private void praiseList() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("type", "1");
        showProgressDialog();
        OkHttpUtils.sendGetWithParam(tagName, "http://app-server.example/api/praise/contentList", param, new HttpResponseJsonListener<GsonPraiseListData>(progressDialog) {

            @Override
            public void onResponseResult(GsonPraiseListData data) {
                dismissProgressDialog();
                if (data.isSuccess()) {
                	List<PraiseData> extra = data.getExtra();
                	praiseIdList.clear();
                	for (PraiseData praiseData : extra) {
						praiseIdList.add(praiseData.getContentId());
					}
                } else {
                    ToastUtils.show(data.getRetmsg());
                }
                getQuestionDetail();

            }
        });
    }	
	/**
	 * Fetches the question by mQuestionId and always hands over to initData; on a failed result
	 * mQuestionData keeps its previous value.
	 */
	final void getQuestionDetail() {
		showProgressDialog();
        Map<String, String> param = new HashMap<String, String>();
        param.put("questionId", mQuestionId);
        OkHttpUtils.sendGetWithParam(tagName, "http://app-server.example/api/question/info", param, new HttpResponseJsonListener<GsonQuestionData>(progressDialog) {

            @Override
            public void onResponseResult(GsonQuestionData data) {
                dismissProgressDialog();
                if (data.isSuccess()) {
                    mQuestionData = data.getExtra();
                } else {
                	ToastUtils.show(data.getRetmsg());
                }
                
                initData();
            }
        });
	}
	boolean flag = true;
	/**
	 * loadMore false replaces the adapter's rows with the returned page; true appends to them.
	 */
	final void getAnswerList( final boolean loadMore) {
		// flag stops scroll events from sending overlapping requests. It is set false before
		// sending and back to true when the response arrives.
		if (flag) {
			flag=false;
			Map<String, String> param = new HashMap<String, String>();
			param.put("start", start + "");
			param.put("questionId", mQuestionId );
			OkHttpUtils.sendGetWithParam(tagName, "http://app-server.example/api/question/reply/list", param, new HttpResponseJsonListener<GsonAnswerListData>() {
				@Override
				public void onResponseResult(GsonAnswerListData data) {
					if (data.isSuccess()) {

						// After the first page currentPage is 2 and start is 10; after the second
						// page they are 3 and 20, with a page size of limit (10).
						currentPage++;
						start=(currentPage-1)*limit;
						flag=true;
						// totalPage is rounded up, so 25 answers with limit 10 give 3 and 20 give
						// 2; it is updated only when the page has rows.
						if (data.getExtra().size()>0) {
							if (!loadMore) {
								questionDetailAdapter.clear();
							}
							totalPage=data.getTotal()%limit==0?data.getTotal()/limit:data.getTotal()/limit+1;
							questionDetailAdapter.addAll(data.getExtra());
						}else {
							if (!loadMore) {
								questionDetailAdapter.clear();
							}

						}		
						// The no-answer prompt appears only for a logged-in user whose authType is
						// non-zero and who did not ask the question, and only when the total is
						// below 1; tapping it opens AnswerActivity as onCommentClick does.
						if (MyApplication.userData != null&&MyApplication.userData.getAuthType()!=0&&!MyApplication.userData.getId().equals(mQuestionData.getUserId())) {

							if (data.getTotal() < 1) {
								ll_noanser.setVisibility(View.VISIBLE);
								ll_noanser.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										onCommentClick(mQuestionData);
									}
								});
							}else {
								ll_noanser.setVisibility(View.GONE);
							}
						}else {
							ll_noanser.setVisibility(View.GONE);
						}
					} else {
						// flag is reset on a failed result too, so a later scroll can request the
						// page again.
						flag=true;
						ToastUtils.show(data.getRetmsg());
					}

				}
			});
		}

	}
	/**
	 * On success lowers changeNum and stores it as the num extra of the result, so the caller sees
	 * the net change; one answer added and then one deleted reports 0.
	 */
	private void delAnswer(AnswerData answerData) {
		showProgressDialog();

        Map<String, String> param = new HashMap<String, String>();
        param.put("replyId", answerData.getId());
        OkHttpUtils.sendPostParam(tagName, "http://app-server.example/api/question/reply/delete", param, new HttpResponseJsonListener<BaseData>(progressDialog) {

            @Override
            public void onResponseResult(BaseData data) {
				dismissProgressDialog();
                if (data.isSuccess()) {
    				changeNum=changeNum-1;
					getIntent().putExtra("num", changeNum);
                    setResult(Constants.REQUEST_CODE_HAS_ITEM_CHAGE, getIntent());
                    ToastUtils.show("回答删除成功");
                } else {
                    ToastUtils.show(data.getRetmsg());
                }

            }
        });
	}	
	/**
	 * Deletes the whole question, returns REQUEST_CODE_HAS_DEL and closes the screen on success.
	 */
	final void delQuestion() {
		showProgressDialog();
        Map<String, String> param = new HashMap<String, String>();
        param.put("questionId", mQuestionData.getId());
        OkHttpUtils.sendPostParam(tagName, "http://app-server.example/api/question/delete", param, new HttpResponseJsonListener<BaseData>(progressDialog) {

            @Override
            public void onResponseResult(BaseData data) {
				dismissProgressDialog();
                if (data.isSuccess()) {
                    ToastUtils.show("删除问题成功");
                    setResult(Constants.REQUEST_CODE_HAS_DEL, getIntent());
                    finish();
                } else {
                    ToastUtils.show(data.getRetmsg());
                }

            }
        });
	}
	
	 /**
	  * Any non-cancelled result from AnswerActivity reloads the question, which through initData
	  * refetches the first answer page, and raises changeNum for the caller.
	  */
	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        switch (requestCode) {
	            case Constants.REQUEST_CODE_HAS_NEW: {
	                if (resultCode != Activity.RESULT_CANCELED) {
	                	getQuestionDetail();
	                	changeNum=changeNum+1;
	                	getIntent().putExtra("num", changeNum);
	                    setResult(Constants.REQUEST_CODE_HAS_ITEM_CHAGE, getIntent());
	                }
	                break;
	            }
	        }
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	
}
