/*
 * Signs a user in, either against the local database when MyApp.OnlineCheck is below 1 or against
 * the server's login endpoint, then pulls a full data sync before opening Main. The flow runs
 * check() (field validation and UI lock), then CheckLogin() (offline or online choice), then
 * Login() (async POST). On success it runs SyncServer() (second POST), then SaveSyncData()
 * (database writes), then GotoMain(). The network callbacks run off the UI thread, so every view
 * change is posted back with runOnUiThread. Credentials, user name and counters are left in
 * MyApp's static fields for the rest of the app to read.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.http.body.JSONObjectBody;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.fragment.Main;
import ir.beltera.rasad.tools.AndroidBug5497Workaround;
import ir.beltera.rasad.tools.enumLogin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each failure path shows a message, hides the progress bar, re-enables both fields and brings
 * back the login button container, either at once or 2000 ms later through WaitForEnableBtn.
 */
public class Login extends Activity {

    /**
     * Set true in onStart and false in onDestroy, so it stays true while the activity is stopped
     * but not yet destroyed.
     */
    static public boolean active = false;
    /**
     * Holds the most recently created Login so the static Done() can finish it without an instance
     * reference.
     */
    public static Context myContext;
    public EditText editText_user;
    public EditText editText_pass;
    public ProgressBar progressBar1;
    public RelativeLayout RelativeLayout_login;
    /**
     * Grows by 2 for each attempt that passes the empty-field checks in check().
     */
    public long timer = 0;
    /**
     * Start time in milliseconds of the latest request; Login() and SyncServer() both overwrite
     * it, and the round trip is logged as "ping".
     */
    public long pingtimer = 0;
    /**
     * Stays 0 when the "aid" extra is missing or not a whole number, because the parse error is
     * swallowed in onCreate.
     */
    int aid = 0;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created in onCreate on the UI thread, so the delayed WaitForEnableBtn runnable always runs
     * there.
     */
    private Handler mHandler;

