/*
 * Shows the points shop home page as one scrolling list built from three chained requests: ads,
 * then menu entries, then pages of goods. Each request starts the next only on success, so the
 * shared list holds the ad list at index 0 when ads exist, then the menu list, then goods rows of
 * up to two items. Every goods page refills the adapter from that whole list. onCreate and
 * pull-to-refresh both start the chain at getAdList, and scrolling near the bottom asks for the
 * next goods page, with flag letting only one goods request run at a time.
 */
package com.melroro.ycwy.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.AdData;
import com.melroro.ycwy.model.GoodsData;
import com.melroro.ycwy.model.GsonAdListData;
import com.melroro.ycwy.model.GsonGoodsListData;
import com.melroro.ycwy.model.GsonMenuListData;
import com.melroro.ycwy.model.MenuData;
import com.melroro.ycwy.ui.adapter.ShopMainAdapter;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商城首页
 */
public class ShopMainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

  /**
   * Page size used to turn currentPage into the start offset and totalCount into totalPage.
   */
  private static final int limit = 10;

  private TextView titleView;
  private SwipeRefreshLayout swiperefreshLayout;
  private RecyclerView recyclerView;
  private LinearLayoutManager mLayoutManager;
  ShopMainAdapter adapter;
  private TextView title_right_text;

  /**
   * Latest ad and menu results; getMenuList reads adViewList to know whether an ad row sits at
   * index 0.
   */
  List<AdData> adViewList = new ArrayList<>();
  List<MenuData> menuList = new ArrayList<>();
  /**
   * Rows given to the adapter: the ad list, the menu list and goods pairs each take one element,
   * so rows of mixed types are held as Object.
   */
  List<Object> list = new ArrayList<>();

  /**
   * Paging state: currentPage is the next page to fetch, start is its offset, (currentPage - 1) *
   * limit, and totalPage comes from the last response. totalPage starts at -1, so load-more is
   * refused until a goods page with items has arrived.
   */
  int currentPage = 1;
  int start = 0;
  int totalPage = -1;
  int totalCount = 0;

  /**
   * True while no goods request is in flight; getShopList clears it before sending, and its
   * callback sets it back on success or failure.
   */
  boolean flag = true;


  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_shop_main);
    initView();
    // initView has to run first, because swiperefreshLayout is looked up there; the spinner shows
    // before the first ads request.
    swiperefreshLayout.setProgressViewOffset(false, 0, 30);
    swiperefreshLayout.setRefreshing(true);
    // Starts the ads, menu, goods chain.
    getAdList();
  }

  @Override protected void initView() {
    titleView = (TextView) findViewById(R.id.title_textview);
    titleView.setText("积分商城");

    title_right_text = (TextView) findViewById(R.id.title_right_text);
    title_right_text.setVisibility(View.VISIBLE);
    title_right_text.setText("规则");
    title_right_text.setTextColor(getResourcesColor(R.color.main_color));
    // Opens the rules page in WebActivity with title and url extras.
    title_right_text.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent i = new Intent(ShopMainActivity.this, WebActivity.class);
        i.putExtra("title", "规则");
        i.putExtra("url", "http://api.example/static/rules/rules.html");
        startActivity(i);
      }
    });

    // Sets up the list, the swipe layout and the load-more scrolling.
    initList();
  }

  private void initList() {
    swiperefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_beauty);
    recyclerView = (RecyclerView) findViewById(R.id.beauty_recyclerview);
    mLayoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(mLayoutManager);
    recyclerView.setHasFixedSize(true);
    adapter = new ShopMainAdapter(this);
    recyclerView.setAdapter(adapter);

    swiperefreshLayout.setOnRefreshListener(this);

    recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }
    });
    recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Loads the next goods page when the last visible row is within four rows of the end while
        // scrolling down; with 20 rows, reaching position 16 triggers it.
        LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        // 判断是否滑动到了最后一个条目
        if (layoutManager.findLastVisibleItemPosition() >= recyclerView.getLayoutManager().getItemCount() - 4) {
          // 判断是否处于向下滑动状态
          if (dy > 0) {
            // Stops once every page has been fetched; while totalPage is still -1 this also blocks
            // loading before the first goods page.
            if (currentPage > totalPage) {
              return;
            }
            // A repeat call while a request is running does nothing because of flag.
            getShopList(true);
          }
        }
        super.onScrolled(recyclerView, dx, dy);
      }
    });
  }

  @Override public void onRefresh() {
    refresh();
  }

  /**
   * Resets paging and reloads from the ads; the list is cleared here and again when the ads
   * arrive.
   */
  public void refresh() {
    list.clear();
    swiperefreshLayout.setRefreshing(true);
    start = 0;
    currentPage = 1;

    getAdList();
  }

  /**
   * Scrolls smoothly back to the first row; taking a View gives it the signature of a click
   * handler.
   */
  public void back2Top(View v) {
    recyclerView.smoothScrollToPosition(0);
  }

  /**
   * Hides the refresh spinner; called after every goods response and when the ads or menu request
   * fails.
   */
  final void stopLoad() {
    swiperefreshLayout.setRefreshing(false);
  }


  //广告
  private void getAdList() {
    Map<String, String> param = new HashMap<>();
    param.put("type", "2");
    OkHttpUtils.sendGetWithParam(tagName, "http://api.example/api/advert/list", param,
        new HttpResponseJsonListener<GsonAdListData>() {
          @Override public void onResponseResult(GsonAdListData result) {
            if (result.isSuccess()) {
              // Rows are rebuilt from scratch, and the ad list goes in at index 0 only when it has
              // entries.
              list.clear();
              adViewList.clear();
              adViewList.addAll(result.getExtra());
              if (adViewList.size() > 0) {
                list.add(0, adViewList);
              }
              getMenuList();
            } else {
              // On failure the chain stops here, so no menu or goods are requested.
              ToastUtils.show(result.getRetmsg());
              stopLoad();
            }
          }
        });
  }


  //菜单
  final void getMenuList() {
    Map<String, String> param = new HashMap<>();
    param.put("type", "2");
    OkHttpUtils.sendGetWithParam(tagName, "http://api.example/api/menu", param,
        new HttpResponseJsonListener<GsonMenuListData>() {
          @Override public void onResponseResult(GsonMenuListData result) {
            if (result.isSuccess()) {
              menuList.clear();
              menuList.addAll(result.getExtra());
              // The menu goes right after the ad row when there is one, otherwise at the top.
              if(adViewList.size()>0){
                list.add(1,menuList);
              }else{
                list.add(0,menuList);
              }
              // Resets paging so the goods chain starts from page 1, offset 0.
              start = 0;
              currentPage = 1;

              getShopList(false);
            } else {
              ToastUtils.show(result.getRetmsg());
              stopLoad();
            }
          }
        });

  }

  //商品列表
  final void getShopList(final boolean loaderMore) {
    // flag drops calls made while a goods request is still running.
    if (flag) {
      flag = false;

      Map<String, String> param = new HashMap<String, String>();
      // The filter fields are sent empty; only start changes from page to page.
      param.put("goodsType", "0");
      param.put("start", start + "");
      param.put("comprehensive", "");
      param.put("sales", "");
      param.put("integral", "");
      param.put("integralStart", "");
      param.put("integralEnd", "");

      OkHttpUtils
          .sendPostParam(tagName, "http://api.example/api/shop/integralGoods", param,
              new HttpResponseJsonListener<GsonGoodsListData>() {
                @Override public void onResponseResult(GsonGoodsListData result) {
                  if (result.isSuccess()) {
                    // Advances paging after each success: from page 1, currentPage becomes 2 and
                    // start becomes 10.
                    currentPage++;
                    start = (currentPage - 1) * limit;
                    flag = true;
                    // An empty page on the first load still shows the ad and menu rows; on
                    // load-more it leaves the adapter as it is.
                    if (result.getExtra().size() <= 0) {
                      if (!loaderMore) {
                        adapter.clear();
                        adapter.addAll(list);
                      }
                    } else {
                      if (!loaderMore) {
                        adapter.clear();
                      }
                      totalCount = result.getTotal();
                      // Rounds up: 23 goods give 23 / 10 + 1 = 3 pages, and 20 give exactly 2.
                      totalPage = totalCount % limit == 0 ? totalCount / limit : totalCount / limit + 1;
                      // currentPage has already been advanced, so it exceeds totalPage as soon as
                      // the last page arrives; with 8 goods, totalPage is 1 and currentPage 2, so
                      // the end marker shows.
                      if(currentPage > totalPage){
                        adapter.setShowEnd(true);
                      }else{
                        adapter.setShowEnd(false);
                      }
                      // goods are shown two per row
                      int listIndex = list.size();
                      // Pairs items into rows placed after the existing rows: with 5 items, i=1
                      // inserts [g0,g1], i=3 inserts [g2,g3], and i=4, the last item at an even
                      // index, inserts [g4] alone, giving 3 rows.
                      List<GoodsData> mList = new ArrayList<>();
                      for (int i = 0; i < result.getExtra().size(); i++) {
                        GoodsData goodsData = result.getExtra().get(i);
                        if (i % 2 != 0) {
                          mList.add(goodsData);
                          list.add(listIndex, mList);
                          listIndex++;
                        } else {
                          mList = new ArrayList<>();
                          mList.add(goodsData);
                          if(i == result.getExtra().size() -1){
                            list.add(listIndex, mList);
                          }
                        }
                      }

                      // The adapter is emptied and refilled with every row in list, so each page
                      // redraws the ads, the menu and all goods so far.
                      adapter.getData().clear();
                      adapter.addAll(list);

                    }


                  } else {
                    // Re-enables requests without changing paging, so the same page is requested
                    // next time.
                    flag = true;
                    ToastUtils.show(result.getRetmsg());
                  }
                  stopLoad();
                }
              });
    }
  }

  @Override protected void onResume() {
    super.onResume();


  }
}
