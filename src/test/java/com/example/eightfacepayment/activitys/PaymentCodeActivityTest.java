/*
 * Checks PaymentCodeActivity, which shows the store name and downloads the store's payment-code
 * image from the path kept in SharedUtil. One test logs in so that the login reply fills those
 * values. The other writes the path directly, to tell an empty path apart from one whose download
 * fails. An empty path is reported by an immediate toast; a failed download is reported by a toast
 * that comes later.
 */
package com.example.eightfacepayment.activitys;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;
import com.example.eightfacepayment.utils.SharedUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PaymentCodeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void showsTheStoreAndItsPaymentCodeFromTheLogin() {
        TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD);
        PaymentCodeActivity screen = Robolectric.buildActivity(PaymentCodeActivity.class).setup().get();

        assertEquals("一号店", ((TextView) screen.findViewById(R.id.tv_store_name)).getText().toString());
        ImageView code = screen.findViewById(R.id.iv_payment_code);
        // The image arrives asynchronously. The test waits for a drawable, then expects the bitmap
        // to be 300 pixels wide.
        TestSupport.waitFor(() -> code.getDrawable() != null);
        assertEquals(300, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aStoreWithoutCodeAndACodeThatCannotBeLoadedAreToldApart() {
        SharedUtil shared = SharedUtil.getShare(app);
        // No login happens here, so only the stored path matters. An empty path must be refused
        // without a download, which is why the toast is checked at once.
        shared.setStoreQECodePath("");
        Robolectric.buildActivity(PaymentCodeActivity.class).setup();
        assertEquals(app.getString(R.string.storehasno_paymentcode), ShadowToast.getTextOfLatestToast());

        // A path under the server that does not yield a usable image makes the failure toast
        // arrive only after the download attempt, so waitForToast polls for it.
        shared.setStoreQECodePath(app.getString(R.string.server_url) + "files/store/999.txt");
        Robolectric.buildActivity(PaymentCodeActivity.class).setup();
        TestSupport.waitForToast(app.getString(R.string.downloadstorepaymentcode_failed));
    }
}
