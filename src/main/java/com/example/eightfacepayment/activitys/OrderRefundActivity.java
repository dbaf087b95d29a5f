/*
 * Lets a cashier enter an order number on an on-screen keypad or scan it, then sends a signed
 * "auto_orderRefund" request and shows the result in a RefundMsgDialog. initWidget runs three
 * steps in order: initUI looks up the views and creates the dialog, setData loads appid and key
 * from SharedUtil, and setListener attaches the handlers. A typed number goes through reFund,
 * which reads the EditText. A scanned code comes back in onActivityResult, is stored in content,
 * and goes through newRequestToRefund. Both requests build the same signed JSON envelope and
 * handle the response the same way, so appid and key must be loaded before either runs.
 */
package com.example.eightfacepayment.activitys;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderRefundActivity extends BaseActivity{

    private SharedUtil sharedUtil;
    private String appid;
    /**
     * Signing key passed to SignUtil.getSign together with the signed fields. It is read once in
     * setData and never refreshed while this activity lives.
     */
    private String key;
    /**
     * Regenerated as a 13-character random string before each request. The same value goes into
     * the "data" object and into the signature map, so the signature covers exactly what is sent.
     */
    private String nonce_str;

    /**
     * Matched in onActivityResult so that only results from the scanner launched by ScanQRCode
     * start a refund.
     */
    private int REQUEST_CODE_SCAN = 111;

    private ImageView iv_back;
    private TextView tv_title;

    private ImageView iv_delete;
    private EditText et_enter_orderno;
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
    private RelativeLayout rl_scan;
    private RelativeLayout rl_refund;

    private Button bt_refund_ok;
    private Button bt_refundfail_ok;
    private TextView tv_orderno;
    private TextView tv_ordernofail;
    private TextView tv_refund_failreason;
    private TextView tv_refund_money;
    private TextView tv_time;
    private TextView tv_timefail;

    private Dialog mdialog;
    private Dialog mdialog1;

    /**
     * Holds the last scanned text, set in onActivityResult and read by newRequestToRefund. The
     * local variables named content inside the keypad listeners shadow this field and never change
     * it.
     */
    private String content;
    /**
     * Holds the most recently parsed refund response and is overwritten by each onSuccess callback
     * of either request.
     */
    private NewRefundBean newRefundBean;

    /**
     * The order matters: setData writes to tv_title and setListener attaches to the keypad views,
     * so both need the lookups that initUI performs first.
     */
    @Override
    public void initWidget() {
        super.initWidget();
        initUI();
        setData();
        setListener();
    }

    private CountDownTextViewHelper helper_pay;
    private CountDownTextViewHelper helper_pay1;
    private String orderNo;
    private String newpayMoney;
    private String finalorderNo;

    private void initUI() {
        SpannableString ss = new SpannableString(getResources().getString(R.string.enter_money));
        // The second argument true makes 40 a size in dip rather than raw pixels, and the span
        // covers the whole string from 0 to its length.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(40, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // One dialog instance is created here and reused for every response, so each setData call
        // replaces what the previous refund showed.
        refundMsgDialog = new RefundMsgDialog(OrderRefundActivity.this);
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
        // appid and key are read once at startup, so a value changed in SharedUtil later is not
        // used until the activity is created again.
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
                // Reads the full field text instead of the callback's s. The two checks cover
                // every length, so the delete icon is visible exactly when the field is non-empty.
                String content = et_enter_orderno.getText().toString();
                if (content.length() == 0) {
                    iv_delete.setVisibility(View.GONE);
                }
                if (content.length() > 0) {
                    iv_delete.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the TextWatcher above, which hides the delete icon
                // again.
                et_enter_orderno.getText().clear();
            }
        });

        // Each digit key appends its digit and writes the whole string back, which fires the
        // TextWatcher. For example, "12" followed by a press on key 3 becomes "123".
        rl_number1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_enter_orderno.getText().toString();
                content = content.concat("1");
                et_enter_orderno.setText(content);
            }
        });

        rl_number2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_enter_orderno.getText().toString();
                content = content.concat("2");
                et_enter_orderno.setText(content);
            }
        });

        rl_number3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_enter_orderno.getText().toString();
                content = content.concat("3");
                et_enter_orderno.setText(content);
            }
        });

        rl_number4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_enter_orderno.getText().toString();
                content = content.concat("4");
                et_enter_orderno.setText(content);
            }
        });

        rl_number5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_enter_orderno.getText().toString();
                content = content.concat("5");
                et_enter_orderno.setText(content);
            }
        });

        rl_number6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_enter_orderno.getText().toString();
                content = content.concat("6");
                et_enter_orderno.setText(content);
            }
        });

        rl_number7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_enter_orderno.getText().toString();
                content = content.concat("7");
                et_enter_orderno.setText(content);
            }
        });

        rl_number8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_enter_orderno.getText().toString();
                content = content.concat("8");
                et_enter_orderno.setText(content);
            }
        });

        rl_number9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_enter_orderno.getText().toString();
                content = content.concat("9");
                et_enter_orderno.setText(content);
            }
        });

        rl_number0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_enter_orderno.getText().toString();
                content = content.concat("0");
                et_enter_orderno.setText(content);
            }
        });

        // This key appends two zeros in one press and the next key appends three. For example, "5"
        // becomes "500" here, or "5000" with the triple-zero key.
        rl_number00.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_enter_orderno.getText().toString();
                content = content.concat("00");
                et_enter_orderno.setText(content);
            }
        });

        rl_number000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_enter_orderno.getText().toString();
                content = content.concat("000");
                et_enter_orderno.setText(content);
            }
        });

        rl_backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length check prevents substring(0, -1) from throwing on an empty field.
                // Otherwise the last character is dropped, so "1234" becomes "123".
                if (et_enter_orderno.getText().toString().length() > 0) {
                    String content = et_enter_orderno.getText().toString().substring(0, et_enter_orderno.getText().toString().length() - 1);
                    et_enter_orderno.setText(content);
                }
            }
        });

        rl_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanQRCode();
            }
        });

        rl_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptiness is the only check made here. Any non-empty string of keypad digits is
                // sent as the order number unchanged; otherwise a toast asks for the order number.
                if (StringUtil.isEmpty(et_enter_orderno.getText().toString())) {
                    Toast.makeText(OrderRefundActivity.this, "请输入订单号", Toast.LENGTH_LONG).show();
                } else {
                    reFund();
                }
            }
        });
    }

    private RefundMsgDialog refundMsgDialog;

    /**
     * Shows the loading indicator, then builds {appid, method, data{out_trade_no, nonce_str},
     * sign}. The signature covers only the two fields inside data and uses the stored key. A JSON
     * exception is printed and the request is still sent with whatever fields were already set.
     * hideLoading runs in both onSuccess and onFailure.
     */
    private void reFund() {
        showLoading();
        nonce_str = CharacterUtils.getRandomString(13);
        JSONObject json = new JSONObject();
        try {
            json.put("appid", appid);
            json.put("method", "auto_orderRefund");

            JSONObject object = new JSONObject();
            object.put("out_trade_no", et_enter_orderno.getText().toString());
            object.put("nonce_str", nonce_str);

            json.put("data", object);

            Map<String, String> map = new HashMap<>();
            map.put("out_trade_no", et_enter_orderno.getText().toString());
            map.put("nonce_str", nonce_str);
            String sign = SignUtil.getSign(map, key);
            json.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The response is parsed into NewRefundBean inside onSuccess. Transport errors go to
        // onFailure instead, and the field text is left in place either way.
        LoadData.lodajson2(OrderRefundActivity.this,"", json, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onPreStart() {
            }

            @Override
            public void onSuccess(JSONObject result) {
                hideLoading();
                newRefundBean = GsonUtil.JsonObjToClsObj(result, NewRefundBean.class);
                NewRefundBean.DataBean dataBean = newRefundBean.getData();
                // The date shown in the dialog is the device's current date when the response
                // arrives, formatted like "2024-05-01", not a time taken from the response.
                String refund_time = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
                // Code 100 is the success case, and the dialog shows the pay type, the refund
                // total and the order number from the response. When the code is 100 but data is
                // null, no dialog is shown and only the loading indicator is hidden.
                if (newRefundBean.getCode() == 100) {
                    if (dataBean != null) {
                        // The integer total is turned into text by concatenation with no scaling,
                        // so a refund_total of 150 is shown as "150".
                        int price = dataBean.getRefund_total();
                        refundMsgDialog.setData(true, dataBean.getPay_type(), "" + price, "",dataBean.getOut_trade_no(),refund_time);
                        refundMsgDialog.show();
                    }
                } else {
                    // Any code other than 100 opens the failure form of the dialog, with the
                    // server's msg as the reason and empty amount and order fields.
                    refundMsgDialog.setData(false, "", "", newRefundBean.getMsg(),"",refund_time);
                    refundMsgDialog.show();
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                // The toast joins the localized failure text with Volley's message, which may read
                // "null" when the error carries no message.
                showToast(getResources().getString(R.string.request_ddtk_failed) + error.getMessage());
                hideLoading();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Same envelope, signature and response handling as reFund. The only difference is that
     * out_trade_no comes from the scanned content field rather than the EditText, so the keypad
     * field is left untouched.
     */
    private void newRequestToRefund() {
        showLoading();
        nonce_str = CharacterUtils.getRandomString(13);
        JSONObject json = new JSONObject();
        try {
            json.put("appid", appid);
            json.put("method", "auto_orderRefund");

            JSONObject object = new JSONObject();
            object.put("out_trade_no", content);
            object.put("nonce_str", nonce_str);

            json.put("data", object);

            Map<String, String> map = new HashMap<>();
            map.put("out_trade_no", content);
            map.put("nonce_str", nonce_str);
            String sign = SignUtil.getSign(map, key);
            json.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoadData.lodajson2(OrderRefundActivity.this,"", json, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onPreStart() {
            }

            @Override
            public void onSuccess(JSONObject result) {
                hideLoading();
                newRefundBean = GsonUtil.JsonObjToClsObj(result, NewRefundBean.class);
                NewRefundBean.DataBean dataBean = newRefundBean.getData();
                String refund_time = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
                if (newRefundBean.getCode() == 100) {
                    if (dataBean != null) {
                        int price = dataBean.getRefund_total();
                        refundMsgDialog.setData(true, dataBean.getPay_type(), "" + price, "",dataBean.getOut_trade_no(),refund_time);
                        refundMsgDialog.show();
                    }
                } else {
                    refundMsgDialog.setData(false, "", "", newRefundBean.getMsg(),"",refund_time);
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
     * 扫码
     */
    private void ScanQRCode() {
        // Asks AndPermission for camera and storage access. When access is granted, it starts
        // CaptureActivity with a ZxingConfig under the "zxingConfig" extra, and the decoded text
        // comes back through onActivityResult with REQUEST_CODE_SCAN.
        AndPermission.with(this)
                .permission(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Intent intent = new Intent(OrderRefundActivity.this, CaptureActivity.class);
                        ZxingConfig config = new ZxingConfig();
                        config.setPlayBeep(true);
                        config.setShake(true);
                        config.setDecodeBarCode(true);// 是否扫描条形码
                        config.setReactColor(R.color.appcolor);// 设置扫描框四个角的颜色
                        config.setScanLineColor(R.color.appcolor);// 设置扫描线的颜色
                        config.setFullScreenScan(true);// 是否全屏扫描
                        intent.putExtra("zxingConfig", config);
                        startActivityForResult(intent, REQUEST_CODE_SCAN);
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {

                        // 用户拒绝权限回调
                        Uri packageURI = Uri.parse("package:" + getPackageName());
                        // Opens this app's system details page so the user can grant the
                        // permissions manually. NEW_TASK is added to the intent, and the toast
                        // that follows explains that scanning is unavailable without permission.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                        Toast.makeText(OrderRefundActivity.this, "没有权限,无法扫描", Toast.LENGTH_LONG).show();

                    }
                }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan started by this screen is handled. A cancelled scan or a null
        // intent does nothing, and a null "codedContent" shows the noscanning_paymentcode toast
        // instead of sending a request.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                // The text is stored in the field rather than passed as an argument, because
                // newRequestToRefund reads the order number from content.
                content = data.getStringExtra("codedContent");
                if (content != null) {
                    newRequestToRefund();
                } else {
                    showToast(getResources().getString(R.string.noscanning_paymentcode));
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        // Supplies the activity_order_refund layout, whose views initUI looks up by id.
        return R.layout.activity_order_refund;
    }
}
