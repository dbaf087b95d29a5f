/*
 * Holds the payment-code flow that the pay screens share. codePay turns the typed yuan into cents
 * and signs an auto_pay request with the stored appid and key. It then branches on the returned
 * status: declined, paid, or a polling thread that queries wx_orderResult until the order is paid
 * or declined, a bad answer arrives, or the PayDialog timeout clears the volatile polling flag.
 * paid and declined share one exit path: stop polling, close the PayDialog, clear the amount and
 * call result, which subclasses may override. initScan and openSweepcode work as a pair:
 * openSweepcode opens the serial port and arms canScan, and the 200 ms reader reads only while
 * canScan is set.
 */
package com.example.eightfacepayment.activitys;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;

import android_serialport_api.SerialPort;

import com.android.volley.VolleyError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.example.eightfacepayment.MyApplication;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.bean.NewQueryOrderBean;
import com.example.eightfacepayment.bean.NewScavengingGatheringBean;
import com.example.eightfacepayment.dialog.NoticeDialog;
import com.example.eightfacepayment.dialog.Overtime;
import com.example.eightfacepayment.dialog.PayDialog;
import com.example.eightfacepayment.dialog.PayFailDialog;
import com.example.eightfacepayment.print.Prints;
import com.example.eightfacepayment.utils.CharacterUtils;
import com.example.eightfacepayment.utils.GetPrintingMsgUtils;
import com.example.eightfacepayment.utils.GsonUtil;
import com.example.eightfacepayment.utils.LoadData;
import com.example.eightfacepayment.utils.PrintingUtis;
import com.example.eightfacepayment.utils.SharedUtil;
import com.example.eightfacepayment.utils.SignUtil;
import com.example.eightfacepayment.voice.UiMessageListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the pay screens share: the amount in et_money (yuan), a customer's payment code charged
 * with auto_pay under a PayDialog, wx_orderResult polled every 4 s while the customer confirms,
 * the result shown, spoken and printed in `amount` copies, and the serial scan head of maker 金股.
 */
public abstract class CodePayActivity extends BaseActivity implements Overtime {
    /**
     * Scan head device of maker 金股, opened at 9600 baud.
     */
    static String SCAN_HEAD = "/dev/ttyACM0";
    /**
     * Receipt copies per paid order, set from the settings tab through MainActivity.setPrintAmount.
     */
    private static int amount;
    /**
     * The amount as typed, in yuan; cents converts it, and both paid and declined clear it.
     */
    protected EditText et_money;
    protected SharedUtil sharedUtil;
    private String appid;
    private String key;
    /**
     * 13 random characters, made once per initWidget and sent in every request from this screen.
     */
    protected String nonce_str;
    /**
     * The store id from settings, sent as store_id by the subclasses.
     */
    protected int sid;
    private PayDialog payDialog;
    private NoticeDialog noticeDialog;
    private PayFailDialog payFailDialog;
    private PrintingUtis printingUtis;
    private SpeechSynthesizer mSpeechSynthesizer;
    /**
     * The UI thread writes this flag and the polling thread reads it, hence volatile; clearing it
     * ends the loop after the current sleep.
     */
    private volatile boolean polling;
    private SerialPort mScanSerialPort;
    private ScheduledExecutorService scanService;
    /**
     * Bound to the Fast-Pay thread, so openSweepcode's port writes run off the UI thread.
     */
    private Handler mHandler;
    /**
     * openSweepcode sets this flag when the head answers, and the reader clears it after each
     * code; the scheduler thread reads it, hence volatile.
     */
    private volatile boolean canScan;
    /**
     * Last code read from the scan head; the same code read again is not charged twice.
     */
    private String content;

    /**
     * The count is static, so it holds for every pay screen until it is changed. At its default of
     * 0, receipt prints nothing.
     */
    public static void setPrintAmount(int t) {
        amount = t;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        et_money = (EditText) findViewById(R.id.et_money);
        sharedUtil = SharedUtil.getShare(this);
        appid = sharedUtil.getAppId();
        key = sharedUtil.getKey();
        sid = sharedUtil.getStoreId();
        nonce_str = CharacterUtils.getRandomString(13);
        noticeDialog = new NoticeDialog(this);
        payFailDialog = new PayFailDialog(this);
        // The Bluetooth ticket printer exists only while tickets are switched on; receipt checks
        // it for null.
        if ("1".equals(sharedUtil.getOpenPrintTicket())) {
            printingUtis = new PrintingUtis(this);
        }
        initTts();
    }

