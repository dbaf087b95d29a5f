/*
 * Drives OrderInquiryActivity over orders created with TestSupport.pay. It checks the order list,
 * the count and net total, the refund-then-print path, and the pay-type and state filters. The
 * @Config qualifier fixes the screen at w800dp by h1280dp. Each test logs in, sets the static
 * print amount to 1 before building the screen, and waits for the asynchronous list load before
 * asserting. tearDown calls TestSupport.printerOff after every test.
 */
package com.example.eightfacepayment.activitys;

import android.view.View;
import android.widget.ListView;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;
import com.example.eightfacepayment.utils.SharedUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.PipedInputStream;

import static com.example.eightfacepayment.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class OrderInquiryActivityTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @After
    public void tearDown() {
        TestSupport.printerOff();
    }

    @Test
    public void ordersShowWithTheirCountAndNetInYuanAndTheSelectedOneIsRefundedAndPrinted() throws Exception {
        TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD);
        // Payments of 1234 and 500 give 12.34 + 5.00 = 17.34, the net total checked below. The
        // first order number is kept for the refund.
        String wx = TestSupport.pay(1234, "134567890123456781");
        TestSupport.pay(500, "284567890123456782");
        PipedInputStream printed = TestSupport.printer();
        OrderInquiryActivity.setPrintAmount(1);
        OrderInquiryActivity inquiry = Robolectric.buildActivity(OrderInquiryActivity.class).setup().get();
        // Orders load asynchronously, so the test waits for the count "2" before reading the
        // totals.
        TestSupport.waitFor(() -> "2".equals(text(inquiry.getWindow().getDecorView(), R.id.tv_countsum)));
        View screen = inquiry.getWindow().getDecorView();
        assertEquals("17.34", text(screen, R.id.tv_net_receipts_money));
        ListView list = inquiry.findViewById(R.id.lv_order_records);
        assertEquals(2, list.getCount());

        // Hands the refund and the print check to TestSupport, with order wx, its expected refund
        // amount and the pipe that receives the printed ticket.
        TestSupport.refundThenPrint(screen, wx, "¥12.34", "5.0", printed);
    }

    @Test
    public void printWithNoOrderSelectedSaysSoAndPayTypeAndStateNarrowTheQuery() {
        TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD);
        String wx = TestSupport.pay(1234, "134567890123456781");
        TestSupport.pay(500, "284567890123456782");
        TestSupport.pay(700, "134567890123456789");
        // Printing is switched on before the screen starts. With no order selected, the print
        // button must then answer with a toast rather than print.
        SharedUtil.getShare(RuntimeEnvironment.getApplication()).setOpenPrintTicket("1");
        OrderInquiryActivity.setPrintAmount(1);
        OrderInquiryActivity inquiry = Robolectric.buildActivity(OrderInquiryActivity.class).setup().get();
        ListView list = inquiry.findViewById(R.id.lv_order_records);
        TestSupport.waitFor(() -> list.getCount() == 3);
        inquiry.findViewById(R.id.bt_print_ticket).performClick();
        assertEquals("未获取到订单信息", ShadowToast.getTextOfLatestToast());

        // Position 2 in each of the two list dialogs must select the pay type and the state that
        // leave only order wx out of the three after the query.
        inquiry.findViewById(R.id.rl_pay_type).performClick();
        shadowOf((ListView) TestSupport.shown(R.id.dialog_listview).findViewById(R.id.dialog_listview)).performItemClick(2);
        inquiry.findViewById(R.id.rl_operation_state).performClick();
        shadowOf((ListView) TestSupport.shown(R.id.dialog_listview).findViewById(R.id.dialog_listview)).performItemClick(2);
        inquiry.findViewById(R.id.tv_query).performClick();
        // The query reloads asynchronously, so the test waits for the list to shrink to one before
        // checking the order and the count.
        TestSupport.waitFor(() -> list.getCount() == 1);
        assertEquals(wx, text(list.getChildAt(0), R.id.tv_order_no));
        assertEquals("1", text(inquiry.getWindow().getDecorView(), R.id.tv_countsum));
    }


}
