/*
 * Runs the pay screen on top of the shared code-pay flow: it loads the store's ad images into the
 * banner, starts the face device's code scanner on each resume and hands every scanned code to
 * codePay. A tap on the face button walks a chain of callbacks: raw data from the face SDK, auth
 * info from the gateway, a face code and openid from the SDK, a wx_facePay charge, and finally a
 * pay result reported back to the SDK. getAuthinfo fills authinfo, mch_id, store_id and wx_appid,
 * and doFaceRecognize and updatePayResult read them later, so those steps must run in that order.
 * Every outcome reaches the overridden result, which shows one SuccessDialog.
 */
package com.example.eightfacepayment.activitys;

import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.bean.Authinfo;
import com.example.eightfacepayment.bean.Banner;
import com.example.eightfacepayment.bean.Pay;
import com.example.eightfacepayment.dialog.AppConstant;
import com.example.eightfacepayment.dialog.SuccessDialog;
import com.example.eightfacepayment.print.Prints;
import com.example.eightfacepayment.utils.GetPrintingMsgUtils;
import com.example.eightfacepayment.utils.GsonUtil;
import com.example.eightfacepayment.utils.LoadData;
import com.recker.flybanner.FlyBanner;
import com.tencent.wxpayface.IWxPayfaceCallback;
import com.tencent.wxpayface.WxPayFace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Independent-mode pay screen (makers 君时达 and 联迪): the store's ads, the amount typed on the
 * device, then face pay or a payment code shown to the face device's code scanner. Results show
 * full screen in a SuccessDialog.
 */
public class AdvertisingActivity extends CodePayActivity {
    private FlyBanner banner;
    private TextView tv_face;
    private TextView tv_out;
    /**
     * One dialog is reused for success and failure alike; result only refills and shows it.
     */
    private SuccessDialog successDialog;
    /**
     * These four values come from a wx_faceAuthInfo answer and are reused by the face code request
     * and by the later pay result report.
     */
    private String authinfo;
    private String mch_id;
    private String store_id;
    private String wx_appid;

