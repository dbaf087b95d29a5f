/*
 * Bridges payment codes to a device on a serial port. A tap asks the WxPayFace SDK for rawdata,
 * sends it to the server for authinfo, then runs face recognition and writes prefix + face_code +
 * suffix to the output port. Codes can also come from a scan head on /dev/ttyACM0, polled every
 * 200 ms once a command reply arms it, or from the SDK code scanner started in onResume. Both scan
 * paths write to the same SerialPortManager. The order in onCreate matters: initScan creates the
 * handler that openSweepcode posts to, and setData loads the settings that openPort reads.
 */
package com.example.eightfacepayment.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import android_serialport_api.SerialPort;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.bean.Authinfo;
import com.example.eightfacepayment.bean.Banner;
import com.example.eightfacepayment.utils.CharacterUtils;
import com.example.eightfacepayment.utils.LoadData;
import com.example.eightfacepayment.utils.LoadingDialog;
import com.example.eightfacepayment.utils.SharedUtil;
import com.example.eightfacepayment.utils.SignUtil;
import com.google.gson.Gson;
import com.kongqw.serialportlibrary.Device;
import com.kongqw.serialportlibrary.SerialPortManager;
import com.kongqw.serialportlibrary.listener.OnOpenSerialPortListener;
import com.kongqw.serialportlibrary.listener.OnSerialPortDataListener;
import com.recker.flybanner.FlyBanner;
import com.tencent.wxpayface.IWxPayfaceCallback;
import com.tencent.wxpayface.WxPayFace;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 串口的Activity
 */
public class PortActivity extends AppCompatActivity implements OnOpenSerialPortListener {

    /**
     * Read from SharedUtil and used only for the output port; the scan head is always opened at a
     * fixed 9600.
     */
    private int baud;//波特率
    /**
     * Created in openPort and set to null in onDestroy; the face-code path, the scan-head loop and
     * the SDK scanner all write through its sendBytes.
     */
    private SerialPortManager mSerialPortManager;
    private FlyBanner banner_port;
    private TextView face_port;
    private TextView out_port;
    /**
     * authinfo and the appid, mch_id, sub_mch_id and store_id fields below are filled from a
     * successful authinfo reply in getAuthinfo, then passed to getWxpayfaceCode in
     * doFaceRecognize.
     */
    private String authinfo;
    /**
     * Set by the getRawdata callback; getAuthinfo sends it to the server and includes it in the
     * signature.
     */
    private String rawdata;
    private String appid;
    private String mch_id;
    private String sub_mch_id;
    private String store_id;
    /**
     * openid and face_code are taken from the getWxpayfaceCode reply; only face_code is written to
     * the port.
     */
    private String openid;
    private String face_code;
    private SharedUtil sharedUtil;
    /**
     * Generated once in setData, so every request from this activity instance reuses the same
     * 13-character value.
     */
    private String nonce_str;
    /**
     * Store id from preferences; it goes into the JSON body as a number and into the signed map as
     * its decimal string.
     */
    private int sid;
    /**
     * The appid from preferences, used in request envelopes; appid without the suffix is the one
     * returned by the server.
     */
    private String appid1;
    private String key;
    /**
     * The prefix and suffix wrap every face code and scan-head code before it is sent; the SDK
     * scanner path sends its code without them.
     */
    private String qianzhui;//前缀
    private String houzhui;//后缀
    /**
     * Last text sent by the scan-head loop or the SDK scanner; the loop only forwards a read whose
     * text differs from it.
     */
    private String content;
    /**
     * 串口
     */
    private SerialPort mScanSerialPort = null;
    /**
     * Written on the Fast-Pay handler thread when the scan head returns the expected reply, then
     * read and cleared on the scanService thread; volatile makes each thread see the other's
     * writes.
     */
    private volatile boolean canScan;


    /**
     * 线程池，只需要一个线程去一直读取条码信息即可
     */
    private ScheduledExecutorService scanService = Executors.newScheduledThreadPool(1);
    /**
     * Bound to the Fast-Pay HandlerThread; created in initScan before any return there, and its
     * looper is quit in onDestroy.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_port);
        initUI();//初始化控件
        // Must run before openSweepcode, which posts to mHandler; setData must run before
        // openPort, which reads sharedUtil and baud.
        initScan();//初始化串口
        setData();
        setListener();
        openSweepcode();//绑定串口
        openPort();
    }

    /**
     * 初始化控件
     */
    private void initUI() {
        face_port = findViewById(R.id.face_port);
        out_port = findViewById(R.id.out_port);
        banner_port = findViewById(R.id.banner_port);
    }

