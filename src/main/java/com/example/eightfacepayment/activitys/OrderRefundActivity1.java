/*
 * Refund screen for one order. The operator either keys in an order number on an on-screen digit
 * pad or reads one from a serial scan head. The number goes out as a signed auto_orderRefund
 * request, and the response fills a reused RefundMsgDialog. Scanning uses three threads:
 * openSweepcode reopens the port on the UI thread, a HandlerThread writes a configuration frame
 * and then sets the volatile canScan flag, and a one-thread scheduled executor polls the port and
 * hands each new code to newRequestToRefund. onDestroy quits the looper, stops the executor and
 * closes the port.
 */
package com.example.eightfacepayment.activitys;

import android.app.Dialog;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android_serialport_api.SerialPort;

import com.android.volley.VolleyError;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.bean.NewRefundBean;
import com.example.eightfacepayment.dialog.RefundMsgDialog;
import com.example.eightfacepayment.utils.CharacterUtils;
import com.example.eightfacepayment.utils.CountDownTextViewHelper;
import com.example.eightfacepayment.utils.GsonUtil;
import com.example.eightfacepayment.utils.LoadData;
import com.example.eightfacepayment.utils.SharedUtil;
import com.example.eightfacepayment.utils.SignUtil;
import com.example.eightfacepayment.utils.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONObject;

