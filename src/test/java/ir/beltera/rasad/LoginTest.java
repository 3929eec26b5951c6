/*
 * Exercises the Login screen against the test server and the local database. The tests cover an
 * online sign-in that syncs news and categories into Main, each refusal message, and the links to
 * reset and register. They also cover an offline login checked against the stored user, logging
 * out, leaving with back, recovery after a sync reply missing a field, and DBClass keeping a
 * failed query's message instead of throwing. Assertions read MyApp's static fields (totalnews,
 * AutoLogin, db, SavePath) after the app has run, so they depend on what the last sign-in left
 * there.
 */
package ir.beltera.rasad;

import host.Phone;
import ir.beltera.rasad.fragment.Main;
import ir.beltera.rasad.tools.DBClass;
import ir.beltera.rasad.tools.FormatHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Logging in online and offline (J3), logging out and leaving (J34). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Phone phone = new Phone(System.out);

    @After
    public void close() {
        phone.close();
    }

    /** Taps login and waits for the message and for the login button to come back. */
    private void login(String mobile, String password, String message) {
        phone.type("editText1", mobile);
        phone.type("editText2", password);
        phone.tap("imageButton1", 0);
        // The expected message is also the assertion text, so a failure names the refusal that
        // never appeared.
        assertTrue(message, phone.waitUntil(() -> phone.toasts.contains(message), 15));
        // Waiting for the login button again lets the next call type into a screen that takes
        // input.
        assertTrue(phone.waitUntil(() -> !phone.views("imageButton1").isEmpty(), 5));
    }

    @Test
    public void loginSyncsAndOpensMain() {
        phone.signIn("09121111111", "123456");
        assertTrue(MyApp.totalnews > 0);
        // The news count is shown in Persian digits, so the number is converted before it is
        // looked up.
        assertTrue(phone.screen(), phone.texts().contains(FormatHelper.toPersianNumber("" + MyApp.totalnews)));
        assertTrue(phone.screen(), phone.texts().contains("خبرگزاری مریم رضایی"));
        assertTrue("menu from the synced categories", phone.texts().contains("اقتصادی"));
    }

    @Test
    public void refusalsAndLinks() {
        phone.start();
        phone.waitFor(Register.class, 15);
        phone.tap("imageButton11", 0);
        phone.waitFor(Login.class, 5);
        // Each refusal in turn: empty mobile, empty password, wrong password, unknown user,
        // disabled user; every one must leave the app on Login for the next call to work.
        login("", "", "فیلد شماره تلفن همراه خالی است");
        login("09121111111", "", "فیلد کلمه عبور خالی است");
        login("09121111111", "654321", "کلمه عبور صحیح نمی باشد");
        login("09129999999", "123456", "نام کاربری شما در سامانه ثبت نشده است. با کلیک بر روی کلید «عضویت جدید» یک حساب کاربری برای خود ایجاد نمایید");
        login("09122222222", "222222", "دسترسی شما غیر فعال شده است");
        assertTrue(phone.current() instanceof Login);
        phone.tap("LinearLayout44", 0);
        phone.waitFor(ForgotPassword.class, 5);
        phone.back();
        phone.waitFor(Login.class, 5);
        phone.tap("LinearLayout55", 0);
        phone.waitFor(Register.class, 5);
        phone.back();
        phone.waitFor(Login.class, 5);
    }

    @Test
    public void offlineLoginChecksTheLocalDatabase() {
        phone.signIn("09121111111", "123456");
        // With the server stopped after a signed-in session, the next login can only be checked
        // against the local database.
        phone.server.stop();
        phone.restart();
        phone.waitFor(Login.class, 15);
        assertTrue(phone.toasts.contains(LogoTest.NO_INTERNET));
        phone.tap("LinearLayout44", 0);
        phone.waitFor(ForgotPassword.class, 5);
        // Cleared so that toasts.get(0) can only be the toast raised by this reset attempt.
        phone.toasts.clear();
        phone.type("editText1", "09121111111");
        phone.tap("imageButton1", 0);
        assertEquals(LogoTest.NO_INTERNET, phone.toasts.get(0));
        phone.back();
        phone.waitFor(Login.class, 5);
        // Offline, a wrong password gets a different message from the online one, so this shows
        // that the local check ran.
        login("09121111111", "654321", "اطلاعات صحیح نمی باشد");
        phone.type("editText2", "123456");
        phone.tap("imageButton1", 0);
        phone.waitFor(Main.class, 5);
        assertTrue(phone.screen(), phone.texts().contains("خبرگزاری مریم رضایی"));
    }

    @Test
    public void exitRowLogsOut() {
        phone.signIn("09121111111", "123456");
        phone.tap("imageButton_Menu", 0);
        assertTrue(phone.waitUntil(() -> !phone.views("RelativeLayout_exit").isEmpty(), 5));
        phone.tap("RelativeLayout_exit", 0);
        phone.waitFor(Login.class, 5);
        phone.restart();
        phone.waitFor(Login.class, 15);
        // AutoLogin stays 0 after logout and restart, so the stored session was not reused.
        assertEquals(0, MyApp.AutoLogin);
    }

    @Test
    public void backAsksAndLeaves() {
        phone.signIn("09121111111", "123456");
        phone.back();
        assertTrue(phone.screen(), phone.texts().contains("آیا می خواهید از برنامه خارج شوید؟"));
        phone.tap("button1", 0);
        // current() becoming null means no activity is left after the exit is confirmed.
        assertTrue(phone.waitUntil(() -> phone.current() == null, 5));
    }

    @Test
    public void brokenSyncReplyIsUndoneAndTheLoginTriedAgain() {
        phone.start();
        phone.waitFor(Register.class, 15);
        phone.tap("imageButton11", 0);
        phone.waitFor(Login.class, 5);
        // the categories come, the subcategories lack their edit dates
        phone.server.drop("getsyncdata3", "sct_editdate");
        // The incomplete reply surfaces as a connection error, and the same credentials tapped
        // again must then sync fully and open Main.
        login("09121111111", "123456", "اتصال با سرور برقرار نمی باشد");
        phone.tap("imageButton1", 0);
        phone.waitFor(Main.class, 15);
        assertTrue("menu from the synced categories", phone.texts().contains("اقتصادی"));
        // The expected count of 28 subcategories shows that the retry stored each row once, with
        // nothing duplicated from the failed attempt.
        assertEquals(28, MyApp.db.database.rawQuery("SELECT sct_id FROM subcategories", null).getCount());
    }

    @Test
    public void aFailedFirstQueryIsOnlyLogged() {
        // A DBClass outside the running app; the bad UPDATE must not throw, and the driver's
        // message must end up in error.
        DBClass db = new DBClass(RuntimeEnvironment.getApplication());
        db.open();
        db.Query("UPDATE nosuchtable SET a=1", null);
        assertTrue(db.error, db.error.contains("no such table"));
    }
}
