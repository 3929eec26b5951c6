/*
 * Displays the profile of one news site, read from the local database by the id passed in the
 * launching Intent. It then fetches the site's Alexa world and Iran ranks from the server.
 * onCreate sets up the custom action bar and the image loader, loads the row, and fills a set of
 * labelled rows. Each optional row is hidden first and revealed only when its value passes
 * MyApp.CheckString. refresh() posts the id to app/getalexa/ and, on the UI thread, reveals the R2
 * and R3 rank rows for ranks above -1. The static active flag and myContext let other code see or
 * close the current instance.
 */
package ir.beltera.rasad.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.object.Object_rasad_site;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Site extends AppCompatActivity {
    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;
    public long pingtimer = 0;
    /**
     * True from onStart until onDestroy; onStop does not clear it, so it remains true while the
     * activity is stopped but not destroyed.
     */
    public static boolean active = false;

    public int id = 0;
    ImageLoader imageLoader;
    public RelativeLayout R2;
    public RelativeLayout R3;
    public TextView textView12,textView16;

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

    /**
     * Finishes whichever Site instance last ran onCreate, through the static myContext; it needs
     * onCreate to have run at least once.
     */
    public static void Done() {
        ((Activity) myContext).finish();
    }

    DisplayImageOptions options;
    /**
     * Set to the newest instance in onCreate and never cleared.
     */
    public static Context myContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ly_site);
        // Slides the screen in from the left; onBackPressed plays the matching right-side
        // animation on the way out.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        myContext = this;
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        // Replaces the process-wide default handler: uncaught exceptions are reported to Firebase
        // Crash, then handed to MyApp.PassOnCrash.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {

                FirebaseCrash.report(e);
                MyApp.PassOnCrash(thread, e);
            }
        });
        // show the custom action bar view
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getSupportActionBar().setDisplayShowCustomEnabled(true);
        this.getSupportActionBar().setCustomView(R.layout.ly_actionbar3);
        View mCustomView = this.getSupportActionBar().getCustomView();

        ImageButton imageButton = (ImageButton) mCustomView.findViewById(R.id.imageButton_back);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });


        TextView textView = (TextView) mCustomView.findViewById(R.id.textView_menu_title);
        textView.setText("معرفی رسانه خبری");


        // Images are cached in memory and on disk, scaled exactly to the target view, and rotated
        // according to their EXIF data.
        options = new DisplayImageOptions.Builder().considerExifParams(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).build();
        // Up to five loader threads run at maximum priority. A weak-reference memory cache holds
        // only one size of each image.
        ImageLoaderConfiguration configb = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .threadPriority(Thread.MAX_PRIORITY)
                .threadPoolSize(5)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory().build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(configb);


        // The "id" extra arrives as a string. A missing or non-numeric value makes
        // Integer.parseInt throw NumberFormatException and stops onCreate.
        String idExtra = getIntent().getStringExtra("id");
        this.id=Integer.parseInt(idExtra);
        Log.e("id22", idExtra+":"+this.id);
        // The parsed int is placed straight into the WHERE text. The site must already be stored
        // locally, because get(0) throws IndexOutOfBoundsException on an empty result.
        List<Object_rasad_site> sites = MyApp.db.getSite(" WHERE sit_id=" + id);
        Object_rasad_site site=sites.get(0);

        final ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
        // The image is requested only when photo2 is non-null, non-empty and not the literal text
        // "null". The URL is built as BaseUrlImage + "image/" + photo2.
        if (site.photo2 != null && site.photo2.length() > 0 && site.photo2.equals("null") == false) {
            String url = MyApp.BaseUrlImage + "image/" + site.photo2;
            imageLoader.displayImage(url, imageView1);
        }

        TextView textView2 = (TextView) findViewById(R.id.textView2);
        textView2.setText(site.title);
        TextView textView3 = (TextView) findViewById(R.id.textView3);
        textView3.setText(site.title2);
        // Each optional row follows one pattern: hide it, then show it and set its label plus
        // value only when MyApp.CheckString accepts the field.
        RelativeLayout relativeLayout0 = (RelativeLayout) findViewById(R.id.R0);
        relativeLayout0.setVisibility(View.GONE);
        if (MyApp.CheckString(site.location)) {
            relativeLayout0.setVisibility(View.VISIBLE);
            TextView textView1 = (TextView) findViewById(R.id.textView1);
            textView1.setText("محل استقرار : " + site.location);
        }

        RelativeLayout relativeLayout1 = (RelativeLayout) findViewById(R.id.R1);
        relativeLayout1.setVisibility(View.GONE);
        if (MyApp.CheckString(site.tafakor)) {
            relativeLayout1.setVisibility(View.VISIBLE);
            TextView textView15 = (TextView) findViewById(R.id.textView15);
            textView15.setText("نوع تفکر : " + site.tafakor);
        }

         // R2, R3 and their labels are fields because the refresh callback fills them later. Each
         // row starts hidden with its label text and no rank.
         R2 = (RelativeLayout) findViewById(R.id.R2);
        R2.setVisibility(View.GONE);
        textView12 = (TextView) findViewById(R.id.textView12);
        textView12.setText("رتبه الکسا در جهان : ");

        R3 = (RelativeLayout) findViewById(R.id.R3);
        R3.setVisibility(View.GONE);
        textView16 = (TextView) findViewById(R.id.textView16);
        textView16.setText("رتبه الکسا در ایران : ");

        RelativeLayout relativeLayout4 = (RelativeLayout) findViewById(R.id.R4);
        relativeLayout4.setVisibility(View.GONE);
        if (MyApp.CheckString(site.masol)) {
            relativeLayout4.setVisibility(View.VISIBLE);
            TextView textView13 = (TextView) findViewById(R.id.textView13);
            textView13.setText("مدیر مسئول : " + site.masol);
        }


        RelativeLayout relativeLayout41 = (RelativeLayout) findViewById(R.id.R41);
        relativeLayout41.setVisibility(View.GONE);
        if (MyApp.CheckString(site.sardabir)) {
            relativeLayout41.setVisibility(View.VISIBLE);
            TextView textView131 = (TextView) findViewById(R.id.textView131);
            textView131.setText("سردبیر : " + site.sardabir);
        }


        RelativeLayout relativeLayout5 = (RelativeLayout) findViewById(R.id.R5);
        relativeLayout5.setVisibility(View.GONE);
        if (MyApp.CheckString(site.link)) {
            relativeLayout5.setVisibility(View.VISIBLE);
            TextView MyTextView02 = (TextView) findViewById(R.id.MyTextView02);
            MyTextView02.setText("" + site.link);
        }


        TextView MyTextView01 = (TextView) findViewById(R.id.MyTextView01);
        // The description is set without a check, so an empty value leaves the text view blank
        // rather than hiding it.
        MyTextView01.setText(site.des);

        refresh();


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Sends {"id": id} with the id as a JSON number, then updates the rank rows from the reply. It
     * is called once at the end of onCreate.
     */
    public void refresh() {


        com.koushikdutta.async.http.AsyncHttpPost mRequest = new com.koushikdutta.async.http.AsyncHttpPost(MyApp.BaseUrl + "app/getalexa/");
        JSONObject mJsonParams = new JSONObject();



        try {


            mJsonParams.put("id", this.id);
            mRequest.setBody(new com.koushikdutta.async.http.body.JSONObjectBody(mJsonParams));
        } catch (JSONException e) {
            MyApp.Log("error post", e.toString());
        }
        pingtimer = System.currentTimeMillis();
        com.koushikdutta.async.http.AsyncHttpClient.getDefaultInstance().executeJSONArray(mRequest, new com.koushikdutta.async.http.AsyncHttpClient.JSONArrayCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, JSONArray result) {
                if (e != null) {

                    MyApp.Log("Error weather", e.toString());
                    // On a network or parse failure, only a message is shown on the UI thread, and
                    // both rank rows stay hidden.
                    Site.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyApp.ShowMsg("اتصال با سرور برقرار نمی باشد", 2000);

                        }
                    });
                } else {


                    MyApp.Log("ping", (System.currentTimeMillis() - pingtimer) + "");
                    MyApp.Log("result", result + "");

                    // The rank rows are views, so parsing and updating both run inside this
                    // UI-thread Runnable.
                    Site.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                    try {
                        // The reply must be an array whose first element is itself an array; the
                        // rank object is that inner array's first entry.
                        JSONObject ranks=  result.getJSONArray(0).getJSONObject(0);

                            // A rank shows only when it is above -1. For example, alx_grank 1520
                            // reveals R2 with the label followed by 1520, while -1 leaves R2
                            // hidden. A missing key throws and skips any rows not yet processed.
                            if(ranks.getInt("alx_grank")>-1)
                            {
                                R2.setVisibility(View.VISIBLE);
                                textView12.setText("رتبه الکسا در جهان : "+ranks.getInt("alx_grank"));
                            }
                        if(ranks.getInt("alx_irank")>-1)
                        {
                            R3.setVisibility(View.VISIBLE);
                            textView16.setText("رتبه الکسا در ایران : "+ranks.getInt("alx_irank"));
                        }

                    } catch (JSONException e2) {
                        MyApp.Log("error ", e2.toString());

                    }
                        }
                    });
                }
            }
        });
    }
}
