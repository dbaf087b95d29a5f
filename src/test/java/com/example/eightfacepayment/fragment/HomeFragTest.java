/*
 * Robolectric tests of the home tab of MainActivity, each run against the TestSupport backend as
 * the logged-in owner. One test records two payments and refunds one, then reads the day's count
 * and money figures off the screen. The others store a work mode, maker and docking value through
 * SharedUtil and check which screen a tile tap starts. tap() passes through the settings tab and
 * back before each tap, so every case goes through the same leave-and-return path a user takes
 * after changing settings. tearDown restores fresh settings so values stored by one test do not
 * reach the next.
 */
package com.example.eightfacepayment.fragment;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;
import com.example.eightfacepayment.activitys.AdvertisingActivity;
import com.example.eightfacepayment.activitys.AdvertisingActivity1;
import com.example.eightfacepayment.activitys.AdvertisingActivity2;
import com.example.eightfacepayment.activitys.BusinessReportActivity;
import com.example.eightfacepayment.activitys.DockingModeActivity;
import com.example.eightfacepayment.activitys.DockingModeActivity1;
import com.example.eightfacepayment.activitys.GatheringActivity;
import com.example.eightfacepayment.activitys.GatheringActivity1;
import com.example.eightfacepayment.activitys.MainActivity;
import com.example.eightfacepayment.activitys.OrderRefundActivity;
import com.example.eightfacepayment.activitys.OrderRefundActivity1;
import com.example.eightfacepayment.activitys.PortActivity;
import com.example.eightfacepayment.activitys.PortActivity1;
import com.example.eightfacepayment.activitys.USBActivity;
import com.example.eightfacepayment.utils.SharedUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragTest {
    /**
     * Preferences handle for the application context, the same store tap() writes the mode, maker
     * and docking into before the home tab is re-entered.
     */
    private SharedUtil shared;

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD);
        shared = SharedUtil.getShare(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Resets the stored settings, since the tile tests leave whatever mode, maker and docking
        // they last wrote.
        TestSupport.freshSettings();
    }

    private static String text(MainActivity main, int id) {
        // Fails with a NullPointerException if the id is not in the current view tree, so an id
        // that is missing fails the test rather than matching an empty text.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void todaysFiguresCountPaymentsAndRefunds() {
        // Amounts are in cents: 1234 shows as ¥12.34 and 500 as ¥5.0 below.
        TestSupport.pay(1234, "134567890123456781");
        String ali = TestSupport.pay(500, "284567890123456782");
        // Refunds the 500 payment by its out_trade_no, so gross is 1234 + 500 = 1734 (¥17.34), the
        // refund is 500 (¥5.0) and received is 1734 - 500 = 1234 (¥12.34), while the count stays 2
        // because the refunded payment is still counted.
        TestSupport.gateway("auto_orderRefund", "out_trade_no", ali, "nonce_str", "a3");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls because the figures are filled in after setup() returns; once the count reads 2
        // the money fields are checked directly.
        TestSupport.waitFor(() -> text(main, R.id.tv_countsum).equals("2"));
        assertEquals("¥17.34", text(main, R.id.tv_money_sum));
        assertEquals("¥5.0", text(main, R.id.tv_refund_money));
        assertEquals("¥12.34", text(main, R.id.tv_amount_received));
    }

    /** Stores the settings, then leaves the home tab and comes back, as after a visit to the settings tab. */
    private Intent tap(MainActivity main, int id, String model, String ma, String docking) {
        shared.setModel(model);
        shared.setMa(ma);
        shared.setDocking(docking);
        main.findViewById(R.id.rl_set).performClick();
        main.findViewById(R.id.rl_homepage).performClick();
        // Runs the work posted by the two tab switches before the tile is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // Drops any activity started by the tab switches, so the value returned is only what this
        // tile click started, or null when it started none.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // Compares class names of the target component; an intent of null here throws instead of
        // failing the assertion.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void facePayOpensTheScreenOfTheStoredModeMakerAndDocking() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // In 独立模式 the maker picks the screen: 君时达 and 联迪 both give AdvertisingActivity, 金股 gives
        // AdvertisingActivity1, 织点 gives AdvertisingActivity2.
        assertOpens(AdvertisingActivity.class, tap(main, R.id.ll_face, "独立模式", "君时达", "1"));
        assertOpens(AdvertisingActivity.class, tap(main, R.id.ll_face, "独立模式", "联迪", "1"));
        assertOpens(AdvertisingActivity1.class, tap(main, R.id.ll_face, "独立模式", "金股", "1"));
        assertOpens(AdvertisingActivity2.class, tap(main, R.id.ll_face, "独立模式", "织点", "1"));
        // In 对接模式 the docking value picks the screen: 1 to 5 each start a different screen, 3 also
        // carries the extra HID = "port", and 6 starts nothing, so tap() returns null.
        assertOpens(DockingModeActivity.class, tap(main, R.id.ll_face, "对接模式", "金股", "1"));
        assertOpens(DockingModeActivity1.class, tap(main, R.id.ll_face, "对接模式", "金股", "2"));
        Intent port = tap(main, R.id.ll_face, "对接模式", "金股", "3");
        assertOpens(PortActivity.class, port);
        assertEquals("port", port.getStringExtra("HID"));
        assertOpens(PortActivity1.class, tap(main, R.id.ll_face, "对接模式", "金股", "4"));
        assertOpens(USBActivity.class, tap(main, R.id.ll_face, "对接模式", "金股", "5"));
        assertNull(tap(main, R.id.ll_face, "对接模式", "金股", "6"));
    }

    @Test
    public void reportGatheringAndRefundTilesFollowTheMaker() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both the text and the icon of the report tile open BusinessReportActivity.
        assertOpens(BusinessReportActivity.class, tap(main, R.id.home_tv_jingying, "独立模式", "金股", "1"));
        assertOpens(BusinessReportActivity.class, tap(main, R.id.home_iv_jingying, "独立模式", "金股", "1"));
        // Gathering opens GatheringActivity1 for 对接模式 with 金股 and GatheringActivity for 独立模式 with
        // 君时达; refund opens OrderRefundActivity1 for 独立模式 with 金股 and OrderRefundActivity for 对接模式
        // with 织点.
        assertOpens(GatheringActivity1.class, tap(main, R.id.ll_gathering, "对接模式", "金股", "1"));
        assertOpens(GatheringActivity.class, tap(main, R.id.ll_gathering, "独立模式", "君时达", "1"));
        assertOpens(OrderRefundActivity1.class, tap(main, R.id.ll_refund, "独立模式", "金股", "1"));
        assertOpens(OrderRefundActivity.class, tap(main, R.id.ll_refund, "对接模式", "织点", "1"));
    }
}
