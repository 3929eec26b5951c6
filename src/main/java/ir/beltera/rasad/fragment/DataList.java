/*
 * Shows one server-held table in a RecyclerView, picking its row kind (Object_leag, Object_car or
 * Object_movie) from the int extra "type". onCreate sets the custom action bar, the title, the
 * column headers and a DataAdapter bound to the list for that type, then calls refresh. refresh
 * posts the type as "id" to the getData endpoint. The reply callback moves to the UI thread, turns
 * each row into an item object, appends it to the list the adapter holds and announces the
 * insertion. The static active flag and myContext let other code see whether this screen is alive
 * and close it through Done.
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

import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.adapter.DataAdapter;
import ir.beltera.rasad.object.Object_leag;
import ir.beltera.rasad.object.Object_movie;
import ir.beltera.rasad.tools.FormatHelper;
import ir.beltera.rasad.tools.Object_car;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataList extends AppCompatActivity {
    /**
     * Static, so one flag serves every instance. It is true from onStart until onDestroy, so it
     * stays true while the screen is merely stopped in the background.
     */
    public static boolean active = false;
    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;
    public RecyclerView ls1;
    public DataAdapter newsadapter;
    public TextView textView_headtitle;
    public TextView textView_headtitle2;
    public TextView textView_headtitle3;
    public TextView textView_loading;
    /**
     * Set once in onCreate from the intent. It picks the title, headers, adapter list and parse
     * loop, and is sent to the server as "id". For values outside 1 to 3, newsadapter stays null
     * and refresh adds no rows.
     */
    public int type;
    /**
     * Each onCreate overwrites this with the new instance, so Done finishes the most recently
     * created DataList. Calling Done before any onCreate ends in a NullPointerException, because
     * the cast value is null.
     */
    public static Context myContext;
    public int retry = 0;
    /**
     * The three lists are handed to DataAdapter by reference, so refresh only appends to them and
     * calls notifyItemInserted. Nothing in refresh clears them, so a second call would append its
     * rows after the first call's rows.
     */
    public List<Object_leag> leagItems = new ArrayList();
    public List<Object_car> carItems = new ArrayList();
    public List<Object_movie> movieItems = new ArrayList();
    public String cdate = "";
    /**
     * Start time of the latest request. The success callback logs the round trip as "type:ms"; for
     * example, type 2 answered 340 ms after sending logs "2:340".
     */
    public long pingtimer = 0;
    public static void Done() {
        ((Activity) myContext).finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.active = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.active = false;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.ly_datalist);
        // Enter animation; onBackPressed plays the matching right-side pair on exit.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        this.myContext = this;
        // The custom bar must be set before getCustomView, since cView2 is where the title, menu
        // title and back button are looked up.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.ly_actionbar3);
        View cView2 = getSupportActionBar().getCustomView();
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        // Replaces the process-wide handler for every thread. Each onCreate installs a new one and
        // the last one wins. The handler passes the throwable to FirebaseCrash.report, then on to the
        // system's handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                FirebaseCrash.report(e);
                MyApp.PassOnCrash(thread, e);
            }
        });



        TextView actionbarTextView = (TextView) cView2.findViewById(R.id.textView_action_title);
        ImageButton imageButton_back = (ImageButton) cView2.findViewById(R.id.imageButton_back);
        imageButton_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A missing extra falls back to 1, the first row kind.
        type = getIntent().getIntExtra("type", 1);

        TextView textView_menu_title = (TextView) cView2.findViewById(R.id.textView_menu_title);

        // The menu title is chosen by type; any value other than 1 or 2 gets the third title.
        if (type == 1) {
            textView_menu_title.setText("جداول نتایج مسابقات فوتبال");
        } else  if (type == 2) {
            textView_menu_title.setText("قیمت خودرو");
        } else {
            textView_menu_title.setText("فروش فیلم ها");
        }
        textView_loading = (TextView) findViewById(R.id.textView_loading);
        textView_headtitle = (TextView) findViewById(R.id.textView_headtitle);

        textView_headtitle2 = (TextView) findViewById(R.id.textView_headtitle2);
        textView_headtitle3 = (TextView) findViewById(R.id.textView_headtitle3);


        // When MyApp.OnlineCheck is zero or less this only shows a message; refresh below still
        // runs.
        if (MyApp.OnlineCheck <= 0) {
            MyApp.ShowMsg("اتصال شما به اینترنت برقرار نمی باشد؛ لطفا WiFi یا داده تلفن همراه خود را روشن نمایید...", 5000);
        }
        ls1 = (RecyclerView) findViewById(R.id.recycleView);
        // One-second animations, so each row appended by refresh slides in over 1000 ms.
        ls1.getItemAnimator().setAddDuration(1000);
        ls1.getItemAnimator().setRemoveDuration(1000);
        ls1.getItemAnimator().setMoveDuration(1000);
        ls1.getItemAnimator().setChangeDuration(1000);
        ls1.setLayoutManager(new LinearLayoutManager(this));
        leagItems.clear();
        carItems.clear();
        // Types 2 and 3 replace the second and third header texts; type 1 keeps the texts set in
        // the layout.
        if (type == 1) {
            newsadapter = new DataAdapter(DataList.this, leagItems, ls1, type);
        } else  if (type == 2) {
            textView_headtitle2.setText("نام خودرو");
            textView_headtitle3.setText("سازنده");
            newsadapter = new DataAdapter(DataList.this, carItems, ls1, type);
        } else  if (type == 3) {
            textView_headtitle2.setText("نام فیلم/کارگردان");
            textView_headtitle3.setText("فروش کل");
            newsadapter = new DataAdapter(DataList.this, movieItems, ls1, type);
        }

        ls1.setAdapter(newsadapter);
        // Must follow setAdapter, because the reply callback calls notifyItemInserted on
        // newsadapter.
        refresh();
    }
    /**
     * Sends one request per call and never retries: the error branch only shows a message and
     * leaves the loading text visible. The reply must be an array whose first element is an array
     * whose first object carries jsd_pdate and jsd_jsonvalue. The jsd_jsonvalue field is a JSON
     * array held as a string.
     */
    public void refresh() {
        AsyncHttpPost ccRequest = new AsyncHttpPost(MyApp.BaseUrl + "app/getData/");
        // Ten seconds; a timeout reaches the callback as a non-null e.
        ccRequest.setTimeout(10000);
        JSONObject json = new JSONObject();
        // If put fails, the request still goes out, but without a body.
        try {
            json.put("id", type);
            ccRequest.setBody(new com.koushikdutta.async.http.body.JSONObjectBody(json));
        } catch (JSONException ex) {
            MyApp.Log("error post", ex.toString());
        }
        pingtimer = System.currentTimeMillis();
        // The callback is not run on the UI thread, so every view change below is posted with
        // runOnUiThread.
        com.koushikdutta.async.http.AsyncHttpClient.getDefaultInstance().executeJSONArray(ccRequest, new com.koushikdutta.async.http.AsyncHttpClient.JSONArrayCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, final JSONArray result) {
                if (e != null) {
                    MyApp.Log("Error news SyncServer 2", e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyApp.ShowMsg("اتصال با سرور برقرار نمی باشد",2000);

                        }
                    });
                } else {
                    MyApp.Log("ping", type + ":" + (System.currentTimeMillis() - pingtimer));
                    runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Hidden before parsing, so a parse failure leaves the list area
                                // without the loading text.
                                textView_loading.setVisibility(View.GONE);
                                try {
                                    // The header shows jsd_pdate from result[0][0] after
                                    // FormatHelper.toPersianNumber. An empty result or a missing
                                    // key throws JSONException into the catch below.
                                    textView_headtitle.setText("آخرین بروزرسانی: " + FormatHelper.toPersianNumber(result.getJSONArray(0).getJSONObject(0).getString("jsd_pdate")));
                                    String jsonvalue = result.getJSONArray(0).getJSONObject(0).getString("jsd_jsonvalue");
                                    // Deserialised as Object_car whatever the type; carRows feeds
                                    // only the logged size.
                                    final Type carListType = new com.google.gson.reflect.TypeToken<ArrayList<Object_car>>() {}.getType();
                                    List<Object_car> carRows = new com.google.gson.Gson().fromJson(result.getJSONArray(0).getJSONObject(0).getString("jsd_jsonvalue"), carListType);
                                    MyApp.Log("obj4", ":" + carRows.size());
                                    // The same string is parsed again here into raw JSONObjects,
                                    // and these drive the loops below.
                                    JSONArray cArry = new JSONArray(jsonvalue);

                                    // Each row needs every key read below. A missing key, or a
                                    // non-integer where getInt is used, throws, and the rows added
                                    // before it stay in the list.
                                    if (type == 1) {
                                        for (int i = 0; i < cArry.length(); i++) {
                                            JSONObject jsonObj = cArry.getJSONObject(i);
                                            Object_leag oItem = new Object_leag();

                                            // Integers are made into text with +"" before being
                                            // passed to FormatHelper.toPersianNumber.
                                            oItem.rank = FormatHelper.toPersianNumber(jsonObj.getInt("rank")+"");
                                            oItem.title = FormatHelper.toPersianNumber(jsonObj.getString("title")+"");
                                            oItem.bazi = FormatHelper.toPersianNumber(jsonObj.getInt("bazi")+"");
                                            oItem.bord = FormatHelper.toPersianNumber(jsonObj.getInt("bord")+"");
                                            oItem.bakht = FormatHelper.toPersianNumber(jsonObj.getInt("bakht")+"");
                                            oItem.tasavi = FormatHelper.toPersianNumber(jsonObj.getInt("tasavi")+"");
                                            oItem.golezade = FormatHelper.toPersianNumber(jsonObj.getInt("golezade")+"");
                                            oItem.golekhorde = FormatHelper.toPersianNumber(jsonObj.getInt("golekhorde")+"");
                                            oItem.tafazol = FormatHelper.toPersianNumber(jsonObj.getInt("tafazol")+"");
                                            oItem.emtiaz = FormatHelper.toPersianNumber(jsonObj.getInt("emtiaz")+"");
                                            leagItems.add(oItem);
                                            // The position is the index just appended; for
                                            // example, the third row added is announced at
                                            // position 2.
                                            newsadapter.notifyItemInserted(leagItems.size() - 1);
                                        }
                                    }
                                    if (type == 2) {
                                        for (int i = 0; i < cArry.length(); i++) {
                                            JSONObject jsonObj = cArry.getJSONObject(i);
                                            MyApp.Log("t1",":"+jsonObj);
                                            Object_car oItem = new Object_car();
                                            // All car fields use getString, which also accepts
                                            // numeric values and returns their text.
                                            oItem.title = FormatHelper.toPersianNumber(jsonObj.getString("title")+"");
                                            oItem.cotitle = FormatHelper.toPersianNumber(jsonObj.getString("cotitle")+"");
                                            oItem.nprice = FormatHelper.toPersianNumber(jsonObj.getString("nprice")+"");
                                            oItem.bprice = FormatHelper.toPersianNumber(jsonObj.getString("bprice")+"");
                                            carItems.add(oItem);
                                            newsadapter.notifyItemInserted(carItems.size() - 1);
                                        }
                                    }
                                    if (type == 3) {
                                        for (int i = 0; i < cArry.length(); i++) {
                                            JSONObject jsonObj = cArry.getJSONObject(i);
                                            Object_movie oItem = new Object_movie();
                                            // rank is read as an int; the other movie fields are
                                            // read as strings.
                                            oItem.rank = FormatHelper.toPersianNumber(jsonObj.getInt("rank")+"");
                                            oItem.title = FormatHelper.toPersianNumber(jsonObj.getString("title")+"");
                                            oItem.hafte = FormatHelper.toPersianNumber(jsonObj.getString("hafte")+"");
                                            oItem.salon = FormatHelper.toPersianNumber(jsonObj.getString("salon")+"");
                                            oItem.hprice = FormatHelper.toPersianNumber(jsonObj.getString("hprice")+"");
                                            oItem.kprice = FormatHelper.toPersianNumber(jsonObj.getString("kprice")+"");
                                            movieItems.add(oItem);
                                            newsadapter.notifyItemInserted(movieItems.size() - 1);
                                        }
                                    }
                                } catch (JSONException e2) {
                                    // Shows the server-error message without retrying; rows
                                    // already appended stay shown.
                                    MyApp.Log("e2", "" + e2);
                                    MyApp.ShowMsg("اتصال با سرور برقرار نمی باشد",2000);
                                }
                            }
                        });

                }
            }
        });
    }
    /**
     * super.onBackPressed finishes the activity, and the transition set right after replaces the
     * default exit animation.
     */
    @Override
    public void  onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

    }

}
