/*
 * Drives AdvertisingActivity through two payment paths against the test backend: a face payment
 * started by tapping the face button, and a code shown to the WxPayFace scanner. Each path ends in
 * the success dialog, and the spoken text names the wallet that took the money. The face path also
 * checks that the set number of printed copies is logged.
 */
package com.example.eightfacepayment.activitys;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;
import com.example.eightfacepayment.utils.SharedUtil;
import com.recker.flybanner.FlyBanner;
import com.tencent.wxpayface.WxPayFace;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.backend();
        // Stops the scanner on the shared WxPayFace instance so each test begins with it stopped,
        // whatever an earlier test left.
        WxPayFace.getInstance().stopCodeScanner();
        TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD);
    }

    /** Shows a payment code to the face device's scanner once the screen has started it. */
    static void showCode(String code) {
        // Retries until scanCode reports true, so a code shown before the screen has started the
        // scanner is not lost.
        TestSupport.waitFor(() -> WxPayFace.getInstance().scanCode(code));
    }

    @Test
    public void facePayShowsTheAdsChargesTheAmountAndPrintsTheCopies() {
        SharedUtil.getShare(app).setFlag(true);
        AdvertisingActivity.setPrintAmount(2);
        AdvertisingActivity screen = Robolectric.buildActivity(AdvertisingActivity.class, new Intent(app, AdvertisingActivity.class)).setup().get();
        FlyBanner banner = screen.findViewById(R.id.banner);
        // Waits for the banner's first image to be drawn before paying, so the ads are known to be
        // showing.
        TestSupport.waitFor(() -> ((ImageView) banner.getChildAt(0)).getDrawable() != null);

        ((EditText) screen.findViewById(R.id.et_money)).setText("12.5");
        screen.findViewById(R.id.tv_face).performClick();
        TestSupport.waitFor(() -> TestSupport.dialogText(R.id.tv_Paymoney) != null);
        assertEquals("支付成功", TestSupport.dialogText(R.id.tv_payType));
        assertEquals("¥12.50", TestSupport.dialogText(R.id.tv_Paymoney));
        assertEquals("微信收款12.50元", SpeechSynthesizer.getInstance().getLastText());
        // With the flag set and a print amount of 2, two entries under the Prints tag are
        // expected, one per copy.
        assertEquals(2, ShadowLog.getLogsForTag("Prints").size());
    }

    @Test
    public void codeShownToTheScannerNeedsAnAmountThenPays() {
        AdvertisingActivity screen = Robolectric.buildActivity(AdvertisingActivity.class, new Intent(app, AdvertisingActivity.class)).setup().get();
        showCode("140000000000000001");
        // With the amount field empty the code is not charged, and the screen asks for an amount
        // instead.
        TestSupport.waitForToast("请输入金额");

        ((EditText) screen.findViewById(R.id.et_money)).setText("3");
        showCode("280000000000000001");
        TestSupport.waitFor(() -> TestSupport.dialogText(R.id.tv_Paymoney) != null);
        assertEquals("¥3.00", TestSupport.dialogText(R.id.tv_Paymoney));
        assertEquals("支付宝收款3.00元", SpeechSynthesizer.getInstance().getLastText());
    }
}
