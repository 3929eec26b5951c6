/*
 * Shows one article from the local database, picked by the "id" string extra: its image, title,
 * date and description, plus a share button that sends a plain-text version of it. onStart and
 * onDestroy toggle the static active flag. onCreate stores the instance in the static myContext,
 * so the static Done() can finish it from elsewhere. Pressing back returns to Logo when Main is
 * not active, and otherwise just plays the reverse slide animation.
 */
package ir.beltera.rasad.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.Logo;
import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.object.ArticleObject;
import ir.beltera.rasad.tools.FormatHelper;

public class Article extends AppCompatActivity {

    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Holds the most recently created instance; Done() casts it to Activity, so Done() needs
     * onCreate to have run at least once, or the field is still null.
     */
    public static Context myContext;
    /**
     * Filled in onCreate from the "id" extra and used to select the article row.
     */
    public int id = 0;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Set true in onStart and cleared only in onDestroy, so it stays true while the screen is
     * stopped in the background.
     */
    public static boolean active = false;
    /**
     * Built once in onCreate and read later by the share button's click listener.
     */
    String shareBody="";
    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        active = false;
    }

    public static void Done() {
        Activity activity = (Activity) Article.myContext;
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_article);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        myContext = this;

        // show the custom action bar view
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.ly_actionbar3);

        View mCustomView = getSupportActionBar().getCustomView();

        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        // Replaces the process-wide default handler; every screen's onCreate installs the same one
        // again, reporting the crash before handing it to MyApp.PassOnCrash.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable e) {
                FirebaseCrash .report(e);
                MyApp.PassOnCrash(thread, e);
            }
        });


        final TextView textView_action_title = (TextView) mCustomView.findViewById(R.id.textView_action_title);
        ImageButton imageButton_back = (ImageButton) mCustomView.findViewById(R.id.imageButton_back);
        imageButton_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView textView_menu_title = (TextView) mCustomView.findViewById(R.id.textView_menu_title);
        textView_menu_title.setText("اطلاعیه");

        // Images are cached on disk and in memory, rotated by EXIF data and scaled to exactly fit
        // the target view.
        options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .build();

        // The loader uses five high-priority threads and a weak-reference memory cache that keeps
        // only one size of each image.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .threadPriority(Thread.MAX_PRIORITY)
                .threadPoolSize(5)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .build();

        imageLoader = ImageLoader.getInstance();

        // ImageLoader is a singleton that ContactUs configures the same way.
        imageLoader.init(config);


        String id2 = getIntent().getStringExtra("id");
        // getStringExtra returns null when the extra is absent, so a missing or non-numeric id
        // makes parseInt throw NumberFormatException.
        id = Integer.parseInt(id2);
        Log.e("id22", id2 + ":" + id);


        // Takes the first matching row; if no article has this id the list is empty and get(0)
        // throws.
        ArticleObject article = MyApp.db.getArticle(" WHERE id=" + id).get(0);
        ImageView imageView = (ImageView) findViewById(R.id.imageView1);
        // Skips null, empty and the literal text "null"; a photo "a.jpg" loads from
        // MyApp.BaseUrlImage + "image/a.jpg".
        if (article.photo != null && article.photo.length() > 0 && !article.photo.equals("null"))
            imageLoader.displayImage(MyApp.BaseUrlImage + "image/" + article.photo, imageView);


        TextView name = (TextView) findViewById(R.id.textView2);
        name.setText(article.title);

        TextView date = (TextView) findViewById(R.id.textView20);
        date.setText(article.cdate);

        TextView des = (TextView) findViewById(R.id.textView1);
        des.setText(article.des);


        // Title in guillemets, a date line with its digits passed through
        // FormatHelper.toPersianNumber, a blank line, then the description.
        shareBody="«"+article.title+"»\n"+"تاریخ خبر: "+FormatHelper.toPersianNumber(article.cdate)+"\n\n"+article.des;

        ImageButton shareBtn = (ImageButton) findViewById(R.id.RelativeLayout_sharebtn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });
    }


    @Override
    public void onBackPressed() {

        // super finishes this screen first; if Main is not running, Logo is started with CLEAR_TOP
        // so the user does not land outside the app.
        super.onBackPressed();
        if (!Main.active) {
            Intent intent = new Intent(this, Logo.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }

}
