/*
 * Shows the "about" screen. It sets up a custom action bar with a back button and a title, shows a
 * fixed descriptive text and slides in with a left transition. Each instance stores itself in the
 * static myContext and sets the static active flag, so other code can see whether the screen is
 * open and close it through Done. onCreate also replaces the process-wide uncaught-exception
 * handler with one that reports to FirebaseCrash before handing the exception to
 * MyApp.PassOnCrash.
 */
package ir.beltera.rasad.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;

public class About extends AppCompatActivity {
    /**
     * True from onStart until onDestroy. It is not cleared in onStop, so it also stays true while
     * the activity is in the background.
     */
    public static boolean active = false;
    public static Context myContext;
    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Finishes whichever About instance last ran onCreate. If no instance has been created yet,
     * myContext is null and the finish call throws NullPointerException.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_about);
        // Must follow setContentView in onCreate so the entry animation applies to this activity's
        // appearance.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        // Stored statically for Done. A newer instance overwrites the older one, and the reference
        // remains after onDestroy.
        myContext = this;
        // show custom view in the action bar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // The custom action-bar view must be set before getCustomView can return it for the
        // lookups below.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.ly_actionbar3);
        View view = getSupportActionBar().getCustomView();
        TextView text1 = (TextView) view.findViewById(R.id.textView_action_title);

        ImageButton imageButton = (ImageButton) view.findViewById(R.id.imageButton_back);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through onBackPressed, so the button behaves the same as the system
                // back key.
                onBackPressed();
            }
        });
        
        TextView text = (TextView) view.findViewById(R.id.textView_menu_title);
        text.setText("درباره ما");


        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        // This replaces the process-wide default handler. From here on, uncaught exceptions on any
        // thread are reported to FirebaseCrash, then handed on to the system's handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                FirebaseCrash.report(e);
                MyApp.PassOnCrash(t, e);

            }
        });

        TextView textView1 = (TextView) findViewById(R.id.text1);
        // The body text is a fixed string in the code, not a string resource, so it is not
        // localized.
        textView1.setText("سامانه رصد جامع فضای مجازی نمونه، یک سامانه هوشمند پایشگر اخبار می باشد که اخبار کنشگران سیاسی روز ایران و جهان را به مخاطبان خاص خود نمایش می دهد. جهت هرگونه اطلاعات بیشتر از طریق فرم ارتباط با ما اقدام فرمایید.");
        // parseColor takes the #RRGGBB form and throws IllegalArgumentException on a malformed
        // value.
        textView1.setTextColor(Color.parseColor("#012f13"));

    }
}
