/*
 * Drives the signed-in app on a simulated phone to check its background work: notifications for
 * announcements, the service's fetch of announcements and version, an update package offered for
 * install, and the settings database copied out. Each test signs in through its own Phone and then
 * waits on log tags, posted notifications or intents sent outside the app, never on a bare sleep.
 * The Phone is closed after every test.
 */
package ir.beltera.rasad;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import host.Phone;
import ir.beltera.rasad.fragment.Article;
import ir.beltera.rasad.fragment.Main;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notification service (B1), announcement notifications (B2), the app update (B5), the database export (B6). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * JUnit makes a new instance of the class for each test method, so each test gets its own
     * Phone.
     */
    private final Phone phone = new Phone(System.out);

    @After
    public void close() {
        phone.close();
    }

    /**
     * Returns the position in phone.notifications of the first notification whose EXTRA_TITLE
     * equals title, or -1 if none does. String.valueOf turns a missing title into "null", so such
     * a notification fails to match instead of throwing.
     */
    private int notification(String title) {
        for (int i = 0; i < phone.notifications.size(); i++) {
            if (title.equals(String.valueOf(phone.notifications.get(i).extras.getCharSequence(Notification.EXTRA_TITLE)))) return i;
        }
        return -1;
    }

    /** Waits until the service that Main started has had both its answers. */
    private void serviceDone() {
        // Done means at least one log line under each of the two tags. If waitUntil gives up after
        // 15, assertTrue fails the test.
        assertTrue(phone.waitUntil(() -> !ShadowLog.getLogsForTag("size 565").isEmpty()
                && !ShadowLog.getLogsForTag("getversion ping").isEmpty(), 15));
    }

    /**
     * An install offer shows here as any intent sent outside the app with the APK MIME type.
     */
    private boolean installOffered() {
        for (Intent i : phone.outside) {
            if ("application/vnd.android.package-archive".equals(i.getType())) return true;
        }
        return false;
    }

    @Test
    public void futureAnnouncementNotifiesAndOpensArticle() throws Exception {
        phone.signIn("09121111111", "123456");
        // -1 means no notification with that title was posted.
        assertEquals("ended announcements stay quiet", -1, notification("نسخه جدید سامانه رصد"));
        int n = notification("گزارش هفتگی رصد رسانه ها");
        assertTrue(n >= 0);
        phone.openNotification(n);
        phone.waitFor(Article.class, 5);
        assertTrue(phone.screen(), phone.texts().contains("گزارش هفتگی رصد رسانه ها منتشر شد. این گزارش مهم ترین سوژه های هفته را مرور می کند."));
    }

    @Test
    public void serviceFetchesAnnouncementsAndVersionAfterAnOfflineStart() throws Exception {
        phone.signIn("09121111111", "123456");
        serviceDone();
        phone.server.publishArticle("اطلاعیه تازه", "زیرعنوان تازه", "متن اطلاعیه تازه", 2);
        phone.server.setVersion(2);
        // The current NetworkInfo is kept so it can be put back once the offline start has been
        // seen. A null active network is what makes the app find no connection.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        phone.restart();
        phone.waitFor(Login.class, 15);
        assertTrue(phone.toasts.contains(LogoTest.NO_INTERNET));
        shadowOf(cm).setActiveNetworkInfo(network);
        phone.type("editText2", "123456");
        phone.tap("imageButton1", 0);
        phone.waitFor(Main.class, 5);
        // After the online login, both the new announcement's notification and the install offer
        // for version 2 must appear within one wait.
        assertTrue(phone.waitUntil(() -> notification("اطلاعیه تازه") >= 0 && installOffered(), 15));
        phone.openNotification(notification("اطلاعیه تازه"));
        phone.waitFor(Article.class, 5);
        assertTrue(phone.screen(), phone.texts().contains("متن اطلاعیه تازه"));
    }

    @Test
    public void newerVersionIsDownloadedAndOffered() {
        phone.signIn("09121111111", "123456");
        serviceDone();
        File apk = new File(MyApp.SavePath + "rasad-update.apk");
        // While the server reports the same version, neither an install intent nor the downloaded
        // file may appear.
        assertFalse("same version: nothing", installOffered() || apk.exists());
        phone.server.setVersion(2);
        phone.restart();
        phone.waitFor(Main.class, 20);
        assertTrue(phone.waitUntil(this::installOffered, 15));
        assertTrue(apk.exists());
        // The install intent is the last one sent outside. Its data URI must name this file
        // provider authority.
        Intent install = phone.outside.get(phone.outside.size() - 1);
        assertEquals("com.your.package.fileProvider", install.getData().getAuthority());
    }

    @Test
    public void databaseIsExported() {
        phone.signIn("09121111111", "123456");
        // The exported copy sits in the app folder. Row id 1 of setting holds the signed-in user's
        // number.
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(MyApp.GetAppFolder() + "rasad.db", null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = copy.rawQuery("SELECT user FROM setting WHERE id=1", null);
        assertTrue(c.moveToFirst());
        assertEquals("09121111111", c.getString(0));
        c.close();
        copy.close();
    }
}
