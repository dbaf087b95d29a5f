/*
 * Robolectric test of RefundActivity: an order paid with a payment code is scanned and refunded.
 * The result dialog must show success, the amount and the order number, and a second button opens
 * OrderRefundActivity.
 */
package com.example.eightfacepayment.activitys;

import android.Manifest;
import android.view.View;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.example.eightfacepayment.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RefundActivityTest {

    @Test
    public void scannedOrderIsRefundedByTheOldApiAndNamedInTheResult() {
        TestSupport.backend();
        TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD);
        // 1234 is paid here, and the result dialog later shows ¥12.34.
        String orderNo = TestSupport.pay(1234, "134567890123456781");
        // Camera and storage permissions are granted before the scan screen opens, so scanning
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        RefundActivity refund = Robolectric.buildActivity(RefundActivity.class).setup().get();

        refund.findViewById(R.id.rl_sacn_refund).performClick();
        // Feeds the order number to the scanner as the scanned text.
        TestSupport.scan(refund, orderNo);
        // The refund result arrives asynchronously; TestSupport.shown finds the view once its
        // dialog is showing.
        TestSupport.waitFor(() -> TestSupport.shown(R.id.bt_refund_ok) != null);
        View result = TestSupport.shown(R.id.bt_refund_ok);
        assertEquals("退款成功", text(result, R.id.dialog_refundok_tv_is_success));
        assertEquals("¥12.34", text(result, R.id.tv_refund_money));
        assertEquals(orderNo, text(result, R.id.tv_orderno));

        refund.findViewById(R.id.rl_order_refund).performClick();
        // The order refund button only starts OrderRefundActivity; no refund is made here.
        assertEquals(OrderRefundActivity.class.getName(), shadowOf(refund).getNextStartedActivity().getComponent().getClassName());
    }

}
