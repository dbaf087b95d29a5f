/*
 * Shows the store name and the store's payment QR image, fetched from a URL held in SharedUtil.
 * When that path is not empty, setData starts a DownloadImageRunner on a new thread. The runner
 * stores the decoded image in the shared bitmap field and then messages MyHandle, which sets the
 * image on success or toasts a failure. An empty path gives a toast instead, and no thread starts.
 */
package com.example.eightfacepayment.activitys;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.utils.SharedUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PaymentCodeActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_store_name;
    private ImageView iv_payment_code;
    private SharedUtil sharedUtil;
    private String storeName;
    private MyHandle mHandle;
    private DownloadImageRunner runnable;
    private Bitmap bitmap;
    private String storeQECodePath;

    @Override
    public int getLayoutId() {
        return R.layout.activity_payment_code;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initUI();
        setData();
        setListener();
    }
    private void initUI() {
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_store_name = findViewById(R.id.tv_store_name);
        iv_payment_code = findViewById(R.id.iv_payment_code);

    }

    private void setData() {
        tv_title.setText(getResources().getString(R.string.payment_code));
        sharedUtil = SharedUtil.getShare(this);
        storeName = sharedUtil.getStoreName();
        tv_store_name.setText(storeName);
         storeQECodePath = sharedUtil.getStoreQECodePath();
         // MyHandle is created on the UI thread before the download thread starts, so the runner
         // always has a handler to send to, and its messages are handled on the UI thread.
         if(!"".equals(storeQECodePath)){
             mHandle = new MyHandle();
             runnable= new DownloadImageRunner();
             new Thread(runnable).start();
         }else{
             showToast(getResources().getString(R.string.storehasno_paymentcode));
         }

    }
    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 用于线程中更新UI
     */
    private class MyHandle extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 means the download finished without exception and bitmap was written before
            // the message was sent; 0 means an exception occurred.
            if(msg.what==1){
                iv_payment_code.setImageBitmap(bitmap);//通过handler更新UI
            }else {
                showToast(getResources().getString(R.string.downloadstorepaymentcode_failed));
            }

        }
    }

    /**
     * 下载图片的线程
     *
     */
    private class DownloadImageRunner implements Runnable {
        /**
         * Each setData call creates a new runner, so these fields belong to one download.
         */
        URL url;
        HttpURLConnection conn;

        @Override
        public void run() {

            // Starts as success (1). Any exception while connecting, reading or decoding switches
            // it to 0, and the message is sent either way.
            Message msg = new Message();
            msg.what = 1;

            try {

                url = new URL(storeQECodePath);
                conn = (HttpURLConnection) url.openConnection();
                // 6-second connect timeout. No read timeout is set here, so a slow transfer holds
                // this thread until the stream ends.
                conn.setConnectTimeout(6000);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                InputStream input = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (IOException e) {
                msg.what = 0;
                e.printStackTrace();
            } catch (Exception e) {
                msg.what = 0;
                e.printStackTrace();
            }

            // Hands the result to MyHandle, which updates the views on the UI thread.
            mHandle.sendMessage(msg);//发送消息给UI线程
        }
    }
}
