/*
 * Robolectric tests that sign in through a Phone, open the news lists (category tiles, special
 * news, Twitter, Telegram, social networks and the custom feed) and check what FaList holds and
 * shows. The static helpers rows, cards and headers flatten FaList.newlist into strings, so
 * assertions can compare news ids and the positions of day headers; NewspaperTest reuses them.
 * Waits poll until a timeout, and many assertions pass rows(list).toString() as their message, so
 * a failure prints the list as it stood.
 */
package ir.beltera.rasad;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import host.Phone;

import ir.beltera.rasad.fragment.CategorieFilter;
import ir.beltera.rasad.fragment.CustomNewsMake;
import ir.beltera.rasad.fragment.FaList;
import ir.beltera.rasad.fragment.Main2;
import ir.beltera.rasad.fragment.Movie;
import ir.beltera.rasad.fragment.NewsTab;
import ir.beltera.rasad.fragment.PhotoView;
import ir.beltera.rasad.fragment.SiteFilter;
import ir.beltera.rasad.fragment.TrendList;
import ir.beltera.rasad.object.Object_rasad_news;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewsListTest {
    /**
     * JUnit makes a new instance for each test method, so each test drives its own Phone, which
     * close() shuts after the test, pass or fail.
     */
    private final Phone phone = new Phone(System.out);

    @After
    public void close() {
        phone.close();
    }

    /** Opens the Main tile with that title and waits for its list to fill. */
    private FaList open(String tile) {
        // open signs in itself, so it must be a test's first step.
        phone.signIn("09121111111", "123456");
        phone.tapText(tile);
        FaList list = phone.waitFor(FaList.class, 10);
        // The result of this wait is not checked; a list that stays empty fails in the caller's
        // assertions instead.
        phone.waitUntil(() -> rows(list).size() > 0, 10);
        return list;
    }

    /** The list as ids, a day header as "|" plus its Persian date. */
    static List<String> rows(FaList list) {
        return rows(list.newlist);
    }

    static List<String> rows(List<Object_rasad_news> newlist) {
        List<String> ids = new ArrayList<>();
        // A null entry prints as "..."; the paging tests expect none to remain once loading ends.
        // A header row (type true) becomes "|" plus cdate2, and a card becomes its id, e.g.
        // [header, 2001, 2002] gives ["|<date>", "2001", "2002"].
        for (Object_rasad_news n : newlist) ids.add(n == null ? "..." : n.type ? "|" + n.cdate2 : "" + n.id);
        return ids;
    }

    @Test
    public void categoryShowsCardsUnderDayHeadersAndOpensTheDetail() {
        FaList list = open("سیاسی");
        List<String> shown = rows(list);
        assertEquals(List.of("2001", "2002", "2003", "2004"), cards(list));
        // Headers at 0, 3 and 5 mean the rows run header, card, card, header, card, header, card:
        // seven entries for the four cards.
        assertEquals(List.of(0, 3, 5), headers(shown));
        // Index 1 is the first card, because index 0 is a day header.
        Object_rasad_news first = list.newlist.get(1);
        // substring(1) drops the "|" marker, leaving the date text that the header shows.
        assertTrue(phone.texts().containsAll(List.of(shown.get(0).substring(1), first.title, first.site, first.groupname)));
        assertTrue(phone.waitUntil(() -> ((ImageView) phone.view("imageView1", 0)).getDrawable() != null, 10));

        // The refresh passes only if a new adapter is installed and the rows equal the earlier
        // snapshot, so a reload must neither duplicate nor lose rows.
        Object before = list.newsadapter;
        phone.pull("swipeRefreshLayout");
        assertTrue(phone.waitUntil(() -> list.newsadapter != before && rows(list).equals(shown), 10));
        assertFalse(list.mSwipeRefreshLayout.isRefreshing());

        // The header also has a textView1 (its date, as checked in pagesFollowTheCursor), so index
        // 1 is the first card's title.
        phone.tap("textView1", 1);
        NewsTab detail = phone.waitFor(NewsTab.class, 10);
        // The detail screen gets the news id as the "id" extra; 0 is only the default if it is
        // missing.
        assertEquals(first.id, detail.getIntent().getIntExtra("id", 0));
    }

    @Test
    public void searchReloadsUnderItsOwnDayHeaderAndEmptyShowsNothing() {
        FaList list = open("سیاسی");
        phone.tap("imageButton_Search", 0);
        phone.type("editText_actionbar_search", "سخنگوی");
        // A search hit is reloaded as its own list: one day header followed by the single matching
        // card 2004.
        assertTrue(rows(list).toString(), phone.waitUntil(() -> rows(list).size() == 2 && rows(list).get(1).equals("2004"), 10));
        assertTrue(rows(list).get(0).startsWith("|"));

        phone.type("editText_actionbar_search", "واژه ای که نیست");
        assertTrue(phone.waitUntil(() -> phone.texts().contains("موردی برای نمایش وجود ندارد"), 10));
        // A term with no match empties newlist and shows the empty-list message.
        assertEquals(0, list.newlist.size());
    }

    /** Where the day headers stand. */
    static List<Integer> headers(List<String> rows) {
        List<Integer> at = new ArrayList<>();
        // For example ["|d", "2001", "2002", "|e"] gives [0, 3].
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).startsWith("|")) at.add(i);
        return at;
    }

    private boolean checked(int index) {
        // Reads the check box of the index-th row that has a checkBox1.
        return ((CheckBox) phone.view("checkBox1", index)).isChecked();
    }

    @Test
    public void siteAndCategoryFiltersKeepOnlyRowsOfBoth() {
        FaList list = open("اقتصادی");
        phone.tap("imageButton1", 0);
        phone.waitFor(SiteFilter.class, 5);
        assertEquals(3, phone.views("checkBox1").size());
        phone.tap("imageButton2", 0);
        // In the site filter, imageButton2 checks every site and imageButton3 clears them all.
        assertTrue(checked(0) && checked(1) && checked(2));
        phone.tap("imageButton3", 0);
        assertFalse(checked(0) || checked(1) || checked(2));
        // Typing in the filter's box narrows the listed sites to the one whose name matches.
        phone.type("editText1", "دریا");
        assertEquals(List.of("پایگاه خبری دریا"), textsOf("textView1"));
        phone.tap("RelativeLayout_btn", 0);
        // Clearing the search box brings back every site while keeping the one already picked, so
        // two sites end up chosen.
        phone.type("editText1", "");
        phone.tapText("خبرگزاری سپهر");
        phone.tap("imageButton_close", 0);
        phone.waitFor(FaList.class, 5);

        phone.tap("imageButton2", 0);
        phone.waitFor(CategorieFilter.class, 5);
        phone.tapText("بازار و تجارت");
        phone.tap("imageButton_close", 0);
        phone.waitFor(FaList.class, 5);
        // sites 2 or 3, and category 301: a chain without its parentheses would add 3004 (site 2, 302)
        assertTrue(rows(list).toString(), phone.waitUntil(() -> cards(list).equals(List.of("3001", "3003")), 10));
    }

    private List<String> textsOf(String id) {
        List<String> texts = new ArrayList<>();
        // Every view with this id is cast to TextView.
        for (View v : phone.views(id)) texts.add(((TextView) v).getText().toString());
        return texts;
    }

    /** The news ids of the list, sorted (rows of one day come in the order of their times). */
    static List<String> cards(FaList list) {
        List<String> ids = new ArrayList<>();
        for (String r : rows(list)) if (!r.startsWith("|")) ids.add(r);
        // sort(null) uses the natural String order, which is lexicographic: "10001" sorts before
        // "2001", as the expected lists below assume.
        ids.sort(null);
        return ids;
    }

    @Test
    public void specialNewsListsTheFlaggedRowsWithoutFilters() {
        phone.signIn("09121111111", "123456");
        // The same tile text is tapped twice: first on Main, then on the Main2 screen it opens.
        phone.tapText("اخبار ویژه");
        phone.waitFor(Main2.class, 5);
        phone.tapText("اخبار ویژه");
        FaList list = phone.waitFor(FaList.class, 10);
        assertTrue(rows(list).toString(), phone.waitUntil(() -> cards(list).equals(List.of("11001", "12001", "15001", "15002", "2001", "3001")), 10));
        // This list offers no site filter button.
        assertTrue(phone.views("imageButton1").isEmpty());
    }

    @Test
    public void twitterShowsTrendsAndFiltersByGroupThenAccount() {
        FaList list = open("توییتر");
        assertEquals(List.of("9001", "9002", "9003", "9004", "9005", "9006"), cards(list));
        // A card's view count is shown with Persian digits.
        assertTrue(phone.texts().contains("تعداد بازدید:۱۲۵۰"));
        // Delaying gettrend makes the trends arrive after TrendList is open, so its adapter is
        // notified while rows are filled in.
        phone.server.slow("gettrend", 1000);
        phone.tap("imageButton3", 0);
        TrendList trends = phone.waitFor(TrendList.class, 5);
        List<Integer> pastTheEnd = new ArrayList<>();
        trends.newsadapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                // Records any insertion whose range reaches past the end of trends.rows, that is,
                // a notification for rows the backing list does not hold.
                if (start + count > trends.rows.size()) pastTheEnd.add(start);
            }
        });
        assertTrue(phone.waitUntil(() -> phone.texts().containsAll(List.of("ترندهای این لحظه", "#بودجه", "ترندهای امروز")), 10));
        assertEquals(List.of(), pastTheEnd);
        phone.back();

        phone.tap("imageButton1", 0);
        phone.waitFor(SiteFilter.class, 5);
        // For Twitter the site filter lists account groups, and the category filter then lists the
        // accounts of those groups.
        assertEquals(List.of("خبرنگاران و تحلیلگران", "سیاستمداران"), textsOf("textView1"));
        phone.tapText("خبرنگاران و تحلیلگران");
        phone.tap("imageButton_close", 0);
        phone.waitFor(FaList.class, 5);
        assertTrue(rows(list).toString(), phone.waitUntil(() -> cards(list).equals(List.of("9002", "9003", "9005", "9006")), 10));

        phone.tap("imageButton2", 0);
        phone.waitFor(CategorieFilter.class, 5);
        assertEquals(List.of("خبرنگار ورزشی", "تحلیلگر اقتصادی"), textsOf("textView1"));
        phone.tapText("تحلیلگر اقتصادی");
        phone.tap("imageButton_close", 0);
        phone.waitFor(FaList.class, 5);
        assertTrue(rows(list).toString(), phone.waitUntil(() -> cards(list).equals(List.of("9002", "9005")), 10));
    }

    @Test
    public void telegramAvatarShowsThatChannelAndSocialListFiltersByGroup() {
        FaList list = open("تلگرام");
        assertEquals(List.of("10001", "10002", "10003", "10004"), cards(list));
        Object_rasad_news first = list.newlist.get(1);
        // The download name is the channel's file, or its extra-large image when it has no file.
        String file = first.Telegram_File != null ? first.Telegram_File : first.Telegram_XLargImage;
        phone.tap("imageButton_download", 0);
        assertTrue(phone.toasts.contains("در حال ذخیره دانلود فایل " + file));
        // The download is saved under MyApp.SavePath; the wait allows up to 15 seconds.
        assertTrue(phone.waitUntil(() -> new File(MyApp.SavePath + file).exists(), 15));
        // With the file on disk, the same button opens it in a photo or movie viewer.
        phone.tap("imageButton_download", 0);
        assertTrue(phone.waitUntil(() -> phone.current() instanceof PhotoView || phone.current() instanceof Movie, 5));
        phone.back();
        // Tapping the channel's avatar narrows the list to that channel's posts.
        phone.tap("imageView_profile", 0);
        assertTrue(rows(list).toString(), phone.waitUntil(() -> cards(list).equals(List.of("10001", "10002")), 10));
        phone.back();

        phone.tapText("شبکه های اجتماعی");
        FaList social = phone.waitFor(FaList.class, 10);
        assertTrue(rows(social).toString(), phone.waitUntil(() -> cards(social).equals(List.of("14001", "14002", "14003")), 10));
        phone.tap("imageButton1", 0);
        phone.waitFor(SiteFilter.class, 5);
        assertEquals(List.of("کانال های ورزشی", "کانال های خبری"), textsOf("textView1"));
        phone.tapText("کانال های خبری");
        phone.tap("imageButton_close", 0);
        phone.waitFor(FaList.class, 5);
        assertTrue(rows(social).toString(), phone.waitUntil(() -> cards(social).equals(List.of("14002", "14003")), 10));
    }

    private FaList customFeed() {
        phone.signIn("09121111111", "123456");
        phone.tap("imageButton291", 0);
        FaList feed = phone.waitFor(FaList.class, 10);
        // Before any choice, the empty custom feed shows a prompt in textView_loading instead of
        // cards.
        assertTrue(phone.waitUntil(() -> feed.textView_loading.isShown()
                && feed.textView_loading.getText().toString().startsWith("شما می توانید با انتخاب از میان صدها منبع"), 5));
        phone.tap("imageButton3", 0);
        phone.waitFor(CustomNewsMake.class, 5);
        return feed;
    }

    @Test
    public void customFeedShowsTheChosenSiteCategoryPairs() {
        FaList feed = customFeed();
        phone.tap("imageButton_Search", 0);
        phone.type("editText_actionbar_search", "دریا");
        // Five site-and-category rows match the search.
        assertEquals(5, phone.views("relativeLayout_btn").size());
        phone.tapText("پایگاه خبری دریا(بازار و تجارت)");
        phone.type("editText_actionbar_search", "");
        phone.tapText("خبرگزاری البرز(مجلس)");
        phone.tap("imageButton4", 0);
        phone.waitFor(FaList.class, 5);
        assertTrue(rows(feed).toString(), phone.waitUntil(() -> cards(feed).equals(List.of("2001", "3003")), 10));
        // the request named both sites and both categories: the server also sent 2003 (Darya, Majlis)
        assertEquals(1, MyApp.db.database.rawQuery("SELECT nws_id FROM news WHERE nws_id=2003", null).getCount());

        // a save under a search keeps the choices the search hides
        phone.tap("imageButton3", 0);
        phone.waitFor(CustomNewsMake.class, 5);
        phone.tap("imageButton_Search", 0);
        phone.type("editText_actionbar_search", "البرز");
        phone.tapText("خبرگزاری البرز(دولت)");
        phone.tap("imageButton4", 0);
        phone.waitFor(FaList.class, 5);
        // Two pairs were saved before and one is added now, so three robots mean the two hidden by
        // the search survived the save.
        assertEquals(3, MyApp.db.database.rawQuery("SELECT rob_id FROM myrobot", null).getCount());
        assertTrue(rows(feed).toString(), phone.waitUntil(() -> cards(feed).contains("3003"), 10));
    }

    /** The custom feed of every site and category, its first page shown. */
    private FaList feedOfAllRobots() {
        FaList feed = customFeed();
        CustomNewsMake make = (CustomNewsMake) phone.current();
        RecyclerView robots = (RecyclerView) phone.view("recycleView", 0);
        // A RecyclerView only holds views for rows on screen, so each pass clicks the visible
        // unchecked rows, scrolls half a screen and waits 0.1 s; it stops once every item of
        // make.newlist is checked, or after 20 passes.
        for (int i = 0; i < 20 && make.newlist.stream().anyMatch(r -> !r.check); i++) {
            for (View row : phone.views("relativeLayout_btn")) {
                if (!((CheckBox) row.findViewById(R.id.checkBox1)).isChecked()) row.performClick();
            }
            robots.scrollBy(0, robots.getHeight() / 2);
            phone.waitFor(0.1);
        }
        phone.tap("imageButton4", 0);
        phone.waitFor(FaList.class, 5);
        // The first page holds 20 cards.
        assertTrue(phone.waitUntil(() -> cards(feed).size() == 20, 10));
        return feed;
    }

    @Test
    public void pagesFollowTheCursorWithOneHeaderPerDay() {
        FaList feed = feedOfAllRobots();
        RecyclerView list = (RecyclerView) phone.view("recycleView", 0);
        for (int i = 0; i < 5; i++) {
            // Each jump to the bottom asks for the next page; the wait lets it finish.
            list.scrollBy(0, 100000);
            phone.waitUntil(() -> !feed.loading, 10);
            // the rows on the screen show the items at their places (none hidden by the loading row)
            for (int c = 0; c < list.getChildCount(); c++) {
                // Rows being removed report position -1 and are skipped.
                int at = list.getChildAdapterPosition(list.getChildAt(c));
                Object_rasad_news n = at < 0 ? null : feed.newlist.get(at);
                TextView shown = list.getChildAt(c).findViewById(R.id.textView1);
                // A header shows its cdate2, a card its title.
                if (n != null) assertEquals(n.type ? n.cdate2 : n.title, shown.getText().toString());
            }
        }
        // every row but the newspapers' front pages, each day under one header, newest first
        assertEquals(47, cards(feed).size());
        List<String> days = new ArrayList<>();
        // "9999" sorts after any date string, so the first card passes the check below.
        String last = "9999";
        for (Object_rasad_news n : feed.newlist) {
            if (n.type) days.add(n.cdate);
            else assertTrue(n.cdate.compareTo(last) < 0 && n.cdate.startsWith(days.get(days.size() - 1)));
            if (!n.type) last = n.cdate;
        }
        // A TreeSet drops duplicates, so a day with two headers, or headers out of order, makes
        // the lists differ.
        assertEquals(new ArrayList<>(new java.util.TreeSet<>(days).descendingSet()), days);

        // a Telegram channel's picture narrows the feed to that channel
        list.scrollToPosition(0);
        // Finds the row by its text, which needs the list scrolled back to the top first.
        phone.row("recycleView", "فوری: بارش برف").findViewById(R.id.imageView_profile).performClick();
        assertTrue(rows(feed).toString(), phone.waitUntil(() -> cards(feed).equals(List.of("10001", "10002")), 10));
    }

    @Test
    public void aPageThatFailsEndsItsLoad() {
        FaList feed = feedOfAllRobots();
        // The next page requests to news2 fail on the server.
        phone.server.fail("news2", 10);
        ((RecyclerView) phone.view("recycleView", 0)).scrollBy(0, 100000);
        assertTrue(phone.waitUntil(() -> phone.toasts.contains("اتصال با سرور برقرار نمی باشد"), 15));
        // After the failure the loading row is gone and loading is cleared, so more pages can
        // still be asked for.
        assertTrue(rows(feed).toString(), phone.waitUntil(() -> !feed.loading && !feed.newlist.contains(null), 5));
        // The 20 cards of the first page stay.
        assertEquals(20, cards(feed).size());
    }
}
