/*
 * Robolectric tests, on a screen 1600dp tall, of the news-site profile (Site), the grid of news
 * sources (ResourceList) and the statistics tabs (AnalysisTab). Each test signs in with a stored
 * account and reaches a screen from the main menu, using the tile and row helpers of MainMenuTest.
 * It then checks the texts and images shown. Lists and ranks load asynchronously, so most checks
 * poll with waitUntil or wait for a fixed time before reading the screen.
 */
package ir.beltera.rasad;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import host.Phone;

import ir.beltera.rasad.fragment.AnalysisTab;
import ir.beltera.rasad.fragment.FaList;
import ir.beltera.rasad.fragment.NewsTab;
import ir.beltera.rasad.fragment.ResourceList;
import ir.beltera.rasad.fragment.Site;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static ir.beltera.rasad.MainMenuTest.fromServer;
import static ir.beltera.rasad.MainMenuTest.tapTile;
import static ir.beltera.rasad.MainMenuTest.tapWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J16 Site, J17 ResourceList and J28 AnalysisTab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SiteTest {
    /**
     * JUnit creates a new instance for each test, so every test runs on its own Phone.
     */
    private final Phone phone = new Phone(System.out);

    @After
    public void close() {
        phone.close();
    }

    @Test
    public void newsPageSiteNameOpensTheSiteProfileWithItsRanks() {
        phone.signIn("09121111111", "123456");
        tapTile(phone, "سیاسی");
        phone.waitFor(FaList.class, 10);
        // The news list fills after the screen opens, so the first row is tapped only once it
        // exists.
        phone.waitUntil(() -> !phone.views("RelativeLayout_btn").isEmpty(), 10);
        phone.tap("RelativeLayout_btn", 0);
        phone.waitFor(NewsTab.class, 10);
        phone.tap("RelativeLayout_site", 0);
        phone.waitFor(Site.class, 10);
        // The ranks show up after the other lines, so the list below is compared only once they
        // are present.
        assertTrue(phone.waitUntil(() -> phone.texts().contains("رتبه الکسا در ایران : 35"), 10));
        // The first ten texts in screen order: name, Latin name, location, leaning, world and Iran
        // ranks, managing director, editor, link and description.
        assertEquals(Arrays.asList("خبرگزاری سپهر", "Sepehr News", "محل استقرار : تهران", "نوع تفکر : اصولگرا",
                "رتبه الکسا در جهان : 3400", "رتبه الکسا در ایران : 35", "مدیر مسئول : حسن مرادی",
                "سردبیر : علی نوری", "http://www.sepehr-news.example", "خبرگزاری با تمرکز بر اخبار دولت و اقتصاد"),
                phone.texts().subList(0, 10));
        // The logo must end up as an image loaded from the server and not stay the placeholder.
        assertTrue(phone.waitUntil(() -> fromServer((ImageView) phone.view("imageView1", 0)), 10));
    }

    @Test
    public void sourcesGridOpensSitesAndHidesUnknownRanks() {
        phone.signIn("09121111111", "123456");
        tapTile(phone, "منابع خبری");
        phone.waitFor(ResourceList.class, 10);
        List<String> names = new ArrayList<>();
        // The names are read in grid order, so the expected list also fixes the order of the
        // sources.
        for (View v : phone.views("textView1")) names.add(((TextView) v).getText().toString());
        assertEquals(Arrays.asList("خبرگزاری البرز", "خبرگزاری سپهر", "پایگاه خبری دریا", "خبرگزاری ورزش امروز",
                "Tehran Daily Report", "روزنامه افق", "روزنامه پیام صبح", "روزنامه نگاه اقتصادی", "توییتر", "تلگرام"), names);
        // Every logo in the grid must have loaded, not just some of them.
        assertTrue(phone.waitUntil(() -> phone.views("imageView1").stream().allMatch(v -> fromServer((ImageView) v)), 10));
        // روزنامه پیام صبح has no Alexa ranks on the server
        tapWith(phone, "LinearLayout_btn", "روزنامه پیام صبح");
        phone.waitFor(Site.class, 10);
        // The fixed wait gives the rank answer time to arrive, so the missing rank lines below
        // mean they are hidden and not merely still loading.
        phone.waitFor(3);
        assertTrue(phone.texts().contains("سردبیر : لیلا قاسمی"));
        // The whole screen is searched, so neither the world nor the Iran rank line may appear.
        assertFalse(phone.screen().contains("رتبه الکسا"));
        phone.back();
        phone.waitFor(ResourceList.class, 10);
        tapWith(phone, "LinearLayout_btn", "روزنامه افق");
        phone.waitFor(Site.class, 10);
        // A site that has ranks still shows them after going back and opening another site.
        assertTrue(phone.waitUntil(() -> phone.texts().contains("رتبه الکسا در جهان : 65000"), 10));
    }

    @Test
    public void statsBarShowsTotalsPerSiteAndPerSubject() {
        phone.signIn("09121111111", "123456");
        phone.tap("RelativeLayout3511", 0);
        phone.waitFor(AnalysisTab.class, 10);
        // Both pages' lists must exist before their rows are read, one list each for subjects and
        // media.
        assertTrue(phone.waitUntil(() -> phone.views("listView1").size() == 2, 10));
        // title=total of each row of both pages: subjects (the page it opens on) and media
        List<String> rows = new ArrayList<>();
        // MyTextView02 holds a row's total. Its parent row's textView1 holds the title, which
        // gives entries like "title=total".
        for (View v : phone.views("MyTextView02")) {
            View row = (View) v.getParent();
            // Totals are shown in Persian digits, so the expected values below use them too.
            rows.add(((TextView) row.findViewById(R.id.textView1)).getText() + "=" + ((TextView) v).getText());
        }
        // containsAll ignores order and extra rows, so only these five totals are checked.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("صفحه اول روزنامه ها=۶", "دولت=۲",
                "خبرگزاری البرز=۹", "روزنامه افق=۴", "تلگرام=۷")));
        // At least one icon on the statistics screen must come from the server.
        assertTrue(phone.views("imageView1").stream().anyMatch(v -> fromServer((ImageView) v)));
    }
}
