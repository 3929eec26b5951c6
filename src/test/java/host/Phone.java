package host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import backend.BackendServer;

import ir.beltera.rasad.Login;
import ir.beltera.rasad.Logo;
import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.Register;
import ir.beltera.rasad.fragment.Main;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone: under Robolectric it runs the app the way a device would. It starts the replacement
 * server and points the app's server setting at it, starts the app from its launcher screen with the
 * permissions granted, opens each activity the app starts, goes back on finish or back, hands results
 * to startActivityForResult callers, runs each service the app starts and shows each notification.
 * After each screen change it prints the screen's class, its visible texts and any toast, and writes a
 * screenshot under target/screens/.
 */
public class Phone {
    private static final long TICK = 20;
    private static final Map<Field, Object> firstValues = new HashMap<>();

    public final BackendServer server = BackendServer.start();
    public final List<String> toasts = new ArrayList<>();
    public final List<Notification> notifications = new ArrayList<>();
    /** The intents the app sent outside itself (share sheet, browser, a file's viewer), in order. */
    public final List<Intent> outside = new ArrayList<>();
    private final PrintStream out;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, ShadowActivity.IntentForResult> startedFor = new HashMap<>();
    /** Whether each screen change also writes a screenshot (the start; tests leave it off). */
    public boolean screenshots;
    private String printed = "";
    private Toast lastToast;
    private int shots;

    public Phone(PrintStream out) {
        this.out = out;
        newProcess();
        MyApp.BaseUrl = MyApp.BaseUrlImage = MyApp.BaseUrlAttach = server.url();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps the launcher icon: opens Logo. */
    public Phone start() {
        open(new Intent(app, Logo.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), null);
        step();
        return this;
    }

    public void close() {
        closeScreens();
        server.stop();
    }

    /**
     * The app's process ends and the launcher icon is tapped again: the same database, files and
     * server, the static fields start over and MyApp is created anew.
     */
    public Phone restart() {
        closeScreens();
        MyApp.db.close();
        newProcess();
        app.onCreate();
        MyApp.BaseUrl = MyApp.BaseUrlImage = MyApp.BaseUrlAttach = server.url();
        return start();
    }

    private void closeScreens() {
        MyApp.StopCheckServer();
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        stack.clear();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Runs one line of the user's actions: tap id [index] | taptext text | type id text | pull id | back |
     * wait seconds | restart | notification n; then gives the app a moment, as a user would look before
     * the next action.
     */
    public void act(String line) throws PendingIntent.CanceledException {
        String[] w = line.trim().split("\\s+", 3);
        if (current() == null && !w[0].matches("wait|restart")) throw new AssertionError("the app is closed (restart opens it)");
        switch (w[0]) {
            case "tap": tap(w[1], w.length > 2 ? Integer.parseInt(w[2].trim()) : 0); break;
            case "taptext": tapText(line.trim().substring(w[0].length()).trim()); break;
            case "type": type(w[1], w.length > 2 ? w[2] : ""); break;
            case "pull": pull(w[1]); break;
            case "back": back(); break;
            case "wait": waitFor(Double.parseDouble(w[1])); break;
            case "restart": restart(); break;
            case "notification": openNotification(Integer.parseInt(w[1])); break;
            default: throw new IllegalArgumentException("unknown action");
        }
        waitFor(1.5);
    }

    /** Signs in from a fresh install: the splash opens Register, whose login link opens Login. */
    public Main signIn(String mobile, String password) {
        start();
        waitFor(Register.class, 15);
        tap("imageButton11", 0);
        waitFor(Login.class, 5);
        type("editText1", mobile);
        type("editText2", password);
        tap("imageButton1", 0);
        return waitFor(Main.class, 15);
    }

    public void tap(String id, int index) {
        View v = view(id, index);
        // as under a finger: a view that takes no taps passes them to the nearest one holding it that does
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        ViewGroup p = v.getParent() instanceof ViewGroup ? (ViewGroup) v.getParent() : null;
        if (p instanceof AdapterView && !v.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) p;
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else {
            v.performClick();
        }
        settle();
    }

    /** Scrolls the list with that id name until one of its rows shows a text holding text, and returns that row. */
    public View row(String listId, String text) {
        View list = view(listId, 0);
        View v = reveal(list, t -> t.contains(text), text);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    /**
     * Taps the view that shows this text (or its nearest parent that takes taps), scrolling the
     * screen's lists down (then back up) until it shows.
     */
    public void tapText(String text) {
        View v = reveal(root(), text::equals, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    /** Scrolls the lists in within down (then back up) until a view there shows a text that matches, and returns it. */
    private View reveal(View within, Predicate<String> shows, String what) {
        int down = 1;
        for (int tries = 0; tries < 30; tries++) {
            View v = withText(within, shows);
            if (v != null) return v;
            List<View> lists = new ArrayList<>();
            findLists(within, lists);
            boolean more = false;
            for (View list : lists) more |= list.canScrollVertically(down);
            if (!more) down = -down;
            for (View list : lists) {
                if (list instanceof AbsListView) ((AbsListView) list).scrollListBy(down * list.getHeight() / 2);
                else list.scrollBy(0, down * list.getHeight() / 2);
            }
            step();
        }
        throw new AssertionError("no view shows " + what);
    }

    /**
     * Pulls the list layout with that id down with a finger. Once its spinner is up, the layout
     * tells its listener, as it does on a device when the spinner's animation ends (Robolectric
     * does not run that animation).
     */
    public void pull(String id) {
        SwipeRefreshLayout v = (SwipeRefreshLayout) view(id, 0);
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, 10 + v.getHeight() * i / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 10 + v.getHeight(), 0));
        if (!v.isRefreshing()) throw new AssertionError("the pull did not start a refresh");
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(v)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /**
     * Types into an edit box and leaves it; on a number picker, into the picker's own box; on a spinner,
     * picks the item with that text.
     */
    public void type(String id, String text) {
        View v = view(id, 0);
        if (v instanceof NumberPicker) v = v.findViewById(app.getResources().getIdentifier("numberpicker_input", "id", "android"));
        if (v instanceof Spinner) {
            Spinner s = (Spinner) v;
            for (int i = 0; i < s.getCount(); i++) {
                if (String.valueOf(s.getItemAtPosition(i)).equals(text)) s.setSelection(i);
            }
        } else {
            v.requestFocus();
            ((EditText) v).setText(text);
            v.clearFocus();
        }
        settle();
    }

    public void back() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) d.onBackPressed();
        else current().onBackPressed();
        settle();
    }

    /** Lets the given seconds pass, the app's clock in step with the real one. */
    public void waitFor(double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) step();
    }

    /** Waits until the condition holds; false after the given seconds. */
    public boolean waitUntil(BooleanSupplier condition, double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            step();
        }
        return true;
    }

