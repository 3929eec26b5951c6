package ir.beltera.rasad;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;
import android.widget.Toast;

import com.jaredrummler.android.device.DeviceName;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.body.JSONObjectBody;

import ir.beltera.rasad.DownloadManager.DownloadManager;
import ir.beltera.rasad.fragment.About;
import ir.beltera.rasad.fragment.AnalysisTab;
import ir.beltera.rasad.fragment.Article;
import ir.beltera.rasad.fragment.ArticleList;
import ir.beltera.rasad.fragment.CategorieFilter;
import ir.beltera.rasad.fragment.ContactUs;
import ir.beltera.rasad.fragment.CustomNewsMake;
import ir.beltera.rasad.fragment.Dashboard;
import ir.beltera.rasad.fragment.DataList;
import ir.beltera.rasad.fragment.DateSelect;
import ir.beltera.rasad.fragment.LeageTab;
import ir.beltera.rasad.fragment.Main;
import ir.beltera.rasad.fragment.Movie;
import ir.beltera.rasad.fragment.NewsTab;
import ir.beltera.rasad.fragment.PhotoView;
import ir.beltera.rasad.fragment.PriceTab;
import ir.beltera.rasad.fragment.ResourceList;
import ir.beltera.rasad.fragment.SelectOstan;
import ir.beltera.rasad.fragment.Site;
import ir.beltera.rasad.fragment.SiteFilter;
import ir.beltera.rasad.fragment.TagCategories;
import ir.beltera.rasad.fragment.TagTab;
import ir.beltera.rasad.fragment.TagTab2;
import ir.beltera.rasad.fragment.TagTab3;
import ir.beltera.rasad.fragment.TrendList;
import ir.beltera.rasad.fragment.Wether;
import ir.beltera.rasad.object.Object_City;
import ir.beltera.rasad.object.Object_rasad_categories;
import ir.beltera.rasad.object.Object_rasad_site;
import ir.beltera.rasad.tools.AESForNodejs;
import ir.beltera.rasad.tools.BaseActivity;
import ir.beltera.rasad.tools.DBClass;
import ir.beltera.rasad.tools.DataBaseHelper;
import ir.beltera.rasad.tools.FormatHelper;
import ir.beltera.rasad.tools.enumLogin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application class: the app-wide state and the static helpers every screen uses.
 */
public class MyApp extends Application {

