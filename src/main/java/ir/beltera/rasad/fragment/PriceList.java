/*
 * Shows one group of price rows fetched from the server, picked by the "type" argument that the
 * tab screen places in this fragment's arguments. onCreateView builds the RecyclerView and its
 * adapter over the shared priceItems list, then calls refresh. refresh posts the group id to the
 * getPrice endpoint. Its JSON array callback then reads the first record's date and nested JSON
 * value on the UI thread, appending one Object_Price per key and notifying the adapter per insert.
 * Network and parse failures only show a short message.
 */
package ir.beltera.rasad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.koushikdutta.async.http.body.JSONObjectBody;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.adapter.PriceAdapter;
import ir.beltera.rasad.object.Object_Price;
import ir.beltera.rasad.object.Tag_GroupsObject;
import ir.beltera.rasad.tools.FormatHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceList extends Fragment {

    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Adapter bound to ls1. The refresh callback notifies it of each appended row, so it must
     * exist before refresh runs.
     */
    public PriceAdapter newsadapter;
    public RecyclerView ls1;
    public TextView textView_loading;
    public TextView textView_headtitle;

    /**
     * Logged by refresh and set back to 0 when a response arrives without error.
     */
    public int retry = 0;
    /**
     * Price group id read from the "type" argument. It is sent as the request id, and the value 10
     * also changes which item field supplies the price.
     */
    public int type;
    public List<Object_Price> priceItems = new ArrayList<>();
    /**
     * Start of the current request in milliseconds. On success the callback logs now minus this as
     * the round trip, e.g. a start of 1000 and an answer at 1350 log 350.
     */
    public long pingtimer = 0;
    public List<Tag_GroupsObject> newlist = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.ly_price, null);

        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(getActivity());

        // The default handler is process-wide, so installing it here replaces whatever handler
        // another screen set. Crashes go to Firebase Crash and then to MyApp.PassOnCrash.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                FirebaseCrash.report(ex);
                MyApp.PassOnCrash(thread, ex);
            }
        });
        // getArguments() must be non-null. PriceTab.addFragment puts the int under "type", and
        // Bundle.getInt returns 0 if the key is absent.
        type = getArguments().getInt("type");

        // Only warns the user; the request below is still sent.
        if (MyApp.OnlineCheck <= 0) {
            MyApp.ShowMsg("اتصال شما به اینترنت برقرار نمی باشد؛ لطفا WiFi یا داده تلفن همراه خود را روشن نمایید...", 5000);
        }
        ls1 = (RecyclerView) root.findViewById(R.id.recycleView);
        // Every item animation lasts one second, so rows appended by refresh animate in visibly
        // one after another.
        ls1.getItemAnimator().setAddDuration(1000);
        ls1.getItemAnimator().setRemoveDuration(1000);
        ls1.getItemAnimator().setMoveDuration(1000);
        ls1.getItemAnimator().setChangeDuration(1000);

        textView_loading = (TextView) root.findViewById(R.id.textView_loading);

        ls1.setLayoutManager(new LinearLayoutManager(getContext()));
        textView_loading.setVisibility(View.VISIBLE);
        textView_headtitle = (TextView) root.findViewById(R.id.textView_headtitle);
        // The adapter below shares this same list object, so later priceItems.add calls show up through the
        // notifyItemInserted calls. priceItems is emptied only here, not in refresh.
        priceItems.clear();
        newsadapter = new PriceAdapter(getActivity(), priceItems, ls1);
        ls1.setAdapter(newsadapter);

        // Called last because the callback appends straight into priceItems and notifies
        // newsadapter, both of which are ready by now.
        refresh();
        return root;
    }

    /**
     * Sends one request for the price group given by type and appends its rows to priceItems. Repeated
     * calls append again rather than replace.
     */
    public void refresh() {
        MyApp.Log("refresh", ":" + retry);

        // The body is a JSON object holding the group as id, e.g. type 10 sends {"id":10}. The
        // request gives up after 10 seconds.
        AsyncHttpPost request = new AsyncHttpPost(MyApp.BaseUrl + "app/getPrice/");
        request.setTimeout(10000);
        JSONObject newobject = new JSONObject();
        try {
            newobject.put("id", type);
            request.setBody(new JSONObjectBody(newobject));
        } catch (JSONException e) {
            MyApp.Log("error post", e.toString());
        }
        // Taken just before execution, so the logged ping covers the request round trip.
        pingtimer = System.currentTimeMillis();
        com.koushikdutta.async.http.AsyncHttpClient.getDefaultInstance().executeJSONArray(request, new com.koushikdutta.async.http.AsyncHttpClient.JSONArrayCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, JSONArray result) {
                // An answer that comes after the user left the screen is dropped.
                if (getActivity() == null) return;
                // On failure only a message is shown. The loading text stays visible, priceItems stays
                // unchanged, and retry is left as it was.
                if (e != null) {
                    MyApp.Log("Error news SyncServer 2", retry + "|" + e.toString());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyApp.ShowMsg("اتصال با سرور برقرار نمی باشد", 2000);
                        }
                    });
                } else {
                    retry=0;
                    MyApp.Log("ping", type + ":" + (System.currentTimeMillis() - pingtimer));
                    // The view and adapter updates below are posted through runOnUiThread because
                    // they touch the RecyclerView, TextViews and adapter.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Hidden as soon as a response arrives without error, even if parsing
                            // below then fails.
                            textView_loading.setVisibility(View.GONE);

                                    try {
                                        // Expects result[0][0] to be a record holding prc_pdate,
                                        // shown with Persian digits, and prc_jsonvalue. An empty
                                        // array or a missing field throws JSONException into the
                                        // outer catch.
                                        textView_headtitle.setText("آخرین بروزرسانی:" + FormatHelper.toPersianNumber(result.getJSONArray(0).getJSONObject(0).getString("prc_pdate")));
                                        String jsonvalue = result.getJSONArray(0).getJSONObject(0).getString("prc_jsonvalue");
                                        JSONObject JsonObject = null;
                                        // prc_jsonvalue is itself JSON text, e.g.
                                        // {"k1":"{...}","k2":"{...}"}, whose values are again JSON
                                        // text, so each level is parsed separately.
                                        JsonObject = new JSONObject(jsonvalue);
                                        // Rows are appended in the order keys() yields them.
                                        Iterator<String> iter = JsonObject.keys();
                                        while (iter.hasNext()) {
                                            String key = iter.next();
                                            try {
                                                // Per-item errors are caught inside the loop, so one
                                                // bad entry shows a message and the remaining keys
                                                // are still processed.
                                                JSONObject item = new JSONObject(JsonObject.getString(key));
                                                Object_Price priceItem = new Object_Price();
                                                priceItem.title = item.getString("عنوان");
                                                // Group 10 reads its price from a differently named
                                                // field than every other group.
                                                if (type==10){
                                                    priceItem.price = FormatHelper.toPersianNumber(item.getString("ارزش"));
                                                }else {
                                                    priceItem.price = FormatHelper.toPersianNumber(item.getString("قیمت"));
                                                }

                                                // indexOf > 0 needs the marker after the first
                                                // character: "x-high" gives 1, "x-low" gives 2, and
                                                // a value with neither gives 0. "high" is tested
                                                // first, so a value containing both gives 1.
                                                if (item.getString("تغییر").indexOf("high") > 0) {
                                                    priceItem.type = 1;
                                                } else if (item.getString("تغییر").indexOf("low") > 0) {
                                                    priceItem.type = 2;
                                                } else {
                                                    priceItem.type = 0;
                                                }

                                                priceItems.add(priceItem);
                                                // Announces the single appended row at the last
                                                // index, keeping the adapter in step with priceItems one
                                                // insert at a time.
                                                newsadapter.notifyItemInserted(priceItems.size() - 1);
                                            } catch (JSONException e) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        MyApp.ShowMsg("اتصال با سرور برقرار نمی باشد", 2000);
                                                    }
                                                });
                                            }
                                        }

                                    } catch (JSONException e) {
                                        // The outer catch is only reached before the key loop
                                        // starts, so no row from this response has been appended.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MyApp.ShowMsg("اتصال با سرور برقرار نمی باشد", 2000);
                                            }
                                        });
                                    }



                        }
                    });

                }
            }
        });

    }

}
