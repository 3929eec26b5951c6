/*
 * Shows the news sources in a grid. onCreate plays a slide-in transition, sets a custom action bar
 * with a back button and title, then calls refresh to read the sites from MyApp.db and bind them
 * through ResourceAdapter. Leaving through back plays the opposite slide. The static myContext and
 * active fields let other code finish this screen or check whether it is alive.
 */
package ir.beltera.rasad.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.adapter.ResourceAdapter;
import ir.beltera.rasad.object.Object_rasad_site;

import java.util.List;

public class ResourceList extends AppCompatActivity {

    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Latest created instance, set in onCreate; Done finishes it.
     */
    public static Context myContext;
    public GridView ls1;
    /**
     * True from onStart until onDestroy, not cleared in onStop.
     */
    public static boolean active = false;
    public ResourceAdapter adapter;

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
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.ly_resource);
        // Placed right after the screen is set up, so the slide-in plays as it opens.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        myContext = this;
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);

        // Replaces the process-wide default handler, sending crashes to Firebase Crash and then
        // MyApp.PassOnCrash.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                FirebaseCrash.report(ex);
                MyApp.PassOnCrash(thread, ex);
            }
        });

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.ly_actionbar3);
        View mCustomView = getSupportActionBar().getCustomView();
        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.textView_action_title);
        ImageButton imageButton_back = (ImageButton) mCustomView.findViewById(R.id.imageButton_back);
        imageButton_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) mCustomView.findViewById(R.id.textView_menu_title)).setText("منابع خبری");
        ls1 = (GridView) findViewById(R.id.gridView1);

        refresh();
    }

    /**
     * Each call reads the site rows again through MyApp.db.getSite and installs a new adapter, so
     * a second call reloads the whole grid.
     */
    public void refresh() {
        List<Object_rasad_site> arrayOfData = MyApp.db.getSite("");
        adapter = new ResourceAdapter(this, R.layout.ly_resource_item, arrayOfData);
        ls1.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition must follow the finish done by super.onBackPressed for the
        // slide-out to apply.
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
