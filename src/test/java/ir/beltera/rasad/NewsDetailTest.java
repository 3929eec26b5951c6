/*
 * Opens news from the politics list after sign-in and checks the detail screen. It covers the two
 * tabs and the analysis and news pages filled from the fetched body, which is also stored on the
 * news row. It also covers a web-view body for one user, reopening an earlier body offline, the
 * link, share, like and source-site actions, video and attachment downloads, and full-screen
 * zoomable photos. Downloads from telegram rows are checked too. openNews, page and text are the
 * shared steps: page finds a tab's fragment view by class, and text reads a TextView's trimmed
 * text.
 */
package ir.beltera.rasad;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.percent.PercentLayoutHelper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.daimajia.slider.library.SliderLayout;

import host.Phone;
import ir.beltera.rasad.fragment.Analysis;
import ir.beltera.rasad.fragment.FaList;
import ir.beltera.rasad.fragment.Main;
import ir.beltera.rasad.fragment.Movie;
import ir.beltera.rasad.fragment.NPaper;
import ir.beltera.rasad.fragment.News;
import ir.beltera.rasad.fragment.NewsTab;
import ir.beltera.rasad.fragment.PhotoView;
import ir.beltera.rasad.fragment.Site;
import ir.beltera.rasad.object.Object_rasad_news;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news detail (NewsTab with its Analysis and News pages), its actions, photos, video and downloads. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {
    private static final String ELECTION = "ثبت نام داوطلبان انتخابات مجلس آغاز شد"; // 2003: video, attachment, alert, HTML
    private static final String BUDGET = "بررسی لایحه بودجه در کمیسیون تلفیق مجلس"; // 2001, two photos
    private static final String CABINET = "نشست هیئت دولت با محوریت طرح مسکن"; // 2002, one photo
    private final Phone phone = new Phone(System.out);

    @After
    public void close() {
        phone.close();
    }

    @Test
    public void analysisAndNewsPagesShowTheFetchedBody() {
        NewsTab tab = openNews("09121111111", "123456", ELECTION);
        // This news carries an alert, and it shows as a toast once the body arrives.
        assertTrue(phone.waitUntil(() -> phone.toasts.contains("مهلت ثبت نام داوطلبان محدود است."), 5));
        TabLayout tabs = (TabLayout) tab.findViewById(R.id.tab_layout);
        assertEquals("ملاحظات خبری", tabs.getTabAt(0).getText());
        assertEquals("شرح خبر", tabs.getTabAt(1).getText());
        View analysis = page(tab, Analysis.class), news = page(tab, News.class);
        assertEquals("مشارکت بالای داوطلبان پیش بینی می شود.", text(analysis, R.id.textView1));
        assertEquals("مهلت ثبت نام یک هفته است.", text(analysis, R.id.textView7));
        // The bar's width percent follows the analysis value, 0.9, compared within 0.001 to allow
        // for float rounding.
        assertEquals(0.9f, ((PercentLayoutHelper.PercentLayoutParams) analysis.findViewById(R.id.sehatchart)
                .getLayoutParams()).getPercentLayoutInfo().widthPercent, 0.001f);
        assertEquals("کم", text(analysis, R.id.textViewa2));
        assertEquals("متوسط", text(analysis, R.id.textViewb2));
        assertEquals("زیاد", text(analysis, R.id.textViewc2));

        // The slider's image URL is built from the server URL, the news id and the file name, e.g.
        // images/2003/m_2003.jpg for news 2003.
        assertEquals(phone.server.url() + "images/2003/m_2003.jpg",
                ((SliderLayout) news.findViewById(R.id.slider)).getCurrentSlider().getUrl());
        assertEquals("پایگاه خبری دریا", text(news, R.id.textView2));
        // The time ends the date line, written in Persian digits.
        assertTrue(text(news, R.id.textView3).endsWith("ساعت ۱۶:۲۰"));
        assertEquals(ELECTION, text(news, R.id.textView1));
        assertEquals("ثبت نام داوطلبان انتخابات مجلس از صبح امروز در سراسر کشور آغاز شد.", text(news, R.id.textView20));
        assertTrue(text(news, R.id.html_text).contains("فرمانداری ها"));
        // For this user the body goes into html_text and the WebView stays hidden; the vw1 test
        // checks the reverse.
        assertEquals(View.GONE, news.findViewById(R.id.html_text2).getVisibility());
        // the newsc fields are stored on the news row
        Object_rasad_news row = MyApp.db.getNews(" WHERE nws_id=2003", 0, 0, "no").get(0);
        assertEquals("video_2003.mp4", row.video);
        assertEquals("report_2003.pdf", row.attach);
        assertTrue(row.htmlbody.startsWith("<p>"));
    }

    @Test
    public void aBodyThatFailsToComeCanBeTappedAgain() {
        phone.signIn("09121111111", "123456");
        phone.row("recycleView", "سیاسی").findViewById(R.id.CardView1).performClick();
        phone.waitFor(FaList.class, 10);
        phone.waitUntil(() -> !phone.views("RelativeLayout_btn").isEmpty(), 10);
        // With the body request set to fail, the first tap must hide the card's loading indicator
        // and leave the card tappable; the second tap then opens the news.
        phone.server.fail("newsc", 1);
        View card = phone.row("recycleView", BUDGET);
        card.findViewById(R.id.RelativeLayout_btn).performClick();
        assertTrue(phone.waitUntil(() -> card.findViewById(R.id.RelativeLayout_loading).getVisibility() == View.GONE, 10));
        card.findViewById(R.id.RelativeLayout_btn).performClick();
        phone.waitFor(NewsTab.class, 10);
    }

    @Test
    public void userWithVw1ReadsTheBodyInAWebView() {
        View news = page(openNews("09123333333", "333333", BUDGET), News.class);
        WebView web = (WebView) news.findViewById(R.id.html_text2);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, news.findViewById(R.id.html_text).getVisibility());
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The loaded HTML must keep the body text and end with the appended right-to-left style
        // rule.
        assertTrue(html.contains("اعضای کمیسیون تلفیق") && html.endsWith("<style>*{direction:rtl}</style>"));
    }

    @Test
    public void bodyFetchedBeforeOpensOffline() {
        openNews("09121111111", "123456", BUDGET);
        // Two backs leave the news and the list; on Main, back asks to leave, and button1
        // confirms.
        phone.back();
        phone.back();
        phone.waitFor(Main.class, 5);
        phone.back();
        phone.tap("button1", 0); // "بله": leave the app
        phone.server.stop();
        phone.start();
        phone.waitFor(Login.class, 15);
        phone.type("editText1", "09121111111");
        phone.type("editText2", "123456");
        phone.tap("imageButton1", 0);
        phone.waitFor(Main.class, 15);
        phone.row("recycleView", "سیاسی").findViewById(R.id.CardView1).performClick();
        phone.waitFor(FaList.class, 10);
        phone.waitUntil(() -> !phone.views("RelativeLayout_btn").isEmpty(), 10);
        phone.row("recycleView", CABINET).findViewById(R.id.RelativeLayout_btn).performClick();
        phone.waitFor(2);
        // CABINET was never opened before, so with the server down it has no stored body and the
        // list stays put.
        assertTrue(phone.current() instanceof FaList); // never fetched: stays
        phone.row("recycleView", BUDGET).findViewById(R.id.RelativeLayout_btn).performClick();
        // BUDGET was opened in the online session, so its stored body shows even offline.
        View news = page(phone.waitFor(NewsTab.class, 10), News.class);
        assertTrue(text(news, R.id.html_text).startsWith("اعضای کمیسیون تلفیق"));
        assertTrue(phone.toasts.contains("اتصال شما به اینترنت برقرار نمی باشد؛ لطفا WiFi یا داده تلفن همراه خود را روشن نمایید..."));
    }

    @Test
    public void sourceShareLikeAndSite() {
        openNews("09121111111", "123456", BUDGET);
        phone.tap("imageButton_link", 0);
        // outside records intents sent out of the app, newest last.
        Intent link = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(MyApp.db.getNews(" WHERE nws_id=2001", 0, 0, "no").get(0).link, link.getDataString());
        phone.tap("imageButton_share", 0); // share 1 for this user
        Intent share = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real send intent, whose text carries the title and source lines.
        String body = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("عنوان خبر: " + BUDGET) && body.contains("منبع: خبرگزاری البرز"));

        phone.tap("imageButton_like", 0);
        // The like is stored at once, while its toast may arrive later.
        assertTrue(MyApp.db.GetDashboard(2001));
        assertTrue(phone.waitUntil(() -> phone.toasts.contains("این خبر به بخش علاقمندی ها افزوده شد."), 5));
        phone.back();
        phone.row("recycleView", BUDGET).findViewById(R.id.RelativeLayout_btn).performClick();
        // Reopened so the heart icon must come from the stored like: icon4_1 while liked, icon4
        // once the like is removed.
        ImageView heart = (ImageView) page(phone.waitFor(NewsTab.class, 10), News.class).findViewById(R.id.imageView25);
        assertEquals(R.drawable.icon4_1, shadowOf(heart.getDrawable()).getCreatedFromResId());
        phone.tap("imageButton_like", 0);
        assertFalse(MyApp.db.GetDashboard(2001));
        assertEquals(R.drawable.icon4, shadowOf(heart.getDrawable()).getCreatedFromResId());

        phone.tap("RelativeLayout_site", 0);
        phone.waitFor(Site.class, 5);
        assertTrue(phone.waitUntil(() -> phone.texts().contains("خبرگزاری البرز"), 5));
    }

    @Test
    public void videoAndAttachmentDownloadWithProgressThenOpen() {
        View news = page(openNews("09121111111", "123456", ELECTION), News.class);
        View progress = news.findViewById(R.id.RelativeLayoutdownload);
        phone.tap("imageButtonVideo", 0);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(text(news, R.id.textViewdownload).endsWith("%"));
        File video = new File(MyApp.SavePath + "video_2003.mp4");
        // Done once the file exists and the progress box is hidden; the next check requires that
        // no "_tmp" file remains.
        assertTrue(phone.waitUntil(() -> video.exists() && progress.getVisibility() == View.GONE, 15));
        assertFalse(new File(video + "_tmp").exists());
        // A second tap on a video that is already downloaded plays the local file rather than
        // downloading again.
        phone.tap("imageButtonVideo", 0);
        Movie movie = phone.waitFor(Movie.class, 5);
        assertEquals(video.getPath(), shadowOf((VideoView) movie.findViewById(R.id.videoView)).getVideoPath());
        phone.back();

        phone.waitFor(NewsTab.class, 5);
        phone.tap("imageButtonAttach", 0);
        assertTrue(phone.waitUntil(() -> !phone.outside.isEmpty(), 15));
        Intent open = phone.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The PDF is handed over as a content URI under the app's file provider authority, not as
        // a file path.
        assertEquals("com.your.package.fileProvider", open.getData().getAuthority());
        assertTrue(new File(MyApp.SavePath + "report_2003.pdf").exists());
    }

    @Test
    public void downloadGoesOnAfterTheNewsIsClosedAndOpensNothing() {
        openNews("09121111111", "123456", ELECTION);
        phone.tap("imageButtonAttach", 0);
        phone.back();
        phone.waitFor(FaList.class, 5);
        // The download keeps going after the news is closed; once the file is there, no viewer is
        // opened and FaList stays current.
        assertTrue(phone.waitUntil(() -> new File(MyApp.SavePath + "report_2003.pdf").exists(), 15));
        phone.waitFor(1);
        assertTrue(phone.outside.isEmpty());
        assertTrue(phone.current() instanceof FaList);
    }

    @Test
    public void sliderAndNewspaperImagesOpenFullScreenAndZoom() {
        openNews("09121111111", "123456", CABINET);
        phone.tap("daimajia_slider_image", 0);
        PhotoView photo = phone.waitFor(PhotoView.class, 5);
        assertEquals(phone.server.url() + "images/2002/m_2002.jpg", photo.imageurl);
        assertTrue(phone.waitUntil(() -> photo.imageView.hasImage(), 10));
        assertEquals(100f, photo.imageView.getMaxScale(), 0f);
        phone.back();
        phone.back();
        phone.back();
        phone.row("recycleView", "روزنامه ها").findViewById(R.id.CardView1).performClick();
        phone.waitFor(NPaper.class, 10);
        assertTrue(phone.waitUntil(() -> !phone.views("imageView_zoom").isEmpty(), 10));
        phone.tap("imageView_zoom", 0);
        PhotoView paper = phone.waitFor(PhotoView.class, 5);
        // The newspaper image URL must name one of the ids 8000 to 8009 with a p_ prefix.
        assertTrue(paper.imageurl.matches(".*/images/800\\d/p_800\\d\\.jpg"));
        assertTrue(phone.waitUntil(() -> paper.imageView.hasImage(), 10));
    }

    @Test
    public void telegramRowsDownloadThroughTheManager() throws Exception {
        phone.signIn("09121111111", "123456");
        phone.row("recycleView", "تلگرام").findViewById(R.id.CardView2).performClick();
        FaList list = phone.waitFor(FaList.class, 10);
        phone.waitUntil(() -> !phone.views("RelativeLayout_btn").isEmpty(), 10);
        // a photo announced at 3x3 grows to about 300dp like any other
        int at = list.newlist.indexOf(list.newlist.stream().filter(n -> n != null && n.id == 10001).findFirst().get());
        list.newlist.get(at).imgpath = new JSONArray().put(new JSONObject().put("name", "s_10001.jpg").put("w", 3).put("h", 3));
        list.newsadapter.notifyItemChanged(at);
        phone.waitFor(0.5);
        View box = phone.row("recycleView", "فوری: بارش برف").findViewById(R.id.RelativeLayout_img);
        // The box must be square and wider than 200dp in pixels, e.g. more than 400 px at density
        // 2.
        assertEquals(box.getLayoutParams().width, box.getLayoutParams().height);
        assertTrue(box.getLayoutParams().width > 200 * box.getResources().getDisplayMetrics().density);
        // The first tap downloads the image to x_10001.jpg; the same button tapped again opens it
        // in PhotoView.
        phone.row("recycleView", "فوری: بارش برف").findViewById(R.id.imageButton_download).performClick();
        File image = new File(MyApp.SavePath + "x_10001.jpg");
        assertTrue(phone.waitUntil(image::exists, 15));
        phone.row("recycleView", "فوری: بارش برف").findViewById(R.id.imageButton_download).performClick();
        PhotoView photo = phone.waitFor(PhotoView.class, 5);
        assertTrue(phone.waitUntil(() -> photo.imageView.hasImage(), 10));
        phone.back();

        phone.waitFor(FaList.class, 5);
        View row = phone.row("recycleView", "ویدئو: ترافیک سنگین");
        // Tapping the clip's image downloads fi_10002.mp4 and shows the row's own player with that
        // path.
        row.findViewById(R.id.imageView1).performClick();
        File clip = new File(MyApp.SavePath + "fi_10002.mp4");
        VideoView player = (VideoView) row.findViewById(R.id.videoview);
        assertTrue(phone.waitUntil(() -> clip.exists() && player.getVisibility() == View.VISIBLE, 15));
        assertEquals(clip.getPath(), shadowOf(player).getVideoPath());
    }

    /** From a fresh install: signs in, opens the politics tile and taps the card of the news with that title. */
    private NewsTab openNews(String mobile, String password, String title) {
        phone.signIn(mobile, password);
        phone.row("recycleView", "سیاسی").findViewById(R.id.CardView1).performClick();
        phone.waitFor(FaList.class, 10);
        phone.waitUntil(() -> !phone.views("RelativeLayout_btn").isEmpty(), 10);
        // The card's RelativeLayout_btn opens the detail, whereas tiles on Main are tapped through
        // CardView1.
        phone.row("recycleView", title).findViewById(R.id.RelativeLayout_btn).performClick();
        return phone.waitFor(NewsTab.class, 10);
    }

    private static View page(NewsTab tab, Class<? extends Fragment> page) {
        // Returns the first fragment of that class among the tab's fragments; an AssertionError is
        // thrown if the page is absent.
        for (Fragment f : tab.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString().trim();
    }
}
