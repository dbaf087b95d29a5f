/*
 * Exercises GatheringActivity, the keypad collection screen, through three ways of starting a
 * payment: a camera scan returned as CaptureActivity's result, a broadcast carrying scanned data,
 * and the QR button that creates an order. Each test starts from a TestSupport login and a freshly
 * set-up activity, and types amounts with the static type helper, which GatheringActivity1Test
 * also uses. Outcomes are read from the latest dialog, the last text given to the
 * SpeechSynthesizer instance, toasts and started intents.
 */
package com.example.eightfacepayment.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.baidu.tts.client.SpeechSynthesizer;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GatheringActivityTest {
    /**
     * Indexed by digit value, so DIGITS[c - '0'] maps the character '7' to R.id.key_7.
     */
    private static final int[] DIGITS = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
            R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9};
    private final Application app = RuntimeEnvironment.getApplication();
    private GatheringActivity screen;

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD);
        screen = Robolectric.buildActivity(GatheringActivity.class, new Intent(app, GatheringActivity.class)).setup().get();
    }

    /** Types on the screen's keypad. */
    static void type(Activity screen, String amount) {
        // Each character becomes one click, and only digits and '.' are handled: any other
        // character gives an index outside 0..9 and throws, for example '-' gives -3.
        for (char c : amount.toCharArray()) {
            screen.findViewById(c == '.' ? R.id.key_dot : DIGITS[c - '0']).performClick();
        }
    }

    private void scanBroadcast(String code) {
        // The test relies on the screen receiving this action with the scanned code under the
        // "data" extra, the way a scanner that sends broadcasts delivers it.
        app.sendBroadcast(new Intent("com.android.receive_scan_action").putExtra("data", code));
    }

    @Test
    public void cameraCodeCollectsTheKeypadAmount() {
        // "12.56" followed by one backspace leaves 12.5, which the dialog and the spoken text
        // render as 12.50.
        type(screen, "12.56");
        screen.findViewById(R.id.tv_backspace).performClick();
        // With camera and storage granted up front, the scan button goes straight to the capture
        // screen instead of asking for permissions first.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.tv_scan).performClick();
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), camera.intent.getComponent().getClassName());

        // Returns the code to the screen as the capture result under "codedContent", the extra the
        // screen is expected to read.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("codedContent", "130000000000000001"));
        TestSupport.waitFor(() -> TestSupport.dialogText(R.id.tv_gathering_money) != null);
        assertEquals("¥12.50", TestSupport.dialogText(R.id.tv_gathering_money));
        assertEquals("微信", TestSupport.dialogText(R.id.dialog_gathering_pay_type));
        assertEquals("微信收款12.50元", SpeechSynthesizer.getInstance().getLastText());
        // After a successful collection the amount field must be empty, ready for the next sale.
        assertEquals("", ((EditText) screen.findViewById(R.id.et_money)).getText().toString());
    }

    @Test
    public void scannedCodesThatAreDeclinedOrPendingEndInTheirDialogs() {
        type(screen, "3");
        // The first code is expected to fail: the failure title carries both the text and the
        // amount "¥3.00".
        scanBroadcast("2500000000000000009");
        TestSupport.waitFor(() -> TestSupport.dialogText(R.id.dialog_gathering_title) != null);
        assertEquals("收款失败\n\n¥3.00", TestSupport.dialogText(R.id.dialog_gathering_title));
        assertEquals("支付宝", TestSupport.dialogText(R.id.dialog_gathering_pay_type));

        // Typing again after the failure shows the field is still usable. The second code is
        // expected to show a waiting dialog holding dialog_iv_a first, and then the success result
        // for ¥8.00.
        type(screen, "8");
        scanBroadcast("1100000000000000000");
        // Running the main looper lets the broadcast handling post its first dialog before the
        // isShowing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_iv_a));
        TestSupport.waitFor(() -> TestSupport.dialogText(R.id.tv_gathering_money) != null);
        assertEquals("¥8.00", TestSupport.dialogText(R.id.tv_gathering_money));
        assertEquals("微信收款8.00元", SpeechSynthesizer.getInstance().getLastText());
    }

    @Test
    public void qrButtonCreatesAnOrderAndShowsItsCode() {
        // With an empty field the QR button only shows a toast and starts nothing.
        screen.findViewById(R.id.tv_qr).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());

        type(screen, "12.5");
        screen.findViewById(R.id.tv_qr).performClick();
        Intent qr = TestSupport.nextStarted(screen);
        assertEquals(QRcodeGatheringActivity.class.getName(), qr.getComponent().getClassName());
        // The generated order number ties the extras together: the QR image path must be
        // server_url + "files/qr/" + orderNo + ".png".
        String orderNo = qr.getStringExtra("newwcorderno");
        assertEquals(app.getString(R.string.server_url) + "files/qr/" + orderNo + ".png", qr.getStringExtra("newWetchatPayQRcode_path"));
        assertEquals("¥12.50", qr.getStringExtra("newmoneywc"));
    }

    @Test
    public void buttonsOpenPaymentCodeRefundAndOrders() {
        int[] buttons = {R.id.tv_payment_code, R.id.tv_refund, R.id.tv_order_inquiry};
        Class<?>[] screens = {PaymentCodeActivity.class, RefundActivity.class, OrderInquiryActivity.class};
        // Clicks each button in turn and compares the next started activity with the class at the
        // same index, so the two arrays must stay aligned.
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
