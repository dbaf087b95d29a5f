/*
 * Refunds a paid order through OrderRefundActivity in two ways: the number typed on the numeric
 * keypad, and the number scanned with the camera through TestSupport.scan. setUp logs in against
 * the TestSupport backend. Each test creates its order with TestSupport.pay, then reads the result
 * dialog found through its bt_refund_ok button. The keypad test also refunds the same order a
 * second time, expecting a failure and a new value in the private nonce_str field.
 */
package com.example.eightfacepayment.activitys;

import android.Manifest;
import android.view.View;
import android.widget.EditText;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static com.example.eightfacepayment.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderRefundActivityTest {
    /**
     * Indexed by digit, so KEYS[c - '0'] turns '4' into R.id.rl_number4. Only all-digit order
     * numbers can be typed this way.
     */
    static final int[] KEYS = {R.id.rl_number0, R.id.rl_number1, R.id.rl_number2, R.id.rl_number3, R.id.rl_number4,
            R.id.rl_number5, R.id.rl_number6, R.id.rl_number7, R.id.rl_number8, R.id.rl_number9};

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD);
    }

    @Test
    public void orderNumberTypedOnTheKeypadIsRefundedOnce() {
        String orderNo = TestSupport.pay(1234, "134567890123456781");
        OrderRefundActivity refund = Robolectric.buildActivity(OrderRefundActivity.class).setup().get();
        for (char c : orderNo.toCharArray()) {
            refund.findViewById(KEYS[c - '0']).performClick();
        }
        assertEquals(orderNo, ((EditText) refund.findViewById(R.id.et_enter_orderno)).getText().toString());
        refund.findViewById(R.id.rl_refund).performClick();
        // nonce_str is read right after the first refund click, capturing the value of that
        // request for comparison with the second one.
        String nonce = ReflectionHelpers.getField(refund, "nonce_str");
        TestSupport.waitFor(() -> TestSupport.shown(R.id.bt_refund_ok) != null);
        View result = TestSupport.shown(R.id.bt_refund_ok);
        assertEquals("退款成功", text(result, R.id.dialog_refundok_tv_is_success));
        assertEquals("¥12.34", text(result, R.id.tv_refund_money));
        assertEquals(orderNo, text(result, R.id.tv_orderno));
        // Dismisses the first result so that the next shown() lookup finds the dialog produced by
        // the second request.
        result.findViewById(R.id.bt_refund_ok).performClick();

        refund.findViewById(R.id.rl_refund).performClick();
        TestSupport.waitFor(() -> TestSupport.shown(R.id.bt_refund_ok) != null);
        // Refunding the same order again must fail, with the already-refunded message under the
        // failure text.
        assertEquals("退款失败\n\n订单已退款", text(TestSupport.shown(R.id.bt_refund_ok), R.id.dialog_refundok_tv_is_success));
        assertNotEquals("each request signs a fresh nonce", nonce, ReflectionHelpers.getField(refund, "nonce_str"));
    }

    @Test
    public void orderNumberScannedWithTheCameraIsRefunded() {
        String orderNo = TestSupport.pay(500, "284567890123456782");
        // Camera and storage are granted first, so the scan button opens the capture screen
        // without a prompt; TestSupport.scan then returns the order number as the scan result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        OrderRefundActivity refund = Robolectric.buildActivity(OrderRefundActivity.class).setup().get();
        refund.findViewById(R.id.rl_scan).performClick();
        TestSupport.scan(refund, orderNo);
        TestSupport.waitFor(() -> TestSupport.shown(R.id.bt_refund_ok) != null);
        View result = TestSupport.shown(R.id.bt_refund_ok);
        // The 500 payment is expected as "¥5.0" with one decimal, unlike the two-decimal "¥12.34"
        // of the keypad refund.
        assertEquals("¥5.0", text(result, R.id.tv_refund_money));
        assertEquals("支付宝", text(result, R.id.dialog_refundok_tv_type_name));
        assertEquals(orderNo, text(result, R.id.tv_orderno));
    }

}
