/*
 * Robolectric tests for the order details tab (fragment tag "1") of MainActivity. Each test logs
 * in, pays orders with TestSupport.pay, opens the tab with openTab and checks the list, the order
 * count and the net receipts. The tests also cover filters, paging by ten with pull-up or
 * onLoadMore, refunding and printing, and a row picked while a query is running. The qualifier
 * gives an 800 by 1280 dp screen, and tearDown turns the printer off after each test.
 */
package com.example.eightfacepayment.fragment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;
import com.example.eightfacepayment.activitys.MainActivity;
import com.example.eightfacepayment.bean.OrderEntity1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.PipedInputStream;

import static com.example.eightfacepayment.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class ActivityOrderInquiryFragmentTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @After
    public void tearDown() {
        TestSupport.printerOff();
    }

    @Test
    public void detailsTabListsOrdersRefundsAndPrintsTheSelectedOne() throws Exception {
        // Print amount 0 is the state before the Settings tab ever opens, and the print after the
        // refund must still work.
        ActivityOrderInquiryFragment.setPrintAmount(0); // a fresh start, the Settings tab never opened
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD)).setup().get();
        String wx = TestSupport.pay(1234, "134567890123456781");
        // 12.34 plus 5.00 gives the ¥17.34 net receipts checked below.
        TestSupport.pay(500, "284567890123456782");
        PipedInputStream printed = TestSupport.printer();

        View tab = openTab(main);
        TextView count = tab.findViewById(R.id.tv_countsum);
        TestSupport.waitFor(() -> "2".equals(count.getText().toString()));
        assertEquals("¥17.34", text(tab, R.id.tv_net_receipts_money));
        ListView list = tab.findViewById(R.id.lv_order_records);
        assertEquals(2, list.getCount());
        // Loading the tab must show no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        // The 12.34 order is refunded and then printed; "¥5.0" is the value the helper checks
        // after the refund.
        TestSupport.refundThenPrint(tab, wx, "¥12.34", "¥5.0", printed);
        // The fragment's nonce_str field must no longer hold that fixed value once the refund has
        // been signed.
        assertNotEquals("the refund signs a fresh nonce", "5d10f3e6195b1",
                ReflectionHelpers.getField(main.getSupportFragmentManager().findFragmentByTag("1"), "nonce_str"));
    }

    @Test
    public void aQueryThenScrollingToTheEndLoadsTheNextPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD)).setup().get();
        String first = payTwelveOrders();
        View tab = openTab(main);
        ListView list = tab.findViewById(R.id.lv_order_records);
        // The first page holds ten of the twelve orders, while the count shows all twelve.
        TestSupport.waitFor(() -> list.getCount() == 10);
        assertEquals("12", text(tab, R.id.tv_countsum));

        tab.findViewById(R.id.tv_query).performClick();
        // The query shows a progress dialog; the swipe waits until it has closed.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        View around = tab.findViewById(R.id.refreshloadmore);
        long now = SystemClock.uptimeMillis();
        // A drag from y 400 up to y 100 over the refresh layout is a pull-up, which loads the next
        // page.
        around.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
        around.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        around.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        TestSupport.waitFor(() -> list.getCount() == 12);
        // Newest orders come first, so the first order paid ends up last, at index 11.
        assertEquals(first, ((OrderEntity1.DataBean.OrderDataBean) list.getItemAtPosition(11)).getOut_trade_no());
    }

    @Test
    public void eachLoadMoreLoadsTheNextPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD)).setup().get();
        String first = payTwelveOrders();
        View tab = openTab(main);
        ListView list = tab.findViewById(R.id.lv_order_records);
        TestSupport.waitFor(() -> list.getCount() == 10);
        ActivityOrderInquiryFragment details = (ActivityOrderInquiryFragment) main.getSupportFragmentManager().findFragmentByTag("1");

        // Page 2 brings in the last two orders, 12 in all.
        details.onLoadMore(); // a pull-up at the end of the list
        TestSupport.waitFor(() -> list.getCount() == 12);
        // Ten more orders make 22, and shift the two oldest onto page 3.
        for (int i = 0; i < 10; i++) {
            TestSupport.pay(200 + i, "134567890123456781");
        }
        // Page 3 of 22 orders, ten per page, holds orders 21 and 22, so the list grows from 12 to
        // 14.
        details.onLoadMore(); // page 3 now holds the two oldest orders
        TestSupport.waitFor(() -> list.getCount() == 14);
        assertEquals(first, ((OrderEntity1.DataBean.OrderDataBean) list.getItemAtPosition(13)).getOut_trade_no());
    }

    @Test
    public void aQueryThatFindsNothingDropsTheRowPickedWhileItRan() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD)).setup().get();
        String wx = TestSupport.pay(1234, "134567890123456781");
        View tab = openTab(main);
        ListView list = tab.findViewById(R.id.lv_order_records);
        TestSupport.waitFor(() -> list.getCount() == 1);

        tab.findViewById(R.id.rl_operation_state).performClick();
        // The third state in the list gives a query that finds nothing for this order.
        shadowOf((ListView) TestSupport.shown(R.id.dialog_listview).findViewById(R.id.dialog_listview)).performItemClick(2);
        tab.findViewById(R.id.tv_query).performClick();
        // The row is picked while the query is still running.
        TestSupport.row(list, wx).findViewById(R.id.rl_itemout).performClick();
        TestSupport.waitFor(() -> list.getCount() == 0);
        // Print and refund are pressed with no row left; the count must stay "0".
        tab.findViewById(R.id.bt_print_ticket).performClick();
        tab.findViewById(R.id.tv_refund).performClick();
        assertEquals("0", text(tab, R.id.tv_countsum));
    }

    @Test
    public void payTypeAndStateFiltersNarrowTheQuery() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD)).setup().get();
        String wx = TestSupport.pay(1234, "134567890123456781");
        TestSupport.pay(500, "284567890123456782");
        TestSupport.pay(700, "134567890123456789");
        View tab = openTab(main);
        ListView list = tab.findViewById(R.id.lv_order_records);
        TestSupport.waitFor(() -> list.getCount() == 3);

        tab.findViewById(R.id.rl_pay_type).performClick();
        // The third pay type is 微信 and the second state is 支付成功, as the assertions below check.
        shadowOf((ListView) TestSupport.shown(R.id.dialog_listview).findViewById(R.id.dialog_listview)).performItemClick(2);
        tab.findViewById(R.id.rl_operation_state).performClick();
        shadowOf((ListView) TestSupport.shown(R.id.dialog_listview).findViewById(R.id.dialog_listview)).performItemClick(1);
        assertEquals("微信", text(tab, R.id.tv_type_show));
        assertEquals("支付成功", text(tab, R.id.tv_state_show));
        tab.findViewById(R.id.tv_query).performClick();
        // Only the 12.34 order passes both filters, so the count and net receipts cover just that
        // order.
        TestSupport.waitFor(() -> list.getCount() == 1);
        assertEquals(wx, text(list.getChildAt(0), R.id.tv_order_no));
        assertEquals("1", text(tab, R.id.tv_countsum));
        assertEquals("¥12.34", text(tab, R.id.tv_net_receipts_money));
    }

    /** Pays twelve orders, more than the tab's first page of ten, and returns the first one's number. */
    private static String payTwelveOrders() {
        // Amounts 100 to 111 keep the twelve orders apart; the first is paid before the others, so
        // it is the oldest.
        String first = TestSupport.pay(100, "134567890123456781");
        for (int i = 1; i < 12; i++) {
            TestSupport.pay(100 + i, "134567890123456781");
        }
        return first;
    }

    /**
     * Opens the details tab and waits until its fragment exists and its view has been created,
     * since openTab returns that view.
     */
    private static View openTab(MainActivity main) {
        main.findViewById(R.id.rl_ming_xi).performClick();
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("1") != null
                && main.getSupportFragmentManager().findFragmentByTag("1").getView() != null);
        return main.getSupportFragmentManager().findFragmentByTag("1").getView();
    }


}
