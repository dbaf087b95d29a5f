/*
 * Robolectric tests for SelectSerialPortActivity, where a port is chosen, tested and saved. The
 * serialport.dir system property points the port list at a temporary folder holding one file, so
 * the list always has exactly one device. pickAndTest runs the test: it picks the port, sends the
 * test code, reads it back from the file and types it in right or wrong. Each test then checks
 * what SharedUtil saved (device, baud, prefix and suffix), whether the screen finished, and
 * whether the port was released.
 */
package com.example.eightfacepayment.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;
import com.example.eightfacepayment.utils.SharedUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectSerialPortActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File port;
    private SharedUtil shared;

    @Before
    public void setUp() throws Exception {
        port = tmp.newFile("ttyS1");
        // Port listing reads this property, so the list shows only the temporary ttyS1.
        System.setProperty("serialport.dir", tmp.getRoot().getPath());
        shared = SharedUtil.getShare(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Cleared after each test so the property cannot leak into other test classes.
        System.clearProperty("serialport.dir");
    }

    /** Picks the port in the list, sends the test code and types back what the port got. */
    private static void pickAndTest(SelectSerialPortActivity screen, File port, boolean typeItRight) {
        screen.findViewById(R.id.ll_port).performClick();
        ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.lv_devices);
        // Exactly one device is expected, the temporary port.
        assertEquals(1, devices.getAdapter().getCount());
        shadowOf(devices).performItemClick(0);

        Dialog test = ShadowDialog.getLatestDialog();
        test.findViewById(R.id.port_test).performClick();
        // The test code is written to the file asynchronously; waits until something has arrived.
        TestSupport.waitFor(() -> !TestSupport.portText(port).isEmpty());
        String sent = TestSupport.portText(port);
        ((EditText) test.findViewById(R.id.ed_validation)).setText(typeItRight ? sent : sent + "0");
        test.findViewById(R.id.tv_validation).performClick();
    }

    @Test
    public void testedPortIsSavedWithTheCodeFrame() {
        SelectSerialPortActivity screen = Robolectric.buildActivity(SelectSerialPortActivity.class).setup().get();
        // 9600 is the baud shown before any choice.
        assertEquals("9600", ((TextView) screen.findViewById(R.id.tv_baud)).getText().toString());
        screen.findViewById(R.id.ll_custom).performClick();
        screen.findViewById(R.id.prefix).performClick();
        Dialog frame = ShadowDialog.getLatestDialog();
        ((EditText) frame.findViewById(R.id.ed_prefix)).setText("#");
        ((EditText) frame.findViewById(R.id.ed_suffix)).setText("*");
        frame.findViewById(R.id.tv_sure).performClick();
        // The frame is shown as prefix + "+code+" + suffix.
        assertEquals("#+code+*", ((TextView) screen.findViewById(R.id.prefix)).getText().toString());

        pickAndTest(screen, port, true);

        assertTrue(screen.isFinishing());
        // The tested port, its baud and the frame are all saved once the right code is typed back.
        assertEquals(port, shared.getDevice().get(0).getFile());
        assertEquals(9600, shared.getBaud());
        assertEquals("#", shared.getQian());
        assertEquals("*", shared.getHou());
    }

    @Test
    public void tillPortTakesTheChosenBaudAndAWrongCodeKeepsTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectSerialPortActivity.class).putExtra("HID", "port");
        SelectSerialPortActivity screen = Robolectric.buildActivity(SelectSerialPortActivity.class, intent).setup().get();
        // In till mode ("HID" = "port") the custom frame row is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_custom).getVisibility());
        screen.findViewById(R.id.ll_Baud).performClick();
        // The second baud in the list is 9600.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_team)).performItemClick(1);
        assertEquals("9600", ((TextView) screen.findViewById(R.id.tv_baud)).getText().toString());

        pickAndTest(screen, port, false);

        assertEquals("确认码不正确，请重新选择串口号进行测试", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The port and baud are saved even though the wrong code keeps the screen open.
        assertEquals(port, shared.getDevice().get(0).getFile());
        assertEquals(9600, shared.getBaud());
    }

    @Test
    public void aPortPickedAgainAfterAWrongCodeIsReleasedWithTheScreen() throws Exception {
        ActivityController<SelectSerialPortActivity> controller = Robolectric.buildActivity(SelectSerialPortActivity.class).setup();
        // The port is picked and tested twice on one screen, each time with a wrong code.
        pickAndTest(controller.get(), port, false);
        pickAndTest(controller.get(), port, false);
        controller.pause().stop().destroy();
        // After destroy, TestSupport.held must report the file as no longer held.
        assertFalse(TestSupport.held(port));
    }
}
