/*
 * Opens each fixed row of Main's list and checks what the test server's answers put on screen:
 * weather for the default city and then a chosen one, football league tabs, car prices and film
 * sales, and price lists with their up, down and fixed marks. Two more tests count retries after
 * failed answers and leave table screens before their answers arrive. Every test signs in first
 * and reaches its screen through open, which clicks a card in a named row. Helpers at the end find
 * pager pages by their type field, gather the visible texts of a row recursively, and tap with raw
 * touch events.
 */
package ir.beltera.rasad;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import host.Phone;
import ir.beltera.rasad.fragment.DataList;
import ir.beltera.rasad.fragment.LeageList;
import ir.beltera.rasad.fragment.LeageTab;
import ir.beltera.rasad.fragment.Main;
import ir.beltera.rasad.fragment.PriceList;
import ir.beltera.rasad.fragment.PriceTab;
import ir.beltera.rasad.fragment.SelectOstan;
import ir.beltera.rasad.fragment.Wether;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main's fixed rows: weather and city choice, football tables, car prices and box office, price lists. */
@RunWith(RobolectricTestRunner.class)
public class DataScreensTest {
    /**
     * The toast shown when a request to the server fails. The retry test watches for it.
     */
    private static final String NO_SERVER = "اتصال با سرور برقرار نمی باشد";
    private final Phone phone = new Phone(System.out);

    @After
    public void close() {
        phone.close();
    }

    @Test
    public void weatherOfTheDefaultCityThenOfAChosenOne() {
        phone.signIn("09121111111", "123456");
        open("آب و هوا", R.id.CardView1, Wether.class);
        // The temperature is filled in only after the answer arrives, so the test polls for it.
        // Values show in Persian digits.
        assertTrue(phone.waitUntil(() -> text(phone.current(), R.id.MyTextView_temp).equals("۱۸"), 10));
        Wether w = (Wether) phone.current();
        assertEquals("تهران", text(w, R.id.MyTextView_location));
        assertEquals("۲۲", text(w, R.id.MyTextView_tempmax));
        assertEquals("۱۱", text(w, R.id.MyTextView_tempmin));
        assertEquals("۱۲ کیلومتر", text(w, R.id.MyTextView_speed));
        assertEquals("۳۵ درصد", text(w, R.id.MyTextView_humidity));
        assertTrue(w.findViewById(R.id.imageView_pic).getBackground() != null);
        // d1 (tomorrow) fills the 7th slot, d7 the 1st
        List<String> names = Arrays.asList("دوشنبه", "سه شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه", "یکشنبه");
        // names follows DayOfWeek order, where ordinal 0 is MONDAY. For example, if tomorrow is a
        // Friday, ordinal 4 picks the fifth name for textView7_1.
        assertEquals(names.get(LocalDate.now().plusDays(1).getDayOfWeek().ordinal()), text(w, R.id.textView7_1));
        assertEquals(names.get(LocalDate.now().plusDays(7).getDayOfWeek().ordinal()), text(w, R.id.textView1_1));
        assertEquals("۱۰°", text(w, R.id.textView7_3));

        phone.tap("imageButton1", 0);
        phone.waitFor(SelectOstan.class, 5);
        phone.tap("RelativeLayout_btn", 0); // آذربایجان شرقی opens its cities
        assertTrue(phone.texts().contains("تبریز"));
        // Index 1 here is a row in the city list that the province opened.
        phone.tap("RelativeLayout_btn", 1);
        phone.tap("imageButton_close", 0);
        phone.waitFor(Wether.class, 5);
        // The same Wether activity w is shown again after the chooser closes, so its temperature
        // changes to the new city's answer.
        assertTrue(phone.waitUntil(() -> text(w, R.id.MyTextView_temp).equals("۱۲"), 10));
        assertEquals("تبریز", text(w, R.id.MyTextView_location));
        // MyApp.city holds the chosen city's number, 144 for the city picked here.
        assertEquals(144, MyApp.city);
    }

