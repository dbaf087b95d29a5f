/*
 * Shows a store's business report: overall totals, refunds, net receipts and trade counts, plus
 * the same four figures for WeChat and for Alipay, fetched by a signed JSON request for a date
 * range. When the activity is created, it binds the views, loads stored credentials and requests
 * today's figures, then wires the date pickers and the query button to request the chosen range.
 * The print label chooses a USB printer or a Bluetooth printer. The USB printer gets an ESC
 * command buffer on a worker thread; the Bluetooth printer gets the report drawn as a bitmap and
 * sent through BluetoothService. The figure TextViews are the shared state: both print paths read
 * the numbers from them, so a receipt shows whatever the last request left on screen.
 */
package com.example.eightfacepayment.fragment;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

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
import com.example.eightfacepayment.utils.LoadingDialog;
import com.example.eightfacepayment.utils.PrintPicture;
import com.example.eightfacepayment.utils.PrinterCommand;
import com.example.eightfacepayment.utils.SharedUtil;
import com.example.eightfacepayment.utils.SignUtil;
import com.example.eightfacepayment.utils.ToastUtil;
import com.example.eightfacepayment.view.datepicker.DateFormatUtils;
import com.example.eightfacepayment.view.datepicker.MDatePickerDailog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import zj.com.customize.sdk.Other;

/**
 * Fragment whose print paths cast getActivity().getApplication() to MyApplication to read the
 * cashier name, so the hosting app must use that Application class.
 */
public class StoreFrag extends Fragment {

    /**
     * Gates only the state-change log line in mHandler.
     */
    private static final boolean DEBUG = true;
    /**
     * Tag for the state-change log written by mHandler.
     */
    private static final String TAG = "MainActivity";
    private static final String CHINESE = "GBK";

    // Message types sent from the BluetoothService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * mHandler reacts to the state-change, device-name, toast, connection-lost and
     * unable-to-connect codes; a message with any other what value passes through its switch with
     * no effect.
     */
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;

    // Key names received from the BluetoothService Handler
    public static final String DEVICE_NAME = "device_name";
    /**
     * Bundle key mHandler reads to get the text for a MESSAGE_TOAST message.
     */
    public static final String TOAST = "toast";

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CHOSE_BMP = 3;
    private static final int REQUEST_CAMER = 4;
    private static final int QR_WIDTH = 350;
    private static final int QR_HEIGHT = 350;

    // Layout Views
    private TextView tv_title, tv_starttime, tv_endtime;
    private ImageView iv_back;
    private Button bt_query;
    private TextView tv_refundsum, tv_gatheringsum, tv_net_receiptssum, tv_countsum;
    private TextView tv_WeChatsum, tv_WeChatrefund, tv_WeChat_net_receipts, tv_WeChat_count;
    private TextView tv_Alipaysum, tv_Alipayrefund, tv_Alipay_net_receipts, tv_Alipay_count;
    private TextView tv_Alipay_ratemoney, tv_Alipay_rate, tv_WeChat_ratemoney, tv_WeChat_rate;
    private TextView tv_ratemoney, tv_rate;
    private TextView tv_settlement_printing;
    /**
     * Number of copies per print, set only through setPrintAmount().
     */
    private static int amount;   //打印张数

    // Name of the connected device
    private String mConnectedDeviceName = null;
    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;
    // 成员对象BluetoothService
    private BluetoothService mService = null;
    /**
     * Static, so the most recent USB connection is shared by every instance. Each print thread
     * sends on and closes the connection it was started with.
     */
    private static UsbDeviceConnection mUsbDeviceConnection;   //USB

    private DatePicker picker;
    private MDatePickerDailog startDailog;
    private MDatePickerDailog endDailog;
    /**
     * today holds the current date as yyyy-MM-dd, set in setData; msg holds the text of the last
     * Bluetooth receipt built by print().
     */
    private String today, msg;
    /**
     * appid and key are read from SharedUtil, and key signs every request. secretkey goes out as
     * nonce_str both in the request body and in the signed map.
     */
    private String secretkey, appid, key;
    /**
     * Store id, sent as a number in the body and as a decimal string in the signed map.
     */
    private int sid;
    private String startdate, enddate;
    private String user;
    private LoadingDialog mLoadingDialog;
    private SharedUtil sharedUtil;
    /**
     * True only when the stored open-print-ticket value is exactly "1"; print() refuses to print
     * while it is false.
     */
    private boolean isprintticket = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout root's layout_* attributes are not resolved against the
        // container.
        return inflater.inflate(R.layout.frag_store, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // initUI must run before setData, because setData writes into the views. setListener must
        // run after setData, because its click handlers use the date dialogs that setData creates.
        super.onActivityCreated(savedInstanceState);
        initUI();
        setData();
        setListener();
    }

