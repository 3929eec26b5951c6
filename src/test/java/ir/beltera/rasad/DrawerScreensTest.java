/*
 * Drives the drawer's screens on a tall screen, so the rows tested here are on screen. The
 * dashboard lists liked news, filters them with search and drops one that is unliked. The
 * announcements list opens an article with the same date and text. An announcement notification
 * opens its article, and back leads to Main while Main runs and to the splash once Main has
 * closed. The contact form sends a message only with both fields filled, a connection and a known
 * account. Tile taps, drawer rows and the server-image check come from MainMenuTest's static
 * helpers.
 */
package ir.beltera.rasad;

import android.app.Notification;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.TextView;

import host.Phone;

import ir.beltera.rasad.fragment.Article;
import ir.beltera.rasad.fragment.ArticleList;
import ir.beltera.rasad.fragment.ContactUs;
import ir.beltera.rasad.fragment.Dashboard;
import ir.beltera.rasad.fragment.FaList;
import ir.beltera.rasad.fragment.Main;
import ir.beltera.rasad.fragment.NewsTab;
import ir.beltera.rasad.tools.FormatHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import static ir.beltera.rasad.MainMenuTest.fromServer;
import static ir.beltera.rasad.MainMenuTest.openDrawerRow;
import static ir.beltera.rasad.MainMenuTest.tapTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's screens: J29 Dashboard, J30 ArticleList, J31 Article, J32 ContactUs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DrawerScreensTest {
    /**
     * The title of the first news in the political tile's list. It is liked there and then
     * expected on the dashboard.
     */
    private static final String LIKED = "نشست هیئت دولت با محوریت طرح مسکن";
    private final Phone phone = new Phone(System.out);

    @After
    public void close() {
        phone.close();
    }

    /**
     * The result of waitUntil is not asserted, so a list that stays empty fails at the tap
     * instead.
     */
    private void openFirstNews() {
        phone.waitUntil(() -> !phone.views("RelativeLayout_btn").isEmpty(), 10);
        phone.tap("RelativeLayout_btn", 0);
        phone.waitFor(NewsTab.class, 10);
    }

    private String text(String id, int index) {
        // Untrimmed text of the index-th view with that id.
        return ((TextView) phone.view(id, index)).getText().toString();
    }

    private String lastToast() {
        // Throws if no toast has been shown yet.
        return phone.toasts.get(phone.toasts.size() - 1);
    }

    @Test
    public void dashboardListsLikedNewsSearchesAndDropsUnliked() {
        phone.signIn("09121111111", "123456");
        tapTile(phone, "سیاسی");
        phone.waitFor(FaList.class, 10);
        openFirstNews();
        // Liking happens on the news screen. Two backs return through the list to Main.
        phone.tap("imageButton_like", 0);
        phone.back();
        phone.waitFor(FaList.class, 10);
        phone.back();
        phone.waitFor(Main.class, 10);
        // Drawer row 0 opens the dashboard.
        openDrawerRow(phone, 0);
        phone.waitFor(Dashboard.class, 10);
        assertTrue(phone.waitUntil(() -> phone.texts().contains(LIKED), 10));
        phone.tap("imageButton_Search", 0);
        phone.type("editText_actionbar_search", "انتخابات");
        // A word found in no liked title leaves no rows. A word in the liked title leaves exactly
        // one.
        assertTrue(phone.waitUntil(() -> phone.views("RelativeLayout_btn").isEmpty(), 5));
        phone.type("editText_actionbar_search", "مسکن");
        assertTrue(phone.waitUntil(() -> phone.views("RelativeLayout_btn").size() == 1, 5));
        openFirstNews();
        assertTrue(phone.texts().contains(LIKED));
        // Tapping like on a liked news unlikes it. After back, the dashboard must drop it.
        phone.tap("imageButton_like", 0);
        phone.back();
        phone.waitFor(Dashboard.class, 10);
        assertTrue(phone.waitUntil(() -> phone.views("RelativeLayout_btn").isEmpty() && !phone.texts().contains(LIKED), 5));
    }

    @Test
    public void announcementsListOpensTheAnnouncement() {
        phone.signIn("09121111111", "123456");
        openDrawerRow(phone, 1);
        phone.waitFor(ArticleList.class, 10);
        assertTrue(phone.texts().containsAll(Arrays.asList("نسخه جدید سامانه رصد", "برنامه بروزرسانی سرور",
                "گزارش هفتگی رصد رسانه ها")));
        // The date in the second row, the same row the tap below opens.
        String date = text("textView2", 1);
        phone.tap("LinearLayout_btn", 1);
        phone.waitFor(Article.class, 10);
        assertEquals("برنامه بروزرسانی سرور", text("textView2", 0));
        // The article's date is converted to Persian digits before comparing, so it matches the
        // list's date whichever digits the article shows.
        assertEquals(date, FormatHelper.toPersianNumber(text("textView20", 0)));
        assertEquals("خدمات سامانه در شب جمعه به مدت یک ساعت برای بروزرسانی متوقف می شود.", text("textView1", 0));
        // The picture must come from the server within the wait.
        assertTrue(phone.waitUntil(() -> fromServer((ImageView) phone.view("imageView1", 0)), 10));
    }

    @Test
    public void announcementNotificationOpensArticleAndBackGoesToMainOrTheSplash() throws Exception {
        Main main = phone.signIn("09121111111", "123456");
        // The first notification posted after sign-in is the announcement.
        Notification n = phone.notifications.get(0);
        assertEquals("گزارش هفتگی رصد رسانه ها", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // a screen with the drawer opened and closed above Main leaves Main running
        tapTile(phone, "سیاسی");
        phone.waitFor(FaList.class, 10);
        phone.back();
        phone.waitFor(Main.class, 10);
        phone.openNotification(0);
        phone.waitFor(Article.class, 10);
        assertTrue(phone.texts().contains("گزارش هفتگی رصد رسانه ها منتشر شد. این گزارش مهم ترین سوژه های هفته را مرور می کند."));
        phone.back();
        // Back from the article returns to the very same Main instance.
        assertSame(main, phone.current());
        // leaving through the exit dialog closes Main; the announcement then leads back to the splash
        phone.back();
        // button1 confirms the exit dialog.
        phone.tap("button1", 0);
        // Done when no screen is left or the current one is finishing.
        phone.waitUntil(() -> phone.current() == null || phone.current().isFinishing(), 10);
        phone.openNotification(0);
        phone.waitFor(Article.class, 10);
        phone.back();
        // With Main gone, back from the article leads to the splash, Logo.
        phone.waitFor(Logo.class, 10);
    }

    @Test
    public void contactSendsTheEncryptedMessage() {
        phone.signIn("09121111111", "123456");
        openDrawerRow(phone, 2);
        phone.waitFor(ContactUs.class, 10);
        phone.type("editText1", "پیشنهاد");
        phone.type("editText2", "افزودن خبرگزاری های استانی");
        // Sending returns to Main with a toast.
        phone.tap("imageButton1", 0);
        phone.waitFor(Main.class, 10);
        assertEquals("پیام شما بررسی خواهد شد", lastToast());
        // The server received exactly one message, stored as subject, colon, body.
        assertEquals(Collections.singletonList("پیشنهاد: افزودن خبرگزاری های استانی"), phone.server.messages());
    }

    @Test
    public void contactTellsOfEmptyFieldsNoConnectionAndRefusal() throws Exception {
        phone.signIn("09121111111", "123456");
        openDrawerRow(phone, 2);
        phone.waitFor(ContactUs.class, 10);
        // With both fields empty, the subject is reported first. After the subject is typed, the
        // body is reported.
        phone.tap("imageButton1", 0);
        assertEquals("فیلد  موضوع پیام خالی است", lastToast());
        phone.type("editText1", "پیشنهاد");
        phone.tap("imageButton1", 0);
        assertEquals("فیلد  متن پیام خالی است", lastToast());
        phone.type("editText2", "متن پیام");
        ConnectivityManager cm = (ConnectivityManager) phone.current().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network is what the app takes as no connection. The saved NetworkInfo is
        // restored right after.
        shadowOf(cm).setActiveNetworkInfo(null);
        phone.tap("imageButton1", 0);
        assertTrue(lastToast().startsWith("اتصال شما به اینترنت برقرار نمی باشد"));
        shadowOf(cm).setActiveNetworkInfo(network);
        // a failed send and a refused one both give the send button back
        phone.server.fail("contact", 1);
        phone.tap("imageButton1", 0);
        assertTrue(phone.waitUntil(() -> lastToast().equals("اتصال با سرور برقرار نمی باشد"), 10));
        assertTrue(phone.waitUntil(() -> !phone.views("imageButton1").isEmpty(), 5));
        // the server no longer knows the sender's account
        phone.server.removeUser("09121111111");
        phone.tap("imageButton1", 0);
        assertTrue(phone.waitUntil(() -> lastToast().equals("ارسال موفق نبود!"), 10));
        assertTrue(phone.current() instanceof ContactUs);
        assertTrue(phone.waitUntil(() -> !phone.views("imageButton1").isEmpty(), 5));
        // Neither the failed send nor the refused one stored a message.
        assertTrue(phone.server.messages().isEmpty());
    }
}
