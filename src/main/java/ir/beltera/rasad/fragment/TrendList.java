/*
 * Shows trending hashtags in four groups, each under its own header row, in a list that is filled
 * from one server response. onCreate sets up the custom action bar and a RecyclerView whose
 * TrendAdapter shares the rows list, then calls refresh. refresh posts an empty JSON object and
 * gets back a JSON array: the first element holds the "cdate" object, and elements 1 to 4 are
 * arrays of objects with a "hashtag" key. On the UI thread, each group adds a type-0 header row,
 * then one type-1 row per hashtag, and the adapter is told about every single insert. The static
 * myContext and active fields let other code finish this screen or check whether it is running.
 */
package ir.beltera.rasad.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.koushikdutta.async.http.body.JSONObjectBody;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.adapter.TrendAdapter;
import ir.beltera.rasad.object.Object_trend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendList extends AppCompatActivity {
    /**
     * Holds the most recently created instance, assigned in onCreate; Done casts it to Activity.
     */
    public static Context myContext;
    public RecyclerView ls1;
    public TrendAdapter newsadapter;
    /**
     * The same list object is handed to the adapter in onCreate, so each add must be followed by a
     * notifyItemInserted for its index, on the UI thread.
     */
    public List<Object_trend> rows = new ArrayList<Object_trend>();
    /**
     * pingtimer stores the request start time in milliseconds, and the callback logs the time
     * elapsed since then as "ping".
     */
    public TextView textView_loading;public long pingtimer = 0;
    /**
     * Becomes true in onStart and false only in onDestroy, so it stays true while the screen is
     * stopped but not yet destroyed.
     */
    public static boolean active = false;

    /**
     * Finishes whichever instance last ran onCreate; before any onCreate, myContext is null and
     * the cast call throws.
     */
    public static void Done() {
        ((Activity) myContext).finish();
    }
    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }
    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;
    @Override
    public void onDestroy() {
        super.onDestroy();
        active = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.ly_trend);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        myContext = TrendList.this;
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        // Replaces the default handler for every thread in the process each time this screen is
        // created. Uncaught exceptions go to FirebaseCrash.report, then on to the system's handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                FirebaseCrash.report(ex);
                MyApp.PassOnCrash(thread, ex);
            }
        });

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.ly_actionbar3);
        View v = getSupportActionBar().getCustomView();
        TextView textView_action_title = (TextView) v.findViewById(R.id.textView_action_title);
        ImageButton imageButton_back = (ImageButton) v.findViewById(R.id.imageButton_back);
        imageButton_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView textView_menu_title = (TextView) v.findViewById(R.id.textView_menu_title);
        textView_menu_title.setText("ترندهای برتر توییتر");
        textView_loading = (TextView) findViewById(R.id.textView_loading);
        // This only shows a message; the list setup and the request below still run when there is
        // no connection.
        if (MyApp.OnlineCheck <= 0) {
            MyApp.ShowMsg("اتصال شما به اینترنت برقرار نمی باشد؛ لطفا WiFi یا داده تلفن همراه خود را روشن نمایید...", 5000);
        }

        ls1 = (RecyclerView) findViewById(R.id.recycleView);
        // Sets add, remove, move and change animations to 1000 ms each, so rows inserted one by
        // one during the fill visibly animate in.
        ls1.getItemAnimator().setAddDuration(1000);
        ls1.getItemAnimator().setRemoveDuration(1000);
        ls1.getItemAnimator().setMoveDuration(1000);
        ls1.getItemAnimator().setChangeDuration(1000);
        ls1.setLayoutManager(new LinearLayoutManager(this));

        // The list is emptied before the adapter is built, so the adapter starts with no rows and
        // positions begin at 0.
        rows.clear();
        newsadapter = new TrendAdapter(TrendList.this, rows, ls1, 0);
        ls1.setAdapter(newsadapter);
        refresh();
    }

    /**
     * Set from the first object of the first response array; it is only logged here.
     */
    public String cdate = "";

    public void refresh() {
        AsyncHttpPost request;
        request = new AsyncHttpPost(MyApp.BaseUrl + "app/gettrend/");
        JSONObject ob = new JSONObject();
        request.setBody(new JSONObjectBody(ob));
        // Taken just before the request is sent, so the logged ping covers the whole round trip.
        pingtimer = System.currentTimeMillis();
        AsyncHttpClient.getDefaultInstance().executeJSONArray(request, new AsyncHttpClient.JSONArrayCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, JSONArray result) {
                // On a network or parse error, the failure is logged and a message is shown
                // through runOnUiThread, because views must be touched on the main thread. No rows
                // are added and the loading text stays visible.
                if (e != null) {
                    MyApp.Log("Error news SyncServer 2", e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyApp.ShowMsg("اتصال با سرور برقرار نمی باشد", 2000);
                        }
                    });
                } else {
                    MyApp.Log("ping", "" + (System.currentTimeMillis() - pingtimer));
                    MyApp.Log("result", "" + result);
                    try {
                        // If element 0, its first object, or "cdate" is missing, the JSONException
                        // jumps to the outer catch, and no rows are added at all.
                        cdate = result.getJSONArray(0).getJSONObject(0).getString("cdate");
                        MyApp.Log("ld ", ":" + cdate);
                        MyApp.Log("size", ":" + result.getJSONArray(1).length());

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Hidden before any rows are added, so it disappears even if
                                // parsing of the groups fails later.
                                textView_loading.setVisibility(View.GONE);
                                try {
                                    // Header rows use type 0 and hashtag rows type 1; the adapter
                                    // receives only these two values from this screen.
                                    Object_trend ni = new Object_trend();
                                    ni.hashtag = "ترندهای این لحظه";
                                    ni.type = 0;
                                    rows.add(ni);
                                    // For an empty list, this header is added at index 0 and
                                    // position 0 is notified.
                                    newsadapter.notifyItemInserted(rows.size() - 1);

                                    // A bad entry is logged and skipped, and the loop moves on to
                                    // the next one. setLoaded runs once per entry, inside the
                                    // loop, so an empty group never calls it. Example: three
                                    // entries give rows 1, 2 and 3 after the header at 0.
                                    for (int i = 0; i < result.getJSONArray(1).length(); i++) {
                                        try {
                                            ni = new Object_trend();
                                            ni.hashtag = result.getJSONArray(1).getJSONObject(i).getString("hashtag");
                                            ni.type = 1;
                                            rows.add(ni);
                                            newsadapter.notifyItemInserted(rows.size() - 1);
                                        } catch (JSONException e) {
                                            MyApp.Log("error 2", ":" + e);
                                        }
                                        newsadapter.setLoaded();
                                    }

                                    // Follows the previous group's rows; with three entries before
                                    // it, this header lands at index 4.
                                    ni = new Object_trend();
                                    ni.hashtag = "ترندهای امروز";
                                    ni.type = 0;
                                    rows.add(ni);
                                    newsadapter.notifyItemInserted(rows.size() - 1);

                                    // Same pattern as the first group, reading response element 2.
                                    for (int i = 0; i < result.getJSONArray(2).length(); i++) {
                                        try {
                                            ni = new Object_trend();
                                            ni.hashtag = result.getJSONArray(2).getJSONObject(i).getString("hashtag");
                                            ni.type = 1;
                                            rows.add(ni);
                                            newsadapter.notifyItemInserted(rows.size() - 1);
                                        } catch (JSONException e) {
                                            MyApp.Log("error 2", ":" + e);
                                        }
                                        newsadapter.setLoaded();
                                    }

                                    ni = new Object_trend();
                                    ni.hashtag = "ترندهای هفته";
                                    ni.type = 0;
                                    rows.add(ni);
                                    newsadapter.notifyItemInserted(rows.size() - 1);

                                    // Same pattern, reading response element 3.
                                    for (int i = 0; i < result.getJSONArray(3).length(); i++) {
                                        try {
                                            ni = new Object_trend();
                                            ni.hashtag = result.getJSONArray(3).getJSONObject(i).getString("hashtag");
                                            ni.type = 1;
                                            rows.add(ni);
                                            newsadapter.notifyItemInserted(rows.size() - 1);
                                        } catch (JSONException e) {
                                            MyApp.Log("error 3", ":" + e);
                                        }
                                        newsadapter.setLoaded();
                                    }

                                    ni = new Object_trend();
                                    ni.hashtag = "ترندهای ماه";
                                    ni.type = 0;
                                    rows.add(ni);
                                    newsadapter.notifyItemInserted(rows.size() - 1);

                                    // Same pattern, reading response element 4.
                                    for (int i = 0; i < result.getJSONArray(4).length(); i++) {
                                        try {
                                            ni = new Object_trend();
                                            ni.hashtag = result.getJSONArray(4).getJSONObject(i).getString("hashtag");
                                            ni.type = 1;
                                            rows.add(ni);
                                            newsadapter.notifyItemInserted(rows.size() - 1);
                                        } catch (JSONException e) {
                                            MyApp.Log("error 4", ":" + e);
                                        }
                                        newsadapter.setLoaded();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (JSONException ex) {
                        MyApp.Log("error ", ex.toString());
                    }
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the right-hand transition after the base call finishes the activity, mirroring
        // the left-hand one set in onCreate.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
