/*
 * Shows a two-column grid of goods that is fetched page by page over HTTP POST and can be sorted
 * by one of three keys or filtered by a range of two numbers. onCreate and swipe-to-refresh start
 * a fresh load, and a sort or filter tap starts a fresh load that replaces any pending request.
 * Scrolling down near the end appends the next page through the same getShopList method. Paging
 * state (currentPage, start, totalPage), the three sort strings, the range fields and the
 * flag/requestCount pair are shared between the click handlers, the scroll listener and the
 * response callback.
 */
package com.melroro.ycwy.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.GsonGoodsListData;
import com.melroro.ycwy.ui.adapter.ShopListAdapter;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ShopListActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * One-based number of the next page to fetch. It is advanced only by a successful response and
     * set back to 1 before each fresh load from a tap or a refresh.
     */
    int currentPage = 1;
    /**
     * Offset sent as "start", kept equal to (currentPage - 1) * limit; after the first successful
     * page currentPage is 2 and start is 10.
     */
    int start = 0;
    /**
     * Page size used only to work out the offset and totalPage; it is not itself put in the
     * request.
     */
    private final static int limit = 10;
    private SwipeRefreshLayout swiperefreshLayout;
    private TextView titleView;
    private TextView tv_comprehensive_rank, tv_sale_rank, tv_integral, tv_filtrate, tv_sure;
    private LinearLayout ll_integral;
    EditText et_integral_start, et_integral_end;
    private View v_line;
    /**
     * Each sort string holds RANK_ON or RANK_OFF, and mRankIntegral may also hold RANK_ON_DOWN.
     * The values are sent as they stand in the "comprehensive", "sales" and "integral" parameters.
     */
    private String mRankCom, mRankSale, mRankIntegral;
    private final String RANK_ON = "1";
    private final String RANK_OFF = "";
    private final String RANK_ON_DOWN = "2";
    RelativeLayout noResult;
    ShopListAdapter adapter;
    /**
     * Stays -1 until the first successful non-empty page. While it is -1, currentPage (at least 1)
     * is always greater, so the scroll listener never asks for more.
     */
    int totalPage = -1;
    private ImageView iv_integral_up,iv_integral_down;
    private LinearLayout ll_integral_rank;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);
        mRankCom=RANK_ON;
        mRankSale=RANK_OFF;
        mRankIntegral=RANK_OFF;
        initView();
        // Places the refresh spinner between offsets 0 and 30 so that it is visible for the first
        // load.
        swiperefreshLayout.setProgressViewOffset(false, 0, 30);
        // The indicator is turned on before the first request and turned off by stopLoad when the
        // response arrives.
        swiperefreshLayout.setRefreshing(true);
        getShopList(false);


    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title_textview);
        titleView.setText("大牌商品");
        tv_comprehensive_rank = (TextView) findViewById(R.id.tv_comprehensive_rank);
        tv_comprehensive_rank.setOnClickListener(this);
        tv_sale_rank = (TextView) findViewById(R.id.tv_sale_rank);
        tv_sale_rank.setOnClickListener(this);
        ll_integral_rank=(LinearLayout)findViewById(R.id.ll_integral_rank);
        ll_integral_rank.setOnClickListener(this);
        tv_integral = (TextView) findViewById(R.id.tv_integral);
        iv_integral_up=(ImageView)findViewById(R.id.iv_integral_up);
        iv_integral_down=(ImageView)findViewById(R.id.iv_integral_down);
        tv_filtrate = (TextView) findViewById(R.id.tv_filtrate);
        tv_filtrate.setOnClickListener(this);
        v_line=findViewById(R.id.v_line);
        ll_integral = (LinearLayout) findViewById(R.id.ll_integral);
        et_integral_start = (EditText) findViewById(R.id.et_integral_start);
        et_integral_end = (EditText) findViewById(R.id.et_integral_end);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(this);
        noResult = (RelativeLayout) findViewById(R.id.no_result);
        noResult.setVisibility(View.GONE);
        swiperefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_beauty);
        swiperefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // Two vertical columns; items of different heights are packed into a staggered layout.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new ShopListAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Compares the adapter's last index with the layout's item count minus 4; with 10
                // items in both, 9 >= 6 holds, so a downward scroll (dy > 0) tries to load more.
                if ((adapter.getData().size() - 1) >= recyclerView.getLayoutManager().getItemCount() - 4) {
                    if (dy > 0) {
                        // Stops once every page is fetched: a total of 25 gives totalPage 3, and
                        // after three successful loads currentPage is 4, which is greater than 3.
                        // A call that gets past this check can still be dropped by the flag in
                        // getShopList.
                        if (currentPage>totalPage) {
                            return;
                        }
                        //向下滚动
                        getShopList(true);
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });


    }

    /**
     * Guards against overlapping requests: only one page request runs at a time, and calls made
     * meanwhile are dropped. It is set back to true inside the response callback, on both success
     * and server-reported failure, and by a sort or filter tap, whose request replaces the pending
     * one: a response is used only while its request is the latest one.
     */
    boolean flag = true;
    /**
     * Numbers each sent request so that a response can tell whether a newer request was sent after
     * it.
     */
    int requestCount = 0;
    /**
     * The range of the last fresh load. Load-more pages send it again, since a fresh load's response
     * clears the inputs.
     */
    String integralStart = "", integralEnd = "";

    /**
     * Sends one page request built from the current offset, sort strings and stored range, then
     * applies the response. loadMore=false replaces the list and clears the range inputs;
     * loadMore=true appends. Callers set start and currentPage before a fresh load.
     */
    final void getShopList(final boolean loadMore) {
        if(flag) {
            flag = false;
            // The number is captured by the callback and compared when the response arrives.
            final int request = ++requestCount;
            // Only a fresh load reads the inputs. Load-more reuses the stored range because the
            // fresh load's response has already emptied the fields.
            if (!loadMore) {
                integralStart = et_integral_start.getText().toString();
                integralEnd = et_integral_end.getText().toString();
            }
            Map<String, String> map = new HashMap<>();
            // The goods type is fixed for this screen.
            map.put("goodsType", "1");
            map.put("start",start+"");
            map.put("comprehensive", mRankCom);
            map.put("sales", mRankSale);
            map.put("integral", mRankIntegral);
            // The range bounds are read from the inputs when a fresh load is sent and go out as
            // empty strings when no range is entered.
            map.put("integralStart",integralStart);
            map.put("integralEnd",integralEnd);
            // Posts the form to the endpoint under this activity's tagName and gets the parsed
            // GsonGoodsListData in onResponseResult.
            OkHttpUtils.sendPostParam(tagName, "http://shop.example/api/shop/integralGoods", map, new HttpResponseJsonListener<GsonGoodsListData>() {
                @Override
                public void onResponseResult(GsonGoodsListData data) {
                    // A response from a superseded request returns here without touching flag,
                    // paging or the indicator; the newer request's response does those.
                    if (request != requestCount) {
                        return;
                    }
                    if (data.isSuccess()) {
                        // Paging advances on every successful response, even an empty one, so the
                        // next load-more asks for the following offset.
                        currentPage++;
                        start=(currentPage-1)*limit;
                        flag = true;
                        // An empty fresh load clears the list and shows the no-result view. An
                        // empty load-more page leaves the list as it is.
                        if (data.getExtra().size()<=0){
                            if (!loadMore) {
                                et_integral_start.setText("");
                                et_integral_end.setText("");
                                adapter.clear();
                                noResult.setVisibility(View.VISIBLE);
                            }
                        }else{
                            // A fresh load drops the old items only once data has arrived, so the
                            // old list stays visible while the request is pending.
                            if (!loadMore) {
                                adapter.clear();
                                et_integral_start.setText("");
                                et_integral_end.setText("");
                            }

                            noResult.setVisibility(View.GONE);

                            // Rounds the total up to whole pages: a total of 20 gives 2 pages, and
                            // a total of 21 gives 3 pages.
                            totalPage=data.getTotal()%limit==0?data.getTotal()/limit:data.getTotal()/limit+1;
                            adapter.addAll(data.getExtra());
                        }
                    } else {
                        // On a server-reported failure currentPage and start are unchanged, so the
                        // next attempt repeats the same offset.
                        flag = true;
                        ToastUtils.show(data.getRetmsg());
                    }
                    // Runs after both success and server-reported failure, but not after a stale
                    // response.
                    stopLoad();
                }
            });

        }
    }

    /**
     * Hides the pull-to-refresh spinner; getShopList's callback calls this for the latest request.
     */
    final void stopLoad() {
        swiperefreshLayout.setRefreshing(false);
    }

    /**
     * Pull-to-refresh returns to the default comprehensive sort and reloads from the first page.
     * Unlike a tap, it does not reset flag.
     */
    @Override
    public void onRefresh() {
        tv_comprehensive_rank.setTextColor(getResourcesColor(R.color.main_color));
        tv_sale_rank.setTextColor(getResourcesColor(R.color.text_level_three));
        tv_integral.setTextColor(getResourcesColor(R.color.text_level_three));
        iv_integral_up.setImageResource(R.mipmap.btn_up_0);
        iv_integral_down.setImageResource(R.mipmap.btn_down_0);
        mRankCom=RANK_ON;
        mRankSale=RANK_OFF;
        mRankIntegral=RANK_OFF;
        // Empties the adapter's data list before the new request is sent.
        adapter.getData().clear();
        // If a request is already running, getShopList ignores this call. The indicator is then
        // hidden by that earlier response.
        swiperefreshLayout.setRefreshing(true);
        // Paging is reset before the call so that the request is sent with start 0.
        start=0;
        currentPage=1;
        getShopList(false);
    }

    /**
     * Updates highlight colours, arrow images and sort strings for the tapped control. Then, if
     * isRefresh is set, it forces a fresh first-page load.
     */
    @Override
    public void onClick(View view) {
        boolean isRefresh = false;
        switch (view.getId()) {
            case R.id.tv_comprehensive_rank:
                tv_comprehensive_rank.setTextColor(getResourcesColor(R.color.main_color));
                tv_sale_rank.setTextColor(getResourcesColor(R.color.text_level_three));
                tv_integral.setTextColor(getResourcesColor(R.color.text_level_three));
                iv_integral_up.setImageResource(R.mipmap.btn_up_0);
                iv_integral_down.setImageResource(R.mipmap.btn_down_0);
                mRankCom=RANK_ON;
                mRankSale=RANK_OFF;
                mRankIntegral=RANK_OFF;
                // Choosing a sort while the range panel is open closes the panel and empties its
                // inputs, so the fresh load sends no range.
                if (ll_integral.getVisibility() == View.VISIBLE) {
                    v_line.setVisibility(View.VISIBLE);
                    ll_integral.setVisibility(View.GONE);
                    et_integral_start.setText("");
                    et_integral_end.setText("");
                    tv_filtrate.setText("筛选");
                    tv_filtrate.setTextColor(getResourcesColor(R.color.text_level_three));
                }
                isRefresh = true;
                break;
            case R.id.tv_sale_rank:
                tv_comprehensive_rank.setTextColor(getResourcesColor(R.color.text_level_three));
                tv_sale_rank.setTextColor(getResourcesColor(R.color.main_color));
                tv_integral.setTextColor(getResourcesColor(R.color.text_level_three));
                iv_integral_up.setImageResource(R.mipmap.btn_up_0);
                iv_integral_down.setImageResource(R.mipmap.btn_down_0);
                mRankCom=RANK_OFF;
                mRankSale=RANK_ON;
                mRankIntegral=RANK_OFF;
                if (ll_integral.getVisibility() == View.VISIBLE) {
                    v_line.setVisibility(View.VISIBLE);
                    ll_integral.setVisibility(View.GONE);
                    et_integral_start.setText("");
                    et_integral_end.setText("");
                    tv_filtrate.setText("筛选");
                    tv_filtrate.setTextColor(getResourcesColor(R.color.text_level_three));
                }
                isRefresh = true;
                break;
            case R.id.ll_integral_rank:
                // The integral sort alternates: from off or RANK_ON it goes to RANK_ON_DOWN with
                // the down arrow lit, and a second tap goes to RANK_ON with the up arrow lit.
                if (mRankIntegral.equals(RANK_ON_DOWN)){
                    tv_comprehensive_rank.setTextColor(getResourcesColor(R.color.text_level_three));
                    tv_sale_rank.setTextColor(getResourcesColor(R.color.text_level_three));
                    tv_integral.setTextColor(getResourcesColor(R.color.main_color));
                    iv_integral_up.setImageResource(R.mipmap.btn_up_1);
                    iv_integral_down.setImageResource(R.mipmap.btn_down_0);
                    mRankIntegral=RANK_ON;
                }else{
                    tv_comprehensive_rank.setTextColor(getResourcesColor(R.color.text_level_three));
                    tv_sale_rank.setTextColor(getResourcesColor(R.color.text_level_three));
                    tv_integral.setTextColor(getResourcesColor(R.color.main_color));
                    iv_integral_up.setImageResource(R.mipmap.btn_up_0);
                    iv_integral_down.setImageResource(R.mipmap.btn_down_1);
                    mRankIntegral=RANK_ON_DOWN;
                }

                if (ll_integral.getVisibility() == View.VISIBLE) {
                    v_line.setVisibility(View.VISIBLE);
                    ll_integral.setVisibility(View.GONE);
                    et_integral_start.setText("");
                    et_integral_end.setText("");
                    tv_filtrate.setText("筛选");
                    tv_filtrate.setTextColor(getResourcesColor(R.color.text_level_three));
                }
                // Integral sorting is exclusive, so the other two keys are switched off.
                mRankCom=RANK_OFF;
                mRankSale=RANK_OFF;
                isRefresh = true;
                break;
            case R.id.tv_filtrate:
                // Opening the range panel clears every sort key but sends no request. Closing it
                // empties the inputs, restores the comprehensive sort and reloads.
                if (ll_integral.getVisibility() == View.GONE) {
                    v_line.setVisibility(View.GONE);
                    ll_integral.setVisibility(View.VISIBLE);
                    tv_filtrate.setText("取消");
                    tv_filtrate.setTextColor(getResourcesColor(R.color.main_color));
                    tv_comprehensive_rank.setTextColor(getResourcesColor(R.color.text_level_three));
                    tv_sale_rank.setTextColor(getResourcesColor(R.color.text_level_three));
                    tv_integral.setTextColor(getResourcesColor(R.color.text_level_three));
                    iv_integral_up.setImageResource(R.mipmap.btn_up_0);
                    iv_integral_down.setImageResource(R.mipmap.btn_down_0);
                    mRankCom=RANK_OFF;
                    mRankSale=RANK_OFF;
                    mRankIntegral=RANK_OFF;
                } else {
                    v_line.setVisibility(View.VISIBLE);
                    ll_integral.setVisibility(View.GONE);
                    et_integral_start.setText("");
                    et_integral_end.setText("");
                    tv_filtrate.setText("筛选");
                    tv_filtrate.setTextColor(getResourcesColor(R.color.text_level_three));
                    tv_comprehensive_rank.setTextColor(getResourcesColor(R.color.main_color));
                    tv_sale_rank.setTextColor(getResourcesColor(R.color.text_level_three));
                    tv_integral.setTextColor(getResourcesColor(R.color.text_level_three));
                    iv_integral_up.setImageResource(R.mipmap.btn_up_0);
                    iv_integral_down.setImageResource(R.mipmap.btn_down_0);
                    mRankCom=RANK_ON;
                    mRankSale=RANK_OFF;
                    mRankIntegral=RANK_OFF;
                    isRefresh = true;
                }

                break;
            // Both bounds must be non-empty before filtering. The inputs are left filled so that
            // getShopList sends them as integralStart and integralEnd, with every sort key off.
            case R.id.tv_sure:
                // Only emptiness is checked here; the text is sent unparsed as the range.
                if (et_integral_start.getText().toString().equals("")) {
                    ToastUtils.show("请输入分值区间");
                    break;
                }
                if (et_integral_end.getText().toString().equals("")) {
                    ToastUtils.show("请输入分值区间");
                    break;
                }
                // Hides the keyboard before the panel is collapsed, because the user was just
                // typing in its inputs.
                hideKeyboard();
                v_line.setVisibility(View.VISIBLE);
                ll_integral.setVisibility(View.GONE);
                tv_filtrate.setText("筛选");
                tv_filtrate.setTextColor(getResourcesColor(R.color.text_level_three));
                tv_comprehensive_rank.setTextColor(getResourcesColor(R.color.text_level_three));
                tv_sale_rank.setTextColor(getResourcesColor(R.color.text_level_three));
                tv_integral.setTextColor(getResourcesColor(R.color.text_level_three));
                iv_integral_up.setImageResource(R.mipmap.btn_up_0);
                iv_integral_down.setImageResource(R.mipmap.btn_down_0);
                mRankCom=RANK_OFF;
                mRankSale=RANK_OFF;
                mRankIntegral=RANK_OFF;
                isRefresh=true;
                break;
        }
        if (isRefresh) {
            // Setting flag lets this request go out even while another one is pending. The higher
            // requestCount then makes the earlier response be ignored.
            flag = true;
            // Offset and page are reset so that the fresh load starts from the first page.
            start=0;
            currentPage=1;
            getShopList(false);
        }
    }


}
