/*
 * Exercises the points mall with Robolectric against the test server: the mall home list, brand
 * goods sorting and points filtering, the coupon list, goods detail, exchange with an address, my
 * exchanged goods by status, and the customer service chat. post sends raw form requests through
 * OkHttpUtils so tests can set up server state, such as a new account or placed exchanges, without
 * going through screens, and newUser chains such calls into a fresh logged-in user. row and detail
 * wrap the common steps of scrolling to a position and opening a goods detail until it settles.
 * Several tests make one endpoint fail once with server.failNext and check that a refresh
 * recovers, and some tap twice in a row to check that the later choice wins.
 */
package com.melroro.ycwy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.JobTest;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.BaseData;
import com.melroro.ycwy.util.MD5Util;
import com.melroro.ycwy.util.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import ycwy.server.YcwyServer;

/** Issue 10, jobs 1-6: the points mall, each job run from its screen against the backend stand-in. */
public class MallJobsTest extends JobTest {

    /** Sends a form POST to the stand-in as the app does and waits for the answer. */
    static BaseData post(String path, String... kv) throws Exception {
        // kv alternates key and value, so it needs an even count; post("a", "k", "v") sends {k=v},
        // while an odd count reads past the end of the array.
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        // A one-element array lets the anonymous listener hand back its result, because captured
        // locals must be effectively final.
        final BaseData[] out = new BaseData[1];
        OkHttpUtils.sendPostParam("test", Constants.BASEURL + path, params, new HttpResponseJsonListener<BaseData>() {
            public void onResponseResult(BaseData result) {
                out[0] = result;
            }
        });
        // Blocks the test until the listener has stored an answer.
        waitFor(() -> out[0] != null);
        return out[0];
    }

    /** Registers a new user (the stand-in gives 200 points for it) and logs in. */
    static void newUser(YcwyServer server, String phone) throws Exception {
        // The SMS code request must come first; lastSmsCode then reads the code the server made
        // for that phone so register can pass it.
        post("user/sendSmsCode", "phone", phone, "type", "1");
        // Register gets the MD5 of the password, while login is given the plain "123456".
        post("user/register", "phone", phone, "code", server.lastSmsCode(phone), "password", MD5Util.md5("123456"));
        login(phone, "123456");
    }

    /** The row view at this adapter position, scrolled into place. */
    static View row(RecyclerView list, int position) {
        // Scrolling only schedules layout; idling the main looper runs it, and without that the
        // holder lookup on the next line can return null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Polls for loaded goods or a finishing page, so an unknown id returns a closing activity
     * instead of waiting forever.
     */
    static ShopDetailActivity detail(String id) throws Exception {
        final ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        waitFor(() -> detail.mGoodsData != null || detail.isFinishing());
        return detail;
    }

    @Test
    public void mallShowsBannersMenusGoodsInPairsAndEndMarker() throws Exception {
        ShopMainActivity shop = Robolectric.buildActivity(ShopMainActivity.class).setup().get();
        final RecyclerView rows = (RecyclerView) shop.findViewById(R.id.beauty_recyclerview);
        // banner row, menu row, the first page of 10 goods in 5 rows of 2
        waitFor(() -> rows.getAdapter().getItemCount() == 7);
        // Row 2 is the first goods pair; its second cell is goods id "2".
        View pair = row(rows, 2);
        assertEquals("宠物牵引绳", text(pair.findViewById(R.id.shop_item_one), R.id.tv_name));
        assertEquals("天然狗粮 1.5kg", text(pair.findViewById(R.id.shop_item_two), R.id.tv_name));
        pair.findViewById(R.id.shop_item_two).performClick();
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("id"));
        // Row 1 holds the menu strip; its first entry opens ShopListActivity and its second
        // CouponListActivity.
        ViewGroup menus = (ViewGroup) row(rows, 1).findViewById(R.id.ll_menu);
        assertEquals("大牌商品", text(menus.getChildAt(0), R.id.tv_name));
        menus.getChildAt(0).performClick();
        assertEquals(".ui.activity.ShopListActivity", started(shop));
        menus.getChildAt(1).performClick();
        assertEquals(".ui.activity.CouponListActivity", started(shop));

        // scrolling down loads the last 2 goods as one row, then the end marker
        rows.scrollBy(0, 10000);
        // Nine rows: the earlier 7, one more goods row holding the last 2 goods, and the end
        // marker.
        waitFor(() -> rows.getAdapter().getItemCount() == 9);
        assertEquals("宠物摄影券", text(row(rows, 7).findViewById(R.id.shop_item_two), R.id.tv_name));
        // Row 8 is the end marker, found by its back-to-top label.
        assertTrue(KnowledgeJobsTest.withText(row(rows, 8), "回到顶部").isShown());

        // The title's right text opens WebActivity on the rules page.
        shop.findViewById(R.id.title_right_text).performClick();
        next = shadowOf(shop).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").endsWith("/static/rules/rules.html"));
    }