    /**
     * Casts myContext to Activity, so it must not be called before onCreate has set myContext.
     */
    static public void Done() {
        ((Activity) myContext).finish();

    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        active= false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ly_login);
        // Stored before anything else that could call Done().
        myContext = this;
        try {
            // getStringExtra returns null when the extra is absent; parseInt then throws and aid
            // keeps its default of 0.
            aid = Integer.parseInt(getIntent().getStringExtra("aid"));
        } catch (Exception e) {

        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Installs a process-wide handler for every thread. It reports the throwable to
        // FirebaseCrash and then hands it to MyApp.PassOnCrash.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                FirebaseCrash.report(e);
                MyApp.PassOnCrash(thread, e);
            }
        });
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        // LightingColorFilter multiplies each channel by the first value and adds the second, so a
        // zero multiplier plus full white paints the spinner entirely white.
        progressBar1.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0x000000, 0xffffff));
        progressBar1.setVisibility(View.GONE);
        editText_user = (EditText) findViewById(R.id.editText1);
        editText_pass = (EditText) findViewById(R.id.editText2);
        editText_pass.setRawInputType(Configuration.KEYBOARD_12KEY);

        editText_user.setEnabled(true);
        editText_pass.setEnabled(true);
        mHandler = new Handler();
        // A remembered user name is copied into the first field just below, so focus jumps
        // straight to the password field.
        if (MyApp.user != null) {
            editText_pass.requestFocus();
        }
        editText_user.setText(MyApp.user);
        LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout55);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(Login.this, Register.class);
                Login.this.startActivity(myIntent);
                // Finishing here means Back from Register does not return to this screen; the
                // forgot-password link below does the same.
                Login.this.finish();
            }
        });
        LinearLayout ll2 = (LinearLayout) findViewById(R.id.LinearLayout44);
        ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(Login.this, ForgotPassword.class);
                Login.this.startActivity(myIntent);
                Login.this.finish();
            }
        });
        RelativeLayout_login = (RelativeLayout) findViewById(R.id.RelativeLayout_login);
        ImageButton btn = (ImageButton) findViewById(R.id.imageButton1);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check();
            }

        });
        editText_pass.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on a hardware Enter key or the keyboard's Done action. Returning false
                // leaves the event unconsumed, so the keyboard's default handling still runs.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    //here trigger the submit event.
                    check();
                }
                return false;
            }
        });
        AndroidBug5497Workaround.assistActivity(this);

    }

    /**
     * Both checks use the raw text length, so a field holding only spaces passes. On success the
     * fields are locked and the button container hidden until a result or failure restores them.
     */
    public void check() {
        if (editText_user.getText().toString().length() <= 0) {
            MyApp.ShowMsg("فیلد شماره تلفن همراه خالی است", 2000);
        } else if (editText_pass.getText().toString().length() <= 0) {
            MyApp.ShowMsg("فیلد کلمه عبور خالی است", 2000);
        } else {
            editText_user.setEnabled(false);
            editText_pass.setEnabled(false);
            progressBar1.setVisibility(View.VISIBLE);
            MyApp.ShowMsg("لطفاً چند لحظه منتظر بمانید. برنامه در حال دریافت اطلاعات از سرور می باشد...", 2000);
            RelativeLayout_login.setVisibility(View.GONE);
            CheckLogin();
            timer += 2;
        }


    }

    public void CheckLogin() {

        // An OnlineCheck of 0 or less selects the local check; any positive value goes to the
        // server.
        if (MyApp.OnlineCheck < 1) {
            // offline: check the credentials against the local database
            MyApp.login = enumLogin.Failed;
            // The password is stored twice: encrypted after convertToEnglish in MyApp.pass, and
            // exactly as typed in MyApp.opass.
            MyApp.pass = MyApp.mcrypt.encrypt(MyApp.convertToEnglish(editText_pass.getText().toString()));
            MyApp.opass = editText_pass.getText().toString();
            MyApp.user = MyApp.convertToEnglish(editText_user.getText().toString());
            // Success here means db.Login returned exactly 1; any other value is treated as wrong
            // credentials.
            if (MyApp.db.Login(MyApp.convertToEnglish(editText_user.getText().toString()), MyApp.convertToEnglish(editText_pass.getText().toString())) == 1) {
                GotoMain();
            } else {
                progressBar1.setVisibility(View.GONE);
                editText_user.setEnabled(true);
                editText_pass.setEnabled(true);
                MyApp.ShowMsg("اطلاعات صحیح نمی باشد", 2000);
                // The button container stays hidden for 2000 ms after the error so the message is
                // seen before a retry is possible.
                mHandler.postDelayed(WaitForEnableBtn, 2000);
            }
        } else {
            Login();
        }
    }

    /**
     * Only re-shows the login button container; the fields and progress bar are reset by each
     * caller before posting it.
     */
    Runnable WaitForEnableBtn = new Runnable() {
        @Override
        public void run() {
            RelativeLayout_login.setVisibility(View.VISIBLE);
        }
    };

    /**
     * The notice below is shown only when no user name has been remembered yet. The request is
     * still sent either way.
     */
    private void Login() {
        if (MyApp.user == null) {
            MyApp.ShowMsg("سیستم در حال پیکربندی اطلاعات حساب کاربری شما می باشد لطفاً لحظاتی شکیبا باشید..", 2000);
        }
        AsyncHttpPost postRequest = new AsyncHttpPost(MyApp.BaseUrl + "app/login/");
        JSONObject json = new JSONObject();
        try {
            // MyApp keeps these credentials even if the server later rejects them; the offline
            // path in CheckLogin keeps them in the same way.
            MyApp.pass = MyApp.mcrypt.encrypt(MyApp.convertToEnglish(editText_pass.getText().toString()));
            MyApp.opass = editText_pass.getText().toString();
            MyApp.user = MyApp.convertToEnglish(editText_user.getText().toString());
            // Every value except the version "v" is passed through mcrypt.encrypt before it is
            // sent. The keys are u (user), p (password), the five device fields and d (DeviceId).
            json.put("u", "" + MyApp.mcrypt.encrypt(MyApp.convertToEnglish(editText_user.getText().toString())));
            json.put("p", "" + MyApp.mcrypt.encrypt(MyApp.convertToEnglish(editText_pass.getText().toString())));
            // The five device keys are left out entirely when DeviceInfo is null; the server then
            // receives only u, p, d and v.
            if (MyApp.DeviceInfo != null) {
                json.put("dm", "" + MyApp.mcrypt.encrypt(MyApp.DeviceInfo.manufacturer));
                json.put("dn", "" + MyApp.mcrypt.encrypt(MyApp.DeviceInfo.marketName));
                json.put("dl", "" + MyApp.mcrypt.encrypt(MyApp.DeviceInfo.model));
                json.put("dc", "" + MyApp.mcrypt.encrypt(MyApp.DeviceInfo.codename));
                json.put("dd", "" + MyApp.mcrypt.encrypt(MyApp.DeviceInfo.getName()));
            }
            json.put("d", "" + MyApp.mcrypt.encrypt(MyApp.DeviceId));
            json.put("v", "" + MyApp.vers);
            JSONObjectBody bparam = new JSONObjectBody(json);
            postRequest.setBody(bparam);
        } catch (JSONException e) {
            MyApp.Log("error post", e.toString());
        }
        pingtimer = System.currentTimeMillis();
        // executeJSONArray expects a JSON array at the top level; the login reply is read as an
        // array whose first element is an array of one object.
        com.koushikdutta.async.http.AsyncHttpClient.getDefaultInstance().executeJSONArray(postRequest, new com.koushikdutta.async.http.AsyncHttpClient.JSONArrayCallback() {

            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, JSONArray result) {
                // A transport or parse failure lands here with e set. The UI is restored the same
                // way as for a wrong password.
                if (e != null) {
                    MyApp.Log("Error login 2", e.toString());
                    Login.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyApp.ShowMsg("اتصال با سرور برقرار نمی باشد", 2000);
                            progressBar1.setVisibility(View.GONE);
                            editText_user.setEnabled(true);
                            editText_pass.setEnabled(true);
                            mHandler.postDelayed(WaitForEnableBtn, 2000);
                        }
                    });
                } else {
                    MyApp.Log("ping", "" + (System.currentTimeMillis() - pingtimer));

                    try {
                        // Reading "error" throws JSONException when the key is missing, and that
                        // exception is what routes a successful login into the catch block below.
                        MyApp.Log("result", "" + result.getJSONArray(0).getJSONObject(0).getString("error"));
                        // Only the values PASS, USER and PUBLISH are matched here, each with its
                        // own message; USER keeps its longer hint on screen for 8000 ms.
                        if (result.getJSONArray(0).getJSONObject(0).getString("error").equals("PASS")) {
                            Login.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyApp.ShowMsg("کلمه عبور صحیح نمی باشد", 2000);
                                    progressBar1.setVisibility(View.GONE);
                                    editText_user.setEnabled(true);
                                    editText_pass.setEnabled(true);
                                    mHandler.postDelayed(WaitForEnableBtn, 2000);
                                }
                            });
                        }
                        if (result.getJSONArray(0).getJSONObject(0).getString("error").equals("USER")) {
                            Login.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyApp.ShowMsg("نام کاربری شما در سامانه ثبت نشده است. با کلیک بر روی کلید «عضویت جدید» یک حساب کاربری برای خود ایجاد نمایید", 8000);
                                    progressBar1.setVisibility(View.GONE);
                                    editText_user.setEnabled(true);
                                    editText_pass.setEnabled(true);
                                    mHandler.postDelayed(WaitForEnableBtn, 2000);
                                }
                            });
                        }
                        if (result.getJSONArray(0).getJSONObject(0).getString("error").equals("PUBLISH")) {
                            Login.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyApp.ShowMsg("دسترسی شما غیر فعال شده است", 2000);
                                    progressBar1.setVisibility(View.GONE);
                                    editText_user.setEnabled(true);
                                    editText_pass.setEnabled(true);
                                    mHandler.postDelayed(WaitForEnableBtn, 2000);
                                }
                            });
                        }
                    } catch (JSONException ex) {
                        // no "error" field: the response carries the user's data
                        try {
                            // The registration code is stored re-encrypted with mcrypt, while the
                            // display name is stored in plain form.
                            MyApp.rcode = MyApp.mcrypt.encrypt(result.getJSONArray(0).getJSONObject(0).getString("usr_rcode"));
                            MyApp.Name = result.getJSONArray(0).getJSONObject(0).getString("usr_name");

                            // Saves the typed credentials along with the server's flags and share
                            // values, so a later offline login through db.Login can check them.
                            MyApp.db.SetUserPass(MyApp.convertToEnglish(editText_user.getText().toString()),
                                    MyApp.convertToEnglish(editText_pass.getText().toString()),
                                    result.getJSONArray(0).getJSONObject(0).getInt("usr_published"),
                                    result.getJSONArray(0).getJSONObject(0).getString("usr_name"),
                                    result.getJSONArray(0).getJSONObject(0).getString("usr_semat"),
                                    result.getJSONArray(0).getJSONObject(0).getInt("usr_share"),
                                    result.getJSONArray(0).getJSONObject(0).getInt("rol_share"),
                                    result.getJSONArray(0).getJSONObject(0).getInt("vw")
                            );
                            // SyncServer is started from the UI thread and issues its own async
                            // request, so the progress bar stays visible until that request ends.
                            Login.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SyncServer();
                                }
                            });


                        } catch (JSONException e1) {
                            // Reached when the success reply lacks any of the expected usr_ or
                            // rol_ fields or "vw", or when getInt finds a non-number.
                            MyApp.Log("error result2", e1.toString());
                            Login.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar1.setVisibility(View.GONE);
                                    editText_user.setEnabled(true);
                                    editText_pass.setEnabled(true);
                                    mHandler.postDelayed(WaitForEnableBtn, 2000);
                                }
                            });
                        }

                    }


                }


            }
        });
    }

    /**
     * Performs the same UI reset as the inline failure handlers, but wraps it in runOnUiThread so
     * it can be called from any thread.
     */
    public void ShowMsg(final String text, final int time) {
        Login.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyApp.ShowMsg(text, time);
                progressBar1.setVisibility(View.GONE);
                editText_user.setEnabled(true);
                editText_pass.setEnabled(true);
                mHandler.postDelayed(WaitForEnableBtn, 2000);
            }
        });
    }

    /**
     * Runs only after a successful online login. It downloads changed rows for every synced table
     * and stores them before opening Main.
     */
    public void SyncServer() {

        AsyncHttpPost postRequest = new AsyncHttpPost(MyApp.BaseUrl + "app/getsyncdata3/");

        // The body is the JSON object returned by GetTableSynctDate; SaveSyncData later writes new
        // per-table dates with SetTableSynctDate.
        JSONObjectBody pstBParms = new JSONObjectBody(MyApp.db.GetTableSynctDate());

        postRequest.setBody(pstBParms);
        pingtimer = System.currentTimeMillis();
        com.koushikdutta.async.http.AsyncHttpClient.getDefaultInstance().executeJSONArray(postRequest, new com.koushikdutta.async.http.AsyncHttpClient.JSONArrayCallback() {

            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, JSONArray result) {
                // Unlike the login failures, this path shows the button container again at once
                // instead of after a delay.
                if (e != null) {
                    MyApp.Log("Error Logo SyncServer 2", e.toString());
                    Login.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyApp.ShowMsg("اتصال با سرور برقرار نمی باشد", 2000);
                            progressBar1.setVisibility(View.GONE);
                            editText_user.setEnabled(true);
                            editText_pass.setEnabled(true);
                            RelativeLayout_login.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    MyApp.Log("ping", "" + (System.currentTimeMillis() - pingtimer));
                    MyApp.Log("result", ":" + result);
                    try {
                        // each array in the response holds the changed rows of one table;
                        // the latest edit date is kept as that table's sync date
                        SaveSyncData(result);
                        // Reached only when every block in SaveSyncData finished without throwing.
                        // It runs on the callback thread, not the UI thread.
                        GotoMain();
                    } catch (JSONException e2) {
                        // the table being saved when the reply broke is rolled back
                        if (MyApp.db.database.inTransaction()) MyApp.db.database.endTransaction();
                        Login.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar1.setVisibility(View.GONE);
                                editText_user.setEnabled(true);
                                editText_pass.setEnabled(true);
                                MyApp.Log("error size 5", e2.toString());
                                MyApp.ShowMsg("اتصال با سرور برقرار نمی باشد", 2000);
                                RelativeLayout_login.setVisibility(View.VISIBLE);
                            }
                        });
                    }


                }


            }
        });
    }

    /**
     * Expects a top-level array of at least nine elements: indexes 0 to 4 and 6 to 8 are row
     * arrays, and index 5 holds a config object. Each table block uses its own transaction, so a
     * JSONException in a later block leaves the earlier blocks committed.
     */
    public static void SaveSyncData(JSONArray result) throws JSONException {
        MyApp.db.database.beginTransaction();
        // An empty array gives size 0. The loop is then skipped, ld stays empty and no sync date
        // is written, but the empty transaction is still committed.
        int size = result.getJSONArray(0).length();
        MyApp.Log("size 0", ":" + size);
        // The empty string compares lower than any non-empty string, so the first row always
        // replaces it.
        String ld = "";
        for (int i = 0; i < size; i++) {
            JSONObject jObject = result.getJSONArray(0).getJSONObject(i);
            // Keeps the lexically largest edit date. For example, rows dated "x1", "x3" and "x2"
            // move ld from "" to "x1" and then to "x3", where it stays.
            if (ld.compareTo(jObject.getString("mct_editdate")) < 0) {
                ld = jObject.getString("mct_editdate");
            }
            MyApp.db.InsMainCategories(jObject);
        }
        MyApp.Log("maincatecories ld", ":" + ld);
        if (!ld.equals(""))
            MyApp.db.SetTableSynctDate("maincatecories", ld);
        // The transaction is committed only after every row and the sync date are written; an
        // exception before this point skips the commit.
        MyApp.db.database.setTransactionSuccessful();
        MyApp.db.database.endTransaction();

        MyApp.db.database.beginTransaction();
        size = result.getJSONArray(1).length();
        MyApp.Log("size 1", ":" + size);
        ld = "";
        for (int i = 0; i < size; i++) {
            JSONObject jObject = result.getJSONArray(1).getJSONObject(i);
            if (ld.compareTo(jObject.getString("sct_editdate")) < 0) {
                ld = jObject.getString("sct_editdate");
            }
            MyApp.db.InsSubCategories(jObject);
        }
        MyApp.Log("subcategories ld", ":" + ld);
        if (!ld.equals(""))
            MyApp.db.SetTableSynctDate("subcategories", ld);
        MyApp.db.database.setTransactionSuccessful();
        MyApp.db.database.endTransaction();

        MyApp.db.database.beginTransaction();
        size = result.getJSONArray(2).length();
        MyApp.Log("size 2", ":" + size);
        ld = "";
        for (int i = 0; i < size; i++) {
            JSONObject jObject = result.getJSONArray(2).getJSONObject(i);
            if (ld.compareTo(jObject.getString("sit_editdate")) < 0) {
                ld = jObject.getString("sit_editdate");
            }
            MyApp.db.InsSite(jObject);
        }
        if (!ld.equals(""))
            MyApp.db.SetTableSynctDate("site", ld);
        MyApp.db.database.setTransactionSuccessful();
        MyApp.db.database.endTransaction();

        MyApp.db.database.beginTransaction();
        // The robot table is cleared and refilled in full each sync rather than merged, so no sync
        // date is kept for it.
        MyApp.db.CrearTable("robot");
        size = result.getJSONArray(3).length();
        MyApp.Log("size 3", ":" + size);
        // The news totals are reset before summing so they reflect only this sync. For example,
        // two robots with counts 5/1 and 3/2 give totalnews 8 and todaynews 3.
        MyApp.totalnews = 0;
        MyApp.todaynews = 0;
        MyApp.Log("size 2", ":" + size);
        for (int i = 0; i < size; i++) {
            JSONObject jObject = result.getJSONArray(3).getJSONObject(i);
            MyApp.totalnews += jObject.getInt("rob_newscount");
            MyApp.todaynews += jObject.getInt("rbl_newscount");
            MyApp.db.InsRobot(jObject);
        }
        MyApp.db.database.setTransactionSuccessful();
        MyApp.db.database.endTransaction();

        MyApp.db.database.beginTransaction();
        size = result.getJSONArray(4).length();
        MyApp.Log("size 4", ":" + size);
        ld = "";
        for (int i = 0; i < size; i++) {
            JSONObject jObject = result.getJSONArray(4).getJSONObject(i);
            if (ld.compareTo(jObject.getString("art_editdate")) < 0) {
                ld = jObject.getString("art_editdate");
            }
            MyApp.db.InsArticle(jObject);
        }
        if (!ld.equals(""))
            MyApp.db.SetTableSynctDate("article", ld);
        MyApp.db.database.setTransactionSuccessful();
        MyApp.db.database.endTransaction();
        // Index 5 is read outside any transaction, and only its first object is used.
        JSONObject jObject = result.getJSONArray(5).getJSONObject(0);

        // When the server's cnf_value is greater than the running MyApp.vers, the download of the
        // build at "url" is started; the sync carries on without waiting for it.
        if (MyApp.vers < jObject.getInt("cnf_value")) {
            MyApp.DownloadNewApp(jObject.getString("url"));
        }

        MyApp.db.database.beginTransaction();
        size = result.getJSONArray(6).length();
        MyApp.Log("size 6", ":" + size);
        ld = "";
        for (int i = 0; i < size; i++) {
            // This reuses the jObject variable declared for the config entry; the tag_maingroups
            // and subcategories_group blocks below reuse it as well.
            jObject = result.getJSONArray(6).getJSONObject(i);
            if (ld.compareTo(jObject.getString("wgr_editdate")) < 0) {
                ld = jObject.getString("wgr_editdate");
            }
            MyApp.db.Instag_groups(jObject);
        }
        if (!ld.equals(""))
            MyApp.db.SetTableSynctDate("tag_groups", ld);
        MyApp.db.database.setTransactionSuccessful();
        MyApp.db.database.endTransaction();

        MyApp.db.database.beginTransaction();
        size = result.getJSONArray(7).length();
        MyApp.Log("size 7", ":" + size);
        ld = "";
        for (int i = 0; i < size; i++) {
            jObject = result.getJSONArray(7).getJSONObject(i);
            MyApp.Log("tmp", ":" + jObject);
            if (ld.compareTo(jObject.getString("wcm_editdate")) < 0) {
                ld = jObject.getString("wcm_editdate");
            }
            MyApp.db.Instag_maingroups(jObject);
        }
        if (!ld.equals(""))
            MyApp.db.SetTableSynctDate("tag_maingroups", ld);
        MyApp.db.database.setTransactionSuccessful();
        MyApp.db.database.endTransaction();

        MyApp.db.database.beginTransaction();
        size = result.getJSONArray(8).length();
        MyApp.Log("size 8", ":" + size);
        ld = "";
        for (int i = 0; i < size; i++) {
            jObject = result.getJSONArray(8).getJSONObject(i);
            if (ld.compareTo(jObject.getString("scg_editdate")) < 0) {
                ld = jObject.getString("scg_editdate");
            }
            MyApp.db.InsSubCategoriesGroup(jObject);
        }
        if (!ld.equals(""))
            MyApp.db.SetTableSynctDate("subcategories_group", ld);
        MyApp.db.database.setTransactionSuccessful();
        MyApp.db.database.endTransaction();
        // Runs only after all eight table blocks have committed.
        MyApp.exportDatabse();
    }

    /**
     * Finishing Login takes it off the back stack, so Back from Main does not return to the
     * sign-in screen.
     */
    public void GotoMain() {
        Intent intent = new Intent(this, Main.class);
        startActivity(intent);
        finish();
    }


}
