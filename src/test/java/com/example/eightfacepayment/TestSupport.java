package com.example.eightfacepayment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.eightfacepayment.activitys.LoginActivity;
import com.example.eightfacepayment.utils.LoadData;
import com.example.eightfacepayment.utils.SharedUtil;
import com.example.eightfacepayment.utils.SignUtil;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import com.kongqw.serialportlibrary.Device;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import backend.Backend;
import com.tencent.wxpayface.WxPayFace;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import com.example.eightfacepayment.server.BluetoothService;
import com.yzq.zxinglibrary.android.CaptureActivity;
import org.json.JSONException;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.HashMap;
import java.util.UUID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the job tests share: the backend stand-in in this JVM, waiting for replies, logging in. */
public final class TestSupport {
    public static final String OWNER = "13800000001";
    public static final String PASSWORD = "123456";

    private TestSupport() {
    }

    /** Starts the backend stand-in on the port of the app's server setting, with fresh data and settings. */
    public static void backend() {
        freshSettings();
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        System.setProperty("backend.port", String.valueOf(Uri.parse(url).getPort()));
        Backend.ensureStarted();
        Backend.reset();
    }

    /** Runs the main looper until the condition holds; replies arrive from network threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 20 s; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until a toast with this text shows. */
    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Plays a camera error and a cancelled face scan on the screen's face button, then a code scan
     * that read nothing and one that read code, and waits for that code on the till's port.
     * Returns what other threads, such as the SDK's callbacks, left uncaught meanwhile.
     */
    public static List<Throwable> faceSdkFailures(Activity screen, File port, String code) {
        List<Throwable> thrown = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            WxPayFace.getInstance().answerNext("getWxpayfaceRawdata", faceReply("ERROR", "摄像头不可用"));
            screen.findViewById(R.id.face_port).performClick();
            waitForToast("摄像头不可用");
            WxPayFace.getInstance().answerNext("getWxpayfaceCode", faceReply("USER_CANCEL", "用户取消"));
            screen.findViewById(R.id.face_port).performClick();
            waitForToast("用户取消");
            WxPayFace.getInstance().scanCode(null);
            WxPayFace.getInstance().scanCode(code);
            waitFor(() -> portText(port).equals(code));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return thrown;
    }

    /** A face-pay SDK reply with only this return_code and return_msg, for WxPayFace.answerNext. */
    public static Map<String, String> faceReply(String returnCode, String returnMsg) {
        Map<String, String> reply = new HashMap<>();
        reply.put("return_code", returnCode);
        reply.put("return_msg", returnMsg);
        return reply;
    }

    /** Waits for the next activity that this one starts. */
    public static Intent nextStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Logs in through LoginActivity as a user does; returns the intent of the screen it opens. */
    public static Intent login(String tel, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText(tel);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        return nextStarted(login);
    }