    @Test
    public void mallAndCouponsLoadAgainAfterAFailedLoad() throws Exception {
        // failNext makes the next advert/list call fail with this message, which the screen shows
        // as a toast.
        server.failNext("advert/list", "广告加载失败");
        ShopMainActivity shop = Robolectric.buildActivity(ShopMainActivity.class).setup().get();
        waitFor(toast("广告加载失败"));
        // The refresh indicator is cleared after the failure, so pull-to-refresh can run again.
        assertFalse(((SwipeRefreshLayout) shop.findViewById(R.id.srl_beauty)).isRefreshing());
        // Only the next goods call fails: the first refresh shows its toast and the second brings
        // back all 7 rows.
        server.failNext("shop/integralGoods", "商品加载失败");
        shop.onRefresh();
        waitFor(toast("商品加载失败"));
        shop.onRefresh();
        final RecyclerView rows = (RecyclerView) shop.findViewById(R.id.beauty_recyclerview);
        waitFor(() -> rows.getAdapter().getItemCount() == 7);

        // The coupon list also loads from shop/integralGoods, so failing that path is what fails
        // the coupon load.
        server.failNext("shop/integralGoods", "电子券加载失败");
        CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        waitFor(toast("电子券加载失败"));
        coupons.onRefresh();
        final RecyclerView cards = (RecyclerView) coupons.findViewById(R.id.my_recycler_view);
        waitFor(() -> cards.getAdapter().getItemCount() == 4);
    }

