/*
 * A paged list of coupons (goods of type 2) with pull-to-refresh and load-more on scroll.
 * getCouponList posts the current offset. The shared fields start, currentPage and totalPage track
 * paging, and flag lets only one request run at a time. A refresh resets to the first page and
 * replaces the adapter contents, while scrolling near the end appends the next page. Tapping a
 * coupon opens its shop detail only if its service end date is still in the future.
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

import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.GoodsData;
import com.melroro.ycwy.model.GsonGoodsListData;
import com.melroro.ycwy.ui.adapter.CouponListAdapter;
import com.melroro.ycwy.util.DateUtils;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class CouponListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Page size, used to turn page numbers into offsets and the total count into a page count. It
     * is not sent with the request.
     */
    private static final int limit = 10;
    private TextView titleView;
    RelativeLayout noResult;
    private SwipeRefreshLayout swiperefreshLayout;
    private RecyclerView recyclerView;
    CouponListAdapter couponListAdapter;
    /**
     * Offset of the next page to fetch. After each success it equals (currentPage - 1) * limit.
     */
    int start = 0;
    int currentPage = 1;
    /**
     * Stays -1 until the first non-empty response sets it.
     */
    int totalPage = -1;
    /**
     * True when no request is running. It is cleared while a request is in flight and set again on
     * success, on server error and on failure.
     */
    boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list);

        initView();
        // The spinner is shown by hand because the first load is not started by a pull gesture.
        // Passing false makes this load replace the list rather than append to it.
        swiperefreshLayout.setProgressViewOffset(false, 0, 30);
        swiperefreshLayout.setRefreshing(true);
        getCouponList(false);
    }

    @Override
    protected void initView(){
        titleView = findViewById(R.id.title_textview);
        titleView.setText("电子券");
        noResult = findViewById(R.id.no_result);
        noResult.setVisibility(View.GONE);
        swiperefreshLayout = findViewById(R.id.swiperefreshlayout);
        swiperefreshLayout.setOnRefreshListener(this);

        recyclerView = findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        couponListAdapter = new CouponListAdapter(this);
        couponListAdapter.setOnItemClickLitener(new CouponListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(GoodsData goodsData) {
                // The end date is parsed with the yyyy/MM/dd pattern. The detail screen opens only
                // if that moment is later than now, so tapping an expired coupon does nothing.
                long endTime = DateUtils.transferStringDateToLong("yyyy/MM/dd", goodsData.getServiceEndDate());
                if(endTime > System.currentTimeMillis()){
                    Intent intent = new Intent(CouponListActivity.this,ShopDetailActivity.class);
                    intent.putExtra("id", goodsData.getId());
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(couponListAdapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Loads more only when the last visible row is among the final four and the user
                // scrolls down; with 10 items, row index 6 or later qualifies. While totalPage is
                // still -1, currentPage always exceeds it, so no load-more runs before the first
                // page arrives.
                if(lastVisibleItemPosition >= recyclerView.getLayoutManager().getItemCount() - 4){
                    if(dy > 0){
                        if (currentPage > totalPage) {
                            return;
                        }
                        getCouponList(true);
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    final void getCouponList(final boolean onLoading){
        // A call made while flag is false is dropped. This keeps repeated scroll events from
        // sending duplicate requests.
        if(flag){
            flag = false;
            Map<String, String> params = new HashMap<>();
            params.put("goodsType", "2");
            params.put("start", start +"");
            params.put("comprehensive", "");
            params.put("sales", "");
            params.put("integral", "");
            params.put("integralStart", "");
            params.put("integralEnd", "");
            OkHttpUtils.sendPostParam(tagName,"http://app-api.example/api/shop/integralGoods", params, new HttpResponseJsonListener<GsonGoodsListData>() {
                @Override
                public void onResponseResult(GsonGoodsListData response) {
                    if(response.isSuccess()){
                        // Every successful response advances the page, even an empty one:
                        // currentPage 1 becomes 2 and start becomes 10.
                        currentPage ++;
                        start = (currentPage-1)*limit;
                        flag = true;
                        // An empty page clears the list and shows the no-result view only on a
                        // refresh. During load-more the existing rows stay.
                        if(response.getExtra().size()<=0){
                            if(!onLoading){
                                couponListAdapter.clear();
                                noResult.setVisibility(View.VISIBLE);
                            }
                        }else {
                            noResult.setVisibility(View.GONE);
                            if (!onLoading) {
                                couponListAdapter.clear();
                            }
                            // Ceiling division of the total by limit. A total of 23 gives 2 with
                            // remainder 3, so 3 pages; a total of 20 gives exactly 2.
                            totalPage = response.getTotal()%limit == 0 ? response.getTotal() / limit : response.getTotal() / limit + 1;
                            couponListAdapter.addAll(response.getExtra());
                        }
                    }else{
                        flag = true;
                        ToastUtils.show(response.getRetmsg());
                    }
                    // The spinner is stopped after both success and server error. The failure
                    // callback stops it too.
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
    }

    @Override
    public void onRefresh() {
        swiperefreshLayout.setRefreshing(true);
        start = 0;
        currentPage = 1;
        getCouponList(false);
    }

    final void stopLoad() {
        swiperefreshLayout.setRefreshing(false);
    }
}
