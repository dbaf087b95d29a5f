/*
 * Keeps a foreground service holding a WebSocket to the payment server, keyed by the login user
 * and Android ID, and turns pushed order messages into alerts. onCreate opens the socket, starts a
 * five-second ping thread and a one-second polling thread, and puts up the ongoing notification.
 * Iml filters incoming text frames and puts accepted orders into the shared QueueUtls. The polling
 * thread posts queuePush to the handler, which sends the queue head to a dialog, a system
 * notification and/or the voice stack according to MyApplication flags. onDestroy sets the two
 * stop signals that end this work: the socket code in MyApplication and the block flag.
 */
package com.example.eightfacepayment.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.example.eightfacepayment.MyApplication;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.activitys.MainActivity;
import com.example.eightfacepayment.bean.PushBean;
import com.example.eightfacepayment.entity.YuYinBean;
import com.example.eightfacepayment.utils.GsonUtil;
import com.example.eightfacepayment.utils.LoadData;
import com.example.eightfacepayment.utils.QueueUtls;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * 保活服务
 */
public class SocketService extends Service {

    /**
     * Order number of the last order queued from the socket; a new message with the same number is
     * dropped as a repeat. Only this one number is kept.
     */
    private String orderNo = "";
    /**
     * Posts and cancels the payment notification, which always uses id 1.
     */
    NotificationManager notificationManager;
    /**
     * Fetched again on Android 8.0 and later only to register notification channels.
     */
    NotificationManager notificationManager1;
    private static String TAG = "SocketService";
    /**
     * Shared by the service notification and the payment notification; serviceNoft and
     * sendSubscriMsg each overwrite it before building. Below 8.0 neither method sets it, so it
     * stays null.
     */
    private String channelId;
    private String channelName;

    /**
     * Current socket; init replaces it on every reconnection, and the heartbeat thread sends
     * through whichever instance is here.
     */
    private WebSocket webSocket;
    /**
     * Built once in onCreate and reused by every init call, so every reconnection goes to the same
     * user- and device-specific URL.
     */
    private Request request;
    /**
     * Set true only in onDestroy; it stops the loop in push and any queuePush already posted.
     */
    private boolean block;

    private Thread thread;
    private ServiceDialog serviceDialog;
    /**
     * Created without a Looper argument, so it is bound to the thread running onCreate, which is
     * the main thread for a service; queuePush and the dialog therefore run there.
     */
    private Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate: " + MyApplication.getLoginUser() + StarServiceUtils.getAndroidId(this));
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The URL is LoadData.WEB_SOCKET followed directly by the login user and the Android ID,
        // with no separator.
        request = new Request.Builder().url(LoadData.WEB_SOCKET + "" + MyApplication.getLoginUser() + StarServiceUtils.getAndroidId(this)).build();
        handler = new Handler();
        // init assigns the socket field before returning, so the heartbeat thread started below
        // finds it set.
        init();
        block = false;

        push();

