/*
 * Runs a payment terminal in a docked mode that forwards face-payment codes and scanned QR text to
 * one TCP client on port 10000. On create it loads settings, requests banner image URLs from the
 * server, starts the listener thread, and opens the serial scan head. A tap on face_mode starts a
 * chain (getRawdata, getAuthinfo, doFaceRecognize, send), and each step starts only from the
 * previous step's success callback. QR text comes from either the serial poller scheduled in
 * initScan or the SDK code scanner started in onResume, and sendQR writes it to the same client.
 * The serial poller reads only while canScan is true, and openSweepcode sets that flag once the
 * scan head answers its command with the expected bytes.
 */
package com.example.eightfacepayment.activitys;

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

import com.android.volley.VolleyError;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.bean.Authinfo;
import com.example.eightfacepayment.bean.Banner;
import com.example.eightfacepayment.server.SendThread;
import com.example.eightfacepayment.utils.LoadData;
import com.example.eightfacepayment.utils.LoadingDialog;
import com.example.eightfacepayment.utils.PrintingUtis;
import com.example.eightfacepayment.utils.SharedUtil;
import com.example.eightfacepayment.utils.SignUtil;
import com.google.gson.Gson;
import com.recker.flybanner.FlyBanner;
import com.tencent.wxpayface.IWxPayfaceCallback;
import com.tencent.wxpayface.WxPayFace;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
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

public class DockingModeActivity1 extends Base1Activity {
    /**
     * Serial node for the scan head. If it is not both readable and writable, initScan returns
     * before scheduling the poller and openSweepcode opens nothing.
     */
    static String SCAN_HEAD = "/dev/ttyACM0"; // 扫码头串口
    private SerialPort mScanSerialPort = null;
    /**
     * Has one thread, which runs the serial poller every 200 ms. onDestroy shuts it down.
     */
    private ScheduledExecutorService scanService = Executors.newScheduledThreadPool(1);

    TextView face_mode;
    /**
     * True only when the stored print-ticket setting equals "1"; printingUtis is created only in
     * that case.
     */
    private boolean isprintticket = false;
    private PrintingUtis printingUtis;
    private TextView out_mode;
    private FlyBanner banner_mode;
    private SharedUtil sharedUtil;
    private int sid;
    private String appid1;
    /**
     * Used as nonce_str in both signed server requests and included in each signature; setData
     * assigns it once.
     */
    private String randomNum;
    private LoadingDialog mLoadingDialog;
    /**
     * Set by the getRawdata callback and read by getAuthinfo when it builds the auth request.
     */
    private String rawdata;
    /**
     * This field and the next four are filled from a successful auth response and passed to
     * getWxpayfaceCode, so they hold values only after getAuthinfo succeeds.
     */
    private String authinfo;
    private String appid;
    private String mch_id;
    private String store_id;
    private String secretkey;
    private String sub_mch_id;
    /**
     * face_code and openid are set in the doFaceRecognize callback, and send transmits face_code.
     */
    private String face_code;
    private String openid;

    private final String PARAMS_FACE_AUTHTYPE = "face_authtype";
    private final String PARAMS_APPID = "appid";
    private final String PARAMS_MCH_ID = "mch_id";
    private final String PARAMS_STORE_ID = "store_id";
    private final String PARAMS_AUTHINFO = "authinfo";

