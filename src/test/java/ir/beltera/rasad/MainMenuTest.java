/*
 * Checks the Main and Main2 menus and the right-hand drawer after sign-in. Every tile must open
 * its screen with the expected extra. Each row of Main's list must show its titles and mark
 * whether its images came from the server, and drawer rows must open their screens. The static
 * helpers find views by the text they show and wait for the drawer to settle; they are
 * package-visible. The h1600dp qualifier gives a screen tall enough for every list row to be laid
 * out, which findViewHolderForAdapterPosition needs.
 */
package ir.beltera.rasad;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.DrawerLayout;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import host.Phone;

import ir.beltera.rasad.fragment.About;
import ir.beltera.rasad.fragment.AnalysisTab;
import ir.beltera.rasad.fragment.ArticleList;
import ir.beltera.rasad.fragment.ContactUs;
import ir.beltera.rasad.fragment.Dashboard;
import ir.beltera.rasad.fragment.FaList;
import ir.beltera.rasad.fragment.Main;
import ir.beltera.rasad.fragment.Main2;
import ir.beltera.rasad.tools.BaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J5 Main menu, J6 Main2 and the right-hand drawer; a tall screen shows every menu row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MainMenuTest {
    private final Phone phone = new Phone(System.out);

    @After
    public void close() {
        phone.close();
    }

    /** Taps the view of that id (a tile, a grid cell) that shows the given text. */
    static void tapWith(Phone phone, String id, String text) {
        // Taps the first view of that id whose text includes the given string, by index so
        // phone.tap reaches the same view; if none matches, fails with a dump of the screen.
        List<View> views = phone.views(id);
        for (int i = 0; i < views.size(); i++) {
            if (texts(views.get(i)).contains(text)) {
                phone.tap(id, i);
                return;
            }
        }
        fail("no " + id + " with " + text + " on " + phone.screen());
    }

    static void tapTile(Phone phone, String title) {
        // Uses CardView2 when any view of that id holds the title, else CardView1, since the two
        // tiles in a row carry different ids.
        tapWith(phone, phone.views("CardView2").stream().anyMatch(v -> texts(v).contains(title)) ? "CardView2" : "CardView1", title);
    }

    static List<String> texts(View v) {
        // Depth-first: a TextView's own text comes first, then its children's in order; a view
        // with no text and no children gives an empty list.
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** Whether the image view shows a picture decoded from a download, not one of the app's drawables. */
    static boolean fromServer(ImageView v) {
        Drawable d = v == null ? null : v.getDrawable();
        // A resource id of -1 means the bitmap was not created from a drawable resource; a null
        // view, a null drawable or a non-bitmap drawable gives false.
        return d instanceof BitmapDrawable && shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromResId() == -1;
    }

    static boolean drawer(Phone phone, boolean open) {
        DrawerLayout d = ((BaseActivity) phone.current()).mDrawerLayout;
        // Open and visible must both match, so a drawer that is still sliding counts as neither
        // state; returns false if it does not settle in time.
        return phone.waitUntil(() -> d.isDrawerOpen(Gravity.RIGHT) == open && d.isDrawerVisible(Gravity.RIGHT) == open, 5);
    }

    static void openDrawerRow(Phone phone, int row) {
        // Waits for the drawer to be closed first, so the menu tap opens it rather than closing
        // it; row indexes the drawer's textView1 entries.
        drawer(phone, false);
        phone.tap("imageButton_Menu", 0);
        drawer(phone, true);
        phone.tap("textView1", row);
    }

    private static String opened(Activity a) {
        // A string ntype extra takes priority over the int type: a FaList opened with type 2 and
        // no ntype gives "FaList 2".
        String extra = a.getIntent().hasExtra("ntype") ? a.getIntent().getStringExtra("ntype")
                : "" + a.getIntent().getIntExtra("type", 0);
        return a.getClass().getSimpleName() + " " + extra;
    }

    private void back(Class<? extends Activity> to) {
        phone.back();
        phone.waitFor(to, 10);
    }

    @Test
    public void tilesStatsAndNewsAgencyOpenTheirScreens() {
        Main main = phone.signIn("09121111111", "123456");
        assertEquals("خبرگزاری مریم رضایی", ((TextView) phone.view("textView191", 0)).getText().toString());
        assertEquals("۵۳", ((TextView) phone.view("textView131", 0)).getText().toString());
        assertFalse(((TextView) phone.view("textView13", 0)).getText().toString().equals("۰"));
        String[][] tiles = {{"اخبار ویژه", "Main2 -2"}, {"سیاسی", "FaList 2"}, {"اقتصادی", "FaList 3"},
                {"توییتر", "FaList 9"}, {"تلگرام", "FaList 10"}, {"روزنامه ها", "NPaper 8"},
                {"پرونده ها", "TagTab2 -3"}, {"سوژه ها", "TagTab3 -4"}, {"شبکه های اجتماعی", "FaList 14"},
                {"فرهنگی", "FaList 4"}, {"ورزشی", "FaList 5"}, {"بین الملل", "FaList 6"},
                {"اخبار انگلیسی", "FaList 7"}, {"قیمت خودرو", "DataList 2"}, {"فروش فیلم ها", "DataList 3"},
                {"آب و هوا", "Wether 0"}, {"نتایج فوتبال", "LeageTab 0"},
                {"لیست قیمت ها (ارز، طلا و...)", "PriceTab 0"}, {"منابع خبری", "ResourceList 0"}};
        for (String[] tile : tiles) {
            tapTile(phone, tile[0]);
            // Waits until Main is no longer current, then one more second before opened reads the
            // new screen's intent.
            assertTrue(tile[0], phone.waitUntil(() -> phone.current() != main, 10));
            phone.waitFor(1);
            assertEquals(tile[0], tile[1], opened(phone.current()));
            back(Main.class);
        }
        phone.tap("RelativeLayout3511", 0);
        phone.waitFor(AnalysisTab.class, 10);
        back(Main.class);
        phone.tap("imageButton291", 0);
        assertEquals("FaList -1", opened(phone.waitFor(FaList.class, 10)));
    }

    @Test
    public void rowsShowTheirCategoriesInTheLayoutOfTheirType() {
        Main main = phone.signIn("09121111111", "123456");
        // title1|title2 by row, * where the tile's image came from the server's image/ files
        List<String> expected = Arrays.asList("اخبار ویژه*", "سیاسی*|اقتصادی*", "توییتر*|تلگرام*", "روزنامه ها*",
                "پرونده ها|سوژه ها", "شبکه های اجتماعی*", "فرهنگی*|ورزشی*", "بین الملل*|اخبار انگلیسی*",
                "قیمت خودرو|فروش فیلم ها", "آب و هوا|نتایج فوتبال", "لیست قیمت ها (ارز، طلا و...)", "");
        List<String> rows = new ArrayList<>();
        // Rows are rebuilt on each poll because images arrive later; polling ends once the rows
        // match or the time runs out, and the assert below then shows any difference.
        phone.waitUntil(() -> {
            rows.clear();
            for (int i = 0; i < main.ls1.getAdapter().getItemCount(); i++) {
                View row = main.ls1.findViewHolderForAdapterPosition(i).itemView;
                TextView t1 = row.findViewById(R.id.TextViewTitle1), t2 = row.findViewById(R.id.TextViewTitle2);
                // Each row is recorded as "title1*|title2*", and a missing title view contributes
                // nothing; a row with neither title gives "".
                rows.add((t1 == null ? "" : t1.getText() + (fromServer(row.findViewById(R.id.imageView11)) ? "*" : ""))
                        + (t2 == null ? "" : "|" + t2.getText() + (fromServer(row.findViewById(R.id.imageView22)) ? "*" : "")));
            }
            return rows.equals(expected);
        }, 15);
        assertEquals(expected, rows);
        // Row 11 has no title views, so its label is checked through its full text instead.
        assertTrue(texts(main.ls1.findViewHolderForAdapterPosition(11).itemView).contains("منابع خبری"));
    }

    @Test
    public void specialNewsMenuShowsItsTilesAndRoutesThem() {
        phone.signIn("09121111111", "123456");
        tapTile(phone, "اخبار ویژه");
        Main2 main2 = phone.waitFor(Main2.class, 10);
        assertEquals("اخبار ویژه", ((TextView) phone.view("textView_action_title", 0)).getText().toString());
        assertEquals(2, main2.ls1.getAdapter().getItemCount());
        tapTile(phone, "امنیتی");
        assertEquals("FaList 11", opened(phone.waitFor(FaList.class, 10)));
        phone.waitFor(1);
        back(Main2.class);
        tapTile(phone, "اخبار ویژه");
        assertEquals("FaList 1", opened(phone.waitFor(FaList.class, 10)));
        phone.waitFor(1);
        back(Main2.class);
        phone.tap("RelativeLayout3511", 0);
        phone.waitFor(AnalysisTab.class, 10);
        back(Main2.class);
        phone.tap("imageButton291", 0);
        assertEquals("FaList -1", opened(phone.waitFor(FaList.class, 10)));
    }

    @Test
    public void drawerOpensClosesAndOpensItsScreens() {
        phone.signIn("09121111111", "123456");
        phone.tap("imageButton_Menu", 0);
        assertTrue(drawer(phone, true));
        assertTrue(phone.texts().containsAll(Arrays.asList("علاقمندی ها", "اطلاعیه ها", "تماس با ما", "درباره ما")));
        phone.tap("imageButton_Menu", 0);
        assertTrue(drawer(phone, false));
        assertTrue(phone.views("listView_menu").isEmpty());
        Class<?>[] screens = {Dashboard.class, ArticleList.class, ContactUs.class, About.class};
        for (int row = 0; row < screens.length; row++) {
            openDrawerRow(phone, row);
            phone.waitFor(screens[row].asSubclass(Activity.class), 10);
            // About is the last screen, so the loop stops there instead of going back; its text is
            // checked afterwards.
            if (row == 3) break;
            back(Main.class);
        }
        assertTrue(phone.screen().contains("سامانه رصد جامع فضای مجازی نمونه، یک سامانه هوشمند پایشگر اخبار"));
    }
}
