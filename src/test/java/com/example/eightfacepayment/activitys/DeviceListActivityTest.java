/*
 * Tests DeviceListActivity, which lists Bluetooth devices and returns the chosen one's address.
 * Starting a scan disables the scan button, and a found-device broadcast adds a row of name and
 * address. The discovery-finished broadcast enables the button again. Picking the row ends
 * discovery and finishes with RESULT_OK and the address.
 */
package com.example.eightfacepayment.activitys;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.example.eightfacepayment.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    @Test
    public void scanListsAFoundPrinterAndPickingItReturnsItsAddress() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        DeviceListActivity screen = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        // The test adapter is given no bonded devices, and tapping the first paired-list row must
        // leave the screen open.
        shadowOf((ListView) screen.findViewById(R.id.lv_paired)).performItemClick(0);
        assertFalse(screen.isFinishing());

        Button scan = screen.findViewById(R.id.bt_scan);
        scan.performClick();
        assertTrue(adapter.isDiscovering());
        assertFalse(scan.isEnabled());
        BluetoothDevice printer = adapter.getRemoteDevice("66:55:44:33:22:11");
        shadowOf(printer).setName("Printer");
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Runs the queued receivers on the main looper so both broadcasts take effect before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.isEnabled());

        ListView found = screen.findViewById(R.id.lv_new);
        // A found row is the name, a newline, then the address.
        assertEquals("Printer\n66:55:44:33:22:11", found.getAdapter().getItem(0));
        shadowOf(found).performItemClick(0);
        assertTrue(screen.isFinishing());
        assertFalse(adapter.isDiscovering());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("66:55:44:33:22:11", shadowOf(screen).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
    }
}
