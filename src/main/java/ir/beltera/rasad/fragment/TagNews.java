/*
 * Lists news for one tag group id, fetched page by page from a server into the local database and
 * then read back from that database for display. onCreate reads the "id" and "type" extras, loads
 * site and category filters into shared MyApp lists, sets up action-bar search, the drawer, filter
 * buttons and a RecyclerView, then calls refreshOnline. refreshOnline resets paging and builds a
 * new NewsAdapter. LoadNews advances page and, when online, posts the filters to GetTagA or
 * GetTagB, stores the returned rows and then calls fetchDate; offline it calls fetchDate at once.
 * fetchDate queries the same filters locally, appends the page and clears the refreshing and
 * loading states.
 */
package ir.beltera.rasad.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.adapter.NewsAdapter;
import ir.beltera.rasad.object.Object_rasad_news;
import ir.beltera.rasad.tools.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagNews  extends BaseActivity {


    /**
     * Request start time, used only to log the round trip.
     */
    public long pingtimer = 0;
    /**
     * True from isScrollCompleted adding the placeholder row until fetchDate removes it;
     * onLoadMore ignores calls while it is set, so only one load-more runs at a time.
     */
    public boolean loading = false;
    /**
     * The "ld" value of the last server answer, sent back as "l" on the next request and reset to
     * "" on a reload.
     */
    public String lastdate = "";
    /**
     * cdate of the last shown row whose type is true, passed to getNews as the local paging
     * cursor.
     */
    public   String lastdate2 = "";
    private Handler mHandler;
    /**
     * Starts at -1 so the first LoadNews increments it to page 0.
     */
    public   int page;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public NewsAdapter newsadapter;
    public RecyclerView ls1;

    /**
     * Tag group id from the "id" extra; sent as "gd" and matched against wrl_wgr_id locally.
     */
    public int id=0;
    /**
     * From the "type" extra: 1 selects GetTagB and anything else GetTagA, while -1 also requests
     * every site when none is checked.
     */
    public  int  ntype=0;
    public String date="";

    public int sid;

    /**
     * Finishes the activity held in myContext, which onCreate sets to this instance.
     */
    public static void Done()
    {
        ((Activity) myContext).finish();
    }

    public TextView textView_loading;

    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Backing list handed to each NewsAdapter; a trailing null stands for the loading row during a
     * load-more.
     */
    public   List<Object_rasad_news> newlist = new ArrayList<Object_rasad_news>();

    /**
     * Reloads both filter lists from the database, with categories joined to their main category
     * and main category ids 8 and 1 left out; LoadNews and fetchDate read their itemChecked flags.
     */
    public void FillFilter(){
        MyApp.Categories_List.clear();
        MyApp.Categories_List=MyApp.db.getSubCategories( " JOIN maincategories ON sct_mct_id=mct_id WHERE mct_id!=8 and  mct_id!=1 ",1);
        MyApp.Site_List.clear();
        MyApp.Site_List=  MyApp.db.getSiteInCategores(-2,"");
    }

    public RelativeLayout relativeLayout_Searchbox;

    public EditText searchbox ;

    @Override
    public  void  onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_news_main);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.ly_actionbar);
        // The search box, search panel and menu, search and back buttons live in this action-bar
        // view, so they are looked up through it rather than the content layout.
        View view = getSupportActionBar().getCustomView();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        myContext=this;

        mFirebaseAnalytics= com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e){
                FirebaseCrash.report(e);
                MyApp.PassOnCrash(thread, e);
            }
        });


        initNavRight();
        mHandler=new Handler();
        try {
            Intent intent = getIntent();
            // If "id" fails to parse, the jump to the catch skips "type" too, leaving ntype at 0
            // even when that extra is valid.
            id = Integer.parseInt(intent.getStringExtra("id"));


             ntype = Integer.parseInt(intent.getStringExtra("type"));
        }
        catch (Exception ex){}

         searchbox =  (EditText) view.findViewById(R.id.editText_actionbar_search);

         relativeLayout_Searchbox=(RelativeLayout)view.findViewById(R.id.relativeLayout_Searchbox);

        ImageButton imageButton_Menu=(ImageButton) view.findViewById(R.id.imageButton_Menu);
        imageButton_Menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                else
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
            }
        });

        // Same threshold as LoadNews, which then serves only stored rows.
        if(MyApp.OnlineCheck<=0){
            MyApp.ShowMsg("اتصال شما به اینترنت برقرار نمی باشد؛ لطفا WiFi یا داده تلفن همراه خود را روشن نمایید...",5000);
        }

        // Must run before refreshOnline, since the first load reads these lists.
        FillFilter();

        textView_loading=(TextView)findViewById(R.id.textView_loading);

        hideVirturalKeyboard();
        ls1 = (RecyclerView) findViewById(R.id.recycleView);

        // Every kind of item animation runs for 1000 ms.
        ls1.getItemAnimator().setAddDuration(1000);
        ls1.getItemAnimator().setRemoveDuration(1000);
        ls1.getItemAnimator().setMoveDuration(1000);
        ls1.getItemAnimator().setChangeDuration(1000);

        ls1.setLayoutManager(new LinearLayoutManager(this));

        page=-1;
        lastdate="";




        mSwipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        // A pull-to-refresh reloads from page 0, as refreshOnline does.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page=-1;
                lastdate="";
                lastdate2="";
                refreshOnline();
            }
        });
        // Loading starts once mSwipeRefreshLayout is set, since offline fetchDate runs at once.
        refreshOnline();

        ImageButton imageButton_Search=(ImageButton)view.findViewById(R.id.imageButton_Search);
        imageButton_Search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Fades the panel; MoveObject sets VISIBLE when a fade-in starts and GONE only
                // when a fade-out ends, so the search text stays in effect during the fade-out.
                if(relativeLayout_Searchbox.getVisibility()==View.GONE)
                {
                    MoveObject(relativeLayout_Searchbox,"alpha",0,1,300);
                }
                else
                {
                    MoveObject(relativeLayout_Searchbox,"alpha",1,0,300);
                }
            }
        });

        ImageButton imageButton_back=(ImageButton)view.findViewById(R.id.imageButton_back);
        imageButton_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Leaving the search box reloads so typed text is applied; the text counts only while the
        // panel is visible and non-empty.
        searchbox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus)
                    refreshOnline();
            }
        });


        // The extra bar stays hidden on this screen.
        LinearLayout LinearLayoutext=(LinearLayout)findViewById(R.id.LinearLayoutext);
        LinearLayoutext.setVisibility(View.GONE);
        LinearLayoutext.setVisibility(View.GONE);

        ImageButton imageButton2=(ImageButton)findViewById(R.id.imageButton2);
        imageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both filter screens get ntype "-2"; their results, under request codes 1 and 2,
                // land in onActivityResult, which reloads the list.
                Intent intent = new Intent(TagNews.this, CategorieFilter.class);
                intent.putExtra("ntype", "-2");
                startActivityForResult(intent, 1);
            }
        });

        ImageButton imageButton1=(ImageButton)findViewById(R.id.imageButton1);
        imageButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(TagNews.this, SiteFilter.class);
                intent.putExtra("ntype","-2");
                startActivityForResult(intent, 2);
            }
        });

    }

    /**
     * Each call installs a new adapter; the network callback compares against it to drop answers
     * for an older list.
     */
    public void refreshOnline(){
        MyApp.Log("FaList","refreshOnline");
        newlist.clear();
        newsadapter = new NewsAdapter<Object_rasad_news>(this,  newlist, ls1,1);
        ls1.setAdapter(newsadapter);

        newsadapter.setOnLoadMoreListener(new NewsAdapter.OnLoadMoreListener () {
            @Override
            public void onLoadMore() {
                // A scroll to the end starts the next page only when no load is running.
                if(!loading)
                    isScrollCompleted();
                else
                    MyApp.Log("isScrollCompleted",":loading="+loading);
            }
        });

        page=-1;
        lastdate="";
        lastdate2="";
        // A load-more still in flight lost its placeholder row with the cleared list.
        loading=false;
        LoadNews();
    }


    /**
     * The alpha listener casts target to RelativeLayout, so alpha animations here expect a
     * RelativeLayout target.
     */
    private void MoveObject ( Object target, String prop, float from, float to, int timer) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, prop, from, to);
        if(prop.equals("alpha")){
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    if(to==1){
                          RelativeLayout relativeLayout=(RelativeLayout)target;
                        relativeLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if(to==0){
                        RelativeLayout relativeLayout=(RelativeLayout)target;
                        relativeLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }

            });
        }
        objectAnimator.setDuration(timer);
        objectAnimator.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
         // Set after super.onBackPressed so the closing uses the right-side slide animations.
         overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
    }

    private void isScrollCompleted() {
         MyApp.Log("isScrollCompleted",":call");
        // The null row is the loading placeholder; fetchDate removes the last item only while
        // loading is true, which is set right after.
        newlist.add(null);
        newsadapter.notifyItemInserted(newlist.size() - 1);
        loading=true;
        LoadNews();
    }

    public void LoadNews(){
        // Incremented before either path, so the server and the local query see the same page
        // number.
        page++;
        MyApp.Log("LoadNews",":page:"+page);

        if(MyApp.OnlineCheck<1){
            fetchDate();
        }
        else{
            String sid="";
            String cid="";

            String filter="";
            // Same rule as fetchDate, so online and offline searches use the same text.
            if(relativeLayout_Searchbox.getVisibility()==View.VISIBLE && searchbox.length()>0)
                filter=searchbox.getText().toString();




            // selected becomes true as soon as any site is checked.
            Boolean selected=false;
            // Checked site ids joined with commas; ids 3 and 5 give "3,5,", trimmed below to
            // "3,5".
            for(int i=0;i<MyApp.Site_List.size();i++) {
                if (MyApp.Site_List.get(i).itemChecked){
                    sid += MyApp.Site_List.get(i).id + ",";
                    selected=true;
                }
            }


            MyApp.Log("site ntype",":"+ntype);
            if(ntype==-1){
                MyApp.Log("site c1",":"+selected);
                // with no site selected, request all sites
                if(!selected){
                    for(int i=0;i<MyApp.Site_List.size();i++) {
                        sid += MyApp.Site_List.get(i).id + ",";
                    }
                }
            }

            MyApp.Log("site gids", ":" + sid);


            // Drops the trailing comma; an empty string is sent when no id was added.
            if(sid.length()>0)
                sid=sid.substring(0,sid.length()-1);

            // Checked category ids, joined and trimmed the same way as the site ids.
            for(int i=0;i<MyApp.Categories_List.size();i++) {
                if (MyApp.Categories_List.get(i).itemChecked){
                    cid += MyApp.Categories_List.get(i).id + ",";
                }
            }


            if (cid.length() > 0)
                cid = cid.substring(0, cid.length() - 1);

            String endpoint="GetTagB";
            if(ntype!=1)
                endpoint="GetTagA";

            AsyncHttpPost httppost = new AsyncHttpPost(MyApp.BaseUrl+"app/"+endpoint+"/");
            // All fields are sent as strings: p page, gd group id, s search text, g site ids, c
            // category ids, r the value of MyApp.GetRcode and l lastdate.
            JSONObject json = new JSONObject();
            try {
                MyApp.Log("send p ",":"+page);
                json.put("p", "" + page);

                MyApp.Log("send gd ",":"+id);
                json.put("gd", "" + id);


                MyApp.Log("send s ",":"+filter);
                json.put("s", ""+filter);

                MyApp.Log("send g ",":"+sid);
                json.put("g", "" + sid);

                MyApp.Log("send c ",":"+cid);
                json.put("c", "" + cid);
                MyApp.Log("send r ",":"+ MyApp.GetRcode());
                json.put("r", "" + MyApp.GetRcode());
                MyApp.Log("send ld ",":"+lastdate);
                json.put("l", "" + lastdate);


                httppost.setBody(new com.koushikdutta.async.http.body.JSONObjectBody(json));
            } catch (JSONException ex) {
                MyApp.Log("error post", ex.toString());

            }

             pingtimer=System.currentTimeMillis();
            // Captured at send time; refreshOnline replaces newsadapter, so a mismatch marks the
            // answer as stale.
            final NewsAdapter requested = newsadapter;
            com.koushikdutta.async.http.AsyncHttpClient.getDefaultInstance().executeJSONArray(httppost, new com.koushikdutta.async.http.AsyncHttpClient.JSONArrayCallback() {
                @Override
                public void onCompleted(Exception e, AsyncHttpResponse response, JSONArray result) {
                    // An answer for a list that has been reloaded since (refreshOnline) is dropped.
                    if (requested != newsadapter) return;
                    if (e != null) {

                        MyApp.Log("Error news SyncServer 2", e.toString());
                        // The stored rows of this page are shown, which also ends the load.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyApp.ShowMsg("اتصال با سرور برقرار نمی باشد", 2000);
                                fetchDate();
                            }
                        });


                    } else {

                        MyApp.Log("ping", (System.currentTimeMillis() - pingtimer) + "");
                        MyApp.Log("result", result + "");
                        try {

                            // The answer is an array whose element 0 holds an array with the "ld"
                            // object and whose element 1 holds the news objects.
                            lastdate=result.getJSONArray(0).getJSONObject(0).getString("ld");
                            MyApp.Log("ld ", ":" + lastdate);

                            int size = result.getJSONArray(1).length();
                            MyApp.Log("size", ":" + size);

                            // The inserts of one answer are committed together when
                            // setTransactionSuccessful precedes endTransaction.
                            MyApp.db.database.beginTransaction();
                            for (int t = 0; t < size; t++) {
                                JSONObject item=result.getJSONArray(1).getJSONObject(t);
                                MyApp.db.InsNews2(item);

                            }

                            MyApp.db.database.setTransactionSuccessful();
                            MyApp.db.database.endTransaction();


                            // fetchDate touches views, so it is posted to the UI thread from the
                            // network callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fetchDate();
                                }
                            });

                        } catch (JSONException ex) {
                            MyApp.Log("error size 5", ex.toString());
                            // Ending without setTransactionSuccessful rolls back this answer's
                            // inserts; the stored rows are still shown.
                            if (MyApp.db.database.inTransaction()) MyApp.db.database.endTransaction();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fetchDate();
                                }
                            });
                        }
                    }
                }
            });
        }




    }



    private void fetchDate(){
        // Every load path ends here, so the pull-to-refresh spinner and loading text are cleared
        // whatever the result.
        mSwipeRefreshLayout.setRefreshing(false);
        textView_loading.setVisibility(View.GONE);
        // Slot 0 holds the site filter, 1 the categories, 3 the search and 4 the group;
        // MyApp.implode joins them with AND.
        String[] whereArray=new String[7];


        if(relativeLayout_Searchbox.getVisibility()==View.VISIBLE && searchbox.length()>0) {
            String search=searchbox.getText().toString().replace("'","''");
            whereArray[3]="(  nws_title like'%"+search+"%' OR nws_summary like'%"+search+"%' OR nws_body like'%"+search+"%' )";
        }


            int siteCount=0;
            MyApp.Log("size",":"+MyApp.Site_List.size());
            // Checked sites become an OR chain; ids 3 and 5 give " nws_sit_id =3 OR nws_sit_id
            // =5".
            for(int i=0;i<MyApp.Site_List.size();i++) {
                if(MyApp.Site_List.get(i).itemChecked){
                    if(siteCount==0)
                         whereArray[0]=" nws_sit_id ="+MyApp.Site_List.get(i).id;
                    else
                        whereArray[0]=whereArray[0]+" OR nws_sit_id ="+MyApp.Site_List.get(i).id;

                    siteCount++;
                }
            }
        if(siteCount==0)
            whereArray[0]="";


            int catCount=0;
        MyApp.Log("size",":"+MyApp.Categories_List.size());
        for(int i=0;i<MyApp.Categories_List.size();i++) {
            if(MyApp.Categories_List.get(i).itemChecked){
                if(catCount==0)
                    whereArray[1]=" nws_sct_id ="+MyApp.Categories_List.get(i).id;
                else
                    whereArray[1]=whereArray[1]+" OR nws_sct_id ="+MyApp.Categories_List.get(i).id;

                catCount++;
            }
        }
        if(catCount==0)
            whereArray[1]="";




        // Always set, so the WHERE clause below is never empty.
        whereArray[4]=" wrl_wgr_id = "+id;



        String where= MyApp.implode(whereArray," AND ");

        if(where.length()>0) {
            where = " WHERE (" + where + ")";
        }

        String sql ="";
            sql+= " "+where+" ORDER BY nws_date DESC ";

        // Reads the current page from the database, using lastdate2 as the cursor from earlier
        // pages.
        List<Object_rasad_news>  newst= MyApp.db.getNews(sql,page,1,lastdate2);

        MyApp.Log("fetchDate",":"+newst.size());

        //remove loading item
        if(loading) {
            newlist.remove(newlist.size() - 1);
            // After the removal newlist.size() equals the old last index, the placeholder's
            // position.
            newsadapter.notifyItemRemoved(newlist.size());
        }

        if(newst.size()==0){
            // With no rows, loading is cleared without setLoaded.
            loading=false;
        }
        else{


            if(newst.size()==0){
               page=page-1;
            }

            for(int i=0;i<newst.size();i++){
                if(newst.get(i).type){
                    // The last row with type true in this page sets the cursor for the next one.
                    lastdate2=newst.get(i).cdate;
                }
                newlist.add(newst.get(i));
                newsadapter.notifyItemInserted(newlist.size() - 1);
            }

            if(loading) {
                loading = false;
                // Lets the adapter report the next scroll to the end.
                newsadapter.setLoaded();
            }
        }


    }






    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 5 also refills the filter lists; any result, including codes 1 and 2 and a cancel,
        // reloads from page 0.
        if (requestCode == 5) {
            FillFilter();
        }

        refreshOnline();
    }


    private void hideVirturalKeyboard() {
        View view = this.getCurrentFocus();
        // Only an EditText with focus has its window token used to close the keyboard; otherwise
        // nothing happens.
        if (view != null && (view instanceof EditText)) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
