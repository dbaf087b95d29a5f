package com.example.eightfacepayment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.example.eightfacepayment.activitys.LoginActivity;
import com.example.eightfacepayment.utils.SharedUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import backend.Backend;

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

    /** SharedUtil keeps its preferences in a static field across tests; drop them so the settings start as on a fresh install. */
    public static void freshSettings() {
        ReflectionHelpers.setStaticField(SharedUtil.class, "sharedUtil", null);
    }
}
