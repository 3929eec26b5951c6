/*
 * Shows news items similar to one news item, fetched from the server and listed in a RecyclerView.
 * onCreateView reads the item's id and type from the fragment arguments and binds an adapter over
 * newlist. It then posts those values to app/similar/ and returns the view at once. The JSON array
 * callback stores each hit's _source in MyApp.db and turns it into an Object_rasad_news. It posts
 * each item to the UI thread, where the item is appended to newlist, the loading text is hidden
 * and the adapter is told about the insertion.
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
import ir.beltera.rasad.adapter.NewsAdapter;
import ir.beltera.rasad.object.Object_rasad_news;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list starts empty and fills in one row per server hit, so it can stay partly filled if
 * parsing stops midway.
 */
public class SimilarList extends Fragment {
    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;
    public RecyclerView ls1;
    public int id;
    public int type;
    /**
     * Set just before the request is sent; the callback logs the elapsed milliseconds from this
     * value.
     */
    public long pingtimer = 0;
    public NewsAdapter newsadapter;
    public boolean loading = false;
    /**
     * This is the list handed to newsadapter; items are appended to it only on the UI thread.
     */
    public List<Object_rasad_news> newlist = new ArrayList<Object_rasad_news>();
    public TextView textView_loading;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.ly_news_similar, null);
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this.getActivity());
        // Replaces the process-wide default handler: each uncaught exception is reported to
        // Firebase Crash and then handed to MyApp.PassOnCrash.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {

                FirebaseCrash.report(e);
                MyApp.PassOnCrash(thread, e);
            }
        });

        // The fragment must be created with an arguments Bundle, or getArguments() returns null
        // and this line throws. A missing "id" or "type" key reads as 0.
        this.id = this.getArguments().getInt("id");
        this.type = this.getArguments().getInt("type");

        MyApp.Log("aaaaaaaa", this.type + "aaaaaaaaaaaaaaaaa:" + this.id);

        ls1 = (RecyclerView) rootView.findViewById(R.id.recycleView);
        // All four item animations run for 1000 ms, so rows appended by the callback fade in
        // slowly.
        ls1.getItemAnimator().setAddDuration(1000);
        ls1.getItemAnimator().setRemoveDuration(1000);
        ls1.getItemAnimator().setMoveDuration(1000);
        ls1.getItemAnimator().setChangeDuration(1000);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.getActivity());
        ls1.setLayoutManager(mLayoutManager);
        // Clearing before the adapter is built means a recreated view does not show rows from an
        // earlier load.
        newlist.clear();
        newsadapter = new NewsAdapter(this.getActivity(), newlist, ls1, 0);
        ls1.setAdapter(newsadapter);
        textView_loading = (TextView) rootView.findViewById(R.id.textView_loading);

        AsyncHttpPost mRequest = new AsyncHttpPost(MyApp.BaseUrl + "app/similar/");
        JSONObject mJsonParams = new JSONObject();
        try {

            // Every value is sent as a string through the + "" concatenation, e.g. type 3 is sent
            // as "3".
            mJsonParams.put("r", MyApp.GetRcode() + "");
            MyApp.Log("rcode", ":" + MyApp.GetRcode());
            mJsonParams.put("t", this.type + "");
            mJsonParams.put("id", this.id + "");
            mRequest.setBody(new JSONObjectBody(mJsonParams));
        } catch (JSONException e) {
            MyApp.Log("error post", e.toString());
        }
        pingtimer = System.currentTimeMillis();
        // executeJSONArray expects the whole response body to be a JSON array. The callback gets
        // either a non-null exception or the parsed array.
        com.koushikdutta.async.http.AsyncHttpClient.getDefaultInstance().executeJSONArray(mRequest, new com.koushikdutta.async.http.AsyncHttpClient.JSONArrayCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, JSONArray result) {
                if (e != null) {

                    MyApp.Log("Error news SyncServer 2", e.toString());
                    // UI work from the callback is posted to the UI thread rather than run on the
                    // callback's own thread, unless the fragment has been detached meanwhile.
                    if (SimilarList.this.getActivity() != null) SimilarList.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyApp.ShowMsg("اتصال با سرور برقرار نمی باشد", 2000);

                        }
                    });
                } else {


                    MyApp.Log("ping", (System.currentTimeMillis() - pingtimer) + "");
                    MyApp.Log("result", result + "");

                    try {
                        int size = result.length();
                        MyApp.Log("size", size + "");

                        for (int i = 0; i < size; i++) {


                            // Each element must be an object holding "_source". A missing key or
                            // field throws JSONException, which ends the whole loop at the outer
                            // catch. Rows already posted stay in the list.
                            JSONObject source = result.getJSONObject(i).getJSONObject("_source");
                            // The raw source is written to the local database before the display
                            // object is built, so even an item whose later fields fail to parse is
                            // stored.
                            MyApp.db.InsNews(source);

                            Object_rasad_news rasad_news = new Object_rasad_news();
                            rasad_news.id = source.getInt("nws_id");
                            rasad_news.title = source.getString("nws_title");
                            rasad_news.link = source.getString("nws_link");
                            rasad_news.cdate2 = source.getString("nws_pdate");
                            rasad_news.cid = source.getInt("nws_sct_id");
                            rasad_news.sid = source.getInt("nws_sit_id");
                            // The photo is optional. If nws_photo is absent or not an object, the
                            // exception is swallowed, photourl stays unset and the item is still
                            // shown.
                            try {
                                MyApp.Log("pppppp", ":" + source.getJSONObject("nws_photo"));
                                MyApp.Log("pppppp2", source.getJSONObject("nws_photo").toString());
                                rasad_news.photourl = source.getJSONObject("nws_photo").toString();
                            } catch (Exception e2) {

                            }


                            // getActivity() is null once the fragment is detached, so the post is
                            // guarded. The item joins the list on the UI thread, where the adapter
                            // reads it.
                            try {
                                SimilarList.this.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            newlist.add(rasad_news);
                                            textView_loading.setVisibility(View.GONE);

                                            // After the append, size() - 1 is the new row's
                                            // position; for example, the third item makes size 3
                                            // and signals position 2.
                                            newsadapter.notifyItemInserted(newlist.size() - 1);


                                        } catch (Exception e2) {
                                            MyApp.Log("eeeeeeerrrr", ":" + e2);
                                        }
                                    }
                                });
                            } catch (Exception e2) {
                                MyApp.Log("eeeeeeerrrr22", ":" + e2);
                            }

                        }
                    } catch (JSONException e2) {
                        MyApp.Log("error size 9", e2.toString());

                    }
                }
            }
        });


        // The view is returned before any result arrives; rows appear later as the callback posts
        // them.
        return rootView;
    }


}
