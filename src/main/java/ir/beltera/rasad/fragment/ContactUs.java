/*
 * Contact form that sends a subject and a message to the server. The send button checks the
 * connection first and then that both fields are non-empty. It then hides itself and the keyboard
 * and posts JSON to MyApp.BaseUrl + "app/contact/". The device code is sent as is, while the
 * subject and message are encrypted with AESForNodejs. The reply is a nested JSON array whose
 * "error" value selects the outcome: "OK" runs Active, which clears the form and closes the
 * screen, and failures bring the send button back. The static active flag and myContext follow the
 * same pattern as the other screens.
 */
package ir.beltera.rasad.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.tools.AESForNodejs;
import ir.beltera.rasad.tools.AndroidBug5497Workaround;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUs extends AppCompatActivity {

    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;
    public static Context myContext;
    /**
     * Subject and message fields, read when the button is clicked and cleared by Active.
     */
    public EditText editText_1,editText_2;
    /**
     * Hidden while a request is in flight and shown again on failure or success.
     */
    public ImageButton imageButton1;

    /**
     * Hides the keyboard only when the focused view is an EditText; otherwise it does nothing.
     */
    private void hideVirturalKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null && (view instanceof EditText)) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * True from onStart until onDestroy.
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

    public static void Done() {
        Activity activity = (Activity) ContactUs.myContext;
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_contact);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        myContext = this;

        // show the custom action bar view
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.ly_actionbar3);

        View mCustomView = getSupportActionBar().getCustomView();

        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        // Installs the shared crash handler again for the whole process.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable e) {
                FirebaseCrash.report(e);
                MyApp.PassOnCrash(thread, e);
            }
        });

        ImageButton imageButton_back = (ImageButton) mCustomView.findViewById(R.id.imageButton_back);
        imageButton_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView textView_menu_title = (TextView) mCustomView.findViewById(R.id.textView_menu_title);
        textView_menu_title.setText("تماس با ما");

        // Same image options and loader setup as the article screen.
        options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .threadPriority(Thread.MAX_PRIORITY)
                .threadPoolSize(5)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .build();

        imageLoader = ImageLoader.getInstance();

        imageLoader.init(config);




        editText_1 =(EditText) findViewById(R.id.editText1);
        editText_2 =(EditText) findViewById(R.id.editText2);
        imageButton1 =(ImageButton) findViewById(R.id.imageButton1);

        imageButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order (connection, subject, message); the first one that fails
                // shows a toast and stops the send.
                if (!MyApp.hasConnection()){
                    Toast.makeText(ContactUs.this, "اتصال شما به اینترنت برقرار نمی باشد؛ لطفا WiFi یا داده تلفن همراه خود را روشن نمایید...", Toast.LENGTH_LONG).show();
                    return;
                } if (editText_1.getText().toString().length()<=0){
                    Toast.makeText(ContactUs.this, "فیلد  موضوع پیام خالی است", Toast.LENGTH_SHORT).show();
                    return;
                } if (editText_2.getText().toString().length()<=0){
                    Toast.makeText(ContactUs.this, "فیلد  متن پیام خالی است", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Hiding the button stops a second send until the reply arrives.
                imageButton1.setVisibility(View.GONE);
                hideVirturalKeyboard();

                final com.koushikdutta.async.http.AsyncHttpPost message = new com.koushikdutta.async.http.AsyncHttpPost(MyApp.BaseUrl + "app/contact/");


                // Keys: "d" is the device code from MyApp.GetRcode, and "s" and "p" hold the
                // encrypted subject and message.
                JSONObject mainbody = new JSONObject();
                try {
                    mainbody.put("d", MyApp.GetRcode());
                    mainbody.put("s", AESForNodejs.encrypt(editText_1.getText().toString()));
                    mainbody.put("p", AESForNodejs.encrypt(editText_2.getText().toString()));
                    message.setBody(new com.koushikdutta.async.http.body.JSONObjectBody(mainbody));
                } catch (JSONException e) {
                    MyApp.Log("error post", e.toString());
                }



                // The callback runs off the main thread, so every view change below is posted with
                // runOnUiThread.
                com.koushikdutta.async.http.AsyncHttpClient.getDefaultInstance().executeJSONArray(message, new com.koushikdutta.async.http.AsyncHttpClient.JSONArrayCallback() {
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse source, JSONArray result3) {

                        // Network or request failure: shows a message and brings the button back
                        // so the user can retry.
                        if (e != null) {
                            MyApp.Log("Error login 2", e.toString());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyApp.ShowMsg("اتصال با سرور برقرار نمی باشد",2000L);
                                    imageButton1.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {


                            try {

                                // Expects a reply shaped like [[{"error":"OK"}]]; any other shape
                                // throws JSONException and is handled below.
                                String result =  result3.getJSONArray(0).getJSONObject(0).getString("error");
                                MyApp.Log("result", result + "");

                                // Success clears the form and closes the screen through Active.
                                if (result.equals("OK")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            Active();
                                        }
                                    });
                                }

                                // Server-side failure: shows a message and brings the button back.
                                // Any other value leaves the button hidden.
                                if (result.equals("ERROR1")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MyApp.ShowMsg("ارسال موفق نبود!",2000L);
                                            imageButton1.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }


                            } catch (JSONException e1) {

                                // A malformed reply only brings the button back, without a
                                // message.
                                MyApp.Log("Erro contact 3", e1.toString());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageButton1.setVisibility(View.VISIBLE);
                                    }
                                });
                            }


                        }

                    }
                });
            }
        });


        // Applied after the layout is set, once the content view exists.
        AndroidBug5497Workaround.assistActivity(this);
    }


    /**
     * Runs on the UI thread from the success callback; the fields are cleared and the button shown
     * before the screen finishes.
     */
    public void Active(){
        editText_1.setText("");
        editText_2.setText("");
        imageButton1.setVisibility(View.VISIBLE);
        MyApp.ShowMsg("پیام شما بررسی خواهد شد",2000L);
        this.finish();

    }

    @Override
    public void onBackPressed() {

        // Plays the reverse slide after super has finished the screen.
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }



}