    @Test
    public void footballTablesInSixTabs() {
        phone.signIn("09121111111", "123456");
        LeageTab tab = open("نتایج فوتبال", R.id.CardView2, LeageTab.class);
        ViewPager pager = (ViewPager) tab.findViewById(R.id.pager);
        // Six league pages, and the pager opens on the last one, index 5.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(5, pager.getCurrentItem());
        // Pages are found by their type field, not by their pager position.
        LeageList iran = league(tab, 1);
        assertTrue(phone.waitUntil(() -> iran.leagItems.size() == 6, 10));
        // Only the first three texts of the top row are compared.
        assertEquals(Arrays.asList("۲۳", "۱۰", "۱   پرسپولیس"), rows(iran).get(0).subList(0, 3));
        assertTrue(text(iran.getView(), R.id.textView_headtitle).endsWith("ساعت ۰۸:۳۰"));

        phone.tap("tabsText", 0); // لالیگا - اسپانیا
        phone.waitFor(1);
        // Tapping the first tab moves the pager to index 0, the page with league type 8.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(phone.waitUntil(() -> league(tab, 8).leagItems.size() == 5, 10));
        assertEquals("۱   رئال مادرید", rows(league(tab, 8)).get(0).get(2));
    }

    @Test
    public void carPricesAndBoxOffice() {
        phone.signIn("09121111111", "123456");
        // The same card id opens different screens depending on which row's text open looks up.
        DataList cars = open("قیمت خودرو", R.id.CardView1, DataList.class);
        assertTrue(phone.waitUntil(() -> cars.carItems.size() == 6, 10));
        View peugeot = cars.ls1.getChildAt(0);
        assertEquals(Arrays.asList("ایران خودرو", "پژو ۲۰۶ تیپ ۲"), texts(peugeot));
        // Before this touch, texts(peugeot) saw only two visible texts. After the raw down and up
        // events, the price lines are visible too.
        touch(peugeot.findViewById(R.id.RelativeLayout_header));
        assertEquals("قیمت نمایندگی (تومان) : ۴۲۰,۰۰۰,۰۰۰", text(peugeot, R.id.textView4));
        assertTrue(texts(peugeot).contains("قیمت بازار(تومان) : ۵۶۰,۰۰۰,۰۰۰"));
        assertTrue(text(cars, R.id.textView_headtitle).endsWith("ساعت ۰۹:۰۰"));
        phone.back();

        phone.waitFor(Main.class, 5);
        DataList films = open("فروش فیلم ها", R.id.CardView2, DataList.class);
        assertTrue(phone.waitUntil(() -> films.movieItems.size() == 5, 10));
        // The first film row shows its figure first and then its title and maker.
        assertEquals(Arrays.asList("۶۳,۰۰۰", "خانه کوچک / کیوان مهر"), texts(films.ls1.getChildAt(0)));
        assertTrue(text(films, R.id.textView_headtitle).endsWith("ساعت ۱۸:۰۰"));
    }

    @Test
    public void priceListsWithUpAndDownMarks() {
        phone.signIn("09121111111", "123456");
        PriceTab tab = open("لیست قیمت ها", R.id.CardView1, PriceTab.class);
        ViewPager pager = (ViewPager) tab.findViewById(R.id.pager);
        // Ten price pages, and the pager opens on the last one, index 9.
        assertEquals(10, pager.getAdapter().getCount());
        assertEquals(9, pager.getCurrentItem());
        PriceList free = prices(tab, 1), official = prices(tab, 2);
        assertTrue(phone.waitUntil(() -> free.priceItems.size() == 5 && official.priceItems.size() == 4, 10));
        assertTrue(text(free.getView(), R.id.textView_headtitle).endsWith("ساعت ۱۱:۰۰"));
        assertEquals(Arrays.asList("۵۹۸,۵۰۰", "دلار آمریکا"), texts(row(free, "دلار آمریکا")));
        // mark compares the resource the drawable was loaded from, so up, down and fix can be told
        // apart.
        assertEquals(R.drawable.up, mark(row(free, "دلار آمریکا")));
        assertEquals(R.drawable.down, mark(row(free, "پوند انگلیس")));
        assertEquals(R.drawable.fix, mark(row(official, "دلار آمریکا")));
    }