    @Test
    public void brandGoodsSortAndPointsRangeAndCouponsOpenOnlyWhileValid() throws Exception {
        ShopListActivity list = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) list.findViewById(R.id.my_recycler_view);
        // The brand list starts with 8 goods.
        waitFor(() -> grid.getAdapter().getItemCount() == 8);
        // The first tap on the points header sorts one way and the second the other, each changing
        // the top item.
        list.findViewById(R.id.ll_integral_rank).performClick();
        waitFor(() -> "宠物外出包".equals(text(row(grid, 0), R.id.tv_name)));
        list.findViewById(R.id.ll_integral_rank).performClick();
        waitFor(() -> "宠物玩具球".equals(text(row(grid, 0), R.id.tv_name)));
        list.findViewById(R.id.tv_filtrate).performClick();
        // A points range of 300 to 600 keeps 3 goods; 6000 to 9000 keeps none and shows no_result.
        list.et_integral_start.setText("300");
        list.et_integral_end.setText("600");
        list.findViewById(R.id.tv_sure).performClick();
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        list.et_integral_start.setText("6000");
        list.et_integral_end.setText("9000");
        list.findViewById(R.id.tv_sure).performClick();
        waitFor(() -> grid.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_result).getVisibility());

        CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        final RecyclerView cards = (RecyclerView) coupons.findViewById(R.id.my_recycler_view);
        waitFor(() -> cards.getAdapter().getItemCount() == 4);
        row(cards, 3).performClick();//宠物摄影券, 2016/10/31 expired
        // Tapping an expired coupon starts no activity.
        assertNull(started(coupons));
        // A valid coupon shows its date range as start-end and opens its goods detail.
        assertEquals("2016/08/01-2099/12/31", text(row(cards, 0), R.id.tv_date));
        row(cards, 0).performClick();
        assertEquals(".ui.activity.ShopDetailActivity", started(coupons));
    }

    @Test
    public void brandGoodsFollowTheSortTappedWhileTheLastOneLoads() throws Exception {
        ShopListActivity list = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) list.findViewById(R.id.my_recycler_view);
        waitFor(() -> grid.getAdapter().getItemCount() == 8);
        list.findViewById(R.id.ll_integral_rank).performClick();
        list.findViewById(R.id.ll_integral_rank).performClick();//ascending, before the descending page arrives
        // The final order follows the second tap even if the first tap's page comes back later.
        waitFor(() -> "宠物玩具球".equals(text(row(grid, 0), R.id.tv_name)));
    }

    @Test
    public void detailShowsPicturesPointsAndWhetherICanExchange() throws Exception {
        // A fresh user starts with 200 points, which is enough for goods 4 at 150.
        newUser(server, "13900000101");
        ShopDetailActivity detail = detail("4");
        assertEquals("宠物指甲剪", text(detail.getWindow().getDecorView(), R.id.tv_title));
        // Goods 4 has two pictures in its carousel.
        assertEquals(2, detail.viewPager.getAdapter().getCount());
        assertEquals("150", text(detail.getWindow().getDecorView(), R.id.tv_integral));
        assertEquals("您当前拥有 200分", text(detail.getWindow().getDecorView(), R.id.tv_my_integral));
        assertEquals("兑换此商品", text(detail.getWindow().getDecorView(), R.id.tv_exchange));
        detail.findViewById(R.id.ll_exchange).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShopExchangeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void leavingGoodsDetailStopsItsPictureCarousel() throws Exception {
        ActivityController<ShopDetailActivity> controller = Robolectric.buildActivity(ShopDetailActivity.class,
                new Intent().putExtra("id", "4")).setup();
        final ShopDetailActivity detail = controller.get();
        // Message 0 on adHandler is the carousel tick, queued once the pictures load; destroying
        // the page must remove it.
        waitFor(() -> detail.adHandler.hasMessages(0));
        controller.pause().stop().destroy();
        assertFalse(detail.adHandler.hasMessages(0));
    }

    @Test
    public void exchangeWithAddressTakesPointsAndListsTheGoods() throws Exception {
        newUser(server, "13900000102");
        ShopDetailActivity detail = detail("7");
        detail.findViewById(R.id.ll_exchange).performClick();
        ShopExchangeActivity exchange = Robolectric.buildActivity(ShopExchangeActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The submit button has no id lookup here; it is the third child of the total-points
        // view's parent.
        View submit = ((ViewGroup) exchange.tv_total_integral.getParent()).getChildAt(2);
        submit.performClick();
        // An empty address is refused on the client before any request.
        assertEquals("收货地址不能为空", ShadowToast.getTextOfLatestToast());

        exchange.findViewById(R.id.ll_address).performClick();
        Intent edit = shadowOf(exchange).getNextStartedActivity();
        AddressEditActivity address = Robolectric.buildActivity(AddressEditActivity.class, edit).setup().get();
        ((EditText) address.findViewById(R.id.et_name)).setText("张三");
        ((EditText) address.findViewById(R.id.et_phone)).setText("13900000102");
        ((EditText) address.findViewById(R.id.et_area)).setText("山东 济南");
        ((EditText) address.findViewById(R.id.et_address)).setText("历下区1号");
        address.findViewById(R.id.btn_submit).performClick();
        // Robolectric does not return results by itself, so AddressEditActivity's result is handed
        // to the exchange page with the same intent it was started with.
        shadowOf(exchange).receiveResult(edit, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        // The address line joins the area and the street with one space.
        assertEquals("山东 济南 历下区1号", text(exchange.getWindow().getDecorView(), R.id.tv_address));

        // Goods 7 costs 100 points, so one tap on add makes 2 units and 200 points; a third unit
        // would need 300 of 200, so the next tap is refused and the count stays 2.
        exchange.findViewById(R.id.iv_add).performClick();
        assertEquals("200", exchange.tv_total_integral.getText().toString());
        exchange.findViewById(R.id.iv_add).performClick();
        assertEquals("您的积分不足", ShadowToast.getTextOfLatestToast());
        submit.performClick();
        // Success opens MyGoodsListActivity and closes the exchange page.
        waitFor(toast("兑换成功"));
        assertEquals(".ui.activity.MyGoodsListActivity", started(exchange));
        assertTrue(exchange.isFinishing());
        // The balance falls from 200 to 0 after spending 200.
        assertEquals("您当前拥有 0分", text(detail("7").getWindow().getDecorView(), R.id.tv_my_integral));

        MyGoodsListActivity mine = Robolectric.buildActivity(MyGoodsListActivity.class).setup().get();
        final RecyclerView rows = (RecyclerView) mine.findViewById(R.id.my_recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // The order row shows the 2 units and the 200 points spent.
        assertEquals("× 2", text(row(rows, 0), R.id.tv_good_num));
        assertEquals("200分", text(row(rows, 0), R.id.tv_total));
    }

    @Test
    public void myGoodsByStatusTabsOpenTheirGoods() throws Exception {
        newUser(server, "13900000103");
        // Goods 7 is sent with address fields and goods 11 with only a quantity, placing two
        // orders without the screens.
        post("shop/exchangeGoods", "id", "7", "goodsType", "1", "consignee", "张三", "phone", "13900000103",
                "remark", "山东 济南", "addressCode", "250000", "address", "历下区1号", "exchangeNum", "1");
        post("shop/exchangeGoods", "id", "11", "goodsType", "2", "exchangeNum", "1");
        MyGoodsListActivity mine = Robolectric.buildActivity(MyGoodsListActivity.class).setup().get();
        final RecyclerView rows = (RecyclerView) mine.findViewById(R.id.my_recycler_view);
        // Both orders show before any tab is picked.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        mine.findViewById(R.id.tv_not_deliver).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("已审核待发货", text(row(rows, 0), R.id.tv_status));
        mine.findViewById(R.id.tv_deliver).performClick();
        // The count is 1 on both tabs, so the wait is on the status text to know the delivered
        // list has replaced the other.
        waitFor(() -> "已发货".equals(text(row(rows, 0), R.id.tv_status)));
        assertEquals(1, rows.getAdapter().getItemCount());
        row(rows, 0).performClick();
        // The delivered order is goods 11, and tapping it passes that id on.
        assertEquals("11", shadowOf(mine).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void myGoodsReloadAfterAFailureAndFollowTheTabTappedWhileTheLastOneLoads() throws Exception {
        newUser(server, "13900000106");
        post("shop/exchangeGoods", "id", "7", "goodsType", "1", "consignee", "张三", "phone", "13900000106",
                "remark", "山东 济南", "addressCode", "250000", "address", "历下区1号", "exchangeNum", "1");
        post("shop/exchangeGoods", "id", "11", "goodsType", "2", "exchangeNum", "1");
        // Only the first order-list request fails; the refresh after the toast loads both orders.
        server.failNext("shop/exchangeGoodsList", "订单加载失败");
        MyGoodsListActivity mine = Robolectric.buildActivity(MyGoodsListActivity.class).setup().get();
        waitFor(toast("订单加载失败"));
        mine.onRefresh();
        final RecyclerView rows = (RecyclerView) mine.findViewById(R.id.my_recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        mine.findViewById(R.id.tv_deliver).performClick();
        // The not-delivered tab, tapped last, decides what the list shows.
        mine.findViewById(R.id.tv_not_deliver).performClick();//before the delivered tab's list arrives
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && "已审核待发货".equals(text(row(rows, 0), R.id.tv_status)));
    }

    @Test
    public void customerServiceChatFromGoodsAndSettings() throws Exception {
        // The chat is opened as a logged-in user.
        login("13800000001", "123456");
        ShopDetailActivity detail = detail("1");
        detail.findViewById(R.id.tv_service).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        // Goods detail and settings both open the chat with the same service user id.
        assertEquals("kefu001", chat.getStringExtra("userId"));
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals("商城客服", text(activity.getWindow().getDecorView(), R.id.title_textview));
        ((EditText) activity.findViewById(R.id.et_msg)).setText("你好");
        activity.findViewById(R.id.btn_send).performClick();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        // The sent message is appended as the last row of the chat list.
        assertEquals("你好", text(row(list, list.getAdapter().getItemCount() - 1), R.id.tv_msg));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_feedback).performClick();
        chat = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("kefu001", chat.getStringExtra("userId"));
    }

    @Test
    public void detailRefusesMissingSoldOutAndUnaffordableGoods() throws Exception {
        newUser(server, "13900000104");
        // The server knows no goods 999: the page shows a toast and finishes.
        ShopDetailActivity missing = detail("999");
        assertEquals("该商品不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());
        // Goods 5 is sold out, goods 2 costs more than 200 points, and goods 3 is low on stock.
        ShopDetailActivity soldOut = detail("5");
        assertEquals("该商品已售完", text(soldOut.getWindow().getDecorView(), R.id.tv_exchange));
        ShopDetailActivity dear = detail("2");
        assertEquals("小主，您的积分不足啊", text(dear.getWindow().getDecorView(), R.id.tv_exchange));
        dear.findViewById(R.id.ll_exchange).performClick();
        // With too few points the exchange button starts nothing.
        assertNull(started(dear));
        ShopDetailActivity lowStock = detail("3");
        assertEquals(View.VISIBLE, lowStock.findViewById(R.id.iv_inventory).getVisibility());
    }

    @Test
    public void exchangeBeyondMyPointsIsRefusedByTheServer() throws Exception {
        newUser(server, "13900000105");
        String u = Constants.USERTIP;
        // Storing an address under the USERTIP-prefixed keys fills the exchange form, so submit
        // gets past the empty-address check.
        RuntimeEnvironment.getApplication().getSharedPreferences("sharedpreferences_other", Activity.MODE_PRIVATE).edit()
                .putString(u + "address_name", "张三").putString(u + "address_phone", "13900000105")
                .putString(u + "address_area", "山东 济南").putString(u + "address_address", "历下区1号").commit();
        ShopDetailActivity detail = detail("7");
        detail.findViewById(R.id.ll_exchange).performClick();
        ShopExchangeActivity exchange = Robolectric.buildActivity(ShopExchangeActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // Typing 3 units skips the add button's points check; at 100 points each that is 300 of
        // 200, so the server refuses the order.
        exchange.et_num.setText("3");
        assertEquals("300", exchange.tv_total_integral.getText().toString());
        ((ViewGroup) exchange.tv_total_integral.getParent()).getChildAt(2).performClick();
        waitFor(toast("积分不足"));
        // After the server refuses, the exchange page stays open.
        assertFalse(exchange.isFinishing());
    }
}