    /**
     * 添加数据
     */
    private void setData() {
        sharedUtil = SharedUtil.getShare(this);
        baud = sharedUtil.getBaud();
        qianzhui = sharedUtil.getQian();
        houzhui = sharedUtil.getHou();
        appid1 = sharedUtil.getAppId();
        sid = sharedUtil.getStoreId();
        nonce_str = CharacterUtils.getRandomString(13);
        key = sharedUtil.getKey();
    }

    /**
     * 添加监听
     */
    private void setListener() {
        // Returning true consumes the long press, so the face-pay click does not also fire; the
        // long press swaps the face button for the exit button.
        face_port.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                face_port.setVisibility(View.GONE);
                out_port.setVisibility(View.VISIBLE);
                return true;
            }
        });
        face_port.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取rawdata
                getRawdata();
            }
        });
        out_port.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves for MainActivity; finishing triggers onDestroy, which closes both ports
                // and releases the SDK.
                startActivity(new Intent(PortActivity.this, MainActivity.class));
                finish();
            }
        });
    }

    /**
     * 获取rawdata，成功后请求authinfo
     */
    private void getRawdata() {
        WxPayFace.getInstance().getWxpayfaceRawdata(new IWxPayfaceCallback() {
            @Override
            public void response(Map info) throws RemoteException {
                // The SDK callback may arrive off the main thread, so the toast and getAuthinfo,
                // which shows a dialog, are posted with runOnUiThread.
                if (info == null) {
                    new RuntimeException("调用返回为空").printStackTrace();
                    return;
                }
                String return_code = (String) info.get("return_code");
                String return_msg = (String) info.get("return_msg");
                Log.d("txx", "getRawdata:" + info);
                // The toast does not end the method; the check below returns for the same failure.
                if (!"SUCCESS".equals(return_code)) {
                    //返回失败的处理
                    runOnUiThread(() -> showToast(return_msg));
                }
                rawdata = (String) info.get("rawdata");
                // Continues only when return_code is SUCCESS and rawdata is present.
                if (!"SUCCESS".equals(return_code) || rawdata == null || return_code == null) {
                    new RuntimeException("调用返回非成功信息," + "return_msg:" + return_msg + "   ").printStackTrace();
                    return;
                }


                //需要获取authinfo接口
                runOnUiThread(() -> getAuthinfo());
            }
        });

    }

    /**
     * 1获取authinfo
     */
    private void getAuthinfo() {
        // The loading dialog is closed in both onSuccess and onFailure.
        showLoading();
        //调authinfo的接口
        JSONObject json = new JSONObject();
        JSONObject dataJson;
        try {
            // Envelope: appid, method and a data object. The sign is computed over the same three
            // data fields as strings, e.g. store_id 12 is signed as "12".
            json.put("appid", appid1);
            json.put("method", "wx_faceAuthInfo");
            dataJson = new JSONObject();
            dataJson.put("store_id", sid);
            dataJson.put("rawdata", rawdata);
            dataJson.put("nonce_str", nonce_str);
            json.put("data", dataJson);
            Map<String, String> map = new HashMap<>();
            map.put("store_id", "" + sid);
            map.put("rawdata", rawdata);
            map.put("nonce_str", nonce_str);
            json.put("sign", SignUtil.getSign(map, key));
        } catch (JSONException e) {
            Log.d("txx", "JSONException:" + e);
        }

        LoadData.lodajson2(PortActivity.this, "", json, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onPreStart() {

            }

            @Override
            public void onSuccess(JSONObject object) {
                hideLoading();
                // The whole reply is parsed into Authinfo; code 100 counts as success, and any
                // other code shows the server's msg.
                Authinfo authinfoBean = new Gson().fromJson(String.valueOf(object), Authinfo.class);
                if (authinfoBean.getCode() == 100) {
                    authinfo = authinfoBean.getData().getAuth_info();
                    mch_id = authinfoBean.getData().getMch_id();
                    store_id = authinfoBean.getData().getStore_id();
                    appid = authinfoBean.getData().getAppid();
                    sub_mch_id = authinfoBean.getData().getSub_mch_id();
                    // Recognition starts only after the server's ids and authinfo have been stored
                    // in the fields above.
                    doFaceRecognize();

                } else {
                    Toast.makeText(PortActivity.this, authinfoBean.getMsg(), Toast.LENGTH_SHORT).show();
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


        });


    }

    /**
     * 2调用人脸方法
     */
    private void doFaceRecognize() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appid", appid);
        params.put("mch_id", mch_id);
        params.put("sub_mch_id", sub_mch_id);
        params.put("store_id", store_id);
        params.put("face_code_type", "1"); //face_code条码类型
        params.put("face_authtype", "FACEPAY");    //刷脸类型，FACEPAY
        // The authinfo returned by the server is passed to the SDK together with the server's
        // appid, mch_id, sub_mch_id and store_id.
        params.put("authinfo", authinfo);
        params.put("ask_face_permit", "0");
        params.put("ask_ret_page", "1");
        params.put("ignore_update_pay_result", "1");
        WxPayFace.getInstance().getWxpayfaceCode(params, new IWxPayfaceCallback() {
            public void response(Map info) throws RemoteException {
                if (info == null) {
                    new RuntimeException("调用返回为空").printStackTrace();
                    return;
                }
                Log.d("txx", "map:" + info);
                String return_code = (String) info.get("return_code");
                String return_msg = (String) info.get("return_msg");
                if (!"SUCCESS".equals(return_code)) {
                    //返回失败的处理
                    runOnUiThread(() -> showToast(return_msg));
                }
                face_code = (String) info.get("face_code");//人脸信息
                openid = (String) info.get("openid");//用户id
                String sub_openid = null;
                if (info.get("sub_openid") != null) {
                    sub_openid = info.get("sub_openid").toString();
                }

                int telephone_used = -1;

                int underage_state = -1;
                // Each of these stays -1 when its key is missing, and is otherwise parsed from the
                // value's string form.
                if (info.get("telephone_used") != null) {
                    telephone_used = Integer.parseInt(info.get("telephone_used").toString());
                }
                if (info.get("underage_state") != null) {
                    underage_state = Integer.parseInt(info.get("underage_state").toString());
                }

                // Sends only when return_code is SUCCESS and both face_code and openid are
                // non-null; an empty face_code also stops here.
                if (!"SUCCESS".equals(return_code) || face_code == null || openid == null || return_code == null) {
                    new RuntimeException("调用返回非成功信息," + "return_msg:" + return_msg + "   ").printStackTrace();
                    return;
                }
                if (TextUtils.isEmpty(face_code)) {
                    return;
                }
                //将得到的face_code发送过去
                byte[] sendBytes = (qianzhui + face_code + houzhui).getBytes();
                // The frame is prefix + code + suffix in the default charset, e.g. prefix "A",
                // face_code "123" and suffix "#" give the bytes of "A123#".
                mSerialPortManager.sendBytes(sendBytes);
            }
        });
    }

    /**
     * 打开串口
     */
    private void openPort() {

        Device device = null;
        try {
            // Takes the first stored device. Any exception, such as an empty list, leaves device
            // null, so the activity finishes without opening a port.
            device = sharedUtil.getDevice().get(0);
        } catch (Exception e) {
            Log.d("txx", "e1:" + e);
        }

        if (device == null) {
            finish();
            return;
        }

        // The result of openSerialPort arrives through this activity's onSuccess or onFail;
        // received bytes are only shown as a toast.
        mSerialPortManager = new SerialPortManager();
        // 设置监听，发送数据
        mSerialPortManager.setOnOpenSerialPortListener(this)
                .setOnSerialPortDataListener(new OnSerialPortDataListener() {
                    @Override
                    public void onDataReceived(final byte[] bytes) {
                        PortActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Bytes are decoded with the default charset just to display them.
                                showToast(String.format("接收\n%s", new String(bytes)));

                            }
                        });
                    }

                    @Override
                    public void onDataSent(byte[] bytes) {
                        PortActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                })
                .openSerialPort(device.getFile(), baud);
    }

    /**
     * 页面销毁后注意调用 releaseWxpayface 释放SDK资源。
     */
    @Override
    protected void onDestroy() {
        if (null != mSerialPortManager) {
            // Closed and set to null, so nothing else writes through this manager after teardown.
            mSerialPortManager.closeSerialPort();
            mSerialPortManager = null;
        }
        // Releases the face SDK started in onResume and stops its code scanner.
        WxPayFace.getInstance().releaseWxpayface(this);

        WxPayFace.getInstance().stopCodeScanner();
        // Stops the scan head's read loop and its command thread, then closes the scan head.
        scanService.shutdownNow();
        // mHandler is non-null here because initScan creates it before any early return.
        mHandler.getLooper().quit();
        try {
            if (null != mScanSerialPort) {
                mScanSerialPort.close();
            }
        } catch (Exception e) {
            Log.d("txx", "e:" + e);
        }
        super.onDestroy();
    }


    /**
     * 打开串口的回调
     *
     * @param device 串口设备信息
     */
    @Override
    public void onSuccess(File device) {
    }

    /**
     * 打开串口失败的回调
     *
     * @param device 串口设备信息
     * @param status 打开串口错误状态
     */
    @Override
    public void onFail(File device, OnOpenSerialPortListener.Status status) {
        // Only a missing read/write permission gets its own message; every other status shows the
        // generic open failure.
        switch (status) {
            case NO_READ_WRITE_PERMISSION:
                showDialog(device.getPath(), "没有读写权限");
                break;
            case OPEN_FAIL:
            default:
                showDialog(device.getPath(), "串口打开失败");
                break;
        }
    }

    private void showDialog(String title, String message) {
        // Not cancelable, so the only way out is the exit button, which finishes the activity.
        new AlertDialog.Builder(PortActivity.this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PortActivity.this.finish();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    private Toast mToast;

    /**
     * One Toast is reused, so each new message replaces the text shown instead of queuing behind
     * it; the application context is used.
     */
    private void showToast(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(this.getApplicationContext(), null, Toast.LENGTH_SHORT);
        }
        mToast.setText(text);
        mToast.show();
    }

    /**
     * 初始化串口
     */
    public void initScan() {
        //串口通信是个耗时操作, 起一个线程去操作
        HandlerThread handlerThread = new HandlerThread("Fast-Pay");
        // The thread must be started before getLooper returns a usable looper for the Handler.
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());

        // Opens /dev/ttyACM0 at 9600. If it is not both readable and writable, the method returns
        // before scheduling the read loop, so this activity never polls the scan head; the ttyACM1
        // branch does nothing.
        if (null == mScanSerialPort) {
            File pw = new File("/dev/ttyACM0");
            if (pw.canRead() && pw.canWrite()) {
                try {
                    mScanSerialPort = new SerialPort(pw, 9600, 0);
                } catch (Exception e) {
                    Log.d("txx", "e:" + e);
                }
            } else {
                File pw1 = new File("/dev/ttyACM1");
                if (pw1.canRead() && !pw1.canWrite()) {
                }
                return;
            }
        }

        // 开始循环读取扫码头返回的信息
        scanService.scheduleAtFixedRate(() -> {
            // Polling does nothing until openSweepcode's command reply has armed the head.
            if (!canScan) {
                return;
            }
            InputStream inputStream;
            try {
                inputStream = mScanSerialPort.getInputStream();
                if (inputStream == null) {
                    return;
                }
                StringBuilder sb = new StringBuilder();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader((inputStream)));
                // Reads only while data is already buffered, so a poll never waits on the port.
                // readLine strips line endings and the lines are joined with no separator, e.g.
                // "12\r\n34\r\n" becomes "1234".
                while (bufferedReader.ready()) {
                    sb.append(bufferedReader.readLine());
                }
                if (TextUtils.isEmpty(sb)) {
                    return;
                }
                Log.i("txx", "读取扫码头的信息:" + sb.toString());
                // 开始读取扫码信息
                if (sb.toString() != null && !sb.toString().equals(content)) {
                    // The stored content includes the prefix and suffix, and those same bytes are
                    // what is sent.
                    content = qianzhui + sb.toString()+houzhui;//拼接好之后再保存和转发
                    if (TextUtils.isEmpty(content)) {
                        Log.i("txx", "onSend: 发送内容为 null");
                        return;
                    }
                    byte[] sendBytes = content.getBytes();//将其转成字节类型
                    Log.i("txx", "onSend: sendBytes = " + mSerialPortManager.sendBytes(sendBytes));
                    // Disarmed until the next command reply matches.
                    canScan = false;
                    // Armed again, so the scan head reads the next code as well.
                    openSweepcode();
                }
            } catch (Exception e) {
                Log.d("txx", "e:" + e);
            }
        }, 200, 200, TimeUnit.MILLISECONDS);
    }

    /**
     * Reopens /dev/ttyACM0, then writes a fixed hex command on the handler thread and reads up to
     * 7 bytes back. canScan becomes true only when those 7 bytes, hex-encoded, equal the fixed
     * expected string; a shorter read leaves zero bytes in the buffer.
     */
    public void openSweepcode() {
        File pw = new File("/dev/ttyACM0");
        if (pw.canRead() && pw.canWrite()) {
            try {
                // Reopens the same device and replaces the SerialPort opened before, closing that one.
                if (null != mScanSerialPort) {
                    mScanSerialPort.close();
                }
                mScanSerialPort = new SerialPort(pw, 9600, 0);
            } catch (Exception e) {

            }

            // Runs on the Fast-Pay thread, so the blocking read does not stall the caller, which
            // may be the scanService thread.
            mHandler.post(() -> {
                try {
                    OutputStream outputStream = mScanSerialPort.getOutputStream();
                    char[] data = "7E000801000201ABCD".toCharArray();
                    outputStream.write(Hex.decodeHex(data));
                    outputStream.flush();
                    InputStream inputStream = mScanSerialPort.getInputStream();
                    //16进制接收
                    StringBuilder stringBuilder = new StringBuilder();
                    byte[] reads = new byte[7];
                    inputStream.read(reads);
                    if ("02000001003331".equals(stringBuilder.append(Hex.encodeHex(reads)).toString())) {
                        canScan = true;
                    }
                } catch (Exception e) {
                    Log.d("txx", "e:" + e);
                }
            });
            mHandler.sendEmptyMessageDelayed(1, 5000);
        } else {
            File pw1 = new File("/dev/ttyACM1");
            if (pw1.canRead() && !pw1.canWrite()) {
            }
            return;
        }
    }

    /**
     * 初始化刷脸SDK，初始化完成后开始扫码。
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume: reloads the banner and initializes the SDK again, and scan starts
        // from the init callback whatever the reply map holds.
        initNetBanner();
        Map<String, String> params = new HashMap<String, String>();
        WxPayFace.getInstance().initWxpayface(this, params, new IWxPayfaceCallback() {
            @Override
            public void response(Map map) throws RemoteException {
                scan();
            }
        });


    }

    /**
     * 获取广告栏
     */
    private void initNetBanner() {
        // Same signed envelope as getAuthinfo, with method mch_adData and type "wx".
        JSONObject json = new JSONObject();
        JSONObject dataJson;
        try {
            json.put("appid", appid1);
            json.put("method", "mch_adData");
            dataJson = new JSONObject();
            dataJson.put("store_id", sid);
            dataJson.put("type", "wx");
            dataJson.put("nonce_str", nonce_str);
            json.put("data", dataJson);

            Map<String, String> map = new HashMap<>();
            map.put("store_id", sid + "");
            map.put("type", "wx");
            map.put("nonce_str", nonce_str);
            json.put("sign", SignUtil.getSign(map, key));
        } catch (JSONException e) {
            Log.d("txx", "JSONException:" + e);
        }

        LoadData.lodajson2(this, "", json, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onPreStart() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Banner banner = new Gson().fromJson(String.valueOf(jsonObject), Banner.class);
                if (banner.getCode() == 100) {
                    // Copies the five image fields in order; null entries are added to the list as
                    // they are.
                    String[] array = new String[5];
                    array[0] = banner.getData().getImage1();
                    array[1] = banner.getData().getImage2();
                    array[2] = banner.getData().getImage3();
                    array[3] = banner.getData().getImage4();
                    array[4] = banner.getData().getImage5();
                    List<String> urlList = new ArrayList<String>();
                    for (int i = 0; i < array.length; i++) {
                        urlList.add(array[i]);
                    }
                    banner_port.setImagesUrl(urlList);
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


        });
    }

    private LoadingDialog mLoadingDialog;

    /**
     * Creates the dialog lazily and only once, and never shows it a second time while it is
     * visible.
     */
    protected void showLoading() {
        if (null == mLoadingDialog) {
            mLoadingDialog = new LoadingDialog(this);


        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }

    }

    protected void hideLoading() {
        // Safe to call before showLoading; it does nothing if no dialog exists or it is already
        // hidden.
        if (null == mLoadingDialog) {

            return;
        }
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 启动SDK扫码，将扫到的码通过串口发送。
     */
    private void scan() {
        // startCodeScanner后会调用IWxPayfaceCallback，callback中可以获取扫描到的code信息。
        WxPayFace.getInstance().startCodeScanner(new IWxPayfaceCallback() {
            public void response(Map info) throws RemoteException {
                // A reply without code_msg, such as an error or a timeout, has nothing to send.
                if (info != null && info.get("code_msg") != null) {
                    String return_code = (String) info.get("return_code");
                    String return_msg = (String) info.get("return_msg");
                    String code_msg = (String) info.get("code_msg");
                    // The code is sent without the prefix or suffix. Storing it in content also
                    // means the scan-head loop skips a read whose text equals it.
                    content=code_msg;
                    byte[] sendBytes = content.getBytes();//将其转成字节类型
                    Log.i("txx", "onSend: sendBytes = " + mSerialPortManager.sendBytes(sendBytes));
                    String resultString = "startCodeScanner, " + "return_code : " + return_code + " return_msg : " + return_msg + " code_msg: " + code_msg;
                    Log.d("txx", "resultString:" + resultString);
                    if (code_msg != null && code_msg.equals(content)) {
                    }
                }
            }
        });
    }

}
