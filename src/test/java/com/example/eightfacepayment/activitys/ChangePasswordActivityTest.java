/*
 * Tests ChangePasswordActivity against the test backend. Requesting an SMS code starts a countdown
 * on the code button, and a correct code resets the password so the new one logs in. A bad number,
 * a wrong code or an unreachable server each leave the screen open with a toast.
 */
package com.example.eightfacepayment.activitys;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.TestSupport;
import com.example.eightfacepayment.utils.LoadData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    private ChangePasswordActivity screen;

    @Before
    public void setUp() {
        TestSupport.backend();
        screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
    }

    /**
     * Fills the four fields in screen order: phone, SMS code, new password and its confirmation.
     */
    private void fill(String tel, String code, String newPass, String endPass) {
        ((EditText) screen.findViewById(R.id.ed_inputPhone)).setText(tel);
        ((EditText) screen.findViewById(R.id.ed_code)).setText(code);
        ((EditText) screen.findViewById(R.id.ed_newCode)).setText(newPass);
        ((EditText) screen.findViewById(R.id.confirm_code)).setText(endPass);
    }

    @Test
    public void smsCodeResetsThePasswordAndTheNewOneLogsIn() {
        fill(TestSupport.OWNER, "", "", "");
        TextView codeButton = screen.findViewById(R.id.tv_code);
        codeButton.performClick();
        TestSupport.waitForToast("验证码已发送");
        // While counting down, the button shows a text ending in 秒 and cannot be tapped again.
        assertTrue(codeButton.getText().toString().endsWith("秒"));
        assertFalse(codeButton.isClickable());
        // Advancing the main looper by 61 seconds lets the countdown run out, after which the
        // button's text and clickability return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", codeButton.getText().toString());
        assertTrue(codeButton.isClickable());

        // Uses the code the backend last sent to this number, so the reset has a valid code.
        fill(TestSupport.OWNER, Backend.lastSmsCode(TestSupport.OWNER), "888888", "888888");
        screen.findViewById(R.id.tv_find).performClick();
        TestSupport.waitFor(screen::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        Intent next = TestSupport.login(TestSupport.OWNER, "888888");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void badNumberOrCodeKeepsTheScreenAndThePassword() {
        fill("12345", "", "", "");
        screen.findViewById(R.id.tv_code).performClick();
        // A number that is too short is rejected at once, so the toast is checked without waiting.
        assertEquals("手机号码输入错误", ShadowToast.getTextOfLatestToast());

        fill(TestSupport.OWNER, "000000", "888888", "888888");
        screen.findViewById(R.id.tv_find).performClick();
        TestSupport.waitForToast("验证码错误");
        // A wrong code keeps the screen open, and the old password still logs in below.
        assertFalse(screen.isFinishing());

        Intent next = TestSupport.login(TestSupport.OWNER, TestSupport.PASSWORD);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void resetThatCannotReachTheServerSaysSo() {
        // Nothing listens on port 1 of localhost, so the request fails to connect.
        LoadData.base = "http://localhost:1/";
        fill(TestSupport.OWNER, "000000", "888888", "888888");
        screen.findViewById(R.id.tv_find).performClick();
        // String.valueOf turns a missing toast into the text null, so startsWith does not throw
        // while waiting.
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("请求修改密码失败"));
        assertFalse(screen.isFinishing());
    }
}
