/*
 * Checks that a payment code read from the scan head is charged on AdvertisingActivity1. The
 * shared CodePayActivity.SCAN_HEAD path is swapped for one that reads a fixed code, and the amount
 * is typed in. The success dialog must then show that amount with two decimals.
 */
package com.example.eightfacepayment.activitys;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingActivity1Test {
    /**
     * Keeps the path that was set before setUp swaps it, so tearDown can put the shared static
     * back for later tests.
     */
    private final String device = CodePayActivity.SCAN_HEAD;
    private ActivityController<AdvertisingActivity1> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD);
        CodePayActivity.SCAN_HEAD = TestSupport.scanHead("270000000000000002");
    }

    @After
    public void tearDown() {
        controller.destroy();
        CodePayActivity.SCAN_HEAD = device;
    }

    @Test
    public void scanHeadCodeIsCharged() {
        Application app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(AdvertisingActivity1.class, new Intent(app, AdvertisingActivity1.class)).create();
        ((EditText) controller.get().findViewById(R.id.et_money)).setText("4.8");
        // The amount is typed after create but before start, so it is already in the field when
        // the screen starts and resumes.
        controller.start().resume().visible();

        TestSupport.waitFor(() -> TestSupport.dialogText(R.id.tv_Paymoney) != null);
        assertEquals("支付成功", TestSupport.dialogText(R.id.tv_payType));
        assertEquals("¥4.80", TestSupport.dialogText(R.id.tv_Paymoney));
    }
}
