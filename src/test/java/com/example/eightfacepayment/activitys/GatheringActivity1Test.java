/*
 * Drives GatheringActivity1 under Robolectric against the TestSupport backend. setUp logs in and
 * points the static CodePayActivity.SCAN_HEAD at a device prepared by TestSupport.scanHead. The
 * test types an amount with the keypad helper shared with GatheringActivityTest and clicks scan.
 * tearDown destroys the activity and puts the saved device path back.
 */
package com.example.eightfacepayment.activitys;

import android.app.Application;
import android.content.Intent;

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
public class GatheringActivity1Test {
    /**
     * Reads the static path when the test instance is created, before setUp replaces it, so
     * tearDown can restore the value other test classes expect.
     */
    private final String device = CodePayActivity.SCAN_HEAD;
    private ActivityController<GatheringActivity1> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD);
        CodePayActivity.SCAN_HEAD = TestSupport.scanHead("130000000000000005");
    }

    @After
    public void tearDown() {
        controller.destroy();
        CodePayActivity.SCAN_HEAD = device;
    }

    @Test
    public void scanHeadCodeCollectsTheKeypadAmount() {
        Application app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(GatheringActivity1.class, new Intent(app, GatheringActivity1.class)).setup();
        // The shared helper turns "6" into one click on key_6; the dialog then shows that amount
        // with two decimals, as "¥6.00".
        GatheringActivityTest.type(controller.get(), "6");
        controller.get().findViewById(R.id.tv_scan).performClick();

        // The result dialog appears only after the scan-head read and the backend reply, so the
        // test polls until its amount view exists before asserting.
        TestSupport.waitFor(() -> TestSupport.dialogText(R.id.tv_gathering_money) != null);
        assertEquals("¥6.00", TestSupport.dialogText(R.id.tv_gathering_money));
        assertEquals("微信", TestSupport.dialogText(R.id.dialog_gathering_pay_type));
    }
}
