/*
 * Shows robot entries from MyApp.db in a RecyclerView and lets the user search them and save which
 * ones are checked. onCreate wires a custom action bar with a search toggle, a search box and a
 * back button, then calls refresh. refresh builds a WHERE clause from the search text when
 * serchable is set, and replaces newlist and the adapter with a new RobotAdapter. The save button
 * runs savechange over that same newlist and then leaves through onBackPressed. The static
 * myContext and active fields expose the latest instance and its lifecycle state to other code,
 * and Done finishes that instance.
 */
package ir.beltera.rasad.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.adapter.RobotAdapter;
import ir.beltera.rasad.object.Object_Robot;

import java.util.List;

public class CustomNewsMake extends AppCompatActivity {
    public RobotAdapter newsadapter;
    /**
     * True from onStart until onDestroy, so it stays true while the activity is stopped in the
     * background. Being static, it is shared by every instance.
     */
    public static boolean active=false;
    public RecyclerView ls1;
    /**
     * Holds the most recently created instance; Done casts it to Activity and finishes it, so
     * onCreate must have run before Done is called.
     */
    public static Context myContext;
    public  EditText searchbox;
    /**
     * The search toggle sets this before the fade runs. Refresh therefore filters as soon as the
     * box starts to appear and stops filtering as soon as it starts to hide.
     */
    public boolean serchable=false;
    public  RelativeLayout relativeLayout_Searchbox;
    /**
     * The rows shown now; savechange writes back exactly these, so it must come from the latest
     * refresh.
     */
    public List<Object_Robot> newlist;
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
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.ly_custtomnews_main);
        // Plays the entering transition; onBackPressed plays the matching exit pair.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        myContext=this;
        // show the custom action bar view
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.ly_actionbar);
        View actionBarView = getSupportActionBar().getCustomView();
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        // Replaces the process-wide default handler, so uncaught exceptions on every thread go to
        // FirebaseCrash, then on to the system's handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                FirebaseCrash .report(throwable);
                MyApp.PassOnCrash(thread, throwable);
            }
        });
        searchbox=(EditText)actionBarView.findViewById(R.id.editText_actionbar_search);
        relativeLayout_Searchbox=(RelativeLayout)actionBarView.findViewById(R.id.relativeLayout_Searchbox);
        ImageButton imageButton_Search=(ImageButton)actionBarView.findViewById(R.id.imageButton_Search);
        imageButton_Search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Visibility becomes GONE only after a fade-out has finished, so this tests the
                // box's settled state to choose between showing and hiding it.
                if(relativeLayout_Searchbox.getVisibility()== View.GONE){
                    MoveObject(relativeLayout_Searchbox, "alpha", 0, 1, 300);
                    serchable=true;
                    refresh();
                }else{
                    MoveObject(relativeLayout_Searchbox,"alpha", 1, 0, 300);
                    serchable=false;
                    refresh();
                }
            }
        });
        searchbox.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
            }
            // Every edit queries the database again and installs a new adapter, even while the box
            // is hidden; refresh ignores the text unless serchable is true.
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                refresh();
            }
        });
        TextView textView_action_title=(TextView)actionBarView.findViewById(R.id.textView_action_title);
        ImageButton imageButton_back=(ImageButton)actionBarView.findViewById(R.id.imageButton_back);
        imageButton_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ls1 = (RecyclerView)findViewById(R.id.recycleView);
        // Uses one-second item animations for adds, removes, moves and changes.
        ls1.getItemAnimator().setAddDuration(1000);
        ls1.getItemAnimator().setRemoveDuration(1000);
        ls1.getItemAnimator().setMoveDuration(1000);
        ls1.getItemAnimator().setChangeDuration(1000);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        ls1.setLayoutManager(layoutManager);
        ImageButton imageButton_save=(ImageButton)findViewById(R.id.imageButton4);
        imageButton_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Writes before leaving, so the list the user sees is the one stored.
                savechange();
                onBackPressed();
            }
        });
        refresh();
    }
    /**
     * The delete and inserts commit together only when setTransactionSuccessful is reached before
     * endTransaction. Only rows in the current newlist are saved. With a search filter active,
     * the table is not cleared: the listed rows are inserted or deleted, and entries outside the
     * filter stay as they were.
     */
    public void savechange(){
        MyApp.db.database.beginTransaction();
        // Without a filter, newlist holds every row MyApp.db.Robot returns. Clearing first makes
        // the table match the checked entries exactly.
        if(!serchable) MyApp.db.CrearTable("myrobot");
        for(int i=0;i<newlist.size();i++)
            if(newlist.get(i).check==true){
                MyApp.db.InsMyRobot(newlist.get(i));
            }
            else MyApp.db.DelMyRobot(newlist.get(i));
        MyApp.db.database.setTransactionSuccessful();
        MyApp.db.database.endTransaction();
    }
    /**
     * Animates the named float property of view from first to after over duration milliseconds.
     * For "alpha" the view must be a RelativeLayout, since the listener casts it.
     */
    private void MoveObject(Object view,String param,float first,float after,int duration){
        final Object Viewq=view;
        final float startY=first;
        final float EndY=after;
        ObjectAnimator mover = ObjectAnimator.ofFloat(view, param, startY, EndY);
        if(param.equals("alpha")){
            mover.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // A fade-in makes the view visible at the start so the rising alpha can be
                    // seen. A fade-out hides it only at the end, after alpha reaches 0.
                    if(EndY==1)
                        ((RelativeLayout)Viewq).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if(EndY==0)
                        ((RelativeLayout)Viewq).setVisibility(View.GONE);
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
    /**
     * Replaces newlist and the adapter on each call, so check states changed since the last save
     * are replaced by what MyApp.db.Robot returns.
     */
    public void refresh(){
        String Where="";
        if(serchable){
            // quotes are doubled so the text stays inside the SQL literal
            String seartxt=searchbox.getText().toString().replace("'", "''");
            // For example, text "car" gives " WHERE sit_title like '%car%' OR sct_title like
            // '%car%' ". If CheckString rejects the text, Where stays empty and the query has no
            // filter.
            if (MyApp.CheckString(seartxt))
                Where=" WHERE sit_title like '%"+seartxt+"%' OR sct_title like '%"+seartxt+"%' ";
        }

        newlist=MyApp.db.Robot(Where);
        newsadapter=new RobotAdapter(this,newlist,ls1);
        ls1.setAdapter(newsadapter);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