    private void initUI()
    {
        // getView() is non-null here because onActivityCreated runs after onCreateView has
        // returned the inflated layout.
        iv_back = getView().findViewById(R.id.iv_back);
        // The back arrow is hidden on this screen.
        iv_back.setVisibility(View.GONE);
        tv_title = getView().findViewById(R.id.tv_title);
        tv_starttime = getView().findViewById(R.id.tv_starttime);
        tv_endtime = getView().findViewById(R.id.tv_endtime);
        bt_query = getView().findViewById(R.id.bt_query);

        tv_gatheringsum = getView().findViewById(R.id.tv_gatheringsum);
        tv_refundsum = getView().findViewById(R.id.tv_refundsum);
        tv_net_receiptssum = getView().findViewById(R.id.tv_net_receiptssum);
        tv_countsum = getView().findViewById(R.id.tv_countsum);
        tv_WeChatsum = getView().findViewById(R.id.tv_WeChatsum);
        tv_WeChatrefund = getView().findViewById(R.id.tv_WeChatrefund);
        tv_WeChat_net_receipts = getView().findViewById(R.id.tv_WeChat_net_receipts);
        tv_WeChat_count = getView().findViewById(R.id.tv_WeChat_count);
        tv_Alipaysum = getView().findViewById(R.id.tv_Alipaysum);
        tv_Alipayrefund = getView().findViewById(R.id.tv_Alipayrefund);
        tv_Alipay_net_receipts = getView().findViewById(R.id.tv_Alipay_net_receipts);
        tv_Alipay_count = getView().findViewById(R.id.tv_Alipay_count);

        // Tapping this label starts printing; see setListener.
        tv_settlement_printing = getView().findViewById(R.id.tv_settlement_printing);
    }

