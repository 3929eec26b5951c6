package ir.beltera.rasad;

import host.Phone;
import ir.beltera.rasad.fragment.Main;
import ir.beltera.rasad.tools.AESForNodejs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The splash (J1) and its routes, with the auto-login (B4). */
@RunWith(RobolectricTestRunner.class)
public class LogoTest {
    static final String NO_INTERNET = "اتصال شما به اینترنت برقرار نمی باشد؛ لطفا WiFi یا داده تلفن همراه خود را روشن نمایید...";
    static final String CONFIGURING = "سیستم در حال پیکربندی اطلاعات حساب کاربری شما می باشد لطفاً لحظاتی شکیبا باشید..";
    private final Phone phone = new Phone(System.out);

    @After
    public void close() {
        phone.close();
    }

    @Test
    public void firstStartOpensRegister() {
        phone.start();
        Register register = phone.waitFor(Register.class, 15);
        assertEquals(10, register.getIntent().getIntExtra("type", 0));
    }

    @Test
    public void nextStartWithinSevenDaysLogsInByItself() {
        phone.signIn("09121111111", "123456");
        phone.toasts.clear();
        phone.restart();
        phone.waitFor(Main.class, 20);
        assertTrue(phone.toasts.contains(CONFIGURING));
        assertTrue(phone.screen(), phone.texts().contains("خبرگزاری مریم رضایی"));
        assertTrue("synced anew", MyApp.totalnews > 0);
    }

    @Test
    public void storedUserWhoseLoginIsSevenDaysOldMustLogIn() {
        phone.signIn("09121111111", "123456");
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DATE, -7);
        MyApp.db.database.execSQL("UPDATE setting SET ll=? WHERE id=1",
                new Object[]{new SimpleDateFormat("yyyy-MM-dd").format(weekAgo.getTime())});
        phone.restart();
        phone.waitFor(Login.class, 15);
        assertEquals("09121111111", phone.texts().get(phone.texts().indexOf("شماره تلفن همراه") + 1));
        assertEquals(0, MyApp.AutoLogin);
    }

    @Test
    public void refusedStoredPasswordOpensLogin() throws Exception {
        phone.signIn("09121111111", "123456");
        // the user resets the password on another phone
        HttpURLConnection c = (HttpURLConnection) new URL(phone.server.url() + "app/reset/").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(new JSONObject().put("u", AESForNodejs.encrypt("09121111111"))
                .put("bd", AESForNodejs.encrypt("1360")).toString().getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
        phone.toasts.clear();
        phone.restart();
        phone.waitFor(Login.class, 20);
        assertTrue(phone.toasts.contains(CONFIGURING));
        assertEquals(0, MyApp.AutoLogin);
    }

    @Test
    public void serverUnreachableSaysNoConnectionAndGoesOn() {
        phone.server.stop();
        phone.start();
        phone.waitFor(Register.class, 15);
        assertTrue(phone.toasts.contains(NO_INTERNET));
        assertEquals(0, MyApp.OnlineCheck);
    }
}
