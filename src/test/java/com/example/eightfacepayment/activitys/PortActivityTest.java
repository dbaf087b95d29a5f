/*
 * Robolectric tests for PortActivity opened as HomeFrag opens it in docking mode 3, with extra
 * "HID" set to "port". The screen writes face codes and payment codes to the saved serial port (a
 * temporary file), toasts what the till sends back and closes when no port can be opened. setUp
 * logs in before each test; each test saves its own port before open() builds the activity. One
 * test counts threads named "Fast-Pay" to check that closing the screen stops its scan head
 * thread.
 */
package com.example.eightfacepayment.activitys;

import android.app.AlertDialog;
import android.content.Intent;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;
import com.example.eightfacepayment.utils.SharedUtil;
import com.tencent.wxpayface.WxPayFace;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ToastWithoutText.class)
public class PortActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD);
    }

    /** As HomeFrag opens it in docking mode 3. */
    private static PortActivity open() {
        // The activity reads "HID" while it starts, so the extra must be set on the intent before
        // setup().
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PortActivity.class).putExtra("HID", "port");
        return Robolectric.buildActivity(PortActivity.class, intent).setup().get();
    }

    @Test
    public void codesGoToTheTillOverTheSerialPort() throws Exception {
        File port = tmp.newFile("ttyS1");
        // Prefix "#" and suffix "*" are saved before the screen opens, so the face code goes out
        // framed as "#fc...*".
        TestSupport.savePort(port);
        SharedUtil shared = SharedUtil.getShare(RuntimeEnvironment.getApplication());
        shared.setQian("#");
        shared.setHou("*");
        PortActivity screen = open();

        screen.findViewById(R.id.face_port).performClick();
        TestSupport.waitFor(() -> TestSupport.portText(port).matches("#fc\\w+\\*"));

        WxPayFace.getInstance().scanCode("134567890123456781");
        // The payment code follows right after the face frame's "*", so the port text ends with
        // "*" and the code.
        TestSupport.waitFor(() -> TestSupport.portText(port).endsWith("*134567890123456781"));

        TestSupport.tillSends(port, "OK");
        // The till's "OK" must show up in a toast after the "接收" line.
        TestSupport.waitForToast("接收\nOK");
    }

    @Test
    public void faceSdkFailuresEndWithoutThrowing() throws Throwable {
        File port = tmp.newFile("ttyS1");
        TestSupport.savePort(port);
        PortActivity screen = open();
        assertEquals("[]", TestSupport.faceSdkFailures(screen, port, "134567890123456781").toString());
    }

    @Test
    public void closingTheScreenEndsItsScanHeadThread() throws Exception {
        TestSupport.savePort(tmp.newFile("ttyS1"));
        // Threads are counted before the screen opens, so threads left by other tests do not count
        // against this one.
        long before = fastPayThreads();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PortActivity.class).putExtra("HID", "port");
        Robolectric.buildActivity(PortActivity.class, intent).setup().pause().stop().destroy();
        // Passes once no more "Fast-Pay" threads are alive than before, and times out if the
        // screen's thread outlives destroy.
        TestSupport.waitFor(() -> fastPayThreads() <= before);
    }

    private static long fastPayThreads() {
        // Counts live threads by exact name, across all threads in the JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Fast-Pay")).count();
    }

    @Test
    public void withoutAWorkingPortTheScreenCloses() throws Exception {
        // With an empty device list there is no port to open, and the screen finishes during
        // setup.
        SharedUtil.getShare(RuntimeEnvironment.getApplication()).setDevice(new ArrayList<>());
        assertTrue(open().isFinishing());

        // A folder saved as the port makes the open fail, so the screen shows an alert instead and
        // finishes only when its positive button is clicked.
        TestSupport.savePort(tmp.newFolder("ttyS2"));
        PortActivity screen = open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("串口打开失败", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(screen::isFinishing);
    }
}
