/*
 * Runs a docking-mode payment screen that hands face-payment codes and scanned payment codes to a
 * client connected over TCP. `onCreate` loads settings from `SharedUtil` and starts `pc()`, a
 * background thread that accepts one connection at a time on port 10000 and stores it in the
 * shared `socket` field. Tapping the face button chains `getRawdata`, `getAuthinfo` and
 * `doFaceRecognize`, and ends in `send()`, which writes `face_code` to that socket through
 * `SendThread`. `onResume` initialises the WxPayFace SDK, whose callback starts the code scanner
 * that feeds `sendQR()`. `onDestroy` clears `isLoop` and closes both sockets so the server thread
 * can stop.
 */
package com.example.eightfacepayment.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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
import com.example.eightfacepayment.utils.ToastUtil;
import com.google.gson.Gson;
import com.recker.flybanner.FlyBanner;
import com.tencent.wxpayface.IWxPayfaceCallback;
import com.tencent.wxpayface.WxPayFace;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DockingModeActivity extends Base1Activity {
    @Override
    protected void processLogic() {

    }

    /**
     * True only when the stored print-ticket setting equals "1"; `printingUtis` is created only in
     * that case.
     */
    private boolean isprintticket=false;
    private PrintingUtis printingUtis;
     private SharedUtil sharedUtil;
    TextView face_mode;
    private TextView out_mode;
    private LoadingDialog mLoadingDialog;
    /**
     * Set by the `getRawdata` callback and read by `getAuthinfo`, so it must be assigned before
     * the auth request is built.
     */
    private String rawdata;
    private  String mch_id;
    private String sub_mch_id;
    private String appid;
    /**
     * Store id from settings, sent as a number in the JSON body but as its decimal string in the
     * signed map, e.g. 12 becomes "12".
     */
    private int sid;
    private String secretkey;
    private String randomNum;
    private String face_code;
    /**
     * Filled from the server's auth reply together with `mch_id`, `store_id`, `sub_mch_id` and
     * `appid`; all five are passed to the SDK by `doFaceRecognize`.
     */
    private String authinfo;
    private FlyBanner banner_mode;
    private String store_id;
    private String openid;
    private String appid1;
    private final String PARAMS_FACE_AUTHTYPE = "face_authtype";
    private final String PARAMS_APPID = "appid";
    private final String PARAMS_MCH_ID = "mch_id";
    private final String PARAMS_STORE_ID = "store_id";
    private final String PARAMS_AUTHINFO = "authinfo";
    /**
     * Listening socket created by the `pc()` thread; it stays null until that thread runs.
     */
    private ServerSocket serverSocket;
    /**
     * Most recently accepted client connection, written by the server thread and read on the UI
     * thread by `send` and `sendQR`.
     */
    private Socket socket;
    /**
     * Controls the accept loop in `pc()`; it is volatile so the server thread sees the value
     * `onDestroy` writes on the UI thread.
     */
    volatile boolean isLoop = true;

    /**
     * 对接模式
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_docking_mode);
        setData();
        setListener();
        // The server thread starts once per activity instance, so the port is held for as long as
        // the activity lives.
        pc();

    }

    private void setData() {
        sharedUtil = SharedUtil.getShare(this);
        sid = sharedUtil.getStoreId(  );
        appid1 = sharedUtil.getAppId(  );
        banner_mode=findViewById( R.id.banner_mode );
        banner_mode.setVisibility(View.VISIBLE);
        face_mode = findViewById( R.id.face_mode );
        out_mode = findViewById( R.id.out_mode );

        // Re-reads the same `SharedUtil` instance already fetched above; the print check below
        // uses it.
        sharedUtil=SharedUtil.getShare(this);
        if(sharedUtil.getOpenPrintTicket() != null&&sharedUtil.getOpenPrintTicket().equals( "1" )){
            isprintticket = true;
            printingUtis=new PrintingUtis( this );
        }else{
            isprintticket = false;
        }

        // Fixed value used as `nonce_str` in every signed request; it is both sent in the body and
        // included in the signature map.
        randomNum = "5d0b360f1ceee";
        secretkey = sharedUtil.getKey(  );

    }

    private void setListener() {
        // A long press hides the face button and shows the exit button, which is the only way this
        // screen reaches `out_mode`.
        face_mode.setOnLongClickListener( new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                face_mode.setVisibility( View.GONE );
                out_mode.setVisibility( View.VISIBLE );
                return true;
            }
        } );
        face_mode.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRawdata();
            }
        } );
        out_mode.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves docking mode for `MainActivity` and finishes this screen, so `onDestroy`
                // releases the SDK and sockets.
                startActivity( new Intent( DockingModeActivity.this,MainActivity.class) );
                finish();
            }
        } );

    }

    /**
     * 人脸识别（从刷脸设备获取rawdata）
     */
    private void getRawdata() {
        // The callback may run off the UI thread, which is why toasts here are posted with
        // `runOnUiThread`.
        WxPayFace.getInstance().getWxpayfaceRawdata( new IWxPayfaceCallback() {
            @Override
            public void response(Map info) throws RemoteException {
                if (info == null) {
                    new RuntimeException("\u8c03\u7528\u8fd4\u56de\u4e3a\u7a7a").printStackTrace();
                    return;
                }

                String return_code = (String) info.get("return_code");
                String return_msg = (String) info.get("return_msg");

                // A non-success code shows the message, and execution then falls through to the
                // failure check below, which also stops the chain.
                if (!"SUCCESS".equals(return_code)) {
                    runOnUiThread(() -> showToast(return_msg));
                }

                Object rawdataValue = info.get("rawdata");
                rawdata = rawdataValue == null ? null : rawdataValue.toString();
                // The auth request goes out only when `return_code` is "SUCCESS" and rawdata is
                // present; otherwise the error is only logged.
                if (!"SUCCESS".equals(return_code) || rawdata == null || return_code == null) {
                    new RuntimeException("\u8c03\u7528\u8fd4\u56de\u975e\u6210\u529f\u4fe1\u606f,return_msg:" + return_msg + "   ").printStackTrace();
			} else {
                    //请求自商服务器获取authinfo
                    try {
                        getAuthinfo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }
    /**
     * 获取authinfo(授权码)
     */
    private void getAuthinfo() throws JSONException {
        // Posted to the UI thread because `getAuthinfo` is called from the SDK callback thread.
        runOnUiThread(() -> showLoading());

        JSONObject jobj = new JSONObject(  );
        jobj.put( "appid",appid1 );
        jobj.put( "method","wx_faceAuthInfo" );

        JSONObject jobj1 = new JSONObject(  );
        jobj1.put( "store_id",sid );
        jobj1.put( "rawdata",rawdata );
        jobj1.put( "nonce_str",randomNum );

        jobj.put( "data",jobj1 );

        // The signature covers the same three values as the `data` object, all as strings; it is
        // keyed with the stored secret key.
        Map<String,String> hashMap = new HashMap<String,String>();
        hashMap.put( "store_id",""+ sid );
        hashMap.put( "rawdata",rawdata );
        hashMap.put( "nonce_str",randomNum );

        jobj.put( "sign", SignUtil.getSign(hashMap,secretkey));

        // The empty string is passed through to `LoadData` as given.
        LoadData.lodajson2(this,"", jobj, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onPreStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                hideLoading();
                Gson gson =new Gson(  );
                // The reply is converted to a string and then mapped onto `Authinfo`; a code of
                // 100 is the only case that continues to face recognition.
                Authinfo authinfo=gson.fromJson( String.valueOf( jsonObject ),Authinfo.class );
                if(authinfo.getCode()==100){
                    DockingModeActivity.this.authinfo = authinfo.getData().getAuth_info();
                    mch_id = authinfo.getData().getMch_id();
                    store_id = authinfo.getData().getStore_id();
                    sub_mch_id = authinfo.getData().getSub_mch_id();
                    appid = authinfo.getData().getAppid();
                    doFaceRecognize();
                }else{
                    // Any other code shows the server's message, and the flow ends without calling
                    // the SDK.
                    Toast.makeText(DockingModeActivity.this, authinfo.getMsg(), Toast.LENGTH_SHORT ).show();
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                hideLoading();
                showToast( "\u8bf7\u6c42\u670d\u52a1\u5668\u5931\u8d25" );
                Log.d( "txx", "authinfo:"+error );
            }
        });


    }

    /**
     * 发起人脸识别（获取到authinfo）
     */
    private void doFaceRecognize() {
                // Builds the SDK request from the values saved by `getAuthinfo`, so it must run
                // only after a code-100 reply.
                Map<String, String> info = new HashMap<String, String>();
                info.put(PARAMS_APPID, appid);
                info.put(PARAMS_MCH_ID, mch_id);
                info.put("sub_mch_id", sub_mch_id);
                info.put(PARAMS_STORE_ID, store_id);
                info.put("face_code_type", "1");
                info.put(PARAMS_FACE_AUTHTYPE, "FACEPAY");//识别模式
                info.put(PARAMS_AUTHINFO, authinfo);
                info.put("ask_face_permit", "0");//不采用识别后二次确认的流程
		info.put("ask_ret_page", "1");//识别完成后采用结果页流程
		info.put("ignore_update_pay_result", "1");
		
                WxPayFace.getInstance().getWxpayfaceCode( info, new IWxPayfaceCallback() {
                    @Override
                    public void response(Map info) throws RemoteException {
                        if (info == null) {
                            new RuntimeException("\u8c03\u7528\u8fd4\u56de\u4e3a\u7a7a").printStackTrace();
                            return;
                        }
                        // Logs the whole result map, including openid and face_code.
                        Log.d( "txx", "map:"+info );
                        String return_code = (String) info.get("return_code");
                        String return_msg = (String) info.get("return_msg");
                        if (!"SUCCESS".equals(return_code)) {
                            runOnUiThread(() -> showToast(return_msg));
                        }
                        // Each optional value is read with a null check first, because the map may
                        // omit keys.
                        Object faceCodeValue = info.get("face_code");
                        face_code = faceCodeValue == null ? null : faceCodeValue.toString();
                        Object openidValue = info.get("openid");
                        openid = openidValue == null ? null : openidValue.toString();
                        String sub_openid = null;
                        Integer telephone_used = null;
                        Integer underage_state = null;
                        if (info.get("sub_openid") != null) {
                            sub_openid = info.get("sub_openid").toString();
                        }

                        if (info.get("telephone_used") != null) {
                             // A non-numeric value here throws `NumberFormatException` out of the
                             // callback.
                             telephone_used = Integer.parseInt(info.get("telephone_used").toString());
                        }

                        if (info.get("underage_state") != null) {
                            underage_state = Integer.parseInt(info.get("underage_state").toString());
                        }
                        // `send()` is posted to the UI thread only when the code is "SUCCESS" and
                        // both `face_code` and `openid` are non-null.
                        if (!"SUCCESS".equals(return_code) || face_code == null || openid == null || return_code == null) {
                            new RuntimeException("\u8c03\u7528\u8fd4\u56de\u975e\u6210\u529f\u4fe1\u606f,return_msg:" + return_msg + "   ").printStackTrace();
                        } else {
                            runOnUiThread(() -> send());
                        }
                    }
                });

    }


    @Override
    protected void onResume() {
        super.onResume();

        Map<String, String> info = new HashMap<String, String>();
            // The SDK is initialised on every resume, and the code scanner is started only from
            // inside its callback, so scanning begins after initialisation answers. The result map
            // is not checked before `scan()` is called.
            WxPayFace.getInstance().initWxpayface( this, info , new IWxPayfaceCallback() {
            @Override
            public void response(Map info) throws RemoteException {
                scan();
            }
        });
        //请求广告轮播图
        try {
            // The banner is fetched again on every resume.
            initNetBanner();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    /**
     * 请求广告轮播图
     */
    private void initNetBanner() throws JSONException {

        // Signed the same way as the auth request, with `type` "wx" in place of rawdata.
        JSONObject jobj = new JSONObject(  );
        jobj.put( "appid",appid1 );
        jobj.put( "method","mch_adData" );

        JSONObject jobj1 = new JSONObject(  );
        jobj1.put( "store_id",sid );
        jobj1.put( "type","wx" );
        jobj1.put( "nonce_str",randomNum );

        jobj.put( "data",jobj1 );

        Map<String,String> hashMap = new HashMap<String,String>();
        hashMap.put( "store_id",""+ sid );
        hashMap.put( "type","wx" );
        hashMap.put( "nonce_str",randomNum );

        jobj.put( "sign", SignUtil.getSign(hashMap,secretkey));

        LoadData.lodajson2(this,"", jobj, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onPreStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Gson gson =new Gson(  );
                Banner banner = gson.fromJson( String.valueOf( jsonObject ),Banner.class );
                if(banner.getCode()==100){

                    // Always builds a five-element list from `image1`–`image5`; missing images go
                    // in as null entries rather than being skipped.
                    String[] images_netbanner1 =new String[5];
                    images_netbanner1[0] = banner.getData().getImage1();
                    images_netbanner1[1] = banner.getData().getImage2();
                    images_netbanner1[2] = banner.getData().getImage3();
                    images_netbanner1[3] = banner.getData().getImage4();
                    images_netbanner1[4] = banner.getData().getImage5();
                    List<String> data = new ArrayList<>();
                    for (int i = 0;i < images_netbanner1.length;i ++) {
                        data .add(images_netbanner1[i]);
                    }
                    banner_mode.setImagesUrl(data);
                }else{
                    showToast( banner.getMsg() );
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                showToast( "\u8bf7\u6c42\u5e7f\u544a\u8f6e\u64ad\u56fe\u670d\u52a1\u5668\u5931\u8d25" );
                Log.d( "txx", "error:"+error.getMessage() );
            }
        });

    }

    public void showToast(String text) {
        // Uses the application context so the toast does not depend on this activity still being
        // shown.
        if(getApplicationContext() != null) {
            ToastUtil.show( getApplicationContext(), text );

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the face SDK and the code scanner that were started in `onResume`.
        WxPayFace.getInstance().releaseWxpayface(this);//释放刷脸付款资源
        WxPayFace.getInstance().stopCodeScanner();//释放付款码资源
        // Clearing the flag before closing matters: closing `serverSocket` makes a blocked
        // `accept()` throw, and the inner catch then sees `isLoop` false and the thread ends.
        isLoop = false;
        try {
            // If `pc()` has not created the server socket yet, this throws, and the exception is
            // only logged.
            serverSocket.close();
            socket.close();
        } catch (Exception e) {
            Log.d("txx", "close:" + e);
        }
    }

    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    public void pc() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Binding fails with an `IOException` if the port is already in use; the outer
                    // catch then logs it, and no connection is ever accepted.
                    serverSocket = new ServerSocket(10000);
                    // 接收从客户端发送过来的数据
                    while (isLoop) {
                        try {
                            // Closes the previous client before accepting a new one, so at most
                            // one connection is held and `getSocket()` returns the newest.
                            if (socket != null) {
                                socket.close();
                            }
                            // 等待客户端的连接,Accept会阻塞，直到建立连接
                            socket = serverSocket.accept();
                            Log.v("txx", "\u4ece\u8fde\u63a5\u961f\u5217\u4e2d\u53d6\u51fa\u4e00\u4e2a\u8fde\u63a5");

                            while (true) {
                                // Sends one urgent byte before each read cycle; if the peer has
                                // gone, this throws, and the outer loop returns to `accept()`.
                                socket.sendUrgentData(0xFF);//发送心跳包
                                DataInputStream inputStream = new DataInputStream(socket.getInputStream());
                                byte[] bt = new byte[1024];
                                String content = "";
                                int length=0;
                                int count = 0;

                                while ((length=inputStream.read(bt)) != -1) {
                                    Log.v("txx", "bt\uff1a"+length+"\uff0c\uff0c"+count);

                                    // Each chunk is trimmed before it is appended, so whitespace
                                    // at chunk edges is lost. For example, "ab " followed by " cd"
                                    // gives "abcd".
                                    content = content + (new String(bt, 0, length).trim());
                                    Log.e("txx","------------");
                                    Log.e("txx", "text: " + content.trim());

                                    // A message ends at the "-vvv" marker, which is removed:
                                    // "pay123-vvv" becomes "pay123". The text is only logged, and
                                    // the enclosing loop then sends another heartbeat and reads a
                                    // fresh message.
                                    if (content.endsWith("-vvv")) {
                                        content = content.substring(0,content.lastIndexOf("-vvv"));
                                        Log.v("txx", "\u5185\u5bb9\u957f\u5ea6\uff1a"+content.length());
                                        Log.v("txx", "\u8bfb\u53d6\u7ed3\u675f\uff0c\u5185\u5bb9\u4e3a\uff1a" + content);
                                        Log.v("txx", "inputStream.read \u4e4b\u540e");
                                        // 读取成功之后，跳出循环
                                        break;
                                    }
                                    count++;
                                }
                            }
                        } catch (IOException e) {
                            Log.d("txx", "ioe:"+e);
                            e.printStackTrace();
                        }

                    }

                } catch (IOException e) {
                    Log.d("txx", "e:"+e);
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * 获取socket
     */
    public Socket getSocket() {
        return socket;
    }

    /**
     * 发送人脸识别码
     */
    public void send() {
        // The socket is taken from the server thread's field; null means no client has connected
        // yet, and the user gets an error toast.
        Socket socket = getSocket();
        if (socket == null) {
            Toast.makeText(this, "\u53d1\u9001\u9519\u8bef", Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty face code is dropped silently; the write itself happens on a separate
        // `SendThread`, so this method never blocks the UI.
        if (TextUtils.isEmpty( face_code )) {
            return;
        }
        new SendThread(face_code,socket).start();
        Log.d("txx", "\u53d1\u9001\u6210\u529f");

    }

    /**
     * 发送二维码
     */
    public void sendQR() {
        try {
            Socket socket = getSocket();
            if (socket == null) {
                Toast.makeText(this, "\u53d1\u9001\u9519\u8bef", Toast.LENGTH_SHORT).show();
                return;
            }
            // `content` holds the last scanned code; a scan that returned no `code_msg` is null
            // here and is skipped without a toast.
            if (TextUtils.isEmpty( content )) {
                return;
            }

            // Any exception while starting the send is logged and shown as the same error toast
            // used for a missing socket.
            new SendThread(content,socket).start();
        }catch (Exception e){
            Log.d( "txx", "e:"+e );
            Toast.makeText(this, "\u53d1\u9001\u9519\u8bef", Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * Written by the scanner callback and read by `sendQR` on the UI thread.
     */
    private String content;
    private void scan() {
        WxPayFace.getInstance().startCodeScanner( new IWxPayfaceCallback() {
            @Override
            public void response(Map info) throws RemoteException {
                if (info == null) {
                    return;
                }
                String return_code = (String) info.get("return_code");
                String return_msg = (String) info.get("return_msg");
                String code = (String) info.get("code_msg");

                String logMsg = "startCodeScanner, " + "return_code : " + return_code + " return_msg : " + return_msg + " code_msg: " + code;
                // Stored before `sendQR` is posted, so the send uses this scan's value even when
                // `return_code` is not "SUCCESS".
                content = code;
                runOnUiThread(() -> sendQR());
                if (code != null && code.equals(content)) {
                }
            }
        });
    }
    /**
     * 显示加载对话框
     */
    protected void showLoading () {
        // The dialog is created lazily on first use and reused afterwards; the `isShowing` check
        // stops a second show call when requests overlap.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }


    /**
     * 隐藏加载对话框
     */
    protected void hideLoading () {
        // Safe to call before any loading dialog has been created, as in a failure path that never
        // showed it.
        if (mLoadingDialog == null) {
            return;
        }
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }


}