    /**
     * Yuan text to cents text, rounded half up to the cent ("12.345" gives "1235"); null when it
     * is no amount above zero.
     */
    protected static String cents(String yuan) {
        // "0", "-3" and "0.004" (which rounds to 0.00) give null through signum; "" and "abc"
        // throw NumberFormatException and give null.
        try {
            BigDecimal money = new BigDecimal(yuan).setScale(2, BigDecimal.ROUND_HALF_UP);
            // Moving the point of a scale-2 value right by two gives scale 0, so 12.35 becomes
            // "1235"; toPlainString keeps exponent form out.
            return money.signum() > 0 ? money.movePointRight(2).toPlainString() : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Cents back to yuan text, e.g. 1235 gives "12.35" and 5 gives "0.05".
     */
    protected static String yuan(int cents) {
        return new BigDecimal(cents).movePointLeft(2).toPlainString();
    }

    /**
     * A signed gateway body: the sign covers the data fields only.
     */
    protected JSONObject request(String method, Map<String, String> data) {
        // A JSONException is only logged, and the object built so far is still returned.
        JSONObject object = new JSONObject();
        try {
            object.put("appid", appid);
            object.put("method", method);
            object.put("data", new JSONObject(data));
            // key is used only for signing and is never placed in the body.
            object.put("sign", SignUtil.getSign(data, key));
        } catch (JSONException e) {
            Log.d("txx", "JSONException:" + e);
        }
        return object;
    }

    /**
     * Charges the amount in et_money to the customer's payment code.
     */
    protected void codePay(String code) {
        String total = cents(et_money.getText().toString());
        if (total == null) {
            showToast(getResources().getString(R.string.enter_money));
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("total", total);
        map.put("authCode", code);
        map.put("nonce_str", nonce_str);
        // A new PayDialog is made for each code, and poll, chaoshi, paid and declined all act on
        // the latest one.
        payDialog = new PayDialog(this);
        // Registers this screen so that the dialog's timeout calls chaoshi.
        payDialog.setChaoSHi(this);
        payDialog.show();
        // One dot at once: the dialog's dot thread spins while it has none to light.
        payDialog.setIcon(0);
        LoadData.lodajson2(this, "", request("auto_pay", map), new LoadData.ApiRequestCallBack1() {
            @Override
            public void onPreStart() {
            }

            @Override
            public void onSuccess(JSONObject object) {
                NewScavengingGatheringBean bean = GsonUtil.JsonObjToClsObj(object, NewScavengingGatheringBean.class);
                final NewScavengingGatheringBean.DataBean data = bean.getData();
                // A code other than 100, or a missing data object, ends the attempt with the
                // server's message and no result dialog.
                if (bean.getCode() != 100 || data == null) {
                    payDialog.dismiss();
                    showToast(bean.getMsg());
                    return;
                }
                // The order number is stored application-wide before the status is checked.
                MyApplication.setOrderNo(data.getOut_trade_no());
                // 0 declined, 1 paid, 3 and 4 wait for the customer: the order is polled.
                if (data.getStatus() == 0) {
                    declined(data.getPayType(), data.getTotal(), data.getOut_trade_no());
                } else if (data.getStatus() == 1) {
                    paid(data.getPayType(), data.getTotal(), data.getOut_trade_no());
                    // No ticket text is passed, so the Bluetooth ticket holds only the barcode and
                    // the signature part.
                    receipt(null, data.getOut_trade_no(), new Runnable() {
                        @Override
                        public void run() {
                            Prints.getPrint(CodePayActivity.this, data);
                        }
                    });
                } else {
                    poll(data.getOut_trade_no());
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                payDialog.dismiss();
                showToast(getResources().getString(R.string.request_wxzf_failed) + error.getMessage());
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Starts a thread that sleeps 4 s before each query, so the first query goes out about 4 s
     * after auto_pay answers. tick counts queries from 1 and lights the dialog's next dot. The
     * flag is checked again on the UI thread because it can clear between the post and the run.
     */
    private void poll(final String out_trade_no) {
        polling = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                while (polling) {
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread without changing polling.
                        return;
                    }
                    final int tick = ++i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (polling) {
                                payDialog.setIcon(tick);
                                queryOrder(out_trade_no);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Each tick sends its own query without waiting for the previous answer. Answers that arrive
     * after polling has stopped, or while the screen is finishing, are dropped.
     */
    private void queryOrder(String out_trade_no) {
        Map<String, String> map = new HashMap<>();
        map.put("out_trade_no", out_trade_no);
        map.put("nonce_str", nonce_str);
        LoadData.lodajson2(this, "", request("wx_orderResult", map), new LoadData.ApiRequestCallBack1() {
            @Override
            public void onPreStart() {
            }

            @Override
            public void onSuccess(JSONObject object) {
                if (!polling || isFinishing()) {
                    return;
                }
                NewQueryOrderBean bean = GsonUtil.JsonObjToClsObj(object, NewQueryOrderBean.class);
                final NewQueryOrderBean.DataBean data = bean.getData();
                // Only this message is a good query; status 1 is paid, 4 failed, others wait.
                if (!"查询成功".equals(bean.getMsg())) {
                    polling = false;
                    payDialog.dismiss();
                    showToast(bean.getMsg());
                } else if (data != null && data.getStatus() == 1) {
                    paid(data.getPayType(), data.getTotal(), data.getOut_trade_no());
                    receipt(null, data.getOut_trade_no(), new Runnable() {
                        @Override
                        public void run() {
                            Prints.getPrint(CodePayActivity.this, data);
                        }
                    });
                } else if (data != null && data.getStatus() == 4) {
                    declined(data.getPayType(), data.getTotal(), data.getOut_trade_no());
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                // A failed query leaves polling on, so the next tick tries again.
                showToast(getResources().getString(R.string.request_cxdd_failed) + error.getMessage());
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * PayDialog's timeout: the order is no longer waited for.
     */
    @Override
    public void chaoshi() {
        // Queries already in flight are then dropped by the polling check in queryOrder.
        polling = false;
        payDialog.dismiss();
    }

    /**
     * Ends any wait and reports success. payDialog can be null here, because face pay reaches paid
     * without codePay ever creating one. The voice gets yuan, e.g. total 1250 is spoken as 12.50,
     * while result gets the raw cents.
     */
    protected void paid(String payType, int total, String orderNo) {
        polling = false;
        if (payDialog != null) {
            payDialog.dismiss();
        }
        et_money.getText().clear();
        speak(payType, yuan(total));
        result(true, payType, total, "", orderNo);
    }

    /**
     * Only codePay and queryOrder reach this, so payDialog is set. The failure text is the amount
     * in yuan, e.g. 1250 gives "¥12.50".
     */
    private void declined(String payType, int total, String orderNo) {
        polling = false;
        payDialog.dismiss();
        et_money.getText().clear();
        result(false, payType, total, "¥" + yuan(total), orderNo);
    }

    /**
     * Shows the outcome; msg is the failure's text.
     */
    protected void result(boolean ok, String payType, int total, String msg, String orderNo) {
        // The success dialog gets the total in cents as text; the failure dialog gets msg.
        if (ok) {
            noticeDialog.setData(payType, "" + total, orderNo);
            noticeDialog.show();
        } else {
            payFailDialog.setData(payType, msg, orderNo);
            payFailDialog.show();
        }
    }

    /**
     * Prints `amount` copies: on the USB printer when its service is on, and as a Bluetooth
     * ticket (text when given, the order's barcode, the signature part) when tickets are on.
     */
    protected void receipt(String text, String orderNo, Runnable usbPrint) {
        // Both printers run once per copy, e.g. amount 2 prints twice on each.
        // sharedUtil.getFlag() is read again for every copy, and Prints.print runs before the
        // caller's runnable.
        for (int i = 0; i < amount; i++) {
            if (sharedUtil.getFlag()) {
                Prints.print();
                usbPrint.run();
            }
            if (printingUtis != null) {
                if (text != null) {
                    printingUtis.PrintingBitem(text);
                }
                // The order number always prints as a barcode; the ticket text goes above it only
                // when given.
                printingUtis.barCode(orderNo);
                printingUtis.PrintingBitem(GetPrintingMsgUtils.getConfirm(this));
                printingUtis.lF();
                printingUtis.lF();
            }
        }
    }

    private void initTts() {
        // Created without a looper argument, so it binds to the looper of the thread running
        // initWidget. Listener messages that carry an obj are shown as toasts.
        Handler mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj != null) {
                    showToast(msg.obj.toString());
                }
            }
        };
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(this);
        mSpeechSynthesizer.setSpeechSynthesizerListener(new UiMessageListener(mainHandler));
        mSpeechSynthesizer.setAppId("YOUR_APP_ID");
        mSpeechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        // Online mode, so speech needs the network.
        mSpeechSynthesizer.initTts(TtsMode.ONLINE);
    }

    private void speak(String payType, String money) {
        if (mSpeechSynthesizer != null) {
            // Any payType other than "wx" takes the second prefix; the yuan text and the yuan unit
            // follow, e.g. "12.50".
            mSpeechSynthesizer.speak(("wx".equals(payType) ? "微信收款" : "支付宝收款") + money + "元");
        }
    }

    /**
     * Reads the scan head every 200 ms once openSweepcode has armed it; a code read disarms it
     * and is charged.
     */
    protected void initScan() {
        // The HandlerThread serves only openSweepcode's writes; reads run on the single scheduled
        // thread.
        HandlerThread thread = new HandlerThread("Fast-Pay");
        thread.start();
        mHandler = new Handler(thread.getLooper());
        scanService = Executors.newScheduledThreadPool(1);
        scanService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (!canScan) {
                    return;
                }
                try {
                    // All lines that are ready are joined without separators; when nothing is
                    // ready the result is empty and is skipped.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(mScanSerialPort.getInputStream()));
                    StringBuilder read = new StringBuilder();
                    while (reader.ready()) {
                        read.append(reader.readLine());
                    }
                    final String code = read.toString();
                    if (!code.isEmpty() && !code.equals(content)) {
                        content = code;
                        // canScan is cleared before codePay runs, so later ticks skip reading
                        // until openSweepcode arms the head again.
                        canScan = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                codePay(code);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Errors are only logged, and the next tick tries again.
                    Log.d("txx", "scan:" + e);
                }
            }
        }, 200, 200, TimeUnit.MILLISECONDS);
    }

    /**
     * Sends the scan head its scan command; it is read once it answers 02000001003331.
     */
    protected void openSweepcode() {
        // Runs on the Fast-Pay thread, so initScan must run first because mHandler is null until
        // then. The port is opened once and then reused. Any reply other than the expected one
        // leaves canScan false, and the reader stays idle until the next call.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mScanSerialPort == null) {
                        mScanSerialPort = new SerialPort(new File(SCAN_HEAD), 9600, 0);
                    }
                    OutputStream out = mScanSerialPort.getOutputStream();
                    out.write(Hex.decodeHex("7E000801000201ABCD".toCharArray()));
                    out.flush();
                    byte[] reply = new byte[7];
                    mScanSerialPort.getInputStream().read(reply);
                    canScan = "02000001003331".equals(new String(Hex.encodeHex(reply)));
                } catch (Exception e) {
                    Log.d("txx", "scan head:" + e);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // polling is cleared first, so the poll thread and pending query answers stop.
        polling = false;
        // The scan port, looper and scheduler exist only if initScan ran, and scanService marks
        // that.
        if (scanService != null) {
            scanService.shutdownNow();
            mHandler.getLooper().quit();
            try {
                if (mScanSerialPort != null) {
                    mScanSerialPort.close();
                }
            } catch (Exception e) {
                Log.d("txx", "scan head:" + e);
            }
        }
        if (mSpeechSynthesizer != null) {
            // The synthesizer is released and nulled, so a late speak call does nothing.
            mSpeechSynthesizer.stop();
            mSpeechSynthesizer.release();
            mSpeechSynthesizer = null;
        }
        super.onDestroy();
    }
}