    private void setData()
    {
        // setData also runs each time the fragment is shown again, so every step below, including
        // today's request, repeats on each show.
        tv_title.setText(getResources().getString(R.string.business_report));

        // The service reports connection events back through mHandler.
        mService = BluetoothService.getInstanse(getContext(), mHandler);

        sharedUtil = SharedUtil.getShare(getContext());
        user = sharedUtil.getName();
        sid = sharedUtil.getStoreId();
        secretkey = "YOUR_SECRET_KEY";
        appid = sharedUtil.getAppId();
        key = sharedUtil.getKey();

        // A null or any other stored value turns Bluetooth printing off.
        if (sharedUtil.getOpenPrintTicket() != null && sharedUtil.getOpenPrintTicket().equals("1")) {
            isprintticket = true;
        } else {
            isprintticket = false;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        // Uses the device's default time zone. The dashes in this format are what the query button
        // checks for.
        today = sdf.format(new Date(System.currentTimeMillis()));

        // Both range labels reset to today, so a range the user picked is lost each time the
        // fragment is shown again.
        tv_starttime.setText(""+today);
        tv_endtime.setText(""+today);

        // Each dialog writes the picked date into the TextView it was given, and the query reads
        // the dates back from those TextViews.
        startDailog = new MDatePickerDailog(getContext(), tv_starttime);
        endDailog = new MDatePickerDailog(getContext(), tv_endtime);

        RequestTodayData();
    }

    /**
     * Requests today's totals. The body holds appid, method, a data object and sign; sign is
     * computed by SignUtil from a string map with the same five data fields and the stored key.
     */
    private void RequestTodayData()
    {
        showLoading();

        String url = "";
        JSONObject jsonObject = new JSONObject();

        // If any put throws, the trace is printed and the request is still sent with whatever
        // fields were set up to that point.
        try {
            jsonObject.put("appid", appid);
            jsonObject.put("method", "mch_orderCount");

            JSONObject data = new JSONObject();
            data.put("store_id", sid); //门店id
            data.put("status", 4);
            data.put("sdate", today);
            data.put("edate", today);
            data.put("nonce_str", secretkey);
            jsonObject.put("data", data);

            // The map holds string copies of the data fields ("4" and ""+sid), so the values
            // signed match the ones sent in data.
            Map dataMap = new HashMap<>();
            dataMap.put("store_id", ""+sid);
            dataMap.put("status", "4");
            dataMap.put("sdate", today);
            dataMap.put("edate", today);
            dataMap.put("nonce_str", secretkey);
            String sign = SignUtil.getSign(dataMap, key);
            jsonObject.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LoadData.lodajson2(getContext(), url, jsonObject, new LoadData.ApiRequestCallBack1() {
            // Fields of the anonymous callback; onSuccess writes and reads them, and nothing
            // outside the callback reads them.
            private double money;
            private double payMoney;
            private double refundMoney;
            private String tradeCount;

            private double wxMoney;
            private double wxrefundMoney;
            private double wxpaysum;
            private String wxTradeCount;

            private double alipaysum;
            private double alirefundMoney;
            private double aliMoney;
            private String aliTradeCount;

            @Override
            public void onSuccess(JSONObject jsonObject) {

                // The dialog closes before parsing, so it is hidden on every outcome of a
                // successful HTTP response.
                hideLoading();

                NewBusinessReportBean jsonBean = GsonUtil
                        .JsonObjToClsObj(jsonObject, NewBusinessReportBean.class);

                // Only code 100 fills the views; any other code toasts the server's msg and leaves
                // the previous figures in place.
                if (jsonBean.getCode() == 100) {
                    NewBusinessReportBean.DataBean data = jsonBean.getData();
                    // With no data object, the previous figures stay on screen.
                    if (data == null) {
                        return;
                    }

                    // The amount is divided by 100, rounded half-up to two places through
                    // BigDecimal, then turned back into a double. Example: total 12345 gives
                    // 123.45, shown as ¥123.45; total 12340 gives 123.4, shown as ¥123.4, because
                    // String.valueOf drops the trailing zero.
                    money = data.getTotal() / 100.00;
                    BigDecimal money_bd = new BigDecimal(money);
                    money_bd = money_bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                    money = money_bd.doubleValue();
                    // The ¥ prefix means a filled amount view is never empty, which is what
                    // print() checks before printing.
                    tv_gatheringsum.setText("¥" + String.valueOf(money));

                    refundMoney = data.getRe_total() / 100.00;
                    BigDecimal re_total_db = new BigDecimal(refundMoney);
                    re_total_db = re_total_db.setScale(2, BigDecimal.ROUND_HALF_UP);
                    refundMoney = re_total_db.doubleValue();
                    tv_refundsum.setText("¥" + String.valueOf(refundMoney));

                    payMoney = data.getSuc_total() / 100.00;
                    BigDecimal db = new BigDecimal(payMoney);
                    db = db.setScale(2, BigDecimal.ROUND_HALF_UP);
                    payMoney = db.doubleValue();
                    tv_net_receiptssum.setText("¥" + String.valueOf(payMoney));

                    // A null count shows as the text "null", because the string concatenation
                    // turns null into that text.
                    tradeCount = data.getCount();
                    tv_countsum.setText("" + tradeCount);

                    wxMoney = data.getWx_total() / 100.00;
                    BigDecimal wx_total_db = new BigDecimal(wxMoney);
                    wx_total_db = wx_total_db.setScale(2, BigDecimal.ROUND_HALF_UP);
                    wxMoney = wx_total_db.doubleValue();
                    tv_WeChatsum.setText("¥" + String.valueOf(wxMoney));

                    wxrefundMoney = data.getWx_re_total() / 100.00;
                    BigDecimal wx_re_total_db = new BigDecimal(wxrefundMoney);
                    wx_re_total_db = wx_re_total_db.setScale(2, BigDecimal.ROUND_HALF_UP);
                    wxrefundMoney = wx_re_total_db.doubleValue();
                    tv_WeChatrefund.setText("¥" + String.valueOf(wxrefundMoney));

                    wxpaysum = data.getWx_suc_total() / 100.00;
                    BigDecimal wx_suc_total_db = new BigDecimal(wxpaysum);
                    wx_suc_total_db = wx_suc_total_db.setScale(2, BigDecimal.ROUND_HALF_UP);
                    wxpaysum = wx_suc_total_db.doubleValue();
                    tv_WeChat_net_receipts.setText("¥" + String.valueOf(wxpaysum));

                    wxTradeCount = data.getWx_count();
                    // The WeChat count is passed straight to setText, unlike the overall and
                    // Alipay counts.
                    tv_WeChat_count.setText(wxTradeCount);

                    alipaysum = data.getAli_total() / 100.00;
                    BigDecimal ali_total_db = new BigDecimal(alipaysum);
                    ali_total_db = ali_total_db.setScale(2, BigDecimal.ROUND_HALF_UP);
                    alipaysum = ali_total_db.doubleValue();
                    tv_Alipaysum.setText("¥" + String.valueOf(alipaysum));

                    alirefundMoney = data.getAli_re_total() / 100.00;
                    BigDecimal ali_re_total_db = new BigDecimal(alirefundMoney);
                    ali_re_total_db = ali_re_total_db.setScale(2, BigDecimal.ROUND_HALF_UP);
                    alirefundMoney = ali_re_total_db.doubleValue();
                    tv_Alipayrefund.setText("¥" + String.valueOf(alirefundMoney));

                    aliMoney = data.getAli_suc_total() / 100.00;
                    BigDecimal ali_suc_total_db = new BigDecimal(aliMoney);
                    ali_suc_total_db = ali_suc_total_db.setScale(2, BigDecimal.ROUND_HALF_UP);
                    aliMoney = ali_suc_total_db.doubleValue();
                    tv_Alipay_net_receipts.setText("¥" + String.valueOf(aliMoney));

                    aliTradeCount = data.getAli_count();
                    // String.valueOf turns a null count into the text "null".
                    tv_Alipay_count.setText(String.valueOf(aliTradeCount));
                }else {
                    String errmsg = jsonBean.getMsg();
                    Toast.makeText(getContext(), errmsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                // Unlike the date query, a failed request for today keeps the figures already
                // shown.
                showToast(getResources().getString(R.string.request_jybb_failed)+volleyError.getMessage());
                hideLoading();
            }

            @Override
            public void onPreStart() {
            }

            @Override
            public void onFinish() {
            }
        });

    }

    /**
     * Wires the two date dialogs, the query button and the print label.
     */
    private void setListener() {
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
                // Only checks that both labels contain a dash, which today's format always does;
                // the start date is not compared with the end date.
                if (tv_starttime.getText().toString().contains("-")&& tv_endtime.getText().toString().contains("-")) {
                    newRequestBusinessReportData();
                } else {
                    showToast(getResources().getString(R.string.select_querydate));
                }
            }
        });

        // Routing depends on the stored manufacturer string from getMa().
        tv_settlement_printing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 该机型用USB打印机，其余机型用蓝牙打印
                if (sharedUtil.getMa().equals("君时达"))
                {
                    // getFlag() must be true before the USB path is tried; otherwise a toast asks
                    // the user to connect a USB printer.
                    if (sharedUtil.getFlag())
                    {
                        getPrint();
                    }else {
                        showToast("请连接一个USB打印机");
                    }
                }
                else
                {
                    // print() sends amount copies; amount is static and stays 0 until setPrintAmount() is called.
                    print();
                }
            }
        });

    }

    /**
     * Bluetooth receipt path. It checks the print-ticket switch, requires all twelve figure views
     * to be non-empty, builds msg and prints it once per copy.
     */
    private void print()
    {
        if (!isprintticket)
        {
            showToast(getResources().getString(R.string.open_printerfirst));
        }
        else
        {
            // The figure views are empty only after a failed date query clears them, so this
            // branch asks the user to query again before printing.
            if (tv_gatheringsum.getText().toString().length()>0 && tv_refundsum.getText().toString().length()>0 && tv_net_receiptssum.getText().toString().length()>0 && tv_countsum.getText().toString().length()>0
                    && tv_WeChatsum.getText().toString().length()>0 && tv_WeChatrefund.getText().toString().length()>0 && tv_WeChat_net_receipts.getText().toString().length()>0 &&
                    tv_WeChat_count.getText().toString().length()>0 && tv_Alipaysum.getText().toString().length()>0 && tv_Alipayrefund.getText().toString().length()>0 && tv_Alipay_net_receipts.getText().toString().length()>0 &&
                    tv_Alipay_count.getText().toString().length()>0)
            {
                String gathering = tv_gatheringsum.getText().toString();
                String refund = tv_refundsum.getText().toString();
                String netReceipts = tv_net_receiptssum.getText().toString();
                String count = tv_countsum.getText().toString();
                String wxSum = tv_WeChatsum.getText().toString();
                String wxRefund = tv_WeChatrefund.getText().toString();
                String wxNetReceipts = tv_WeChat_net_receipts.getText().toString();
                String wxCount = tv_WeChat_count.getText().toString();
                String aliSum = tv_Alipaysum.getText().toString();
                String aliRefund = tv_Alipayrefund.getText().toString();
                String aliNetReceipts = tv_Alipay_net_receipts.getText().toString();
                String aliCount = tv_Alipay_count.getText().toString();

                // Each line is indented by two spaces, and blank lines separate the overall,
                // WeChat and Alipay blocks. PrintingBitem counts these newlines to size the
                // bitmap.
                msg = "    "+getResources().getString(R.string.settlement)+
                        "\n\n"+"  "+getResources().getString(R.string.start_time)+":"+tv_starttime.getText().toString()+
                        "\n"+"  "+getResources().getString(R.string.end_time)+":"+tv_endtime.getText().toString()+
                        "\n\n"+"  "+getResources().getString(R.string.Cashier)+":"+((MyApplication) getActivity().getApplication()).getClerkname()+
                        "\n\n"+"  "+getResources().getString(R.string.gathering_total)+":"+gathering+    //收款总额
                        "\n"+"  "+getResources().getString(R.string.refund_total)+":"+refund+    //退款总额
                        "\n"+"  "+getResources().getString(R.string.net_receipts_total)+":"+netReceipts+"\n  "+getResources().getString(R.string.jiao_yi_bi_shu)+":"+count+   //交易笔数
                        "\n\n"+"  "+getResources().getString(R.string.vx_zong_e)+":"+wxSum+
                        "\n"+"  "+getResources().getString(R.string.vx_tui_kuan)+":"+wxRefund+
                        "\n"+"  "+getResources().getString(R.string.vx_shi_shou)+":"+wxNetReceipts+"\n  "+getResources().getString(R.string.jiao_yi_bi_shu)+":"+wxCount +
                        "\n\n"+"  "+getResources().getString(R.string.ali_zong_e)+":"+aliSum+
                        "\n"+"  "+getResources().getString(R.string.ali_tui_kuan)+":"+aliRefund+
                        "\n"+"  "+getResources().getString(R.string.ali_shi_shou)+":"+aliNetReceipts+"\n  "+getResources().getString(R.string.jiao_yi_bi_shu)+":"+aliCount+"\n";
                // amount comes from the static setter setPrintAmount(). A value of 0 or less sends nothing.
                for (int i = 0; i < amount; i++) {   // 打印张数
                    // Each copy draws the whole receipt as a bitmap and sends it again.
                    PrintingBitem(msg);
                }
            }else{
                showToast(getResources().getString(R.string.print_error_searchagain));
            }
        }
    }

    /**
     * USB receipt path. It uses the first interface of PrinterService.mUsbDevice and the first
     * bulk OUT endpoint, claims the interface and prints one copy on a worker thread. Without a
     * device or a matching endpoint it returns without any message.
     */
    private void getPrint() {

        if(PrinterService.mUsbDevice != null){
            // Only interface 0 is searched for an endpoint.
            UsbInterface usbInterface = PrinterService.mUsbDevice.getInterface(0);
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint usbEndpoint = usbInterface.getEndpoint(i);
                // 只使用批量传输的输出端点
                if (UsbConstants.USB_ENDPOINT_XFER_BULK != usbEndpoint.getType()
                        || UsbConstants.USB_DIR_OUT != usbEndpoint.getDirection()) {
                    continue;
                }
                // The connection is kept in a static field and replaced on every print; the
                // thread sends on its own copy and closes it, so a second tap cannot take it over.
                mUsbDeviceConnection = PrinterService.mUsbManager.openDevice(PrinterService.mUsbDevice);
                final UsbDeviceConnection connection = mUsbDeviceConnection;
                if (null != connection) {
                    // Passing true asks the platform to detach any kernel driver that holds the
                    // interface.
                    connection.claimInterface(usbInterface, true);
                    // 开启打印线程并打印
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The worker thread reads the TextViews and resources when it runs,
                            // not when the print label was tapped.
                            EscCommand esc = new EscCommand();
                            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
                            esc.addSelectPrintModes(EscCommand.FONT.FONTB, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                                    EscCommand.ENABLE.OFF);
                            // This layout differs from the Bluetooth text: it adds a blank line
                            // before the refund total and a fixed discount line in the Alipay
                            // block.
                            esc.addText("    "+getResources().getString(R.string.settlement)+
                                    "\n\n"+"  "+ getResources().getString(R.string.start_time)+":"+ tv_starttime.getText().toString()+
                                    "\n"+"  "+ getResources().getString(R.string.end_time)+":"+ tv_endtime.getText().toString()+
                                    "\n\n"+"  "+getResources().getString(R.string.Cashier)+":"+((MyApplication) getActivity().getApplication()).getClerkname()+
                                    "\n\n"+"  "+getResources().getString(R.string.gathering_total)+":"+ tv_gatheringsum.getText().toString()+
                                    "\n\n"+"  "+getResources().getString(R.string.refund_total)+":"+ tv_refundsum.getText().toString()+
                                    "\n"+"  "+getResources().getString(R.string.net_receipts_total)+":"+ tv_net_receiptssum.getText().toString()+
                                    "\n"+"  "+getResources().getString(R.string.jiao_yi_bi_shu)+":"+ tv_countsum.getText().toString()+
                                    "\n\n"+"  "+getResources().getString(R.string.vx_zong_e)+":"+ tv_WeChatsum.getText().toString()+
                                    "\n"+"  "+getResources().getString(R.string.vx_tui_kuan)+":"+ tv_WeChatrefund.getText().toString()+
                                    "\n"+"  "+getResources().getString(R.string.vx_shi_shou)+":"+ tv_WeChat_net_receipts.getText().toString()+
                                    "\n"+"  "+getResources().getString(R.string.jiao_yi_bi_shu)+":"+ tv_WeChat_count.getText().toString()+
                                    "\n\n"+"  "+getResources().getString(R.string.ali_zong_e)+":"+ tv_Alipaysum.getText().toString()+
                                    "\n  优惠金额:0"+
                                    "\n"+"  "+getResources().getString(R.string.ali_tui_kuan)+":"+ tv_Alipayrefund.getText().toString()+
                                    "\n"+"  "+getResources().getString(R.string.ali_shi_shou)+":"+ tv_Alipay_net_receipts.getText().toString()+
                                    "\n"+"  "+getResources().getString(R.string.jiao_yi_bi_shu)+":"+ tv_Alipay_count.getText().toString()+"\n");


                            //走纸
                            esc.addPrintAndLineFeed();
                            // Eight print-and-feed commands in all advance the paper after the
                            // report text.
                            esc.addPrintAndLineFeed();
                            esc.addPrintAndLineFeed();
                            esc.addPrintAndLineFeed();
                            esc.addPrintAndLineFeed();
                            esc.addPrintAndLineFeed();
                            esc.addPrintAndLineFeed();
                            esc.addPrintAndLineFeed();
                            //得到完整的打印内容

                            byte[] bt = GpUtils.ByteTo_byte(esc.getCommand());
                            // The whole command buffer goes out in one bulk transfer with a 3000
                            // ms timeout.
                            int rs;
                            // bulkTransfer returns the number of bytes sent, or a negative value
                            // on failure; the result is only logged.
                            rs = connection.bulkTransfer(usbEndpoint, bt, bt.length, 3000);
                            Log.i("Return Status", "b-->" + rs);
                            // The interface is released and the connection closed on the worker
                            // thread after each print.
                            connection.releaseInterface(usbInterface);
                            connection.close();
                        }
                    });
                    thread.start();
                }
                // Stops after the first bulk OUT endpoint, so only one connection is opened per
                // print.
                break;
            }
        }
        return;
    }

    /**
     * Draws msg as a bitmap and sends it to the Bluetooth printer as an init, a line feed, the
     * image, a paper feed of 30, a cut and a final init.
     */
    public  void PrintingBitem(String msg)
    {
        // split drops trailing empty strings, so the final newline of msg adds no row.
        String lines[]=msg.split("\n");
        int rows=0;
        for (int j=0;j<lines.length;j++)
        {
            rows++;
            // A line longer than 27 characters counts as two rows. A line of any greater length
            // still counts as two, never three.
            if (lines[j].length()>27)
            {
                rows++;
            }
        }

        // Example: 20 lines, two of them longer than 27 characters, give 22 rows, and the height
        // is 22 times the height integer resource.
        int height=rows*getResources().getInteger(R.integer.height);

        Bitmap bmp= Other.createAppIconText(null,msg,25,true, height);  // 生成位图
        // If no bitmap is produced, nothing is sent.
        if(bmp!=null)
        {
            // Converts the bitmap to printer bytes, with 384 passed as the width.
            byte[] data= PrintPicture.POS_PrintBMP(bmp, 384, 0);
            SendDataByte(Command.ESC_Init);
            SendDataByte(Command.LF);
            SendDataByte(data);

            SendDataByte(PrinterCommand.POS_Set_PrtAndFeedPaper(30));
            SendDataByte(PrinterCommand.POS_Set_Cut(1));
            SendDataByte(PrinterCommand.POS_Set_PrtInit());
        }
    }

    //按所选日期查询营业报表
    private void newRequestBusinessReportData() {
        // Requests totals for the dates in the two labels. It builds the same signed body as
        // RequestTodayData, but converts each date with DateFormatUtils and parses the reply into
        // BusinessReportBean.
        showLoading();

        String url = "";
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("appid", appid);
            jsonObject.put("method", "mch_orderCount");

            JSONObject data = new JSONObject();
            data.put("store_id", sid); //门店id
            data.put("status", 4);
            // The same conversion is repeated for the signed map below, so the signed dates match
            // the ones sent.
            data.put("sdate", DateFormatUtils.getTimeYMDType(tv_starttime.getText().toString(),false));
            data.put("edate", DateFormatUtils.getTimeYMDType(tv_endtime.getText().toString(),false));
            data.put("nonce_str", secretkey);
            jsonObject.put("data", data);

            Map dataMap = new HashMap<>();
            dataMap.put("store_id", ""+sid);
            dataMap.put("status", "4");
            dataMap.put("sdate", DateFormatUtils.getTimeYMDType(tv_starttime.getText().toString(),false));
            dataMap.put("edate", DateFormatUtils.getTimeYMDType(tv_endtime.getText().toString(),false));
            dataMap.put("nonce_str", secretkey);
            String sign = SignUtil.getSign(dataMap, key);
            jsonObject.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LoadData.lodajson2(getContext(), url, jsonObject, new LoadData.ApiRequestCallBack1() {
            private double money;
            private double payMoney;
            private double refundMoney;
            private String tradeCount;

            private double wxMoney;
            private double wxrefundMoney;
            private double wxpaysum;
            private String wxTradeCount;

            private double alipaysum;
            private double alirefundMoney;
            private double aliMoney;
            private String aliTradeCount;

            @Override
            public void onSuccess(JSONObject jsonObject) {

                // Parsed into BusinessReportBean, where the request for today uses
                // NewBusinessReportBean.
                BusinessReportBean jsonBean = GsonUtil
                        .JsonObjToClsObj(jsonObject, BusinessReportBean.class);

                if (jsonBean.getCode() == 100) {
                    BusinessReportBean.DataBean data = jsonBean.getData();
                    // The loading dialog is hidden on every branch here, because this callback
                    // does not hide it up front.
                    if (data == null) {
                        hideLoading();
                        return;
                    }

                    // Same divide-by-100, round-half-up and ¥ formatting as the request for today;
                    // see its onSuccess.
                    money = data.getTotal() / 100.00;
                    BigDecimal money_bd = new BigDecimal(money);
                    money_bd = money_bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                    money = money_bd.doubleValue();
                    tv_gatheringsum.setText("¥" + String.valueOf(money));

                    refundMoney = data.getRe_total() / 100.00;
                    BigDecimal re_total_db = new BigDecimal(refundMoney);
                    re_total_db = re_total_db.setScale(2, BigDecimal.ROUND_HALF_UP);
                    refundMoney = re_total_db.doubleValue();
                    tv_refundsum.setText("¥" + String.valueOf(refundMoney));

                    payMoney = data.getSuc_total() / 100.00;
                    BigDecimal db = new BigDecimal(payMoney);
                    db = db.setScale(2, BigDecimal.ROUND_HALF_UP);
                    payMoney = db.doubleValue();
                    tv_net_receiptssum.setText("¥" + String.valueOf(payMoney));

                    tradeCount = data.getCount();
                    tv_countsum.setText("" + tradeCount);

                    wxMoney = data.getWx_total() / 100.00;
                    BigDecimal wx_total_db = new BigDecimal(wxMoney);
                    wx_total_db = wx_total_db.setScale(2, BigDecimal.ROUND_HALF_UP);
                    wxMoney = wx_total_db.doubleValue();
                    tv_WeChatsum.setText("¥" + String.valueOf(wxMoney));

                    wxrefundMoney = data.getWx_re_total() / 100.00;
                    BigDecimal wx_re_total_db = new BigDecimal(wxrefundMoney);
                    wx_re_total_db = wx_re_total_db.setScale(2, BigDecimal.ROUND_HALF_UP);
                    wxrefundMoney = wx_re_total_db.doubleValue();
                    tv_WeChatrefund.setText("¥" + String.valueOf(wxrefundMoney));

                    wxpaysum = data.getWx_suc_total() / 100.00;
                    BigDecimal wx_suc_total_db = new BigDecimal(wxpaysum);
                    wx_suc_total_db = wx_suc_total_db.setScale(2, BigDecimal.ROUND_HALF_UP);
                    wxpaysum = wx_suc_total_db.doubleValue();
                    tv_WeChat_net_receipts.setText("¥" + String.valueOf(wxpaysum));

                    wxTradeCount = data.getWx_count();
                    tv_WeChat_count.setText(wxTradeCount);

                    alipaysum = data.getAli_total() / 100.00;
                    BigDecimal ali_total_db = new BigDecimal(alipaysum);
                    ali_total_db = ali_total_db.setScale(2, BigDecimal.ROUND_HALF_UP);
                    alipaysum = ali_total_db.doubleValue();
                    tv_Alipaysum.setText("¥" + String.valueOf(alipaysum));

                    alirefundMoney = data.getAli_re_total() / 100.00;
                    BigDecimal ali_re_total_db = new BigDecimal(alirefundMoney);
                    ali_re_total_db = ali_re_total_db.setScale(2, BigDecimal.ROUND_HALF_UP);
                    alirefundMoney = ali_re_total_db.doubleValue();
                    tv_Alipayrefund.setText("¥" + String.valueOf(alirefundMoney));

                    aliMoney = data.getAli_suc_total() / 100.00;
                    BigDecimal ali_suc_total_db = new BigDecimal(aliMoney);
                    ali_suc_total_db = ali_suc_total_db.setScale(2, BigDecimal.ROUND_HALF_UP);
                    aliMoney = ali_suc_total_db.doubleValue();
                    tv_Alipay_net_receipts.setText("¥" + String.valueOf(aliMoney));

                    aliTradeCount = data.getAli_count();
                    tv_Alipay_count.setText(String.valueOf(aliTradeCount));

                    hideLoading();
                }else {

                    hideLoading();

                    String errmsg = jsonBean.getMsg();
                    Toast.makeText(getContext(), errmsg, Toast.LENGTH_SHORT).show();
                }
            }

            // Clears every figure view, so print() refuses with a query-again toast until a later
            // query succeeds.
            @Override
            public void onFailure(VolleyError volleyError) {
                //请求失败，清空数据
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

                showToast(getResources().getString(R.string.request_jybb_failed)+volleyError.getMessage());
                hideLoading();
            }

            @Override
            public void onPreStart() {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    // 发送数据至打印机
    private void SendDataByte(byte[] buff) {

        // Check that we're actually connected before trying anything (3: connected)
        if (mService.getState() != BluetoothService.STATE_CONNECTED) {
            // Each call checks the connection on its own, so a receipt sent while disconnected
            // shows this toast for all six sends and sends nothing.
            Toast.makeText(getContext(), getResources().getString(R.string.connect_bluetoothprinterfirst), Toast.LENGTH_SHORT).show();
            return;
        }

        // 发送信息流
        mService.write(buff);
    }

    /**
     * Static, so one value applies to every instance and stays set while the process lives;
     * print() reads it as the copy count.
     */
    public static void setPrintAmount(int num) {
        amount = num;

        // Logs each new copy count.
        Log.d("txx", "amount:" + amount);
    }

    /**
     * Creates one dialog lazily and reuses it. It does nothing while detached from an activity and
     * skips show() when the dialog is already visible.
     */
    protected void showLoading() {
        if (getActivity() == null) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getActivity());
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * Does nothing while detached or before any dialog exists.
     */
    protected void hideLoading() {
        if (getActivity() == null) {
            return;
        }
        if (mLoadingDialog == null) {
            return;
        }
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * When the fragment is shown again, setData runs once more. That reloads the prefs, resets
     * both dates to today, rebuilds the dialogs and requests today's figures.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {

            setData();
            SharedUtil share = SharedUtil.getShare(getActivity());
            // Reads the same flag that setData has just read, this time through getActivity().
            if(share.getOpenPrintTicket()!=null && share.getOpenPrintTicket().equals("1")){
                isprintticket = true;
            }else{
                isprintticket = false;
            }
        }
    }

    // The Handler that gets information back from the BluetoothService
    private final Handler mHandler = new Handler() {
        // A Handler built without a Looper binds to the thread that constructs the fragment, so
        // these toasts are shown on that thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    if (DEBUG)
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    break;
                // The device name is kept only for the connect toast.
                case MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    Toast.makeText(getContext().getApplicationContext(), getResources().getString(R.string.connect_to)
                            + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_TOAST:
                    // Shows the text the service put in the message's Bundle under the TOAST key.
                    Toast.makeText(getActivity().getApplicationContext(), msg.getData().getString(TOAST),
                            Toast.LENGTH_SHORT).show();
                    break;
                // 蓝牙连接断开
                case MESSAGE_CONNECTION_LOST:
                    Toast.makeText(getActivity().getApplicationContext(),
                            getResources().getString(R.string.bluetooth_disconnect),
                            Toast.LENGTH_SHORT).show();
                    break;
                // 无法连接设备
                case MESSAGE_UNABLE_CONNECT:
                    Toast.makeText(getActivity().getApplicationContext(),
                            getResources().getString(R.string.cannot_connectprinter),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Does nothing when the fragment is detached from an activity.
     */
    public void showToast(String errmsg) {
        if (getActivity() == null) {
            return;
        }
        ToastUtil.show(getActivity(), errmsg);
    }


}
