/*
 * Sets up process-wide state when the app process starts and exposes it through static accessors.
 * onCreate builds the shared helpers (queue utility, voice stack, media player control, OkHttp
 * client) and initializes LoadData. It then registers lifecycle callbacks that remember the latest
 * started activity, and initializes the face-payment SDK, OkGo, a random string and crash
 * reporting. Activities read and write the static flags here; for example, BaseActivity sets the
 * foreground and receivables flags from its own lifecycle, so these flags act as state shared
 * across screens. Instance fields such as feiLv, huiLv, type and clerkname are reached by casting
 * getApplication().
 */
package com.example.eightfacepayment;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.example.eightfacepayment.entity.YuYinBean;
import com.example.eightfacepayment.utils.LoadData;
import com.example.eightfacepayment.utils.QueueUtls;
import com.example.eightfacepayment.voice.MediaPlayerControl;
import com.example.eightfacepayment.voice.VoiceStack;
import com.jess.arms.base.BaseApplication;
import com.lzy.okgo.OkGo;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.wxpayface.IWxPayfaceCallback;
import com.tencent.wxpayface.WxPayFace;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;

import okhttp3.OkHttpClient;

public class MyApplication extends BaseApplication {
    private static final String PARAMS_APPID = "appid";
    private static final String PARAMS_AUTHINFO = "authinfo";
    private static final String PARAMS_FACE_AUTHTYPE = "face_authtype";
    private static final String PARAMS_MCH_ID = "mch_id";
    private static final String PARAMS_MCH_NAME = "mch_name";
    private static final String PARAMS_OUT_TRADE_NO = "out_trade_no";
    private static final String PARAMS_PAYRESULT = "payresult";
    private static final String PARAMS_STORE_ID = "store_id";
    private static final String PARAMS_SUB_APPID = "sub_appid";
    private static final String PARAMS_SUB_MCH_ID = "sub_mch_id";
    private static final String PARAMS_TELEPHONE = "telephone";
    private static final String PARAMS_TOTAL_FEE = "total_fee";
    /**
     * Latest activity to reach onStarted, written by the callback registered in getActivitys and
     * returned by getsActivity; each start replaces it.
     */
    private static Activity sActivity;
    /**
     * 公众账号ID
     */
    private String appid;
    /**
     * 特约商户ID
     */
    private String sub_mch_id;
    /**
     * 商户号
     */
    private String mch_id;
    private String store_id;
    private String store_name;
    private String clerkname;
    private String feiLv;
    private String huiLv;
    private String api_key;
    private String rawdata;
    /**
     * 设备唯一标识
     */
    private String device_id;
    private String authinfo;
    private String face_code;
    private String type;
    /**
     * 用户openid
     */
    private String openid;
    /**
     * Static so getLoginUser can read it without an Application instance; it stays null until
     * setUser is called.
     */
    private static String user;
    /**
     * 商户订单号
     */
    private String out_trade_no;
    private String secretkey;
    private String randomNum;
    private String payresult;
    private String payStatus;
    private boolean isInit;
    private Timer timer;
    /**
     * 是否有界面处于前台
     */
    private static boolean actvityIsSo;
    private static boolean yuyin;
    private static QueueUtls queueUtls;
    /**
     * Shared across screens through the static getOrderNo/setOrderNo pair; null until first set.
     */
    private static String orderNo;
    private static YuYinBean yuYinBean;
    /**
     * Starts at 1; setYuYanType is the only writer.
     */
    private static int yuYanType = 1;
    private static MediaPlayerControl mediaPlayerControl;
    private static VoiceStack voiceStack;


    private static OkHttpClient okHttpClient;
    /**
     * Starts as the string "0" rather than null, so getSocketCode returns a value even before any
     * setSocketCode call.
     */
    private static String socketCode = "0";
    public static String getOrderNo() {
        return orderNo;
    }

    public static void setOrderNo(String orderNo) {
        MyApplication.orderNo = orderNo;
    }

