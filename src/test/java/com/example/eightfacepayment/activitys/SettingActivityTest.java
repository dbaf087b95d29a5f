/*
 * Robolectric test of SettingActivity: a device maker is picked from a sheet and saved, and the
 * sure button then opens the screen for the checked mode. TestSupport.freshSettings runs before
 * and after the test, so saved choices do not carry between tests.
 */
package com.example.eightfacepayment.activitys;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshSettings();
    }

    @After
    public void tearDown() {
        TestSupport.freshSettings();
    }

    @Test
    public void makerIsKeptAndTheChosenModeOpensItsScreen() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        screen.findViewById(R.id.ll_ma).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("选择设备厂家", ((TextView) sheet.findViewById(R.id.tv_change)).getText().toString());
        // The second maker in the list is "金股"; picking it closes the sheet, shows it and saves
        // it.
        shadowOf((ListView) sheet.findViewById(R.id.lv_team)).performItemClick(1);
        assertFalse(sheet.isShowing());
        assertEquals("金股", ((TextView) screen.findViewById(R.id.tv_ma)).getText().toString());
        assertEquals("金股", SharedUtil.getShare(screen).getMa());

        // With the default mode, sure opens ConnectionModeActivity.
        screen.findViewById(R.id.sure).performClick();
        assertEquals(ConnectionModeActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Clicking check2 checks radio2 and unchecks radio1, so only one mode is checked at a
        // time.
        screen.findViewById(R.id.check2).performClick();
        assertTrue(((CheckBox) screen.findViewById(R.id.radio2)).isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.radio1)).isChecked());
        // With the second mode, sure opens MainActivity.
        screen.findViewById(R.id.sure).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
