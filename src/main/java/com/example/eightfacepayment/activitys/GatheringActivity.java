/*
 * Runs the collection screen: the keypad buttons append their label text to et_money and backspace
 * removes its last character, then the amount is either charged against a customer's payment code
 * or turned into a QR order. A payment code arrives either from the camera capture screen through
 * onActivityResult or through onScanData, and both paths hand it to the inherited codePay.
 * createQrOrder signs the login name, the converted amount and nonce_str, posts createOrderPos,
 * and on success opens QRcodeGatheringActivity with the returned code path, order number and
 * amount, then clears the typed amount. The remaining buttons only open other screens or finish
 * this one.
 */
package com.example.eightfacepayment.activitys;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.utils.LoadData;
import com.example.eightfacepayment.utils.SignUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 收款: the amount typed on the keypad, the customer's payment code read by the camera or sent by
 * the scanner broadcast; a QR order for the customer to scan; links to the store's payment code,
 * refunds and orders.
 */
public class GatheringActivity extends CodePayActivity {

    /**
     * Ties the camera result in onActivityResult to the capture started by scan(); results with
     * any other request code are only passed to super.
     */
    private static final int REQUEST_CODE_SCAN = 111;
    /**
     * These keys share one listener that appends the key's own label, so the text the layout gives
     * each key, not its id, decides what goes into the amount.
     */
    private static final int[] KEYS = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
            R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9, R.id.key_dot, R.id.key_00};

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_backspace;
    private TextView tv_scan;
    private TextView tv_qr;
    private TextView tv_payment_code;
    private TextView tv_refund;
    private TextView tv_order_inquiry;

    @Override
    public int getLayoutId() {
        return R.layout.activity_gathering;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_backspace = (TextView) findViewById(R.id.tv_backspace);
        tv_scan = (TextView) findViewById(R.id.tv_scan);
        tv_qr = (TextView) findViewById(R.id.tv_qr);
        tv_payment_code = (TextView) findViewById(R.id.tv_payment_code);
        tv_refund = (TextView) findViewById(R.id.tv_refund);
        tv_order_inquiry = (TextView) findViewById(R.id.tv_order_inquiry);
        tv_title.setText(getResources().getString(R.string.gathering));
        setListener();
    }

    private void setListener() {
        View.OnClickListener key = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends without checking the result, so a second dot or extra digits can be
                // typed; the text is only judged later, for example when createQrOrder passes it
                // to cents.
                et_money.append(((TextView) v).getText());
            }
        };
        for (int id : KEYS) {
            findViewById(id).setOnClickListener(key);
        }
        tv_backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int length = et_money.getText().length();
                // The length guard keeps an empty field from calling delete(-1, 0); otherwise
                // exactly one character, the last, is removed.
                if (length > 0) {
                    et_money.getText().delete(length - 1, length);
                }
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan();
            }
        });
        tv_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createQrOrder();
            }
        });
        tv_payment_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivity(GatheringActivity.this, PaymentCodeActivity.class);
            }
        });
        tv_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivity(GatheringActivity.this, RefundActivity.class);
            }
        });
        tv_order_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivity(GatheringActivity.this, OrderInquiryActivity.class);
            }
        });
    }

    /**
     * Reads the customer's payment code with the camera.
     */
    protected void scan() {
        // onGranted opens the capture screen; onDenied opens this app's details page in system
        // settings and shows a toast, so the user can grant the permissions there.
        AndPermission.with(this)
                .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Intent intent = new Intent(GatheringActivity.this, CaptureActivity.class);
                        ZxingConfig config = new ZxingConfig();
                        // Turns on barcode decoding in addition to QR, so one-dimensional payment
                        // codes can be read as well.
                        config.setDecodeBarCode(true);
                        // The capture screen reads its settings from the zxingConfig extra.
                        intent.putExtra("zxingConfig", config);
                        startActivityForResult(intent, REQUEST_CODE_SCAN);
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        Toast.makeText(GatheringActivity.this, "没有权限,无法扫描", Toast.LENGTH_LONG).show();
                    }
                }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture started by scan() is handled; a cancelled capture or a missing
        // Intent does nothing here.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK && data != null) {
            // codedContent is the extra that carries the decoded text; when it is null, nothing is
            // charged and the user is told no payment code was read.
            String content = data.getStringExtra("codedContent");
            if (content != null) {
                codePay(content);
            } else {
                showToast(getResources().getString(R.string.noscanning_paymentcode));
            }
        }
    }

    @Override
    protected void onScanData(String data) {
        // The scanner text is trimmed first, so surrounding spaces or a trailing line break are
        // not sent as part of the payment code.
        codePay(data.trim());
    }

    /**
     * Creates a QR order for the amount (old API) and shows its code in QRcodeGatheringActivity.
     */
    private void createQrOrder() {
        // A null result from cents means no usable amount: the enter_money prompt is shown and no
        // request is sent.
        String money = cents(et_money.getText().toString());
        if (money == null) {
            showToast(getResources().getString(R.string.enter_money));
            return;
        }
        String secretkey = "YOUR_SECRET_KEY";
        // LinkedHashMap keeps the fields in insertion order for getSign; sign is put only after it
        // is computed, so it is not among the signed fields.
        Map<String, String> obj = new LinkedHashMap<>();
        obj.put("loginName", sharedUtil.getName());
        obj.put("money", money);
        obj.put("randomNum", nonce_str);
        String sign = SignUtil.getSign(obj, secretkey);
        obj.put("sign", sign);
        // The loading indicator is hidden in both onSuccess and onFailure, because onPreStart and
        // onFinish do nothing.
        showLoading();
        LoadData.loadjson(this, "createOrderPos", obj, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onPreStart() {
            }

            @Override
            public void onSuccess(JSONObject json) {
                hideLoading();
                JSONObject d = json.optJSONObject("data");
                // Success needs result_code SUCCESS and a data object; any other reply shows the
                // server's msg and leaves the typed amount in place.
                if ("SUCCESS".equals(json.optString("result_code")) && d != null) {
                    Intent intent = new Intent(GatheringActivity.this, QRcodeGatheringActivity.class);
                    intent.putExtra("newWetchatPayQRcode_path", d.optString("qrcodePath"));
                    intent.putExtra("newwcorderno", d.optString("orderNo"));
                    // The shown amount is the server's orderMoneyVnd formatted by yuan rather than
                    // the typed text, so the QR screen displays what the server recorded.
                    intent.putExtra("newmoneywc", "¥" + yuan(d.optInt("orderMoneyVnd")));
                    startActivity(intent);
                    // The amount is cleared only after the QR screen has been started, so a
                    // rejected or failed request leaves it for another try.
                    et_money.getText().clear();
                } else {
                    showToast(json.optString("msg"));
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                hideLoading();
                // The toast appends the Volley error message to the fixed text, and the typed
                // amount stays.
                showToast(getResources().getString(R.string.request_createorder_failed) + error.getMessage());
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
