/*
 * Tests DockingModeActivity1, which forwards codes to a till connected over a socket. The codes
 * are a face-payment code sent as fc followed by 32 word characters, a code from the WxPayFace
 * scanner, and codes read from a scan head played by a temporary file. The static SCAN_HEAD path
 * is saved and restored around each test, and leaving the screen must release the head file.
 */
package com.example.eightfacepayment.activitys;

import android.widget.ImageView;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;
import com.recker.flybanner.FlyBanner;
import com.tencent.wxpayface.WxPayFace;

import org.apache.commons.codec.binary.Hex;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DockingModeActivity1Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Holds the SCAN_HEAD path found at construction so tearDown can restore it after a test
     * points it elsewhere.
     */
    private final String head = DockingModeActivity1.SCAN_HEAD;
    private ActivityController<DockingModeActivity1> controller;
    private Socket till;

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD);
    }

    @After
    public void tearDown() throws Exception {
        DockingModeActivity1.SCAN_HEAD = head;
        // A test that destroys the screen itself sets controller to null, so it is not destroyed
        // twice here.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (till != null) {
            till.close();
        }
    }

    @Test
    public void faceCodeAndPaymentCodeGoToTheTill() throws Exception {
        controller = Robolectric.buildActivity(DockingModeActivity1.class).setup();
        DockingModeActivity1 screen = controller.get();
        FlyBanner banner = screen.findViewById(R.id.banner_mode);
        TestSupport.waitFor(() -> ((ImageView) banner.getChildAt(0)).getDrawable() != null);

        till = TestSupport.tillConnects();
        TestSupport.waitFor(() -> screen.getSocket() != null);
        screen.findViewById(R.id.face_mode).performClick();
        // 34 characters: the two-letter fc prefix plus 32 word characters.
        assertTrue(TestSupport.tillReads(till, 34).matches("fc\\w{32}"));

        WxPayFace.getInstance().scanCode("284567890123456781");
        assertEquals("284567890123456781", TestSupport.tillReads(till, 18));
    }

    @Test
    public void aTillThatConnectsAgainLeavesNoConnectionOpenBehind() throws Exception {
        controller = Robolectric.buildActivity(DockingModeActivity1.class).setup();
        DockingModeActivity1 screen = controller.get();
        // The only step is the helper call, handed the screen's socket getter, so any check lives
        // in TestSupport.tillConnectsAgain.
        till = TestSupport.tillConnectsAgain(screen::getSocket);
    }

    /** The file that plays the scan head: room for the scan command, the head's 7-byte answer. */
    private File scanHead() throws Exception {
        File device = folder.newFile("ttyACM0");
        // 18 hex digits give 9 bytes and 14 give 7, so the file starts with 16 bytes before any
        // scanned text.
        Files.write(device.toPath(), Hex.decodeHex(("000000000000000000" + "02000001003331").toCharArray()));
        DockingModeActivity1.SCAN_HEAD = device.getPath();
        return device;
    }

    /** The head reads this text: it follows the answer, where each scan command leaves the reader. */
    private static void scans(File device, String text) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(device, "rw")) {
            // Offset 16 is just past the bytes written by scanHead.
            file.seek(16);
            file.write(text.getBytes(StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void everyCodeTheScanHeadReadsGoesToTheTillAndLeavingReleasesTheHead() throws Exception {
        File device = scanHead();
        controller = Robolectric.buildActivity(DockingModeActivity1.class).setup();
        till = TestSupport.tillConnects();
        TestSupport.waitFor(() -> controller.get().getSocket() != null);

        scans(device, "284567890123456781\n");
        assertEquals("284567890123456781", TestSupport.tillReads(till, 18));
        // The next code; blank lines keep it where a reader stands after the first code or before it.
        scans(device, "\n".repeat(19) + "134567890123456782\n");
        assertEquals("134567890123456782", TestSupport.tillReads(till, 18));

        controller.pause().stop().destroy();
        controller = null;
        // After destroy, the screen must no longer hold the head file open.
        assertFalse(TestSupport.held(device));
    }

    @Test
    public void aScanHeadCodeWithoutATillShowsTheError() throws Exception {
        // No till has connected, so sending the code fails and the error toast shows.
        DockingModeActivity1.SCAN_HEAD = TestSupport.scanHead("284567890123456781");
        controller = Robolectric.buildActivity(DockingModeActivity1.class).setup();
        TestSupport.waitForToast("发送错误");
    }
}
