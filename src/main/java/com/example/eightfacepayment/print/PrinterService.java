/*
 * Keeps the USB printer in two static fields that other code reads directly: mUsbManager is set in
 * onCreate, and mUsbDevice is set only once the printer may be used. findPrinter runs on every
 * start command and on every attach broadcast. It takes the first device with a printer-class
 * interface and either stores it at once or asks for permission, and the permission broadcast then
 * stores the device only if access was granted. A detach of that same device, or onDestroy, sets
 * mUsbDevice back to null, so readers must expect null at any time.
 */
package com.example.eightfacepayment.print;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.util.Log;

/**
 * 后台 USB 打印服务：启动时在已插入的 USB 设备里找打印机（接口类 7），有权限后保存在 mUsbDevice，
 * 供各界面的 USB 打印使用。打印机拔出或服务停止时清空
 */
public class PrinterService extends Service {
    private static final String ACTION_USB_PERMISSION = "com.example.eightfacepayment.USB_PERMISSION";
    public static UsbDevice mUsbDevice;
    public static UsbManager mUsbManager;

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read before the action test because both the permission branch and the detach branch
            // use it.
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    mUsbDevice = device;
                } else {
                    Log.w("PrinterService", "USB打印机未授权");
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                findPrinter();
            } else if (device != null && device.equals(mUsbDevice)) {
                mUsbDevice = null;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(usbReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        findPrinter();
        // START_STICKY asks the system to recreate the service after it is killed, and the next
        // onStartCommand repeats the search.
        return START_STICKY;
    }

    private void findPrinter() {
        // getSystemService can return null, and no USB call is made then.
        if (mUsbManager == null) {
            return;
        }
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                    if (mUsbManager.hasPermission(device)) {
                        mUsbDevice = device;
                    } else {
                        // The answer comes back later as the ACTION_USB_PERMISSION broadcast
                        // handled by usbReceiver; until then mUsbDevice keeps its old value.
                        mUsbManager.requestPermission(device,
                                PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0));
                    }
                    // Stops at the first matching device, so with several printers attached only
                    // the first one the device map yields is used.
                    return;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The receiver registered in onCreate is removed before the device is cleared, so no later
        // broadcast to it can set the device again.
        unregisterReceiver(usbReceiver);
        mUsbDevice = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound; returning null lets no client bind to it.
        return null;
    }
}
