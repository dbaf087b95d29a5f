/*
 * Refund entry screen with two paths: scanning a code, or opening OrderRefundActivity to refund by
 * order. ScanQRCode asks AndPermission for camera and storage access, then opens the zxing
 * CaptureActivity with REQUEST_CODE_SCAN. If access is denied, it opens this app's settings page
 * instead. onActivityResult stores the scanned text in content and calls newRequestToRefund. That
 * method posts a signed "refund" request and reports the outcome in RefundMsgDialog. The class
 * also has builders for two custom dialogs that close on a button or when a
 * CountDownTextViewHelper finishes.
 */
package com.example.eightfacepayment.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.bean.NewRefundBean;
import com.example.eightfacepayment.dialog.RefundMsgDialog;
import com.example.eightfacepayment.utils.CountDownTextViewHelper;
import com.example.eightfacepayment.utils.GsonUtil;
import com.example.eightfacepayment.utils.LoadData;
import com.example.eightfacepayment.utils.SharedUtil;
import com.example.eightfacepayment.utils.SignUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 退款
 */
public class RefundActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_title, tv_refund_money, tv_orderno, tv_time, tv_ordernofail, tv_timefail, tv_refund_failreason;
    private RelativeLayout rl_sacn_refund, rl_order_refund;
    /**
     * Request code sent with the scanner launch and matched again in onActivityResult, so both
     * places read this one field.
     */
    private int REQUEST_CODE_SCAN = 111;
    private Dialog mdialog, mdialog1;
    private Button bt_refund_ok, bt_refundfail_ok;
    private CountDownTextViewHelper helper_pay, helper_pay1;
    /**
     * random is drawn once when the screen is set up and reused in every refund request's signed
     * parameters.
     */
    private String random, secretkey;
    private SharedUtil sharedUtil;
    private String user, content, orderNo;
    /**
     * newpayMoney and orderNo are the values the custom success dialog shows.
     */
    private Double newpayMoney;
    private NewRefundBean newRefundBean;
    private RefundMsgDialog refundMsgDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_refund;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initUI();
        setData();
        setListener();
    }

    private void initUI() {
        refundMsgDialog = new RefundMsgDialog(this);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        rl_sacn_refund = findViewById(R.id.rl_sacn_refund);
        rl_order_refund = findViewById(R.id.rl_order_refund);
    }

    private void setData() {
        tv_title.setText(getResources().getString(R.string.refund));
        sharedUtil = SharedUtil.getShare(this);
        user = sharedUtil.getName();
        secretkey = "YOUR_SECRET_KEY";
        SecureRandom ran = new SecureRandom();
        // nextInt(10000) gives 0 to 9999 as an unpadded string.
        random = ran.nextInt(10000) + "";
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rl_sacn_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanQRCode();
            }
        });
        rl_order_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RefundActivity.this, OrderRefundActivity.class));
            }
        });
    }

    /**
     * Opens the scanner only after camera and storage permissions are granted; the result comes
     * back through onActivityResult.
     */
    private void ScanQRCode() {
        AndPermission.with(this)
                .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Intent intent = new Intent(RefundActivity.this, CaptureActivity.class);
                        /*ZxingConfig是配置类
                         * 设置提示音、震动、扫描框颜色等
                         * */
                        ZxingConfig config = new ZxingConfig();
                        config.setPlayBeep(true);
                        config.setShake(true);
                        // Barcodes are decoded too, so the scanner accepts codes other than QR
                        // codes.
                        config.setDecodeBarCode(true);
                        config.setReactColor(R.color.appcolor);//设置扫描框四个角的颜色
                        config.setScanLineColor(R.color.appcolor);//设置扫描线的颜色
                        config.setFullScreenScan(true);//是否全屏扫描
                        intent.putExtra("zxingConfig", config);
                        startActivityForResult(intent, REQUEST_CODE_SCAN);
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // On denial, opens this app's system settings page so the user can grant
                        // the permissions; FLAG_ACTIVITY_NEW_TASK starts it as a separate task.
                        Uri packageURI = Uri.parse("package:" + getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        RefundActivity.this.startActivity(intent);
                        Toast.makeText(RefundActivity.this, "没有权限,无法扫描", Toast.LENGTH_LONG).show();
                    }
                }).start();
    }


    /**
     * 线上退款（新）
     */
    private void newRequestToRefund() {
        // The loading indicator shown here is hidden in onSuccess, onFailure and onFinish, so
        // every callback path clears it.
        showLoading();
        Map<String, String> objsTwo = new LinkedHashMap<>();
        objsTwo.put("loginName", user);
        // content comes from the scan result, and onActivityResult has already checked it is not
        // null before calling this.
        objsTwo.put("orderNo", content + "");
        objsTwo.put("randomNum", random);
        // The signature covers loginName, orderNo and randomNum in insertion order; the sign entry
        // is added only after it is computed.
        String sign = SignUtil.getSign(objsTwo, secretkey);
        objsTwo.put("sign", sign);
        LoadData.loadjson(this, "refund", objsTwo, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onPreStart() {
            }

            @Override
            public void onSuccess(JSONObject json) {
                hideLoading();
                newRefundBean = GsonUtil.JsonObjToClsObj(json, NewRefundBean.class);
                NewRefundBean.DataBean dd = newRefundBean.getData();
                // The date is formatted as year-month-day only, with no time of day, and is shown
                // in both the success and failure dialogs.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date curDate = new Date(System.currentTimeMillis());
                String date = formatter.format(curDate);
                // Code 100 means the refund succeeded, but the dialog appears only if a data
                // object came back. Any other code shows the failure dialog with a fixed message.
                if (newRefundBean.getCode() == 100) {
                    //退款成功！
                    if (dd != null) {
                        //成功的金额
                        int refundmoney = dd.getRefund_total();
                        refundMsgDialog.setData(true, dd.getPay_type(),
                                "" + refundmoney
                                , "", content, date);
                        refundMsgDialog.show();
                    }
                } else {
                    refundMsgDialog.setData(false, "", "", getResources().getString(R.string.request_ddtk_failed),
                            "", date);
                    refundMsgDialog.show();
                }
            }

            @Override
            public void onFailure(VolleyError err) {
                showToast(getResources().getString(R.string.request_refund_failed) + err.getMessage());
                hideLoading();
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }


    /**
     * 显示退款成功的自定义Dialog
     */
    private void showRefundSuccessSelfDialog() {
        mdialog = new Dialog(this, R.style.Theme_Dialog);
        mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(RefundActivity.this).inflate(R.layout.custom_refundok_dialog_layout, null);
        mdialog.setContentView(view);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window dialogWindow = mdialog.getWindow();
        // Starts from the window's current attributes so that only width and height change.
        layoutParams.copyFrom(dialogWindow.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (!isFinishing()) {
            mdialog.show();
        }
        dialogWindow.setAttributes(layoutParams);
        mdialog.setCancelable(false);
        initSuccessDialogView(view);
        initSuccessDialogListener();
    }

    /**
     * 退款成功的Dialog初始化View
     */
    private void initSuccessDialogView(View view) {
        tv_refund_money = view.findViewById(R.id.tv_refund_money);
        tv_refund_money.setText(newpayMoney + "");
        tv_orderno = view.findViewById(R.id.tv_orderno);
        tv_orderno.setText(orderNo);
        tv_time = view.findViewById(R.id.tv_time);
        // The countdown helper writes into tv_time, and its finish listener, set in
        // initSuccessDialogListener, dismisses the dialog.
        helper_pay = new CountDownTextViewHelper(tv_time, "0", 4, 1);
        helper_pay.start();
        bt_refund_ok = view.findViewById(R.id.bt_refund_ok);
    }

    /**
     * 退款成功的Dialog初始化Listener
     */
    private void initSuccessDialogListener() {
        // Both the OK button and the countdown finishing dismiss the same dialog held in mdialog.
        bt_refund_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mdialog.dismiss();
            }
        });
        helper_pay.setOnFinishListener(new CountDownTextViewHelper.OnFinishListener() {
            @Override
            public void finish() {
                mdialog.dismiss();
            }
        });
    }


    /**
     * 显示退款失败的自定义Dialog
     */
    private void showRefundFailSelfDialog() {
        // Same construction as the success dialog, but with the failure layout and stored in
        // mdialog1.
        mdialog1 = new Dialog(this, R.style.Theme_Dialog);
        mdialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(RefundActivity.this).inflate(R.layout.custom_refundfail_dialog_layout, null);
        mdialog1.setContentView(view);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window dialogWindow = mdialog1.getWindow();
        layoutParams.copyFrom(dialogWindow.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (!isFinishing()) {
            mdialog1.show();
        }
        dialogWindow.setAttributes(layoutParams);
        mdialog1.setCancelable(false);
        initFailDialogView(view);
        initFailDialogListener();
    }

    /**
     * 退款失败的Dialog初始化View
     */
    private void initFailDialogView(View view) {
        tv_refund_failreason = view.findViewById(R.id.tv_refund_failreason);
        // The failure reason is left blank, and the order number shown is the scanned content.
        tv_refund_failreason.setText("");
        tv_ordernofail = view.findViewById(R.id.tv_ordernofail);
        tv_ordernofail.setText(content);
        tv_timefail = view.findViewById(R.id.tv_timefail);
        // The countdown writes into tv_timefail, and its finish listener dismisses mdialog1.
        helper_pay1 = new CountDownTextViewHelper(tv_timefail, "0", 4, 1);
        helper_pay1.start();
        bt_refundfail_ok = view.findViewById(R.id.bt_refundfail_ok);
    }

    /**
     * 退款失败的Dialog初始化Listener
     */
    private void initFailDialogListener() {
        bt_refundfail_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mdialog1.dismiss();
            }
        });
        helper_pay1.setOnFinishListener(new CountDownTextViewHelper.OnFinishListener() {
            @Override
            public void finish() {
                mdialog1.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to this screen's scan request finishing with RESULT_OK. A cancelled scan or
        // a null data Intent does nothing.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                content = data.getStringExtra("codedContent");
                // A result without "codedContent" shows a toast and sends no refund request.
                if (content != null) {
                    newRequestToRefund();
                } else {
                    showToast(getResources().getString(R.string.noscanning_paymentcode));
                }
            }
        }
    }

}