public class OrderRefundActivity1 extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_title;
    private EditText et_enter_orderno;
    private ImageView iv_delete;
    private RelativeLayout rl_number1;
    private RelativeLayout rl_number2;
    private RelativeLayout rl_number3;
    private RelativeLayout rl_number4;
    private RelativeLayout rl_number5;
    private RelativeLayout rl_number6;
    private RelativeLayout rl_number7;
    private RelativeLayout rl_number8;
    private RelativeLayout rl_number9;
    private RelativeLayout rl_number0;
    private RelativeLayout rl_number00;
    private RelativeLayout rl_number000;
    private RelativeLayout rl_backspace;
    private RelativeLayout rl_scan;//扫码退款
    private RelativeLayout rl_refund;
    private SharedUtil sharedUtil;
    /**
     * appid and key are read from SharedUtil in setData. nonce_str is regenerated as 13 random
     * characters before each request, and the same value goes into both the request body and the
     * signed map.
     */
    private String appid, nonce_str, key;

    private Dialog mdialog;
    private Dialog mdialog1;
    private TextView tv_orderno, tv_refund_money, tv_time;
    private TextView tv_ordernofail, tv_timefail, tv_refund_failreason;
    private Button bt_refund_ok;
    private Button bt_refundfail_ok;
    private CountDownTextViewHelper helper_pay;
    private CountDownTextViewHelper helper_pay1;
    private RefundMsgDialog refundMsgDialog;
    private NewRefundBean newRefundBean;
    private String newpayMoney;
    private String orderNo;
    private String finalorderNo;
    /**
     * Preferred scan-head device. openSweepcode falls back to /dev/ttyS4 when this one is not both
     * readable and writable.
     */
    static String SCAN_HEAD = "/dev/ttyACM0"; // 扫码头串口
    /**
     * Shared by the polling task, the HandlerThread task and onDestroy. It stays null until a
     * device opens, and openSweepcode replaces it with a new port on each scan press.
     */
    private SerialPort mScanSerialPort = null;
    /**
     * One-thread scheduler that runs the polling task. It is shut down in onDestroy.
     */
    private ScheduledExecutorService scanService = Executors.newScheduledThreadPool(1);
    /**
     * Bound to the looper of the HandlerThread created in initScan, so work posted here runs off
     * the UI thread.
     */
    private Handler mHandler;
    /**
     * Gate between threads. The HandlerThread sets it true after the scanner replies to the
     * configuration frame, and the polling thread sets it false once a code is handled, so each
     * scan press yields at most one refund request.
     */
    private volatile boolean canScan;
    /**
     * Last code read from the scanner. An identical repeat is ignored, and newRequestToRefund
     * sends this value as out_trade_no.
     */
    private String content;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_refund1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown order is the looper first, then the executor (shutdownNow interrupts a running
        // tick), then the serial port. A failure on close is only logged.
        mHandler.getLooper().quit();
        scanService.shutdownNow();
        try {
            if (mScanSerialPort != null) mScanSerialPort.close();
        } catch (Exception e) {
            Log.d("txx", "Exception:" + e);
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();

        // Order matters: setData writes into tv_title found by initUI, setListener needs all the
        // views, and initScan creates mHandler that openSweepcode posts to.
        initUI();
        setData();
        setListener();
        initScan();

    }

    //初始化扫码枪串口
    public void initScan() {

        // Dedicated thread whose looper backs mHandler, so the blocking serial write and read in
        // openSweepcode stay off the UI thread.
        HandlerThread handlerThread = new HandlerThread("Fast-Pay");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());


        // Opens the preferred device at 9600 baud when it is readable and writable. An exception
        // is only logged and leaves the port null, so polling stays idle until openSweepcode opens
        // a port and sets canScan.
        if (mScanSerialPort == null) {
            File dev = new File(SCAN_HEAD);
            if (dev.canRead() && dev.canWrite()) {
                try {
                    mScanSerialPort = new SerialPort(
                            dev, 9600, 0);
                } catch (Exception e) {
                    Log.d("txx", "e:" + e);
                }

            } else {
                dev = new File("/dev/ttyACM1");
                if (dev.canRead() && dev.canWrite()) {
                }
            }
        }
        // Polls the scan head every 200 ms, starting after 200 ms, also when no port is open yet.
        // Ticks do nothing until openSweepcode sets canScan. The port is read from the field on
        // each tick, so a port reopened by openSweepcode is picked up here.
        scanService.scheduleAtFixedRate(
                () -> {
                    if (!canScan) return;
                    try {
                        // The port field is read on each tick, and a null stream ends the tick
                        // without touching canScan.
                        InputStream is = mScanSerialPort.getInputStream();
                        if (is == null) return;
                        StringBuilder builder = new StringBuilder();
                        BufferedReader br = new BufferedReader(new InputStreamReader(is));
                        // Drains only lines already buffered and joins them without separators, so
                        // two codes arriving within one 200 ms tick become one string.
                        while (br.ready()) {
                            builder.append(br.readLine());
                        }
                        if (!TextUtils.isEmpty(builder)) {
                            Log.i("txx", "读取扫码头的信息:" + builder.toString());
                            // Only a value different from the last handled code starts a refund.
                            // For example, scanning the same order twice in a row sends one
                            // request, and the second read is dropped while canScan stays true.
                            if (builder.toString() != null && !builder.toString().equals(content)) {
                                content = builder.toString();
                                newRequestToRefund();
                                // Cleared after the request is issued, so further ticks do nothing
                                // until the scan button is pressed again.
                                canScan = false;
                            }

                        }
                    } catch (Exception e) {
                    }

                },
                200, 200, TimeUnit.MILLISECONDS);
    }

    private void initUI() {

        SpannableString ss = new SpannableString(getResources().getString(R.string.enter_money));
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(40, true);   //设置字体大小 true表示单位是sp
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Created once and refilled through setData before every show, for both the keyed and the
        // scanned refund.
        refundMsgDialog = new RefundMsgDialog(this);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        et_enter_orderno = findViewById(R.id.et_enter_orderno);
        iv_delete = findViewById(R.id.iv_delete);
        rl_number1 = findViewById(R.id.rl_number1);
        rl_number2 = findViewById(R.id.rl_number2);
        rl_number3 = findViewById(R.id.rl_number3);
        rl_number4 = findViewById(R.id.rl_number4);
        rl_number5 = findViewById(R.id.rl_number5);
        rl_number6 = findViewById(R.id.rl_number6);
        rl_number7 = findViewById(R.id.rl_number7);
        rl_number8 = findViewById(R.id.rl_number8);
        rl_number9 = findViewById(R.id.rl_number9);
        rl_number0 = findViewById(R.id.rl_number0);
        rl_number00 = findViewById(R.id.rl_number00);
        rl_number000 = findViewById(R.id.rl_number000);
        rl_backspace = findViewById(R.id.rl_backspace);
        rl_scan = findViewById(R.id.rl_scan);
        rl_refund = findViewById(R.id.rl_refund);
    }

    private void setData() {
        tv_title.setText(getResources().getString(R.string.order_refund));
        // These values feed every refund request; key is used only to compute the sign.
        sharedUtil = SharedUtil.getShare(this);
        appid = sharedUtil.getAppId();
        key = sharedUtil.getKey();
    }


    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_enter_orderno.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the full field text, so typing, the pad, backspace and the clear icon all
                // keep the icon's visibility in step.
                String text = et_enter_orderno.getText().toString();
                //长度为0隐藏
                if (text.length() == 0) iv_delete.setVisibility(View.GONE);
                //长度不为0显示
                if (text.length() > 0) iv_delete.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Clearing the text fires onTextChanged, which then hides this icon.
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_enter_orderno.getText().clear();
            }
        });
        // Each pad key rebuilds the text with its digits appended at the end, whatever the cursor
        // position. The 00 and 000 keys append two and three zeros.
        rl_number1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_enter_orderno.setText(et_enter_orderno.getText().toString() + "1");
            }
        });
        rl_number2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_enter_orderno.setText(et_enter_orderno.getText().toString() + "2");
            }
        });
        rl_number3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_enter_orderno.setText(et_enter_orderno.getText().toString() + "3");
            }
        });
        rl_number4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_enter_orderno.setText(et_enter_orderno.getText().toString() + "4");
            }
        });
        rl_number5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_enter_orderno.setText(et_enter_orderno.getText().toString() + "5");
            }
        });
        rl_number6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_enter_orderno.setText(et_enter_orderno.getText().toString() + "6");
            }
        });
        rl_number7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_enter_orderno.setText(et_enter_orderno.getText().toString() + "7");
            }
        });
        rl_number8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_enter_orderno.setText(et_enter_orderno.getText().toString() + "8");
            }
        });
        rl_number9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_enter_orderno.setText(et_enter_orderno.getText().toString() + "9");
            }
        });
        rl_number0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_enter_orderno.setText(et_enter_orderno.getText().toString() + "0");
            }
        });
        rl_number00.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_enter_orderno.setText(et_enter_orderno.getText().toString() + "00");
            }
        });
        rl_number000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_enter_orderno.setText(et_enter_orderno.getText().toString() + "000");
            }
        });
        rl_backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the last character only when the field is not empty. For example, "1234"
                // becomes "123", and an empty field is left unchanged.
                if (et_enter_orderno.getText().toString().length() > 0) {
                    et_enter_orderno.setText(et_enter_orderno.getText().toString().substring(0, et_enter_orderno.getText().toString().length() - 1));
                }
            }
        });
        //立即扫码退款
        rl_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openSweepcode();

            }
        });
        rl_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty order number gives a toast and sends nothing.
                if (StringUtil.isEmpty(et_enter_orderno.getText().toString())) {
                    Toast.makeText(OrderRefundActivity1.this, "请输入订单号", Toast.LENGTH_LONG).show();
                    return;
                }
                reFund();

            }
        });
    }

    /**
     * Builds {appid, method, data:{out_trade_no, nonce_str}, sign} from the typed number. SignUtil
     * signs only the two data fields with key, so appid and method are not covered by the sign. A
     * JSON exception is only printed, and the partly built object is still sent through
     * LoadData.lodajson2.
     */
    private void reFund() {
        // The loading indicator shown here is hidden in both onSuccess and onFailure.
        showLoading();
        nonce_str = CharacterUtils.getRandomString(13);
        JSONObject js_reFund = new JSONObject();
        try {
            js_reFund.put("appid", appid);
            js_reFund.put("method", "auto_orderRefund");
            JSONObject js_data = new JSONObject();
            js_data.put("out_trade_no", et_enter_orderno.getText().toString());
            js_data.put("nonce_str", nonce_str);
            js_reFund.put("data", js_data);
            Map<String, String> map = new HashMap<>();
            map.put("out_trade_no", et_enter_orderno.getText().toString());
            map.put("nonce_str", nonce_str);
            String sign = SignUtil.getSign(map, key);

            js_reFund.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoadData.lodajson2(this, "", js_reFund, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onPreStart() {
            }

            @Override
            public void onSuccess(JSONObject resultObj) {
                hideLoading();
                newRefundBean = GsonUtil.JsonObjToClsObj(resultObj, NewRefundBean.class);
                NewRefundBean.DataBean data = newRefundBean.getData();
                // The dialog shows the device's current date as yyyy-MM-dd, not a time taken from
                // the response.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date(System.currentTimeMillis());
                String data_format = formatter.format(date);
                // Code 100 with data opens the success dialog. Code 100 with null data shows
                // nothing once loading is hidden. Any other code opens the failure dialog with the
                // server's msg.
                if (newRefundBean.getCode() == 100) {
                    if (data != null) {
                        //退款成功
                        int refund_total = data.getRefund_total();
                        // refund_total is an int passed as text with no unit conversion, so 150
                        // becomes "150".
                        refundMsgDialog.setData(true, data.getPay_type(), refund_total + "", "", data.getOut_trade_no(), data_format);
                        refundMsgDialog.show();
                    }
                } else {
                    //退款失败
                    refundMsgDialog.setData(false, "", "", newRefundBean.getMsg(), "", data_format);
                    refundMsgDialog.show();
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                // Appends Volley's error message to the request_ddtk_failed text.
                showToast(getResources().getString(R.string.request_ddtk_failed) + error.getMessage());
                hideLoading();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Same request and response handling as reFund, but out_trade_no is the scanned content. It is
     * called from the polling executor's thread, and no showLoading precedes it, although the
     * callbacks still call hideLoading.
     */
    private void newRequestToRefund() {
        nonce_str = CharacterUtils.getRandomString(13);
        JSONObject js_reFund = new JSONObject();
        try {
            js_reFund.put("appid", appid);
            js_reFund.put("method", "auto_orderRefund");
            JSONObject js_data = new JSONObject();
            js_data.put("out_trade_no", content);
            js_data.put("nonce_str", nonce_str);
            js_reFund.put("data", js_data);
            Map<String, String> map = new HashMap<>();
            map.put("out_trade_no", content);
            map.put("nonce_str", nonce_str);
            String sign = SignUtil.getSign(map, key);
            js_reFund.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LoadData.lodajson2(this, "", js_reFund, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onPreStart() {
            }

            @Override
            public void onSuccess(JSONObject resultObj) {
                hideLoading();
                newRefundBean = GsonUtil.JsonObjToClsObj(resultObj, NewRefundBean.class);
                NewRefundBean.DataBean data = newRefundBean.getData();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date(System.currentTimeMillis());
                String data_format = formatter.format(date);
                if (newRefundBean.getCode() == 100) {
                    if (data != null) {
                        //退款成功
                        int refund_total = data.getRefund_total();
                        refundMsgDialog.setData(true, data.getPay_type(), refund_total + "", "", data.getOut_trade_no(), data_format);
                        refundMsgDialog.show();
                    }
                } else {
                    //退款失败
                    refundMsgDialog.setData(false, "", "", newRefundBean.getMsg(), "", data_format);
                    refundMsgDialog.show();
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                showToast(getResources().getString(R.string.request_ddtk_failed) + error.getMessage());
                hideLoading();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Picks a usable device, reopens the port at 9600 baud, and then on the HandlerThread sends a
     * fixed frame to the scanner and waits for its reply before enabling polling through canScan.
     * If neither device is readable and writable, it returns with scanning left off.
     */
    private void openSweepcode() {
        // Uses SCAN_HEAD when it is readable and writable, otherwise /dev/ttyS4.
        File dev = new File(SCAN_HEAD);
        if (dev.canRead() && dev.canWrite()) {

        } else {
            dev = new File("/dev/ttyS4");
            if (dev.canRead() && dev.canWrite()) {

            } else {
                return;
            }
        }
        try {
            // Closes any earlier port before opening the new one. The polling task reads the field
            // on each tick, so it switches to the new port.
            if (mScanSerialPort != null) mScanSerialPort.close();
            mScanSerialPort = new SerialPort(
                    dev, 9600, 0);
        } catch (Exception e) {
            Log.d("txx", "Exception:" + e);
        }
        try {
            if (mScanSerialPort != null) mScanSerialPort.close();
            mScanSerialPort = new SerialPort(
                    dev, 9600, 0);
        } catch (Exception e) {
        }

        mHandler.post(
                () -> {
                    try {
                        // The frame is written as given and flushed before the reply is awaited.
                        OutputStream fos = mScanSerialPort.getOutputStream();
                        fos.write(
                                Hex.decodeHex(
                                        "7E000801000201ABCD".toCharArray()
                                )
                        );
                        fos.flush();

                        InputStream is = mScanSerialPort.getInputStream();
                        StringBuilder builder = new StringBuilder();
                        // Reads up to 7 reply bytes. read waits for input, and canScan is set only
                        // after it returns without throwing, so a scanner that never replies
                        // leaves polling disabled.
                        byte[] returns = new byte[7];
                        is.read(returns);
                        builder.append(
                                Hex.encodeHex(
                                        returns));
                        canScan = true;
                    } catch (Exception e) {
                        Log.d("txx", "Exception:" + e);
                    }
                }
        );
        mHandler.sendEmptyMessageDelayed(1, 5000);
    }
}