    /** The text of a view in the dialog shown last; null while that dialog is closed or lacks the view. */
    public static String dialogText(int id) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /**
     * A file that answers like maker 金股's serial scan head: 9 bytes the scan command overwrites,
     * the head's 7-byte reply, then the scanned code.
     */
    public static String scanHead(String code) throws java.io.IOException {
        java.io.File file = java.io.File.createTempFile("ttyACM", null);
        file.deleteOnExit();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write(new byte[9]);
            out.write(new byte[]{0x02, 0x00, 0x00, 0x01, 0x00, 0x33, 0x31});
            out.write((code + "\n").getBytes());
        }
        return file.getPath();
    }

    /** Creates a QR order for the logged-in account through the old API (pos/createOrderPos); returns its data. */
    public static JSONObject qrOrder(int cents) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("loginName", SharedUtil.getShare(RuntimeEnvironment.getApplication()).getName());
        params.put("money", String.valueOf(cents));
        params.put("randomNum", "4711");
        String sign = SignUtil.getSign(params, "YOUR_SECRET_KEY");
        params.put("sign", sign);
        JSONObject[] reply = new JSONObject[1];
        LoadData.loadjson(RuntimeEnvironment.getApplication(), "createOrderPos", params, new LoadData.ApiRequestCallBack1() {
            public void onPreStart() {
            }

            public void onFinish() {
            }

            public void onSuccess(JSONObject json) {
                reply[0] = json;
            }

            public void onFailure(VolleyError error) {
                throw new AssertionError(error);
            }
        });
        waitFor(() -> reply[0] != null);
        return reply[0].optJSONObject("data");
    }

    /** The customer's phone pays a QR order (GET pos/payQr). */
    public static void payQr(String orderNo, String payType) throws IOException {
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url) + "pos/payQr?orderNo=" + orderNo + "&payType=" + payType);
        String reply = new String(((HttpURLConnection) url.openConnection()).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!reply.contains("支付成功")) {
            throw new AssertionError(reply);
        }
    }

    /** Lets the shadowed MediaPlayer play any clip (0.5 s long); returns the sources it is given, in order. */
    public static List<DataSource> sounds() {
        List<DataSource> sounds = Collections.synchronizedList(new ArrayList<>());
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        return sounds;
    }

    /** SharedUtil keeps its preferences in a static field across tests; drop them so the settings start as on a fresh install. */
    public static void freshSettings() {
        ReflectionHelpers.setStaticField(SharedUtil.class, "sharedUtil", null);
    }

    /**
     * Robolectric's toast refuses a null text, which a device takes: PortActivity and PortActivity1
     * make their one toast with null and set the text later. Use with @Config(shadows = ...).
     */
    @Implements(Toast.class)
    public static class ToastWithoutText extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            return ShadowToast.makeText(context, text == null ? "" : text, duration);
        }
    }

    /** Saves this file as the serial port to the till, as SelectSerialPortActivity does. */
    public static void savePort(File port) {
        ArrayList<Device> devices = new ArrayList<>();
        devices.add(new Device(port.getName(), port.getPath().replaceAll("\\d+$", ""), port.getPath()));
        SharedUtil.getShare(RuntimeEnvironment.getApplication()).setDevice(devices);
    }

    /** The till writes this text to the serial port (a plain file plays the port). */
    public static void tillSends(File port, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(port, true)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** What the screen wrote to the serial port so far. */
    public static String portText(File port) {
        try {
            return new String(Files.readAllBytes(port.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether this process still holds the file (a device file the app opened) open. */
    public static boolean held(File device) throws IOException {
        java.nio.file.Path path = device.toPath().toRealPath();
        try (java.util.stream.Stream<java.nio.file.Path> fds = Files.list(java.nio.file.Paths.get("/proc/self/fd"))) {
            return fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(path);
                } catch (IOException e) {
                    return false;
                }
            });
        }
    }

    /** The till PC connects to a docking screen's TCP server (port 10000) once it listens. */
    public static Socket tillConnects() {
        Socket[] till = new Socket[1];
        waitFor(() -> {
            try {
                till[0] = new Socket("localhost", 10000);
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        return till[0];
    }

    /**
     * Connects a till to the screen, drops it and connects again, then checks that the screen
     * closed its first connection. Returns the second till.
     */
    public static Socket tillConnectsAgain(java.util.function.Supplier<Socket> screenSocket) throws IOException {
        Socket till = tillConnects();
        waitFor(() -> screenSocket.get() != null);
        Socket first = screenSocket.get();
        till.close();
        till = tillConnects();
        waitFor(() -> screenSocket.get() != first);
        assertTrue(first.isClosed());
        return till;
    }

    /** The next n bytes a docking screen sent to the till (read aside: its urgent heartbeat byte hides them from available()). */
    public static String tillReads(Socket till, int n) throws Exception {
        till.setSoTimeout(20000);
        CompletableFuture<byte[]> read = CompletableFuture.supplyAsync(() -> {
            byte[] bytes = new byte[n];
            try {
                new DataInputStream(till.getInputStream()).readFully(bytes);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return bytes;
        });
        waitFor(read::isDone);
        return new String(read.get(), StandardCharsets.UTF_8);
    }

    /**
     * A customer pays the logged-in merchant this many cents with a payment code (auto_pay, signed as
     * the app signs); returns the order number.
     */
    public static String pay(int cents, String code) {
        return gateway("auto_pay", "total", String.valueOf(cents), "authCode", code, "nonce_str", "5d10f3e6195b1")
                .optString("out_trade_no");
    }

    /** A gateway request of the logged-in merchant, signed as the app signs it; returns the reply's data. */
    public static JSONObject gateway(String method, String... fields) {
        Application app = RuntimeEnvironment.getApplication();
        SharedUtil shared = SharedUtil.getShare(app);
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            data.put(fields[i], fields[i + 1]);
        }
        JSONObject body = new JSONObject();
        try {
            body.put("appid", shared.getAppId()).put("method", method).put("data", new JSONObject(data))
                    .put("sign", SignUtil.getSign(data, shared.getKey()));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        JSONObject[] reply = new JSONObject[1];
        LoadData.lodajson2(app, "", body, new LoadData.ApiRequestCallBack1() {
            public void onPreStart() {
            }

            public void onFinish() {
            }

            public void onSuccess(JSONObject jsonObject) {
                reply[0] = jsonObject;
            }

            public void onFailure(VolleyError volleyError) {
                throw new AssertionError(volleyError);
            }
        });
        waitFor(() -> reply[0] != null);
        assertEquals(reply[0].toString(), 100, reply[0].optInt("code"));
        return reply[0].optJSONObject("data");
    }

    /**
     * A Bluetooth printer switched on in the settings and connected through the app's
     * BluetoothService; the returned stream holds the bytes the printer receives.
     */
    public static PipedInputStream printer() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        PipedInputStream received = new PipedInputStream(1 << 22);
        shadowOf(socket).setOutputStream(new PipedOutputStream(received));
        BluetoothService service = BluetoothService.getInstanse(app, new Handler(Looper.getMainLooper()));
        service.connect(device);
        waitFor(() -> service.getState() == 3);
        SharedUtil.getShare(app).setOpenPrintTicket("1");
        return received;
    }

    /** Disconnects the printer of printer(), so that later tests find none (the service is a singleton). */
    public static void printerOff() {
        BluetoothService.getInstanse(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper())).stop();
    }

    /** The content of the dialog on screen that holds this view, or null. */
    public static View shown(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog.getWindow().getDecorView();
            }
        }
        return null;
    }

    /** The code is typed into the camera scanner (stand-in) this activity opened; its result goes back to the activity. */
    public static void scan(Activity activity, String code) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(1)).setText(code);
        ((Button) layout.getChildAt(2)).performClick();
        shadowOf(activity).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /** The text of this view under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row of an order list that shows this order number. */
    public static View row(ListView list, String orderNo) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (orderNo.equals(text(list.getChildAt(i), R.id.tv_order_no))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + orderNo);
    }

    /**
     * Refunds the paid order of this order screen (Details tab or order inquiry) through its confirm
     * dialog, waits until the list shows the net receipts after it, then prints the order.
     */
    public static void refundThenPrint(View screen, String orderNo, String refunded, String netAfter, PipedInputStream printed) throws IOException {
        ListView list = screen.findViewById(R.id.lv_order_records);
        row(list, orderNo).findViewById(R.id.rl_itemout).performClick();
        screen.findViewById(R.id.tv_refund).performClick();
        shown(R.id.tv_ok_ref).findViewById(R.id.tv_ok_ref).performClick();
        waitFor(() -> shown(R.id.bt_refund_ok) != null);
        View result = shown(R.id.bt_refund_ok);
        assertEquals("退款成功", text(result, R.id.dialog_refundok_tv_is_success));
        assertEquals(refunded, text(result, R.id.tv_refund_money));
        assertEquals(orderNo, text(result, R.id.tv_orderno));
        waitFor(() -> netAfter.equals(text(screen, R.id.tv_net_receipts_money)));
        assertEquals("退款成功", text(row(list, orderNo), R.id.tv_order_status));

        row(list, orderNo).findViewById(R.id.rl_itemout).performClick();
        screen.findViewById(R.id.bt_print_ticket).performClick();
        byte[] bytes = new byte[printed.available()];
        printed.read(bytes);
        assertTrue(new String(bytes, "ISO-8859-1").contains(orderNo));
    }
}