    @Test
    public void failedAnswersAreRetriedOnlyWhereTheCodeSaysSo() {
        phone.signIn("09121111111", "123456");
        phone.server.fail("getData", 3); // the tables retry up to three times
        LeageTab tab = open("نتایج فوتبال", R.id.CardView2, LeageTab.class);
        // Three failed getData answers are absorbed by retries, so both visible league pages still
        // fill and no failure toast appears.
        assertTrue(phone.waitUntil(() -> league(tab, 1).leagItems.size() == 6 && league(tab, 4).leagItems.size() == 5, 15));
        assertFalse(phone.toasts.contains(NO_SERVER));
        phone.back();

        phone.waitFor(Main.class, 5);
        phone.server.fail("getData", 8); // four tries each for the two pages shown
        LeageTab again = open("نتایج فوتبال", R.id.CardView2, LeageTab.class);
        assertTrue(phone.waitUntil(() -> phone.toasts.contains(NO_SERVER), 15));
        phone.waitFor(2);
        // After two more waits, no late retry has filled either page. Their loading text stays
        // visible.
        assertTrue(league(again, 1).leagItems.isEmpty() && league(again, 4).leagItems.isEmpty());
        assertEquals(View.VISIBLE, league(again, 1).textView_loading.getVisibility());
        phone.back();

        phone.waitFor(Main.class, 5);
        phone.toasts.clear();
        phone.server.fail("getData", 1); // car prices do not retry
        DataList cars = open("قیمت خودرو", R.id.CardView1, DataList.class);
        assertTrue(phone.waitUntil(() -> phone.toasts.contains(NO_SERVER), 10));
        phone.waitFor(2);
        // After a single failure the car list stays empty.
        assertTrue(cars.carItems.isEmpty());
    }

    @Test
    public void tablesLeftBeforeTheirAnswerComeOpenNothing() {
        phone.signIn("09121111111", "123456");
        // Delays each getData and getPrice answer by 1500, so the screens are left before their
        // answers come.
        phone.server.slow("getData", 1500);
        phone.server.slow("getPrice", 1500);
        open("نتایج فوتبال", R.id.CardView2, LeageTab.class);
        phone.back();
        phone.waitFor(Main.class, 5);
        open("لیست قیمت ها", R.id.CardView1, PriceTab.class);
        phone.back();
        phone.waitFor(Main.class, 5);
        // The wait runs past the delayed answers, so they arrive after both screens are gone. No
        // log under the FirebaseCrash tag means handling them reported nothing.
        phone.waitFor(3);
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrash").isEmpty());
    }

    /**
     * Finds Main's list row by its text, clicks the given card inside it, and returns the screen
     * once waitFor sees it, typed as T.
     */
    private <T extends android.app.Activity> T open(String row, int card, Class<T> screen) {
        phone.row("recycleView", row).findViewById(card).performClick();
        return phone.waitFor(screen, 10);
    }

    /**
     * Searches the tab activity's fragment manager for the LeageList with the given type. If none
     * is among its fragments, it fails the test with an AssertionError.
     */
    private static LeageList league(LeageTab tab, int type) {
        for (Fragment f : tab.getSupportFragmentManager().getFragments()) {
            if (f instanceof LeageList && ((LeageList) f).type == type) return (LeageList) f;
        }
        throw new AssertionError("no league page " + type);
    }

    private static PriceList prices(PriceTab tab, int type) {
        for (Fragment f : tab.getSupportFragmentManager().getFragments()) {
            if (f instanceof PriceList && ((PriceList) f).type == type) return (PriceList) f;
        }
        throw new AssertionError("no price page " + type);
    }

    /** The texts of each row of the page's table on screen. */
    private static List<List<String>> rows(LeageList page) {
        // Only the row views currently attached to ls1 are read.
        ViewGroup list = page.ls1;
        List<List<String>> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)));
        return rows;
    }

    /**
     * textView1 must equal title exactly. If no row matches, the test fails.
     */
    private static View row(PriceList page, String title) {
        for (int i = 0; i < page.ls1.getChildCount(); i++) {
            if (text(page.ls1.getChildAt(i), R.id.textView1).equals(title)) return page.ls1.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Robolectric's shadow gives the resource id the ImageView's drawable was created from.
     */
    private static int mark(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId();
    }

    /** A finger down and up on the same spot. */
    private static void touch(View v) {
        // Both events share downtime t and the point (5,5). The up event comes 50 later, so the
        // pair reads as a tap, not a move.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static List<String> texts(View v) {
        List<String> texts = new java.util.ArrayList<>();
        // A view that is not VISIBLE adds nothing, and neither do its children, so GONE and
        // INVISIBLE subtrees are both skipped.
        if (v.getVisibility() != View.VISIBLE) return texts;
        // Empty texts are left out. Every other text is trimmed.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString().trim());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return texts;
    }

    private static String text(android.app.Activity a, int id) {
        // A missing id or a view that is not a TextView throws, which fails the test.
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString().trim();
    }
}
