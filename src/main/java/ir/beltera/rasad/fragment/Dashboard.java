/*
 * Lists dashboard news from MyApp.db.getDashboardNews in a RecyclerView, with a search box in a
 * custom action bar that filters on title, summary and body. refresh decides whether to filter
 * from the search box's visibility. For that reason, the fade listener in MoveObject calls refresh
 * only after setting visibility: at the start of a fade-in and at the end of a fade-out. Text
 * edits and any returning activity also call refresh, which replaces the static newlist and
 * newsadapter. The static myContext, active and Done expose the latest instance to other code.
 */
package ir.beltera.rasad.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.adapter.NewsAdapter;
import ir.beltera.rasad.object.Object_rasad_news;

import java.util.List;

public class Dashboard extends AppCompatActivity {
    /**
     * Being static, the adapter and list from the most recent refresh are reachable without an
     * instance, and whichever instance refreshes last replaces them.
     */
    public static NewsAdapter newsadapter;
    /**
     * True from onStart until onDestroy, shared by every instance.
     */
    public static boolean active=false;
    public RecyclerView ls1;
    public static Context myContext;
    public  EditText searchbox;
    public  RelativeLayout relativeLayout_Searchbox;
    public static List<Object_rasad_news> newlist;
    /**
     * Finishes the instance that the latest onCreate stored in myContext.
     */
    public static void Done(){((Activity)myContext).finish();}
    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;
    @Override
    public void onStart()
    {
        super.onStart();
        active = true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        active = false;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_dashboard);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        myContext=this;
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        // Replaces the process-wide default handler. Every uncaught exception goes to
        // FirebaseCrash, then on to the system's handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                FirebaseCrash .report(throwable);
                MyApp.PassOnCrash(thread, throwable);
            }
        });
        // show the custom action bar view
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.ly_actionbar);
        View actionBarView = getSupportActionBar().getCustomView();
        ImageButton imageButton_back=(ImageButton)actionBarView.findViewById(R.id.imageButton_back);
        imageButton_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchbox=(EditText)actionBarView.findViewById(R.id.editText_actionbar_search);
        relativeLayout_Searchbox=(RelativeLayout)actionBarView.findViewById(R.id.relativeLayout_Searchbox);
        ls1 = (RecyclerView)findViewById(R.id.recycleView);
        ls1.getItemAnimator().setAddDuration(1000);
        ls1.getItemAnimator().setRemoveDuration(1000);
        ls1.getItemAnimator().setMoveDuration(1000);
        ls1.getItemAnimator().setChangeDuration(1000);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        ls1.setLayoutManager(layoutManager);
        // Looks up the same view ID as the field above; the click listener uses this final local.
        final RelativeLayout relativeLayout_Searchbox=(RelativeLayout)actionBarView.findViewById(R.id.relativeLayout_Searchbox);
        final ImageButton imageButton_Search=(ImageButton)actionBarView.findViewById(R.id.imageButton_Search);
        imageButton_Search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // GONE is set only when a fade-out ends, so a box that is partway through fading
                // out still counts as visible here.
                if(relativeLayout_Searchbox.getVisibility()== View.GONE){
                    MoveObject(relativeLayout_Searchbox, "alpha", 0, 1, 300);
                }else{
                    MoveObject(relativeLayout_Searchbox,"alpha", 1, 0, 300);
                }
            }
        });
        // Refreshes after each edit; while the box is hidden, the text is ignored.
        searchbox.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                refresh();
            }
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,int before, int count) {

            }
        });
        refresh();
    }
    /**
     * Builds an optional filter from the search box and reloads the list. Where has one slot; when
     * the box is hidden or empty it stays null, and MyApp.implode decides what that yields.
     */
    public void refresh(){
        String[] Where=new String[1];
        if(relativeLayout_Searchbox.getVisibility()==View.VISIBLE){
            if(searchbox.length()>0) {
                // quotes are doubled so the text stays inside the SQL literal
                String text=searchbox.getText().toString().replace("'", "''");
                // For example, text "it's" becomes "it''s", giving "(  nws_title like'%it''s%' OR
                // nws_summary like'%it''s%' OR nws_body like'%it''s%' )".
                Where[0]="(  nws_title like'%"+text+"%' OR nws_summary like'%"+text+"%' OR nws_body like'%"+text+"%' )";
            }
        }
        String Wheref=MyApp.implode(Where," AND ");
        // The keyword is added only when there is a condition, so an empty result queries all
        // dashboard news.
        if(Wheref.length()>0)Wheref=" WHERE "+Wheref;
        MyApp.Log("Wheref",":"+Wheref);
        newlist = MyApp.db.getDashboardNews(Wheref);
        newsadapter=new NewsAdapter(this,newlist,ls1,0);
        ls1.setAdapter(newsadapter);
    }
    /**
     * Animates the named float property of view from first to after over duration milliseconds.
     * For "alpha" the view must be a RelativeLayout, since the listener casts it.
     */
    private void MoveObject(Object view,String param,float first,float after,int duration){
        final Object V=view;
        final float startY=first;
        final float EndY=after;
        ObjectAnimator mover = ObjectAnimator.ofFloat(view, param, startY, EndY);

        if(param.equals("alpha")){
            mover.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // refresh must run after the visibility change, because it reads that
                    // visibility to decide whether to filter. A fade-out therefore drops the
                    // filter only once alpha reaches 0.
                    if(EndY==0){
                        ((RelativeLayout)V).setVisibility(View.GONE);
                        refresh();
                    }
                }
                @Override
                public void onAnimationStart(Animator animation) {
                    // A fade-in sets visible first, then refreshes, so filtering starts with the
                    // fade.
                    if(EndY==1){
                        ((RelativeLayout)V).setVisibility(View.VISIBLE);
                        refresh();
                    }
                }
                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

            });
        }
        mover.setDuration(duration);
        mover.start();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        refresh();
    }
}
