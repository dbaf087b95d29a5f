/*
 * Checks LoginActivity against the TestSupport backend. The launcher intent must resolve to it.
 * Valid credentials must store the merchant details in SharedUtil and MyApplication and start
 * MainActivity. Wrong or empty input must keep the user on the screen. Further tests cover the
 * maker picker dialog, whose choice is saved in SharedUtil, and the forgot-password link. Each
 * test builds its own LoginActivity, except the success test, which goes through TestSupport.login
 * and checks the intent that login started.
 */
package com.example.eightfacepayment.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.eightfacepayment.MyApplication;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;
import com.example.eightfacepayment.utils.SharedUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void appStartsAtTheLoginScreen() {
        // Asks the package manager for MAIN/LAUNCHER activities in this package; the first match
        // must be LoginActivity, which shows the manifest declares it as the entry point.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertEquals(LoginActivity.class.getName(), found.get(0).activityInfo.name);

        // Robolectric creates the application class named in the manifest, so this confirms
        // MyApplication is the one in use and that its shared OkHttp client exists once the app
        // starts.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertNotNull(MyApplication.getOkHttpClient());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("登录", ((TextView) login.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(login.findViewById(R.id.et_user).isShown());
        assertTrue(login.findViewById(R.id.et_password).isShown());
    }

    @Test
    public void loginStoresTheMerchantAndOpensTheMainScreen() {
        Intent next = TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedUtil shared = SharedUtil.getShare(RuntimeEnvironment.getApplication());
        // These expected values do not come from the typed input; they must match the merchant
        // record the test backend serves for OWNER.
        assertEquals("app10001", shared.getAppId());
        assertEquals(101, shared.getStoreId());
        assertEquals(TestSupport.OWNER, shared.getName());
        // Only the prefix is checked: the stored payment-code path must point at the configured
        // server.
        assertTrue(shared.getStoreQECodePath().startsWith(RuntimeEnvironment.getApplication().getString(R.string.server_url)));
        assertEquals("10001", MyApplication.getLoginUser());
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStays() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText(TestSupport.OWNER);
        ((EditText) login.findViewById(R.id.et_password)).setText("000000");
        login.findViewById(R.id.tv_login).performClick();

        // The server's message arrives asynchronously. The test waits for any toast, then finds no
        // started activity, which shows a failed login stays on this screen.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = login.findViewById(R.id.et_user);
        EditText password = login.findViewById(R.id.et_password);
        // The account is checked before the password, so an empty account is reported even though
        // the password is filled in.
        password.setText("123456");
        user.setText("");
        login.findViewById(R.id.tv_login).performClick();
        // The toast is read without waiting, so the empty-field check must run synchronously on
        // the click, before any request is sent.
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());

        user.setText(TestSupport.OWNER);
        password.setText("");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void makerPickedInTheDialogIsShownAndKept() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // ll_ma opens a list dialog. Picking position 1 must put "金股" into both tv_ma and
        // SharedUtil's stored maker, and must close the dialog.
        login.findViewById(R.id.ll_ma).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lv_team);
        shadowOf(list).performItemClick(1);

        assertEquals("金股", ((TextView) login.findViewById(R.id.tv_ma)).getText().toString());
        assertEquals("金股", SharedUtil.getShare(login).getMa());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void forgotPasswordOpensTheResetScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget).performClick();
        assertEquals(ChangePasswordActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
