/*
 * Checks that a code typed by a scan gun on AdvertisingActivity2 is charged. The gun is played as
 * one key press per digit followed by Enter. After payment the dialog shows the amount and the
 * amount field is left empty.
 */
package com.example.eightfacepayment.activitys;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingActivity2Test {

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD);
    }

    @Test
    public void scanGunCodeIsCharged() {
        Application app = RuntimeEnvironment.getApplication();
        AdvertisingActivity2 screen = Robolectric.buildActivity(AdvertisingActivity2.class, new Intent(app, AdvertisingActivity2.class)).setup().get();
        ((EditText) screen.findViewById(R.id.et_money)).setText("20");
        long now = android.os.SystemClock.uptimeMillis();
        for (char c : "2600000000000000001".toCharArray()) {
            // Maps each digit to its key code: for example '2' gives KEYCODE_0 + 2, which is
            // KEYCODE_2. Only down events are sent.
            screen.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + c - '0', 0));
        }
        screen.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0));

        TestSupport.waitFor(() -> TestSupport.dialogText(R.id.tv_Paymoney) != null);
        assertEquals("支付成功", TestSupport.dialogText(R.id.tv_payType));
        assertEquals("¥20.00", TestSupport.dialogText(R.id.tv_Paymoney));
        // An empty field after success shows the amount is cleared for the next sale.
        assertEquals("", ((EditText) screen.findViewById(R.id.et_money)).getText().toString());
    }
}
