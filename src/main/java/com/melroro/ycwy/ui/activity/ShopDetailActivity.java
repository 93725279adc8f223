/*
 * Shows one shop item, looked up by the "id" extra, and offers to exchange points for it. Each
 * onResume fetches the item again through getOneShop. The first reply runs initData, which fills
 * the banner pages and dots, the prices and the HTML description. Later replies only run
 * refreshData, which updates the exchange count, the points and the exchange button. flag records
 * which of the two to call. adHandler turns the banner every 3 seconds, and onDestroy clears its
 * queue and destroys the WebView. Taps open sharing, a customer-service chat or
 * ShopExchangeActivity.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.easemob.easeui.utils.EaseUserUtils;
import com.melroro.ycwy.Constants;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.GoodsData;
import com.melroro.ycwy.model.GsonGoodsData;
import com.melroro.ycwy.model.MyEaseUser;
import com.melroro.ycwy.ui.adapter.AdStringAdapter;
import com.melroro.ycwy.ui.widget.NotifyingScrollView;
import com.melroro.ycwy.util.DenisyUtil;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;
import com.melroro.ycwy.util.UserProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品详情
 */
public class ShopDetailActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = ShopDetailActivity.class.getSimpleName();
	private String mId;
	GoodsData mGoodsData;

	LinearLayout titlelayout;
	private TextView titleView;
	private ImageView title_right_image;
	private NotifyingScrollView sv_container;
	private FrameLayout adFrame;
	ViewPager viewPager;
	private LinearLayout ll_point;
	List<ImageView> adDotList = new ArrayList<ImageView>();

	private ImageView iv_back_black;
	private ImageView iv_share_black;
	private ImageView iv_inventory;

	private TextView tv_title;
	private TextView tv_service;
	private TextView tv_integral;
	private TextView tv_price;
	private TextView tv_my_integral;
	private TextView tv_post_style;
	private TextView tv_exchange_total;
	private WebView tv_content;
	private WebSettings webSettings;

	private LinearLayout ll_exchange;
	private TextView tv_exchange;

	private boolean canExchange;

	private List<String> mAdList = new ArrayList<>();
	AdStringAdapter adAdapter;
	ImageView dotSelectImg;

	/**
	 * Stays true until initData has finished the full setup once; getOneShop reads it to choose
	 * between initData and refreshData.
	 */
	boolean flag = true;

	private String contentHead = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);
		// Assumes the launching Intent carries extras with an "id" string, which getOneShop sends
		// as the request parameter.
		mId = getIntent().getExtras().getString("id");
		// 拼接html数据
		contentHead = "<head><script>window.onload=function(){var s = document.getElementsByTagName(\"img\");for(var i=0;i<s.length;i++){s[i].setAttribute(\"style\",\"width="
				+ windowWidth + "px\");}}</script>" + "<meta name=\"viewport\" content=\"width=device-width,"
				+ " initial-scale=1.0, minimum-scale=1.0," + " maximum-scale=1.0, user-scalable=no\"" + " /></head>";
		initView();
	}

	@Override
	protected void initView() {
		titlelayout = (LinearLayout) findViewById(R.id.ll_top_bar);
		titleView = (TextView) findViewById(R.id.title_textview);
		titleView.setText("商品详情");
		title_right_image = (ImageView) findViewById(R.id.title_right_image);
		title_right_image.setVisibility(View.VISIBLE);
		title_right_image.setImageResource(R.mipmap.icon_share);
		title_right_image.setOnClickListener(this);

		sv_container = (NotifyingScrollView) findViewById(R.id.sv_container);
		sv_container.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY) {
				// Slides the title bar in as the page scrolls: topMargin = y - height. With a 120
				// px bar, y=0 gives -120 (hidden), y=60 gives -60 (half shown) and y=120 gives 0.
				// Past the bar height the margin is no longer changed.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titlelayout.getLayoutParams();
				if (y <= titlelayout.getHeight()) {
					layoutParams.topMargin = y - titlelayout.getHeight();
					titlelayout.setLayoutParams(layoutParams);
				}
			}
		});

		iv_back_black = (ImageView) findViewById(R.id.iv_back_black);
		iv_back_black.setOnClickListener(this);

		iv_share_black = (ImageView) findViewById(R.id.iv_share_black);
		iv_share_black.setOnClickListener(this);

		adFrame = (FrameLayout) findViewById(R.id.fl_ad);
		adFrame.setVisibility(View.GONE);
		// The banner is 55/72 of the screen width tall; a 720 px wide screen gives 550 px. The
		// ViewPager below uses the same size.
		adFrame.setLayoutParams(new LinearLayout.LayoutParams(windowWidth, windowWidth * 55 / 72));
		ll_point = (LinearLayout) findViewById(R.id.ll_point);

		iv_inventory = (ImageView) findViewById(R.id.iv_inventory);

		adAdapter = new AdStringAdapter(this);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(windowWidth, windowWidth * 55 / 72);
		viewPager.setLayoutParams(params);
		viewPager.setAdapter(adAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Moves the highlight to the dot of the new page; any earlier highlighted dot is
				// set back to the unselected drawable first.
				if (dotSelectImg == null) {
					dotSelectImg = adDotList.get(position);
					dotSelectImg.setImageResource(R.drawable.selector_banner_point1);
				} else {
					dotSelectImg.setImageResource(R.drawable.selector_banner_point2);
				}
				dotSelectImg = adDotList.get(position);
				dotSelectImg.setImageResource(R.drawable.selector_banner_point1);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_service = (TextView) findViewById(R.id.tv_service);
		tv_service.setOnClickListener(this);

		tv_integral = (TextView) findViewById(R.id.tv_integral);
		tv_price = (TextView) findViewById(R.id.tv_price);

		tv_my_integral = (TextView) findViewById(R.id.tv_my_integral);
		tv_post_style = (TextView) findViewById(R.id.tv_post_style);
		tv_exchange_total = (TextView) findViewById(R.id.tv_exchange_total);
		tv_content = (WebView) findViewById(R.id.tv_content);

		ll_exchange = (LinearLayout) findViewById(R.id.ll_exchange);
		tv_exchange = (TextView) findViewById(R.id.tv_exchange);

		webSettings = tv_content.getSettings();
	}

	@Override
	protected void initData() {
		if (mGoodsData == null) {
			ToastUtils.show("该商品不存在");
			finish();
		} else {
			// For goods type 2 the crossed-out price is hidden.
			if (mGoodsData.getGoodsType() == 2) {
				tv_price.setVisibility(View.GONE);
			}
			adFrame.setVisibility(View.GONE);
			// The picture URL field holds a comma-separated list, so "a.jpg,b.jpg" gives two pages
			// and two dots.
			if (!mGoodsData.getGoodsPicUrl().equals("")) {
				adFrame.setVisibility(View.VISIBLE);
				adAdapter.getData().clear();
				mAdList.addAll(Arrays.asList(mGoodsData.getGoodsPicUrl().split(",")));
				adAdapter.addAll(mAdList);
				initAdPoint();
			}

			if (mGoodsData.getStatus() == Constants.TYPE_GOOD_LESS_INVENTORY) {
				iv_inventory.setVisibility(View.VISIBLE);
			} else {
				iv_inventory.setVisibility(View.GONE);
			}

			tv_title.setText(mGoodsData.getName());
			tv_price.setText("¥" + mGoodsData.getPrice()); // 设置商品原价并添加中划线
			// setFlags replaces the whole flag set, so after the next line only strike-through
			// remains; setAntiAlias then adds antialiasing to it.
			tv_price.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tv_price.getPaint().setAntiAlias(true);

			tv_my_integral.setText("您当前拥有 " + mGoodsData.getUserIntegral() + "分");
			tv_post_style.setText(mGoodsData.getPostMethod());

			// Wide viewport plus overview mode scale the page to the view width; zoom is turned
			// off.
			webSettings.setDefaultTextEncodingName("UTF-8");
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webSettings.setDefaultFontSize(DenisyUtil.dip2px(10));
			webSettings.setSupportZoom(false);
			webSettings.setBuiltInZoomControls(false);
			tv_content.setVerticalFadingEdgeEnabled(false);
			tv_content.setVerticalScrollBarEnabled(false);
			tv_content.setHorizontalFadingEdgeEnabled(false);
			tv_content.setHorizontalScrollBarEnabled(true);
			// The server's description HTML is rendered directly as UTF-8, with no base URL.
			tv_content.loadDataWithBaseURL(null, mGoodsData.getProfile(), "text/html", "UTF-8", null);
			
			// Clearing flag after the first full fill makes later resumes update only the changing
			// fields.
			refreshData();
			flag = false;
		}
	}

	/**
	 * 刷新数据
	 */
	final void refreshData() {
		tv_exchange_total.setText(mGoodsData.getExchangeNum() + "人已兑换");
		tv_integral.setText(mGoodsData.getIntegral() + "");
		// Picks one of three button states. Sold out wins even when the user has enough points.
		// Otherwise points of at least the item's cost enable the tap; for example 500 ≥ 300
		// enables it and 200 < 300 does not. A null listener makes the disabled states ignore
		// taps.
		ll_exchange.setVisibility(View.VISIBLE);
		if (mGoodsData.getStatus() == Constants.TYPE_GOOD_NO_INVENTORY) {
			canExchange = false;
			tv_exchange.setText("该商品已售完");
			tv_exchange.setTextColor(getResourcesColor(R.color.text_level_two));
			ll_exchange.setOnClickListener(null);
		} else if (mGoodsData.getUserIntegral() >= mGoodsData.getIntegral()) {
			canExchange = true;
			tv_exchange.setText("兑换此商品");
			tv_exchange.setTextColor(getResourcesColor(R.color.main_color));
			ll_exchange.setOnClickListener(this);
		} else {
			canExchange = false;
			tv_exchange.setText("小主，您的积分不足啊");
			tv_exchange.setTextColor(getResourcesColor(R.color.text_level_two));
			ll_exchange.setOnClickListener(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on every resume refreshes the counts and points after returning from an
		// exchange.
		getOneShop();
	}

	/**
	 * 初始化广告列表Dot点
	 */
	private void initAdPoint() {
		// Rebuilds the dots from scratch, one unselected dot per adapter item. dotSelectImg is
		// reset so the handler takes the dot of the current page. The first message runs the cycle
		// at once.
		adDotList.clear();
		ll_point.removeAllViews();
		dotSelectImg = null;
		for (int i = 0; i < adAdapter.getData().size(); i++) {
			ImageView dot = new ImageView(this);
			LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			parms.setMargins(10, 0, 10, 0);// 设置dot之间的距离
			dot.setImageResource(R.drawable.selector_banner_point2);
			ll_point.addView(dot, parms);
			adDotList.add(dot);
		}

		adHandler.sendEmptyMessage(0);
	}

	Handler adHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Clears the current dot, moves to (current + 1) % size and highlights that dot; with
			// 3 images, page 2 wraps to 0. The next turn is queued only when there is more than
			// one image, so a single image stops after one run.
			int current = viewPager.getCurrentItem();
			if (dotSelectImg == null) {
				dotSelectImg = adDotList.get(current);
			}
			dotSelectImg.setImageResource(R.drawable.selector_banner_point2);
			// 对图片总数取模，这样就可以循环播放
			current = (current + 1) % adAdapter.getData().size();

			dotSelectImg = adDotList.get(current);
			dotSelectImg.setImageResource(R.drawable.selector_banner_point1);
			viewPager.setCurrentItem(current);
			if (adAdapter.getData().size() > 1) {
				adHandler.sendEmptyMessageDelayed(0, 3000);
			}
		}
	};

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
			case R.id.iv_back_black:
				finish();
				break;

			case R.id.iv_share_black:
			case R.id.title_right_image:
				intent.setClass(this, ShareActivity.class);
				// Shares the item's id and name with the product share type.
				intent.putExtra("id", mGoodsData.getId());
				intent.putExtra("type", Constants.TYPE_SHARE_PORDUCT);
				intent.putExtra("content", mGoodsData.getName());
				startActivity(intent);
				break;

			case R.id.tv_service:
				//客服
        Intent intent1 = new Intent(this, ChatActivity.class);
        // Opens a chat with the fixed customer-service id. If no local profile exists for that id,
        // one is saved first with a display name.
        intent1.putExtra("userId", "kefu001");
        if (EaseUserUtils.getUserInfo("kefu001") == null) {
          UserProvider.saveUser(new MyEaseUser("kefu001", "商城客服", "2130903229", 0));
        }
        startActivity(intent1);
				break;

			case R.id.ll_exchange:
				intent.setClass(this, ShopExchangeActivity.class);
				// Passes the whole GoodsData as a Serializable extra, which ShopExchangeActivity
				// reads back under "goodInfo". This branch only fires while refreshData has set
				// the listener.
				intent.putExtra("goodInfo", mGoodsData);
				startActivity(intent);
				break;

			default:
				break;
		}
	}

	private void getOneShop() {
		// The dialog is handed to the listener and dismissed first in the callback.
		showProgressDialog();

		Map<String, String> param = new HashMap<String, String>();
		param.put("id", mId);
		OkHttpUtils.sendGetWithParam(tagName, "http://app.example/api/shop/getGoodsInfo", param,
				new HttpResponseJsonListener<GsonGoodsData>(progressDialog) {
					@Override
					public void onResponseResult(GsonGoodsData response) {
						dismissProgressDialog();
						// A failed reply leaves mGoodsData as it was. On the first load that is
						// null, so initData shows a notice and finishes.
						if (response.isSuccess()) {
							mGoodsData = response.getExtra();
						} else {
							ToastUtils.show(response.getRetmsg());
						}

						if (flag) {
							initData();
						} else {
							refreshData();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Drops queued banner messages so the handler stops touching views after destroy; the
		// WebView is then hidden, its cache cleared, destroyed and released.
		adHandler.removeCallbacksAndMessages(null);
		if (tv_content != null) {
			tv_content.setVisibility(View.GONE);
			tv_content.clearCache(true);
			tv_content.destroy();
			tv_content = null;
		}
		dismissProgressDialog();
		super.onDestroy();
	}
}
