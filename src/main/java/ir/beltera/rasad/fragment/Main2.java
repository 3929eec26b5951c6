/*
 * Shows a second menu screen listing entries loaded from MyApp.db with key -2, plus the same news
 * counters, analysis link and FaList shortcut as Main. Unlike Main it does not export the
 * database, start the notification service, build the drawer menu, wire the menu or exit buttons,
 * or override back, so back press uses the inherited behaviour. It writes the shared static
 * myContext like Main does.
 */
package ir.beltera.rasad.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.adapter.MainMenuAdapter2;
import ir.beltera.rasad.tools.BaseActivity;
import ir.beltera.rasad.tools.FormatHelper;

import java.util.List;

public class Main2 extends BaseActivity {
    public RecyclerView ls1;
    public MainMenuAdapter2 madapter;
    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Finishes whatever screen last stored itself in the static myContext, which may be a Main
     * rather than this class.
     */
    public static void Done() {
        ((Activity) myContext).finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_main2);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); // display custom view
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.ly_actionbar2);
        View actionBarView = getSupportActionBar().getCustomView();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        TextView textView_action_title = (TextView) actionBarView.findViewById(R.id.textView_action_title);

        textView_action_title.setText("اخبار ویژه");

        // Overwrites the static myContext shared with Main, so after this both Main.Done() and
        // Main2.Done() finish this screen.
        myContext = this;
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        // Replaces the process-wide default handler, so crashes on any thread go to Firebase and
        // then to MyApp.PassOnCrash.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                FirebaseCrash.report(e);
                MyApp.PassOnCrash(thread, e);
            }
        });

        ImageButton imageButton_back = (ImageButton) actionBarView.findViewById(R.id.imageButton_back);
        imageButton_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ls1 = (RecyclerView) findViewById(R.id.recycleView);
        ls1.getItemAnimator().setAddDuration(1000);
        ls1.getItemAnimator().setRemoveDuration(1000);
        ls1.getItemAnimator().setMoveDuration(1000);
        ls1.getItemAnimator().setChangeDuration(1000);
        ls1.setLayoutManager(new LinearLayoutManager(this));
        // Requires ls1 and its layout manager to be set, since the adapter is built with ls1 and
        // attached to it.
        fetchMenu();

        TextView textView131 = (TextView) findViewById(R.id.textView131);
        TextView textView13 = (TextView) findViewById(R.id.textView13);
        // Counts show, in Persian digits, only when positive; otherwise the layout's default text
        // stays.
        if (MyApp.totalnews > 0) {
            textView131.setText(FormatHelper.toPersianNumber("" + MyApp.totalnews));
        }
        if (MyApp.todaynews > 0) {
            textView13.setText(FormatHelper.toPersianNumber("" + MyApp.todaynews));
        }

        RelativeLayout RelativeLayout3511 = (RelativeLayout) findViewById(R.id.RelativeLayout3511);
        RelativeLayout3511.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Main2.this, AnalysisTab.class);
                startActivity(i);
            }
        });
        TextView textView191 = (TextView) findViewById(R.id.textView191);
        textView191.setText("خبرگزاری "+ MyApp.Name);

        ImageButton imageButton291 = (ImageButton)findViewById(R.id.imageButton291);
        imageButton291.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Main2.this, FaList.class);
                // ntype is sent as the string "-1", so the receiver must read it as a string
                // extra.
                i.putExtra("ntype","-1");
                startActivity(i);
            }
        });
    }

    public void fetchMenu() {
        // Key -2 selects this screen's entries, where Main uses 0.
        List menuItems = MyApp.db.getMainMenu(-2);
        madapter = new MainMenuAdapter2(Main2.this, menuItems,ls1);
        ls1.setAdapter(madapter);
    }
}