    public static String BaseUrl;
    public static String BaseUrlImage;
    public static String BaseUrlAttach;
    /** 1 once the server answered the test ping; below 1 the screens work from the local database. */
    public static int OnlineCheck = 0;
    /** 0 none, 2 background auto-login running, 1 auto-login done. */
    public static int AutoLogin = 0;
    /** Delay in ms before the next server check (StartCheckServer). */
    public static int TimeOut = 30000;
    public static boolean Online = false;
    public static int Sync = 0;
    public static int ReTryConnect = 3;
    public static enumLogin login;
    public static String user;
    /** Encrypted password, as sent in the login request. */
    public static String pass;
    /** Plain password. */
    public static String opass;
    public static String p2;
    public static String ll;
    public static String rcode;
    public static String Name;
    public static int share;
    public static int vw;
    public static int city;
    public static boolean tcity;
    public static Object_City cityObject;
    public static List<Object_City> ostanList;
    public static List<Object_rasad_site> Site_List;
    public static List<Object_rasad_categories> Categories_List;
    public static List<Object_rasad_categories> CategoriesTag_List;
    public static int totalnews;
    public static int todaynews;
    public static int vers;
    public static String DeviceId;
    public static DeviceName.DeviceInfo DeviceInfo;
    /** Download folder, ends with File.separator. */
    public static String SavePath;
    public static Typeface tf;
    public static Context context;
    public static DBClass db;
    public static DownloadManager dm;
    public static AESForNodejs mcrypt;
    /**
     * The uncaught-exception handler in place before the screens set theirs: on a phone, the
     * system's, which ends the process. Each screen's handler reports the crash, then hands it on
     * here through PassOnCrash.
     */
    public static Thread.UncaughtExceptionHandler DefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    private static Handler mHandler;
    /** True between StartCheckServer and StopCheckServer; a finished check only retries while set. */
    private static boolean checking = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
        tf = Typeface.createFromAsset(getAssets(), "fonts/DejaVuSans.ttf");
        DeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            vers = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log("vers", e.toString());
        }
        DeviceName.with(this).request(new DeviceName.Callback() {
            @Override
            public void onFinished(DeviceName.DeviceInfo info, Exception error) {
                DeviceInfo = info;
            }
        });
        mcrypt = new AESForNodejs();
        db = new DBClass(this);
        db.open();
        dm = new DownloadManager();
        Site_List = new ArrayList<Object_rasad_site>();
        Categories_List = new ArrayList<Object_rasad_categories>();
        CategoriesTag_List = new ArrayList<Object_rasad_categories>();
        BaseUrl = getString(R.string.server_url);
        BaseUrlImage = BaseUrl;
        BaseUrlAttach = BaseUrl;
    }

    /**
     * Hands an uncaught exception on to DefaultHandler, when the host has one.
     */
    public static void PassOnCrash(Thread thread, Throwable e) {
        if (DefaultHandler != null) DefaultHandler.uncaughtException(thread, e);
    }

    public static void Log(String tag, String msg) {
        android.util.Log.d(tag, "" + msg);
    }

    /**
     * Toast from the application context, posted to the main thread so network callbacks may call
     * it. Over 2000 ms gives a long toast.
     */
    public static void ShowMsg(final String text, final long ms) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * false for null, blank and the text "null" (what a JSON null turns into).
     */
    public static boolean CheckString(String text) {
        return text != null && text.trim().length() > 0 && !text.equals("null");
    }

    public static boolean hasConnection() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Checks the server TimeOut ms from now, and again every TimeOut ms while it fails, until
     * StopCheckServer. While AutoLogin is 2 the check is the login with the stored password plus
     * the sync, ending with AutoLogin 1 (done) or 0 (refused: the user must log in); otherwise it
     * is the test ping, which sets OnlineCheck to 1 once the server answers.
     */
    public static void StartCheckServer() {
        checking = true;
        mHandler.removeCallbacks(CheckServer);
        mHandler.postDelayed(CheckServer, TimeOut);
    }

    public static void StopCheckServer() {
        checking = false;
        mHandler.removeCallbacks(CheckServer);
    }

    private static void ReCheckServer() {
        if (checking) {
            mHandler.postDelayed(CheckServer, TimeOut);
        }
    }

    private static Runnable CheckServer = new Runnable() {
        @Override
        public void run() {
            if (AutoLogin == 2) {
                AutoLoginServer();
            } else {
                AsyncHttpClient.getDefaultInstance().executeString(new AsyncHttpGet(BaseUrl + "app/test/"), new AsyncHttpClient.StringCallback() {
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse source, String result) {
                        if (e == null && "1".equals(result)) {
                            OnlineCheck = 1;
                            Online = true;
                        } else {
                            Log("CheckServer", "" + e);
                            ReCheckServer();
                        }
                    }
                });
            }
        }
    };

    /**
     * The login of Login.Login() without its screen: user and the stored encrypted password.
     */
    private static void AutoLoginServer() {
        AsyncHttpPost postRequest = new AsyncHttpPost(BaseUrl + "app/login/");
        JSONObject json = new JSONObject();
        try {
            json.put("u", "" + mcrypt.encrypt(user));
            json.put("p", "" + pass);
            if (DeviceInfo != null) {
                json.put("dm", "" + mcrypt.encrypt(DeviceInfo.manufacturer));
                json.put("dn", "" + mcrypt.encrypt(DeviceInfo.marketName));
                json.put("dl", "" + mcrypt.encrypt(DeviceInfo.model));
                json.put("dc", "" + mcrypt.encrypt(DeviceInfo.codename));
                json.put("dd", "" + mcrypt.encrypt(DeviceInfo.getName()));
            }
            json.put("d", "" + mcrypt.encrypt(DeviceId));
            json.put("v", "" + vers);
            postRequest.setBody(new JSONObjectBody(json));
        } catch (JSONException e) {
            Log("error post", e.toString());
        }
        AsyncHttpClient.getDefaultInstance().executeJSONArray(postRequest, new AsyncHttpClient.JSONArrayCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, JSONArray result) {
                if (e != null) {
                    Log("Error AutoLogin", e.toString());
                    ReCheckServer();
                    return;
                }
                try {
                    JSONObject row = result.getJSONArray(0).getJSONObject(0);
                    if (row.has("error")) {
                        // PASS, USER or PUBLISH: the splash sends the user to Login
                        Log("AutoLogin error", row.getString("error"));
                        if (row.getString("error").equals("PUBLISH")) {
                            db.RegisterBlock();
                        }
                        AutoLogin = 0;
                        return;
                    }
                    rcode = mcrypt.encrypt(row.getString("usr_rcode"));
                    Name = row.getString("usr_name");
                    db.SetUserPass(user, opass,
                            row.getInt("usr_published"),
                            row.getString("usr_name"),
                            row.getString("usr_semat"),
                            row.getInt("usr_share"),
                            row.getInt("rol_share"),
                            row.getInt("vw")
                    );
                    AutoLoginSync();
                } catch (JSONException ex) {
                    Log("AutoLogin result", ex.toString());
                    AutoLogin = 0;
                }
            }
        });
    }

    /**
     * The getsyncdata3 sync of Login.SyncServer; AutoLogin becomes 1 when it is saved.
     */
    private static void AutoLoginSync() {
        AsyncHttpPost postRequest = new AsyncHttpPost(BaseUrl + "app/getsyncdata3/");
        postRequest.setBody(new JSONObjectBody(db.GetTableSynctDate()));
        AsyncHttpClient.getDefaultInstance().executeJSONArray(postRequest, new AsyncHttpClient.JSONArrayCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, JSONArray result) {
                if (e != null) {
                    Log("Error AutoLogin sync", e.toString());
                    ReCheckServer();
                    return;
                }
                try {
                    Login.SaveSyncData(result);
                    Online = true;
                    Sync = 1;
                    AutoLogin = 1;
                } catch (JSONException ex) {
                    if (db.database.inTransaction()) db.database.endTransaction();
                    Log("AutoLogin sync result", ex.toString());
                    AutoLogin = 0;
                }
            }
        });
    }

    /**
     * The app's folder on external storage, created if needed; ends with File.separator.
     */
    public static String GetAppFolder() {
        File folder = context.getExternalFilesDir(null);
        folder.mkdirs();
        return folder.getAbsolutePath() + File.separator;
    }

    /**
     * Copies the database file into GetAppFolder(); errors are only logged.
     */
    public static void exportDatabse() {
        try {
            InputStream in = new FileInputStream(context.getDatabasePath(DataBaseHelper.DB_NAME));
            OutputStream out = new FileOutputStream(GetAppFolder() + DataBaseHelper.DB_NAME);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            Log("exportDatabse", e.toString());
        }
    }

    /**
     * Finishes every open screen (the process keeps running) and leaves AutoLogin at 0, so a
     * later splash asks for the login again. The screens with a drawer share BaseActivity.active,
     * and Main.Done() finishes the last of them.
     */
    public static void CloseApp() {
        if (Login.active) Login.Done();
        if (Register.active) Register.Done();
        if (ForgotPassword.active) ForgotPassword.Done();
        if (About.active) About.Done();
        if (AnalysisTab.active) AnalysisTab.Done();
        if (Article.active) Article.Done();
        if (ArticleList.active) ArticleList.Done();
        if (CategorieFilter.active) CategorieFilter.Done();
        if (ContactUs.active) ContactUs.Done();
        if (CustomNewsMake.active) CustomNewsMake.Done();
        if (Dashboard.active) Dashboard.Done();
        if (DataList.active) DataList.Done();
        if (DateSelect.active) DateSelect.Done();
        if (LeageTab.active) LeageTab.Done();
        if (Movie.active) Movie.Done();
        if (NewsTab.active) NewsTab.Done();
        if (PhotoView.active) PhotoView.Done();
        if (PriceTab.active) PriceTab.Done();
        if (ResourceList.active) ResourceList.Done();
        if (SelectOstan.active) SelectOstan.Done();
        if (Site.active) Site.Done();
        if (SiteFilter.active) SiteFilter.Done();
        if (TagCategories.active) TagCategories.Done();
        if (TagTab.active) TagTab.Done();
        if (TagTab2.active) TagTab2.Done();
        if (TagTab3.active) TagTab3.Done();
        if (TrendList.active) TrendList.Done();
        if (Wether.active) Wether.Done();
        if (BaseActivity.active) Main.Done();
        AutoLogin = 0;
    }

    /**
     * Downloads the apk at url into SavePath and then offers to install it. Runs on the main
     * thread; a second call for the same file while it downloads does nothing.
     */
    public static void DownloadNewApp(final String url) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final String path = SavePath + url.substring(url.lastIndexOf("/") + 1);
                if (dm.AddDownload(url, path, "نسخه جدید برنامه") || new File(path).exists()) {
                    // polls like News does for attachments, until the finished file is in place
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            File file = new File(path);
                            if (!file.exists()) {
                                mHandler.postDelayed(this, 500);
                                return;
                            }
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Uri contentUri = FileProvider.getUriForFile(context, "com.your.package.fileProvider", file);
                                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                                } else {
                                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                }
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                ShowMsg("برنامه ای برای باز کردن این فایل یافت نشد", 2000);
                            }
                        }
                    });
                }
            }
        });
    }

    public static String GetRcode() {
        return rcode == null ? "" : rcode;
    }

    /**
     * Persian (۰-۹) and Arabic-Indic (٠-٩) digits to ASCII digits.
     */
    public static String convertToEnglish(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '\u06F0' && chars[i] <= '\u06F9') {
                chars[i] = (char) ('0' + (chars[i] - '\u06F0'));
            } else if (chars[i] >= '\u0660' && chars[i] <= '\u0669') {
                chars[i] = (char) ('0' + (chars[i] - '\u0660'));
            }
        }
        return new String(chars);
    }

    /**
     * ASCII digits to Persian digits (۰-۹), as FormatHelper.toPersianNumber.
     */
    public static String convertToArabic(String text) {
        return FormatHelper.toPersianNumber(text);
    }

    /**
     * Lower-case hex SHA-1 of the UTF-8 text.
     */
    public static String makeSHA1Hash(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            Log("makeSHA1Hash", e.toString());
            return "";
        }
    }

    /**
     * Joins the parts with glue, skipping null and "" parts. Each part is put in parentheses so
     * an OR chain inside one part stays one condition; no parts give "".
     */
    public static String implode(String[] parts, String glue) {
        StringBuilder s = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.equals("")) {
                continue;
            }
            if (s.length() > 0) {
                s.append(glue);
            }
            s.append("(").append(part).append(")");
        }
        return s.toString();
    }

    /**
     * Tweet text with its #hashtags and @mentions coloured.
     */
    public static void setTags(TextView textView, String text) {
        setColoredTags(textView, text);
    }

    /**
     * Telegram text with its #hashtags and @mentions coloured.
     */
    public static void setTagsAtsain(TextView textView, String text) {
        setColoredTags(textView, text);
    }

    private static void setColoredTags(TextView textView, String text) {
        if (text == null) {
            text = "";
        }
        SpannableString spannable = new SpannableString(text);
        Matcher m = Pattern.compile("[#@][\\w\\u0600-\\u06FF\\u200C]+").matcher(text);
        while (m.find()) {
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#1DA1F2")), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

    public static String removeUrl(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("https?://\\S+", "");
    }

    public static String removeScriptContent(String html) {
        if (html == null) {
            return null;
        }
        return html.replaceAll("(?is)<script[^>]*>.*?</script>", "");
    }

    public static String removeStyleContent(String html) {
        if (html == null) {
            return null;
        }
        return html.replaceAll("(?is)<style[^>]*>.*?</style>", "");
    }

    public static String removeiframContent(String html) {
        if (html == null) {
            return null;
        }
        return html.replaceAll("(?is)<iframe[^>]*>.*?</iframe>", "");
    }

    /**
     * Last clean-up of article HTML before it is shown: surrounding white space removed.
     */
    public static String FixContent(String html) {
        if (html == null) {
            return null;
        }
        return html.trim();
    }

    /**
     * Renames from to to (a finished download's temporary file).
     */
    public static void MoveFile(String from, String to) {
        if (!new File(from).renameTo(new File(to))) {
            Log("MoveFile", "failed: " + from);
        }
    }
}
