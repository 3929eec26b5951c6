/*
 * Robolectric tests of the registration screen, each driving a fresh Phone that is closed after
 * the test. A test fills the form fields, taps send and reads the toast that the tap produced. One
 * test registers, takes the password from the single SMS the server kept, logs in with it and
 * reaches Main. The other test sends the form again and again, filling one more field each time,
 * until it is refused because the mobile is already registered.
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

/** Registering (J2). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private final Phone phone = new Phone(System.out);

    /**
     * Runs even when a test fails, so the Phone is released in every case.
     */
    @After
    public void close() {
        phone.close();
    }

    /** Taps send and returns the message it shows. */
    private String send() {
        // The count is taken before the tap, so the wait below is met only by a new toast and not
        // by an older one.
        int seen = phone.toasts.size();
        phone.tap("imageButton1", 0);
        // Fails the test when no toast comes within the limit, instead of reading a stale message.
        assertTrue(phone.waitUntil(() -> phone.toasts.size() > seen, 10));
        return phone.toasts.get(phone.toasts.size() - 1);
    }

    @Test
    public void registerThenLogInWithTheSmsPassword() {
        phone.start();
        phone.waitFor(Register.class, 15);
        phone.type("editText1", "رضا کریمی");
        phone.type("editText7", "09124444444");
        phone.type("editText2", "پژوهشگر");
        phone.type("editText4", "کارشناسی ارشد");
        phone.type("editText33", "1365");
        phone.type("spinner1", "تهران");
        phone.type("editText5", "مریم رضایی");
        // The whole form is filled, so the only message left is the success one.
        assertEquals("اطلاعات شما با موفقیت دریافت شد. تا لحظاتی دیگر پیامکی حاوی نام کاربری و کلمه عبور انحصاری شما به خدمتتان ارسال خواهد شد.", send());
        phone.waitFor(Login.class, 5);
        // Exactly one SMS must exist, the one this registration sent.
        List<String> sms = phone.server.sms();
        assertEquals(1, sms.size());
        // The Login screen shows the registered mobile right after its label, so the number is
        // carried over from registration.
        assertEquals("09124444444", phone.texts().get(phone.texts().indexOf("شماره تلفن همراه") + 1));
        // The password is the SMS's last word: a message ending in "کلمه عبور: 123456" gives
        // "123456".
        phone.type("editText2", sms.get(0).substring(sms.get(0).lastIndexOf(' ') + 1));
        phone.tap("imageButton1", 0);
        phone.waitFor(Main.class, 15);
        // The screen text is the failure message, so a miss shows what Main displayed instead.
        assertTrue(phone.screen(), phone.texts().contains("خبرگزاری رضا کریمی"));
    }

    @Test
    public void requiredFieldsAndTakenMobile() {
        phone.start();
        phone.waitFor(Register.class, 15);
        // Each toast names the first empty field, in the order name, education, referrer,
        // province, birth year, field of work, mobile. Each step fills only the field just
        // reported, so changing that order breaks this test.
        assertEquals("فیلد نام خالی است", send());
        phone.type("editText1", "رضا کریمی");
        assertEquals("فیلد تحصیلات خالی است", send());
        phone.type("editText4", "کارشناسی ارشد");
        assertEquals("فیلد معرف خالی است", send());
        phone.type("editText5", "مریم رضایی");
        assertEquals("فیلد استان انتخاب نشده است", send());
        phone.type("spinner1", "تهران");
        assertEquals("فیلد سال تولد خالی است", send());
        phone.type("editText33", "1365");
        assertEquals("فیلد حوزه فعالیت / تخصص / سمت خالی است", send());
        phone.type("editText2", "پژوهشگر");
        assertEquals("فیلد تلفن همراه خالی است", send());
        // This mobile is the one other tests sign in with, so it is already taken.
        phone.type("editText7", "09121111111");
        assertEquals("این شماره قبلاً ثبت شده است. توسط بخش بازیابی حساب کاربری مشخصات جدید حساب خود را دریافت نمایید.", send());
        assertTrue(phone.current() instanceof Register);
        // A refused registration stays on Register and sends no SMS.
        assertTrue(phone.server.sms().isEmpty());
        phone.back();
        // Going back from the Register of a first start leaves the app, so no activity is current.
        assertTrue("the first start's Register leaves the app", phone.waitUntil(() -> phone.current() == null, 5));
    }
}
