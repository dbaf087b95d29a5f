/*
 * Robolectric tests that a payment made at the backend reaches the device through the push
 * service. Each test creates and pays a QR order through TestSupport. It then polls until a dialog
 * carrying that order number is showing, or until a notification is posted while the main screen
 * is paused. startMainScreenAndPushService must run first in each test, because it sets the shared
 * main and service fields. tearDown destroys that service and resets the popup setting.
 */
package com.example.eightfacepayment.server;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.example.eightfacepayment.MyApplication;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;
import com.example.eightfacepayment.activitys.MainActivity;
import com.example.eightfacepayment.utils.SharedUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocketServiceTest {
    /**
     * The Robolectric application, used here for preferences, system services and string
     * resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    /**
     * Stays null until startMainScreenAndPushService runs; tearDown relies on that to skip the
     * service shutdown.
     */
    private ServiceController<SocketService> service;

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @After
    public void tearDown() {
        // A test that failed before starting the service leaves this null, and then there is no
        // socket to wait for.
        if (service != null) {
            service.destroy();
            // Backend.sockets counts the open sockets whose uid matches. Waiting for zero keeps a
            // socket that is still closing from satisfying the next test's wait for an open
            // socket.
            TestSupport.waitFor(() -> Backend.sockets(MyApplication.getLoginUser()) == 0);
        }
        SharedUtil.getShare(app).setTanChuan(false);
    }

    @Test
    public void paymentAtTheBackendIsPushedShownAndSpoken() throws Exception {
        // The returned list receives each clip that is played, and is compared at the end with
        // exactly the clips expected.
        List<DataSource> sounds = TestSupport.sounds();
        startMainScreenAndPushService();

        // The backend's push formats the order total with %d.%02d, so 2550 becomes 2550/100 = 25
        // and 2550%100 = 50, giving the 25.50 the popup must show.
        String orderNo = TestSupport.qrOrder(2550).getString("orderNo");
        TestSupport.payQr(orderNo, "wx");
        // The push arrives asynchronously over the websocket, so the test polls instead of
        // checking at once.
        TestSupport.waitFor(() -> shown(orderNo) != null);
        Dialog popup = shown(orderNo);
        assertEquals("¥25.50", ((TextView) popup.findViewById(R.id.tv_gathering_money)).getText().toString());
        assertEquals("微信", ((TextView) popup.findViewById(R.id.dialog_gathering_pay_type)).getText().toString());
        // Exactly one clip must play: the paid.wav URL that the backend puts in the push's audio
        // field. The backend builds that URL from the address the order was created through, so it
        // must equal server_url.
        assertEquals(Collections.singletonList(DataSource.toDataSource(app.getString(R.string.server_url) + "files/paid.wav")), sounds);
    }

    @Test
    public void paymentPushedWhileNoScreenIsInFrontBecomesANotification() throws Exception {
        TestSupport.sounds();
        startMainScreenAndPushService();
        // Taking the activity out of the foreground is what should turn the push into a
        // notification instead of a popup.
        main.pause();

        String orderNo = TestSupport.qrOrder(800).getString("orderNo");
        TestSupport.payQr(orderNo, "ali");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls for the notification posted with id 1, since it is posted asynchronously.
        TestSupport.waitFor(() -> shadowOf(notifications).getNotification(1) != null);
        Notification notification = shadowOf(notifications).getNotification(1);
        assertTrue(shadowOf(notification).getContentText().toString().contains(orderNo));
        // The intent saved in the notification's PendingIntent is what a tap would start; it must
        // target MainActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The paused screen must not have shown a popup for this order.
        assertEquals(null, shown(orderNo));
    }

    @Test
    public void paymentAfterTheMainScreenIsRecreatedShowsOnTheNewScreen() throws Exception {
        TestSupport.sounds();
        startMainScreenAndPushService();
        String first = TestSupport.qrOrder(100).getString("orderNo");
        TestSupport.payQr(first, "wx");
        TestSupport.waitFor(() -> shown(first) != null);
        // Closes the first popup with its OK button before the activity is recreated.
        shown(first).findViewById(R.id.bt_gathering_ok).performClick();
        // Destroys the activity and builds a new instance; the second payment must then show its
        // popup on that new instance.
        main.recreate();

        String orderNo = TestSupport.qrOrder(200).getString("orderNo");
        TestSupport.payQr(orderNo, "wx");
        TestSupport.waitFor(() -> shown(orderNo) != null);
    }

    /** Logs in with the popup setting on and starts the main screen, which starts the push service. */
    private void startMainScreenAndPushService() {
        // The returned intent is the one login would start next, and it is used to build
        // MainActivity.
        Intent next = TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD);
        // The popup setting is turned on before the activity is set up.
        SharedUtil.getShare(app).setTanChuan(true);
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Robolectric records started services but does not run them. The test therefore checks
        // that MainActivity started SocketService, then builds and creates that service itself
        // from the recorded intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SocketService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(SocketService.class, started).create();
        // The backend pushes only to open sockets, so no payment may be made before a socket for
        // the logged-in uid is counted.
        TestSupport.waitFor(() -> Backend.sockets(MyApplication.getLoginUser()) > 0);
    }

    /**
     * Scans every dialog Robolectric recorded as shown and returns the first one still showing
     * whose tv_orderno text equals orderNo. It returns null when none matches, which includes
     * dialogs that lack that view.
     */
    private static Dialog shown(String orderNo) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView no = dialog.findViewById(R.id.tv_orderno);
            if (dialog.isShowing() && no != null && orderNo.equals(no.getText().toString())) {
                return dialog;
            }
        }
        return null;
    }
}
