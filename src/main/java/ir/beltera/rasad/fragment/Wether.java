/*
 * Shows current weather and a seven-day forecast for the city held in MyApp.cityObject. onCreate
 * sets up the action bar, shows the city title and calls refresh. The image button opens
 * SelectOstan for a result. onActivityResult then re-reads MyApp.cityObject, which is the only way
 * the chosen city reaches this screen, and calls refresh again. refresh posts the city's lat and
 * lon, takes the first object of the first array in the response, and passes it to filldata on the
 * UI thread. filldata writes every view and steps an IranianCalendar forward one day for each
 * forecast slot.
 */
package ir.beltera.rasad.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.async.http.body.JSONObjectBody;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.tools.FormatHelper;
import ir.beltera.rasad.tools.IranianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wether extends AppCompatActivity {
    /**
     * Assigned in onCreate to the latest instance; Done finishes that instance and fails if no
     * onCreate has run yet.
     */
    public static Context myContext;
    public TextView MyTextView_location;
    public long pingtimer = 0;
    /**
     * Set in onStart and cleared only in onDestroy, so a stopped but living screen still reads as
     * active.
     */
    public static boolean active = false;

    /**
     * Casts the static myContext to Activity and finishes it.
     */
    public static void Done() {
        ((Activity) myContext).finish();
    }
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
private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_wether);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        myContext = Wether.this;
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        // Replaces the process-wide default handler on each creation. Uncaught exceptions go to
        // FirebaseCrash.report, then on to the system's handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                FirebaseCrash.report(ex);
                MyApp.PassOnCrash(thread, ex);
            }
        });
        // The custom bar layout replaces the default title; the back button in it calls
        // onBackPressed.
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
        textView_menu_title.setText("وضعیت آب و هوا");
        TextView TextViewf2 = (TextView) findViewById(R.id.TextViewf2);
        // Request code 1 is sent, but onActivityResult never checks it.
        final ImageButton IMBselectostan = (ImageButton) findViewById(R.id.imageButton1);
        IMBselectostan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Wether.this, SelectOstan.class);
                startActivityForResult(i, 1);
            }
        });
        MyTextView_location = (TextView) findViewById(R.id.MyTextView_location);

        MyApp.Log("ccccccccc", ":" + MyApp.cityObject.title);
        // The empty-string prefix turns a null title into the text "null" instead of throwing.
        MyTextView_location.setText("" + MyApp.cityObject.title);

        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TextView TextViewf2 = (TextView) findViewById(R.id.TextViewf2);
        MyApp.Log("ccccccccc", ":" + MyApp.cityObject.title);
        MyTextView_location.setText("" + MyApp.cityObject.title);
        refresh();
    }

    /**
     * Expects "pdate", "cdate", "temp", "temp_max", "temp_min", "wind_speed", "humidity",
     * "weather", and d1 to d7 "_weather" and "_min" keys. Views are written in order, so a failure
     * part way through leaves earlier views updated and later ones unchanged.
     */
    void filldata(JSONObject r) {
        try {
            MyApp.Log("r.cdate", ":" + r.getString("pdate"));
            ((TextView) findViewById(R.id.textView1)).setText("" + FormatHelper.toPersianNumber(r.getString("pdate")));

            // Keeps the part of cdate before "T" and splits it on "-"; the three pieces are parsed
            // as year, month and day, in that order, for setGregorianDate. A different layout
            // throws, and the catch below stops all further filling.
            String date[] = r.getString("cdate").split("T")[0].split("-");
            IranianCalendar irCal = new IranianCalendar();
            irCal.setGregorianDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));

            ((TextView) findViewById(R.id.MyTextView_temp)).setText(FormatHelper.toPersianNumber(r.getLong("temp") + ""));
            ((TextView) findViewById(R.id.MyTextView_tempmax)).setText(FormatHelper.toPersianNumber(r.getLong("temp_max") + ""));
            ((TextView) findViewById(R.id.MyTextView_tempmin)).setText(FormatHelper.toPersianNumber(r.getLong("temp_min") + ""));
            ((TextView) findViewById(R.id.MyTextView_speed)).setText(FormatHelper.toPersianNumber(r.getLong("wind_speed") + " کیلومتر"));
            ((TextView) findViewById(R.id.MyTextView_humidity)).setText(FormatHelper.toPersianNumber(r.getLong("humidity") + " درصد"));
            ((ImageView) findViewById(R.id.imageView_pic)).setBackgroundResource(getPic(r.getString("weather")));

            // The calendar is advanced before the first slot, so slot 7 shows the day after cdate.
            // Slots 7 down to 1 take keys d1 to d7, each one day later than the one before it.
            irCal.nextDay();
            ((TextView) findViewById(R.id.textView7_1)).setText("" + irCal.getWeekDayStr2());
            ((TextView) findViewById(R.id.textView7_2)).setText(FormatHelper.toPersianNumber(irCal.getIranianMonth() + "/" + irCal.getIranianDay()));
            ((ImageView) findViewById(R.id.imageView7_1)).setBackgroundResource(getPic(r.getString("d1_weather")));
            ((TextView) findViewById(R.id.textView7_3)).setText(FormatHelper.toPersianNumber(r.getLong("d1_min") + "°"));

            irCal.nextDay();
            ((TextView) findViewById(R.id.textView6_1)).setText("" + irCal.getWeekDayStr2());
            ((TextView) findViewById(R.id.textView6_2)).setText(FormatHelper.toPersianNumber(irCal.getIranianMonth() + "/" + irCal.getIranianDay()));
            ((ImageView) findViewById(R.id.imageView6_1)).setBackgroundResource(getPic(r.getString("d2_weather")));
            ((TextView) findViewById(R.id.textView6_3)).setText(FormatHelper.toPersianNumber(r.getLong("d2_min") + "°"));

            irCal.nextDay();
            ((TextView) findViewById(R.id.textView5_1)).setText("" + irCal.getWeekDayStr2());
            ((TextView) findViewById(R.id.textView5_2)).setText(FormatHelper.toPersianNumber(irCal.getIranianMonth() + "/" + irCal.getIranianDay()));
            ((ImageView) findViewById(R.id.imageView5_1)).setBackgroundResource(getPic(r.getString("d3_weather")));
            ((TextView) findViewById(R.id.textView5_3)).setText(FormatHelper.toPersianNumber(r.getLong("d3_min") + "°"));

            irCal.nextDay();
            ((TextView) findViewById(R.id.textView4_1)).setText("" + irCal.getWeekDayStr2());
            ((TextView) findViewById(R.id.textView4_2)).setText(FormatHelper.toPersianNumber(irCal.getIranianMonth() + "/" + irCal.getIranianDay()));
            ((ImageView) findViewById(R.id.imageView4_1)).setBackgroundResource(getPic(r.getString("d4_weather")));
            ((TextView) findViewById(R.id.textView4_3)).setText(FormatHelper.toPersianNumber(r.getLong("d4_min") + "°"));

            irCal.nextDay();
            ((TextView) findViewById(R.id.textView3_1)).setText("" + irCal.getWeekDayStr2());
            ((TextView) findViewById(R.id.textView3_2)).setText(FormatHelper.toPersianNumber(irCal.getIranianMonth() + "/" + irCal.getIranianDay()));
            ((ImageView) findViewById(R.id.imageView3_1)).setBackgroundResource(getPic(r.getString("d5_weather")));
            ((TextView) findViewById(R.id.textView3_3)).setText(FormatHelper.toPersianNumber(r.getLong("d5_min") + "°"));

            irCal.nextDay();
            ((TextView) findViewById(R.id.textView2_1)).setText("" + irCal.getWeekDayStr2());
            ((TextView) findViewById(R.id.textView2_2)).setText(FormatHelper.toPersianNumber(irCal.getIranianMonth() + "/" + irCal.getIranianDay()));
            ((ImageView) findViewById(R.id.imageView2_1)).setBackgroundResource(getPic(r.getString("d6_weather")));
            ((TextView) findViewById(R.id.textView2_3)).setText(FormatHelper.toPersianNumber(r.getLong("d6_min") + "°"));

            irCal.nextDay();
            ((TextView) findViewById(R.id.textView1_1)).setText("" + irCal.getWeekDayStr2());
            ((TextView) findViewById(R.id.textView1_2)).setText(FormatHelper.toPersianNumber(irCal.getIranianMonth() + "/" + irCal.getIranianDay()));
            ((ImageView) findViewById(R.id.imageView1_1)).setBackgroundResource(getPic(r.getString("d7_weather")));
            ((TextView) findViewById(R.id.textView1_3)).setText(FormatHelper.toPersianNumber(r.getLong("d7_min") + "°"));
        } catch (Exception ex) {
            MyApp.Log("Filldate Error", ex.toString());
        }
    }

    /**
     * Compares p against each known icon code in turn; since the codes are all different, at most
     * one branch matches. Any other code returns 0, and setBackgroundResource(0) clears the image
     * background. A null p throws on the first equals call.
     */
    int getPic(String p) {
        int pic = 0;
        if (p.equals("01d")) {
            pic = R.drawable.i01d;
        }
        if (p.equals("01n")) {
            pic = R.drawable.i01n;
        }
        if (p.equals("02d")) {
            pic = R.drawable.i02d;
        }
        if (p.equals("02n")) {
            pic = R.drawable.i02n;
        }
        if (p.equals("03d")) {
            pic = R.drawable.i03d;
        }
        if (p.equals("03n")) {
            pic = R.drawable.i03n;
        }
        if (p.equals("04d")) {
            pic = R.drawable.i04d;
        }
        if (p.equals("04n")) {
            pic = R.drawable.i04n;
        }
        if (p.equals("09d")) {
            pic = R.drawable.i09d;
        }
        if (p.equals("09n")) {
            pic = R.drawable.i09n;
        }
        if (p.equals("10d")) {
            pic = R.drawable.i10d;
        }
        if (p.equals("10n")) {
            pic = R.drawable.i10n;
        }
        if (p.equals("11d")) {
            pic = R.drawable.i11d;
        }
        if (p.equals("11n")) {
            pic = R.drawable.i11n;
        }
        if (p.equals("13d")) {
            pic = R.drawable.i13d;
        }
        if (p.equals("13n")) {
            pic = R.drawable.i13n;
        }
        if (p.equals("50d")) {
            pic = R.drawable.i50d;
        }
        if (p.equals("50n")) {
            pic = R.drawable.i50n;
        }
        return pic;
    }
    public void refresh() {
        AsyncHttpPost request;
        // Sent as a POST with a JSON body, unlike a query-string request; the callback expects a
        // JSON array.
        request = new AsyncHttpPost(MyApp.BaseUrl + "app/getwather/");
        JSONObject ob = new JSONObject();
        try {
            // Takes the coordinates from the shared city object at call time, so a new selection
            // is picked up on the next refresh.
            ob.put("lat", MyApp.cityObject.lat);
            ob.put("lon", MyApp.cityObject.lon);
            request.setBody(new JSONObjectBody(ob));
        } catch (JSONException e) {
            // After this log line the request is still sent, just without the setBody call.
            MyApp.Log("error post", e.toString());
        }
        // Recorded just before sending, so the "ping" log measures the full request time in
        // milliseconds.
        pingtimer = System.currentTimeMillis();
        AsyncHttpClient.getDefaultInstance().executeJSONArray(request, new AsyncHttpClient.JSONArrayCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, JSONArray result) {
                // On failure, the previous values stay on screen, and only a message is shown
                // through runOnUiThread.
                if (e != null) {
                    MyApp.Log("Error weather", e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyApp.ShowMsg("اتصال با سرور برقرار نمی باشد", 2000);
                        }
                    });
                } else {
                    MyApp.Log("ping", "" + (System.currentTimeMillis() - pingtimer));
                    MyApp.Log("result", "" + result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // Only the first object of the first array is used; a missing
                                // element is logged here, and no view is changed.
                                JSONObject r = result.getJSONArray(0).getJSONObject(0);
                                filldata(r);

                            } catch (JSONException e) {
                                MyApp.Log("error ", e.toString());
                            }
                        }
                    });
                }
            }
        });
    }
}
