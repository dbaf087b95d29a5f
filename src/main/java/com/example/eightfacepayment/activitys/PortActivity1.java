/*
 * Runs a checkout screen that takes the amount from a serial-port device and collects it by face
 * payment or by a scanned payment code. The amount arrives as text on the port, is parsed into the
 * pay field, and is copied into result when a payment starts. Face payment goes through
 * getRawdata, getAuthinfo, doFaceRecognize, Pay and updatePayResult, while a code from the
 * key-event scan gun or the SDK code scanner goes to newRequestToGathering. When the pay field is
 * empty, the face code or payment code is written back to the serial port instead of being charged
 * here. Pending code payments are polled by QueryRunner until isFukuan is set, and results are
 * spoken through the speech synthesizer and printed.
 */
package com.example.eightfacepayment.activitys;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.chice.scangun.ScanGun;
import com.example.eightfacepayment.MyApplication;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.bean.Authinfo;
import com.example.eightfacepayment.bean.Banner;
import com.example.eightfacepayment.bean.NewQueryOrderBean;
import com.example.eightfacepayment.bean.NewScavengingGatheringBean;
import com.example.eightfacepayment.bean.Pay;
import com.example.eightfacepayment.dialog.NoticeDialog;
import com.example.eightfacepayment.dialog.Overtime;
import com.example.eightfacepayment.dialog.PayDialog;
import com.example.eightfacepayment.dialog.PayFailDialog;
import com.example.eightfacepayment.print.Prints;
import com.example.eightfacepayment.utils.CharacterUtils;
import com.example.eightfacepayment.utils.GetPrintingMsgUtils;
import com.example.eightfacepayment.utils.GsonUtil;
import com.example.eightfacepayment.utils.LoadData;
import com.example.eightfacepayment.utils.LoadingDialog;
import com.example.eightfacepayment.utils.PrintingUtis;
import com.example.eightfacepayment.utils.SharedUtil;
import com.example.eightfacepayment.utils.SignUtil;
import com.example.eightfacepayment.voice.AutoCheck;
import com.example.eightfacepayment.voice.InitConfig;
import com.example.eightfacepayment.voice.UiMessageListener;
import com.google.gson.Gson;
import com.kongqw.serialportlibrary.Device;
import com.kongqw.serialportlibrary.SerialPortManager;
import com.kongqw.serialportlibrary.listener.OnOpenSerialPortListener;
import com.kongqw.serialportlibrary.listener.OnSerialPortDataListener;
import com.recker.flybanner.FlyBanner;
import com.tencent.wxpayface.IWxPayfaceCallback;
import com.tencent.wxpayface.WxPayFace;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own serial-port open listener through onSuccess and onFail, and as the Overtime
 * target that PayDialog calls through chaoshi. Most state lives in fields shared by SDK callbacks,
 * network callbacks and worker threads: result holds the amount being charged, content the payment
 * code, and nonce_str the random string signed into most requests.
 */
public class PortActivity1 extends AppCompatActivity implements OnOpenSerialPortListener, Overtime {
    /**
     * True only when the saved open-print-ticket setting is "1". printingUtis is created only in
     * that case, so printing() checks this flag before using it.
     */
    private  boolean isprintticket;
    /**
     * Created in openPort and closed and cleared in onDestroy. It stays null when no saved device
     * exists.
     */
    private SerialPortManager mSerialPortManager;
    /**
     * Row that holds the amount; hidden until serial data yields an amount, then made visible.
     */
    private LinearLayout ll_money;
    /**
     * Filled with image URLs by initNetBanner on each onResume.
     */
    private FlyBanner banner_port;
    /**
     * 波特率
     */
    private int baud;
    /**
     * BUTTON
     */
    private TextView face_port;
    /**
     * Exit control, shown only after a long press on face_port hides the face button.
     */
    private TextView out_port;
    /**
     * Amount field in yuan. Its text decides where a scanned code or face code goes: an empty
     * field sends the code to the serial port, otherwise the amount is charged here.
     */
    private EditText pay;
    /**
     * KEY
     */
    private String key;
    private String mch_name;
    /**
     * Created lazily by showLoading.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * appid1
     */
    private String appid1;
    /**
     * Preference store read in setData. openPort also reads it, which is one reason setData runs
     * first in onCreate.
     */
    private SharedUtil sharedUtil;
    /**
     * Store id from preferences; sent as a number in request data and as a string in the signed
     * map.
     */
    private int sid;
    /**
     * 随机字符串
     */
    private String nonce_str;
    /**
     * Face code and user openid returned by the face SDK in doFaceRecognize and sent by Pay().
     */
    private String face_code;
    private String openid;
    /**
     * Raw data from getRawdata, signed into the wx_faceAuthInfo request.
     */
    private String rawdata;
    /**
     * Receives key events from dispatchKeyEvent and reports each finished barcode to the callback
     * set in setData.
     */
    private ScanGun mScanGun = null;
    /**
     * Buffer of serial text. A chunk containing Q clears it; other chunks are appended before the
     * amount is parsed.
     */
    String receivedData;
    /**
     * False while an auto_pay request is in flight. The progress thread in newRequestToGathering
     * stops once any request callback sets it to true.
     */
    private boolean isDone;
    private NewScavengingGatheringBean newScavengingGatheringBean;
    /**
     * Success dialog shown for status 1 of an auto_pay reply.
     */
    private NoticeDialog noticeDialog;
    /**
     * Order number polled by QueryRunner for auto_pay replies with status 3 or 4.
     */
    private String out_trade_no;
    /**
     * Last payment code from the scan gun or the SDK scanner; sent as authCode.
     */
    private String content;
    /**
     * Status from the wx_facePay reply; updatePayResult maps 1 to SUCCESS and 2 to ERROR.
     */
    private int payStatus;
    private String payresult;
    /**
     * Single toast reused by showToast.
     */
    private Toast mToast;
    /**
     * Values from the wx_faceAuthInfo reply. They configure face recognition and are sent again
     * when the pay result is reported.
     */
    private String authinfo;
    private String mch_id;
    private String store_id;
    private String appid;
    private String sub_mch_id;
    /**
     * Progress dialog for auto_pay. newRequestToGathering replaces it with a new instance on each
     * call, so callbacks dismiss whichever instance is current when they run.
     */
    private PayDialog payDialog;
    /**
     * 补单变量
     */
    private volatile boolean isFukuan = false;
    /**
     * Set true by newToSearchOrderStatus and read by the wait step in QueryRunner.
     */
    private boolean isOne;
    private NewQueryOrderBean newQueryOrderBean;
    /**
     * Data of the last order query reply; used for the announcement and the printout.
     */
    private NewQueryOrderBean.DataBean data;
    /**
     * Failure dialog shown for status 0 of an auto_pay reply.
     */
    private PayFailDialog payFailDialog;
    /**
     * Receipt copy count, set only through setPrintAmount(); 0 by default.
     */
    private static int amount;
    /**
     * Receipt printer helper; null unless isprintticket is true.
     */
    private PrintingUtis printingUtis;


