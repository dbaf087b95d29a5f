package com.example.eightfacepayment.activitys;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.PipedInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        String wx = TestSupport.pay(1234, "134567890123456781");
        TestSupport.pay(500, "284567890123456782");
        PipedInputStream printed = TestSupport.printer();
        OrderInquiryActivity.ted(1);
        OrderInquiryActivity inquiry = Robolectric.buildActivity(OrderInquiryActivity.class).setup().get();
        TestSupport.waitFor(() -> "2".equals(text(inquiry.getWindow().getDecorView(), R.id.tv_countsum)));
        View screen = inquiry.getWindow().getDecorView();
        assertEquals("17.34", text(screen, R.id.tv_net_receipts_money));
        ListView list = inquiry.findViewById(R.id.lv_order_records);
        assertEquals(2, list.getCount());

        row(list, wx).findViewById(R.id.rl_itemout).performClick();
        inquiry.findViewById(R.id.tv_refund).performClick();
        TestSupport.shown(R.id.tv_ok_ref).findViewById(R.id.tv_ok_ref).performClick();
        TestSupport.waitFor(() -> TestSupport.shown(R.id.bt_refund_ok) != null);
        View result = TestSupport.shown(R.id.bt_refund_ok);
        assertEquals("退款成功", text(result, R.id.dialog_refundok_tv_is_success));
        assertEquals("¥12.34", text(result, R.id.tv_refund_money));
        assertEquals(wx, text(result, R.id.tv_orderno));
        TestSupport.waitFor(() -> "5.0".equals(text(screen, R.id.tv_net_receipts_money)));
        assertEquals("退款成功", text(row(list, wx), R.id.tv_order_status));

        row(list, wx).findViewById(R.id.rl_itemout).performClick();
        inquiry.findViewById(R.id.bt_print_ticket).performClick();
        byte[] bytes = new byte[printed.available()];
        printed.read(bytes);
        assertTrue(new String(bytes, "ISO-8859-1").contains(wx));
    }

    private static View row(ListView list, String orderNo) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (orderNo.equals(text(list.getChildAt(i), R.id.tv_order_no))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + orderNo);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
