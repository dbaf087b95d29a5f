/*
 * Robolectric test of USBActivity: an amount typed on the USB pay keyboard is charged when a
 * payment code is shown. setUp stops the face SDK's code scanner before the activity starts, and
 * tearDown detaches the keyboard so that it does not stay attached for later tests.
 */
package com.example.eightfacepayment.activitys;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.baidu.tts.client.SpeechSynthesizer;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;
import com.geekmaker.paykeyboard.USBDetector;
import com.tencent.wxpayface.WxPayFace;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class USBActivityTest {

    @Before
    public void setUp() {
        TestSupport.backend();
        WxPayFace.getInstance().stopCodeScanner();
        TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD);
    }

    @After
    public void tearDown() {
        USBDetector.detachKeyboard();
    }

    @Test
    public void amountFromThePayKeyboardIsCharged() {
        Application app = RuntimeEnvironment.getApplication();
        USBActivity screen = Robolectric.buildActivity(USBActivity.class, new Intent(app, USBActivity.class)).setup().get();
        // The keyboard is attached after the activity is built, so the screen picks up the new
        // keyboard.
        USBDetector.attachKeyboard();
        // "9", "9", then Backspace leaves "9"; "." and "5" give "9.5".
        for (String key : new String[]{"9", "9", "Backspace", ".", "5"}) {
            USBDetector.pressKey(0, key);
        }
        // Key handling is posted to the main looper; idle() runs it before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9.5", ((EditText) screen.findViewById(R.id.et_money)).getText().toString());

        // showCode from AdvertisingActivityTest presents the code to the face SDK's scanner.
        AdvertisingActivityTest.showCode("120000000000000001");
        TestSupport.waitFor(() -> TestSupport.dialogText(R.id.tv_Paymoney) != null);
        // The charge uses two decimals: the field's "9.5" becomes ¥9.50 in the dialog and 9.50 in
        // the voice.
        assertEquals("¥9.50", TestSupport.dialogText(R.id.tv_Paymoney));
        assertEquals("微信收款9.50元", SpeechSynthesizer.getInstance().getLastText());
    }
}
