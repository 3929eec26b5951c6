/*
 * Shows one news item read from the local database by the "id" and "type" arguments. onCreateView
 * picks a layout by language, fills the image slider, title, summary and body, and wires the link,
 * share, like, source-site, video and attachment buttons. The video and attachment buttons either
 * open a file under MyApp.SavePath or queue it with MyApp.dm; they then post a Runnable that polls
 * download progress every 500 ms on a Handler, and onDestroyView removes those callbacks. The tab
 * and pager helpers build a two-page adapter of SimilarList fragments.
 */
package ir.beltera.rasad.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.DownloadManager.QueueFile;
import ir.beltera.rasad.DownloadManager.QueueFileState;
import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.MyTextViewEmoji;
import ir.beltera.rasad.R;
import ir.beltera.rasad.object.Object_rasad_categories;
import ir.beltera.rasad.object.Object_rasad_news;
import ir.beltera.rasad.tools.CusttomSliderView;
import ir.beltera.rasad.tools.FormatHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlTextView;
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlResImageGetter;

public class News extends Fragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Holds the name of the last image read in the imgpath loop in onCreateView, whether or not
     * that name was added to the slider.
     */
    public String imageurl = "";
    /**
     * Read from the arguments in onCreateView; used in the news query and copied into the bundle
     * that createViewPager gives to each page.
     */
    public int id = 0;
    /**
     * Stays 0 if reading the argument throws; it is passed to the news query as its type.
     */
    public int type = 0;
    public int number = 0;
    String shareBody = "";
    HashMap<String, String> url_maps = new HashMap<>();
    /**
     * Counts slides added by AddImageToSilder; onCreateView checks it for exactly one slide to
     * turn off auto-cycling.
     */
    public int image_count = 0;
    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;
    /**
     * First row of the news query. The click listeners and polling Runnables read its fields when
     * they run, not when they are created.
     */
    public Object_rasad_news objectItem;
    /**
     * This view and the next two are assigned only when the video section is shown; StartLoop
     * dereferences them.
     */
    public RelativeLayout RelativeLayoutdownload;
    public ProgressBar progressBar1;
    public TextView textViewdownload;
    /**
     * This view and the next two are assigned only when the attachment section is shown;
     * StartAttachLoop dereferences them.
     */
    public RelativeLayout RelativeLayoutdownloadAttach;
    public ProgressBar progressBar2;
    public TextView textViewdownloadAttach;
    /**
     * Like indicator; its drawable is icon4_1 when the item is liked and icon4 when it is not, and
     * the like button's listener swaps it.
     */
    public ImageView imageView25;

    /**
     * Host activity kept for createViewPager, which uses its support fragment manager and passes
     * it as the context to Fragment.instantiate.
     */
    private FragmentActivity myContext;

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);

    }

    /**
     * Builds a slider page that shows the image at url scaled CenterInside, adds it to the slider
     * and bumps image_count.
     */
    public void AddImageToSilder(SliderLayout mDemoSlider, String url) {
        CusttomSliderView textSliderView = new CusttomSliderView(getContext(), url);
        textSliderView
                .image(url)
                .setScaleType(com.daimajia.slider.library.SliderTypes.BaseSliderView.ScaleType.CenterInside);
        mDemoSlider.addSlider(textSliderView);
        image_count++;
    }

    /**
     * Fallback image order: c_imgpath first, then s_imgpath2, both under the "image/" folder.
     * Gallery images instead sit under "images/<news id>/". If neither fallback passes
     * CheckString, only a log line is written and the slider gets no page.
     */
    public void NotHaveImage(SliderLayout mDemoSlider) {
        if (MyApp.CheckString(objectItem.c_imgpath)) {
            AddImageToSilder(mDemoSlider, MyApp.BaseUrlImage + "image/" + objectItem.c_imgpath);
        } else if (MyApp.CheckString(objectItem.s_imgpath2)) {
            AddImageToSilder(mDemoSlider, MyApp.BaseUrlImage + "image/" + objectItem.s_imgpath2);
        } else {
            MyApp.Log("nimg4", "NO IMG");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bundle.getInt returns 0 when the key is absent, so a missing id queries nws_id=0.
        id = getArguments().getInt("id");
        try {
            type = getArguments().getInt("type");
        } catch (Exception e) {
            MyApp.Log("error type", ":" + e);
        }
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(getActivity());
        // Replaces the process-wide default handler every time this view is created. Uncaught
        // exceptions on any thread then go to FirebaseCrash, then on to the system's handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                FirebaseCrash.report(e);
                MyApp.PassOnCrash(t, e);
            }
        });

        MyApp.Log("type2", ":" + type);
        // The id is concatenated into the WHERE clause. get(0) expects at least one row, and an
        // empty result throws here.
        objectItem = MyApp.db.getNews(" WHERE nws_id=" + id, 0, type, "no").get(0);


        // Values that CheckString rejects become empty strings for title, summary and body, so the
        // later trim() calls and the share-text concatenation always have a string to work on.
        if (!MyApp.CheckString(objectItem.title)) {
            objectItem.title = "";
        }

        if (!MyApp.CheckString(objectItem.summary)) {
            objectItem.summary = "";
        }

        if (!MyApp.CheckString(objectItem.body)) {
            objectItem.body = "";
        }
        MyApp.Log("bbbbbbbbbbb", ":" + objectItem.body);
        try {
            // The alert is shown for 4000 ms only when its trimmed text is non-empty and is not
            // the literal word null.
            if (objectItem.alerttext != null) {
                if (objectItem.alerttext.trim().length() > 0 && !objectItem.alerttext.trim().equals("null")) {
                    MyApp.ShowMsg(objectItem.alerttext.trim(), 4000);
                }
            }

        } catch (Exception e) {
            MyApp.Log("eeeeeee", e.toString());

        }

        ViewGroup LayoutFile;
        // lang 1 selects ly_newsen, lang 2 selects ly_news_twitter, and any other value selects
        // ly_news. Every findViewById below assumes the chosen layout contains those ids.
        if (objectItem.lang == 1) {
            LayoutFile = (ViewGroup) inflater.inflate(R.layout.ly_newsen, null);
        } else if (objectItem.lang == 2) {

            LayoutFile = (ViewGroup) inflater.inflate(R.layout.ly_news_twitter, null);

        } else {
            LayoutFile = (ViewGroup) inflater.inflate(R.layout.ly_news, null);
        }
        SliderLayout mDemoSlider = (SliderLayout) LayoutFile.findViewById(R.id.slider);

        String imghave = "";
        try {
            // A null imgpath makes toString throw; the exception is caught and imghave stays
            // empty, which leads to the fallback image.
            imghave = objectItem.imgpath.toString();
        } catch (Exception e) {
            MyApp.Log("Image Have Error", ":" + e);
        }

        if (MyApp.CheckString(imghave)) {
            MyApp.Log("Image", "Have");

            try {
                int count = 0;

                // Only names with an underscore after the first character are added. For example,
                // "12_a.jpg" is added, while "a.jpg" and "_a.jpg" are skipped.
                for (int i = 0; i < objectItem.imgpath.length(); i++) {
                    imageurl = objectItem.imgpath.getJSONObject(i).getString("name");
                    if (imageurl.indexOf("_") > 0) {
                        count++;
                        AddImageToSilder(mDemoSlider, MyApp.BaseUrlImage + "images/" + objectItem.id + "/" + imageurl);
                    }
                }
                // No qualifying name means the gallery was empty, so the single fallback image is
                // used instead.
                if (count == 0) {
                    NotHaveImage(mDemoSlider);
                }
            } catch (Exception e) {
                // A JSON error part way through still calls the fallback, so the slider can end
                // with some gallery images plus the fallback image.
                NotHaveImage(mDemoSlider);
            }

        } else {
            MyApp.Log("Image", "Not Have");
            NotHaveImage(mDemoSlider);
        }


        // With exactly one slide, cycling and the page dots are turned off. With zero or several
        // slides, the slider keeps its defaults.
        if (image_count == 1) {
            mDemoSlider.stopAutoCycle();
            mDemoSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
        }


        TextView TextViewSite = (TextView) LayoutFile.findViewById(R.id.textView2);
        TextViewSite.setText(objectItem.site);
        TextView TextViewDate = (TextView) LayoutFile.findViewById(R.id.textView3);
        TextViewDate.setText(objectItem.cdate2);


        RelativeLayout LinearLayoutVideo=(RelativeLayout)LayoutFile.findViewById(R.id.LinearLayoutVideo);
        MyApp.Log("objectItem.video", ":" + objectItem.video);

        // onCreateView runs on the main thread, so this Handler and the progress Runnable it posts
        // use the UI thread's looper. That lets StartLoop touch views directly.
        mHandler = new Handler();
        // The video section appears only when the name passes CheckString and, after
        // canonicalisation, resolves inside MyApp.SavePath; otherwise the section is hidden.
        if (MyApp.CheckString(objectItem.video) && isInSavePath(objectItem.video)) {
            MyApp.Log("news", ".1");
            RelativeLayoutdownload = (RelativeLayout) LayoutFile.findViewById(R.id.RelativeLayoutdownload);
            progressBar1 = (ProgressBar) LayoutFile.findViewById(R.id.progressBar1);
            textViewdownload = (TextView) LayoutFile.findViewById(R.id.textViewdownload);

            LinearLayoutVideo.setVisibility(View.VISIBLE);

            String filePath_V = MyApp.SavePath + objectItem.video;
            File file2 = new File(filePath_V);
            // A missing file that is already queued starts polling at once, so progress shows on
            // reopening the screen. A missing file that is not queued waits for a tap.
            if (!file2.exists()) {
                //need Download
                if (MyApp.dm.CheckInQueue(filePath_V)) {
                    mHandler.postDelayed(StartLoop, 0);
                }

            }

            final ImageButton ImageButtonVideo = (ImageButton) LayoutFile.findViewById(R.id.imageButtonVideo);
            ImageButtonVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The path is recomputed from objectItem at tap time, and it is the same path
                    // the queue and the poller use as a key.
                    String filePath_V = MyApp.SavePath + objectItem.video;
                    MyApp.Log("file v", filePath_V);
                    File file = new File(filePath_V);
                    // A downloaded file opens in the Movie activity, with its local path passed as
                    // the "url" extra.
                    if (file.exists()) {
                        Intent i = new Intent(getContext(), Movie.class);
                        i.putExtra("url", filePath_V);
                        startActivity(i);
                    } else {

                        // The download goes to the same path that the existence check reads, so
                        // the next tap plays it. Polling starts immediately to show the progress
                        // overlay.
                        MyApp.dm.AddDownload(MyApp.BaseUrlAttach + "AttachFiles/" + objectItem.video, MyApp.SavePath + objectItem.video, "فایل ویدئو");
                        mHandler.postDelayed(StartLoop, 0);
                    }
                }
            });

        }else{
            MyApp.Log("news", ".2");
            LinearLayoutVideo.setVisibility(View.GONE);
        }


        RelativeLayout LinearLayoutAttach=(RelativeLayout)LayoutFile.findViewById(R.id.LinearLayoutAttach);
        MyApp.Log("objectItem.attach", ":" + objectItem.attach);
        mHandler2 = new Handler();
        // Same gate as the video section: the name must pass CheckString and stay inside the save
        // directory.
        if (MyApp.CheckString(objectItem.attach) && isInSavePath(objectItem.attach)) {
            MyApp.Log("news", ".1");
            RelativeLayoutdownloadAttach = (RelativeLayout) LayoutFile.findViewById(R.id.RelativeLayoutdownloadAttach);
            progressBar2 = (ProgressBar) LayoutFile.findViewById(R.id.progressBar2);
            textViewdownloadAttach = (TextView) LayoutFile.findViewById(R.id.textViewdownloadAttach);

            LinearLayoutAttach.setVisibility(View.VISIBLE);

            String filePath_V = MyApp.SavePath + objectItem.attach;
            File file2 = new File(filePath_V);
            if (!file2.exists()) {
                //need Download
                if (MyApp.dm.CheckInQueue(filePath_V)) {
                    mHandler2.postDelayed(StartAttachLoop, 0);
                }

            }


            final ImageButton ImageButtonAttach = (ImageButton) LayoutFile.findViewById(R.id.imageButtonAttach);
            ImageButtonAttach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String filePath_V = MyApp.SavePath + objectItem.attach;
                    MyApp.Log("file a", filePath_V);
                    File file = new File(filePath_V);
                    if (file.exists()) {

                        String newFileName = file.getName();
                        // The extension is the text after the last dot; with no dot, lastIndexOf
                        // gives -1 and the whole name is used. For example, "report.pdf" gives
                        // "pdf", which MimeTypeMap maps to "application/pdf"; an unknown extension
                        // gives a null type.
                        String extension = newFileName.substring(newFileName.lastIndexOf(".") + 1);
                        extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                        try {

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                Uri contentUri = FileProvider.getUriForFile(getContext(), "com.your.package.fileProvider", file);
                                intent.setDataAndType(contentUri, extension);
                            } else {
                                intent.setDataAndType(Uri.fromFile(file), extension);
                            }
                            startActivityForResult(intent, 10);
                        } catch (ActivityNotFoundException e) {

                            // No installed app handles this type, so a two-second Persian message
                            // is shown instead.
                            MyApp.ShowMsg("برنامه ای برای باز کردن این فایل یافت نشد", 2000);
                        }
                    } else {

                        MyApp.Log("att", ":" + MyApp.BaseUrlAttach + "AttachFiles/" + objectItem.attach);
                        // The download URL is BaseUrlAttach plus "AttachFiles/" plus the name.
                        // Once StartAttachLoop sees Done, it opens the file itself.
                        MyApp.dm.AddDownload(MyApp.BaseUrlAttach + "AttachFiles/" + objectItem.attach, MyApp.SavePath + objectItem.attach, "فایل ویدئو");
                        mHandler2.postDelayed(StartAttachLoop, 0);
                    }
                }
            });

        }else{
            MyApp.Log("news", ".2");
            LinearLayoutAttach.setVisibility(View.GONE);
        }




        MyTextViewEmoji Textview1 = (MyTextViewEmoji) LayoutFile.findViewById(R.id.textView1);
        // Items from site 69 pass their title through MyApp.setTags; all others get plain text.
        if (objectItem.sid == 69) {
            MyApp.setTags(Textview1, objectItem.title.trim());
        } else {
            Textview1.setText(objectItem.title.trim());
        }

        MyApp.Log("news", "2");

        ImageButton imageButton_link = (ImageButton) LayoutFile.findViewById(R.id.imageButton_link);
        // With a null link, no listener is attached and the button does nothing.
        if (objectItem.link != null) {
            imageButton_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(objectItem.link));
                    startActivity(i);
                }
            });
        }


        HtmlTextView TextView20 = (HtmlTextView) LayoutFile.findViewById(R.id.textView20);
        TextView20.setTypeface(MyApp.tf);
        TextView20.setTextColor(Color.parseColor("#627400"));
        // The summary is rendered as HTML whose images come from app resources, not from the
        // network.
        TextView20.setHtml(objectItem.summary.trim(), new HtmlResImageGetter(TextView20));

        // The cleanup runs inside out: scripts are removed first, then styles, then iframes, and
        // FixContent runs last. If the result fails CheckString, the plain body is used instead.
        String htmlbody = MyApp.FixContent(MyApp.removeiframContent(MyApp.removeStyleContent(MyApp.removeScriptContent(objectItem.htmlbody))));

        if (!MyApp.CheckString(htmlbody)) {
            htmlbody = objectItem.body;
        }

        MyApp.Log("htmlbody", ":" + objectItem.htmlbody);
        WebView web = (WebView) LayoutFile.findViewById(R.id.html_text2);
        HtmlTextView TextView4 = (HtmlTextView) LayoutFile.findViewById(R.id.html_text);
        if (MyApp.CheckString(htmlbody)) {
            // When MyApp.vw is 1, a WebView shows the body with a right-to-left style appended.
            // Otherwise an HtmlTextView loads remote images resolved against sit_link. If the body
            // is still empty, neither view's visibility is changed.
            if (MyApp.vw == 1) {
                htmlbody = htmlbody + "<style>*{direction:rtl}</style>";

                web.setVisibility(View.VISIBLE);
                TextView4.setVisibility(View.GONE);
                // sit_link is the base URL, so relative links and images in the body resolve
                // against the source site.
                web.loadDataWithBaseURL(objectItem.sit_link, htmlbody, "text/html", "UTF-8", null);

            } else {
                TextView4.setVisibility(View.VISIBLE);
                web.setVisibility(View.GONE);
                TextView4.setTypeface(MyApp.tf);
                TextView4.setTextColor(Color.parseColor("#444444"));
                TextView4.setHtml(htmlbody, new HtmlHttpImageGetter(TextView4, objectItem.sit_link));
            }
        }
        MyApp.Log("news", "1");

        try {
            // Everything from here to the return sits in one try block. If no category row exists,
            // get(0) throws and the share, like and site buttons are left unwired, but the view is
            // still returned.
            Object_rasad_categories category = MyApp.db.getSubCategories(" WHERE sct_id=" + objectItem.cid, 0).get(0);

            MyApp.Log("news", "2");
            // For ntype 9 or 10, the category is shown in the site TextView and the share text
            // leaves out the summary and body. Other types put the category in textView30 and
            // share the summary and full body.
            if (objectItem.ntype == 9 || objectItem.ntype == 10) {
                MyApp.Log("news", "4");
                TextViewSite.setText("گروه خبری: " + category.title);
                if (objectItem.sid == 69) {
                    TextViewSite.setText(category.title);
                }
                // The publish date's digits are converted to Persian numerals by FormatHelper
                // before they go into the shared text.
                shareBody = "منبع: " + objectItem.site + "\n" +
                        "تاریخ انتشار: " + FormatHelper.toPersianNumber(objectItem.cdate2) + "\n" +
                        "موضوع: " + category.title + "\n" +
                        "عنوان خبر: " + objectItem.title.trim() + "\n" +
                        "\n" +
                        "رصد و پایش: سامانه رصد جامع فضای مجازی راداره\n" +
                        "\n" +
                        "http://www.monitor.example";
            } else {
                MyApp.Log("news", "3");
                TextView TextView30 = (TextView) LayoutFile.findViewById(R.id.textView30);
                TextView30.setText("گروه خبری: " + category.title);
                if (objectItem.sid == 69) {
                    TextView30.setText(category.title);
                }
                shareBody = "منبع: " + objectItem.site + "\n" +
                        "تاریخ انتشار: " + FormatHelper.toPersianNumber(objectItem.cdate2) + "\n" +
                        "موضوع: " + category.title.trim() + "\n" +
                        "عنوان خبر: " + objectItem.title.trim() + "\n" +
                        "لید خبری: " + objectItem.summary.trim() + "\n" +
                        "شرح خبر:\n" + objectItem.body.trim() + "\n" +
                        "\n" +
                        "رصد و پایش: سامانه رصد جامع فضای مجازی رادار\n" +
                        "\n" +
                        "http://www.monitor.example";
            }
            MyApp.Log("news", "5");
            LinearLayout linearLayout1 = (LinearLayout) LayoutFile.findViewById(R.id.linearLayout1);
            ImageButton imageButton_share = (ImageButton) LayoutFile.findViewById(R.id.imageButton_share);
            MyApp.Log("share", ":" + MyApp.share);
            // The share row is shown when the global share flag is 1 or the item has ntype 5. The
            // listener is attached either way, but the hidden button cannot be tapped.
            if (MyApp.share == 1 || objectItem.ntype == 5) {
                linearLayout1.setVisibility(View.VISIBLE);
                imageButton_share.setVisibility(View.VISIBLE);
            } else {
                linearLayout1.setVisibility(View.GONE);
                imageButton_share.setVisibility(View.GONE);
            }
            imageButton_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share via"));
                }
            });


            imageView25 = (ImageView) LayoutFile.findViewById(R.id.imageView25);
            // GetDashboard is treated as the liked state of this news id, and it picks the icon's
            // starting drawable.
            boolean liked = MyApp.db.GetDashboard(objectItem.id);
            if (liked) {
                imageView25.setImageResource(R.drawable.icon4_1);
            } else {
                imageView25.setImageResource(R.drawable.icon4);
            }
            final ImageButton imageButton_like = (ImageButton) LayoutFile.findViewById(R.id.imageButton_like);
            imageButton_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is read from the database on every tap, so the icon and the stored
                    // like always flip together.
                    boolean liked = MyApp.db.GetDashboard(objectItem.id);


                    if (liked) {
                        MyApp.db.RemoveLike(objectItem.id);
                        imageView25.setImageResource(R.drawable.icon4);
                    } else {
                        MyApp.db.AddLike(objectItem.id);
                        imageView25.setImageResource(R.drawable.icon4_1);
                        MyApp.ShowMsg("این خبر به بخش علاقمندی ها افزوده شد.", 5000);
                    }

                    // drop this news item from the dashboard list if it is listed there
                    try {


                        // position stays -2 when the item is not found. If it matches more than once, the
                        // last matching index wins. The adapter is notified with the same index
                        // that was removed.
                        int position = -2;
                        for (int j = 0; j < Dashboard.newlist.size(); j++) {
                            if (Dashboard.newlist.get(j).id == objectItem.id) {
                                position = j;
                            }

                        }
                        if (position > -2) {
                            MyApp.Log("rj", ":" + position);
                            Dashboard.newlist.remove(position);

                            Dashboard.newsadapter.notifyItemRemoved(position);
                        }
                    } catch (Exception e) {
                        MyApp.Log("errrr  dl", ":" + e);
                    }
                }
            });
            RelativeLayout RelativeLayout_site = (RelativeLayout) LayoutFile.findViewById(R.id.RelativeLayout_site);
            RelativeLayout_site.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The site id is passed as a string extra, not an int.
                    Intent i = new Intent(getContext(), Site.class);
                    i.putExtra("id", "" + objectItem.sid);
                    startActivity(i);
                }
            });
        } catch (Exception e) {
            MyApp.Log("error", e.toString());
        }
        return LayoutFile;
    }


    /**
     * Both paths are canonicalised so that ".." and symbolic links are resolved, and the target
     * must start with the base path plus a separator. For example, "v/a.mp4" passes, "../x.mp4"
     * fails, and a name that resolves to the directory itself fails. Any IOException counts as
     * outside.
     */
    private static boolean isInSavePath(String name) {
        try {
            File base = new File(MyApp.SavePath).getCanonicalFile();
            File target = new File(MyApp.SavePath + name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Needs tabLayout and viewPager to be set; it moves the tab indicator and the pager to the
     * same index.
     */
    public void selectPage(int pageIndex) {
        tabLayout.setScrollPosition(pageIndex, 0f, true);
        viewPager.setCurrentItem(pageIndex);
    }


    //----------------------------------------------create tab icon-----------------------------------------
    private void createTabIcons() {
        // Each tab gets its own custom view inflated from tabs_bg with its own text and icon.
        // getTabAt returns null when the tab does not exist, and the setCustomView call then
        // throws.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tabs_bg, null);
        if (null != view) {
            ImageView tabsImage = (ImageView) view.findViewById(R.id.tabsImage);
            TextView tabsText = (TextView) view.findViewById(R.id.tabsText);
            tabsText.setText("اخبار کپی");
            tabsImage.setImageResource(R.drawable.icon2);
        }
        tabLayout.getTabAt(0).setCustomView(view);

        View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.tabs_bg, null);
        if (null != view2) {
            ImageView tabsImage = (ImageView) view2.findViewById(R.id.tabsImage);
            TextView tabsText = (TextView) view2.findViewById(R.id.tabsText);
            tabsText.setText("اخبار مشابه");
            tabsImage.setImageResource(R.drawable.icon3);
        }
        tabLayout.getTabAt(1).setCustomView(view2);
    }

    //----------------------------------------------create view pager-----------------------------------------
    private void createViewPager(ViewPager viewPager) {
        // Pages are added in order: SimilarList with type 1, then SimilarList with type 2, each
        // given the current id.
        ViewPagerAdapter adapter = new ViewPagerAdapter(myContext.getSupportFragmentManager());
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);


        Fragment frag1 = Fragment.instantiate(myContext, "ir.beltera.rasad.fragment.SimilarList");
        bundle.putInt("type", 1);
        frag1.setArguments(bundle);
        adapter.addFrag(frag1, "اخبار مشابه");

        Fragment frag2 = Fragment.instantiate(myContext, "ir.beltera.rasad.fragment.SimilarList");
        bundle.putInt("type", 2);
        frag2.setArguments(bundle);
        adapter.addFrag(frag2, "اخبار کپی");

        viewPager.setAdapter(adapter);
    }


    /**
     * Fragments and titles are kept in two parallel lists, so index i of one always matches index
     * i of the other. FragmentPagerAdapter asks for items lazily, and getCount is just the list
     * size.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList();
        private final List<String> mFragmentTitleList = new ArrayList();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return this.mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return this.mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            this.mFragmentList.add(fragment);
            this.mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.mFragmentTitleList.get(position);
        }
    }


    /**
     * Created in onCreateView before the video branch runs, so it exists whenever a view has been
     * built; onDestroyView relies on that.
     */
    private Handler mHandler;
    /**
     * Reschedules itself every 500 ms and stops when the state is Done or the view is destroyed;
     * any other state keeps it polling. It uses the views found in the video branch, so it must
     * only be posted after that branch has assigned them.
     */
    Runnable StartLoop = new Runnable() {
        @Override
        public void run() {

            // State is looked up by the same destination path passed to AddDownload. persent is
            // shown as, for example, "42%", and the overlay is made visible on every tick.
            QueueFile state = MyApp.dm.GetState(MyApp.SavePath+objectItem.video);
            RelativeLayoutdownload.setVisibility(View.VISIBLE);
            textViewdownload.setText("" + state.persent + "%");

            if (state.State == QueueFileState.Done) {
                RelativeLayoutdownload.setVisibility(View.GONE);
            }else
            {
                mHandler.postDelayed(this, 500);
            }

        }
    };

    private Handler mHandler2;
    /**
     * Polls the attachment download the same way as StartLoop. When the state is Done, it hides
     * the overlay and opens the file with the same MIME and URI logic as the attachment button.
     */
    Runnable StartAttachLoop = new Runnable() {
        @Override
        public void run() {

            QueueFile state = MyApp.dm.GetState(MyApp.SavePath+objectItem.attach);
            RelativeLayoutdownloadAttach.setVisibility(View.VISIBLE);
            textViewdownloadAttach.setText("" + state.persent + "%");

            if (state.State == QueueFileState.Done) {
                RelativeLayoutdownloadAttach.setVisibility(View.GONE);

                // The file is opened automatically, once, when the poll first sees Done, because
                // the Runnable does not reschedule itself after that.
                String filePath_V = MyApp.SavePath+objectItem.attach;
                File file = new File(filePath_V);

                String newFileName = file.getName();
                String extension = newFileName.substring(newFileName.lastIndexOf(".") + 1);
                extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                try {

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(getContext(), "com.your.package.fileProvider", file);
                        intent.setDataAndType(contentUri, extension);
                    } else {
                        intent.setDataAndType(Uri.fromFile(file), extension);
                    }
                    startActivityForResult(intent, 10);
                } catch (ActivityNotFoundException e) {

                    MyApp.ShowMsg("برنامه ای برای باز کردن این فایل یافت نشد", 2000);
                }

            }else
            {
                // Every state other than Done, including any failure state, keeps polling.
                mHandler2.postDelayed(this, 500);
            }

        }
    };

    /**
     * The progress polls stop with the views they update, so a download that ends later opens
     * nothing from a closed screen.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both handlers are assigned unconditionally in onCreateView, so these calls are safe once
        // a view has been created, even when a section was hidden.
        mHandler.removeCallbacks(StartLoop);
        mHandler2.removeCallbacks(StartAttachLoop);
    }


    /**
     * Picasso Target that saves a loaded bitmap as JPEG at quality 80 to the external storage root
     * plus "/" plus url. The write happens on a new thread so that compression and disk I/O stay
     * off the callback thread. The failure and prepare callbacks do nothing.
     */
    private Target getTarget(final String url) {
        return new Target() {
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        File file = new File(
                                Environment.getExternalStorageDirectory().getPath() + "/" + url);
                        try {
                            // createNewFile returns false if the file already exists, and the
                            // stream then overwrites it anyway.
                            file.createNewFile();
                            FileOutputStream ostream = new FileOutputStream(file);
                            // Quality 80 is on Bitmap.compress's 0 to 100 scale, where a higher
                            // number means less compression.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
                            ostream.flush();
                            ostream.close();
                        } catch (IOException e) {
                            Log.e("IOException", e.getLocalizedMessage());
                        }
                    }
                }).start();
            }

            public void onBitmapFailed(Drawable errorDrawable) {
            }

            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
    }


}
