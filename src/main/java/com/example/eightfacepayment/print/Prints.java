/*
 * Prints order receipts on a USB printer. print() opens the device that PrinterService holds and
 * keeps the first bulk OUT endpoint of interface 0 in two static fields. Each getPrint overload
 * maps one kind of order record onto send(). send() builds an ESC/POS receipt with EscCommand and
 * writes it in one bulk transfer on a background thread. print() has to run before getPrint: until
 * it has stored an endpoint, send() only logs a warning. Every caller shares the static pair, and
 * the next print() call overwrites it.
 */
package com.example.eightfacepayment.print;

import android.app.Activity;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import com.example.eightfacepayment.MyApplication;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.bean.NewQueryOrderBean;
import com.example.eightfacepayment.bean.NewScavengingGatheringBean;
import com.example.eightfacepayment.bean.OrderEntity1;
import com.example.eightfacepayment.bean.Pay;
import com.example.eightfacepayment.utils.SharedUtil;

import java.math.BigDecimal;

/**
 * USB 打印订单小票：print() 打开 PrinterService 找到的打印机，getPrint() 把小票一次批量写入。
 * 没有打印机时什么也不打
 */
public class Prints {
    /**
     * Set by print() only when openDevice succeeds. A later print() that finds no bulk OUT
     * endpoint leaves this value unchanged.
     */
    private static UsbDeviceConnection mUsbDeviceConnection;
    /**
     * Non-null only after print() has opened the device and claimed its interface. send() treats
     * null as "no printer".
     */
    private static UsbEndpoint mUsbEndpoint;

    /**
     * 取接口 0 的第一个批量输出端点，打开设备并占用接口
     */
    public static void print() {
        // Cleared first, so a failed lookup leaves send() with no endpoint instead of the endpoint
        // of an earlier device.
        mUsbEndpoint = null;
        if (PrinterService.mUsbDevice == null) {
            return;
        }
        // Only interface 0 is searched. The loop stops at the first bulk OUT endpoint whether or
        // not the device then opens.
        UsbInterface usbInterface = PrinterService.mUsbDevice.getInterface(0);
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                mUsbDeviceConnection = PrinterService.mUsbManager.openDevice(PrinterService.mUsbDevice);
                if (mUsbDeviceConnection != null) {
                    // Passing true forces the claim, detaching a kernel driver that holds the
                    // interface. The endpoint is stored only inside this branch, so a null
                    // connection makes send() return early.
                    mUsbDeviceConnection.claimInterface(usbInterface, true);
                    mUsbEndpoint = endpoint;
                }
                break;
            }
        }
    }

    /**
     * 刷脸支付（微信）
     */
    public static void getPrint(Activity activity, Pay.DataBean data) {
        // Face-payment records carry no pay type, so the label is always the WeChat string plus
        // 刷脸. total_fee is read as cents by send().
        send(activity, activity.getString(R.string.wetchat) + "刷脸", data.getTotal_fee(), data.getStatus(),
                data.getTime_end(), data.getOut_trade_no());
    }

    /**
     * 扫付款码收款
     */
    public static void getPrint(Activity activity, NewScavengingGatheringBean.DataBean data) {
        send(activity, payType(activity, data.getPayType()), data.getTotal(), data.getStatus(),
                data.getTime_end(), data.getOut_trade_no());
    }

    /**
     * 查询到已支付的订单
     */
    public static void getPrint(Activity activity, NewQueryOrderBean.DataBean data) {
        send(activity, payType(activity, data.getPayType()), data.getTotal(), data.getStatus(),
                data.getTime_end(), data.getOut_trade_no());
    }

    /**
     * 订单明细里选中的订单
     */
    public static void getPrint(Activity activity, OrderEntity1.DataBean.OrderDataBean data) {
        // Order-detail rows give the pay type in service and use create_time as the receipt time.
        send(activity, payType(activity, data.getService()), data.getTotal_fee(), data.getStatus(),
                data.getCreate_time(), data.getOut_trade_no());
    }

    /**
     * Only the exact value "wx" selects WeChat. Any other value, including null, is labelled
     * Alipay.
     */
    private static String payType(Activity activity, String type) {
        return activity.getString("wx".equals(type) ? R.string.wetchat : R.string.alipay);
    }

    private static void send(Activity activity, String payType, int total, int status, String time, String orderNo) {
        // The static pair is copied into locals so the worker thread uses the connection and
        // endpoint seen here, even if print() replaces them meanwhile.
        final UsbDeviceConnection connection = mUsbDeviceConnection;
        final UsbEndpoint endpoint = mUsbEndpoint;
        if (endpoint == null) {
            Log.w("Prints", "没有USB打印机");
            return;
        }
        String storeName = SharedUtil.getShare(activity).getStoreName();
        // Status 1 is paid, 2 refunded and 3 awaiting payment. Any other value, such as 0, prints
        // as failed.
        String state = status == 1 ? "支付成功" : status == 2 ? "已退款" : status == 3 ? "待支付" : "支付失败";
        final EscCommand esc = new EscCommand();
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        // A null store name is dropped with its newline, so only the title line is printed.
        esc.addText((storeName == null ? "" : storeName + "\n") + "收款凭证\n");
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        // The amount is cents shifted two places left: 1234 prints ¥12.34 and 5 prints ¥0.05. A
        // null time prints as empty. The cashier name comes from MyApplication.
        esc.addText("--------------------------------\n"
                + "支付方式:" + payType + "\n"
                + activity.getString(R.string.money) + ":¥" + new BigDecimal(total).movePointLeft(2).toPlainString() + "\n"
                + "状态:" + state + "\n"
                + "时间:" + (time == null ? "" : time) + "\n"
                + activity.getString(R.string.orderNo) + ":" + orderNo + "\n"
                + activity.getString(R.string.Cashier) + ":" + ((MyApplication) activity.getApplication()).getClerkname() + "\n"
                + "--------------------------------\n");
        // Four line feeds follow the text. No cut command is added.
        for (int i = 0; i < 4; i++) {
            esc.addPrintAndLineFeed();
        }
        // bulkTransfer blocks for up to its 3000 ms timeout, so it runs on a new thread rather
        // than the caller's. The result is only logged and never reaches the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = GpUtils.ByteTo_byte(esc.getCommand());
                // Returns the number of bytes sent, or a negative value on failure or timeout.
                int b = connection.bulkTransfer(endpoint, bytes, bytes.length, 3000);
                Log.i("Return Status", "b-->" + b);
            }
        }).start();
    }
}
