/*
 * Robolectric tests of the newspaper stand (NPaper): front pages grouped by day, zoom into
 * PhotoView, a paper's articles of one day in FaList, narrowing by a Persian date and by paper,
 * reloads while a page loads, and an offline restart that reads stored rows. They reuse the
 * NewsListTest helpers and add a cards that takes a raw list and skips nulls. Each test drives its
 * own Phone, closed after the test.
 */
package ir.beltera.rasad;

import android.icu.util.Calendar;
import android.icu.util.ULocale;
import android.support.v7.widget.RecyclerView;
import android.widget.NumberPicker;

import host.Phone;

import ir.beltera.rasad.fragment.CategorieFilter;
import ir.beltera.rasad.fragment.DateSelect;
import ir.beltera.rasad.fragment.FaList;
import ir.beltera.rasad.fragment.Main;
import ir.beltera.rasad.fragment.NPaper;
import ir.beltera.rasad.fragment.PhotoView;
import ir.beltera.rasad.fragment.SiteFilter;
import ir.beltera.rasad.fragment.TagNews;
import ir.beltera.rasad.fragment.TagTab2;
import ir.beltera.rasad.object.Object_rasad_news;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewspaperTest {
    private final Phone phone = new Phone(System.out);

    @After
    public void close() {
        phone.close();
    }

    private NPaper stand() {
        phone.signIn("09121111111", "123456");
        phone.tapText("روزنامه ها");
        NPaper stand = phone.waitFor(NPaper.class, 10);
        // The wait for six front pages is not checked here; the callers assert on the list.
        phone.waitUntil(() -> cards(stand.newlist).size() == 6, 10);
        return stand;
    }

    /** The news ids of a list, sorted. */
    static List<String> cards(List<Object_rasad_news> list) {
        List<String> ids = new ArrayList<>();
        // Unlike NewsListTest.cards, which would keep a null as "...", this skips nulls as well as
        // headers.
        for (Object_rasad_news n : list) if (n != null && !n.type) ids.add("" + n.id);
        ids.sort(null);
        return ids;
    }

    @Test
    public void standShowsFrontPagesByDayAndOpensAPapersArticlesOfThatDay() {
        NPaper stand = stand();
        assertEquals(List.of("8001", "8002", "8003", "8004", "8005", "8006"), cards(stand.newlist));
        // Headers at 0 and 4: two days with three front pages each.
        assertEquals(List.of(0, 4), NewsListTest.headers(NewsListTest.rows(stand.newlist)));
        assertTrue(phone.texts().contains(stand.newlist.get(1).site));

        phone.tap("imageView_zoom", 0);
        PhotoView photo = phone.waitFor(PhotoView.class, 5);
        Object_rasad_news first = stand.newlist.get(1);
        // The zoom image address is BaseUrlImage + "images/" + id + "/p_" + id + ".jpg", e.g.
        // images/8001/p_8001.jpg for id 8001.
        assertEquals(MyApp.BaseUrlImage + "images/" + first.id + "/p_" + first.id + ".jpg", photo.imageurl);
        phone.back();

        phone.tapText("روزنامه پیام صبح");
        FaList paper = phone.waitFor(FaList.class, 5);
        // The paper's list carries the day as an ISO date, here today.
        assertEquals(LocalDate.now().toString(), paper.date);
        assertTrue(phone.waitUntil(() -> NewsListTest.cards(paper).equals(List.of("8103")), 10));
        // the request named the paper and the day: its editorial of yesterday (8105) was not sent
        assertEquals(0, MyApp.db.database.rawQuery("SELECT nws_id FROM news WHERE nws_id=8105", null).getCount());
        phone.tap("imageButton3", 0);
        phone.waitFor(CategorieFilter.class, 5);
        // The category filter lists that paper's categories but not the front-page category.
        assertTrue(phone.texts().containsAll(List.of("سرمقاله", "گزارش روز")));
        assertFalse(phone.texts().contains("صفحه اول روزنامه ها"));
    }

    @Test
    public void pickedPersianDayAndPaperNarrowTheStand() {
        NPaper stand = stand();
        // ICU's Persian calendar gives yesterday's Persian year, month and day to type into the
        // pickers.
        Calendar yesterday = Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));
        yesterday.setTimeInMillis(System.currentTimeMillis());
        yesterday.add(Calendar.DATE, -1);
        phone.tap("imageButton3", 0);
        DateSelect picker = phone.waitFor(DateSelect.class, 5);
        // hidden (home, the screen turned off), the picker stays open
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(picker);
        assertFalse(picker.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(picker);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(picker);
        phone.type("numberPicker_year", "" + yesterday.get(Calendar.YEAR));
        String[] months = ((NumberPicker) phone.view("numberPicker_month", 0)).getDisplayedValues();
        // The month picker takes a displayed name, and Calendar.MONTH counts from 0, matching the
        // array index.
        phone.type("numberPicker_month", months[yesterday.get(Calendar.MONTH)]);
        phone.type("numberPicker_day", "" + yesterday.get(Calendar.DATE));
        phone.tap("imageButton2", 0);
        phone.waitFor(NPaper.class, 5);
        // The picked Persian day is stored in pdate as a Gregorian ISO date.
        assertEquals(LocalDate.now().minusDays(1).toString(), stand.pdate);
        assertTrue(phone.waitUntil(() -> cards(stand.newlist).equals(List.of("8004", "8005", "8006")), 10));
        // One day picked means one header.
        assertEquals(List.of(0), NewsListTest.headers(NewsListTest.rows(stand.newlist)));

        phone.tap("imageButton3", 0);
        phone.waitFor(DateSelect.class, 5);
        phone.tap("imageView_close", 0);
        phone.waitFor(NPaper.class, 5);
        // Closing the picker clears pdate to "" and brings back all six front pages.
        assertEquals("", stand.pdate);
        assertTrue(phone.waitUntil(() -> cards(stand.newlist).size() == 6, 10));

        phone.tap("imageButton2", 0);
        phone.waitFor(SiteFilter.class, 5);
        phone.tapText("روزنامه افق");
        phone.tap("imageButton_close", 0);
        phone.waitFor(NPaper.class, 5);
        // Picking one paper keeps its front pages from both days.
        assertTrue(phone.waitUntil(() -> cards(stand.newlist).equals(List.of("8001", "8004")), 10));
    }

    @Test
    public void reloadsWhilePagesLoadShowEachFrontPageOnceAndFailuresShowWhatIsStored() {
        NPaper stand = stand();
        // Slowing news2 keeps the next page in flight while the stand is pulled to refresh twice.
        phone.server.slow("news2", 1500);
        RecyclerView list = (RecyclerView) phone.view("recycleView", 0);
        list.scrollBy(0, 100000);
        // the next page is on its way when the stand is reloaded, twice
        assertTrue(phone.waitUntil(() -> stand.loading, 10));
        list.scrollToPosition(0);
        phone.pull("swipeRefreshLayout");
        phone.pull("swipeRefreshLayout");
        // Four seconds let the slow replies land before the check.
        phone.waitFor(4);
        // The late pages must not add copies: still six front pages under two headers.
        assertEquals(List.of("8001", "8002", "8003", "8004", "8005", "8006"), cards(stand.newlist));
        assertEquals(List.of(0, 4), NewsListTest.headers(NewsListTest.rows(stand.newlist)));

        phone.server.slow("news2", 0);
        // The next two news2 requests fail: one for the refresh and one for the next page, hence
        // two toasts.
        phone.server.fail("news2", 2);
        phone.pull("swipeRefreshLayout");
        // After a failed refresh the stand still shows the six stored front pages.
        assertTrue(phone.waitUntil(() -> !stand.mSwipeRefreshLayout.isRefreshing() && cards(stand.newlist).size() == 6, 10));
        list.scrollBy(0, 100000);
        assertTrue(phone.waitUntil(() -> Collections.frequency(phone.toasts, "اتصال با سرور برقرار نمی باشد") == 2, 10));
        assertTrue(NewsListTest.rows(stand.newlist).toString(), phone.waitUntil(() -> !stand.loading && !stand.newlist.contains(null), 5));
        assertEquals(6, cards(stand.newlist).size());
    }

    @Test
    public void offlineTheListsOpenFromWhatWasStored() {
        // Visiting the stand, a category list and a tag list stores their rows for the offline
        // run.
        stand();
        phone.back();
        phone.tapText("سیاسی");
        FaList politics = phone.waitFor(FaList.class, 5);
        assertTrue(phone.waitUntil(() -> NewsListTest.cards(politics).size() == 4, 10));
        phone.back();
        phone.tapText("پرونده ها");
        phone.waitFor(TagTab2.class, 5);
        phone.tap("imageView1", 0);
        TagNews tagged = phone.waitFor(TagNews.class, 5);
        assertTrue(phone.waitUntil(() -> cards(tagged.newlist).size() > 0, 10));
        List<String> stored = cards(tagged.newlist);
        int group = tagged.id;
        // The first phone is closed before the offline one starts.
        phone.close();

        Phone offline = new Phone(System.out);
        try {
            // With the server stopped, the new phone signs in by hand through Login.
            offline.server.stop();
            offline.start();
            offline.waitFor(Login.class, 15);
            offline.type("editText1", "09121111111");
            offline.type("editText2", "123456");
            offline.tap("imageButton1", 0);
            offline.waitFor(Main.class, 5);
            offline.tapText("روزنامه ها");
            NPaper stand = offline.waitFor(NPaper.class, 5);
            assertEquals(List.of("8001", "8002", "8003", "8004", "8005", "8006"), cards(stand.newlist));
            offline.back();
            offline.tapText("سیاسی");
            FaList list = offline.waitFor(FaList.class, 5);
            assertEquals(List.of("2001", "2002", "2003", "2004"), NewsListTest.cards(list));
            // Seven entries: the four cards and three day headers.
            assertEquals(7, list.newlist.size());
            offline.back();
            offline.tapText("پرونده ها");
            offline.waitFor(TagTab2.class, 5);
            offline.tap("imageView1", 0);
            TagNews again = offline.waitFor(TagNews.class, 5);
            assertEquals(group, again.id);
            // The same tag group opens with the same stored ids.
            assertEquals(stored, cards(again.newlist));
        } finally {
            offline.close();
        }
    }
}
