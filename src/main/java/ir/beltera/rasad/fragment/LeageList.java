/*
 * Loads one table of Object_leag rows for the "type" argument and shows it in a RecyclerView.
 * onCreateView binds a DataAdapter to leagItems and calls refresh, which posts the type as "id" to
 * the getData endpoint. On a network error or an unreadable reply, refresh calls itself again from
 * the UI thread, within limits kept in the shared retry counter. On success, the rows in the
 * nested jsd_jsonvalue string are appended and announced one by one.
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
import ir.beltera.rasad.adapter.DataAdapter;
import ir.beltera.rasad.object.Object_leag;
import ir.beltera.rasad.object.Tag_GroupsObject;
import ir.beltera.rasad.tools.FormatHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeageList extends Fragment {
    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;
    public RecyclerView ls1;
    public DataAdapter newsadapter;
    public TextView textView_headtitle;
    public TextView textView_loading;
    public int type;
    /**
     * Shared by both failure branches and never reset, even after a success. With network errors
     * only, retry values 0, 1 and 2 each trigger a new request, and the fourth failure (retry 3)
     * shows the message, so four requests go out in all. A reply that fails to parse is retried
     * while retry is 0 or 1; at 2 the fragment gives up.
     */
    public int retry = 0;
    public List<Object_leag> leagItems = new ArrayList();
    /**
     * Set just before each request and used to log that request's round-trip time in ms.
     */
    public long pingtimer = 0;
    public List<Tag_GroupsObject> newlist = new ArrayList();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.ly_leag, null);
        // Needs an arguments bundle; a missing "type" key gives 0, which is then sent as the id.
        type = getArguments().getInt("type");

        // When MyApp.OnlineCheck is zero or less this only warns; the request below still goes
        // out.
        if (MyApp.OnlineCheck <= 0) {
            MyApp.ShowMsg("اتصال شما به اینترنت برقرار نمی باشد؛ لطفا WiFi یا داده تلفن همراه خود را روشن نمایید...", 5000);
        }
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(getActivity());
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                FirebaseCrash.report(e);
                MyApp.PassOnCrash(thread, e);
            }
        });
        ls1 = (RecyclerView) rootView.findViewById(R.id.recycleView);
        // One-second item animations, so each appended row slides in.
        ls1.getItemAnimator().setAddDuration(1000);
        ls1.getItemAnimator().setRemoveDuration(1000);
        ls1.getItemAnimator().setMoveDuration(1000);
        ls1.getItemAnimator().setChangeDuration(1000);
        textView_loading = (TextView) rootView.findViewById(R.id.textView_loading);
        ls1.setLayoutManager(new LinearLayoutManager(getContext()));
        // Stays visible through network retries and is hidden only when a reply arrives.
        textView_loading.setVisibility(View.VISIBLE);
        textView_headtitle = (TextView) rootView.findViewById(R.id.textView_headtitle);
        leagItems.clear();
        // The view type is fixed at 1 whatever type holds, matching the Object_leag rows parsed
        // below.
        newsadapter = new DataAdapter(getActivity(), leagItems, ls1, 1);
        ls1.setAdapter(newsadapter);
        // Called after setAdapter because the callback notifies newsadapter.
        refresh();

        return rootView;
    }
    public void refresh() {
        MyApp.Log("refresh",":"+retry);
        AsyncHttpPost ccRequest = new AsyncHttpPost(MyApp.BaseUrl + "app/getData/");
        // Ten-second timeout; a timeout arrives as a non-null e and counts as a network failure.
        ccRequest.setTimeout(10000);
        JSONObject json = new JSONObject();
        try {
            json.put("id", type);
            ccRequest.setBody(new JSONObjectBody(json));
        } catch (JSONException ex) {
            MyApp.Log("error post", ex.toString());
        }
        pingtimer = System.currentTimeMillis();
        com.koushikdutta.async.http.AsyncHttpClient.getDefaultInstance().executeJSONArray(ccRequest, new com.koushikdutta.async.http.AsyncHttpClient.JSONArrayCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, final JSONArray result) {
                // Both branches use getActivity(): an answer that comes after the user left the
                // screen is dropped.
                if (getActivity() == null) return;
                if (e != null) {
                    MyApp.Log("Error news SyncServer 2", e.toString());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The check runs before the increment: with retry at 0 this sends a
                            // second request and leaves retry at 1.
                            if (retry >= 3) {
                                MyApp.ShowMsg("اتصال با سرور برقرار نمی باشد", 2000);
                            } else {
                                refresh();
                            }
                            retry++;
                        }
                    });
                } else {
                    // Logs "type:ms"; for example, a type-1 reply after 420 ms logs "1:420".
                    MyApp.Log("ping", type + ":" + (System.currentTimeMillis() - pingtimer));
                    MyApp.Log("result", ":" + result);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Hidden before parsing, so it stays hidden during a parse retry.
                            textView_loading.setVisibility(View.GONE);
                            try {
                                // Expects result[0][0] to hold jsd_pdate and jsd_jsonvalue, the
                                // latter a JSON array as text. A missing level or key throws into
                                // the catch.
                                textView_headtitle.setText("آخرین بروزرسانی: " + FormatHelper.toPersianNumber(result.getJSONArray(0).getJSONObject(0).getString("jsd_pdate")));
                                String jsonvalue = result.getJSONArray(0).getJSONObject(0).getString("jsd_jsonvalue");
                                JSONArray cArry = new JSONArray(jsonvalue);
                                for (int i = 0; i < cArry.length(); i++) {
                                    JSONObject jsonObj = cArry.getJSONObject(i);
                                    Object_leag oItem = new Object_leag();
                                    oItem.rank = FormatHelper.toPersianNumber(jsonObj.getInt("rank") + "");
                                    oItem.title = FormatHelper.toPersianNumber(jsonObj.getString("title") + "");
                                    oItem.bazi = FormatHelper.toPersianNumber(jsonObj.getInt("bazi") + "");
                                    oItem.bord = FormatHelper.toPersianNumber(jsonObj.getInt("bord") + "");
                                    oItem.bakht = FormatHelper.toPersianNumber(jsonObj.getInt("bakht") + "");
                                    oItem.tasavi = FormatHelper.toPersianNumber(jsonObj.getInt("tasavi") + "");
                                    oItem.golezade = FormatHelper.toPersianNumber(jsonObj.getInt("golezade") + "");
                                    oItem.golekhorde = FormatHelper.toPersianNumber(jsonObj.getInt("golekhorde") + "");
                                    oItem.tafazol = FormatHelper.toPersianNumber(jsonObj.getInt("tafazol") + "");
                                    oItem.emtiaz = FormatHelper.toPersianNumber(jsonObj.getInt("emtiaz") + "");
                                    // Each row is announced at the index just appended, so the
                                    // adapter sees the rows one at a time.
                                    leagItems.add(oItem);
                                    newsadapter.notifyItemInserted(leagItems.size() - 1);
                                }
                            } catch (JSONException e2) {
                                // leagItems is not cleared before a retry, so rows appended before
                                // the failure stay and the retry's rows follow them.
                                MyApp.Log("e2", "" + e2);

                                // This limit is lower than the network branch's: with retry at 2
                                // or more, it shows the message instead of asking again.
                                if (retry >= 2) {
                                    MyApp.ShowMsg("اتصال با سرور برقرار نمی باشد", 2000);
                                } else {
                                    refresh();
                                }
                                retry++;
                            }
                        }
                    });

                }
            }
        });
    }
}
