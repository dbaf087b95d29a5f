/*
 * Tests BusinessReportActivity against payments made on the test backend. It checks the totals
 * shown for today and after a query, and the number of tickets printed to a piped printer stream.
 * It also checks that two quick USB prints each close the connection they opened. The printer is
 * switched off after every test.
 */
package com.example.eightfacepayment.activitys;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.widget.TextView;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;
import com.example.eightfacepayment.print.PrinterService;
import com.example.eightfacepayment.print.PrinterServiceTest;
import com.example.eightfacepayment.utils.SharedUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.PipedInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BusinessReportActivityTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @After
    public void tearDown() {
        TestSupport.printerOff();
    }

    @Test
    public void reportShowsTodayAndARangeInYuanAndPrintsTheSetNumberOfTickets() throws Exception {
        TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD);
        TestSupport.pay(1234, "134567890123456781");
        TestSupport.pay(500, "284567890123456782");
        PipedInputStream printed = TestSupport.printer();
        BusinessReportActivity report = Robolectric.buildActivity(BusinessReportActivity.class).setup().get();
        // Waits for the count to reach 2, the two payments made above, since the figures arrive
        // after the screen is set up.
        TestSupport.waitFor(() -> "2".equals(text(report, R.id.tv_countsum)));
        assertEquals("经营报表", text(report, R.id.tv_title));
        // pay takes fen: 1234 + 500 = 1734 fen, shown as ¥17.34. The Alipay sum below is shown
        // with one decimal, as ¥5.0.
        assertEquals("¥17.34", text(report, R.id.tv_gatheringsum));
        assertEquals("¥5.0", text(report, R.id.tv_Alipaysum));

        TestSupport.pay(100, "104567890123456783");
        // The query button reloads the figures and picks up the third payment: 1734 + 100 = 1834
        // fen, or ¥18.34.
        report.findViewById(R.id.bt_query).performClick();
        TestSupport.waitFor(() -> "3".equals(text(report, R.id.tv_countsum)));
        assertEquals("¥18.34", text(report, R.id.tv_gatheringsum));
        assertEquals("¥18.34", text(report, R.id.tv_net_receiptssum));
        assertEquals("2", text(report, R.id.tv_WeChat_count));

        BusinessReportActivity.setPrintAmount(1);
        report.findViewById(R.id.tv_settlement_printing).performClick();
        // The pipe is read right after the click, so the ticket bytes must already be written when
        // performClick returns.
        int oneTicket = printed.available();
        assertTrue(oneTicket > 0);
        printed.skip(oneTicket);
        BusinessReportActivity.setPrintAmount(2);
        report.findViewById(R.id.tv_settlement_printing).performClick();
        // The check assumes every ticket has the same byte length as the first.
        assertEquals(2 * oneTicket, printed.available());
    }

    @Test
    @Config(shadows = PrinterServiceTest.ClosingUsbConnection.class)
    public void twoQuickUsbPrintsEachCloseTheConnectionTheyOpened() {
        TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD);
        Application app = RuntimeEnvironment.getApplication();
        // Attaches a USB printer with permission granted, then starts PrinterService so the prints
        // have a USB device.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(PrinterServiceTest.usbPrinter(), true);
        ServiceController<PrinterService> usb = Robolectric.buildService(PrinterService.class).create().startCommand(0, 1);
        SharedUtil.getShare(app).setMa("君时达");
        SharedUtil.getShare(app).setFlag(true);
        BusinessReportActivity report = Robolectric.buildActivity(BusinessReportActivity.class).setup().get();
        try {
            report.findViewById(R.id.tv_settlement_printing).performClick();
            // The private static connection is read after each click because the second click
            // replaces it.
            UsbDeviceConnection first = ReflectionHelpers.getStaticField(BusinessReportActivity.class, "mUsbDeviceConnection");
            report.findViewById(R.id.tv_settlement_printing).performClick();
            UsbDeviceConnection second = ReflectionHelpers.getStaticField(BusinessReportActivity.class, "mUsbDeviceConnection");
            // Both connections, not just the latest, must end closed, as recorded by the
            // ClosingUsbConnection shadow.
            TestSupport.waitFor(() -> PrinterServiceTest.closed(first) && PrinterServiceTest.closed(second));
        } finally {
            // Destroying the service in finally keeps it from outliving a failed wait.
            usb.destroy();
        }
    }

    private static String text(BusinessReportActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