    /**
     * Order matters here. setData loads sharedUtil, the baud rate and mainHandler, which openPort
     * and initTTs then use. If openPort finds no device it calls finish(). onCreate still goes on
     * to request permissions and set up speech, because finish() only schedules the close.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_port1);
        initUI();
        setData();
        setListener();
        openPort();
        initPermission();
        initTTs();
    }

    private void initUI() {
        banner_port = findViewById(R.id.banner);
        ll_money = findViewById(R.id.ll_money);
        pay = findViewById(R.id.pay);
        face_port = findViewById(R.id.face_port);
        out_port = findViewById(R.id.out_port);
    }

    private void setData() {
        // A finished barcode becomes the payment code, the current pay text is copied into result,
        // and auto_pay is sent at once. An empty barcode is dropped.
        mScanGun = new ScanGun(new ScanGun.ScanGunCallBack() {
            @Override
            public void onScanFinish(String barcode) {
                if (!TextUtils.isEmpty(barcode)) {
                    if (content == barcode) {
                        return;
                    }
                    content = barcode;
                    result = pay.getText().toString();
                    newRequestToGathering();
                }
            }
        });
        // Shows the obj of any message it handles as a toast. initTTs hands it to the speech
        // listener.
        mainHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.obj != null) {
                    Toast.makeText(PortActivity1.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }
            }

        };
        mScanGun.setMaxKeysInterval(50);
        payDialog = new PayDialog(this);
        noticeDialog = new NoticeDialog(this);
        payFailDialog = new PayFailDialog(this);
        sharedUtil = SharedUtil.getShare(this);
        baud = sharedUtil.getBaud();
        appid1 = sharedUtil.getAppId();
        sid = sharedUtil.getStoreId();
        // Generated once per screen, so every request from this activity except the order query
        // carries the same 13-character nonce.
        nonce_str = CharacterUtils.getRandomString(13);
        key = sharedUtil.getKey();
        mch_name = sharedUtil.getMchName();
        // The ticket printer is on only for the exact string "1". A null or any other value turns
        // it off and leaves printingUtis null.
        if (sharedUtil.getOpenPrintTicket()!=null){
            if (sharedUtil.getOpenPrintTicket().equals("1")){
                isprintticket = true;
                printingUtis = new PrintingUtis(this);
            }else {
                isprintticket = false;
            }
        }else {
            isprintticket = false;
        }
    }

    private void setListener() {
        // A long press swaps the face button for the exit button. Returning true consumes the
        // press, so the click handler does not also fire.
        face_port.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                face_port.setVisibility(View.GONE);
                out_port.setVisibility(View.VISIBLE);
                return true;
            }
        });
        face_port.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRawdata();
            }
        });
        // Goes back to MainActivity and finishes this screen, whose onDestroy then releases the
        // port and the SDKs.
        out_port.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PortActivity1.this, MainActivity.class));
                finish();
            }
        });
    }

    /**
     * getRawdata
     */
    private void getRawdata() {
        // First step of face payment. The SDK answers on its own callback, so UI work is posted
        // with runOnUiThread. Only a SUCCESS reply with non-null rawdata moves on to getAuthinfo;
        // a non-SUCCESS reply shows return_msg and the flow stops.
        WxPayFace.getInstance().getWxpayfaceRawdata(new IWxPayfaceCallback() {

            @Override
            public void response(Map data) throws RemoteException {

                if (data == null) {
                    new RuntimeException("调用返回为空").printStackTrace();
                } else {
                    String return_code = (String) data.get("return_code");
                    String return_msg = (String) data.get("return_msg");
                    //如果要在回调中更新UI，注意需要在主线程中运行
                    Log.d("txx", "getRawdata:" + data);
                    if (!"SUCCESS".equals(return_code)) {
                        runOnUiThread(() -> showToast(return_msg));
                    }
                    rawdata = (String) data.get("rawdata");
                    if ("SUCCESS".equals(return_code) && rawdata != null && return_code != null) {
                        runOnUiThread(() -> getAuthinfo());
                    } else {
                        new RuntimeException("调用返回非成功信息,return_msg:" + return_msg + "   ").printStackTrace();
                    }

                }
            }
        });


    }

