/*
 * Starts two background POSTs each time it handles an intent, both with
 * MyApp.db.GetTableSynctDate() as the body. SyncServer sends its request to app/getlastarticle/,
 * passes each returned item to MyApp.db.InsArticle, and saves the greatest art_editdate through
 * SetTableSynctDate("article", ...). SyncServer2 asks app/getversion/ and calls
 * MyApp.DownloadNewApp when the server's cnf_value is above MyApp.vers. Both share pingtimer for
 * latency logging. onHandleIntent returns as soon as the requests are started, not when they
 * finish.
 */
package ir.beltera.rasad;

import android.app.IntentService;
import android.content.Intent;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.body.JSONObjectBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class notificationRasadService extends IntentService {
    
    public long timer = 0;
    /**
     * SyncServer2 resets this right after SyncServer sets it, so both logged ping values are
     * measured from the later start time.
     */
    public long pingtimer = 0;
    
    public notificationRasadService() {
        super("notificationRasadService");
        
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        
        
        // Each call only starts an async request and returns at once, so the "Start" log follows
        // immediately.
        SyncServer();
        SyncServer2();
        
        MyApp.Log("notificationRasadService", "Start");
    }
    
    public void SyncServer() {
        AsyncHttpPost request = new AsyncHttpPost(MyApp.BaseUrl + "app/getlastarticle/");
        request.setBody(new JSONObjectBody(MyApp.db.GetTableSynctDate()));
        
        pingtimer = System.currentTimeMillis();
    
        AsyncHttpClient.getDefaultInstance().executeJSONArray(request, new AsyncHttpClient.JSONArrayCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, JSONArray results) {
                String lastEditDate = "";
                if (e != null) {
                    MyApp.Log("Error Logo SyncServer 565", e.toString());
                } else {
                    MyApp.Log("ping", "" + (System.currentTimeMillis() - pingtimer));
                    
                    try {
                        // The reply is expected as an outer array whose element 0 is the array of
                        // article objects.
                        int size1 = results.getJSONArray(0).length();
                        MyApp.Log("size 565", ":" + size1);
                        for (int i = 0; i < size1; i++) {
                            
                            
                            JSONObject item = results.getJSONArray(0).getJSONObject(i);
                            
                            // compareTo is lexicographic. Starting from "", the first non-empty
                            // art_editdate is always taken, since any non-empty string sorts after
                            // "", and later items replace it only when they sort higher.
                            if (lastEditDate.compareTo(item.getString("art_editdate")) < 0)
                                lastEditDate = item.getString("art_editdate");
                            
                            MyApp.db.InsArticle(item);
                        
                        }
    
                        // Stays "" when the list is empty, so the stored sync date is left
                        // unchanged.
                        if (!lastEditDate.equals(""))
                            MyApp.db.SetTableSynctDate("article", lastEditDate);
                        
                        
                        
                    } catch (JSONException e1) {
                        MyApp.Log("error size 565", e1.toString());
                    }
                    
                }
            }
        });
    }
    
    public void SyncServer2() {
        AsyncHttpPost request = new AsyncHttpPost(MyApp.BaseUrl + "app/getversion/");
        request.setBody(new JSONObjectBody(MyApp.db.GetTableSynctDate()));
    
        pingtimer = System.currentTimeMillis();
    
        AsyncHttpClient.getDefaultInstance().executeJSONArray(request, new AsyncHttpClient.JSONArrayCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, JSONArray results) {
                if (e != null) {
                    MyApp.Log("Error getversion 565", e.toString());
                } else {
                    MyApp.Log("getversion ping","" + (System.currentTimeMillis() - pingtimer));
                
                    try {
                        
                            // Only the first object of the first inner array is read.
                            JSONObject item = results.getJSONArray(0).getJSONObject(0);
                        
                            int versionCode = item.getInt("cnf_value");
                            // For example, with vers 5 a cnf_value of 6 starts a download from
                            // "url", while 5 or lower does nothing.
                            if (MyApp.vers < versionCode){
                                MyApp.DownloadNewApp(item.getString("url"));
                            }
                    
                    } catch (JSONException e1) {
                        MyApp.Log("error getversion", e1.toString());
                    }
                    
                }
            }
        });
    }
    

}
