/*
 * Runs MainActivity after a TestSupport login and checks tab switching, the back key, the startup
 * permission request, the update download and the dialog for a pushed payment. Tabs are fragments
 * looked up by the tags "0" to "3". The tab helper clicks a bar item and idles the main looper so
 * the fragment transaction has been applied before the lookup. The pushed-payment test passes a
 * YuYinBean through a static MyApplication field, so tearDown clears it to keep it out of later
 * tests.
 */
package com.example.eightfacepayment.activitys;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.example.eightfacepayment.MyApplication;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;
import com.example.eightfacepayment.entity.YuYinBean;
import com.example.eightfacepayment.fragment.ActivityOrderInquiryFragment;
import com.example.eightfacepayment.fragment.HomeFrag;
import com.example.eightfacepayment.fragment.SetFrag;
import com.example.eightfacepayment.fragment.StoreFrag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD);
    }

    @After
    public void tearDown() {
        MyApplication.setYuYinBean(null);
    }

    /**
     * Fragment transactions run on the main looper. Without the idle, the tag lookup would see the
     * state from before the click.
     */
    private static Fragment tab(MainActivity main, int id, String tag) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void eachTabShowsItsOwnFragmentOverOneHomeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fragments = main.getSupportFragmentManager();
        // Setup alone adds and shows the home tab under tag "0", before any click.
        Fragment home = fragments.findFragmentByTag("0");
        assertTrue(home instanceof HomeFrag && home.isVisible());

        Fragment set = tab(main, R.id.rl_set, "3");
        assertTrue(set instanceof SetFrag && set.isVisible());
        assertTrue(home.isHidden());
        Fragment details = tab(main, R.id.rl_ming_xi, "1");
        assertTrue(details instanceof ActivityOrderInquiryFragment && details.isVisible());
        assertTrue(set.isHidden());
        Fragment store = tab(main, R.id.rl_store, "2");
        assertTrue(store instanceof StoreFrag && store.isVisible());
        assertTrue(details.isHidden());

        // Going back to home must return the same instance, because tabs are hidden and shown
        // rather than replaced. The count check below confirms no second HomeFrag was added.
        assertSame(home, tab(main, R.id.rl_homepage, "0"));
        assertTrue(home.isVisible());
        assertTrue(store.isHidden());
        assertEquals(1, fragments.getFragments().stream().filter(f -> f instanceof HomeFrag).count());
    }

    @Test
    public void backKeyGoesToTheHomeLauncherAndKeepsTheScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup has already started an activity, the permission request, so the queue is cleared
        // to make the next started intent the one caused by the back key.
        shadowOf(main).clearNextStartedActivities();
        // Back is expected to launch the home screen (MAIN with the HOME category) instead of
        // finishing, so the activity stays alive.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void startAsksForTheManifestPermissions() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The permission request goes out as a start-for-result with the framework's
        // REQUEST_PERMISSIONS action, and its names extra lists every permission asked for.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        List<String> asked = Arrays.asList(request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        assertTrue(asked.contains(Manifest.permission.CAMERA));
        assertTrue(asked.contains(Manifest.permission.READ_PHONE_STATE));
        assertTrue(asked.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The version check and its dialog are asynchronous. The wait also requires the
        // new_Version view, because another dialog may be the latest one at first.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.new_Version) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("V2.11.2", ((TextView) dialog.findViewById(R.id.new_Version)).getText().toString());

        // Confirming must dismiss the dialog at once. The download is then awaited through its
        // completion toast, and app.apk in external storage must be non-empty.
        dialog.findViewById(R.id.diloag_update_yes).performClick();
        assertFalse(dialog.isShowing());
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("新版本已下载"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "app.apk").length() > 0);
    }

    @Test
    public void pushedPaymentIsShownWhenTheNotificationReopensTheScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        YuYinBean bean = new YuYinBean();
        bean.setPayType("ali");
        bean.setOrderMenyVnd("1250");
        bean.setOrderNo("P20240001");
        // The bean has to be in MyApplication before the intent arrives. Its amount "1250" is
        // expected as ¥12.50, so the screen divides it by 100.
        MyApplication.setYuYinBean(bean);
        // With SINGLE_TOP the running activity receives this intent through newIntent instead of
        // being recreated, and the extra code "1" is what should make it show the payment dialog.
        controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("code", "1"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("¥12.50", ((TextView) dialog.findViewById(R.id.tv_gathering_money)).getText().toString());
        assertEquals("支付宝", ((TextView) dialog.findViewById(R.id.dialog_gathering_pay_type)).getText().toString());
        assertEquals("P20240001", ((TextView) dialog.findViewById(R.id.tv_orderno)).getText().toString());
    }
}