    @Override
    public void onCreate() {
        super.onCreate();



        // Passed to initWxpayface with no entries; the SDK callback below only logs the returned
        // info map under the txx tag.
        HashMap<String, String> initResult = new HashMap<>();

        // The helpers are created here, before any activity runs, so the static getters below hand
        // out these shared instances; before onCreate they would return null.
        queueUtls = new QueueUtls();
        voiceStack = new VoiceStack();
        mediaPlayerControl = new MediaPlayerControl();
        okHttpClient = new OkHttpClient();
        LoadData.init(this);
        // Registering the lifecycle callbacks this early means the first activity's onStarted
        // already updates sActivity.
        getActivitys();
        WxPayFace.getInstance().initWxpayface(this, initResult, new IWxPayfaceCallback() {
            @Override
            public void response(Map info) throws RemoteException {
                Log.d("txx", "init:" + info);
            }
        });
        OkGo.getInstance().init(this);
        setData();

        // The strategy carries channel, version and package name into each crash report and must
        // be filled before initCrashReport receives it.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel("myChannel");
        strategy.setAppVersion("2.10");
        strategy.setAppPackageName("com.example.eightfacepayment");
        // Crash reports go to the one server setting.
        CrashReport.setServerUrl(getString(R.string.server_url) + "bugly");
        // false turns off Bugly debug mode.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
    }

    public static void printLogDebug(String logString) {
        Log.d("txx", "logString:" + logString);
    }

    private void setData() {
        // 随机字符串
        randomNum = (new Random().nextInt(10000) + "");
        secretkey = "YOUR_SECRET_KEY";
    }

    public static boolean isActvityIsSo() {
        return actvityIsSo;
    }

    public static void setActvityIsSo(boolean actvityIsSo) {
        MyApplication.actvityIsSo = actvityIsSo;
    }

    public static boolean isYuyin() {
        return yuyin;
    }

    public static QueueUtls getQueueUtls() {
        return queueUtls;
    }

    public static void setYuyin(boolean yuyin) {
        MyApplication.yuyin = yuyin;
    }

    public static YuYinBean getYuYinBean() {
        return yuYinBean;
    }

    public static void setYuYinBean(YuYinBean yuYinBean) {
        MyApplication.yuYinBean = yuYinBean;
    }

    public static void setYuYanType(int yuYanType) {
        MyApplication.yuYanType = yuYanType;
    }

    /**
     * isReceivables is set true by BaseActivity.onCreate for every screen derived from it, and
     * stays false until the first such screen is created.
     */
    public static boolean isIsReceivables() {
        return isReceivables;
    }

    public String getFeiLv() {
        return feiLv;
    }

    public void setFeiLv(String feiLv) {
        this.feiLv = feiLv;
    }

    public String getHuiLv() {
        return huiLv;
    }

    public void setHuiLv(String huiLv) {
        this.huiLv = huiLv;
    }

    public static MediaPlayerControl getMediaPlayerControl() {
        return mediaPlayerControl;
    }

    public static VoiceStack getVoiceStack() {
        return voiceStack;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the static user set through setUser; null before that.
     */
    public static String getLoginUser() {
        return user;
    }

    public static void setUser(String user) {
        MyApplication.user = user;
    }

    public String getClerkname() {
        return clerkname;
    }

    public void setClerkname(String clerkname) {
        this.clerkname = clerkname;
    }

    public static String getSocketCode() {
        return socketCode;
    }

    public static void setSocketCode(String socketCode) {
        MyApplication.socketCode = socketCode;
    }

    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * 是否弹框
     */
    private static boolean tanchuan;

    public static boolean isTanchuan() {
        return tanchuan;
    }

    public static void setTanchuan(boolean tanchuan) {
        MyApplication.tanchuan = tanchuan;
    }

    private void getActivitys() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.d("YWK", activity + "onActivityCreated");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d("YWK", activity + "onActivityStarted");
                // Each start overwrites sActivity, so it ends up holding the most recently started
                // activity.
                sActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Null until the first activity has started.
     */
    public static Activity getsActivity() {
        return sActivity;
    }

    private static boolean isReceivables;

    public static void setIsReceivables(boolean isReceivables) {
        MyApplication.isReceivables = isReceivables;
    }


}
