/*
 * Lists every article in the local database in a ListView through ArticleAdapter. onCreate sets up
 * the custom action bar, installs the crash handler and then calls refresh, which reads the rows
 * and attaches a new adapter. Like the other screens, it keeps the instance in a static myContext
 * for Done(), and keeps a static active flag that is true from onStart to onDestroy.
 */
package ir.beltera.rasad.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.adapter.ArticleAdapter;
import ir.beltera.rasad.object.ArticleObject;

import java.util.List;

public class ArticleList extends AppCompatActivity {
    public ArticleAdapter adapter;
    public static Context myContext;
    public ListView ls1;
    /**
     * True from onStart until onDestroy, including while the screen is stopped.
     */
    public static boolean active = false;
    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    public static void Done() {
        // Requires onCreate to have stored an instance in myContext first.
        Activity activity = (Activity) ArticleList.myContext;
        activity.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        active = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_articlelist);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        myContext = this;


        // show the custom action bar view
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.ly_actionbar3);

        View mCustomView = getSupportActionBar().getCustomView();


        final TextView textView_action_title = (TextView) mCustomView.findViewById(R.id.textView_action_title);
        ImageButton imageButton_back = (ImageButton) mCustomView.findViewById(R.id.imageButton_back);
        imageButton_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView textView_menu_title = (TextView) mCustomView.findViewById(R.id.textView_menu_title);
        textView_menu_title.setText("اطلاعیه ها");

        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        // The process-wide handler is replaced again here, reporting the crash and then passing it
        // to MyApp.PassOnCrash.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable e) {
                FirebaseCrash.report(e);
                MyApp.PassOnCrash(thread, e);
            }
        });


        ls1 = (ListView) findViewById(R.id.listView1);

        // Must run after ls1 is assigned, since refresh sets the adapter on it.
        refresh();



    }

    /**
     * Reloads every article: the empty string adds no WHERE clause. A new adapter replaces the old
     * one on each call instead of notifying the existing one.
     */
    public void refresh() {
        List<ArticleObject> article = MyApp.db.getArticle("");
        adapter = new ArticleAdapter(ArticleList.this, R.layout.ly_article_item, article);
        ls1.setAdapter(adapter);

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Plays the reverse slide after super has finished the screen.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

}