    /** Waits until the given screen is on top and returns it. */
    public <T extends Activity> T waitFor(Class<T> screen, double seconds) {
        if (!waitUntil(() -> screen.isInstance(current()), seconds)) {
            throw new AssertionError("expected " + screen.getSimpleName() + " but "
                    + (current() == null ? "no screen" : current().getClass().getSimpleName()) + " is shown");
        }
        return screen.cast(current());
    }

    /** The visible texts of the screen on top (or of its dialog). */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(root(), texts);
        return texts;
    }

    public String screen() {
        return String.join(" | ", texts());
    }

    /** The class of the screen on top and its visible texts. */
    public String shown() {
        return current() == null ? "none: the app is closed" : current().getClass().getSimpleName() + ": " + screen();
    }

    /** The views of the screen on top (or of its dialog) with that id name, in layout order. */
    public List<View> views(String id) {
        int res = app.getResources().getIdentifier(id, "id", app.getPackageName());
        if (res == 0) res = app.getResources().getIdentifier(id, "id", "android");
        List<View> found = new ArrayList<>();
        find(root(), res, found);
        return found;
    }

    public View view(String id, int index) {
        List<View> found = views(id);
        if (found.size() <= index) throw new AssertionError("no view " + id + " [" + index + "]");
        return found.get(index);
    }

    /** Taps the content of a posted notification. */
    public void openNotification(int index) throws PendingIntent.CanceledException {
        notifications.get(index).contentIntent.send();
        settle();
    }

    private void settle() {
        waitFor(0.3);
    }

    /** A dialog shows over the screen it was made in only: a screen opened above it, or a new process, hides it. */
    private View root() {
        Dialog d = ShadowDialog.getLatestDialog();
        Context made = d == null ? null : d.getContext();
        while (made instanceof ContextWrapper && !(made instanceof Activity)) made = ((ContextWrapper) made).getBaseContext();
        if (d != null && d.isShowing() && made == current()) return d.getWindow().getDecorView();
        return current().getWindow().getDecorView();
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    /** A display draws every frame, and drawing moves what scrolls by it (a drawer sliding open). */
    private static void computeScroll(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) computeScroll(((ViewGroup) v).getChildAt(i));
        }
    }

    private static View withText(View v, Predicate<String> shows) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && shows.test(((TextView) v).getText().toString().trim())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), shows);
            if (found != null) return found;
        }
        return null;
    }

    private static void findLists(View v, List<View> found) {
        if ((v instanceof RecyclerView || v instanceof AbsListView) && v.isShown()) found.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) findLists(((ViewGroup) v).getChildAt(i), found);
    }

    private static void find(View v, int id, List<View> found) {
        if (v.getId() == id && v.isShown()) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), id, found);
        }
    }

    /** One tick: the main looper runs what is due, then the phone does what the app asked of it. */
    private void step() {
        try {
            Thread.sleep(TICK);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK));
        if (current() != null) computeScroll(root());
        ShadowActivity.IntentForResult next;
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) started.add(0, next);
        for (ShadowActivity.IntentForResult s : started) open(s.intent, s);
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) startService(service);
        Activity top = current();
        if (top != null && top.isFinishing()) finishTop();
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            toasts.add(ShadowToast.getTextOfLatestToast());
            out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (!notifications.contains(n)) {
                notifications.add(n);
                out.println("  notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        show();
    }

    private void open(Intent intent, ShadowActivity.IntentForResult forResult) {
        Class<? extends Activity> cls = activityClass(intent);
        if (cls == null) {
            out.println("  opens outside the app: " + intent);
            outside.add(intent);
            return;
        }
        Activity below = current();
        if (below != null) stack.get(stack.size() - 1).pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        stack.add(c);
        if (forResult != null && forResult.requestCode >= 0) startedFor.put(c.get(), forResult);
        if (below != null) {
            ActivityController<? extends Activity> b = stack.get(stack.size() - 2);
            b.stop();
            if (below.isFinishing()) {
                b.destroy();
                stack.remove(b);
            }
        }
    }

    private void finishTop() {
        ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
        Activity done = c.get();
        c.pause();
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.restart();
        ShadowActivity.IntentForResult forResult = startedFor.remove(done);
        if (below != null && forResult != null) {
            shadowOf(below.get()).receiveResult(forResult.intent, shadowOf(done).getResultCode(),
                    shadowOf(done).getResultIntent());
        }
        if (below != null) below.resume();
        c.stop().destroy();
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        if (intent.getComponent() == null) return null;
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void startService(Intent intent) {
        try {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            out.println("  service: " + cls.getSimpleName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Prints the screen and writes its screenshot whenever what it shows has changed. */
    private void show() {
        Activity top = current();
        String now = shown();
        if (now.equals(printed)) return;
        printed = now;
        out.println("screen " + now);
        if (top == null) return;
        View root = root();
        if (!screenshots || root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%03d-%s.png", ++shots, top.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A phone starts the app in a new process, so the app's static fields start over. Robolectric keeps
     * the classes loaded from one test to the next: this puts back the values they had when first seen.
     */
    private static void newProcess() {
        try (Stream<Path> files = Files.walk(Paths.get("target/classes/ir/beltera/rasad"))) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = Paths.get("target/classes").relativize(p).toString().replace('/', '.').replace(".class", "");
                for (Field f : Class.forName(name).getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.isSynthetic()) continue;
                    f.setAccessible(true);
                    Object value = f.get(null);
                    boolean plain = value == null || value instanceof String || value instanceof Number
                            || value instanceof Boolean || value instanceof Enum;
                    if (!firstValues.containsKey(f)) firstValues.put(f, plain ? value : f);
                    else if (firstValues.get(f) != f && !(f.getDeclaringClass() == MyApp.class && !plain)) f.set(null, firstValues.get(f));
                }
            }
            // the support library's FileProvider keeps the app's folders, which are new in each test
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
