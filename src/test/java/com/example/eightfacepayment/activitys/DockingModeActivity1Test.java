package com.example.eightfacepayment.activitys;

import android.widget.ImageView;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;
import com.recker.flybanner.FlyBanner;
import com.tencent.wxpayface.WxPayFace;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DockingModeActivity1Test {
    private ActivityController<DockingModeActivity1> controller;
    private Socket till;

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        till.close();
    }

    @Test
    public void faceCodeAndPaymentCodeGoToTheTill() throws Exception {
        TestSupport.backend();
        TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD);
        controller = Robolectric.buildActivity(DockingModeActivity1.class).setup();
        DockingModeActivity1 screen = controller.get();
        FlyBanner banner = screen.findViewById(R.id.banner_mode);
        TestSupport.waitFor(() -> ((ImageView) banner.getChildAt(0)).getDrawable() != null);

        till = TestSupport.tillConnects();
        TestSupport.waitFor(() -> screen.getSocket() != null);
        screen.findViewById(R.id.face_mode).performClick();
        assertTrue(TestSupport.tillReads(till, 34).matches("fc\\w{32}"));

        WxPayFace.getInstance().scanCode("284567890123456781");
        assertEquals("284567890123456781", TestSupport.tillReads(till, 18));
    }
}
