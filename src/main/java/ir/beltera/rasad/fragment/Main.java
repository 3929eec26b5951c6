/*
 * Acts as the home screen: it sets up a custom action bar, a right-side drawer and a vertical list
 * of main-menu entries loaded from MyApp.db, and shows total and today news counts. Each creation
 * also exports the database and starts notificationRasadService. Back press goes through a confirm
 * dialog that clears MyApp's online and sync state before closing, while the exit row calls
 * CrearPass2 and returns to Login. myContext, mDrawerLayout and active come from BaseActivity;
 * myContext is static, so Done() finishes whichever screen assigned it last.
 */
package ir.beltera.rasad.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.Login;
import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.notificationRasadService;
import ir.beltera.rasad.adapter.MainMenuAdapter2;
import ir.beltera.rasad.tools.BaseActivity;
import ir.beltera.rasad.tools.FormatHelper;

import java.util.List;

public class Main extends BaseActivity {
    public RecyclerView ls1;
    public MainMenuAdapter2 madapter;
    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Finishes the instance in the inherited static myContext, which Main2 also overwrites, so
     * this can close a Main2 screen if that was created later.
     */
    public static void Done() {
        ((Activity) myContext).finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_main);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); // display custom view
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.ly_actionbar2);
        View actionBarView = getSupportActionBar().getCustomView();
        // Kept in the inherited field so the menu button below toggles this same drawer.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        // Replaces the process-wide default handler: uncaught exceptions on any thread are sent to
        // Firebase, then to MyApp.PassOnCrash.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                FirebaseCrash.report(e);
                MyApp.PassOnCrash(thread, e);
            }
        });

        TextView textView_action_title = (TextView) actionBarView.findViewById(R.id.textView_action_title);

        textView_action_title.setText("رصد جامع فضای مجازی");

        myContext = this;
        // Both the export and the service start repeat every time the activity is created, not
        // only on first launch; startService on a running service delivers another start request.
        MyApp.exportDatabse();
        startService(new Intent(this, notificationRasadService.class));
        MyApp.Log("Sync2",":"+MyApp.Sync);
        initNavRight();
        ls1 = (RecyclerView) findViewById(R.id.recycleView);
        // Every item animation (add, remove, move, change) is stretched to 1000 ms.
        ls1.getItemAnimator().setAddDuration(1000);
        ls1.getItemAnimator().setRemoveDuration(1000);
        ls1.getItemAnimator().setMoveDuration(1000);
        ls1.getItemAnimator().setChangeDuration(1000);
        ls1.setLayoutManager(new LinearLayoutManager(this));
        // Must run after ls1 and its layout manager are set, because the adapter is built with ls1
        // and attached to it.
        fetchMenu();
        ImageButton imageButton_back = (ImageButton) actionBarView.findViewById(R.id.imageButton_back);
        imageButton_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        RelativeLayout RelativeLayout_exit = (RelativeLayout)findViewById(R.id.RelativeLayout_exit);
        RelativeLayout_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Calls CrearPass2 and CloseApp before opening Login, then finishes this screen so
                // going back from Login does not return here.
                MyApp.db.CrearPass2();
                MyApp.CloseApp();
                Intent i = new Intent(Main.this, Login.class);
                startActivity(i);
                finish();
            }
        });

        ImageButton imageButton_Menu = (ImageButton)actionBarView.findViewById(R.id.imageButton_Menu);
        imageButton_Menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the right-side drawer: closes it when open, otherwise opens it.
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
                {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                }
                else
                {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });

        TextView textView131 = (TextView) findViewById(R.id.textView131);
        TextView textView13 = (TextView) findViewById(R.id.textView13);
        // Each count replaces the layout's default text only when positive; zero or negative
        // leaves that text unchanged. The value goes through FormatHelper.toPersianNumber, so 25
        // is shown in Persian digits.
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
                Intent i = new Intent(Main.this, AnalysisTab.class);
                startActivity(i);
            }
        });
        TextView textView191 = (TextView) findViewById(R.id.textView191);
        textView191.setText("خبرگزاری "+ MyApp.Name);

        ImageButton imageButton291 = (ImageButton)findViewById(R.id.imageButton291);
        imageButton291.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Main.this, FaList.class);
                // ntype is passed as the string "-1", so it has to be read as a string extra, not
                // an int.
                i.putExtra("ntype","-1");
                startActivity(i);
            }
        });
    }



    /**
     * Back never finishes directly; it always opens the exit confirmation, including from the
     * action-bar back button.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }


    /**
     * Uses menu key 0; Main2 fills the same adapter type with key -2.
     */
    public void fetchMenu() {
        List menuItems = MyApp.db.getMainMenu(0);
        madapter = new MainMenuAdapter2(Main.this, menuItems,ls1);

        ls1.setAdapter(madapter);

    }

    /**
     * Typefaces are set after show(), because the dialog's message and button views exist only
     * once it has been shown; looked up earlier they would be null.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder
                .setMessage("آیا می خواهید از برنامه خارج شوید؟");
        String yes = getString(android.R.string.ok);
        builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Resets the inherited active flag, MyApp.Online and MyApp.Sync to 0 before
                // CloseApp, so the next start sees a clean sync state.
                active = false;
                MyApp.Online = false;
                MyApp.Sync = 0;
                MyApp.Log("EXIT APP","-----------------------------------------------====END==-------------------------------");
                MyApp.CloseApp();
                finish();
            }
        });
        String no = getString(android.R.string.cancel);
        builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        messageText.setTypeface(MyApp.tf);
        Button messageText_btn1 = (Button) alertDialog.findViewById(android.R.id.button1);
        messageText_btn1.setTypeface(MyApp.tf);
        Button messageText_btn2 = (Button) alertDialog.findViewById(android.R.id.button2);
        messageText_btn2.setTypeface(MyApp.tf);
    }
}
