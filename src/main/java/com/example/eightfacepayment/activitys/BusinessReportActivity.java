/*
 * Shows a store's transaction totals for a date range and prints them as a settlement slip.
 * initWidget binds the views, loads stored settings and requests today's totals, then wires the
 * listeners. The query button sends a signed JSON request for the picked dates, and the response
 * callbacks turn cent amounts into two-decimal strings in twelve TextViews. Printing reads those
 * TextViews back: one path writes command text straight to a USB printer on a worker thread, the
 * other draws the text into a bitmap and sends it through the shared Bluetooth service `amount`
 * times. The TextViews are the only link between querying and printing, so a slip always shows
 * whatever they hold at that moment.
 */
package com.example.eightfacepayment.activitys;

import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.eightfacepayment.MyApplication;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.bean.BusinessReportBean;
import com.example.eightfacepayment.bean.NewBusinessReportBean;
import com.example.eightfacepayment.print.EscCommand;
import com.example.eightfacepayment.print.GpUtils;
import com.example.eightfacepayment.print.PrinterService;
import com.example.eightfacepayment.server.BluetoothService;
import com.example.eightfacepayment.utils.Command;
import com.example.eightfacepayment.utils.GsonUtil;
import com.example.eightfacepayment.utils.LoadData;
import com.example.eightfacepayment.utils.PrintPicture;
import com.example.eightfacepayment.utils.PrinterCommand;
import com.example.eightfacepayment.utils.SharedUtil;
import com.example.eightfacepayment.utils.SignUtil;
import com.example.eightfacepayment.view.datepicker.DateFormatUtils;
import com.example.eightfacepayment.view.datepicker.MDatePickerDailog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import zj.com.customize.sdk.Other;

public class BusinessReportActivity extends BaseActivity {

    /**
     * These are the `what` codes of the messages BluetoothService posts to mHandler. Only the
     * cases in the handler's switch act on them; READ and WRITE have no case there and are
     * ignored.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;

    /**
     * Used only as the signing key passed to SignUtil.getSign. appid goes at the top level of each
     * request, outside the signed map.
     */
    private String key;
    private String secretkey;
    private String appid;
    /**
     * Read once from SharedUtil in setData, then sent both as the JSON store_id and, as a string,
     * in the signed map.
     */
    private int sid;//store_id
    /**
     * Set once in setData in yyyy-MM-dd form. RequestTodayData sends it as both start and end
     * date, so the first load covers one day.
     */
    private String today;

    /**
     * Singleton obtained with this activity's mHandler, so connection events come back as
     * messages. SendDataByte checks its state before every write.
     */
    private BluetoothService mService = null;
    private SharedUtil sharedUtil;
    private String mConnectedDeviceName = null;

    private static final String TAG = "MainActivity";
    private static final boolean DEBUG = true;
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    /**
     * True only when the stored print-ticket setting is exactly "1". It gates the Bluetooth path
     * in print() only; the USB path checks sharedUtil.getFlag() instead.
     */
    private boolean isprintticket = false;
    /**
     * Holds the last slip text built by print(). The Handler's handleMessage parameter is also
     * named msg and hides this field inside the handler.
     */
    private String msg;
    private ImageView iv_back;

    /**
     * 标题
     */
    private TextView tv_title;
    /**
     * 开始时间
     */
    private TextView tv_starttime;
    /**
     * 结束时间
     */
    private TextView tv_endtime;
    /**
     * 查询
     */
    private Button bt_query;
    /**
     * 收款总额
     */
    private TextView tv_gatheringsum;
    /**
     * 退款总额
     */
    private TextView tv_refundsum;
    /**
     * 实收总额
     */
    private TextView tv_net_receiptssum;
    /**
     * 交易笔数
     */
    private TextView tv_countsum;
    /**
     * 微信总额
     */
    private TextView tv_WeChatsum;
    /**
     * 微信退款
     */
    private TextView tv_WeChatrefund;
    /**
     * 微信实收
     */
    private TextView tv_WeChat_net_receipts;
    /**
     * 微信笔数
     */
    private TextView tv_WeChat_count;
    /**
     * 支付宝总额
     */
    private TextView tv_Alipaysum;
    /**
     * 支付宝退款
     */
    private TextView tv_Alipayrefund;
    /**
     * 支付宝实收
     */
    private TextView tv_Alipay_net_receipts;
    /**
     * 支付宝笔数
     */
    private TextView tv_Alipay_count;
    /**
     * 结算打印
     */
    private TextView tv_settlement_printing;
    /**
     * Each dialog is built with the TextView it edits, so picking a date writes straight into
     * tv_starttime or tv_endtime. The query and both print paths read the dates from there.
     */
    private MDatePickerDailog startDailog;
    private MDatePickerDailog endDailog;