        serviceNoft();
        xinTiao();
        // Must come before thread.start: the heartbeat loop tests this code on entry and would end
        // at once otherwise.
        MyApplication.setSocketCode(SocketCode.LIAN_JIE_CHENG_GONG);
        thread.start();

    }

    public void xinTiao() {

        // Loops while the socket code stays at LIAN_JIE_CHENG_GONG, sending a ping frame every
        // 5000 ms; after onDestroy changes the code, the loop ends once the current sleep is over.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {

                while (MyApplication.getSocketCode().equals(SocketCode.LIAN_JIE_CHENG_GONG)) {
                    if (webSocket != null) {

                        webSocket.send("" +
                                "{\"type\":\"1\",\"secret\":\"ping\"}");
                        Log.i(TAG, "心跳包");
                    }

                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i(TAG, "onStart: ");
    }

    /**
     * Each call makes a new socket with a fresh Iml listener; OkHttp delivers its callbacks on its
     * own threads, not on the main thread.
     */
    private void init() {
        Log.i(TAG, "连接");
        webSocket = MyApplication.getOkHttpClient().newWebSocket(request, new Iml());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "服务关闭");
        // Setting this before the cancel stops the heartbeat loop and makes onClosed and onFailure
        // skip their reconnect, so cancelling does not open a new socket.
        MyApplication.setSocketCode(SocketCode.LIAN_JIE_DUAN_KAI_MY);
        if (webSocket != null) {
            webSocket.cancel();
        }
        block = true;
    }


    /**
     * Listener for one connection; it filters text frames into the order queue and reconnects on
     * close or failure unless the service has stopped.
     */
    class Iml extends WebSocketListener {

        private WebSocket webSocket;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            Log.i(TAG, "连接成功");
            this.webSocket = webSocket;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Log.i(TAG, "接收消息：" + text);
            if (GsonUtil.isJson(text)) {
                Log.i(TAG, "为json");
                PushBean bean = GsonUtil.JsonObjToClsObj(text, PushBean.class);
                Log.i(TAG, "对象：" + bean);
                // Only frames whose secret is "server" carry orders; other secrets fall through
                // with no log line.
                if (bean.getSecret().equals("server")) {
                    if (bean.getData() != null) {
                        YuYinBean yuYinBean = GsonUtil.JsonObjToClsObj(bean.getData(), YuYinBean.class);

                        if (yuYinBean != null) {
                            // The order is accepted only when the logged-in user is its clerk
                            // leader, clerk or merchant.
                            if (MyApplication.getLoginUser().equals(yuYinBean.getClerkLeaderUserId()) || MyApplication.getLoginUser().equals(yuYinBean.getClerkUserId()) || MyApplication.getLoginUser().equals(yuYinBean.getMerchantUserId())) {
                                // Example: after order "A" is queued, a second "A" stops here, but
                                // the sequence "A", "B", "A" queues "A" twice.
                                if (yuYinBean.getOrderNo().equals("" + orderNo)) {
                                    Log.i(TAG, "重复推送");
                                    return;
                                } else {
                                    // An order matching MyApplication.getOrderNo() is skipped, and
                                    // the remembered orderNo stays unchanged.
                                    if (yuYinBean.getOrderNo().equals(MyApplication.getOrderNo())) {
                                        Log.i(TAG, "自己付的");
                                        return;
                                    } else {
                                        Log.i(TAG, "添加队列");
                                        // This queue is shared with queuePush, which reads it on
                                        // the main thread while this code runs on an OkHttp
                                        // thread.
                                        MyApplication.getQueueUtls().push(yuYinBean);
                                        orderNo = yuYinBean.getOrderNo();
                                    }

                                }
                            } else {
                                Log.i(TAG, "账号不匹配");
                            }

                        } else {
                            Log.i(TAG, "YuYinBean为空");

                        }


                    } else {
                        Log.i(TAG, "Data为空");
                    }
                }

            } else {
                Log.i(TAG, "不为json");
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            Log.i(TAG, "onMessage: ");
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Log.i(TAG, "即将关闭");
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            Log.i(TAG, "连接关闭");
            // Reconnects unless onDestroy has set the self-disconnect code; the new socket
            // replaces the service field.
            if (!MyApplication.getSocketCode().equals(SocketCode.LIAN_JIE_DUAN_KAI_MY)) {
                init();
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Log.i(TAG, "连接失败" + t.getMessage());
            // Same rule as onClosed; the retry happens at once with no delay, so repeated failures
            // reconnect back to back.
            if (!MyApplication.getSocketCode().equals(SocketCode.LIAN_JIE_DUAN_KAI_MY)) {
                init();
            }
        }
    }

    private void serviceNoft() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "migo_pay";
            channelName = "服务通知";
            notificationManager1 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            //设定重要等级为最高优先级
            int importance = NotificationManager.IMPORTANCE_MAX;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            notificationManager1.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.service));
        // Foreground id 2 keeps this ongoing notification apart from payment notifications, which
        // use id 1.
        startForeground(2, builder.build());
    }

    private void sendSubscriMsg(YuYinBean yuYinBean) {
        // Removes the previous payment notification, so only one is shown at a time.
        notificationManager.cancel(1);
        MyApplication.setYuYinBean(yuYinBean);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android 8.0 及以上需要通知渠道
            channelId = "Pm_pay";
            channelName = "收款通知";
            notificationManager1 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_MAX;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            notificationManager1.createNotificationChannel(channel);
            showNotificationO(yuYinBean);
        } else {
            showNotification(yuYinBean);
        }
    }

    private void showNotificationO(YuYinBean yuYinBean) {
        Log.i(TAG, "通知: ");
        Intent intent = new Intent(this, MainActivity.class);
        // SINGLE_TOP reuses MainActivity if it is already on top; the "code" extra is "1" for
        // every payment notification.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("code", "1");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle("MIGO")
                .setContentText(getString(R.string.orderNo) + ":" + yuYinBean.getOrderNo() + "\n"
                        + getString(R.string.money) + ":" + yuYinBean.getOrderMenyVnd()).setTicker("MIGO")
                .setDefaults(Notification.DEFAULT_SOUND)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        notificationManager.notify(1, notification);
        Log.i(TAG, "通知");

    }

    private void showNotification(YuYinBean yuYinBean) {
        Log.i(TAG, "通知");
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("code", "1");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        // Used below Android 8.0: same content as showNotificationO, built without a channel.
        Notification notification = new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.icon)
                .setContentTitle("MIGO")
                .setContentText(getString(R.string.orderNo) + ":" + yuYinBean.getOrderNo() + "\n"
                        + getString(R.string.money) + ":" + yuYinBean.getOrderMenyVnd()).setTicker("MIGO")
                .setDefaults(Notification.DEFAULT_SOUND)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true).build();
        notificationManager.notify(1, notification);
    }

    /**
     * Runs once a second on the handler thread. isIsReceivables gates everything; isTanchuan
     * selects a visual alert and isYuyin pushes the queue head onto the voice stack.
     */
    private void queuePush() {
        QueueUtls queueUtls = MyApplication.getQueueUtls();
        if (!queueUtls.isEmpty()) {
            if (MyApplication.isIsReceivables()) {//是否接受推送
                if (MyApplication.isTanchuan() && MyApplication.isYuyin()) {
                    Log.i(TAG, "语音和弹窗都推送");
                    YuYinBean yuYinBean = queueUtls.peek();
                    // isActvityIsSo chooses a dialog on the current activity; otherwise a system
                    // notification is posted.
                    if (MyApplication.isActvityIsSo()) {
                        Log.i(TAG, "可显示弹窗");
                        noticeDialogShow(yuYinBean);
                    } else {
                        Log.i(TAG, "不可显示弹窗");
                        sendSubscriMsg(yuYinBean);
                    }
                    MyApplication.getVoiceStack().push(yuYinBean);//压入播放
                } else if (!MyApplication.isTanchuan() && MyApplication.isYuyin()) {
                    Log.i(TAG, "只推送语音");
                    YuYinBean yuYinBean = queueUtls.peek();
                    MyApplication.getVoiceStack().push(yuYinBean);
                } else if (MyApplication.isTanchuan() && !MyApplication.isYuyin()) {
                    Log.i(TAG, "只推送弹窗");
                    YuYinBean yuYinBean = queueUtls.peek();
                    if (MyApplication.isActvityIsSo()) {
                        Log.i(TAG, "可显示弹窗");
                        noticeDialogShow(yuYinBean);
                    } else {
                        Log.i(TAG, "不可显示弹窗");
                        sendSubscriMsg(yuYinBean);
                    }

                } else {
                    // With both flags off, the head is still read by peek but nothing is shown or
                    // played.
                    queueUtls.peek();
                    Log.i(TAG, "弹窗和语音都关闭了");
                }
            } else {
                Log.i(TAG, "当前不可接受推送");
            }
        } else {
            Log.i(TAG, "队列为空");
        }


    }

    private void push() {
        // Background loop that every 1000 ms posts queuePush to the handler, so the sleeping
        // happens off the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!block) {// 服务未关闭时循环
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because a runnable posted just before onDestroy can
                            // still run afterwards.
                            if (!block) {// 服务关闭后不再处理队列
                                queuePush();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 弹窗
     */
    private void noticeDialogShow(YuYinBean yuYinBean) {
        Log.i(TAG, "弹窗通知");
        // The dialog is made on the activity that is current at that moment, and is reused for
        // later orders until another activity becomes current.
        if (serviceDialog == null || serviceDialog.activity != MyApplication.getsActivity()) {
            serviceDialog = new ServiceDialog(MyApplication.getsActivity());
        }
        serviceDialog.setData(yuYinBean.getPayType(), yuYinBean.getOrderMenyVnd(), yuYinBean.getOrderNo());
        serviceDialog.show();
        // Stores the order in MyApplication, as sendSubscriMsg does on the notification path.
        MyApplication.setYuYinBean(yuYinBean);

    }


}
