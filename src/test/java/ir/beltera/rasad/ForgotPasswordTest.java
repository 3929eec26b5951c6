/*
 * Drives the password-reset screen through a simulated phone and its test server. A reset with the
 * wrong birth year is refused, and a right one sends a new password by SMS that then logs in. A
 * refused reset leaves the remembered mobile number on Login. Each test builds its own Phone and
 * closes it afterwards, so no screen or server state carries into the next test.
 */
package ir.beltera.rasad;

import host.Phone;
import ir.beltera.rasad.fragment.Main;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Forgot password (J4). */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    private final Phone phone = new Phone(System.out);

    @After
    public void close() {
        phone.close();
    }

    /** From Login: a reset asked with the wrong birth year, which the server refuses. */
    private void refusedReset() {
        // Shared first half of both tests: it must start on Login, since the reset screen is
        // reached from Login's link.
        phone.tap("LinearLayout44", 0);
        phone.waitFor(ForgotPassword.class, 5);
        phone.type("editText1", "09121111111");
        phone.type("editText2", "1361");
        phone.tap("imageButton1", 0);
        // The refusal shows only as a toast, so the helper waits for that exact text and does not
        // check which screen comes next.
        assertTrue(phone.waitUntil(() -> phone.toasts.contains("مشخصات صحیح نمی باشد"), 10));
    }

    @Test
    public void wrongYearRefusedRightYearSendsANewPassword() {
        phone.start();
        phone.waitFor(Register.class, 15);
        phone.tap("imageButton11", 0);
        phone.waitFor(Login.class, 5);
        refusedReset();
        // The submit button must be back before the second attempt, or the retyped year could land
        // on a screen that is not ready.
        assertTrue(phone.waitUntil(() -> !phone.views("imageButton1").isEmpty(), 5));
        // The accepted year is typed in Persian digits, so the screen must treat it as the same
        // year the server holds.
        phone.type("editText2", "۱۳۶۰");
        phone.tap("imageButton1", 0);
        phone.waitFor(Login.class, 15);
        assertTrue(phone.toasts.contains("درخواست شما با موفقیت انجام شد. تا لحظاتی دیگر پیامکی حاوی کلمه عبور جدید خدمتتان ارسال خواهد شد."));
        List<String> sms = phone.server.sms();
        assertEquals(1, sms.size());
        phone.type("editText1", "09121111111");
        // The new password is the last space-separated word of the single SMS: a message ending "
        // 482913" yields "482913".
        phone.type("editText2", sms.get(0).substring(sms.get(0).lastIndexOf(' ') + 1));
        phone.tap("imageButton1", 0);
        phone.waitFor(Main.class, 15);
    }

    @Test
    public void refusedResetKeepsTheStoredLogin() {
        phone.signIn("09121111111", "123456");
        phone.tap("imageButton_Menu", 0);
        assertTrue(phone.waitUntil(() -> !phone.views("RelativeLayout_exit").isEmpty(), 5));
        phone.tap("RelativeLayout_exit", 0);
        phone.waitFor(Login.class, 5);
        refusedReset();
        phone.restart();
        phone.waitFor(Login.class, 15);
        // The mobile field is read as the text that follows its label in the screen's text list.
        assertEquals("09121111111", phone.texts().get(phone.texts().indexOf("شماره تلفن همراه") + 1));
    }
}