    @Override
    public int getLayoutId() {
        return R.layout.activity_advertising;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        banner = (FlyBanner) findViewById(R.id.banner);
        tv_face = (TextView) findViewById(R.id.tv_face);
        tv_out = (TextView) findViewById(R.id.tv_out);
        successDialog = new SuccessDialog(this);
        tv_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing reaches the face SDK unless the amount field holds an amount above zero.
                getRawdata();
            }
        });
        // A long press swaps the face button for the exit button.
        tv_face.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tv_face.setVisibility(View.GONE);
                tv_out.setVisibility(View.VISIBLE);
                return true;
            }
        });
        tv_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish removes this screen, so going back from MainActivity does not return to
                // it.
                startActivity(new Intent(AdvertisingActivity.this, MainActivity.class));
                finish();
            }
        });
        initNetBanner();
    }

    /**
     * Asks the gateway for the store's wx ads. Code 100 counts as success and the five image URLs
     * go to the banner; any other code shows the server's message, and a network failure shows a
     * fixed toast.
     */
    private void initNetBanner() {
        Map<String, String> map = new HashMap<>();
        map.put("store_id", "" + sid);
        map.put("type", "wx");
        map.put("nonce_str", nonce_str);
        LoadData.lodajson2(this, "", request("mch_adData", map), new LoadData.ApiRequestCallBack1() {
            @Override
            public void onSuccess(JSONObject object) {
                Banner bean = GsonUtil.JsonObjToClsObj(object, Banner.class);
                if (bean.getCode() == 100) {
                    Banner.DataBean d = bean.getData();
                    // Five slots are always passed, in the order image1 to image5.
                    banner.setImagesUrl(new ArrayList<>(Arrays.asList(d.getImage1(), d.getImage2(),
                            d.getImage3(), d.getImage4(), d.getImage5())));
                } else {
                    showToast(bean.getMsg());
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                showToast("请求广告轮播图服务器失败");
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onPreStart() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The code scanner starts once the face service has answered its init.
        WxPayFace.getInstance().initWxpayface(this, new HashMap(), new IWxPayfaceCallback() {
            @Override
            public void response(Map info) {
                WxPayFace.getInstance().startCodeScanner(new IWxPayfaceCallback() {
                    @Override
                    public void response(final Map info) {
                        // A callback with no code_msg carries no payment code and is ignored.
                        if (info == null || info.get("code_msg") == null) {
                            return;
                        }
                        // codePay touches views and dialogs, so the SDK callback moves to the UI
                        // thread first.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                codePay(info.get("code_msg").toString());
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Starts face pay. The typed yuan becomes cents first, e.g. "8.5" gives "850", and only then
     * is the face SDK asked for raw data. On SUCCESS the raw data and the cents go to getAuthinfo;
     * otherwise the SDK's return_msg is shown, or a fixed text when no map came back.
     */
    private void getRawdata() {
        final String total = cents(et_money.getText().toString());
        if (total == null) {
            showToast(getResources().getString(R.string.enter_money));
            return;
        }
        WxPayFace.getInstance().getWxpayfaceRawdata(new IWxPayfaceCallback() {
            @Override
            public void response(final Map data) throws RemoteException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null && "SUCCESS".equals(data.get("return_code"))) {
                            getAuthinfo(data.get("rawdata").toString(), total);
                        } else {
                            showToast(data == null ? AppConstant.WX_FACE_FAIL_EMPTY : "" + data.get("return_msg"));
                        }
                    }
                });
            }
        });
    }

    /**
     * Trades the SDK's raw data for auth info at the gateway. The loading spinner is hidden on
     * success and on failure. On code 100 the four credential fields are stored before
     * doFaceRecognize reads them, while sub_mch_id is passed straight through and never stored.
     */
    private void getAuthinfo(String rawdata, final String total) {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("store_id", "" + sid);
        map.put("rawdata", rawdata);
        map.put("nonce_str", nonce_str);
        LoadData.lodajson2(this, "", request("wx_faceAuthInfo", map), new LoadData.ApiRequestCallBack1() {
            @Override
            public void onSuccess(JSONObject object) {
                hideLoading();
                Authinfo bean = GsonUtil.JsonObjToClsObj(object, Authinfo.class);
                if (bean.getCode() == 100) {
                    authinfo = bean.getData().getAuth_info();
                    mch_id = bean.getData().getMch_id();
                    store_id = bean.getData().getStore_id();
                    wx_appid = bean.getData().getAppid();
                    doFaceRecognize(bean.getData().getSub_mch_id(), total);
                } else {
                    showToast(bean.getMsg());
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                hideLoading();
                showToast("请求服务器失败" + error);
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
     * Asks the face SDK to capture a face using the credentials stored by getAuthinfo, with
     * face_code_type and the other fixed flags passed as strings.
     */
    private void doFaceRecognize(String sub_mch_id, final String total) {
        Map<String, String> config = new HashMap<>();
        config.put("appid", wx_appid);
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
            public void response(final Map data) throws RemoteException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null && "SUCCESS".equals(data.get("return_code"))) {
                            // The face_code and openid from the SDK become the inputs of
                            // wx_facePay.
                            facePay(total, data.get("face_code").toString(), data.get("openid").toString());
                        } else {
                            // A missing map or any return_code other than SUCCESS shows the fixed
                            // cancel text as a failed wx payment of 0.
                            result(false, "wx", 0, AppConstant.WX_FACE_FAIL_CANCAL, "");
                        }
                    }
                });
            }
        });
    }

    /**
     * Charges the cents total using the face code and openid. On code 100, paid clears the amount,
     * speaks and shows the result, and receipt prints the formatted ticket text and one USB print
     * per copy. After that the SDK is told the outcome.
     */
    private void facePay(String total, String face_code, String openid) {
        Map<String, String> map = new HashMap<>();
        map.put("store_id", "" + sid);
        map.put("body", "刷脸支付");
        map.put("total", total);
        map.put("openId", openid);
        map.put("faceCode", face_code);
        map.put("nonce_str", nonce_str);
        LoadData.lodajson2(this, "", request("wx_facePay", map), new LoadData.ApiRequestCallBack1() {
            @Override
            public void onSuccess(JSONObject object) {
                Pay pay = GsonUtil.JsonObjToClsObj(object, Pay.class);
                if (pay.getCode() == 100) {
                    final Pay.DataBean data = pay.getData();
                    paid("wx", data.getTotal_fee(), data.getOut_trade_no());
                    receipt(GetPrintingMsgUtils.getPrintingMsgUtils(AdvertisingActivity.this, data), data.getOut_trade_no(), new Runnable() {
                        @Override
                        public void run() {
                            Prints.getPrint(AdvertisingActivity.this, data);
                        }
                    });
                    // Any status other than 1 is reported to the SDK as ERROR.
                    updatePayResult(data.getStatus() == 1 ? "SUCCESS" : "ERROR");
                } else {
                    result(false, "wx", 0, pay.getMsg(), "");
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                // A network failure only shows a toast; no result dialog opens and the SDK
                // receives no pay result.
                showToast(getResources().getString(R.string.request_wxzf_failed) + error.getMessage());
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
     * Reports the outcome to the face SDK with the credentials stored by getAuthinfo; the SDK's
     * reply is only logged.
     */
    private void updatePayResult(String payresult) {
        Map<String, String> map = new HashMap<>();
        map.put("appid", wx_appid);
        map.put("mch_id", mch_id);
        map.put("store_id", store_id);
        map.put("authinfo", authinfo);
        map.put("payresult", payresult);
        WxPayFace.getInstance().updateWxpayfacePayResult(map, new IWxPayfaceCallback() {
            @Override
            public void response(Map data) {
                Log.d("txx", "updatePayResult:" + data);
            }
        });
    }

    @Override
    protected void result(boolean ok, String payType, int total, String msg, String orderNo) {
        // On success the dialog gets the total in cents as text, e.g. "1250" for 12.50 yuan, with
        // state 1; on failure it gets msg with state 0. orderNo is not used.
        successDialog.setData(payType, ok ? "" + total : msg, ok ? 1 : 0);
        successDialog.show();
    }

    @Override
    protected void onDestroy() {
        // The scanner is stopped before the face service is released, and both happen before the
        // base class closes its scan head and speech.
        WxPayFace.getInstance().stopCodeScanner();
        WxPayFace.getInstance().releaseWxpayface(this);
        super.onDestroy();
    }
}
