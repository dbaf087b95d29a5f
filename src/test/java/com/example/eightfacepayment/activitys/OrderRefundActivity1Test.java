/*
 * Tests OrderRefundActivity1 reading an order number from a serial scan head, with the static
 * SCAN_HEAD path pointed at a regular file in a JUnit temporary folder. The first test builds the
 * file byte by byte and then checks the command the screen wrote over its first nine bytes. The
 * second test creates the device only after the screen has started, using TestSupport.scanHead,
 * and counts open descriptors through /proc/self/fd. That count shows one port is opened and that
 * closing the screen releases it. tearDown restores the static path to "/dev/ttyACM0".
 */
package com.example.eightfacepayment.activitys;

import android.os.Handler;
import android.view.View;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;

import org.apache.commons.codec.binary.Hex;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import static com.example.eightfacepayment.TestSupport.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OrderRefundActivity1Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        OrderRefundActivity1.SCAN_HEAD = "/dev/ttyACM0";
    }

    @Test
    public void orderNumberReadByTheSerialScanHeadIsRefunded() throws Exception {
        TestSupport.backend();
        TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD);
        String orderNo = TestSupport.pay(1234, "134567890123456781");
        // The file plays the scan head: room for the trigger command the app writes, the head's
        // 7-byte answer, then the code it scans.
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        // These nine zero bytes are overwritten by the screen's write, which the last assertion
        // reads back.
        head.write(new byte[9]);
        head.write(Hex.decodeHex("02000001003331".toCharArray()));
        head.write((orderNo + "\n").getBytes(StandardCharsets.US_ASCII));
        File device = folder.newFile("ttyACM0");
        Files.write(device.toPath(), head.toByteArray());
        OrderRefundActivity1.SCAN_HEAD = device.getPath();

        OrderRefundActivity1 refund = Robolectric.buildActivity(OrderRefundActivity1.class).setup().get();
        refund.findViewById(R.id.rl_scan).performClick();
        // The refund result dialog appears only after the scan and the backend call complete, so
        // the test waits until its bt_refund_ok view is showing.
        TestSupport.waitFor(() -> TestSupport.shown(R.id.bt_refund_ok) != null);
        View result = TestSupport.shown(R.id.bt_refund_ok);
        assertEquals("退款成功", text(result, R.id.dialog_refundok_tv_is_success));
        assertEquals("¥12.34", text(result, R.id.tv_refund_money));
        assertEquals(orderNo, text(result, R.id.tv_orderno));
        // Only the nine reserved bytes are compared. They must hold exactly the command expected
        // from the screen.
        byte[] command = new byte[9];
        System.arraycopy(Files.readAllBytes(device.toPath()), 0, command, 0, 9);
        assertEquals("7e000801000201abcd", new String(Hex.encodeHex(command)));
    }

    @Test
    public void scanHeadPluggedInAfterTheStartIsReadOnOneOpenPortThatClosingTheScreenReleases() throws Exception {
        TestSupport.backend();
        TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD);
        String orderNo = TestSupport.pay(1234, "134567890123456781");
        // The file does not exist when the screen is built; it is copied in afterwards, so the
        // port must be opened at scan time and not only at start.
        File device = new File(folder.getRoot(), "ttyACM0");
        OrderRefundActivity1.SCAN_HEAD = device.getPath();
        ActivityController<OrderRefundActivity1> controller = Robolectric.buildActivity(OrderRefundActivity1.class).setup();
        Files.copy(Paths.get(TestSupport.scanHead(orderNo)), device.toPath());

        controller.get().findViewById(R.id.rl_scan).performClick();
        TestSupport.waitFor(() -> TestSupport.shown(R.id.bt_refund_ok) != null);
        assertEquals(orderNo, text(TestSupport.shown(R.id.bt_refund_ok), R.id.tv_orderno));
        // A second scan click after the result must not open another descriptor: opened() still
        // counts one.
        controller.get().findViewById(R.id.rl_scan).performClick();
        assertEquals(1, opened(device));
        // Reads the thread behind the private mHandler's looper by reflection, so the test can
        // later check that it ends after destroy.
        Thread handlerThread = ((Handler) ReflectionHelpers.getField(controller.get(), "mHandler")).getLooper().getThread();
        controller.pause().stop().destroy();
        // After pause, stop and destroy, no descriptor of this process may still refer to the
        // file.
        assertEquals(0, opened(device));
        TestSupport.waitFor(() -> !handlerThread.isAlive());
    }

    /** How many descriptors of this process have the file open. */
    private static long opened(File file) throws Exception {
        // Lists this process's descriptors under /proc/self/fd, which exists on Linux. It counts
        // the ones whose link target equals the file's canonical path, because the link targets
        // hold resolved paths while the temp folder's path may pass through symlinks.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(file.getCanonicalFile().toPath());
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }

}
