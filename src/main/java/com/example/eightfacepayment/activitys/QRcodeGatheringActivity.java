/*
 * Shows a payment QR code for an order passed in through the Intent, then polls the server until
 * that order is reported paid or failed. setData reads the extras and starts two threads.
 * DownloadImageRunner fetches the QR image over HTTP and passes the outcome to MyHandle, which
 * updates the view. QueryRunner loops, calling newToSearchOrderStatus, whose signed
 * "queryOrderPos" request may show a success or failure dialog. The volatile isFukuan flag is the
 * shared stop signal: polling runs while it is false, and it is set true on pay status "2" (paid),
 * on status "3" (failed), or when the activity is destroyed.
 */
package com.example.eightfacepayment.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.eightfacepayment.MyApplication;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.bean.NewQueryOrderBean1;
import com.example.eightfacepayment.dialog.NoticeDialog;
import com.example.eightfacepayment.dialog.PayFailDialog;
import com.example.eightfacepayment.entity.YuYinBean;
import com.example.eightfacepayment.utils.GetPrintingMsgUtils;
import com.example.eightfacepayment.utils.GsonUtil;
import com.example.eightfacepayment.utils.LoadData;
import com.example.eightfacepayment.utils.PrintingUtis;
import com.example.eightfacepayment.utils.SharedUtil;
import com.example.eightfacepayment.utils.SignUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 二维码收款
 */
public class QRcodeGatheringActivity extends BaseActivity {

    /**
     * Tag used by the download thread's log calls.
     */
    private static final String TAG = "MainActivity";
    private static final boolean DEBUG = true;
    private PayFailDialog payFailDialog;
    private NoticeDialog noticeDialog;
    private ImageView iv_back, iv_qrcode;
    private TextView tv_title, tv_paymoney, tv_orderno,tv_order_query,tv_order_cancel;
    private Bitmap bitmap;
    private String money, WetchatPayQRcode_path, wcorderno;
    private DownloadImageRunner runnable;
    private QueryRunner qrunnable;
    private MyHandle mHandle;
    private NewQueryOrderBean1 newQueryOrderBean;
    /**
     * Stays false until the first query is built, so the first poll waits 10 s and every later
     * poll waits 6 s.
     */
    private boolean isOne;
    private String username;
    private SharedUtil sharedUtil;
    /**
     * random is drawn once per screen and reused unchanged in every poll's signed parameters.
     */
    private String random, secretkey;
    /**
     * volatile because isFukuan is written by network callbacks and onDestroy but read by the
     * polling thread.
     */
    private volatile boolean isFukuan = false,isprintticket = false;
    private Thread thread;
    PrintingUtis printingUtis;

    @Override
    public int getLayoutId() {
        return R.layout.activity_qrcode_gathering;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling: the loop finishes its current sleep, newToSearchOrderStatus then skips
        // the request because the flag is set, and the loop exits.
        isFukuan = true;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initUI();
        setData();
        setListener();
    }

    private void initUI() {
        MyApplication.setIsReceivables(false);
        payFailDialog = new PayFailDialog(this);
        noticeDialog = new NoticeDialog(this);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_paymoney = findViewById(R.id.tv_paymoney);
        iv_qrcode = findViewById(R.id.iv_qrcode);
        tv_orderno = findViewById(R.id.tv_orderno);
        tv_order_query = findViewById(R.id.tv_order_query);
        tv_order_cancel = findViewById(R.id.tv_order_cancel);
    }

