package com.priveza.coffeescale;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.priveza.coffeescale.standin.ScaleStandIn;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's start command: runs the app in Robolectric (the host, no device) and drives it with
 * commands read from standard input, one a line: screen, tap X, longtap X, swipe X up|down|left|right,
 * type ID TEXT, menu [X], back, wait MS, shot FILE.png, quit. X is a view's id entry name or its
 * shown text. After each command it prints the screen. Not a test: surefire's default includes do
 * not match its name, and it does nothing unless started through main().
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Driver {

    public static void main(String[] args) {
        System.setProperty("driver", "true");
        System.getProperties().putIfAbsent("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Driver.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** An activity on the stack, with the one that started it and the request code it used. */
    record Entry(ActivityController<? extends Activity> controller, Activity caller, Intent intent, int requestCode) {
        Activity activity() { return controller.get(); }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    private Intent launcher;
    private Activity anyActivity; // any activity's shadow reads the app-wide list of started activities
    private Toast lastToast;
    private Bitmap frame;

    @Test
    public void run() throws Exception {
        Assume.assumeTrue(Boolean.getBoolean("driver"));
        Context app = RuntimeEnvironment.getApplication();
        ScaleStandIn.install(); // the scale, switched on beside the phone
        // the user allows what the app asks for when the system asks
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()); // the manifest's LauncherPage
        step(() -> push(launcher, null, -1));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] w = line.split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            if (w[0].equals("quit")) break;
            step(() -> command(w[0], arg));
        }
        System.out.flush();
        System.exit(0); // as Android ends an app's process: no Application.onTerminate, no teardown
    }

    interface Step { void run() throws Exception; }

    /** Runs a command, lets the app settle, prints the screen; the app's exceptions are printed. */
    private void step(Step s) {
        try { s.run(); } catch (Throwable t) { report(t); }
        try { waitFor(50); } catch (Throwable t) { report(t); } // a frame or two, as after a real touch
        screen();
    }

    /** The stack trace, down to the driver's frame that called the app. */
    private static void report(Throwable t) {
        StackTraceElement[] st = t.getStackTrace();
        int n = 0;
        while (n < st.length && !st[n].getClassName().startsWith(Driver.class.getName())) n++;
        t.setStackTrace(Arrays.copyOf(st, Math.min(st.length, n + 1)));
        t.printStackTrace(System.out);
    }

    private void command(String cmd, String arg) throws Exception {
        switch (cmd) {
            case "screen" -> { }
            case "tap" -> tap(arg, false);
            case "longtap" -> tap(arg, true);
            case "swipe" -> swipe(arg.substring(0, Math.max(0, arg.lastIndexOf(' '))), arg.substring(arg.lastIndexOf(' ') + 1));
            case "type" -> {
                String[] w = arg.split(" ", 2);
                if (find(w[0]) instanceof TextView t) t.setText(w.length > 1 ? w[1] : "");
                else System.out.println("error: no text field " + w[0]);
            }
            case "enter" -> { // the keyboard's Done key on a text field
                if (find(arg.strip()) instanceof TextView t) t.onEditorAction(EditorInfo.IME_ACTION_DONE);
                else System.out.println("error: no text field " + arg);
            }
            case "menu" -> menu(arg);
            case "back" -> {
                List<Dialog> d = dialogs();
                if (!d.isEmpty()) d.get(d.size() - 1).onBackPressed();
                else if (top() != null) top().onBackPressed();
            }
            case "wait" -> waitFor(Long.parseLong(arg.strip()));
            case "shot" -> shot(arg);
            case "scale" -> System.out.println(ScaleStandIn.command(arg));
            case "launch" -> push(launcher, null, -1); // the app's icon tapped again: same process, same data
            default -> System.out.println("error: unknown command " + cmd);
        }
    }

    private Activity top() { return stack.isEmpty() ? null : stack.peek().activity(); }

    // ---- the activity stack ----

    private void push(Intent intent, Activity caller, int requestCode) throws Exception {
        if (intent.getComponent() == null) { // another app's screen: taken as closed at once
            System.out.println("started (not in this app): " + intent);
            if (requestCode >= 0 && caller != null) shadowOf(caller).receiveResult(intent, Activity.RESULT_CANCELED, null);
            return;
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName(), true,
                getClass().getClassLoader()).asSubclass(Activity.class);
        Entry below = stack.peek();
        if (below != null) below.controller().pause();
        Entry e = new Entry(Robolectric.buildActivity(cls, intent), caller, intent, requestCode);
        anyActivity = e.activity();
        stack.push(e);
        try {
            e.controller().setup();
        } catch (RuntimeException x) { // it crashed while starting: drop it, go back to the one below
            stack.remove(e);
            if (below != null) below.controller().resume();
            throw x;
        }
        if (below != null) below.controller().stop();
    }

    private void pop(Entry e) {
        boolean wasTop = e == stack.peek();
        stack.remove(e);
        ShadowActivity s = shadowOf(e.activity());
        if (wasTop) e.controller().pause();
        if (e.requestCode() >= 0 && e.caller() != null && !e.caller().isDestroyed())
            shadowOf(e.caller()).receiveResult(e.intent(), s.getResultCode(), s.getResultIntent());
        Entry below = stack.peek();
        if (wasTop && below != null && !below.activity().isFinishing()) below.controller().restart().resume();
        if (wasTop) e.controller().stop();
        e.controller().destroy();
    }

    private final Map<String, Service> services = new HashMap<>();

    /** Creates a started service once, and hands it each start command. */
    private void startService(Intent intent) throws Exception {
        Service s = services.get(intent.getComponent().getClassName());
        if (s == null) {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName(), true,
                    getClass().getClassLoader()).asSubclass(Service.class);
            s = Robolectric.buildService(cls, intent).create().get();
            services.put(cls.getName(), s);
        }
        s.onStartCommand(intent, 0, services.size());
    }

    /** Runs what is due on the main thread, then starts and ends activities, until nothing changes. */
    private void settle() throws Exception {
        for (boolean changed = true; changed; ) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; changed = true)
                startService(i);
            if (anyActivity == null) return;
            ShadowActivity s = shadowOf(anyActivity);
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult r; (r = s.getNextStartedActivityForResult()) != null; ) started.add(0, r);
            while (s.getNextStartedActivity() != null) { } // the same starts, listed without request codes
            Activity caller = top();
            for (ShadowActivity.IntentForResult r : started) { push(r.intent, caller, r.requestCode); changed = true; }
            for (Entry e : new ArrayList<>(stack))
                if (e.activity().isFinishing()) { pop(e); changed = true; }
        }
    }

    /** Real time passes for the app's threads; the main looper's clock follows it in small steps. */
    private void waitFor(long ms) throws Exception {
        long last = System.nanoTime(), end = last + ms * 1_000_000;
        while (System.nanoTime() < end) {
            Thread.sleep(10);
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
            settle();
            drawFrame();
        }
    }

    /** Draws the windows as a device does each frame: view animations and scrolls move on in draw(). */
    private void drawFrame() {
        for (View r : roots()) {
            if (r.getWidth() == 0) continue;
            if (frame == null || frame.getWidth() < r.getWidth() || frame.getHeight() < r.getHeight())
                frame = Bitmap.createBitmap(r.getWidth(), r.getHeight(), Bitmap.Config.ARGB_8888);
            r.draw(new Canvas(frame));
        }
    }

    // ---- what is shown ----

    /** The showing dialogs of the current activity, the topmost last. */
    private List<Dialog> dialogs() {
        List<Dialog> l = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper w && !(c instanceof Activity)) c = w.getBaseContext();
            if (d.isShowing() && (c == top() || !(c instanceof Activity))) l.add(d);
        }
        return l;
    }

    private List<View> roots() {
        List<View> r = new ArrayList<>();
        for (Dialog d : dialogs()) r.add(0, d.getWindow().getDecorView());
        if (top() != null) r.add(top().getWindow().getDecorView());
        return r;
    }

    private void screen() {
        if (top() == null) { System.out.println("(no activity: the app has closed)"); return; }
        System.out.println("activity " + top().getClass().getName());
        dump(top().getWindow().getDecorView(), 1);
        for (Dialog d : dialogs()) {
            System.out.println("dialog " + d.getClass().getName());
            dump(d.getWindow().getDecorView(), 1);
        }
        Toast t = ShadowToast.getLatestToast();
        if (t != null && t != lastToast) System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        lastToast = t;
        System.out.flush();
    }

    private void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        boolean group = v instanceof ViewGroup, show = !group || !idName(v).isEmpty() || !text(v).isEmpty()
                || v.hasOnClickListeners() || v instanceof AdapterView;
        if (show) {
            StringBuilder b = new StringBuilder("  ".repeat(depth));
            String name = v.getClass().getSimpleName();
            b.append(name.isEmpty() ? v.getClass().getName() : name);
            if (!idName(v).isEmpty()) b.append(" #").append(idName(v));
            if (!text(v).isEmpty()) b.append(" \"").append(text(v).replace("\n", "\\n")).append('"');
            if (v instanceof Checkable c) b.append(c.isChecked() ? " [x]" : " [ ]");
            if (v instanceof AdapterView<?> a) b.append(" (").append(a.getCount()).append(" items)");
            if (!v.isEnabled()) b.append(" (disabled)");
            if (v.getWidth() > 0 && !v.getGlobalVisibleRect(new android.graphics.Rect())) b.append(" (off screen)");
            System.out.println(b);
        }
        if (group) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), depth + (show ? 1 : 0));
    }

    private static String idName(View v) { return idName(v.getContext(), v.getId()); }

    private static String idName(Context c, int id) {
        if (id == View.NO_ID || id >>> 24 == 0) return ""; // no id, or one made at run time
        try { return c.getResources().getResourceEntryName(id); } catch (RuntimeException e) { return ""; }
    }

    private static String text(View v) {
        CharSequence s = null;
        if (v instanceof TextView t) s = t.getText().length() > 0 ? t.getText() : t.getHint();
        if (s == null || s.length() == 0) s = v.getContentDescription();
        return s == null ? "" : s.toString();
    }

    // ---- acting ----

    private static void collect(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        out.add(v);
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
    }

    /** The view with that id name or text: dialogs first, and one on screen before one off it. */
    private View find(String key) {
        for (View root : roots()) {
            List<View> all = new ArrayList<>(), hits = new ArrayList<>();
            collect(root, all);
            for (View v : all) if (named(v, key)) hits.add(v);
            for (View v : hits) if (v.getGlobalVisibleRect(new android.graphics.Rect())) return v;
            if (!hits.isEmpty()) return hits.get(0);
        }
        return null;
    }

    private static boolean named(View v, String key) { return key.equals(idName(v)) || key.equals(text(v)); }

    private void tap(String key, boolean longTap) {
        View target = find(key);
        if (target == null) { tapRowOffScreen(key, longTap); return; }
        // as a finger would: the view itself, or the nearest clickable parent, or the list row it is in
        for (View v = target; v != null; ) {
            if (longTap ? v.isLongClickable() : v.isClickable() && (v.hasOnClickListeners() || v instanceof CompoundButton)) {
                if (!v.isEnabled()) System.out.println("error: \"" + key + "\" is disabled");
                else if (longTap) v.performLongClick(); else v.performClick();
                return;
            }
            ViewParent p = v.getParent();
            if (p instanceof AdapterView<?> a && !(a instanceof android.widget.AbsSpinner)) { tapRow(a, v, a.getPositionForView(v), longTap); return; }
            v = p instanceof View pv ? pv : null;
        }
        if (longTap) target.performLongClick(); else target.performClick();
    }

    private static void tapRow(AdapterView<?> a, View row, int pos, boolean longTap) {
        long id = a.getItemIdAtPosition(pos);
        if (!longTap) a.performItemClick(row, pos, id);
        else if (a.getOnItemLongClickListener() != null) a.getOnItemLongClickListener().onItemLongClick(a, row, pos, id);
        else row.performLongClick();
    }

    /** A list row that is not laid out (scrolled away): made from the adapter and tapped. */
    private void tapRowOffScreen(String key, boolean longTap) {
        for (View root : roots()) {
            List<View> all = new ArrayList<>();
            collect(root, all);
            for (View v : all) {
                if (!(v instanceof AdapterView<?> a) || a.getAdapter() == null) continue;
                for (int pos = 0; pos < a.getCount(); pos++) {
                    View row = a.getAdapter().getView(pos, null, (ViewGroup) a);
                    List<View> cells = new ArrayList<>();
                    collect(row, cells);
                    if (cells.stream().anyMatch(c -> named(c, key))) { tapRow(a, row, pos, longTap); return; }
                }
            }
        }
        System.out.println("error: nothing shown is named or reads \"" + key + "\"");
    }

    /** A finger drawn across the view, from near one edge to near the other, over about 200 ms. */
    private void swipe(String key, String direction) throws Exception {
        View v = find(key);
        int dx = direction.equals("left") ? -1 : direction.equals("right") ? 1 : 0, dy = direction.equals("up") ? -1 : direction.equals("down") ? 1 : 0;
        if (v == null || dx == dy) { System.out.println(v == null ? "error: nothing shown is named or reads \"" + key + "\"" : "error: swipe up, down, left or right"); return; }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) { // down, ten moves, up
            float f = 0.1f + 0.08f * Math.min(i, 10); // from 10% to 90% of the way
            float x = at[0] + v.getWidth() * (dx == 0 ? 0.5f : dx < 0 ? 1 - f : f), y = at[1] + v.getHeight() * (dy == 0 ? 0.5f : dy < 0 ? 1 - f : f);
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, y, 0);
            v.getRootView().dispatchTouchEvent(e); // through the window, as the screen hands a touch on
            e.recycle();
            if (i < 11) waitFor(16); // a frame: the app's handlers, scrolls and animations run
        }
    }

    /** The options menu, made afresh as the action bar would; with no argument it lists the items. */
    private void menu(String key) {
        Activity a = top();
        Menu m = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
        a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < m.size(); i++) {
            items.add(m.getItem(i));
            if (m.getItem(i).hasSubMenu())
                for (int j = 0; j < m.getItem(i).getSubMenu().size(); j++) items.add(m.getItem(i).getSubMenu().getItem(j));
        }
        for (MenuItem it : items) {
            String id = idName(a, it.getItemId()), title = String.valueOf(it.getTitle());
            if (key.isEmpty()) System.out.println("menu item #" + id + " \"" + title + "\"" + (it.isVisible() ? "" : " (hidden)")
                    + (it.isEnabled() ? "" : " (disabled)"));
            else if (key.equals(id) || key.equals(title)) { a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, it); return; }
        }
        if (!key.isEmpty()) System.out.println("error: no menu item " + key);
    }

    /** A PNG of the current window, with any showing dialog drawn over it. */
    private void shot(String file) throws Exception {
        View d = top().getWindow().getDecorView();
        DisplayMetrics dm = top().getResources().getDisplayMetrics();
        if (d.getWidth() == 0) { // never laid out: at the display's size
            d.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            d.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        d.draw(canvas);
        for (Dialog g : dialogs()) {
            View v = g.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((d.getWidth() - v.getWidth()) / 2f, (d.getHeight() - v.getHeight()) / 2f);
            v.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("wrote " + file + " (" + d.getWidth() + "x" + d.getHeight() + ")");
    }
}
