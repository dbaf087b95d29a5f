/*
 * Tests ConnectionModeActivity, where tapping a row picks how the device is linked and the confirm
 * button stores a docking code in SharedUtil. Settings are reset before and after each test so
 * stored choices do not leak between tests. A stored choice is shown ticked when the screen opens
 * again. The serial-port and HID rows go on to SelectSerialPortActivity.
 */
package com.example.eightfacepayment.activitys;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;
import com.example.eightfacepayment.utils.SharedUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionModeActivityTest {
    private SharedUtil shared;

    @Before
    public void setUp() {
        TestSupport.freshSettings();
        shared = SharedUtil.getShare(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TestSupport.freshSettings();
    }

    private static boolean checked(ConnectionModeActivity screen, int id) {
        return ((CheckBox) screen.findViewById(id)).isChecked();
    }

    /** Opens the screen, taps a row and confirms; returns the screen. */
    private static ConnectionModeActivity confirm(int row) {
        ConnectionModeActivity screen = Robolectric.buildActivity(ConnectionModeActivity.class).setup().get();
        screen.findViewById(row).performClick();
        screen.findViewById(R.id.sure).performClick();
        // Each confirm in these tests is expected to close the screen.
        assertTrue(screen.isFinishing());
        return screen;
    }

    @Test
    public void usbLinkIsStoredAndShownNextTime() {
        ConnectionModeActivity screen = Robolectric.buildActivity(ConnectionModeActivity.class).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.tv_ip)).getText().toString().startsWith("本机IP："));
        // With fresh settings the HID box is ticked.
        assertTrue(checked(screen, R.id.radio_HID));

        screen.findViewById(R.id.check_USB).performClick();
        assertTrue(checked(screen, R.id.radio_USB));
        // Tapping the USB row ticks its box and unticks HID, so only one link is chosen.
        assertFalse(checked(screen, R.id.radio_HID));
        screen.findViewById(R.id.sure).performClick();
        assertEquals("5", shared.getDocking());
        assertTrue(screen.isFinishing());
        // The USB choice opens no further screen, unlike the port and HID rows below.
        assertNull(shadowOf(screen).getNextStartedActivity());

        ConnectionModeActivity again = Robolectric.buildActivity(ConnectionModeActivity.class).setup().get();
        assertTrue(checked(again, R.id.radio_USB));
        assertFalse(checked(again, R.id.radio_HID));
    }

    @Test
    public void dockingCodeFollowsTheLinkAndTheMaker() {
        shared.setMa("金股");
        confirm(R.id.check_intel);
        // The same intel row stores a different code depending on the maker string set just
        // before: 2 for the first and 1 for the second.
        assertEquals("2", shared.getDocking());
        shared.setMa("君时达");
        confirm(R.id.check_intel);
        assertEquals("1", shared.getDocking());

        Intent port = shadowOf(confirm(R.id.check_port)).getNextStartedActivity();
        assertEquals("3", shared.getDocking());
        assertEquals(SelectSerialPortActivity.class.getName(), port.getComponent().getClassName());
        // Code 3 opens the port picker with no HID extra, while code 4 opens it with HID set to
        // port.
        assertFalse(port.hasExtra("HID"));
        Intent hid = shadowOf(confirm(R.id.check_HID)).getNextStartedActivity();
        assertEquals("4", shared.getDocking());
        assertEquals(SelectSerialPortActivity.class.getName(), hid.getComponent().getClassName());
        assertEquals("port", hid.getStringExtra("HID"));
    }
}
