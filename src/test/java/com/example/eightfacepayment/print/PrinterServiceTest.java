/*
 * Robolectric tests of PrinterService finding a USB printer and of Prints writing an order ticket
 * to it, using the UsbManager shadow. One test grants the printer at once, prints an order and
 * decodes the bytes written to the connection; the other starts without permission and drives the
 * permission-granted and detach broadcasts, watching PrinterService.mUsbDevice. usbPrinter() and
 * the ClosingUsbConnection shadow with closed() are public so other tests, such as StoreFragTest,
 * can attach the same device and check closes. tearDown destroys the service each test starts.
 */
package com.example.eightfacepayment.print;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.example.eightfacepayment.TestSupport;
import com.example.eightfacepayment.activitys.LoginActivity;
import com.example.eightfacepayment.bean.OrderEntity1;
import com.example.eightfacepayment.utils.SharedUtil;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.charset.Charset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrinterServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
    private ServiceController<PrinterService> service;

    @After
    public void tearDown() {
        // Each test assigns service before anything can fail, so it is set here.
        service.destroy();
    }

    @Test
    public void attachedUsbPrinterPrintsTheOrderTicket() throws Exception {
        SharedUtil.getShare(app).setStoreName("一号店");
        UsbDevice printer = usbPrinter();
        // true grants permission, so startCommand adopts the printer into the static mUsbDevice.
        shadowOf(usb).addOrUpdateUsbDevice(printer, true);
        service = Robolectric.buildService(PrinterService.class, new Intent(app, PrinterService.class)).create().startCommand(0, 1);
        assertEquals(printer, PrinterService.mUsbDevice);

        // The ticket below shows total_fee 1234 as ￥12.34, service ali as 支付宝 and status 1 as
        // 支付成功, with create_time and out_trade_no as given.
        OrderEntity1.DataBean.OrderDataBean order = new Gson().fromJson("{\"out_trade_no\":\"202001020304050001\",\"status\":1,"
                + "\"service\":\"ali\",\"create_time\":\"2020-01-02 03:04:05\",\"total_fee\":1234}", OrderEntity1.DataBean.OrderDataBean.class);
        // A LoginActivity supplies the Activity that getPrint takes.
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Prints.print();
        Prints.getPrint(screen, order);
        // Prints keeps its USB connection in a static field; the shadow of that connection records
        // every byte sent out.
        UsbDeviceConnection connection = ReflectionHelpers.getStaticField(Prints.class, "mUsbDeviceConnection");
        InputStream out = shadowOf(connection).getOutgoingDataStream();
        // Waits until bytes have been written before reading them all.
        TestSupport.waitFor(() -> available(out) > 0);
        byte[] bytes = new byte[out.available()];
        out.read(bytes);
        // Decoded as GBK, the charset the Chinese text is compared in.
        String ticket = new String(bytes, Charset.forName("GBK"));
        assertTrue(ticket, ticket.contains("一号店\n收款凭证\n"));
        assertTrue(ticket, ticket.contains("支付方式:支付宝\n"));
        assertTrue(ticket, ticket.contains(":￥12.34\n状态:支付成功\n时间:2020-01-02 03:04:05\n"));
        assertTrue(ticket, ticket.contains(":202001020304050001\n"));
    }

    @Test
    public void printerWithoutPermissionIsUsedOnceGrantedAndForgottenWhenUnplugged() {
        UsbDevice printer = usbPrinter();
        // false means no permission, so starting the service leaves mUsbDevice null.
        shadowOf(usb).addOrUpdateUsbDevice(printer, false);
        service = Robolectric.buildService(PrinterService.class, new Intent(app, PrinterService.class)).create().startCommand(0, 1);
        assertNull(PrinterService.mUsbDevice);

        // A broadcast on the app's permission action, carrying the device and a granted flag,
        // makes the service adopt the printer; the receiver runs later, hence the wait.
        app.sendBroadcast(new Intent("com.example.eightfacepayment.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, printer).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        TestSupport.waitFor(() -> printer.equals(PrinterService.mUsbDevice));

        // The detach broadcast for the same device clears mUsbDevice again.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, printer));
        TestSupport.waitFor(() -> PrinterService.mUsbDevice == null);
    }

    /** A USB device with one printer-class interface and a bulk OUT endpoint. */
    public static UsbDevice usbPrinter() {
        UsbInterface printing = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        // Endpoint address 0x01 has the direction bit clear, which in USB marks an OUT endpoint;
        // 64 is the maximum packet size.
        printing.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0, 50);
        configuration.setInterfaces(new Parcelable[]{printing});
        // The builder also needs a serial reader; the stub returns "1", the same serial passed to
        // the builder.
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0416, 0x5011, 0, 0, 0, "POS", "printer", "1.0",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
    }

    /** A USB connection that remembers being closed. Use with @Config(shadows = ...). */
    @Implements(UsbDeviceConnection.class)
    public static class ClosingUsbConnection extends ShadowUsbDeviceConnection {
        /**
         * volatile so a close() made on another thread is seen by code that polls this flag.
         */
        public volatile boolean closed;

        @Implementation
        protected void close() {
            // Only records the close and does not call the shadow's own close.
            closed = true;
        }
    }

    public static boolean closed(UsbDeviceConnection connection) {
        // Throws ClassCastException unless the test installed ClosingUsbConnection through
        // @Config.
        return ((ClosingUsbConnection) Shadow.extract(connection)).closed;
    }

    private static int available(InputStream in) {
        try {
            return in.available();
        } catch (java.io.IOException e) {
            // Turns the checked IOException into an AssertionError so available() can be called
            // inside a waitFor condition.
            throw new AssertionError(e);
        }
    }
}