    /**
     * getAuthinfo
     */
    private void getAuthinfo() {
        // Shows the loading dialog; both network outcomes hide it again.
        showLoading();
        // Builds the common request envelope: appid, the method name, a data object, and a sign
        // that SignUtil computes with key over a map of the same data fields as strings. For
        // example, store_id 12 goes into data as the number 12 and into the map as "12".
        JSONObject object = new JSONObject();
        try {
            object.put("appid", appid1);
            object.put("method", "wx_faceAuthInfo");

            JSONObject data = new JSONObject();
            data.put("store_id", sid);
            data.put("rawdata", rawdata);
            data.put("nonce_str", nonce_str);
            object.put("data", data);
            Map<String, String> map = new HashMap<>();
            map.put("store_id", "" + sid);
            map.put("rawdata", rawdata);
            map.put("nonce_str", nonce_str);
            object.put("sign", SignUtil.getSign(map, key));
            Log.d("txx", "sign:" + object);
        } catch (JSONException e) {
            Log.d("txx", "JSONException:" + e);
        }


        // On code 100 the auth values are kept and face recognition starts. Any other code shows
        // the server message, and a network error shows the error, so the flow ends in both cases.
        LoadData.lodajson2(this, "", object, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onSuccess(JSONObject object) {
                hideLoading();
                Authinfo authinfoBean = new Gson().fromJson(String.valueOf(object), Authinfo.class);
                if (authinfoBean.getCode() == 100) {
                    authinfo = authinfoBean.getData().getAuth_info();
                    mch_id = authinfoBean.getData().getMch_id();
                    store_id = authinfoBean.getData().getStore_id();
                    appid = authinfoBean.getData().getAppid();
                    sub_mch_id = authinfoBean.getData().getSub_mch_id();
                    doFaceRecognize();
                } else {
                    Toast.makeText(PortActivity1.this, authinfoBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                hideLoading();
                showToast("请求服务器失败" + error);
                Log.d("txx", "authinfo:" + error);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onPreStart() {

            }
        });


    }

    /**
     * doFaceRecognize
     */
    private void doFaceRecognize() {
        // Built from the values saved by getAuthinfo, so this only runs after a code 100 auth
        // reply.
        Map config = new HashMap();
        config.put("appid", appid);
        config.put("mch_id", mch_id);
        config.put("sub_mch_id", sub_mch_id);
        config.put("store_id", store_id);
        config.put("face_code_type", "1");
        config.put("face_authtype", "FACEPAY");
        config.put("authinfo", authinfo);
        config.put("ask_face_permit", "0");
        config.put("ask_ret_page", "1");
        config.put("ignore_update_pay_result", "1");

        WxPayFace.getInstance().getWxpayfaceCode(config, new IWxPayfaceCallback() {
            @Override
            public void response(Map data) throws RemoteException {
                if (data == null) {
                    new RuntimeException("调用返回为空").printStackTrace();
                } else {
                    Log.d("txx", "map:" + data);
                    String return_code = (String) data.get("return_code");
                    String return_msg = (String) data.get("return_msg");
                    //如果要在回调中更新UI，注意需要在主线程中运行

                    if (!"SUCCESS".equals(return_code)) {
                        runOnUiThread(() -> showToast(return_msg));
                    }
                    face_code = (String) data.get("face_code");
                    openid = (String) data.get("openid");
                    if (data.get("sub_openid") != null) {
                        data.get("sub_openid").toString();
                    }
                    if (data.get("telephone_used") != null) {
                        Integer.parseInt(data.get("telephone_used").toString());
                    }
                    if (data.get("underage_state") != null) {
                        Integer.parseInt(data.get("underage_state").toString());
                    }

                    // Only a SUCCESS reply with both face_code and openid goes on, and an empty
                    // face_code stops here. The pay text then decides the route: with no amount,
                    // the face code goes out on the serial port as bytes; otherwise Pay() charges
                    // the amount here.
                    if (return_code != null && face_code != null && openid != null && return_code.equals("SUCCESS")) {
                        if (TextUtils.isEmpty(face_code)) {
                            return;
                        } else {
                            result = pay.getText().toString();
                            if (result.equals("") || result == null) {
                                byte[] sendData = face_code.getBytes();
                                mSerialPortManager.sendBytes(sendData);
                            } else {
                                Pay();
                            }
                        }
                    } else {
                        new RuntimeException("调用返回非成功信息,return_msg:" + return_msg + "   ").printStackTrace();
                    }


                }
            }
        });
    }

    /**
     * Pay
     */
    private void Pay() {
        // Sends the wx_facePay request with the fixed body, the amount, openid and face_code,
        // signed over the same six fields that go into data.
        JSONObject object = new JSONObject();
        try {
            object.put("appid", appid1);
            object.put("method", "wx_facePay");

            JSONObject data = new JSONObject();
            data.put("store_id", sid);
            data.put("body", "测试");
            // Converts yuan to fen. result is rounded half-up to two decimals and multiplied by
            // 100: "12.5" becomes 12.50, then 1250.0, and is formatted as "1250" because the
            // pattern drops an empty fraction.
            BigDecimal bigDecimal = new BigDecimal(result);
            BigDecimal setScale = bigDecimal.setScale(2,BigDecimal.ROUND_HALF_UP);
            double doubleValue = setScale.doubleValue();
            DecimalFormat decimalFormat=new DecimalFormat("###################.###########");
            String money = decimalFormat.format(doubleValue * 100);
            data.put("total", money);
            data.put("openId", openid);
            data.put("faceCode", face_code);
            data.put("nonce_str", nonce_str);
            object.put("data", data);
            Map<String, String> map = new HashMap<>();
            map.put("store_id", "" + sid);
            map.put("body", "测试");
            map.put("total", money);
            map.put("openId", openid);
            map.put("faceCode", face_code);
            map.put("nonce_str", nonce_str);
            object.put("sign", SignUtil.getSign(map, key));
        } catch (JSONException e) {
            Log.d("txx", "E:" + e);
        }


        // On code 100 the status is stored, the amount in result is spoken, receipts are printed,
        // and updatePayResult reports the outcome to the face SDK. Other codes show the server
        // message. A network failure is only logged, so in that case the face SDK gets no result.
        LoadData.lodajson2(this, "", object, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onSuccess(JSONObject object) {
                Log.d("txx", "pay:" + object);
                Pay pay = new Gson().fromJson(String.valueOf(object), Pay.class);
                int code = pay.getCode();
                if (code == 100) {
                    payStatus = pay.getData().getStatus();
                    pay.getData().getTime_end();
                    pay.getData().getTotal_fee();
                    speak("wx",result);
                    if (sharedUtil.getFlag()) {
                        // Each enabled printer gets amount copies, and both printers may be on.
                        // amount is 0 until setPrintAmount() is called, so nothing prints before that.
                        for (int i = 0; i < amount; i++) {
                            Prints.print();
                            Prints.getPrint(PortActivity1.this, pay.getData());
                        }
                    }   if (isprintticket) {
                        for (int i = 0; i < amount; i++) {
                            printing(pay.getData());
                        }
                    }

                    // Reached only after a code 100 reply, so the SDK hears of a result only for
                    // replies the server accepted.
                    updatePayResult();

                } else {
                    String msg = pay.getMsg();
                    Toast.makeText(PortActivity1.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                Log.d("txx", "pay_error:" + error);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onPreStart() {

            }
        });

    }

    /**
     * updatePayResult
     */
    private void updatePayResult() {
        // Status 1 maps to SUCCESS and 2 to ERROR. Any other status leaves payresult at its
        // previous value, which is null before the first mapped status.
        if (payStatus == 1) {
            payresult = "SUCCESS";
        }
        if (payStatus == 2) {
            payresult = "ERROR";
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put(PARAMS_APPID, appid);
        map.put(PARAMS_MCH_ID, mch_id);
        map.put(PARAMS_STORE_ID, store_id);
        map.put(PARAMS_AUTHINFO, authinfo);
        map.put(PARAMS_PAYRESULT, payresult);
        // Reports the outcome to the face SDK with the auth values from getAuthinfo. On a SUCCESS
        // reply the pay field is cleared on the UI thread, ready for the next amount.
        WxPayFace.getInstance().updateWxpayfacePayResult(map, new IWxPayfaceCallback() {

            @Override
            public void response(Map data) throws RemoteException {
                String return_code = (String) data.get("return_code");
                String return_msg = (String) data.get("return_msg");

                //如果要在回调中更新UI，注意需要在主线程中运行
                if (return_code != null && return_code.equals("SUCCESS")) {
                    runOnUiThread(() -> pay.getText().clear());
                    Log.d("txx", "return_msg:" + return_msg);
                    Log.d("txx", "return_code:" + return_code);
                } else {
                    new RuntimeException("调用返回非成功信息,return_msg:" + return_msg + "   ").printStackTrace();
                }
            }
        });
    }

    /**
     * 打开串口方法
     */
    private void openPort() {
        // Uses the first saved device. An empty or missing list throws, is logged and leaves
        // device null, which closes the screen.
        Device device = null;
        try {
            device = sharedUtil.getDevice().get(0);
        } catch (Exception e) {
            Log.d("txx", "e1:" + e);
        }
        if (device == null) {
            finish();
            return;
        }
        mSerialPortManager = new SerialPortManager();
        // Serial data arrives off the UI thread, so parsing and view updates are posted to it. The
        // port opens with the saved baud rate, and open failures come back through onFail.
        mSerialPortManager.setOnOpenSerialPortListener(this).
                setOnSerialPortDataListener(new OnSerialPortDataListener() {
                    @Override
                    public void onDataReceived(byte[] bytes) {
                        Log.i("txx", "onDataReceived [ String ]: " + new String(bytes));
                        PortActivity1.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A chunk containing Q starts a new message and is itself dropped;
                                // any other chunk is appended to the buffer.
                                if (new String(bytes).indexOf("Q") != -1) {
                                    receivedData = "";
                                    Log.d("txx", "run:" + receivedData);
                                } else {
                                    receivedData = receivedData + new String(bytes);
                                    Log.d("txx", "run:" + receivedData);
                                }
                                try {
                                    // With an s in the buffer, the amount is the text from the
                                    // first A up to the next s, reduced to its numbers by
                                    // checkNum: "A12.5s" gives "A12.5", then "12.5", shown as
                                    // "12.50". Without an s, all numbers in the buffer are joined
                                    // and shown, so "8" shows as "8.00".
                                    if (receivedData.indexOf("s") != -1) {
                                        amountStr = receivedData.substring(receivedData.indexOf("A"));
                                        amountText = amountStr.substring(0, amountStr.indexOf("s"));
                                        float amountValue = Float.parseFloat(checkNum(amountText));
                                        DecimalFormat df = new DecimalFormat("0.00");
                                        String money = df.format(amountValue);
                                        ll_money.setVisibility(View.VISIBLE);
                                        pay.setText(money);
                                        pay.setSelection(pay.length());
                                    } else {
                                        amountText = checkNum(receivedData);
                                        try {
                                            if (amountText != null && !amountText.equals("")) {
                                                float amountValue = Float.parseFloat(amountText);
                                                DecimalFormat df = new DecimalFormat("0.00");
                                                amountStr = df.format(amountValue);
                                                ll_money.setVisibility(View.VISIBLE);
                                                pay.setText(amountStr);
                                                pay.setSelection(pay.length());
                                            }
                                        } catch (Exception e) {
                                            Log.d("txx", "e:" + e);
                                        }
                                    }
                                } catch (Exception e1) {
                                    // Reached when the first parse throws, for example when s
                                    // comes before A. With "sA12", substring(0, -1) fails; this
                                    // branch then reads checkNum("A12") = "12" and shows "12.00".
                                    // A buffer with s but no A, or with no digits after A, throws
                                    // here too and is only logged.
                                    try {
                                        if (receivedData.indexOf("s") != -1) {
                                            amountStr = receivedData.substring(receivedData.indexOf("A"));
                                            float amountValue = Float.parseFloat(checkNum(amountStr));
                                            DecimalFormat df = new DecimalFormat("0.00");
                                            String money = df.format(amountValue);

                                            ll_money.setVisibility(View.VISIBLE);
                                            pay.setText(money);
                                            pay.setSelection(pay.length());
                                        } else {
                                            amountStr = checkNum(receivedData);
                                            try {
                                                if (amountStr != null && !amountStr.equals("")) {
                                                    float amountValue = Float.parseFloat(amountStr);
                                                    DecimalFormat df = new DecimalFormat("0.00");
                                                    amountStr = df.format(amountValue);
                                                    ll_money.setVisibility(View.VISIBLE);
                                                    pay.setText(amountStr);
                                                    pay.setSelection(pay.length());
                                                }
                                            } catch (Exception e) {
                                                Log.d("txx", "e:" + e);
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.d("txx", "e2:" + e);
                                    }
                                    Log.d("txx", "e1:" + e1);
                                    e1.printStackTrace();
                                }

                            }
                        });
                    }

                    @Override
                    public void onDataSent(byte[] bytes) {
                    PortActivity1.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    }
                }).

                openSerialPort(device.getFile(),baud);
    }

    @Override
    protected void onDestroy() {
        // Ends the polling of a pending order.
        isFukuan = true;
        // Releases the speech synthesizer, closes the serial port, releases the face SDK and stops
        // the SDK code scanner that onResume started.
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.stop();
            mSpeechSynthesizer.release();
            mSpeechSynthesizer = null;
        }
        if (mSerialPortManager != null) {
            mSerialPortManager.closeSerialPort();
            mSerialPortManager = null;
        }
        WxPayFace.getInstance().releaseWxpayface(this);
        WxPayFace.getInstance().stopCodeScanner();
        super.onDestroy();
    }

    @Override
    public void onSuccess(File device) {
    }

    /**
     * Called when the port cannot open. A permission problem and any other failure each show a
     * dialog whose only button closes the screen.
     */
    @Override
    public void onFail(File device, Status status) {
        switch (status) {
            case NO_READ_WRITE_PERMISSION:
                showDialog(device.getPath(), "没有读写权限");
                break;
            default:
                showDialog(device.getPath(), "串口打开失败");
                break;
        }
    }

    /**
     * Non-cancelable, so the only way out is the exit button, which finishes the activity.
     */
    private void showDialog(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).setCancelable(false).create().show();

    }

    /**
     * One toast built on the application context is reused, so a new message replaces the text
     * instead of creating another toast.
     */
    private void showToast(String text) {
        if (null == mToast) {
            mToast = Toast.makeText(getApplicationContext(), null, Toast.LENGTH_SHORT);
        }
        mToast.setText(text);
        mToast.show();
    }


    /**
     * Keys of the map passed to updateWxpayfacePayResult.
     */
    private static final String PARAMS_APPID = "appid";
    private static final String PARAMS_MCH_ID = "mch_id";
    private static final String PARAMS_STORE_ID = "store_id";
    private static final String PARAMS_AUTHINFO = "authinfo";
    private static final String PARAMS_PAYRESULT = "payresult";

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("txx", "onresume");
        //业务广告数据
        initNetBanner();
        // Each resume reloads the banner and initialises the face SDK with an empty map. Its
        // callback starts the code scanner without checking the reply, so scanning restarts on
        // every resume.
        Map<String, String> map = new HashMap<String, String>();
        WxPayFace.getInstance().initWxpayface(PortActivity1.this, map, new IWxPayfaceCallback() {
            @Override
            public void response(Map info) throws RemoteException {
                scan();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 获取图片数据
     */
    private void initNetBanner() {

        // Asks for the wx advertising images with method mch_adData, signed over store_id, type
        // and nonce_str.
        JSONObject object = new JSONObject();
        try {
            object.put("appid", appid1);
            object.put("method", "mch_adData");

            JSONObject data = new JSONObject();
            //data
            data.put("store_id", sid);
            data.put("type", "wx");
            data.put("nonce_str", nonce_str);
            object.put("data", data);
            Map<String, String> map = new HashMap<>();
            map.put("store_id", "" + sid);
            map.put("type", "wx");
            map.put("nonce_str", nonce_str);
            object.put("sign", SignUtil.getSign(map, key));

        } catch (JSONException e) {
            Log.d("txx", "JSONException:" + e);
        }

        LoadData.lodajson2(this, "", object, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onSuccess(JSONObject object) {
                // On code 100 the five image fields are passed in order as URLs, null ones
                // included. Other codes and network errors show a toast.
                Banner banner = new Gson().fromJson(String.valueOf(object), Banner.class);
                if (banner.getCode() == 100) {
                    String[] strings = new String[5];
                    strings[0] = banner.getData().getImage1();
                    strings[1] = banner.getData().getImage2();
                    strings[2] = banner.getData().getImage3();
                    strings[3] = banner.getData().getImage4();
                    strings[4] = banner.getData().getImage5();
                    List<String> imageList = new ArrayList<>();
                    for (int i = 0; i < strings.length; i++) {
                        imageList.add(strings[i]);
                    }
                    banner_port.setImagesUrl(imageList);
                } else {
                    showToast(banner.getMsg());
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                showToast("请求服务器失败" + error);
                Log.d("txx", "error:" + error.getMessage());
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onPreStart() {

            }
        });


    }

    /**
     * 调用支付码方法
     */
    private void scan() {

        // The SDK reports each scanned code here. With an empty pay field the code is written to
        // the serial port; otherwise auto_pay is sent on the UI thread with the amount copied into
        // result.
        WxPayFace.getInstance().startCodeScanner(new IWxPayfaceCallback() {
            @Override
            public void response(Map info) {
                // A reply without code_msg, such as an error or a timeout, has no code to use.
                if (info == null || info.get("code_msg") == null) {
                    return;
                }

                String return_code = (String) info.get("return_code");
                String return_msg = (String) info.get("return_msg");
                String code_msg = (String) info.get("code_msg");
                result = pay.getText().toString();
                content = code_msg;

                if (result==null||result.equals("")){
                    byte[] sendData = content.getBytes();
                    boolean success = mSerialPortManager.sendBytes(sendData);
                    Log.i("txx", "onSend: sendBytes = " + success);
                }else {
                    runOnUiThread(() -> newRequestToGathering());
                }


                String resultString = "" + "startCodeScanner, " + "return_code : " + return_code + " " +
                        "return_msg : " + return_msg + " " + "code_msg: " + code_msg;
                Log.d("txx", "resultString:" + resultString);
                if (code_msg == null || !code_msg.equals(content)) {
                    return;
                }
            }
        });


    }

    /**
     * 用正则表达式提取字符串中的所有数字（整数和小数）并依次拼接
     */
    public String checkNum(String str) {
        // Joins every number found, in order, with nothing between them: "a1.5b20" gives "1.520".
        // Text without digits gives an empty string, which Float.parseFloat rejects.
        StringBuilder stringBuilder = new StringBuilder();
        Pattern patt = Pattern.compile("(\\d+(\\.\\d+)?)");
        Matcher mat = patt.matcher(str);
        while (mat.find()) {
            stringBuilder.append("" + mat.group());
        }
        return stringBuilder.toString();
    }

    /**
     * initPermission
     */
    private void initPermission() {
        // Only permissions not yet granted are requested, under request code 123.
        // onRequestPermissionsResult ignores the answer, so the screen runs on whether or not they
        // are granted.
        String permissions[] = {
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
        };

        ArrayList<String> toApplyList = new ArrayList<String>();

        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
                toApplyList.add(perm);
                // 进入到这里代表没有权限.

            }
        }
        String tmpList[] = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 123);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    // ================== 初始化参数设置开始 ==========================
    /**
     * 发布时请替换成自己申请的appId appKey 和 secretKey。注意如果需要更换请整体更换
     */
    private String appId = "YOUR_APP_ID";

    /**
     * Passed with secretKey to setApiKey and to InitConfig.
     */
    private String appKey = "YOUR_API_KEY";

    private String secretKey = "YOUR_SECRET_KEY";

    // TtsMode.MIX; 离在线融合，在线优先； TtsMode.ONLINE 纯在线； 没有纯离线
    private TtsMode ttsMode = TtsMode.ONLINE;

    // 离线资源文件所在目录
    private static final String TEMP_DIR = "/sdcard/baiduTTS";


    /**
     * Offline model files. They are checked for readability only in MIX mode, so with the ONLINE
     * mode set below they are not used.
     */
    private static final String TEXT_FILENAME = TEMP_DIR + "/" + "bd_etts_text.dat";
    private static final String MODEL_FILENAME = TEMP_DIR + "/"
            + "bd_etts_common_speech_m15_mand_eng_high_am-mix_v3.0.0_20170505.dat";

    /**
     * Created in initTTs, used by speak and released in onDestroy. speak does nothing while it is
     * null.
     */
    protected SpeechSynthesizer mSpeechSynthesizer;

    /**
     * Set in setData before initTTs hands it to the speech listener.
     */
    protected Handler mainHandler;

    /**
     * 初始化引擎，需要的参数均在InitConfig类里
     */
    private void initTTs() {
        // ttsMode is ONLINE, so the MIX branches that check offline files and authorisation are
        // skipped and the engine runs online.
        boolean isMix = ttsMode.equals(TtsMode.MIX);
        if (isMix) {
            // 检查2个离线资源是否可读
            boolean isSuccess = checkOfflineResources();
            if (!isSuccess) {
                return;
            } else {
                Log.d("txx", "离线资源存在并且可读, 目录："+TEMP_DIR);
            }
        }
        UiMessageListener ttl = new UiMessageListener(mainHandler);
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(this);
        mSpeechSynthesizer.setSpeechSynthesizerListener(ttl);
        // Each setup call returns a code. checkResult only logs a nonzero code, so a failed step
        // does not stop the remaining setup.
        int result = mSpeechSynthesizer.setAppId(appId);
        checkResult(result, "setAppId");
        result = mSpeechSynthesizer.setApiKey(appKey, secretKey);
        checkResult(result, "setApiKey");
        if (isMix) {
            // 检查离线授权文件是否可读
            boolean isSuccess = checkAuth();
            if (!isSuccess) {
                return;
            }
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, TEXT_FILENAME);
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, MODEL_FILENAME);
        }

        // 发声人选择
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER,"0");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");
        // 设置Mix模式的合成策略
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);


        // 初始化tts
        Map<String, String> params = new HashMap<>();
        if (isMix) {
            // 合成引擎的模型文件设置
            params.put(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, TEXT_FILENAME);
            params.put(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, MODEL_FILENAME);
        }
        InitConfig initConfig = new InitConfig(appId, appKey, secretKey, ttsMode, params, ttl);
        // When AutoCheck sends a message with what 100, its debug text is logged; other messages
        // are ignored.
        AutoCheck.getInstance(getApplicationContext()).check(initConfig, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    AutoCheck autoCheck = (AutoCheck) msg.obj;
                    synchronized (autoCheck) {
                        String message = autoCheck.obtainDebugMessage();
                        Log.w("AutoCheckMessage", message);
                    }
                }
            }
        });
        result = mSpeechSynthesizer.initTts(ttsMode);
        checkResult(result, "initTts");
    }

    /**
     * True only when both offline files can be read; the first unreadable file returns false.
     */
    private boolean checkOfflineResources() {
        final String[] filenames = {TEXT_FILENAME, MODEL_FILENAME};
        for (String path : filenames) {
            File f = new File(path);
            if (!f.canRead()) {
                return false;
            }
        }
        return true;
    }


    private void checkResult(int result, String method) {
        if (result != 0) {
            Log.d("txx", "error code :" + result + " method:" + method + ", 错误码文档:http://yuyin.baidu.com/docs/tts/122 ");
        }
    }

    /**
     * Used only in MIX mode. A failed auth stops initTTs before the offline model paths are set.
     */
    private boolean checkAuth() {
        AuthInfo authInfo = mSpeechSynthesizer.auth(ttsMode);
        if (!authInfo.isSuccess()) {
            authInfo.getTtsError().getDetailMessage();
            return false;
        } else {
            Log.d("txx", "验证通过，离线正式授权文件存在。");
            return true;
        }
    }

    /**
     * 播报文本
     */
    private String TEXT;



    /**
     * Builds the announcement from the pay type and the amount text. "wx" with "12.50" gives
     * "微信收款12.50元"; any other type uses the other wording with the same amount.
     */
    private void speak(String payType, String money) {
        if (mSpeechSynthesizer == null) {
            return;
        }
        if (payType.equals("wx")) {
            TEXT = "微信收款" +money+"元";
        }else {
            TEXT = "支付宝收款"+money+"元";

        }
        int result = mSpeechSynthesizer.speak(TEXT);
        checkResult(result, "speak");
    }


    /**
     * 把按键事件交给扫码枪处理
     *
     * @param event 按键事件
     * @return 事件是否已被扫码枪消费
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events go to the scan gun. Codes 0 to 6, which include KEYCODE_BACK (4),
        // go straight to normal dispatch, so the scan gun never takes them. Any other key is
        // consumed when the scan gun reports it may be scanning.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            Log.d("txx", "keyCode:" + keyCode);
            if (keyCode <= 6) {
                return super.dispatchKeyEvent(event);
            }
            if (mScanGun.isMaybeScanning(keyCode, event)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Amount text in yuan, copied from the pay field when a payment starts. It is cleared to ""
     * after an auto_pay success or failure and after a paid order query.
     */
    private String result="";

    /**
     * Scratch strings used while parsing serial data.
     */
    private String amountText;
    private String amountStr;

    /**
     * 刷卡收款函数
     */
    private void newRequestToGathering() {

        // Charges a payment code with auto_pay, signed over total, authCode and nonce_str. isDone
        // goes false before the request, so the progress thread below runs until a callback sets
        // it true.
        isDone = false;
        JSONObject object = new JSONObject();
        try {
            object.put("appid", appid1);
            object.put("method", "auto_pay");

            JSONObject data = new JSONObject();
            // Same yuan-to-fen conversion as in Pay(), so "0.01" is sent as "1". The same rule
            // holds: result must be a decimal string, else nothing is sent.
            BigDecimal bigDecimal = new BigDecimal(result);
            BigDecimal setScale = bigDecimal.setScale(2,BigDecimal.ROUND_HALF_UP);
            double doubleValue = setScale.doubleValue();
            DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
            String total = decimalFormat.format(doubleValue * 100);

            data.put("total", total);
            data.put("authCode", content);
            data.put("nonce_str", nonce_str);
            object.put("data", data);
            Map<String, String> map = new HashMap<>();// hashmap 无序
            map.put("total", total);
            map.put("authCode", content);
            map.put("nonce_str", nonce_str);
            object.put("sign", SignUtil.getSign(map, key));
        } catch (Exception e) {
            Log.d("txx", "e:" + e);
            e.printStackTrace();
            return;
        }


        // For code 100, status 0 shows the failure dialog; 1 announces, prints and shows the
        // success dialog; 3 or 4 start QueryRunner to poll out_trade_no. A non-100 code closes the
        // dialog and shows the server message.
        LoadData.lodajson2(this, "", object, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onPreStart() {
                payDialog.dismiss();

                isDone = true;
            }

            @Override
            public void onSuccess(JSONObject object) {
                newScavengingGatheringBean = GsonUtil.JsonObjToClsObj(object, NewScavengingGatheringBean.class);
                NewScavengingGatheringBean.DataBean data = newScavengingGatheringBean.getData();
                if (newScavengingGatheringBean.getCode() == 100) {
                    // The order number is stored app-wide before the status is handled.
                    MyApplication.setOrderNo(data.getOut_trade_no());
                    switch (data.getStatus()) {
                        case 0:
                            payDialog.dismiss();
                            isDone = true;
                            Log.i("txx", "支付失败: "+object);

                            payFailDialog.setData(data.getPayType(), "", data.getOut_trade_no());
                            payFailDialog.show();
                            pay.getText().clear();
                            result="";
                            break;
                        case 1:
                            payDialog.dismiss();
                            // The announcement uses the amount that was sent, from result, while
                            // the success dialog shows total from the reply.
                            speak(data.getPayType(), result);
                            pay.getText().clear();
                            isDone = true;

                            noticeDialog.setData(data.getPayType(), data.getTotal() + "", data.getOut_trade_no());
                            noticeDialog.show();

                            // Prints one copy here, whereas Pay() prints amount copies.
                            if (sharedUtil.getFlag()) {
                                Prints.print();
                                Prints.getPrint(PortActivity1.this, data);
                            }
                            result="";

                            break;
                        // Statuses 3 and 4 reset isFukuan and start a polling thread; each such
                        // reply starts another thread.
                        case 3:
                            out_trade_no = data.getOut_trade_no();
                            isFukuan = false;
                            new Thread(new QueryRunner()).start();
                            break;
                        case 4:
                            out_trade_no = data.getOut_trade_no();
                            isFukuan = false;
                            new Thread(new QueryRunner()).start();
                            break;
                    }
                } else {
                    payDialog.dismiss();
                    String msg = newScavengingGatheringBean.getMsg();
                    Toast.makeText(PortActivity1.this, msg, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(VolleyError error) {
                payDialog.dismiss();
                isDone = true;
                // A network error closes the dialog and stops the progress thread; the payment
                // code is not sent again.
                Toast.makeText(PortActivity1.this, PortActivity1.this.getResources().getString(R.string.request_wxzf_failed) + error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                payDialog.dismiss();
                isDone = true;
                Log.i("txx", "onFinish: ");
            }

        });
        // The new dialog is registered for the chaoshi timeout callback before it is shown.
        Handler handler = new Handler();
        payDialog = new PayDialog(this);
        payDialog.setChaoSHi(this);
        payDialog.show();

        // Progress thread. While isDone is false, it posts the next step number to the dialog icon
        // every 4 s: steps 0, 1 and 2 at 0 s, 4 s and 8 s. It ends on the first check after isDone
        // turns true.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                while (true) {
                    if (!isDone) {
                        final int finalI = i;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isDone == false) {
                                    payDialog.setIcon(finalI);
                                }
                            }
                        });
                        try {
                            Thread.sleep(4000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        i++;
                    } else {
                        return;
                    }

                }

            }
        }).start();
    }

    /**
     * Timeout callback from PayDialog. It only closes the dialog, so the request and the progress
     * thread keep running until a callback sets isDone.
     */
    @Override
    public void chaoshi() {
        payDialog.dismiss();
    }

    /**
     * Polls the order every 4 seconds on its own thread until isFukuan becomes true.
     * newToSearchOrderStatus sets it on a paid or failed order, on a reply it does not accept or
     * on a failed request, and onDestroy sets it when the screen closes.
     * Nothing runs when out_trade_no is null.
     */
    private class QueryRunner implements Runnable {
        @Override
        public void run() {

            if (out_trade_no != null) {
                while (true) {
                    if (isFukuan == false) {
                        try {
                            if (isOne == false) {
                                Thread.sleep(4000);
                            } else {
                                Thread.sleep(4000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            newToSearchOrderStatus();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }

                }
            }
        }
    }

    /**
     * 补单
     *
     * @throws JSONException
     */
    private void newToSearchOrderStatus() throws JSONException {
        // Order query with method wx_orderResult for out_trade_no, signed with a constant nonce
        // instead of nonce_str. The request is sent only while polling has not been stopped.
        isOne = true;
        JSONObject object = new JSONObject();
        object.put("appid", appid1);
        object.put("method", "wx_orderResult");

        JSONObject data = new JSONObject();
        data.put("out_trade_no", out_trade_no);
        String fixedNonce = "5d0b360f1ceee";
        data.put("nonce_str", fixedNonce);
        object.put("data", data);
        Map<String, String> map = new HashMap<>();
        map.put("out_trade_no", out_trade_no);
        map.put("nonce_str", fixedNonce);
        object.put("sign", SignUtil.getSign(map, key));
        if (isFukuan == false) {
            LoadData.lodajson2(this, "", object, new LoadData.ApiRequestCallBack1() {
                @Override
                public void onPreStart() {

                }

                @Override
                public void onSuccess(JSONObject object) {
                    // Replies are ignored once the screen is finishing. A reply is accepted only
                    // when its msg is the exact success text. Then status 1 stops polling,
                    // announces result and prints; status 4 stops polling; any other status, or
                    // null data, lets polling go on.
                    if (!PortActivity1.this.isFinishing() && PortActivity1.this != null) {
                        newQueryOrderBean = new Gson().fromJson(String.valueOf(object), NewQueryOrderBean.class);
                        Log.d("txx","查询订单："+object);
                        PortActivity1.this.data = newQueryOrderBean.getData();

                        if (newQueryOrderBean.getMsg().equals("查询成功")) {
                            if (PortActivity1.this.data != null) {
                                if (PortActivity1.this.data.getStatus() == 1) {
                                    isFukuan = true;
                                    String payType = PortActivity1.this.data.getPayType();
                                    // result still holds the amount from the auto_pay call that
                                    // started polling, unless another payment has changed it
                                    // since.
                                    speak(payType,result);

                                    if (sharedUtil.getFlag()) {
                                        Prints.print();
                                        Prints.getPrint(PortActivity1.this, PortActivity1.this.data);
                                    }
                                    result="";
                                } else if (PortActivity1.this.data.getStatus() == 4) {
                                    isFukuan = true;
                                    Log.d("txx","支付失败");
                                }
                            }


                        } else {
                            isFukuan = true;
                            String msg = newQueryOrderBean.getMsg();
                            Toast.makeText(PortActivity1.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    // A network failure ends polling for this order.
                    isFukuan = true;
                    Toast.makeText(PortActivity1.this, "请求查询订单服务器失败", Toast.LENGTH_SHORT).show();
                }


                @Override
                public void onFinish() {
                }


            });


        }
    }

    /**
     * Creates the dialog on first use and shows it only if it is hidden, so repeated calls show it
     * once.
     */
    protected void showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * Does nothing if showLoading has never run.
     */
    protected void hideLoading() {
        if (mLoadingDialog == null) {
            return;
        }
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Static, so the copy count set here is shared by every instance and outlives a recreated
     * screen.
     */
    public static void setPrintAmount(int t) {
        amount = t;
    }
    /**
     * 打印
     */
    private void printing(Pay.DataBean data) {
        // Prints the receipt message, a barcode of the order number, the confirmation part and two
        // line feeds, in that order. With the ticket printer off, only a toast is shown, and not
        // even that while the screen is finishing.
        if (isprintticket){
            printingUtis.PrintingBitem(GetPrintingMsgUtils.getPrintingMsgUtils(this,data));
            printingUtis.barCode(data.getOut_trade_no());
            printingUtis.PrintingBitem(GetPrintingMsgUtils.getConfirm(this));
            printingUtis.lF();
            printingUtis.lF();
        }else {
            if (!this.isFinishing()){
                Toast.makeText(this, getResources().getString(R.string.open_printerfirst), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
