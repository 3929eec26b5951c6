/*
 * Runs the sign-up screen: it collects the form fields and a spinner filled from
 * MyApp.db.getOstan(), and checks them when the send button is tapped. It then posts every value,
 * passed through MyApp.mcrypt.encrypt, as JSON to app/register/. The async callback reads the
 * "error" string of the first reply object. "ERROR1" only shows a message; any other value calls
 * MyApp.db.Register and then runs Active on the UI thread, which clears the form and opens Login.
 * The static myContext and active fields let other code reach the running instance, and Done
 * depends on onCreate having set myContext first.
 */
package ir.beltera.rasad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.body.JSONObjectBody;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.tools.AndroidBug5497Workaround;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity {

    /**
     * Holds the last Register instance that ran onCreate; Done casts it to Activity, so it must be
     * set before Done is called.
     */
    public static Context myContext;
    public EditText editText_name;
    public EditText editText_semat;
    public EditText editText_tahsilat;
    public EditText editText_sen;
    public EditText editText_moaref;
    public EditText editText_email;
    public EditText editText_mobile;
    public RelativeLayout button;
    public Spinner dropdown_ostan;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Read from the launching intent's "type" extra and defaults to 0; only the value 10 changes
     * what onBackPressed does.
     */
    public int type = 0;

    /**
     * Finishes whichever Register instance last ran onCreate, so other classes can close this
     * screen without a reference to it.
     */
    public static void Done(){
        ((Activity)myContext).finish();
    }


    /**
     * Set true in onStart and false only in onDestroy, so it stays true while the screen is
     * stopped in the background.
     */
    public static boolean active = false;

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
        setContentView(R.layout.ly_register);

        // Assigned before any listener is wired, so Done can reach this instance as soon as the
        // screen exists.
        myContext = this;
        type = getIntent().getIntExtra("type",0);

        editText_name = (EditText)findViewById(R.id.editText1);
        editText_semat = (EditText)findViewById(R.id.editText2);
        editText_tahsilat = (EditText)findViewById(R.id.editText4);
        editText_moaref = (EditText)findViewById(R.id.editText5);
        editText_email = (EditText)findViewById(R.id.editText6);
        editText_mobile = (EditText)findViewById(R.id.editText7);
        editText_sen = (EditText)findViewById(R.id.editText33);
        dropdown_ostan = (Spinner) findViewById(R.id.spinner1);



        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Replaces the default handler for the whole process, not just this screen. Any thread's
        // uncaught exception is reported to FirebaseCrash and then handed to MyApp.PassOnCrash,
        // and this is set again each time onCreate runs.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                FirebaseCrash.report(e);
                MyApp.PassOnCrash(thread, e);
            }

        });

        String[] items = MyApp.db.getOstan();
        // Each string from getOstan is bound into the R.id.title view of the custom spinner item
        // layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.ly_simple_spinner_item, R.id.title,items);

        dropdown_ostan.setAdapter(adapter);



        ImageButton imageButton = (ImageButton) findViewById(R.id.imageButton11);
        // Opens Login and finishes, so this screen is not left on the back stack.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Register.this, Login.class);
                Register.this.startActivity(myIntent);
                finish();
            }
        });

        // Only looked up here; Active is the one place that changes its visibility.
        button = (RelativeLayout) findViewById(R.id.RelativeLayout_send);
        imageButton = (ImageButton) findViewById(R.id.imageButton1);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The connection check comes first, so an offline user sees no field-validation
                // messages.
                if(!MyApp.hasConnection()){
                    MyApp.ShowMsg("اتصال شما به اینترنت برقرار نمی باشد؛ لطفا WiFi یا داده تلفن همراه خود را روشن نمایید...",2000);
                    return;
                }

                // Only the first empty field in this fixed order is reported. For example, a
                // filled name with an empty tahsilat shows only the tahsilat message. A field
                // counts as empty only at length 0, so whitespace passes, and email is never
                // checked.
                if(editText_name.getText().toString().length() <= 0){
                    MyApp.ShowMsg("فیلد نام خالی است",2000);
                    return;
                }else if(editText_tahsilat.getText().toString().length() <= 0){
                    MyApp.ShowMsg("فیلد تحصیلات خالی است",2000);
                    return;
                }else if(editText_moaref.getText().toString().length() <= 0){
                    MyApp.ShowMsg("فیلد معرف خالی است",2000);
                    return;
                }else if(dropdown_ostan.getSelectedItem().toString().equals("استان")){
                    MyApp.ShowMsg("فیلد استان انتخاب نشده است",2000);
                    return;
                }else if(editText_sen.getText().toString().length() <= 0){
                    MyApp.ShowMsg("فیلد سال تولد خالی است",2000);
                    return;
                }else if(editText_semat.getText().toString().length() <= 0){
                    MyApp.ShowMsg("فیلد حوزه فعالیت / تخصص / سمت خالی است",2000);
                    return;
                }else if(editText_mobile.getText().toString().length() <= 0){
                    MyApp.ShowMsg("فیلد تلفن همراه خالی است",2000);
                    return;
                }
                hideVirturalKeyboard();
                // MyApp.user is set before the request goes out, from the mobile number with its
                // digits run through convertToEnglish.
                MyApp.user = MyApp.convertToEnglish(editText_mobile.getText().toString());
                register();

            }
        });

        AndroidBug5497Workaround.assistActivity(this);
    }


    private void register() {

        // Each value is encrypted and then concatenated with "" before it goes into the JSON, so
        // the request body holds only strings.
        AsyncHttpPost request = new AsyncHttpPost(MyApp.BaseUrl+"app/register/");

        JSONObject req = new JSONObject();
        try {
            // The device id goes under the key "d", while every form value goes under its own
            // field name.
            req.put("d", "" + MyApp.mcrypt.encrypt(MyApp.DeviceId));
            req.put("name", "" + MyApp.mcrypt.encrypt(editText_name.getText().toString()));
            req.put("semat", "" + MyApp.mcrypt.encrypt(editText_semat.getText().toString()));
            req.put("sen", "" + MyApp.mcrypt.encrypt(editText_sen.getText().toString()));
            req.put("tahsilat", "" + MyApp.mcrypt.encrypt(editText_tahsilat.getText().toString()));
            req.put("moaref", "" + MyApp.mcrypt.encrypt(editText_moaref.getText().toString()));
            req.put("email", "" + MyApp.mcrypt.encrypt(editText_email.getText().toString()));
            req.put("city", "" + MyApp.mcrypt.encrypt(dropdown_ostan.getSelectedItem().toString()));
            // The mobile number is converted with convertToEnglish before encryption, matching the
            // value stored in MyApp.user.
            req.put("mobile", "" + MyApp.mcrypt.encrypt(MyApp.convertToEnglish(editText_mobile.getText().toString())));
            request.setBody(new JSONObjectBody(req));
        } catch (JSONException e) {
            MyApp.Log("error post", e.toString());
        }
        // The callback runs off the UI thread, so every message and the call to Active are posted
        // through runOnUiThread.
        AsyncHttpClient.getDefaultInstance().executeJSONArray(request, new AsyncHttpClient.JSONArrayCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, JSONArray result) {
                if (e != null) {
                    MyApp.Log("Error login 2", e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyApp.ShowMsg("اتصال با سرور برقرار نمی باشد", 2000);
                        }
                    });

                }else{
                    try {
                        // Expects an array whose first object has an "error" key. If it is
                        // missing, or the array is empty, a JSONException is only logged and the
                        // user sees nothing.
                        String res = result.getJSONObject(0).getString("error");

                        MyApp.Log("result", "" + res);
                        if(res.equals("ERROR1")){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyApp.ShowMsg("این شماره قبلاً ثبت شده است. توسط بخش بازیابی حساب کاربری مشخصات جدید حساب خود را دریافت نمایید.",5000);
                                }
                            });
                        }else {
                            MyApp.user = MyApp.convertToEnglish(editText_mobile.getText().toString());
                            // The literal 0 and the spinner text are passed along with the mobile,
                            // name and semat values.
                            MyApp.db.Register(MyApp.user, editText_name.getText().toString(), editText_semat.getText().toString(), 0, dropdown_ostan.getSelectedItem().toString());

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Active();
                                }
                            });
                        }
                    } catch (JSONException e1) {
                        MyApp.Log("Error login 3", e1.toString());
                    }
                }
            }
        });

    }



    /**
     * Hides the soft keyboard only when the focused view is an EditText; otherwise it does
     * nothing.
     */
    private void hideVirturalKeyboard()
    {
        View view = this.getCurrentFocus();
        if (view != null && (view instanceof EditText)) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Runs on the UI thread after a successful reply. It records the user again through
     * MyApp.db.Register, empties every text field, shows a 10-second confirmation, and replaces
     * this screen with Login.
     */
    public void Active() {

        MyApp.db.Register(MyApp.convertToEnglish(editText_mobile.getText().toString()), editText_name.getText().toString(), editText_semat.getText().toString(), 0, dropdown_ostan.getSelectedItem().toString());

        editText_name.setText("");
        editText_semat.setText("");
        editText_tahsilat.setText("");
        editText_sen.setText("");
        editText_moaref.setText("");
        editText_email.setText("");
        editText_mobile.setText("");

        button.setVisibility(RelativeLayout.VISIBLE);
        MyApp.ShowMsg("اطلاعات شما با موفقیت دریافت شد. تا لحظاتی دیگر پیامکی حاوی نام کاربری و کلمه عبور انحصاری شما به خدمتتان ارسال خواهد شد.",10000);

        startActivity(new Intent(this, Login.class));
        finish();
    }
    @Override
    public void onBackPressed() {

        // With type 10 it just finishes and returns to whatever started it; any other type opens
        // Login first.
        if(type != 10) {
            startActivity(new Intent(this, Login.class));
            finish();
        }else{
            finish();
        }
    }

}
