/*
 * Robolectric tests of the settings tab of MainActivity. setUp logs in, builds the activity,
 * switches to the settings tab and clears the recorded activity and service starts, so each test
 * sees only what its own taps cause. The tests cover the account details and work-mode sheet, the
 * print-copy counter that is copied into static fields of several printing screens, the USB
 * printer and voice switches, the Bluetooth printer switch with its device picker and enable
 * request, and log-out. Switch taps go through tap(), which lets the switch animation finish
 * before the change is checked.
 */
package com.example.eightfacepayment.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.example.eightfacepayment.MyApplication;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;
import com.example.eightfacepayment.activitys.BusinessReportActivity;
import com.example.eightfacepayment.activitys.ConnectionModeActivity;
import com.example.eightfacepayment.activitys.DeviceListActivity;
import com.example.eightfacepayment.activitys.LoginActivity;
import com.example.eightfacepayment.activitys.MainActivity;
import com.example.eightfacepayment.activitys.OrderInquiryActivity;
import com.example.eightfacepayment.activitys.PortActivity1;
import com.example.eightfacepayment.activitys.SettingActivity;
import com.example.eightfacepayment.print.PrinterService;
import com.example.eightfacepayment.server.BluetoothService;
import com.example.eightfacepayment.utils.SharedUtil;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetFragTest {
    /**
     * Built fresh for every test with the settings tab already selected.
     */
    private MainActivity main;
    private SharedUtil shared;

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD);
        shared = SharedUtil.getShare(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_set).performClick();
        // Runs the work posted by the tab switch before the recorded starts are cleared.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clearNextStartedActivities();
        // Only started services are cleared; stopped services are kept, and the USB switch test
        // reads a PrinterService stop recorded during this setup.
        shadowOf(main).clearStartedServices();
    }

    @After
    public void tearDown() {
        TestSupport.freshSettings();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private SwitchButton switchButton(int id) {
        return main.findViewById(id);
    }

    /** A tap on a switch: it reports the change when its animation ends. */
    private void tap(int id) {
        switchButton(id).toggle();
        // One second of main-looper time is enough for the animation, so the listener has run by
        // the time tap() returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void settingsShowTheAccountAndChangeTheWorkMode() {
        assertEquals("设置", text(R.id.tv_title));
        // Store name, user name and version come from the owner account logged in by setUp.
        assertEquals("示例商户一", text(R.id.tv_store_name));
        assertEquals("一号店", text(R.id.tv_username));
        assertEquals("2.10", text(R.id.tv_version));
        assertEquals("独立模式", text(R.id.tv_model));

        main.findViewById(R.id.rl_check).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Row 1 of the sheet is 对接模式: the tap closes the sheet, updates the label and the stored
        // model, and starts ConnectionModeActivity.
        shadowOf((ListView) sheet.findViewById(R.id.lv_team)).performItemClick(1);
        assertFalse(sheet.isShowing());
        assertEquals("对接模式", text(R.id.tv_model));
        assertEquals("对接模式", shared.getModel());
        assertEquals(ConnectionModeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.ll_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static int copies(Class<?> screen) {
        // Each printing screen keeps its own static int named amount, read by reflection; a screen
        // without that field makes the lookup fail.
        return ReflectionHelpers.getStaticField(screen, "amount");
    }

    @Test
    public void printCopiesReachEveryPrintingScreenUpToTen() {
        // The counter starts at 1, so two taps give 3, shown in etAmount and copied into all five
        // screens listed below.
        assertEquals(1, copies(StoreFrag.class));
        main.findViewById(R.id.btnIncrease).performClick();
        main.findViewById(R.id.btnIncrease).performClick();
        assertEquals("3", text(R.id.etAmount));
        for (Class<?> screen : new Class<?>[]{StoreFrag.class, ActivityOrderInquiryFragment.class,
                BusinessReportActivity.class, OrderInquiryActivity.class, PortActivity1.class}) {
            assertEquals(screen.getSimpleName(), 3, copies(screen));
        }
        // Ten more taps would reach 3 + 10 = 13, but the counter stops at 10, checked in the text
        // and in StoreFrag.
        for (int i = 0; i < 10; i++) {
            main.findViewById(R.id.btnIncrease).performClick();
        }
        assertEquals("10", text(R.id.etAmount));
        assertEquals(10, copies(StoreFrag.class));
    }

    @Test
    public void usbPrinterAndVoiceSwitchesAreKept() {
        // Before any tap, setup has already stopped PrinterService.
        assertEquals(PrinterService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        // Turning the USB switch on stores true and starts PrinterService; turning it off stores
        // false and stops it again.
        tap(R.id.sb_printing_Smallticket1);
        assertTrue(shared.getFlag());
        assertEquals(PrinterService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        tap(R.id.sb_printing_Smallticket1);
        assertFalse(shared.getFlag());
        assertEquals(PrinterService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());

        // Voice starts on; turning it off is stored as false, and a newly built MainActivity reads
        // that value into MyApplication.isYuyin.
        assertTrue(switchButton(R.id.yuyin).isChecked());
        tap(R.id.yuyin);
        assertFalse(shared.getYuyin());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(MyApplication.isYuyin());
    }

    @Test
    public void chosenBluetoothPrinterIsConnected() {
        // An enabled adapter with one bonded device named Printer, so the picker list has exactly
        // one row at position 0.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("Printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));

        // Switching on stores "1" as the print-ticket setting and opens DeviceListActivity for a
        // result instead of connecting at once.
        tap(R.id.sb_bluetooth_connection_printer);
        assertEquals("1", shared.getOpenPrintTicket());
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), picker.intent.getComponent().getClassName());

        // The picker is built from the intent main sent; tapping row 0 finishes it, and its result
        // code and intent are handed back to main as the real result.
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, picker.intent).setup().get();
        shadowOf((ListView) list.findViewById(R.id.lv_paired)).performItemClick(0);
        assertTrue(list.isFinishing());
        shadowOf(main).receiveResult(picker.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        TestSupport.waitForToast("连接到Printer");
        // The BluetoothService singleton is read from its static instance field; the test expects
        // state 3 after the connect toast and 0 after the switch is turned off, with the stored
        // setting going from "1" to "0".
        BluetoothService service = ReflectionHelpers.getStaticField(BluetoothService.class, "instance");
        assertEquals(3, service.getState());
        assertEquals("1", shared.getOpenBluetoothConnectPrinter());
        assertTrue(switchButton(R.id.sb_bluetooth_connection_printer).isChecked());

        tap(R.id.sb_bluetooth_connection_printer);
        assertEquals("0", shared.getOpenBluetoothConnectPrinter());
        assertEquals(0, service.getState());
    }

    /** Picks the only paired printer in the device picker that the switch opened. */
    private void pickPrinter() {
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), picker.intent.getComponent().getClassName());
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, picker.intent).setup().get();
        shadowOf((ListView) list.findViewById(R.id.lv_paired)).performItemClick(0);
        // Same steps as in chosenBluetoothPrinterIsConnected, without checking that the picker
        // finished.
        shadowOf(main).receiveResult(picker.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    @Test
    public void printerSwitchedOnWithBluetoothOffOpensThePickerOnceItIsOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("Printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        tap(R.id.sb_bluetooth_connection_printer);
        // With the adapter off, the switch first asks the system to enable Bluetooth instead of
        // opening the picker.
        ShadowActivity.IntentForResult enable = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        shadowOf(adapter).setEnabled(true);
        // Enabling the adapter before delivering RESULT_OK, then idling a second, leads main to
        // open the picker that pickPrinter() consumes.
        shadowOf(main).receiveResult(enable.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pickPrinter();

        TestSupport.waitForToast("连接到Printer");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the connection, another second of idling starts no further activity for result, so
        // the picker opens only once.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertTrue(switchButton(R.id.sb_bluetooth_connection_printer).isChecked());
        assertEquals("1", shared.getOpenBluetoothConnectPrinter());
    }

    @Test
    public void pickerClosedWithoutAChoiceTurnsTheSwitchOff() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        tap(R.id.sb_bluetooth_connection_printer);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, picker.intent).setup().get();
        // The back arrow closes the picker without a choice, and its result code and intent are
        // still delivered to main.
        list.findViewById(R.id.iv_back).performClick();
        // Counted before the result arrives, so the final check shows that the cancelled choice
        // shows no toast.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(main).receiveResult(picker.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(switchButton(R.id.sb_bluetooth_connection_printer).isChecked());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void logOutOpensTheLoginScreenWithoutTheAccount() {
        main.findViewById(R.id.bt_withdraw_account).performClick();
        // Confirms log-out in the dialog; main then starts LoginActivity, and the stored user and
        // password are empty strings.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok_lo).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", shared.getUser());
        assertEquals("", shared.getPassword());
    }
}
