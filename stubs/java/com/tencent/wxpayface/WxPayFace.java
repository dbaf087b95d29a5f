// Stands in for the WeChat Pay face SDK's WxPayFace (com.tencent.wxpayface). Plain stand-in for the
// face-pay device service: it answers init, rawdata, face code (with an openid) and pay-result
// update with return_code SUCCESS, takes release, and its code scanner passes on the payment codes
// handed in through scanCode(). Like the real service it answers on a thread of its own, not the main thread.
package com.tencent.wxpayface;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WxPayFace {
    /** The customer the stand-in's camera always recognises. */
    private static final String OPENID = "oStandInFaceCustomer";
    private static final WxPayFace INSTANCE = new WxPayFace();
    private final ExecutorService service = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "wxpayface");
        thread.setDaemon(true);
        return thread;
    });
    private volatile IWxPayfaceCallback scanner;
    private final Map<String, Map<String, String>> nextAnswers = new ConcurrentHashMap<>();

    public static WxPayFace getInstance() {
        return INSTANCE;
    }

    public void initWxpayface(Context context, Map params, IWxPayfaceCallback callback) {
        answer(callback, success());
    }

    public void getWxpayfaceRawdata(IWxPayfaceCallback callback) {
        if (answeredNext("getWxpayfaceRawdata", callback)) return;
        Map<String, String> info = success();
        info.put("rawdata", UUID.randomUUID().toString().replace("-", ""));
        answer(callback, info);
    }

    /**
     * Needs the authinfo the server gave for the rawdata; answers a fresh face code for OPENID.
     */
    public void getWxpayfaceCode(Map params, IWxPayfaceCallback callback) {
        if (answeredNext("getWxpayfaceCode", callback)) return;
        Object authinfo = params.get("authinfo");
        if (authinfo == null || authinfo.toString().isEmpty()) {
            Map<String, String> info = new HashMap<>();
            info.put("return_code", "ERROR");
            info.put("return_msg", "authinfo为空");
            answer(callback, info);
            return;
        }
        Map<String, String> info = success();
        info.put("face_code", "fc" + UUID.randomUUID().toString().replace("-", ""));
        info.put("openid", OPENID);
        answer(callback, info);
    }

    public void updateWxpayfacePayResult(Map params, IWxPayfaceCallback callback) {
        if (answeredNext("updateWxpayfacePayResult", callback)) return;
        answer(callback, success());
    }

    public void startCodeScanner(IWxPayfaceCallback callback) {
        scanner = callback;
    }

    public void stopCodeScanner() {
        scanner = null;
    }

    public void releaseWxpayface(Context context) {
    }

    /**
     * STAND-IN HOOK for tests and runs: a customer shows this payment code to the device's code
     * scanner. It reaches the callback of startCodeScanner, if one is running, as code_msg.
     *
     * @return whether a scanner was running
     */
    public boolean scanCode(String code) {
        IWxPayfaceCallback callback = scanner;
        if (callback == null) {
            return false;
        }
        Map<String, String> info = success();
        info.put("code_msg", code);
        answer(callback, info);
        return true;
    }

    /**
     * STAND-IN HOOK for tests and runs: the next call of the named method (getWxpayfaceRawdata,
     * getWxpayfaceCode or updateWxpayfacePayResult) answers this reply instead, such as an error
     * or the reply when the customer cancels.
     */
    public void answerNext(String method, Map<String, String> info) {
        nextAnswers.put(method, info);
    }

    private boolean answeredNext(String method, IWxPayfaceCallback callback) {
        Map<String, String> info = nextAnswers.remove(method);
        if (info != null) {
            answer(callback, info);
        }
        return info != null;
    }

    private static Map<String, String> success() {
        Map<String, String> info = new HashMap<>();
        info.put("return_code", "SUCCESS");
        info.put("return_msg", "SUCCESS");
        return info;
    }

    private void answer(IWxPayfaceCallback callback, Map<String, String> info) {
        service.execute(() -> {
            try {
                callback.response(info);
            } catch (RemoteException e) {
                Log.w("WxPayFace", e);
            }
        });
    }
}
