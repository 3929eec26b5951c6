/*
 * Splash screen that decides where the app starts. onCreate records the start time and either
 * requests storage permissions or calls startapp(), which prepares the save folder and stored user
 * and then runs StartLoop once after 300 ms. StartLoop pings the server when a connection exists;
 * the reply sets MyApp.OnlineCheck and, for a recent last-login date, a pending AutoLogin of 2.
 * Every path then posts WaitForStart, which polls every 500 ms until 5 seconds have passed since
 * onCreate and AutoLogin is not 2, then opens Main, Register or Login.
 */
package ir.beltera.rasad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.widget.ProgressBar;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.fragment.Main;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Logo extends Activity {
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set in onCreate; WaitForStart keeps the splash up until 5000 ms past it.
     */
    private long starttimer;

    /**
     * Created in startapp on the UI thread and needed before StartLoop runs, since every StartLoop
     * path posts WaitForStart to it; posts made from the network thread then run on the main
     * thread.
     */
    private Handler mHandler;
    /**
     * Created in onCreate; used only to post StartLoop.
     */
    private Handler mHandler0;

    /**
     * Both this and PERMISSION_REQUEST_CODE are 1, so a request made with PERMISSION_ALL comes
     * back into the PERMISSION_REQUEST_CODE case of onRequestPermissionsResult.
     */
    int PERMISSION_ALL = 1;
    /**
     * INTERNET is granted at install, so only the two storage permissions can bring up a prompt.
     */
    String[] PERMISSIONS = {android.Manifest.permission.INTERNET, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Returns false at the first permission not yet granted. Below API 23 (M), or with a null
     * context or list, it returns true, since those versions grant permissions at install.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * An empty array returns true; the system delivers empty results when a request is
     * interrupted, so that case also goes on to startapp().
     */
    public boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyApp.Log("value", ":" + grantResults.length);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Ensure that we got all required permissions.
                if (hasAllPermissionsGranted(grantResults)) {
                    MyApp.Log("value", "Permission Granted, Now you can use local drive .");
                    startapp();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    MyApp.Log("value", "Permission Denied, You cannot use local drive .");
                    // A denial asks again straight away, as long as the system still asks.
                    ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
                } else {
                    // Denied for good ("never ask again"): the system would deny each request at
                    // once, so the app starts without the permission.
                    startapp();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ly_logo);

        starttimer = System.currentTimeMillis();

        mHandler0 = new Handler();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Replaces the process-wide handler; whichever screen's onCreate runs last decides which
        // handler is in place.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                FirebaseCrash.report(e);
                MyApp.PassOnCrash(thread, e);
            }
        });

        // Cleared on each splash start; only a "1" from the ping sets it back to 1, and
        // ForgotPassword.check() refuses to send while it is 0.
        MyApp.OnlineCheck = 0;
        ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1);
        // Paints the spinner white: each channel times 0 plus 0xFF.
        pb.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0, 0xFFFFFF));


        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        } else {
            startapp();
        }

    }

    /**
     * Called from onCreate or the permission result, both on the UI thread; mHandler must exist
     * before StartLoop posts WaitForStart to it.
     */
    public void startapp() {
        MyApp.SavePath = MyApp.GetAppFolder();

        mHandler = new Handler();

        MyApp.db.GetUser();

        mHandler0.postDelayed(StartLoop, 300);
    }

    /** Set in onDestroy; WaitForStart, still posted by a late ping, then stops. */
    private boolean gone;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gone = true;
    }

    public long pingtimer = 0;
    Runnable StartLoop = new Runnable() {

        @Override
        public void run() {
            // Without a connection no ping is made: a message and StartCheckServer, then
            // WaitForStart after 2 seconds, which still routes once 5 seconds have passed.
            if (MyApp.hasConnection()) {
                AsyncHttpGet req = new AsyncHttpGet(MyApp.BaseUrl + "app/test/");
                pingtimer = System.currentTimeMillis();
                // The callback runs off the UI thread, so UI work is posted back with
                // runOnUiThread.
                AsyncHttpClient.getDefaultInstance().executeString(req, new AsyncHttpClient.StringCallback() {
                    @Override
                    public void onCompleted(Exception ex, AsyncHttpResponse resp, String result) {
                        if (ex != null) {
                            MyApp.Log("Error Logo 1", ex.toString());
                            Logo.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyApp.ShowMsg("اتصال شما به اینترنت برقرار نمی باشد؛ لطفا WiFi یا داده تلفن همراه خود را روشن نمایید...", 2000);
                                    MyApp.StartCheckServer();
                                }
                            });
                            mHandler.postDelayed(WaitForStart, 0);
                        } else {
                            MyApp.Log("ping", "" + (System.currentTimeMillis() - pingtimer));
                            // Only the exact body "1" counts as online; any other reply is
                            // reported as the server being unreachable.
                            if (result.equals("1")) {
                                MyApp.OnlineCheck = 1;

                                try {
                                    // A last-login date in ll within the past 7 days arms auto
                                    // login: if ll is day D, dt is D+7 at midnight, and compareTo
                                    // is positive while now is before it, so ll six days ago
                                    // passes and ll eight days ago logs "<=0".
                                    if (MyApp.CheckString(MyApp.ll)) {
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        Calendar dt = Calendar.getInstance();
                                        dt.setTime(dateFormat.parse(MyApp.ll));
                                        dt.add(Calendar.DATE, 7);

                                        if (dt.compareTo(Calendar.getInstance()) > 0) {
                                            MyApp.Log("ll error", ">0");
                                            // Value 2 holds WaitForStart in its 500 ms loop until
                                            // AutoLogin changes; pass is taken from p2 and
                                            // decrypted into opass.
                                            MyApp.AutoLogin = 2;
                                            MyApp.pass = MyApp.p2;
                                            MyApp.opass = MyApp.mcrypt.decrypt(MyApp.pass);
                                            MyApp.TimeOut = 0;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MyApp.ShowMsg("سیستم در حال پیکربندی اطلاعات حساب کاربری شما می باشد" +
                                                            " لطفاً لحظاتی شکیبا باشید..", 2000);
                                                }
                                            });
                                            MyApp.StartCheckServer();
                                            MyApp.TimeOut = 30000;
                                        } else
                                            MyApp.Log("ll error", "<=0");

                                    } else {
                                        MyApp.Log("ll error", "Empty");

                                    }
                                } catch (Exception e) {
                                    MyApp.Log("ll error", "" + e);

                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyApp.ShowMsg("اتصال با سرور برقرار نمی باشد", 2000);
                                        MyApp.StartCheckServer();
                                    }
                                });

                            }
                            mHandler.postDelayed(WaitForStart, 0);

                        }
                    }
                });
            } else {
                MyApp.ShowMsg("اتصال شما به اینترنت برقرار نمی باشد؛ لطفا WiFi یا داده تلفن همراه خود را روشن نمایید...", 2000);
                MyApp.StartCheckServer();
                mHandler.postDelayed(WaitForStart, 2000);
            }


        }
    };

    Runnable WaitForStart = new Runnable() {

        @Override
        public void run() {
            // A splash that is gone (back, or recreated) opens nothing.
            if (gone) return;
            // Minimum splash time: before 5000 ms since onCreate, check again in 500 ms.
            if (System.currentTimeMillis() - starttimer > 5000) {
                if (MyApp.AutoLogin == 2) {
                    mHandler.postDelayed(WaitForStart, 500);
                } else {
                    // AutoLogin 1 opens Main; any other value except 2 opens Register (type 10)
                    // when CheckString(MyApp.user) is false and Login otherwise, both with
                    // CLEAR_TOP. Each branch stops the server check first.
                    if (MyApp.AutoLogin == 1) {
                        MyApp.StopCheckServer();
                        MyApp.Log("AutoLogin", "1");
                        Intent intent = new Intent(Logo.this, Main.class);
                        startActivity(intent);
                        Logo.this.finish();
                    } else {
                        MyApp.StopCheckServer();
                        if (MyApp.CheckString(MyApp.user) == false) {
                            Intent intent = new Intent(Logo.this, Register.class);
                            intent.putExtra("type", 10);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            Logo.this.finish();
                        } else {
                            Intent intent = new Intent(Logo.this, Login.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            Logo.this.finish();
                        }
                    }
                }
            } else {
                mHandler.postDelayed(WaitForStart, 500);
            }
        }
    };


}
