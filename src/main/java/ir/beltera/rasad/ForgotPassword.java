/*
 * Asks the server for a new password by phone number and birth year. check() validates the input
 * and the shared online flag, locks the form behind a spinner and calls ResetPassword(), which
 * posts encrypted fields and device details as JSON. The reply is handled off the UI thread and
 * each view change is posted back: a failure or an ERROR1 reply restores the form through
 * WaitForEnableBtn, and anything else clears the stored password and opens Login.
 */
package ir.beltera.rasad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.http.body.JSONObjectBody;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.tools.AndroidBug5497Workaround;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends Activity {


    /**
     * Static, so shared by every instance: true from onStart until onDestroy, and still true while
     * the screen is only stopped.
     */
    public static boolean active = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    public EditText editText_user;
    public EditText editText_date;
    public RelativeLayout RelativeLayout_login;
    public ProgressBar progressBar1;

    private Handler mHandler;


    public long timer = 0;
    public long pingtimer = 0;
    /**
     * Set to the newest instance in onCreate; Done() finishes whatever it last points to.
     */
    public static Context myContext;

    /**
     * Stays 0 when the "aid" extra is missing or non-numeric: parseInt(null) and bad text both
     * throw into the empty catch.
     */
    int aid = 0;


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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ly_forgot_pass);
        myContext = this;

        try {
            aid = Integer.parseInt(getIntent().getStringExtra("aid"));
        } catch (Exception e) {

        }
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        // Multiplies each channel by 0 and adds 0xFF, so the spinner draws pure white: a channel
        // of 0x80 becomes 0x80*0 + 0xFF = 0xFF.
        progressBar1.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0, 0xFFFFFF));
        progressBar1.setVisibility(View.GONE);


        editText_user = (EditText) findViewById(R.id.editText1);
        editText_date = (EditText) findViewById(R.id.editText2);
        editText_date.setRawInputType(Configuration.KEYBOARD_12KEY);
        editText_date.setHint(MyApp.convertToArabic("تاریخ تولد خود را وارد نمایید مثال:1360"));
        editText_user.setEnabled(true);
        editText_date.setEnabled(true);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // This replaces the process-wide default handler, so an uncaught exception on any thread
        // goes to FirebaseCrash.report, then on to the system's handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                FirebaseCrash.report(e);
                MyApp.PassOnCrash(thread, e);
            }
        });


        // Built on the UI thread, so the delayed runnables posted to it run there.
        mHandler = new Handler();

        RelativeLayout_login = (RelativeLayout) findViewById(R.id.RelativeLayout_login);
        ImageButton imageButton1 = (ImageButton) findViewById(R.id.imageButton1);
        imageButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });

        editText_date.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key (event non-null) or the keyboard's Done action submits;
                // returning false leaves the action unconsumed.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    check();
                }
                return false;
            }
        });

        AndroidBug5497Workaround.assistActivity(this);
    }

    /**
     * An empty phone field only shows a message; a zero MyApp.OnlineCheck, which Logo resets and
     * sets to 1 only when its ping returns "1", shows an offline message; otherwise the request
     * goes out. The birth-year field is not checked.
     */
    public void check() {
        if (editText_user.getText().toString().length() <= 0) {
            MyApp.ShowMsg("فیلد شماره تلفن همراه خالی است", 2000);
        } else if (MyApp.OnlineCheck > 0) {
            // Disabling the fields and hiding the button row blocks a second submit while the
            // request is pending.
            editText_user.setEnabled(false);

            editText_date.setEnabled(false);

            progressBar1.setVisibility(View.VISIBLE);
            RelativeLayout_login.setVisibility(View.GONE);
            MyApp.ShowMsg("لطفاً چند لحظه منتظر بمانید. برنامه در حال ارسال درخواست شما به سرور می باشد...»", 2000);

            ResetPassword();

            timer += 2;
        } else {
            MyApp.ShowMsg("اتصال شما به اینترنت برقرار نمی باشد؛ لطفا WiFi یا داده تلفن همراه خود را روشن نمایید...", 2000);
        }
    }


    /**
     * Fields u and bd come from the input, the five device fields only when MyApp.DeviceInfo is
     * set, and d from the device id. Each encrypted value gets + "" so a String is stored; a null
     * result would become the text "null".
     */
    private void ResetPassword() {
        AsyncHttpPost req = new AsyncHttpPost(MyApp.BaseUrl + "app/reset/");
        JSONObject json = new JSONObject();
        try {
            json.put("u", MyApp.mcrypt.encrypt(MyApp.convertToEnglish(editText_user.getText().toString())) + "");
            json.put("bd", MyApp.mcrypt.encrypt(MyApp.convertToEnglish(editText_date.getText().toString())) + "");
            if (MyApp.DeviceInfo != null) {
                json.put("dm", MyApp.mcrypt.encrypt(MyApp.DeviceInfo.manufacturer) + "");
                json.put("dn", MyApp.mcrypt.encrypt(MyApp.DeviceInfo.marketName) + "");
                json.put("dl", MyApp.mcrypt.encrypt(MyApp.DeviceInfo.model) + "");
                json.put("dc", MyApp.mcrypt.encrypt(MyApp.DeviceInfo.codename) + "");
                json.put("dd", MyApp.mcrypt.encrypt(MyApp.DeviceInfo.getName()) + "");
            }
            json.put("d", MyApp.mcrypt.encrypt(MyApp.DeviceId) + "");
            req.setBody(new JSONObjectBody(json));
        } catch (JSONException e) {
            MyApp.Log("error post", e.toString());
        }
        pingtimer = System.currentTimeMillis();
        // The reply is parsed as a JSON array and the callback runs off the UI thread, hence
        // runOnUiThread around every view change.
        AsyncHttpClient.getDefaultInstance().executeJSONArray(req, new AsyncHttpClient.JSONArrayCallback() {
            @Override
            public void onCompleted(Exception ex, AsyncHttpResponse resp, JSONArray result) {
                // Transport or parse failure: show a message, then give the form back after 2
                // seconds.
                if (ex != null) {
                    MyApp.Log("Error login 2", ex.toString());
                    MyApp.Log("result err", "" + result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyApp.ShowMsg("اتصال با سرور برقرار نمی باشد", 2000);
                            mHandler.postDelayed(WaitForEnableBtn, 2000);
                        }
                    });
                } else {
                    MyApp.Log("ping", "" + (System.currentTimeMillis() - pingtimer));

                    MyApp.Log("result", "" + result);
                    try {
                        // Only the first element's "error" value decides: "ERROR1" means the
                        // details were rejected, and any other string counts as success. An empty
                        // array or a missing key throws JSONException, which the catch only logs.
                        String code = result.getJSONObject(0).getString("error");
                        MyApp.Log("result", "" + code);
                        if (code.equals("ERROR1")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyApp.ShowMsg("مشخصات صحیح نمی باشد", 2000);
                                    mHandler.postDelayed(WaitForEnableBtn, 0);
                                }
                            });
                        } else {
                            // The stored login goes only once the server has reset the password.
                            MyApp.db.CrearPass();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyApp.ShowMsg("درخواست شما با موفقیت انجام شد. تا لحظاتی دیگر پیامکی حاوی کلمه عبور جدید خدمتتان ارسال خواهد شد.", 10000);
                                    // Login opens after 3 seconds, while the 10-second message is
                                    // still showing.
                                    mHandler.postDelayed(WaitForLogin, 3000);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        MyApp.Log("Error login 3", e.toString());
                    }
                }
            }
        });
    }


    /**
     * Puts the form back to idle: row shown, fields enabled, spinner hidden.
     */
    Runnable WaitForEnableBtn = new Runnable() {

        @Override
        public void run() {
            RelativeLayout_login.setVisibility(View.VISIBLE);

            editText_user.setEnabled(true);
            editText_date.setEnabled(true);

            progressBar1.setVisibility(View.GONE);
            RelativeLayout_login.setVisibility(View.VISIBLE);
        }
    };

    /**
     * After a successful reset, opens Login and finishes so this screen leaves the back stack.
     */
    Runnable WaitForLogin = new Runnable() {

        @Override
        public void run() {
            RelativeLayout_login.setVisibility(View.VISIBLE);
            Intent intent = new Intent(ForgotPassword.this, Login.class);
            startActivity(intent);
            ForgotPassword.this.finish();
        }
    };

    /**
     * Back always opens a fresh Login and finishes this screen instead of returning to whatever
     * launched it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ir.beltera.rasad.Login.class);
        startActivity(intent);
        finish();
    }
}
