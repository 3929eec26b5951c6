/*
 * Shows a paged, filterable news list in a RecyclerView, where each page is fetched from the
 * server, stored in the local database and then read back from there for display. The news type
 * ntype, with sid and date, comes from the launching intent and decides which filter buttons
 * appear, which picker activities they open, and how both the POST body and the local SQL query
 * are built. refreshOnline resets the paging state and swaps in a fresh adapter. LoadNews advances
 * page and posts the request, and each answer for the current adapter ends, after any retries, in
 * fetchDate, which queries the stored rows for that page and appends them. Filter choices live in
 * the shared MyApp.Site_List and MyApp.Categories_List, whose itemChecked flags both LoadNews and
 * fetchDate read.
 */
package ir.beltera.rasad.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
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
import com.google.firebase.analytics.FirebaseAnalytics;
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

/**
 * Paging state is shared between the load-more path and the reload path: page counts requests from
 * 0, loading marks a placeholder row at the end of newlist, lastdate is the server's cursor and
 * lastdate2 the local one, and refreshOnline resets all of them together.
 */
public class FaList extends BaseActivity {
    public RecyclerView ls1;
    public TextView textView_loading;
    public NewsAdapter newsadapter;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public EditText searchbox;
    public RelativeLayout relativeLayout_Searchbox;
    private Handler mHandler;
    /**
     * Zero-based page index. A reload sets it to -1 because LoadNews increments it before use, so
     * the first request asks for page 0.
     */
    public int page;
    /**
     * Site id from the intent. Only ntype 8 uses it, as the g value sent to the server and as the
     * single site in the local query.
     */
    public int sid;
    /**
     * Counts consecutive failed requests and is reset to 0 only when an answer is accepted. Once
     * it passes MyApp.ReTryConnect, later failures go straight to the stored rows until a request
     * succeeds.
     */
    public int retry = 0;
    /**
     * Time the last request was sent, used only to log the round trip in milliseconds.
     */
    public long pingtimer = 0;
    /**
     * True while a load-more is pending and a null placeholder sits at the end of newlist.
     * fetchDate removes that last row only when this is set, so the flag must stay in step with
     * the row.
     */
    public boolean loading = false;
    /**
     * Cursor taken from the ld field of each accepted answer and sent back as l with the next
     * request.
     */
    public String lastdate = "";
    public String lastdate2 = "";
    /**
     * News type from the intent, left at 0 if the extra is missing or not a number. -1 is the
     * custom feed, 1 shows rows flagged nws_special or nws_special2, 8 shows one site for one day,
     * and 9 and 14 treat Site_List entries as groups.
     */
    public int ntype = 0;
    /**
     * Day from the intent. When it is non-empty, LoadNews asks the server for that day only, and
     * ntype 8 also limits stored rows to it.
     */
    public String date = "";
    /**
     * SQL fragment holding the group choice returned for request 28. It is passed to
     * CategorieFilter as ExWhere, so that picker offers only categories of the chosen groups.
     */
    public String WhereGroup = "";
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Finishes whichever activity was last stored in myContext; onCreate stores this one there.
     */
    public static void Done(){((Activity)myContext).finish();}
    /**
     * Rebuilds both filter lists, ticks the category whose id matches, then reloads the list so
     * the choice takes effect at once. If no category has that id, the loop ticks nothing.
     */
    public void FilterTelegram(int id){
        MyApp.Log("Filter"  , ":" + id);
        MyApp.Categories_List.clear();
        // The custom feed (-1) spans every category, as in FillFilter.
        MyApp.Categories_List=MyApp.db.getSubCategories(ntype==-1 ? " WHERE sct_id!=32 " : " WHERE sct_id!=32 AND sct_mct_id="+ntype , ntype);
        MyApp.Site_List.clear();
        MyApp.Site_List=MyApp.db.getSiteInCategores(ntype , "");
        for (int i=0 ; i<MyApp.Categories_List.size()  ; i++) {
            if(MyApp.Categories_List.get(i).id==id) MyApp.Categories_List.get(i).itemChecked=true;
        }
        refreshOnline();
    }
    /**
     * Rebuilds Categories_List for the current ntype, always without category 32. Only the custom
     * feed (-1) drops the sct_mct_id condition; both other branches build the same query.
     */
    public void FillFilter(){
        MyApp.Categories_List.clear();
        if(ntype>1) MyApp.Categories_List=MyApp.db.getSubCategories(" WHERE sct_id!=32 AND sct_mct_id="+ntype , ntype);
        else if(ntype==-1) MyApp.Categories_List=MyApp.db.getSubCategories(" WHERE sct_id!=32 ", ntype);
        else MyApp.Categories_List=MyApp.db.getSubCategories(" WHERE sct_id!=32 AND sct_mct_id="+ntype , ntype);
        // ntype 8 takes its site from sid rather than Site_List, so the site list is left as it
        // is.
        if(ntype!=8){
            MyApp.Site_List.clear();
            MyApp.Site_List=MyApp.db.getSiteInCategores(ntype , "");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ly_news_main);

        getSupportActionBar().setDisplayOptions ( ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.ly_actionbar);
        // The action bar shows only the custom layout, and v is its root, used below to find the
        // search box and the menu, search and back buttons.
        View v = getSupportActionBar ().getCustomView ();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Stored for the static Done().
        myContext = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // This replaces the default handler for every thread in the process, not only this
        // activity. The handler passes the throwable to FirebaseCrash, then on to the system's
        // handler.
        Thread.setDefaultUncaughtExceptionHandler (new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread thread, Throwable e)
            {
                FirebaseCrash.report(e);
                MyApp.PassOnCrash(thread, e);
            }
        });
        initNavRight();
        mHandler = new Handler();
        // A missing or non-numeric extra throws and skips the rest of this block. A bad ntype
        // leaves ntype, sid and date at their defaults, and a bad sid leaves sid and date. The
        // exception is ignored.
        try{
            Intent intent = getIntent();
            ntype =Integer.parseInt(intent.getStringExtra("ntype"));
            sid = Integer.parseInt(intent.getStringExtra("sid"));
            date = intent.getStringExtra("date");
        }catch (Exception e){}
        MyApp.Log("ntype", sid + ":" + ntype);
        searchbox = (EditText)v.findViewById(R.id.editText_actionbar_search);
        relativeLayout_Searchbox = (RelativeLayout)v.findViewById(R.id.relativeLayout_Searchbox);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads the list from page 0.
                page = -1;
                lastdate = "";
                lastdate2 = "";
                refreshOnline();
            }
        });
        v.findViewById(R.id.imageButton_Menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });
        // OnlineCheck at 0 or below shows a five-second offline notice. Loading still goes on, and
        // LoadNews then reads only stored rows.
        if(MyApp.OnlineCheck<=0) MyApp.ShowMsg("اتصال شما به اینترنت برقرار نمی باشد؛ لطفا WiFi یا داده تلفن همراه خود را روشن نمایید..."  ,  5000);
        textView_loading = (TextView)findViewById(R.id.textView_loading);
        hideVirturalKeyboard();
        ls1 = (RecyclerView)findViewById(R.id.recycleView);
        // Insert, remove, move and change animations each run for 1000 ms, so rows appended by
        // fetchDate animate in slowly.
        ls1.getItemAnimator().setAddDuration(1000);
        ls1.getItemAnimator().setRemoveDuration(1000);
        ls1.getItemAnimator().setMoveDuration(1000);
        ls1.getItemAnimator().setChangeDuration(1000);
        ls1.setLayoutManager(new LinearLayoutManager(this));
        page = -1;
        lastdate = "";
        // The filter lists must be filled before the first load, because LoadNews and fetchDate
        // read their itemChecked flags.
        FillFilter();
        MyApp.Log("Site_List", ":" + MyApp.Site_List.size());
        // An empty custom feed has nothing to load, so the text explains how to pick sources
        // instead of asking the user to wait; fetchDate keeps it visible in this case.
        if(ntype==-1 && MyApp.Site_List.size()==0) textView_loading.setText("شما می توانید با انتخاب از میان صدها منبع موجود در برنامه، با انتخاب منابع خبری و گروه های مورد نیاز خود، یک خبرگزاری اختصاصی برای خود تشکیل دهید. برای انجام این کار کافی است بر روی کلید «انتخاب گروه های خبری» در بالا کلیک کرده و منابع مورد نیاز خود را انتخاب نمایید.");
        else textView_loading.setText("لطفا چند لحظه صبر کنید...");
        refreshOnline();
        // Fades the search bar in or out over 300 ms. MoveObject also switches its visibility,
        // which LoadNews and fetchDate check before using the search text.
        v.findViewById(R.id.imageButton_Search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(relativeLayout_Searchbox.getVisibility()==View.GONE) MoveObject(relativeLayout_Searchbox, "alpha", 0, 1, 300);
                else MoveObject(relativeLayout_Searchbox, "alpha", 1, 0, 300);
            }
        });
        v.findViewById(R.id.imageButton_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A typed term takes effect when the box loses focus, which reloads the list with it.
        searchbox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) refreshOnline();
            }
        });

        // ntype 14 tiles the bktelegram drawable in both directions behind the list.
        if(ntype==14){
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bktelegram);
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            LinearLayout view = new LinearLayout(this);
            ls1.setBackgroundDrawable(drawable);
        }

        // ntype 1 has no filters, which is also why the filter listeners below do nothing when
        // ntype is 1.
        if(ntype==1) ((LinearLayout)findViewById(R.id.LinearLayout_filter)).setVisibility(View.GONE);
        // Each filter button starts an activity for a result. Code 1 opens CategorieFilter, 2
        // opens SiteFilter, 28 opens SiteFilter for groups, 5 opens CustomNewsMake and 10 opens
        // TrendList. onActivityResult reloads the list for every one of them.
        if(ntype!=8 && ntype!=14) {
            if(ntype==9 || ntype==10) ((TextView) findViewById(R.id.TextViewf1)).setText("انتخاب کاربر");
            final LinearLayout LinearLayoutext = (LinearLayout)findViewById(R.id.LinearLayoutext);
            LinearLayoutext.setVisibility(View.GONE);
            // The custom feed gets an extra row whose button opens CustomNewsMake; its result
            // (code 5) refills both filter lists before the reload.
            if(ntype==-1) {
                LinearLayoutext.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) LinearLayoutext.getLayoutParams();
                params.setMargins(0, 0, 0, 10);
                LinearLayoutext.setLayoutParams(params);
                LinearLayoutext.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.myTextView1)).setText("انتخاب گروه های خبری");
                ((ImageButton) findViewById(R.id.imageButton3)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(FaList.this, CustomNewsMake.class);
                        startActivityForResult(intent, 5);
                    }
                });
            }
            // ntype 9 adds a trends button, and its first filter picks groups (code 28), which in
            // turn narrows the categories CategorieFilter offers through WhereGroup.
            if(ntype==9) {
                LinearLayoutext.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) LinearLayoutext.getLayoutParams();
                params.setMargins(0, 0, 0, 10);
                LinearLayoutext.setLayoutParams(params);
                LinearLayoutext.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.myTextView1)).setText("مشاهده ترند های برتر");
                ((ImageButton) findViewById(R.id.imageButton3)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(FaList.this, TrendList.class);
                        startActivityForResult(intent, 10);
                    }
                });
                ((TextView) findViewById(R.id.TextViewf2)).setText("گروه ها");
                ((ImageButton) findViewById(R.id.imageButton1)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ntype != 1) {
                            Intent intent = new Intent(FaList.this, SiteFilter.class);
                            intent.putExtra("ntype", "" + ntype);
                            startActivityForResult(intent, 28);
                        }
                    }
                });
                ((ImageButton) findViewById(R.id.imageButton2)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ntype != 1) {
                            Intent intent = new Intent(FaList.this, CategorieFilter.class);
                            intent.putExtra("ntype", "" + ntype);
                            intent.putExtra("ExWhere", "" + WhereGroup);
                            startActivityForResult(intent, 1);
                        }
                    }
                });
            }
            else {
                ((ImageButton) findViewById(R.id.imageButton2)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ntype != 1) {
                            Intent intent = new Intent(FaList.this, CategorieFilter.class);
                            intent.putExtra("ntype", "" + ntype);
                            intent.putExtra("ExWhere", "" + WhereGroup);
                            startActivityForResult(intent, 1);
                        }
                    }
                });
                ((ImageButton) findViewById(R.id.imageButton1)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ntype != 1) {
                            // All other types pick sites directly with code 2, which needs no work
                            // in onActivityResult beyond the reload. The ntype != 1 check keeps
                            // both buttons inert for the special list.
                            Intent intent = new Intent(FaList.this, SiteFilter.class);
                            intent.putExtra("ntype", "" + ntype);
                            startActivityForResult(intent, 2);
                        }
                    }
                });
            }
        }
        else {
            // ntype 14 hides the extra row and uses the same group picker (code 28) as ntype 9,
            // and its category picker also receives WhereGroup.
            if(ntype==14){
                ((LinearLayout) findViewById(R.id.LinearLayoutext)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.TextViewf1)).setText("کانال ها");
                ((ImageButton) findViewById(R.id.imageButton2)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(FaList.this, CategorieFilter.class);
                        intent.putExtra("ntype", "" + ntype);
                        intent.putExtra("ExWhere", "" + WhereGroup);
                        startActivityForResult(intent, 1);
                    }
                });
                ((TextView) findViewById(R.id.TextViewf2)).setText("گروه ها");
                ((ImageButton) findViewById(R.id.imageButton1)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ntype != 1) {
                            Intent intent = new Intent(FaList.this, SiteFilter.class);
                            intent.putExtra("ntype", "" + ntype);
                            startActivityForResult(intent, 28);
                        }
                    }
                });
            }
            else {
                ((RelativeLayout) findViewById(R.id.RelativeLayoutext0)).setVisibility(View.GONE);
                // ntype 8 covers a single site, so the site and category filter row is hidden.
                // Only a category picker remains, limited by ExWhere to exclude category 32
                // instead of by WhereGroup.
                LinearLayout LinearLayoutext = (LinearLayout) findViewById(R.id.LinearLayoutext);
                LinearLayoutext.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) LinearLayoutext.getLayoutParams();
                params.setMargins(0, 10, 0, 10);
                LinearLayoutext.setLayoutParams(params);
                ((TextView) findViewById(R.id.myTextView1)).setText("گروه های خبری");
                ((ImageButton) findViewById(R.id.imageButton3)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(FaList.this, CategorieFilter.class);
                        intent.putExtra("ntype", "" + ntype);
                        intent.putExtra("ExWhere", " AND sct_id!=32 ");
                        startActivityForResult(intent, 1);
                    }
                });
            }
        }
    }

    /**
     * Starts the list over: empties newlist, gives the RecyclerView a new adapter and loads page
     * 0. Each request keeps a reference to the adapter that was current when it was sent, so the
     * new adapter object also marks older pending answers as stale.
     */
    public void refreshOnline()
    {
        MyApp.Log("FaList", "refreshOnline");
        newlist.clear();
        newsadapter = new NewsAdapter(FaList.this , newlist, ls1 , 0);
        ls1.setAdapter(newsadapter);
        newsadapter.setOnLoadMoreListener(new NewsAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The adapter calls this when scrolling nears the end. A second call while a page
                // is pending only logs, so at most one load-more is in flight.
                if(!loading) isScrollCompleted();
                else MyApp.Log("isScrollCompleted", ":loading=" + loading );
            }
        });
        // Resetting page, lastdate and lastdate2 makes LoadNews start again from page 0, with the
        // first day header shown again.
        page = -1;
        lastdate = "";
        lastdate2 = "";
        // A load-more still in flight lost its placeholder row with the cleared list.
        loading = false;
        LoadNews();
    }
    //region animation
    private void MoveObject(final Object target, String property, float v1, final float v2, int time) {
        // Animates any float property of the target. For alpha the target must be a
        // RelativeLayout: it becomes VISIBLE as a fade-in (end value 1) starts and GONE after a
        // fade-out (end value 0) ends, so a hidden bar takes no space and reads as closed
        // elsewhere.
        ObjectAnimator mover = ObjectAnimator.ofFloat(target, property, v1, v2);
        if(property.equals("alpha")) {
            mover.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (v2 == 1) ((RelativeLayout) target).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (v2 == 0) ((RelativeLayout) target).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        mover.setDuration(time);
        mover.start();
    }
    //endregion
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after the back handling so the slide-right transition replaces the default exit
        // animation.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
    /**
     * Appends a null row as the placeholder and notifies the adapter, then sets loading before
     * calling LoadNews, so fetchDate knows to remove that last row first.
     */
    private void isScrollCompleted() {
        MyApp.Log("isScrollCompleted", ":call");
        newlist.add(null);
        newsadapter.notifyItemInserted(newlist.size() - 1);
        loading = true;
        LoadNews();
    }

    //region control
    public void LoadNews() {
        // page is advanced before anything else, so a reload that set it to -1 asks for page 0;
        // the retry path undoes this with page-- before calling again.
        page++;
        MyApp.Log("LoadNews", ":page:" + page);
        // Offline, no request is sent and the page comes only from rows already stored.
        if (MyApp.OnlineCheck < 1) {
            fetchDate();
        } else {
            String s = "";
            // The search text is used only while the search bar is shown.
            if (relativeLayout_Searchbox.getVisibility() == View.VISIBLE && searchbox.length() > 0) {
                s = searchbox.getText().toString();
            }
            String gids = "";
            String cids = "";
            // ntype 1 sends empty g and c. ntype 8 sends sid alone as g.
            if (ntype != 1) {
                if (ntype != 8) {
                    boolean checked=false;
                    // Builds a comma list of checked site ids; for example, sites 3 and 7 ticked
                    // give "3,7" once the trailing comma is cut.
                    for (int i = 0; i < MyApp.Site_List.size(); i++) {
                        if (MyApp.Site_List.get(i).itemChecked) {
                            gids += MyApp.Site_List.get(i).id + ",";
                            checked=true;
                        }
                    }
                    MyApp.Log("site ntype", ":" + ntype);
                    // For the custom feed, no ticks means every listed site is sent, so an
                    // untouched feed still covers all of its sources.
                    if (ntype == -1) {
                        MyApp.Log("site c1", ":" + checked);
                        if (!checked) for (int i = 0; i < MyApp.Site_List.size(); i++) {
                            gids += MyApp.Site_List.get(i).id + ",";
                        }
                    }
                    MyApp.Log("site gids", ":" + gids);
                    if (gids.length() > 0) {
                        gids = gids.substring(0, gids.length() - 1);
                    }
                }
                else gids = "" + sid;
                boolean found = false;
                for (int i = 0; i < MyApp.Categories_List.size(); i++) {
                    if (MyApp.Categories_List.get(i).itemChecked) {
                        cids += MyApp.Categories_List.get(i).id + ",";
                        found = true;
                    }
                }
                // Categories follow the same rule: an untouched custom feed sends every listed
                // category.
                if (ntype == -1 && !found) {
                    for (int i = 0; i < MyApp.Categories_List.size(); i++) {
                        cids += MyApp.Categories_List.get(i).id + ",";
                    }
                }
                if (cids.length() > 0) {
                    cids = cids.substring(0, cids.length() - 1);
                }
            }
            // The body is a JSON object of strings: p page, mc type, s search, ds and de date
            // range, g sites, c categories, r from MyApp.GetRcode(), and l the cursor lastdate.
            AsyncHttpPost request = new AsyncHttpPost(MyApp.BaseUrl + "app/news2/");
            JSONObject params = new JSONObject();
            try {
                MyApp.Log("send p ", ":" + page);
                params.put("p", page + "");
                MyApp.Log("send mc ", ":" + ntype);
                params.put("mc", ntype + "");
                MyApp.Log("send s ", ":" + s);
                params.put("s", s + "");
                MyApp.Log("send d ", ":" + date);
                // With a day set, the range covers that whole day. Otherwise a 1900 to 2900 range
                // puts no practical limit on dates.
                if (date != null && !date.equals("") && date != "") {
                    params.put("ds", date + "T00:00:00");
                    params.put("de", date + "T23:59:59");
                    MyApp.Log("send ds2 ", date + "T00:00:00" + ":" + date + "T23:59:59");
                } else {
                    MyApp.Log("send ds ", "1900-01-01T00:00:00" + ":" + "2900-01-01T23:59:59");
                    params.put("ds", "1900-01-01T00:00:00");
                    params.put("de", "2900-01-01T23:59:59");
                }
                MyApp.Log("send g ", ":" + gids);
                params.put("g", gids + "");
                MyApp.Log("send c ", ":" + cids);
                params.put("c", cids + "");
                MyApp.Log("send r ", ":" + MyApp.GetRcode());
                params.put("r", MyApp.GetRcode() + "");
                MyApp.Log("send ld ", ":" + lastdate);
                params.put("l", lastdate + "");
                request.setBody(new com.koushikdutta.async.http.body.JSONObjectBody(params));
            } catch (JSONException e) {
                MyApp.Log("error post", e.toString());
            }
            pingtimer = System.currentTimeMillis();
            // Captured so the callback can tell whether the list was reloaded while this request
            // was pending.
            final NewsAdapter requested = newsadapter;
            com.koushikdutta.async.http.AsyncHttpClient.getDefaultInstance().executeJSONArray(request, new com.koushikdutta.async.http.AsyncHttpClient.JSONArrayCallback() {
                @Override
                public void onCompleted(Exception error, AsyncHttpResponse response, JSONArray result) {
                    // An answer for a list that has been reloaded since (refreshOnline) is dropped.
                    if (requested != newsadapter) return;
                    // An answer counts only when there is no error and MyApp.CheckString accepts
                    // its text.
                    if (error == null && MyApp.CheckString(result.toString())) {
                        retry = 0;
                        MyApp.Log("ping", System.currentTimeMillis() - pingtimer + "");
                        MyApp.Log("result", result + "");
                        try {
                            // Expected shape: element 0 is an array whose first object carries ld,
                            // the next cursor; element 1 is the array of news objects to store.
                            lastdate = result.getJSONArray(0).getJSONObject(0).getString("ld");
                            MyApp.Log("ld ", ":" + lastdate);
                            int size = result.getJSONArray(1).length();
                            MyApp.Log("size", ":" + size);
                            // All rows of the page are inserted in one transaction. If anything
                            // throws, the catch ends it without setTransactionSuccessful. The
                            // catch may run before the transaction begins, when reading ld fails,
                            // so it ends one only if one is open.
                            MyApp.db.database.beginTransaction();
                            for (int i = 0; i < size; i++) {
                                JSONObject jo = result.getJSONArray(1).getJSONObject(i);
                                MyApp.db.InsNews(jo);
                            }
                            MyApp.db.database.setTransactionSuccessful();
                            MyApp.db.database.endTransaction();
                            // fetchDate changes views, so it is posted to the UI thread. It runs
                            // even when parsing fails and then shows whatever is already stored.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fetchDate();
                                }
                            });
                        } catch (Exception e) {
                            MyApp.Log("error size 5", e.toString());
                            if (MyApp.db.database.inTransaction()) MyApp.db.database.endTransaction();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fetchDate();
                                }
                            });
                        }
                    } else {
                        MyApp.Log("Error news SyncServer 2", "retry:" + retry + "|" + String.valueOf(error));
                        // If MyApp.ReTryConnect were 3, failures seen with retry 0 to 3 are resent
                        // and the one seen with retry 4 gives up, so the page is requested five
                        // times in all.
                        if (retry > MyApp.ReTryConnect) {
                            // The stored rows of this page are shown, which also ends the load.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyApp.ShowMsg("اتصال با سرور برقرار نمی باشد" , 2000);
                                    fetchDate();
                                }
                            });
                        } else {
                            // page-- cancels the increment LoadNews is about to make, so the same
                            // page is asked for again.
                            page--;
                            retry++;
                            MyApp.Log("Error news SyncServer 2", "Reload");
                            LoadNews();
                        }
                    }
                }
            });
        }
    }
    /**
     * Reads one page of stored news for the current filters and appends it to newlist. It first
     * stops the refresh spinner and hides the wait text, except for an empty custom feed, whose
     * help text must stay.
     */
    private void fetchDate() {
        mSwipeRefreshLayout.setRefreshing(false);
        textView_loading.setVisibility(View.GONE);
        if(ntype==-1 && MyApp.Site_List.size()==0) textView_loading.setVisibility(View.VISIBLE);
        // Seven slots, each holding one condition, are joined with AND below: 0 sites or groups, 1
        // categories, 3 search, 4 type, 5 day range, 6 category exclusion. Slot 2 is never filled
        // here.
        String[] where = new String[7];
        if(relativeLayout_Searchbox.getVisibility() == View.VISIBLE && searchbox.length() >0) {
            // quotes are doubled so the search text stays inside the SQL literal
            String term = searchbox.getText().toString().replace("'", "''");
            where[3] = "(  nws_title like'%" + term + "%' OR nws_summary like'%" + term + "%' OR nws_body like'%" + term + "%' )";
        }
        // Types 9 and 14 build their site and category conditions below using groups, and type 1
        // uses none.
        if(ntype!=1 && ntype!=14 && ntype!=9) {
            if (ntype != 8) {
                MyApp.Log("size", ":" + MyApp.Site_List.size());
                int f = 0;
                // Sites 3 and 7 ticked give " nws_sit_id =3 OR nws_sit_id =7", and none ticked
                // leaves the slot empty. Unlike LoadNews, an untouched custom feed gets no site
                // condition here and relies on the myrobot join instead.
                for (int i = 0; i < MyApp.Site_List.size(); i++) {
                    if (MyApp.Site_List.get(i).itemChecked) {
                        if (f == 0)
                            where[0] = " nws_sit_id =" + MyApp.Site_List.get(i).id;
                        else where[0] += " OR nws_sit_id =" + MyApp.Site_List.get(i).id;
                        f++;
                    }
                }
                if (f == 0) where[0] = "";
            } else {where[0] = " nws_sit_id =" + sid;
                // ntype 8 uses the single site sid, limited to the intent's day and without
                // category 32; day is escaped the same way as the search term.
                String day = String.valueOf(date).replace("'", "''");
                where[5] = " nws_date >='" + day + "T00:00:00' AND nws_date <= '" + day + "T23:59:59'";
                where[6] = " nws_sct_id !=32 ";
            }
            MyApp.Log("size", ":" + MyApp.Categories_List.size());
            int f = 0;
            for (int i = 0; i < MyApp.Categories_List.size(); i++) {
                if (MyApp.Categories_List.get(i).itemChecked) {
                    if (f == 0)
                        where[1] = " nws_sct_id =" + MyApp.Categories_List.get(i).id;
                    else where[1] += " OR nws_sct_id =" + MyApp.Categories_List.get(i).id;
                    f++;
                }
            }
            if (f == 0) where[1] = "";
        }

        // Join stays empty except for the custom feed, whose rows are limited by an inner join to
        // the site and category pairs in myrobot.
        String Join="";
        if (ntype == 1) {
            where[4] = " nws_special=1 OR nws_special2=1 ";
        } else if(ntype == 14 || ntype == 9) {
            // For 9 and 14, Site_List entries are groups matched on sct_scg_id, and the type is
            // also pinned with mct_id.
            MyApp.Log("size", ":" + MyApp.Site_List.size());
            int f = 0;
            for (int i = 0; i < MyApp.Site_List.size(); i++) {
                if (MyApp.Site_List.get(i).itemChecked) {
                    if (f == 0) where[0] = " sct_scg_id =" + MyApp.Site_List.get(i).id;
                    else where[0] += " OR sct_scg_id =" + MyApp.Site_List.get(i).id;
                    f++;
                }
            }
            if (f == 0) where[0] = "";

            MyApp.Log("size", ":" + MyApp.Categories_List.size());
            f = 0;
            for (int i = 0; i < MyApp.Categories_List.size(); i++) {
                if (MyApp.Categories_List.get(i).itemChecked) {
                    if (f == 0) where[1] = " nws_sct_id =" + MyApp.Categories_List.get(i).id;
                    else where[1] += " OR nws_sct_id =" + MyApp.Categories_List.get(i).id;
                    f++;
                }
            }
            if (f == 0) where[1] = "";
            where[4] = " mct_id=" + ntype + " ";
        }
        else if(ntype!=-1) where[4] = " mct_id=" + ntype + " ";
        else {
            Join=" join myrobot on rob_sct_id=nws_sct_id and rob_sit_id=nws_sit_id ";
        }

        // The slots are joined with AND by MyApp.implode, and the result is wrapped in one pair of
        // parentheses after WHERE.
        String whereClause = MyApp.implode(where, " AND ");
        if (whereClause.length() > 0) whereClause=" WHERE ("+whereClause+")";
        // lastdate2 is the cdate of the last row with type set. It is passed along with the page
        // number and is cleared whenever the list reloads.
        List<Object_rasad_news> rows = MyApp.db.getNews(Join+" "+whereClause + " ORDER BY nws_date DESC "  ,page,  0 ,lastdate2);
        MyApp.Log("fetchDate", "" + page + ":" + rows.size());
        // An empty first page shows a nothing-to-show text. The custom feed is excluded, so it
        // keeps the state set at the top of this method.
        if (ntype != -1 && rows.size() == 0 && page == 0) {
            textView_loading.setVisibility(View.VISIBLE);
            textView_loading.setText("موردی برای نمایش وجود ندارد");
        }
        // The null placeholder added by isScrollCompleted is still the last element, so it is
        // removed before any new row is added.
        if (loading) {
            newlist.remove(newlist.size() - 1);
            newsadapter.notifyItemRemoved(newlist.size());
        }
        // An empty page only clears loading; setLoaded is called only after rows have been added.
        if (rows.size() == 0) {
            loading = false;
        }
        else {
            if(rows.size()==0) page--;
            // Each row is notified on its own, so every new row gets the 1000 ms insert animation
            // set in onCreate.
            for (int i = 0; i < rows.size(); i++) {
                if(rows.get(i).type) lastdate2=rows.get(i).cdate;
                newlist.add(rows.get(i));
                newsadapter.notifyItemInserted(newlist.size() - 1);
            }
            // Only a load-more calls setLoaded; a reload and the first page never set loading.
            if (loading) {
                loading = false;
                newsadapter.setLoaded();
            }
        }
    }
    /**
     * The adapter's backing list: news rows, plus one trailing null during a load-more.
     * refreshOnline clears it in place and hands the same list to each new adapter.
     */
    public List<Object_rasad_news> newlist = new ArrayList<Object_rasad_news>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request code and every resultCode, including a cancelled picker, and
        // always ends by reloading the list.
        MyApp.Log("resultCode", requestCode + ":" + resultCode);
        switch (requestCode) {
            // Rebuilds WhereGroup from the ticked group entries, then reloads categories limited
            // to those groups. For example, groups 4 and 6 give " AND ( sct_scg_id =4 OR
            // sct_scg_id =6) ".
            case 28:
                WhereGroup="";
                int f = 0;
                for (int i = 0; i < MyApp.Site_List.size(); i++) {
                    if (MyApp.Site_List.get(i).itemChecked) {
                        if (f == 0)
                            WhereGroup= " sct_scg_id =" + MyApp.Site_List.get(i).id;
                        else WhereGroup+= " OR sct_scg_id =" + MyApp.Site_List.get(i).id;
                        f++;
                    }
                }
                if(WhereGroup!="") WhereGroup=" AND ("+WhereGroup+") ";
                MyApp.Log("WhereGroup",":"+WhereGroup);
                MyApp.Categories_List=MyApp.db.getSubCategories(" WHERE sct_id!=32 AND sct_mct_id="+ntype+WhereGroup , ntype);
                break;
        }
        // After CustomNewsMake (code 5), both filter lists are rebuilt from the database before
        // the reload.
        if(requestCode==5) FillFilter();
        // The wait or help text is shown again, and fetchDate hides it when the reloaded page
        // arrives.
        textView_loading.setVisibility(View.VISIBLE);
        if(ntype==-1 && MyApp.Site_List.size()==0) textView_loading.setText("شما می توانید با انتخاب از میان صدها منبع موجود در برنامه، با انتخاب منابع خبری و گروه های مورد نیاز خود، یک خبرگزاری اختصاصی برای خود تشکیل دهید. برای انجام این کار کافی است بر روی کلید «انتخاب گروه های خبری» در بالا کلیک کرده و منابع مورد نیاز خود را انتخاب نمایید.");
        else textView_loading.setText("لطفا چند لحظه صبر کنید...");
        refreshOnline();
    }

    /**
     * Hides the soft keyboard only if the focused view is an EditText; with no focused view it
     * does nothing.
     */
    private void hideVirturalKeyboard() {
        View view = getCurrentFocus();
        if (view != null && (view instanceof EditText)) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    //endregion
}
