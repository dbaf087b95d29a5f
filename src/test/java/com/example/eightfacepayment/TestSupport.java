package com.example.eightfacepayment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.example.eightfacepayment.activitys.LoginActivity;
import com.example.eightfacepayment.server.BluetoothService;
import com.example.eightfacepayment.utils.LoadData;
import com.example.eightfacepayment.utils.SharedUtil;
import com.example.eightfacepayment.utils.SignUtil;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps the job tests share: the backend stand-in in this JVM, waiting for replies, logging in. */
public final class TestSupport {
    public static final String OWNER = "13800000001";
    public static final String PASSWORD = "123456";

    private TestSupport() {
    }

    /** Starts the backend stand-in on the port of the app's server setting, with fresh data. */
    public static void backend() {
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

    /**
     * A customer pays the logged-in merchant this many cents with a payment code (auto_pay, signed as
     * the app signs); returns the order number.
     */
    public static String pay(int cents, String code) {
        Application app = RuntimeEnvironment.getApplication();
        SharedUtil shared = SharedUtil.getShare(app);
        Map<String, String> data = new HashMap<>();
        data.put("total", String.valueOf(cents));
        data.put("authCode", code);
        data.put("nonce_str", "5d10f3e6195b1");
        JSONObject body = new JSONObject();
        try {
            body.put("appid", shared.getAppId()).put("method", "auto_pay").put("data", new JSONObject(data))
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
        return reply[0].optJSONObject("data").optString("out_trade_no");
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
}
