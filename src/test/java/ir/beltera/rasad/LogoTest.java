/*
 * Covers the splash screen and its routes. First start opens Register, and a start within seven
 * days of the last login signs in by itself. A week-old login or a refused stored password leads
 * to Login, and an unreachable server brings a no-connection toast before the app goes on. It also
 * checks that the app still starts when storage permission is denied for good, that back on the
 * splash closes the app, and that each screen passes thread crashes to MyApp.DefaultHandler.
 * NO_INTERNET and CONFIGURING are exact toast texts that other test classes also use.
 */
package ir.beltera.rasad;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import host.Phone;
import ir.beltera.rasad.fragment.Main;
import ir.beltera.rasad.tools.AESForNodejs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        // The splash hands Register type 10; the default of 0 would show the extra was missing.
        assertEquals(10, register.getIntent().getIntExtra("type", 0));
    }

    @Test
    public void nextStartWithinSevenDaysLogsInByItself() {
        phone.signIn("09121111111", "123456");
        // Cleared so the CONFIGURING check only sees toasts raised by the restart.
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
        // Exactly seven days back is the boundary: a login that old must already need a fresh
        // sign-in.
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
        // Mirrors the app's reset request, with both values encrypted by AESForNodejs; 1360 is the
        // accepted birth year, so the server issues a new password and the stored one stops
        // working.
        c.getOutputStream().write(new JSONObject().put("u", AESForNodejs.encrypt("09121111111"))
                .put("bd", AESForNodejs.encrypt("1360")).toString().getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
        phone.toasts.clear();
        phone.restart();
        phone.waitFor(Login.class, 20);
        // The configuring toast shows that the auto-login was tried before the server refused it.
        assertTrue(phone.toasts.contains(CONFIGURING));
        assertEquals(0, MyApp.AutoLogin);
    }

    @Test
    public void serverUnreachableSaysNoConnectionAndGoesOn() {
        phone.server.stop();
        phone.start();
        phone.waitFor(Register.class, 15);
        assertTrue(phone.toasts.contains(NO_INTERNET));
        // OnlineCheck stays 0 when the splash cannot reach the server.
        assertEquals(0, MyApp.OnlineCheck);
    }

    @Test
    public void storageDeniedForGoodStillStartsTheApp() {
        // Denying on the application's shadow makes every permission check by the splash see no
        // storage access.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        phone.start();
        Logo logo = (Logo) phone.current();
        ShadowActivity.PermissionsRequest asked = shadowOf(logo).getLastRequestedPermission();
        // "never ask again": the system's permission controller denies at once, with no rationale to show
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Invoked by reflection with the built result intent, so the splash gets the answer
        // through the same path as a real system reply; the three results line up with the
        // requested names, first granted and the other two denied.
        ReflectionHelpers.callInstanceMethod(Activity.class, logo, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, asked.requestCode), ReflectionHelpers.ClassParameter.from(Intent.class, answer));
        phone.waitFor(Register.class, 15);
    }

    @Test
    public void backOnTheSplashClosesTheAppForGood() {
        phone.start();
        phone.back();
        // A fixed wait rather than a condition, since the expected outcome is that nothing
        // remains.
        phone.waitFor(7);
        assertNull(phone.current());
    }

    /** Each screen reports a crash, then hands it on to the system's handler, which ends the process. */
    @Test
    public void screensHandCrashesOnToTheSystemHandler() throws Exception {
        List<Throwable> ended = new ArrayList<>();
        // The real handler is kept and a recorder put in its place; the finally block restores it,
        // because MyApp.DefaultHandler is static and would otherwise stay replaced for later
        // tests.
        Thread.UncaughtExceptionHandler system = MyApp.DefaultHandler;
        MyApp.DefaultHandler = (thread, e) -> ended.add(e);
        try {
            phone.start();
            // One crash at each stage (splash, Register, Login, Main), so every screen's handler
            // is checked.
            crashOnAThread(ended);
            phone.waitFor(Register.class, 15);
            crashOnAThread(ended);
            phone.tap("imageButton11", 0);
            phone.waitFor(Login.class, 5);
            crashOnAThread(ended);
            phone.type("editText1", "09121111111");
            phone.type("editText2", "123456");
            phone.tap("imageButton1", 0);
            phone.waitFor(Main.class, 15);
            crashOnAThread(ended);
        } finally {
            MyApp.DefaultHandler = system;
        }
    }

    private static void crashOnAThread(List<Throwable> ended) throws InterruptedException {
        RuntimeException crash = new IllegalStateException("crash");
        Thread t = new Thread(() -> {
            throw crash;
        });
        t.start();
        // join makes sure the handler has run before the list is read.
        t.join();
        // The newest recorded throwable must be this very exception, not just any crash.
        assertEquals(crash, ended.get(ended.size() - 1));
    }
}
