/*
 * Lets the user pick a date on a PersianDatePicker in a window without a title bar, and hands it
 * back to the caller as the "pdate" extra with RESULT_OK. OK stores the picker's displayed date in
 * Pdate as yyyy-MM-dd and calls done. Close calls done with Pdate as it stands. done passes Pdate
 * through MyApp.convertToEnglish, sets the result and finishes.
 */
package ir.beltera.rasad.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.PersianDatePicker;
import ir.beltera.rasad.R;

import java.util.Date;

public class DateSelect extends Activity {
    public static boolean active = false;
    /**
     * Stays empty until OK is pressed, so closing first returns an empty "pdate".
     */
    public String Pdate = "";
    private FirebaseAnalytics mFirebaseAnalytics;
    public static Context myContext;
    public static void Done() {
        ((Activity) myContext).finish();
    }
    @Override
    public void onStart() {
        super.onStart();
        this.active = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.active = false;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ly_date_select);

        TextView titleView = (TextView) findViewById(R.id.TextView_title);
        titleView.setText("انتخاب تاریخ");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                FirebaseCrash.report(e);
                MyApp.PassOnCrash(thread, e);
            }
        });
        ImageButton closeBtn = (ImageButton) findViewById(R.id.imageView_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close also returns RESULT_OK, carrying the current Pdate rather than cancelling.
                done();
            }
        });
        ImageButton okBtn = (ImageButton) findViewById(R.id.imageButton2);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PersianDatePicker datePicker = (PersianDatePicker) findViewById(R.id.persianDatePicker);
                Date currentDate = datePicker.getDisplayDate();

                 // The date is formatted as a four-digit year, a two-digit month and a two-digit
                 // day joined by hyphens, then logged and returned through done.
                 Pdate = DateFormat.format("yyyy-MM-dd",currentDate).toString();
                MyApp.Log("Pdate",":"+Pdate);
                done();
            }
        });
    }
    public void done() {
        Intent returnIntent = new Intent();
        // convertToEnglish is applied only to the returned extra, so Pdate itself keeps the
        // formatted text.
        returnIntent.putExtra("pdate", MyApp.convertToEnglish(Pdate));
        setResult(RESULT_OK, returnIntent);
        finish();
    }
    /**
     * Only a screen that is closing returns a result here; one that is merely hidden (home, the
     * screen turned off) stays open. After OK, finish leads here and sets the same result a second
     * time. Back closes the screen with a cancelled result, which keeps the caller's date.
     */
    @Override
    public void onStop(){
        if (isFinishing()) done();
        super.onStop();
    }
}
