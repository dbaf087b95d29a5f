/*
 * Tests DockingModeActivity, which forwards a face-payment code and codes from the WxPayFace
 * scanner to a till over a socket. A fresh screen is set up after login before each test and torn
 * down after it. Without a till a code gives an error toast. Leaving and reopening the screen
 * serves a till that connects later.
 */
package com.example.eightfacepayment.activitys;

import android.widget.ImageView;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;
import com.recker.flybanner.FlyBanner;
import com.tencent.wxpayface.WxPayFace;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DockingModeActivityTest {
    private ActivityController<DockingModeActivity> controller;
    private Socket till;

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD);
        // Built in setUp so every test starts with the screen resumed. A test that replaces the
        // screen must leave controller pointing at the live one for tearDown.
        controller = Robolectric.buildActivity(DockingModeActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        if (till != null) {
            till.close();
        }
    }

    @Test
    public void faceCodeAndPaymentCodeGoToTheTill() throws Exception {
        DockingModeActivity screen = controller.get();
        FlyBanner banner = screen.findViewById(R.id.banner_mode);
        TestSupport.waitFor(() -> ((ImageView) banner.getChildAt(0)).getDrawable() != null);

        till = TestSupport.tillConnects();
        TestSupport.waitFor(() -> screen.getSocket() != null);
        screen.findViewById(R.id.face_mode).performClick();
        // 34 characters: fc plus 32 word characters.
        assertTrue(TestSupport.tillReads(till, 34).matches("fc\\w{32}"));

        WxPayFace.getInstance().scanCode("134567890123456781");
        assertEquals("134567890123456781", TestSupport.tillReads(till, 18));
    }

    @Test
    public void withoutATillCodesFailAndTheScreenServesItWhenOpenedAgain() throws Exception {
        WxPayFace.getInstance().scanCode("134567890123456781");
        TestSupport.waitForToast("发送错误");

        DockingModeActivity screen = controller.get();
        // The long press on the face button comes before the out_mode tap that leaves for
        // MainActivity.
        screen.findViewById(R.id.face_mode).performLongClick();
        screen.findViewById(R.id.out_mode).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The first screen is destroyed before a second is built, so only one screen is live when
        // the till connects.
        controller.pause().stop().destroy();

        controller = Robolectric.buildActivity(DockingModeActivity.class).setup();
        till = TestSupport.tillConnects();
        TestSupport.waitFor(() -> controller.get().getSocket() != null);
        WxPayFace.getInstance().scanCode("254567890123456782");
        assertEquals("254567890123456782", TestSupport.tillReads(till, 18));
    }

    @Test
    public void aTillThatConnectsAgainLeavesNoConnectionOpenBehind() throws Exception {
        DockingModeActivity screen = controller.get();
        // All checking is left to TestSupport.tillConnectsAgain, which is given the screen's
        // socket getter.
        till = TestSupport.tillConnectsAgain(screen::getSocket);
    }
}