    /**
     * pc() binds serverSocket. socket holds the current client: it is replaced on each accept and
     * read by send and sendQR through getSocket.
     */
    private ServerSocket serverSocket;
    private Socket socket;
    /**
     * Holds the last QR text. The serial poller compares new reads against it to skip repeats, and
     * scan() overwrites it with each SDK result.
     */
    private String content;
    /**
     * volatile because openSweepcode's handler thread sets it and the poller thread reads and
     * clears it.
     */
    private volatile boolean canScan;
    /**
     * Bound to the "Fast-Pay" HandlerThread created in initScan; openSweepcode posts its serial
     * command work here.
     */
    private Handler mHandler;
    @Override
    protected void processLogic() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_docking_mode1);
        // Must run before initNetBanner, because the banner request reads appid1, sid, randomNum
        // and secretkey.
        setData();
        try {
            // The JSONException can only come from building the request JSON; the network result
            // arrives later in callbacks.
            initNetBanner();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setListener();
        pc();
        // initScan creates mHandler, and openSweepcode posts to it, so these two calls must stay
        // in this order.
        initScan();
        openSweepcode();
    }

    private void setData() {
        sharedUtil = SharedUtil.getShare(this);
        appid1 = sharedUtil.getAppId();
        banner_mode = findViewById(R.id.banner_mode);
        banner_mode.setVisibility(View.VISIBLE);
        face_mode = findViewById(R.id.face_mode);
        out_mode = findViewById(R.id.out_mode);
        sharedUtil = SharedUtil.getShare(this);
        // The null check comes before equals, and any value other than "1", including null, leaves
        // printing off.
        if (sharedUtil.getOpenPrintTicket() != null && sharedUtil.getOpenPrintTicket().equals("1")) {
            isprintticket = true;
            printingUtis = new PrintingUtis(this);
        } else {
            isprintticket = false;
        }
        randomNum = "5d0b360f1ceee";
        secretkey = sharedUtil.getKey();
        sid = sharedUtil.getStoreId();
    }

    private void setListener() {
        face_mode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press swaps the face button for the exit button.
                face_mode.setVisibility(View.GONE);
                out_mode.setVisibility(View.VISIBLE);
                return true;
            }
        });
        face_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the face-payment chain. Every later step runs from the success callback
                // of the step before it.
                getRawdata();

            }
        });
        out_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves docking mode. finish() triggers onDestroy, which releases the SDK and
                // closes the sockets and the serial port.
                startActivity(new Intent(DockingModeActivity1.this, MainActivity.class));
                finish();

            }
        });

    }

    private void getRawdata() {
        // The SDK callback may run off the UI thread, which is why the Toast below is posted with
        // runOnUiThread.
        WxPayFace.getInstance().getWxpayfaceRawdata(new IWxPayfaceCallback() {
            @Override
            public void response(Map map) throws RemoteException {
                if (map == null) {
                    new RuntimeException("调用返回为空").printStackTrace();
                    return;
                }
                String return_code = (String) map.get("return_code");
                String return_msg = (String) map.get("return_msg");
                Log.d("txx", "getRawdata:" + map);

                // On failure the message is shown, but rawdata is still assigned below. Only a
                // SUCCESS result with non-null rawdata continues.
                if (!"SUCCESS".equals(return_code)) {
                    runOnUiThread(() -> Toast.makeText(DockingModeActivity1.this, return_msg, Toast.LENGTH_SHORT).show());
                }
                DockingModeActivity1.this.rawdata = map.get("rawdata") != null ? map.get("rawdata").toString() : null;

                if ("SUCCESS".equals(return_code) && DockingModeActivity1.this.rawdata != null && return_code != null) {
                    try {
                        getAuthinfo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    new RuntimeException("调用返回非成功信息,return_msg:" + return_msg + "   ").printStackTrace();
                }
            }
        });
    }

    private void getAuthinfo() throws JSONException {
        // Can be called from the SDK callback thread, so the dialog is shown on the UI thread.
        runOnUiThread(() -> showLoading());

        // Request shape: {appid, method, data:{store_id, rawdata, nonce_str}, sign}.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appid", appid1);
        jsonObject.put("method", "wx_faceAuthInfo");
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("store_id", sid);
        jsonObject1.put("rawdata", rawdata);
        jsonObject1.put("nonce_str", randomNum);
        jsonObject.put("data", jsonObject1);
        // The signature covers the same three values placed in data, all as strings. For example,
        // sid 12 becomes "12" through the + "" concatenation.
        Map signParams = new HashMap();
        signParams.put("store_id", sid + "");
        signParams.put("rawdata", rawdata);
        signParams.put("nonce_str", randomNum);
        jsonObject.put("sign", SignUtil.getSign(signParams, secretkey));

        LoadData.lodajson2(this, "", jsonObject, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onPreStart() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                hideLoading();
                Gson gson = new Gson();
                Authinfo authinfo= gson.fromJson(String.valueOf(jsonObject), Authinfo.class);
                // The server code 100 is treated as success. The auth fields are copied before
                // doFaceRecognize, which reads them.
                if (authinfo.getCode() == 100) {
                    DockingModeActivity1.this.authinfo= authinfo.getData().getAuth_info();
                    mch_id = authinfo.getData().getMch_id();
                    store_id =authinfo.getData().getStore_id();
                    sub_mch_id = authinfo.getData().getSub_mch_id();
                    appid = authinfo.getData().getAppid();
                    doFaceRecognize();
                } else {

                    // Any other code shows the server message, and the chain stops here.
                    Toast.makeText(DockingModeActivity1.this, authinfo.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                hideLoading();
                Toast.makeText(DockingModeActivity1.this, "请求服务器失败", Toast.LENGTH_SHORT).show();
                Log.d("txx", "authinfo:" + error);
            }

            @Override
            public void onFinish() {


            }
        });
    }

    /**
     * Builds the getWxpayfaceCode parameters. appid, mch_id, sub_mch_id, store_id and authinfo
     * come from the auth response; the rest are fixed strings.
     */
    private void doFaceRecognize() {
        HashMap params = new HashMap();
        params.put("appid", appid);
        params.put("mch_id", mch_id);
        params.put("sub_mch_id", sub_mch_id);
        params.put("store_id", store_id);
        params.put("face_code_type", "1");
        params.put("face_authtype", "FACEPAY");
        params.put("authinfo", authinfo);
        params.put("ask_face_permit", "0");
        params.put("ask_ret_page", "1");
        params.put("ignore_update_pay_result", "1");
        WxPayFace.getInstance().getWxpayfaceCode(params, new IWxPayfaceCallback() {
            @Override
            public void response(final Map map) throws RemoteException {
                if (map == null) {
                    new RuntimeException("调用返回为空").printStackTrace();
                    return;
                }
                Log.d("txx", "map:" + map);
                String return_code = (String) map.get("return_code");
                String return_msg = (String) map.get("return_msg");

                if (!"SUCCESS".equals(return_code)) {
                    runOnUiThread(() -> Toast.makeText(DockingModeActivity1.this, return_msg, Toast.LENGTH_SHORT).show());
                }

                // face_code and openid are stored even on failure. Each becomes null when its key
                // is missing.
                DockingModeActivity1.this.face_code = map.get("face_code") != null ? map.get("face_code").toString() : null;
                DockingModeActivity1.this.openid = map.get("openid") != null ? map.get("openid").toString() : null;
                String sub_openid = map.get("sub_openid") != null ? map.get("sub_openid").toString() : null;
                // A missing key gives 0. A value that is not numeric makes Integer.parseInt throw
                // NumberFormatException inside the callback.
                int telephone_used = map.get("telephone_used") != null ? Integer.parseInt(map.get("telephone_used").toString()) : 0;
                int underage_state = map.get("underage_state") != null ? Integer.parseInt(map.get("underage_state").toString()) : 0;

                // Continues only on SUCCESS with both face_code and openid present. send runs on
                // the UI thread because it may show a Toast.
                if (return_code != null && DockingModeActivity1.this.face_code != null && DockingModeActivity1.this.openid != null && return_code.equals("SUCCESS")) {
                    runOnUiThread(() -> send());
                } else {
                    new RuntimeException("调用返回非成功信息,return_msg:" + return_msg + "   ").printStackTrace();
                }
            }
        });

    }

    /**
     * Returns the most recently accepted client, or null before the first accept.
     */
    public Socket getSocket() {
        return socket;
    }

    /**
     * onDestroy clears this flag. It is checked only before each accept, and closing serverSocket
     * is what unblocks a waiting accept.
     */
    volatile boolean isLoop = true;
    public void pc(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If binding fails, the outer catch logs it and the thread ends. socket then
                    // stays null, so send and sendQR show the error Toast.
                    serverSocket = new ServerSocket(10000);
                    while (isLoop) {
                        try {
                            // Closes the previous client before waiting for a new one, so only one
                            // connection is held at a time.
                            if (socket != null) {
                                socket.close();
                            }
                            socket = serverSocket.accept();
                            Log.v("txx", "从连接队列中取出一个连接");
                            while (true) {
                                // Throws IOException once the connection is broken. That exits the
                                // inner loops to the catch and back to accept.
                                socket.sendUrgentData(0xFF);
                                DataInputStream inputStream = new DataInputStream(socket.getInputStream());
                                byte[] bytes = new byte[1024];
                                String text = "";
                                int bt;
                                int index = 0;

                                // Appends each trimmed chunk until the text ends with "-vvv". For
                                // example, chunks "ab " and "c-vvv" give "abc-vvv", which becomes
                                // "abc". Because of the trim, whitespace at chunk edges is lost.
                                while ((bt = inputStream.read(bytes)) != -1) {
                                    Log.v("txx", "bt：" + bt + "，，" + index);
                                    text += new String(bytes, 0, bt).trim();
                                    Log.e("txx", "------------");
                                    Log.e("txx", "text: " + text.trim());

                                    if (text.endsWith("-vvv")) {
                                        text = text.substring(0, text.lastIndexOf("-vvv"));
                                        Log.v("txx", "内容长度：" + text.length());
                                        Log.v("txx", "读取结束，内容为：" + text);
                                        Log.v("txx", "inputStream.read 之后");
                                        break;
                                    } else {
                                        index++;
                                    }

                                }

                            }


                        } catch (IOException e) {
                            Log.d("txx", "ioe:" + e);

                            e.printStackTrace();
                        }


                    }
                } catch (IOException e) {
                    Log.d("txx", "e:" + e);

                    e.printStackTrace();
                }


            }
        }).start();
    }


    /**
     * Sends face_code to the current client on a SendThread, so the socket write happens off the
     * UI thread.
     */
    public void send() {
        //判断连接是否为空
        Socket socket = getSocket();
        if (socket == null) {
            Toast.makeText(this, "发送错误", Toast.LENGTH_SHORT).show();
            return;
        }

        String text = face_code;
        // Nothing is sent when face_code is null or empty.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        //开个线程发送消息
        new SendThread(text, socket).start();
        Log.d("txx", "发送成功");
    }

    private void initNetBanner() throws JSONException {
        // Banner request: {appid, method "mch_adData", data:{store_id, type "wx", nonce_str},
        // sign}, signed over the three data values.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appid", appid1);
        jsonObject.put("method", "mch_adData");
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("store_id", sid);
        jsonObject1.put("type", "wx");
        jsonObject1.put("nonce_str", randomNum);
        jsonObject.put("data", jsonObject1);

        Map signParams = new HashMap();
        signParams.put("store_id", sid + "");
        signParams.put("type", "wx");
        signParams.put("nonce_str", randomNum);
        jsonObject.put("sign", SignUtil.getSign(signParams, secretkey));

        LoadData.lodajson2(this, "", jsonObject, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onPreStart() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Gson gson = new Gson();
                Banner banner = gson.fromJson(String.valueOf(jsonObject), Banner.class);
                if (banner.getCode() == 100) {
                    // The five image fields are added in a fixed order, and null entries are added
                    // as well.
                    String[] imageUrls = new String[]{banner.getData().getImage1(), banner.getData().getImage2(), banner.getData().getImage3(), banner.getData().getImage4(), banner.getData().getImage5(),};
                    //设置banner数据
                    List<String> imageUrlList = new ArrayList<>();
                    for (int i = 0; i < imageUrls.length; i++) {
                        imageUrlList.add(imageUrls[i]);
                    }
                    banner_mode.setImagesUrl(imageUrlList);


                } else {

                    Toast.makeText(DockingModeActivity1.this, banner.getMsg(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(DockingModeActivity1.this, "请求广告轮播图服务器失败", Toast.LENGTH_SHORT).show();
                Log.d("txx", "error:" + error.getMessage());
            }

            @Override
            public void onFinish() {

            }
        });

    }

    @Override
    protected void onDestroy() {
        WxPayFace.getInstance().releaseWxpayface(this);
        // Stops the accept loop once serverSocket.close below makes the pending accept throw.
        isLoop = false;
        // shutdownNow interrupts the poller and cancels its repeating schedule.
        scanService.shutdownNow();
        // Quits the Fast-Pay looper, so pending openSweepcode tasks are dropped.
        mHandler.getLooper().quit();
        try {
            if (mScanSerialPort != null) {
                mScanSerialPort.close();
            }
        } catch (Exception e) {
            Log.d("txx", "close:" + e);
        }
        try {
            // serverSocket is closed first. If socket is still null, its close throws inside the
            // same catch after serverSocket is already closed.
            serverSocket.close();
            socket.close();
        } catch (Exception e) {
            Log.d("txx", "close:" + e);
        }
        super.onDestroy();
    }

    public void initScan() {
        // This thread carries the blocking serial command/reply work that openSweepcode posts.
        HandlerThread thread = new HandlerThread("Fast-Pay");
        thread.start();
        mHandler = new Handler(thread.getLooper());

        if (mScanSerialPort == null) {
            File device0 = new File(SCAN_HEAD);
            if (device0.canRead() && device0.canWrite()) {
                try {
                    // Opens the port at 9600 baud with flags 0. A failure is only logged, and
                    // mScanSerialPort stays null.
                    mScanSerialPort = new SerialPort(device0, 9600, 0);
                } catch (Exception e) {
                    Log.d("txx", "e:" + e);

                }

            } else {
                File device1 = new File("/dev/ttyACM1");
                if (device1.canRead() && !device1.canWrite()) {
                }
                // Returns without scheduling the poller, so serial scanning never runs in this
                // case.
                return;
            }
        }


        // Polls every 200 ms after a 200 ms delay, but does nothing until openSweepcode sets
        // canScan.
        scanService.scheduleAtFixedRate(() -> {
            if (!canScan) {
                return;
            }

            try {
                InputStream inputStream = mScanSerialPort.getInputStream();
                if (inputStream == null) return;
                StringBuilder readData = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                // Reads only while input is ready and joins the lines without separators.
                while (reader.ready()) {
                    readData.append(reader.readLine());
                }
                if (!TextUtils.isEmpty(readData)) {
                    Log.i("txx", "读取扫码头的信息:" + readData.toString());
                    // A read equal to the previous content is ignored. For example, with content
                    // "A", a read of "A" is skipped and a read of "B" is sent.
                    if (readData.toString() != null && !readData.toString().equals(content)) {
                        content = readData.toString();
                        runOnUiThread(() -> sendQR());
                        // Scanning pauses, and openSweepcode reopens the port and resends its
                        // command. Reads resume only after the expected reply.
                        canScan = false;
                        openSweepcode();

                    }

                }
            } catch (Exception e) {
                Log.d("txx", "e:" + e);
            }
        }, 200, 200, TimeUnit.MILLISECONDS);
    }

    public void openSweepcode(){
        File device = new File(SCAN_HEAD);
        if (device.canRead() && device.canWrite()) {
            try {
                // Closes the previous handle before reopening, so the poller and the command task
                // use the new port.
                if (mScanSerialPort != null) {
                    mScanSerialPort.close();
                }
                mScanSerialPort = new SerialPort(device, 9600, 0);
            } catch (Exception e) {
                Log.d("txx", "e:" + e);
            }
            // 向扫码头写入指令，应答匹配时允许读取扫码结果
            mHandler.post(() -> {
                try {
                    OutputStream outputStream = mScanSerialPort.getOutputStream();
                    // Writes a fixed 9-byte command, decoded from its hex form.
                    outputStream.write(Hex.decodeHex("7E000801000201ABCD".toCharArray()));
                    outputStream.flush();

                    InputStream is = mScanSerialPort.getInputStream();
                    StringBuilder stringBuilder = new StringBuilder();
                    // Reads exactly 7 reply bytes. readFully blocks until all seven arrive or the
                    // stream ends with an exception.
                    byte[] buffer = new byte[7];
                    new DataInputStream(is).readFully(buffer);
                    stringBuilder.append(Hex.encodeHex(buffer));
                    String hexString = stringBuilder.toString();
                    // Only this exact hex reply enables scanning. Any other reply, or an
                    // exception, leaves canScan false.
                    if ("02000001003331".equals(hexString)) {
                        canScan = true;
                    }

                } catch (Exception e) {
                }
            });
            mHandler.sendEmptyMessageDelayed(1, 5000);
        } else {
            File device1 = new File("/dev/ttyACM1");
            if (device1.canRead() && !device1.canWrite()) {
            }
        }


    }

    /**
     * Sends the current content to the client. It shares the same null-socket and empty-text
     * checks as send.
     */
    public void sendQR() {
        try {
            //判断连接是否为空
            Socket socket = getSocket();
            if (socket == null) {
                Toast.makeText(this, "发送错误", Toast.LENGTH_SHORT).show();
                return;
            }

            String text = content;
            if (TextUtils.isEmpty(text)) {
                return;
            }
            //开个线程发送消息
            new SendThread(text, socket).start();
        } catch (Exception e) {
            // Any exception raised while starting the send shows the same error Toast.
            Toast.makeText(this, "发送错误", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        Map config = new HashMap();
        // Initialises the SDK on every resume. The callback starts the code scanner without
        // checking the returned info.
        WxPayFace.getInstance().initWxpayface(DockingModeActivity1.this, config, new IWxPayfaceCallback() {
            @Override
            public void response(Map info) throws RemoteException {
                scan();
            }
        });

    }

    protected void showLoading() {
        // Creates the dialog on first use, and the isShowing check stops it being shown twice.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);

        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    protected void hideLoading() {
        // Does nothing when no dialog has been created yet.
        if (mLoadingDialog == null) {
            return;
        }
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
    private void scan(){
        // Each callback with a non-null map forwards code_msg as QR text to the client.
        WxPayFace.getInstance().startCodeScanner(new IWxPayfaceCallback() {
            @Override
            public void response(Map map) throws RemoteException {
                if (null != map) {
                    final String retCode = (String) map.get("return_code");
                    final String retMsg = (String) map.get("return_msg");
                    final String codeMsg = (String) map.get("code_msg");
                    // Overwrites the value that the serial poller compares against. A null
                    // code_msg makes sendQR return without sending.
                    content = codeMsg;
                    runOnUiThread(() -> sendQR());

                    String logStr = "startCodeScanner, return_code : " + retCode + " return_msg : " + retMsg + " code_msg: " + codeMsg;
                    if (codeMsg != null && codeMsg.equals(content)) {
                    }

                }
            }
        });
    }
}
