/*
 * Lets the user pick a city from a list shown in a title-less window. onCreate loads rows from
 * MyApp.db.getOstan2 into the shared MyApp.ostanList and binds them through OstanAdapter. The
 * close button and onStop both go through done, which finishes with RESULT_OK and an empty intent.
 * The caller therefore gets the same result however the screen is left.
 */
package ir.beltera.rasad.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.adapter.OstanAdapter;

public class SelectOstan extends Activity {
    private FirebaseAnalytics mFirebaseAnalytics;
    public static Context myContext;
    public static boolean active = false;
    public RecyclerView ls1;
    public OstanAdapter adapter;

    int type;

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
        // Android requires requestWindowFeature before setContentView and throws if it comes
        // after.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ly_selectostan);
        ((TextView) findViewById(R.id.TextView_title)).setText("شهر مورد نظر خود را انتخاب نمایید");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                FirebaseCrash.report(ex);
                MyApp.PassOnCrash(thread, ex);
            }
        });

        ls1 = (RecyclerView) findViewById(R.id.recycleView);
        ls1.getItemAnimator().setAddDuration(1000);
        ls1.getItemAnimator().setRemoveDuration(1000);
        ls1.getItemAnimator().setMoveDuration(1000);
        ls1.getItemAnimator().setChangeDuration(1000);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        ls1.setLayoutManager(mLayoutManager);
        ((ImageButton) findViewById(R.id.imageButton_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        // Stored in MyApp.ostanList as well as handed to the adapter, so other code reads the same
        // list the adapter shows.
        MyApp.ostanList = MyApp.db.getOstan2();
        adapter = new OstanAdapter(this, MyApp.ostanList, ls1);
        ls1.setAdapter(adapter);

        // Set at the end of onCreate; a Done call before this point acts on an earlier instance.
        myContext = this;
    }

    /**
     * The returned intent carries no extras, so callers learn only that the screen closed with
     * RESULT_OK.
     */
    public void done() {
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }



    /**
     * Any stop, such as switching to another app, closes this screen with RESULT_OK instead of
     * leaving it in the back stack.
     */
    @Override
    public void onStop() {
        done();
        super.onStop();
    }
}
