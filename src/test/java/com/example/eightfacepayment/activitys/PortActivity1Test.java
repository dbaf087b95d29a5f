/*
 * Robolectric tests for PortActivity1, which takes an amount from a till over a serial port and
 * charges it by face, by a payment code or by a scan gun. The port is a temporary file:
 * TestSupport.tillSends writes the till's messages into it, and TestSupport.portText reads what
 * the screen wrote back. setUp logs in and saves the port before the activity is built, so the
 * screen finds the port when it is created. Results are checked through the synthesizer's last
 * spoken text, the latest dialog, the amount field and toasts. All waits go through
 * TestSupport.waitFor.
 */
package com.example.eightfacepayment.activitys;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.example.eightfacepayment.MyApplication;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;
import com.example.eightfacepayment.utils.LoadData;
import com.tencent.wxpayface.WxPayFace;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ToastWithoutText.class)
public class PortActivity1Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Temporary file the screen uses as its serial port; it is recreated for each test by the
     * TemporaryFolder rule.
     */
    private File port;
    private ActivityController<PortActivity1> controller;
    private PortActivity1 screen;
    /**
     * Amount field; it shows the till's amount, and it is cleared once a charge ends.
     */
    private EditText pay;

    @Before
    public void setUp() throws Exception {
        // Backend and login come first, since every test charges or queries orders as this owner.
        TestSupport.backend();
        TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD);
        port = tmp.newFile("ttyS1");
        TestSupport.savePort(port);
        // setup() runs the activity through create, start and resume, so the screen is already
        // reading the port when tests begin.
        controller = Robolectric.buildActivity(PortActivity1.class).setup();
        screen = controller.get();
        pay = screen.findViewById(R.id.pay);
    }

    /**
     * Puts the screen into the "amount requested" state: a "Q" message first empties the screen's
     * received buffer, then "A" + amount + "s" carries the amount. The field shows it with two
     * decimals, so "12.5" arrives as "12.50", and the money panel must be visible.
     */
    private void tillAsksFor(String amount, String shown) throws Exception {
        TestSupport.tillSends(port, "Q");
        TestSupport.waitFor(() -> "".equals(screen.receivedData));
        TestSupport.tillSends(port, "A" + amount + "s");
        TestSupport.waitFor(() -> shown.equals(pay.getText().toString()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_money).getVisibility());
    }

    /** A code whose order stays pending till the second poll; returns its order once the screen polls it. */
    private String pendingOrder() throws Exception {
        tillAsksFor("5.10", "5.10");
        // The order number is read before scanning, so the wait ends only once the screen has
        // created the new order for this code.
        String before = MyApplication.getOrderNo();
        WxPayFace.getInstance().scanCode("134567890123456760");
        TestSupport.waitFor(() -> !Objects.equals(before, MyApplication.getOrderNo()));
        return MyApplication.getOrderNo();
    }

    /**
     * Waits on the wall clock rather than on the looper, so that background polling gets real time
     * to run; seconds * 1000L is computed in long.
     */
    private static void waitSeconds(int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The scan gun types this code and Enter, a key every 10 ms from time t. */
    private void gunScans(String code, long t) {
        // The code must hold digits only: each digit maps to KEYCODE_0 plus its value, so '7'
        // becomes KEYCODE_7, and the appended newline becomes ENTER. Each key goes down at t and
        // up at t + 5, and the next key starts 10 ms later, which forms a fast burst.
        for (char c : (code + "\n").toCharArray()) {
            int key = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + (c - '0');
            screen.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, key, 0));
            screen.dispatchKeyEvent(new KeyEvent(t, t + 5, KeyEvent.ACTION_UP, key, 0));
            t += 10;
        }
    }

    /**
     * Passes once the synthesizer's most recent text equals the given text exactly; an earlier
     * announcement of another amount does not match.
     */
    private static void waitForVoice(String text) {
        TestSupport.waitFor(() -> text.equals(SpeechSynthesizer.getInstance().getLastText()));
    }

    /**
     * Fails unless the latest dialog is still showing, then reads the text of the given TextView
     * inside it.
     */
    private static String latestDialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void amountFromTheTillIsPaidByFace() throws Exception {
        // The till's "12.5" must be shown as "12.50", and the spoken amount uses that same
        // formatted value.
        tillAsksFor("12.5", "12.50");
        // Primes the face SDK's next reply to updateWxpayfacePayResult as a success, before the
        // click starts the face flow.
        WxPayFace.getInstance().answerNext("updateWxpayfacePayResult", TestSupport.faceReply("SUCCESS", "OK"));

        screen.findViewById(R.id.face_port).performClick();

        waitForVoice("微信收款12.50元");
        TestSupport.waitFor(() -> pay.getText().length() == 0);
    }

    @Test
    public void faceSdkFailuresEndWithoutThrowing() throws Throwable {
        // faceSdkFailures drives the face SDK's failure paths on this screen and collects anything
        // thrown; the list must come back empty.
        assertEquals("[]", TestSupport.faceSdkFailures(screen, port, "134567890123456785").toString());
    }

    @Test
    public void paymentCodeIsChargedOrItsRefusalShown() throws Exception {
        // The first code is charged: the result dialog shows the amount with a ¥ sign, and the
        // amount field is cleared.
        tillAsksFor("8.03", "8.03");
        WxPayFace.getInstance().scanCode("134567890123456781");
        waitForVoice("微信收款8.03元");
        assertEquals("¥8.03", latestDialogText(R.id.tv_gathering_money));
        assertEquals("", pay.getText().toString());

        // A second amount paid with a different code is refused. The field is still cleared, and
        // the dialog title carries the receivables_failed string.
        tillAsksFor("7.04", "7.04");
        WxPayFace.getInstance().scanCode("284567890123456789");
        TestSupport.waitFor(() -> pay.getText().length() == 0);
        assertEquals(screen.getString(R.string.receivables_failed), latestDialogText(R.id.dialog_gathering_title).trim());
    }

    @Test
    public void eachPendingCodeIsPolledUntilPaidAndTheNextFaceChargeIsANewOrder() throws Exception {
        // Two code payments in a row, each polled until it is paid, and then a face charge. Each
        // must be announced with its own amount, so a leftover order would show up as a missing or
        // wrong announcement.
        tillAsksFor("6.05", "6.05");
        WxPayFace.getInstance().scanCode("134567890123456780");
        waitForVoice("微信收款6.05元");

        tillAsksFor("7.70", "7.70");
        WxPayFace.getInstance().scanCode("134567890123456770");
        waitForVoice("微信收款7.70元");

        tillAsksFor("3.06", "3.06");
        screen.findViewById(R.id.face_port).performClick();
        waitForVoice("微信收款3.06元");
    }

    @Test
    public void pollingEndsWhenTheScreenCloses() throws Exception {
        // pendingOrder leaves an order that is marked paid only on its second poll.
        String order = pendingOrder();
        controller.pause().stop().destroy();
        // Nine seconds is time enough for further polls, had the screen kept polling after
        // destroy.
        waitSeconds(9);
        // Not polled since, so this first query finds it still pending.
        assertEquals(3, TestSupport.gateway("wx_orderResult", "out_trade_no", order, "nonce_str", "5d0b360f1ceee").optInt("status"));
    }

    @Test
    public void pollingEndsWhenTheNetworkFails() throws Exception {
        // The network fails while an order is pending, so the next poll fails.
        pendingOrder();
        String server = LoadData.base;
        // Port 1 on localhost refuses connections, so the next order query fails and shows the
        // failure toast.
        LoadData.base = "http://localhost:1/";
        TestSupport.waitForToast("请求查询订单服务器失败");
        // Toast count right after the first failure; any later poll would add another.
        int toasts = ShadowToast.shownToastCount();
        waitSeconds(5);
        // The server address is restored before the assertion, so later tests get it back even
        // when the assertion fails.
        LoadData.base = server;
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutAnAmountCodesGoToTheTill() throws Exception {
        // With no amount from the till, a scanned code is written to the port unchanged for the
        // till to handle.
        WxPayFace.getInstance().scanCode("134567890123456785");
        TestSupport.waitFor(() -> TestSupport.portText(port).equals("134567890123456785"));

        screen.findViewById(R.id.face_port).performClick();
        // Port output accumulates, so the face code ("fc" plus word characters) follows the
        // earlier payment code.
        TestSupport.waitFor(() -> TestSupport.portText(port).matches("134567890123456785fc\\w+"));
    }

    @Test
    public void scanGunBurstIsChargedWhileOtherKeysReachTheScreen() throws Exception {
        // The amount field has focus, as it would when a gun types into it.
        assertTrue(pay.requestFocus());
        // Number of dialogs shown so far; any charge would open another.
        int dialogs = ShadowDialog.getShownDialogs().size();
        gunScans("134567890123456782", SystemClock.uptimeMillis());
        // No amount yet: nothing is charged.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // The second burst starts 1000 ms later, so its keys do not join the first burst.
        tillAsksFor("4.07", "4.07");
        assertTrue(pay.requestFocus());
        gunScans("134567890123456782", SystemClock.uptimeMillis() + 1000);
        // The gun's digits are taken as a code and do not reach the amount field, which keeps
        // "4.07" until the charge clears it.
        assertEquals("4.07", pay.getText().toString());
        waitForVoice("微信收款4.07元");

        // A single delete key, with no burst around it, reaches the focused field and removes the
        // last character: "12.34" becomes "12.3".
        pay.setText("12.34");
        pay.setSelection(5);
        assertTrue(pay.requestFocus());
        long t = SystemClock.uptimeMillis() + 2000;
        screen.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0));
        screen.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0));
        assertEquals("12.3", pay.getText().toString());
        // Back still reaches the activity and finishes it.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }
}
