/*
 * Robolectric test of QRcodeGatheringActivity paying a QR order with print and voice turned on.
 * The activity gets the QR image path, the order number and the amount from intent extras. Once
 * TestSupport.payQr pays the order, the screen must show a notice dialog, send a ticket to a
 * Bluetooth printer whose socket output is piped back into the test, and play one sound. tearDown
 * undoes the print and voice settings and stops the shared BluetoothService, so the next test does
 * not inherit them or the connection.
 */
package com.example.eightfacepayment.activitys;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.eightfacepayment.MyApplication;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;
import com.example.eightfacepayment.server.BluetoothService;
import com.example.eightfacepayment.utils.SharedUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QRcodeGatheringActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @After
    public void tearDown() {
        SharedUtil.getShare(app).setOpenPrintTicket("0");
        MyApplication.setYuyin(false);
        // getInstanse returns the same service the test connected, so stop() drops the printer
        // connection opened by bluetoothPrinter.
        BluetoothService.getInstanse(app, new Handler(Looper.getMainLooper())).stop();
    }

    @Test
    public void paidQrOrderIsAnnouncedPrintedAndSpoken() throws Exception {
        TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD);
        // "1" turns ticket printing on; tearDown sets it back to "0".
        SharedUtil.getShare(app).setOpenPrintTicket("1");
        MyApplication.setYuyin(true);
        PipedInputStream printer = bluetoothPrinter();
        // Collects each sound source played from here on.
        List<DataSource> sounds = TestSupport.sounds();
        JSONObject order = TestSupport.qrOrder(1234);
        String orderNo = order.getString("orderNo");
        Intent intent = new Intent(app, QRcodeGatheringActivity.class)
                .putExtra("newWetchatPayQRcode_path", order.getString("qrcodePath"))
                .putExtra("newwcorderno", orderNo)
                .putExtra("newmoneywc", "12.34");
        ActivityController<QRcodeGatheringActivity> screen = Robolectric.buildActivity(QRcodeGatheringActivity.class, intent).setup();
        ImageView qr = screen.get().findViewById(R.id.iv_qrcode);
        // Waits until the QR image from qrcodePath has loaded, before the order is paid.
        TestSupport.waitFor(() -> qr.getDrawable() != null);

        // Paid with "ali", so the notice names 支付宝 as the pay type.
        TestSupport.payQr(orderNo, "ali");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("¥12.34", text(notice, R.id.tv_gathering_money));
        assertEquals("支付宝", text(notice, R.id.dialog_gathering_pay_type));
        assertEquals(orderNo, text(notice, R.id.tv_orderno));
        // available() gives the bytes the printer has received so far; they are all read at once.
        byte[] ticket = new byte[printer.available()];
        printer.read(ticket);
        // ISO_8859_1 maps each byte to one char, so the ASCII order number can be found in any
        // ticket bytes.
        assertTrue(new String(ticket, StandardCharsets.ISO_8859_1).contains(orderNo));
        // Exactly one sound, the paid.wav file under the app's server_url, played once.
        assertEquals(Collections.singletonList(DataSource.toDataSource(app.getString(R.string.server_url) + "files/paid.wav")), sounds);

        // Five seconds on the main looper's clock close the notice by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(notice.isShowing());
        screen.destroy();
    }

    /** Connects the Bluetooth printer as the settings tab does; returns what the printer receives. */
    private PipedInputStream bluetoothPrinter() throws Exception {
        // Connecting the device needs BLUETOOTH_CONNECT to be granted first.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // The pipe holds 1 << 16 = 65536 bytes, room for the whole ticket without blocking the
        // writer.
        PipedInputStream received = new PipedInputStream(1 << 16);
        // The shadow hands this stream to any RFCOMM socket of the device, so what the service
        // writes lands in the pipe.
        shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).setOutputStream(new PipedOutputStream(received));
        BluetoothService service = BluetoothService.getInstanse(app, new Handler(Looper.getMainLooper()));
        service.connect(device);
        // Returns only once connected, so the ticket printed later has a live socket to go to.
        TestSupport.waitFor(() -> service.getState() == BluetoothService.STATE_CONNECTED);
        return received;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