    @Override
    public void initWidget() {
        // Order matters: setData writes into the views and builds the date dialogs from them, so
        // initUI must run first. setListener runs last because its listeners use the dialogs and
        // sharedUtil created in setData.
        super.initWidget();
        initUI();
        setData();
        setListener();
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_starttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDailog.show();
            }
        });
        tv_endtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDailog.show();
            }
        });
        bt_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A date counts as chosen when the text contains a dash. setData fills both fields
                // as yyyy-MM-dd, so the defaults always pass; any text without a dash gets a toast
                // and no request.
                if (tv_starttime.getText().toString().contains("-") && tv_endtime.getText().toString().contains("-")) {
                    newRequestBusinessReportData();
                } else {
                    showToast(getResources().getString(R.string.select_querydate));
                }
            }
        });
        // Picks the printer by a stored setting. When getMa() equals the literal, the USB path
        // runs, but only if getFlag() is true; every other value goes to the Bluetooth bitmap path
        // in print().
        tv_settlement_printing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打印
                if (sharedUtil.getMa().equals("君时达")) {
                    if (sharedUtil.getFlag()) {
                        getPrint();
                    } else {
                        showToast("请连接一个USB打印机");
                    }
                } else {
                    // print() sends PrintingBitem amount times.
                    print();
                }
            }
        });
    }

    /**
     * Static, so one slot is shared by every instance. Each USB print overwrites it; the worker
     * thread uses its own final copy.
     */
    private static UsbDeviceConnection mUsbDeviceConnection;

    /**
     * Does nothing, and shows nothing, when PrinterService has no USB device. Otherwise it
     * searches interface 0 for the first bulk OUT endpoint, opens the device and hands the
     * transfer to a new thread.
     */
    private void getPrint() {
        if (PrinterService.mUsbDevice != null) {
            UsbInterface usbInterfac = PrinterService.mUsbDevice.getInterface(0);
            for (int j = 0; j < usbInterfac.getEndpointCount(); j++) {
                UsbEndpoint tOut = usbInterfac.getEndpoint(j);
                // Only a bulk endpoint with direction OUT can take the print stream. The break at
                // the end of this block stops the search after the first match, even when
                // openDevice returned null and nothing was printed.
                if (tOut.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && tOut.getDirection() == UsbConstants.USB_DIR_OUT) {
                    mUsbDeviceConnection = PrinterService.mUsbManager.openDevice(PrinterService.mUsbDevice);
                    // The thread sends on this copy and closes it, so a second tap cannot take it
                    // over.
                    final UsbDeviceConnection connection = mUsbDeviceConnection;
                    if (connection != null) {
                        // The second argument, true, tells Android to detach any kernel driver
                        // holding the interface. This must succeed before bulkTransfer can use the
                        // endpoint.
                        connection.claimInterface(usbInterfac, true);//拿到接口
                        final UsbEndpoint usbEndpoint = tOut;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The slip is built from the current TextView contents when the
                                // thread runs, not when the tap happened.
                                EscCommand esc = new EscCommand();
                                esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
                                esc.addSelectPrintModes(EscCommand.FONT.FONTB, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
                                // Unlike the Bluetooth slip in print(), this text adds a fixed
                                // discount line with the value 0 after the Alipay total, and a
                                // blank line after the gathering total.
                                esc.addText("    " + getResources().getString(R.string.settlement) + "\n\n  " +
                                        getResources().getString(R.string.start_time) + ":" + tv_starttime.getText().toString() + "\n  " +
                                        getResources().getString(R.string.end_time) + ":" + tv_endtime.getText().toString() + "\n\n  " +
                                        getResources().getString(R.string.Cashier) + ":" + ((MyApplication) getApplication()).getClerkname() + "\n\n  " +
                                        getResources().getString(R.string.gathering_total) + ":" + tv_gatheringsum.getText().toString() + "\n\n  " +
                                        getResources().getString(R.string.refund_total) + ":" + tv_refundsum.getText().toString() + "\n  " +
                                        getResources().getString(R.string.net_receipts_total) + ":" + tv_net_receiptssum.getText().toString() + "\n  " +
                                        getResources().getString(R.string.jiao_yi_bi_shu) + ":" + tv_countsum.getText().toString() + "\n\n  " +
                                        getResources().getString(R.string.vx_zong_e) + ":" + tv_WeChatsum.getText().toString() + "\n  " +
                                        getResources().getString(R.string.vx_tui_kuan) + ":" + tv_WeChatrefund.getText().toString() + "\n  " +
                                        getResources().getString(R.string.vx_shi_shou) + ":" + tv_WeChat_net_receipts.getText().toString() + "\n  " +
                                        getResources().getString(R.string.jiao_yi_bi_shu) + ":" + tv_WeChat_count.getText().toString() + "\n\n  " +
                                        getResources().getString(R.string.ali_zong_e) + ":" + tv_Alipaysum.getText().toString() + "\n  " +
                                        "优惠金额:0" + "\n  " +
                                        getResources().getString(R.string.ali_tui_kuan) + ":" + tv_Alipayrefund.getText().toString() + "\n  " +
                                        getResources().getString(R.string.ali_shi_shou) + ":" + tv_Alipay_net_receipts.getText().toString() + "\n  " +
                                        getResources().getString(R.string.jiao_yi_bi_shu) + ":" + tv_Alipay_count.getText().toString() + "\n"
                                );
                                // Eight print-and-feed commands push the last text line past the
                                // print head. This path sends no cut command, while the Bluetooth
                                // path does.
                                esc.addPrintAndLineFeed();
                                esc.addPrintAndLineFeed();
                                esc.addPrintAndLineFeed();
                                esc.addPrintAndLineFeed();
                                esc.addPrintAndLineFeed();
                                esc.addPrintAndLineFeed();
                                esc.addPrintAndLineFeed();
                                esc.addPrintAndLineFeed();
                                // Turns the queued EscCommand output into the byte array that
                                // bulkTransfer needs. The whole slip goes out in one transfer with
                                // a 3000 ms timeout.
                                byte[] bytes = GpUtils.ByteTo_byte(esc.getCommand());
                                // bulkTransfer returns the number of bytes sent or a negative
                                // value on failure. The result is only logged; no retry or user
                                // message follows. The interface and connection are then released.
                                int b = connection.bulkTransfer(usbEndpoint, bytes, bytes.length, 3000);
                                Log.i("Return Status", "b-->" + b);
                                connection.releaseInterface(usbInterfac);
                                connection.close();
                            }
                        }).start();

                    }
                    break;
                }
            }
        }
    }

    /**
     * 打印票据
     */
    private void print() {
        // Two checks come before any printing. The print-ticket setting must be on, and all twelve
        // total fields must be non-empty. A failed query clears those fields in
        // newRequestBusinessReportData, so this check then shows the search-again toast.
        if (isprintticket) {
            if (tv_gatheringsum.getText().toString().length() > 0
                    && tv_refundsum.getText().toString().length() > 0
                    && tv_net_receiptssum.getText().toString().length() > 0
                    && tv_countsum.getText().toString().length() > 0

                    && tv_WeChatsum.getText().toString().length() > 0
                    && tv_WeChatrefund.getText().toString().length() > 0
                    && tv_WeChat_net_receipts.getText().toString().length() > 0
                    && tv_WeChat_count.getText().toString().length() > 0

                    && tv_Alipaysum.getText().toString().length() > 0
                    && tv_Alipayrefund.getText().toString().length() > 0
                    && tv_Alipay_net_receipts.getText().toString().length() > 0
                    && tv_Alipay_count.getText().toString().length() > 0
            ) {
                String total = tv_gatheringsum.getText().toString();
                String re_total = tv_refundsum.getText().toString();
                String suc_total = tv_net_receiptssum.getText().toString();
                String lsh_num = tv_countsum.getText().toString();
                String wx_total2 = tv_WeChatsum.getText().toString();
                String wx_re_num2 = tv_WeChatrefund.getText().toString();
                String wx_num2 = tv_WeChat_net_receipts.getText().toString();
                String wx_total_num2 = tv_WeChat_count.getText().toString();
                String ali_total3 = tv_Alipaysum.getText().toString();
                String ali_re_num2 = tv_Alipayrefund.getText().toString();
                String ali_num2 = tv_Alipay_net_receipts.getText().toString();
                String ali_total_num2 = tv_Alipay_count.getText().toString();
                // Same layout as the USB text, built from the local copies above and kept in the
                // msg field.
                msg = "    " + getResources().getString(R.string.settlement) + "\n\n  " +
                        getResources().getString(R.string.start_time) + ":" + tv_starttime.getText().toString() + "\n  " +
                        getResources().getString(R.string.end_time) + ":" + tv_endtime.getText().toString() + "\n\n  " +
                        getResources().getString(R.string.Cashier) + ":" + ((MyApplication) getApplication()).getClerkname() + "\n\n  " +
                        getResources().getString(R.string.gathering_total) + ":" + total + "\n  " +
                        getResources().getString(R.string.refund_total) + ":" + re_total + "\n  " +
                        getResources().getString(R.string.net_receipts_total) + ":" + suc_total + "\n  " +
                        getResources().getString(R.string.jiao_yi_bi_shu) + ":" + lsh_num + "\n\n  " +
                        getResources().getString(R.string.vx_zong_e) + ":" + wx_total2 + "\n  " +
                        getResources().getString(R.string.vx_tui_kuan) + ":" + wx_re_num2 + "\n  " +
                        getResources().getString(R.string.vx_shi_shou) + ":" + wx_num2 + "\n  " +
                        getResources().getString(R.string.jiao_yi_bi_shu) + ":" + wx_total_num2 + "\n\n  " +
                        getResources().getString(R.string.ali_zong_e) + ":" + ali_total3 + "\n  " +
                        getResources().getString(R.string.ali_tui_kuan) + ":" + ali_re_num2 + "\n  " +
                        getResources().getString(R.string.ali_shi_shou) + ":" + ali_num2 + "\n  " +
                        getResources().getString(R.string.jiao_yi_bi_shu) + ":" + ali_total_num2 + "\n"
                ;
                // Each pass renders and sends one complete slip with its own cut. For example,
                // amount 2 gives two slips, and amount 0 (the default) sends nothing and shows no
                // message.
                for (int i = 0; i < amount; i++) {
                    PrintingBitem(msg);
                }
            } else {
                showToast(getResources().getString(R.string.print_error_searchagain));
            }
        } else {
            showToast(getResources().getString(R.string.open_printerfirst));
        }
    }

    /**
     * Static, so the value set through setPrintAmount() is shared by every instance of this activity and
     * persists after it closes. Until setPrintAmount() is called, it is 0.
     */
    private static int amount;

    /**
     * Static setter, so it can be called without an instance of this activity. It changes the copy
     * count for every later print.
     */
    public static void setPrintAmount(int i) {
        amount = i;
    }

    /**
     * Renders the text into a bitmap and sends it over Bluetooth. The bitmap height is estimated
     * from the line count: String.split drops trailing empty strings, so the final newline adds
     * nothing, but each blank line in the middle counts as one. Any line over 27 characters counts
     * twice. For example, 20 lines with 2 long ones give linecount 22, and the height is 22 ×
     * R.integer.height.
     */
    public void PrintingBitem(String text) {
        int linecount = 0;
        String[] ars = text.split("\n");
        for (int i = 0; i < ars.length; i++) {
            linecount++;
            // lines longer than 27 characters wrap onto a second printed line
            if (ars[i].length() > 27) {
                linecount++;
            }
        }
        Bitmap bmpOrigin1 = null;
        // Passes a null base bitmap together with the text, the 25.0F and true arguments, and the
        // computed height. When the call returns null, nothing is sent.
        Bitmap waterMask = Other.createAppIconText(bmpOrigin1, text, 25.0F, true, linecount * getResources().getInteger(R.integer.height));
        if (waterMask != null) {
            byte[] bytesTmp = PrintPicture.POS_PrintBMP(waterMask, 384, 0);
            // The send order is init, line feed, image bytes, feed, cut, then re-init. Each
            // SendDataByte call checks the connection on its own, so a disconnected printer gives
            // six toasts per slip and nothing is written.
            SendDataByte(Command.ESC_Init);
            SendDataByte(Command.LF);
            SendDataByte(bytesTmp);
            SendDataByte(PrinterCommand.POS_Set_PrtAndFeedPaper(30));
            SendDataByte(PrinterCommand.POS_Set_Cut(1));
            SendDataByte(PrinterCommand.POS_Set_PrtInit());
        }
    }

    private void setData() {
        tv_title.setText(getResources().getString(R.string.business_report));
        // The service gets mHandler here. The handler's toasts for connection events therefore
        // depend on this call.
        mService = BluetoothService.getInstanse(BusinessReportActivity.this, mHandler);
        sharedUtil = SharedUtil.getShare(this);
        sid = sharedUtil.getStoreId();
        // The same value is sent as nonce_str in both request builders, inside the JSON data and
        // inside the signed map.
        secretkey = "YOUR_SECRET_KEY";
        appid = sharedUtil.getAppId();
        key = sharedUtil.getKey();
        // Checked for null first, so a missing setting leaves printing turned off instead of
        // throwing.
        if (sharedUtil.getOpenPrintTicket() != null && sharedUtil.getOpenPrintTicket().equals("1")) {
            isprintticket = true;
        } else {
            isprintticket = false;
        }
        // Uses the device's current local date in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        today = format.format(new Date(System.currentTimeMillis()));
        tv_starttime.setText(today + "");
        tv_endtime.setText(today + "");
        startDailog = new MDatePickerDailog(this, tv_starttime);
        endDailog = new MDatePickerDailog(this, tv_endtime);
        // Loads today's totals right away, so the screen is filled before the user runs any query.
        RequestTodayData();

    }

    private void initUI() {
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_starttime = findViewById(R.id.tv_starttime);
        tv_endtime = findViewById(R.id.tv_endtime);
        bt_query = findViewById(R.id.bt_query);
        tv_gatheringsum = findViewById(R.id.tv_gatheringsum);
        tv_refundsum = findViewById(R.id.tv_refundsum);
        tv_net_receiptssum = findViewById(R.id.tv_net_receiptssum);
        tv_countsum = findViewById(R.id.tv_countsum);

        tv_WeChatsum = findViewById(R.id.tv_WeChatsum);
        tv_WeChatrefund = findViewById(R.id.tv_WeChatrefund);
        tv_WeChat_net_receipts = findViewById(R.id.tv_WeChat_net_receipts);
        tv_WeChat_count = findViewById(R.id.tv_WeChat_count);

        tv_Alipaysum = findViewById(R.id.tv_Alipaysum);
        tv_Alipayrefund = findViewById(R.id.tv_Alipayrefund);
        tv_Alipay_net_receipts = findViewById(R.id.tv_Alipay_net_receipts);
        tv_Alipay_count = findViewById(R.id.tv_Alipay_count);

        tv_settlement_printing = findViewById(R.id.tv_settlement_printing);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_business_report;
    }

    /**
     * First-load request for today's date range. It shows the loading indicator and builds the
     * same mch_orderCount request as the query button, with `today` as both dates. Its response is
     * parsed as NewBusinessReportBean.
     */
    private void RequestTodayData() {
        showLoading();
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("appid", appid);
            jsonobj.put("method", "mch_orderCount");
            JSONObject data_obj = new JSONObject();
            // The fields in data_obj and in the signing map below must stay the same. The sign is
            // computed over the map, so adding or changing a field in only one of them makes the
            // signed values differ from those sent.
            data_obj.put("store_id", sid);
            data_obj.put("status", 4);
            data_obj.put("sdate", today);
            data_obj.put("edate", today);
            data_obj.put("nonce_str", secretkey);
            jsonobj.put("data", data_obj);
            Map<String, String> map = new HashMap<String, String>();
            map.put("store_id", sid + "");
            map.put("status", "4");
            map.put("sdate", today);
            map.put("edate", today);
            map.put("nonce_str", secretkey);
            // The signature covers store_id, status, both dates and nonce_str as strings, keyed
            // with the stored key. appid and method are left out of it.
            jsonobj.put("sign", SignUtil.getSign(map, key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoadData.lodajson2(this, "", jsonobj, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onPreStart() {

            }

            @Override
            public void onSuccess(JSONObject objdataFinance) {
                hideLoading();
                NewBusinessReportBean businessReportBean = GsonUtil.JsonObjToClsObj(objdataFinance, NewBusinessReportBean.class);
                // Only code 100 updates the views. Any other code shows the server's msg as a
                // toast. A 100 response with null data leaves every field unchanged, with only the
                // loading indicator hidden.
                if(businessReportBean.getCode()==100){
                    NewBusinessReportBean.DataBean data = businessReportBean.getData();
                    if(data!=null){
                        // Amounts arrive in cents and are divided as doubles, then rounded half-up
                        // to two places. The resulting double is added to the string as it is, so
                        // trailing zeros drop. For example, 12345 becomes "¥123.45", 1050 becomes
                        // "¥10.5" and 10000 becomes "¥100.0".
                        money = ((double) data.getTotal() / 100);
                        BigDecimal bigDecimal5 = new BigDecimal(money);
                        double moneys = bigDecimal5.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_gatheringsum.setText("¥" + String.valueOf(moneys));

                        refundMoney = ((double) data.getRe_total() / 100);
                        BigDecimal bigDecimal51 = new BigDecimal(refundMoney);
                        double refundMoneys = bigDecimal51.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_refundsum.setText("¥" + String.valueOf(refundMoneys));

                        payMoney = ((double) data.getSuc_total() / 100);
                        BigDecimal bigDecimal52 = new BigDecimal(payMoney);
                        double payMoneys = bigDecimal52.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_net_receiptssum.setText("¥" + payMoneys);

                        tradeCount = data.getCount();
                        // The "" prefix turns the count into display text. A null count would show
                        // as "null" here.
                        tv_countsum.setText("" + tradeCount);

                        wxMoney = ((double) data.getWx_total() / 100);
                        BigDecimal wxMoneyZero = new BigDecimal(wxMoney);
                        double wxMoneys = wxMoneyZero.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_WeChatsum.setText("¥" + wxMoneys);

                        double wxrefundMoney = ((double) data.getWx_re_total()/ 100);
                        BigDecimal wxrefundMoneyZero = new BigDecimal(wxrefundMoney);
                        double wxrefundMoneys = wxrefundMoneyZero.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_WeChatrefund.setText("¥" + wxrefundMoneys);

                        // The WeChat and Alipay net, total and refund values are rounded into
                        // fields. The order total, refund and net amounts keep their unrounded
                        // values in their fields and round only for display.
                        double wxpaysum1 = ((double) data.getWx_suc_total() / 100);
                        BigDecimal wxpaysumZERO = new BigDecimal(wxpaysum1);
                        wxpaysum = wxpaysumZERO.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_WeChat_net_receipts.setText("¥" + wxpaysum);

                        wxTradeCount = data.getWx_count();
                        tv_WeChat_count.setText("" + wxTradeCount);

                        double alipaysum1 = ((double) data.getAli_total() / 100);
                        BigDecimal alipaysumZERO = new BigDecimal(alipaysum1);
                        alipaysum = alipaysumZERO.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_Alipaysum.setText("¥" + alipaysum+"");

                        double alirefundMoney1 = ((double) data.getAli_re_total() / 100);
                        BigDecimal alirefundMoneyZERO = new BigDecimal(alirefundMoney1);
                        alirefundMoney = alirefundMoneyZERO.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_Alipayrefund.setText("¥" + alirefundMoney+"");

                        double aliMoney1 = ((double) data.getAli_suc_total() / 100);
                        BigDecimal aliMoneyZERO = new BigDecimal(aliMoney1);
                        aliMoney = aliMoneyZERO.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_Alipay_net_receipts.setText("¥" + aliMoney+"");

                        aliTradeCount = data.getAli_count();
                        tv_Alipay_count.setText("" + aliTradeCount);
                    }
                }else{
                    String errorMessage = businessReportBean.getMsg();
                    Toast.makeText(BusinessReportActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(VolleyError volleyError) {
                // On failure the earlier figures stay on screen. This differs from
                // newRequestBusinessReportData, which clears them.
                showToast(getResources().getString(R.string.request_jybb_failed) + volleyError.getMessage());
                hideLoading();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * These fields hold the last values written by either response callback. In the shown code
     * they are only set and displayed; printing reads the TextViews instead.
     */
    private double wxrefundMoney;
    private double wxpaysum;
    private String wxTradeCount;
    private double alirefundMoney;
    private double aliMoney;
    private String aliTradeCount;
    private double money;
    private double refundMoney;
    private double payMoney;
    private String tradeCount;
    private double wxMoney;

    /**
     * Runs when the query button is tapped and both dates are valid. Both dates go through
     * DateFormatUtils.getTimeYMDType before use, and the same converted strings go into the JSON
     * and the signed map. The response is parsed as BusinessReportBean, not NewBusinessReportBean
     * as in the first load.
     */
    private void newRequestBusinessReportData() {
        showLoading();
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("appid", appid);
            jsonobj.put("method", "mch_orderCount");
            JSONObject data_obj = new JSONObject();
            data_obj.put("store_id", sid);
            data_obj.put("status", 4);
            // Converts the picked date text to the form the request needs. It is called again for
            // the map below, so both hold the same value as long as the text does not change in
            // between.
            data_obj.put("sdate", DateFormatUtils.getTimeYMDType(tv_starttime.getText().toString(), false));
            data_obj.put("edate", DateFormatUtils.getTimeYMDType(tv_endtime.getText().toString(), false));
            data_obj.put("nonce_str", secretkey);
            jsonobj.put("data", data_obj);
            Map<String, String> map = new HashMap<String, String>();
            map.put("store_id", sid + "");
            map.put("status", "4");
            map.put("sdate", DateFormatUtils.getTimeYMDType(tv_starttime.getText().toString(), false));
            map.put("edate", DateFormatUtils.getTimeYMDType(tv_endtime.getText().toString(), false));
            map.put("nonce_str", secretkey);
            jsonobj.put("sign", SignUtil.getSign(map, key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoadData.lodajson2(this, "", jsonobj, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onPreStart() {
            }
            @Override
            public void onSuccess(JSONObject objdataFinance) {
                hideLoading();
                BusinessReportBean businessReportBean = GsonUtil.JsonObjToClsObj(objdataFinance, BusinessReportBean.class);
                if(businessReportBean.getCode()==100){
                    BusinessReportBean.DataBean data = businessReportBean.getData();
                    if(data!=null){
                        money = ((double) data.getTotal() / 100);
                        BigDecimal bigDecimal5 = new BigDecimal(money);
                        double moneys = bigDecimal5.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_gatheringsum.setText("¥" + String.valueOf(moneys));

                        refundMoney = ((double) data.getRe_total() / 100);
                        BigDecimal bigDecimal51 = new BigDecimal(refundMoney);
                        double refundMoneys = bigDecimal51.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_refundsum.setText("¥" + refundMoneys);

                        // Rounds in one step, giving the same two-decimal result as the three-line
                        // version above. This time the rounded value is what gets stored in
                        // payMoney.
                        payMoney = new BigDecimal((double) data.getSuc_total()/100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_net_receiptssum.setText("¥" + payMoney);

                        tradeCount = data.getCount();
                        // The count string is set as it is. A null count shows as empty text,
                        // which print() then treats as missing data.
                        tv_countsum.setText(tradeCount);

                        wxMoney = new BigDecimal((double) data.getWx_total()/100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_WeChatsum.setText("¥" + wxMoney);

                        wxrefundMoney = new BigDecimal((double) data.getWx_re_total()/100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_WeChatrefund.setText("¥" + wxrefundMoney);

                        wxpaysum = new BigDecimal((double) data.getWx_suc_total() / 100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_WeChat_net_receipts.setText("¥" + wxpaysum);

                        wxTradeCount = data.getWx_count();
                        tv_WeChat_count.setText(wxTradeCount);

                        alipaysum = new BigDecimal((double) data.getAli_total() / 100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_Alipaysum.setText("¥" + alipaysum);

                        alirefundMoney = new BigDecimal((double) data.getAli_re_total() / 100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_Alipayrefund.setText("¥" + alirefundMoney);

                        aliMoney =  new BigDecimal((double) data.getAli_suc_total() / 100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_Alipay_net_receipts.setText("¥" + aliMoney);

                        aliTradeCount = data.getAli_count();
                        tv_Alipay_count.setText(String.valueOf(aliTradeCount));
                    }
                }else{
                    hideLoading();
                    String errorMessage = businessReportBean.getMsg();
                    Toast.makeText(BusinessReportActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(VolleyError volleyError) {
                // All twelve totals are cleared so that print() refuses to produce a slip that
                // mixes old figures with the new date range.
                tv_gatheringsum.setText("");
                tv_refundsum.setText("");
                tv_net_receiptssum.setText("");
                tv_countsum.setText("");

                tv_WeChatsum.setText("");
                tv_WeChatrefund.setText("");
                tv_WeChat_net_receipts.setText("");
                tv_WeChat_count.setText("");

                tv_Alipaysum.setText("");
                tv_Alipayrefund.setText("");
                tv_Alipay_net_receipts.setText("");
                tv_Alipay_count.setText("");

                showToast(getResources().getString(R.string.request_jybb_failed) + volleyError.getMessage());
                hideLoading();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private double alipaysum;
    /**
     * Built with the no-argument Handler constructor, so messages run on the thread that created
     * the activity, which is the main thread. That is what lets the Toast calls below run safely.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    // The new connection state is logged and nothing else happens for this
                    // message.
                    if (DEBUG)
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    if (msg.arg1 != BluetoothService.STATE_CONNECTING) {
                    }
                    break;

                case MESSAGE_DEVICE_NAME:
                    // BluetoothService sends the device name in the message bundle under
                    // DEVICE_NAME. It is kept in the field only so it can be shown in the connect
                    // toast.
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.connect_to) + mConnectedDeviceName,
                            Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_TOAST:
                    // Shows text supplied by the service under the TOAST bundle key, without
                    // changing it.
                    Toast.makeText(getApplicationContext(), msg.getData()
                            .getString(TOAST), Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_CONNECTION_LOST:
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.bluetooth_disconnect),
                            Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_UNABLE_CONNECT:
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.cannot_connectprinter),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    /**
     * Sends raw bytes over Bluetooth only when the service is connected. Otherwise the bytes are
     * dropped and a toast asks for a printer connection.
     */
    private void SendDataByte(byte[] data) {

        if (mService.getState() != BluetoothService.STATE_CONNECTED) {
            Toast.makeText(this, getResources().getString(R.string.connect_bluetoothprinterfirst),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        mService.write(data);
    }

}
