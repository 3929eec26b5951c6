/*
 * Robolectric tests of the tag-group screens. On the files screen (TagTab2), each tab is a
 * TagPublic page for one type, with search, favourites and a main-group filter. The subjects
 * screen (TagTab3) opens a group's news in TagNews, where site and category filters apply and
 * refreshes can fail. The screen TagTab holds both kinds of group. The helpers read the lists
 * straight from the fragments' fields, so rows that are not on screen still count, while taps go
 * through the Phone by view id and index.
 */
package ir.beltera.rasad;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import host.Phone;

import ir.beltera.rasad.fragment.Main;
import ir.beltera.rasad.fragment.NewsTab;
import ir.beltera.rasad.fragment.SiteFilter;
import ir.beltera.rasad.fragment.TagCategories;
import ir.beltera.rasad.fragment.TagNews;
import ir.beltera.rasad.fragment.TagPublic;
import ir.beltera.rasad.fragment.TagTab;
import ir.beltera.rasad.fragment.TagTab2;
import ir.beltera.rasad.fragment.TagTab3;
import ir.beltera.rasad.fragment.CategorieFilter;
import ir.beltera.rasad.object.Tag_GroupsObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TagTest {
    /**
     * JUnit creates a new instance for each test, so each test gets a new Phone.
     */
    private final Phone phone = new Phone(System.out);

    @After
    public void close() {
        phone.close();
    }

    /**
     * Every fragment of the activity is cast to TagPublic, so any other fragment there throws
     * ClassCastException. When no page has that type, the test fails with the AssertionError.
     */
    private TagPublic tab(TagTab2 files, int type) {
        for (Fragment f : files.getSupportFragmentManager().getFragments()) if (((TagPublic) f).type == type) return (TagPublic) f;
        throw new AssertionError("no page of type " + type);
    }

    /** The titles on the TagPublic page of that wgr_type. */
    private List<String> page(TagTab2 files, int type) {
        List<String> titles = new ArrayList<>();
        // Titles come from the page's data list in its order, which is the order the test expects
        // on screen.
        for (Tag_GroupsObject g : tab(files, type).newlist) titles.add(g.wgr_title);
        return titles;
    }

    /** Taps the view with that id on the tag card with that title. */
    private void tapCard(String title, String id) {
        List<String> titles = new ArrayList<>();
        // The card's index is the position of its title among all textView_title views. A title
        // that is not shown gives -1, which the tap then receives.
        for (View v : phone.views("textView_title")) titles.add(((TextView) v).getText().toString());
        phone.tap(id, titles.indexOf(title));
    }

    private TagTab2 files() {
        // Opens the files screen from the menu by its label and returns that activity once it is
        // current.
        phone.tapText("پرونده ها");
        return phone.waitFor(TagTab2.class, 5);
    }

    @Test
    public void filesPagesSearchFavouritesFirstAndMainGroupFilter() {
        phone.signIn("09121111111", "123456");
        TagTab2 files = files();
        // The pager opens on page 1, not on page 0.
        assertEquals(1, ((ViewPager) phone.view("pager8", 0)).getCurrentItem());
        assertEquals(List.of("کم آبی", "انتخابات مجلس"), page(files, 1));
        assertEquals(List.of("لایحه بودجه"), page(files, 0));
        // Setting the text filters the page at once, with no submit step.
        tab(files, 1).editText_search.setText("انتخابات");
        assertEquals(List.of("انتخابات مجلس"), page(files, 1));
        tab(files, 1).editText_search.setText("");
        // The short wait lets the cleared search restore the full list before the next tap.
        phone.waitFor(0.5);

        // imageView8 on a card marks that group as a favourite.
        tapCard("انتخابات مجلس", "imageView8");
        assertTrue(phone.toasts.get(phone.toasts.size() - 1).startsWith("این پرونده به لیست پرونده های محبوب شما اضافه شده"));
        phone.back();
        // The screen is opened again, so the order is read from a fresh TagTab2.
        files = files();
        // A favourite moves ahead of the other groups on its page.
        assertEquals(List.of("انتخابات مجلس", "کم آبی"), page(files, 1));

        phone.tap("imageButton3", 0);
        phone.waitFor(TagCategories.class, 5);
        // On the main-group list, imageButton2 checks every box and imageButton3 clears them all,
        // as seen on the first and third boxes.
        phone.tap("imageButton2", 0);
        assertTrue(((CheckBox) phone.view("checkBox1", 0)).isChecked() && ((CheckBox) phone.view("checkBox1", 2)).isChecked());
        phone.tap("imageButton3", 0);
        assertFalse(((CheckBox) phone.view("checkBox1", 0)).isChecked() || ((CheckBox) phone.view("checkBox1", 2)).isChecked());
        // The search narrows the main groups to a single one.
        phone.type("editText1", "اجتماع");
        assertEquals(1, phone.views("checkBox1").size());
        // Selecting that group and closing the filter applies it to the pages of files.
        phone.tap("RelativeLayout_btn", 0);
        phone.tap("imageButton_close", 0);
        phone.waitFor(TagTab2.class, 5);
        // Only the groups of the chosen main group remain, which empties page 0.
        assertEquals(List.of("کم آبی"), page(files, 1));
        assertEquals(List.of(), page(files, 0));
    }

    private TagNews open(String title, int count) {
        tapCard(title, "imageView1");
        TagNews news = phone.waitFor(TagNews.class, 5);
        // Waits until the list holds the expected number of news cards, since they arrive after
        // the screen opens.
        assertTrue(phone.waitUntil(() -> NewspaperTest.cards(news.newlist).size() == count, 10));
        return news;
    }

    @Test
    public void aSubjectsNewsComeByItsTypeFilterAndOpenTheDetail() {
        phone.signIn("09121111111", "123456");
        phone.tapText("سوژه ها");
        phone.waitFor(TagTab3.class, 5);
        // type 0 groups come from GetTagA, type 1 groups from GetTagB; each serves only its own type
        assertEquals(List.of("12002", "12004"), NewspaperTest.cards(open("کنکور سراسری", 2).newlist));
        phone.back();
        TagNews prices = open("گرانی کالاهای اساسی", 2);
        assertEquals(List.of("3001", "3003"), NewspaperTest.cards(prices.newlist));

        // Filtering to one site leaves only 3001 of the two news.
        phone.tap("imageButton1", 0);
        phone.waitFor(SiteFilter.class, 5);
        phone.tapText("خبرگزاری سپهر");
        phone.tap("imageButton_close", 0);
        phone.waitFor(TagNews.class, 5);
        // Polls because the filtered list reloads from the server.
        assertTrue(phone.waitUntil(() -> NewspaperTest.cards(prices.newlist).equals(List.of("3001")), 10));
        // With a category chosen as well, the list holds its day header and a single news.
        phone.tap("imageButton2", 0);
        phone.waitFor(CategorieFilter.class, 5);
        phone.tapText("اقتصادی(بازار و تجارت)");
        phone.tap("imageButton_close", 0);
        phone.waitFor(TagNews.class, 5);
        // reloaded, the list starts again under its day header
        assertTrue(phone.waitUntil(() -> prices.newlist.size() == 2 && prices.newlist.get(0).type, 10));

        // Opens the remaining news, which must be 3001.
        phone.tap("textView1", 1);
        NewsTab detail = phone.waitFor(NewsTab.class, 10);
        // The detail screen gets the news id and type through Intent extras.
        assertEquals(3001, detail.getIntent().getIntExtra("id", 0));
        assertEquals(1, detail.getIntent().getIntExtra("type", 0));
    }

    @Test
    public void aBrokenOrFailedReloadShowsWhatIsStored() {
        phone.signIn("09121111111", "123456");
        phone.tapText("سوژه ها");
        phone.waitFor(TagTab3.class, 5);
        TagNews prices = open("گرانی کالاهای اساسی", 2);
        // The next answer of both tag endpoints lacks the ld cursor field.
        phone.server.drop("GetTagA", "ld");
        phone.server.drop("GetTagB", "ld");
        phone.pull("swipeRefreshLayout");
        // The refresh must end, with no load still running and the stored two news still shown.
        assertTrue(phone.waitUntil(() -> !prices.mSwipeRefreshLayout.isRefreshing() && !prices.loading
                && NewspaperTest.cards(prices.newlist).equals(List.of("3001", "3003")), 10));
        // Both endpoints now fail twice with a server error.
        phone.server.fail("GetTagA", 2);
        phone.server.fail("GetTagB", 2);
        phone.pull("swipeRefreshLayout");
        // A failed reload shows the no-connection toast.
        assertTrue(phone.waitUntil(() -> phone.toasts.contains("اتصال با سرور برقرار نمی باشد"), 10));
        // A failed reload also ends with the stored list intact.
        assertTrue(phone.waitUntil(() -> !prices.mSwipeRefreshLayout.isRefreshing() && !prices.loading
                && NewspaperTest.cards(prices.newlist).equals(List.of("3001", "3003")), 10));
        // No null entry may be left in the list after the failures.
        assertFalse(prices.newlist.contains(null));
    }

    @Test
    public void tagTabHoldsTheSubjectsAndTheFiles() {
        Main main = phone.signIn("09121111111", "123456");
        // TagTab is started directly from Main rather than through a menu.
        main.startActivity(new Intent(main, TagTab.class));
        TagTab both = phone.waitFor(TagTab.class, 5);
        List<Integer> kinds = new ArrayList<>();
        // Fragment order is not relied upon, so the kinds are sorted before they are compared.
        for (Fragment f : both.getSupportFragmentManager().getFragments()) kinds.add(((TagPublic) f).ntype);
        kinds.sort(null);
        assertEquals(List.of(0, 1), kinds);
        // Both section titles must be on screen together.
        assertTrue(phone.screen(), phone.texts().containsAll(List.of("سوژه های خبری", "پرونده های خبری")));
    }
}
