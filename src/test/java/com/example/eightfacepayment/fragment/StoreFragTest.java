/*
 * Robolectric tests of the store tab of MainActivity, which is the fragment tagged "2". One test
 * records payments, checks the day's and a queried range's figures, and counts the bytes of
 * printed tickets on the stream returned by TestSupport.printer() for one and for three copies.
 * The other attaches a USB printer, starts PrinterService with the USB flag on and taps print
 * twice, checking through the ClosingUsbConnection shadow that both connections the tab opened get
 * closed. tearDown turns the test printer off after each test.
 */
package com.example.eightfacepayment.fragment;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.view.View;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;
import com.example.eightfacepayment.activitys.MainActivity;
import com.example.eightfacepayment.print.PrinterService;
import com.example.eightfacepayment.print.PrinterServiceTest;
import com.example.eightfacepayment.utils.SharedUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.PipedInputStream;

import static com.example.eightfacepayment.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreFragTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @After
    public void tearDown() {
        TestSupport.printerOff();
    }

    @Test
    public void storeTabReportsTodayAndARangeAndPrintsTheSetNumberOfTickets() throws Exception {
        // The intent returned by the login is the one MainActivity is started with.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD)).setup().get();
        TestSupport.pay(1234, "134567890123456781");
        TestSupport.pay(500, "284567890123456782");
        // Bytes the store tab prints arrive on this stream, read below with available() and
        // skip().
        PipedInputStream printed = TestSupport.printer();

        main.findViewById(R.id.rl_store).performClick();
        // The tab's fragment and its view appear after the click, so the test waits until both
        // exist before reading from it.
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("2") != null
                && main.getSupportFragmentManager().findFragmentByTag("2").getView() != null);
        View tab = main.getSupportFragmentManager().findFragmentByTag("2").getView();
        // From the two payments: 1234 + 500 = 1734 gives ¥17.34 in total, the 1234 payment is the
        // one WeChat figure (count 1, ¥12.34), and the 500 payment gives the Alipay net figure
        // ¥5.0.
        TestSupport.waitFor(() -> "2".equals(text(tab, R.id.tv_countsum)));
        assertEquals("¥17.34", text(tab, R.id.tv_gatheringsum));
        assertEquals("¥12.34", text(tab, R.id.tv_WeChatsum));
        assertEquals("1", text(tab, R.id.tv_WeChat_count));
        assertEquals("¥5.0", text(tab, R.id.tv_Alipay_net_receipts));

        // A third payment of 100 only shows after the query button: the count becomes 3, the total
        // 1734 + 100 = 1834 (¥18.34) and WeChat net 1234 + 100 = 1334 (¥13.34).
        TestSupport.pay(100, "104567890123456783");
        tab.findViewById(R.id.bt_query).performClick();
        TestSupport.waitFor(() -> "3".equals(text(tab, R.id.tv_countsum)));
        assertEquals("¥18.34", text(tab, R.id.tv_gatheringsum));
        assertEquals("¥13.34", text(tab, R.id.tv_WeChat_net_receipts));

        main.setPrintAmount(1);
        tab.findViewById(R.id.tv_settlement_printing).performClick();
        // Bytes are read right after the click without waiting, so the single ticket's length is
        // measured and then skipped before printing three copies.
        int oneTicket = printed.available();
        assertTrue(oneTicket > 0);
        printed.skip(oneTicket);
        main.setPrintAmount(3);
        tab.findViewById(R.id.tv_settlement_printing).performClick();
        // Three copies must give exactly three times the single ticket's length.
        assertEquals(3 * oneTicket, printed.available());
    }

    @Test
    @Config(shadows = PrinterServiceTest.ClosingUsbConnection.class)
    public void twoQuickUsbPrintsEachCloseTheConnectionTheyOpened() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD)).setup().get();
        // The printer is added with permission granted, so PrinterService can pick it up when
        // started.
        shadowOf((UsbManager) main.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(PrinterServiceTest.usbPrinter(), true);
        ServiceController<PrinterService> usb = Robolectric.buildService(PrinterService.class).create().startCommand(0, 1);
        SharedUtil.getShare(main).setMa("君时达");
        // With maker 君时达 and the USB flag on, the print button prints through a USB connection
        // kept in StoreFrag's static mUsbDeviceConnection.
        SharedUtil.getShare(main).setFlag(true);
        main.findViewById(R.id.rl_store).performClick();
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("2") != null
                && main.getSupportFragmentManager().findFragmentByTag("2").getView() != null);
        View print = main.getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.tv_settlement_printing);
        try {
            print.performClick();
            // The static field is read after each click, catching the connection each print opened
            // before the next click replaces it.
            UsbDeviceConnection first = ReflectionHelpers.getStaticField(StoreFrag.class, "mUsbDeviceConnection");
            print.performClick();
            UsbDeviceConnection second = ReflectionHelpers.getStaticField(StoreFrag.class, "mUsbDeviceConnection");
            // Both connections must report close() through the shadow installed by @Config on this
            // test.
            TestSupport.waitFor(() -> PrinterServiceTest.closed(first) && PrinterServiceTest.closed(second));
        } finally {
            // Destroyed in finally so the service is stopped even when the wait fails.
            usb.destroy();
        }
    }

}