    private void setData() {
        tv_title.setText(getResources().getString(R.string.qr_gathering));
        // Manual query stays disabled, so order status comes only from the background polling.
        tv_order_query.setEnabled(false);
        sharedUtil = SharedUtil.getShare(this);
        username = sharedUtil.getName();
        // Printing is on only when the stored setting is exactly "1"; a null or any other value
        // leaves the printer helper unset.
        if (sharedUtil.getOpenPrintTicket() != null && sharedUtil.getOpenPrintTicket().equals("1")) {
            isprintticket = true;
            printingUtis = new PrintingUtis(this);
        } else isprintticket = false;
        secretkey = "YOUR_SECRET_KEY";

        SecureRandom ran = new SecureRandom();
        // nextInt(10000) yields 0 to 9999 with no padding, e.g. 42 becomes "42".
        random = ran.nextInt(10000) + "";
        mHandle = new MyHandle();
        Intent intent = getIntent();
        if (intent != null) {
            WetchatPayQRcode_path = intent.getStringExtra("newWetchatPayQRcode_path");
            wcorderno = intent.getStringExtra("newwcorderno");
            money = intent.getStringExtra("newmoneywc");
            tv_paymoney.setText(money);
            tv_orderno.setText(wcorderno);
            runnable = new DownloadImageRunner();
            // The image download and the status polling run on separate threads at the same time.
            new Thread(runnable).start();
            qrunnable = new QueryRunner();
            thread = new Thread(qrunnable);
            thread.start();
        } else {
            showToast(getResources().getString(R.string.getnothing));
        }
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_order_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tv_order_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Builds a signed status query for the current order and handles the server's answer on the
     * callback.
     */
    private void newToSearchOrderStatus() {
        // After the first call, QueryRunner's waits drop from 10 s to 6 s.
        isOne = true;
        Map<String, String> obj = new LinkedHashMap<>();
        obj.put("loginName", username);
        obj.put("orderNo", wcorderno);
        obj.put("randomNum", random);
        // The LinkedHashMap keeps the order loginName, orderNo, randomNum, and the signature is
        // computed before the sign entry is added, so it covers only those three fields.
        String sign = SignUtil.getSign(obj, secretkey);
        obj.put("sign", sign);
        if (!isFukuan) {
            LoadData.loadjson(this, "queryOrderPos", obj, new LoadData.ApiRequestCallBack1() {
                @Override
                public void onPreStart() {
                }

                @Override
                public void onSuccess(JSONObject json) {
                    // A reply can arrive after the screen starts closing; it is dropped then.
                    if (isFinishing()) return;
                    if (QRcodeGatheringActivity.this != null) {

                    } else {
                        return;
                    }
                    newQueryOrderBean = GsonUtil.JsonObjToClsObj(json, NewQueryOrderBean1.class);
                    NewQueryOrderBean1.DataBean d = newQueryOrderBean.getData();
                    // A reply counts as successful only if result_code is "SUCCESS" and
                    // return_code is not "FAIL". Pay statuses other than "2" or "3" leave isFukuan
                    // false, so polling continues.
                    if (newQueryOrderBean.getResult_code().equals("SUCCESS") && !newQueryOrderBean.getReturn_code().equals("FAIL")) {
                        if (d != null) {
                            //成功
                            if ("2".equals(d.getPayStatus())) {
                                // Set before the dialog is shown so the polling loop ends.
                                isFukuan = true;
                                noticeDialog.setData(d.getPayType(), d.getOrderMoneyVnd()+"", d.getOrderNo());
                                noticeDialog.show();
                                //打印小票
                                if(isprintticket)printing(d);
                                //语音播报
                                if(d.getAudioUrl()!=null)yuYin(d.getAudioUrl());
                            } else
                                //失败
                                if ("3".equals(d.getPayStatus())) {
                                    isFukuan = true;
                                    payFailDialog.setData(d.getPayType(), "", d.getOrderNo());
                                    payFailDialog.show();
                                }

                        }
                    } else {
                        Toast.makeText(aty, "", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(VolleyError err) {
                    // A failed request does not stop polling; the next tick tries again.
                    showToast(getResources().getString(R.string.request_cxdd_failed) + err.getMessage());

                }

                @Override
                public void onFinish() {

                }
            });
        }
    }
    /**
     * Prints a receipt as the order number's barcode, then the confirmation text, then two line
     * feeds.
     */
    private void printing(NewQueryOrderBean1.DataBean d) {
        if(isprintticket){
            printingUtis.barCode(d.getOrderNo());
            printingUtis.PrintingBitem(GetPrintingMsgUtils.getConfirm(this));
            printingUtis.lF();
            printingUtis.lF();
        }else{
            if (isFinishing()) return;
            showToast(getResources().getString(R.string.open_printerfirst));
        }
    }
    private void yuYin(String audioUrl) {
        // Only when voice is enabled app-wide is the audio URL queued on the application's voice
        // stack.
        if (!MyApplication.isYuyin())return;
        YuYinBean yuyinBean = new YuYinBean();
        yuyinBean.setAudio(audioUrl);
        MyApplication.getVoiceStack().push(yuyinBean);
    }

    /**
     * Polls only when an order number was supplied; otherwise the thread ends at once.
     */
    private class QueryRunner implements Runnable {
        @Override
        public void run() {
            if (wcorderno != null) {
                while (!isFukuan) {
                    try {
                        if (!isOne) {
                            Thread.sleep(10000);
                        } else {
                            Thread.sleep(6000);
                        }
                    } catch (Exception e) {
                        // An interrupted sleep is only logged; the loop still makes the query and
                        // checks the flag.
                        e.printStackTrace();
                    }
                    newToSearchOrderStatus();
                }
            }

        }
    }

    /**
     * 下载图片的任务
     */
    private class DownloadImageRunner implements Runnable {

        HttpURLConnection conn;
        URL url;

        @Override
        public void run() {
            // what starts at 1 for success and becomes 0 only on an IOException; the message is
            // sent in both cases.
            Message message = new Message();
            message.what = 1;
            try {
                Log.i(TAG, "二维码URL: " + WetchatPayQRcode_path);
                url = new URL(WetchatPayQRcode_path);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(6000);
                conn.setDoInput(true);
                conn.setUseCaches(false);// 不缓存
                InputStream is = conn.getInputStream();
                // decodeStream returns null for data it cannot decode; what stays 1, so the
                // handler sets a null bitmap and the view is left empty.
                bitmap = BitmapFactory.decodeStream(is);
                is.close();

            } catch (IOException e) {
                Log.i(TAG, "run: IO异常" + e.getMessage());
                message.what = 0;
                e.printStackTrace();
            } finally {
                // Disconnects in finally so the connection is released on both success and error.
                if (conn != null) conn.disconnect();
            }
            mHandle.sendMessage(message);
        }
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates it. Here
     * that is the thread running setData. what 1 shows the downloaded bitmap; anything else shows
     * a failure toast.
     */
    private class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                iv_qrcode.setImageBitmap(bitmap);

            } else {
                showToast(getResources().getString(R.string.getwechatpaymentcode_failed));
            }
        }
    }

}
