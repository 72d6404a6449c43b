// Stand-in for the phone (stubs/start): runs MainActivity under Robolectric against the backend
// stand-in and drives it from standard input, a command a line. It does the phone's part (the
// screen, dialogs and menus, the clock, permission prompts, the other apps' answers, scrolling).
package com.pelritia.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.pelritia.app.ApiClient;
import com.pelritia.app.MainActivity;
import com.pelritia.app.R;
import com.pelritia.backend.Backend;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Phone stand-in for the start (stubs/start): runs MainActivity under Robolectric against the
 * backend stand-in, prints the current screen and reads one command a line from standard input:
 * tap N, hold N, type N text, select N index, back, scroll N [up], wait N, allow, deny, pick FILE,
 * scan TEXT, screen, quit. It does the phone's part only.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneConsole {
    private static final String COMMANDS = "tap N, hold N, type N text, select N index, back, scroll N [up], wait N,"
            + " allow, deny, pick FILE, scan TEXT, screen, quit";
    // views, and the items of an open popup menu
    private final List<Object> numbered = new ArrayList<>();
    private final List<View> scrollables = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    // the latest screen of another app that the app started for a result, until it is answered
    private ShadowActivity.IntentForResult asked;
    private ShadowActivity.PermissionsRequest answered;
    // where the phone's clock was last moved up to real time
    private static long clock;

    public static void main(String[] args) {
        org.junit.runner.Result r = new JUnitCore().run(PhoneConsole.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Backend backend = Backend.start(0);
        System.setProperty("ecb.api.baseUrl", backend.baseUrl());
        // what the phone's start-up provider does before the app runs
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        clock = System.nanoTime();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 3);
            if (w[0].isEmpty()) continue;
            if (w[0].equals("quit")) break;
            try {
                settle(); // what fell due while the screen was read
                command(w, line.trim().substring(w[0].length()).trim());
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            settle();
            print();
        }
        controller.pause().stop().destroy();
        backend.stop();
    }

    private void command(String[] w, String rest) throws InterruptedException {
        MainActivity a = controller.get();
        switch (w[0]) {
            case "tap": {
                Object o = item(w);
                if (o instanceof MenuItem) choose((MenuItem) o); else ((View) o).performClick();
                break;
            }
            case "hold": view(w).performLongClick(); break;
            case "type": ((EditText) view(w)).setText(w.length > 2 ? w[2] : ""); break;
            case "select": {
                View v = view(w);
                int i = Integer.parseInt(w[2]);
                if (v instanceof android.widget.Spinner) ((AdapterView<?>) v).setSelection(i);
                else ((AdapterView<?>) v).performItemClick(v, i, i);
                break;
            }
            case "back": {
                // the other app's screen, the menu or the dialog on top goes first
                Dialog d = dialog();
                if (asked() != null) answer(Activity.RESULT_CANCELED, null);
                else if (menu() != null) menu().dismiss();
                else if (d != null) d.cancel();
                else a.onBackPressed();
                break;
            }
            case "scroll": {
                View v = view(w);
                if (!scrollables.contains(v)) throw new IllegalArgumentException(w[1] + " is not a list or page that scrolls");
                int by = (v.getHeight() - v.getPaddingTop() - v.getPaddingBottom()) * (w.length > 2 && w[2].equals("up") ? -1 : 1);
                v.scrollBy(0, by);
                break;
            }
            case "wait": {
                // in steps of a second, so that answers that come back in between are seen in time;
                // the time the steps take is not counted again
                for (int s = Integer.parseInt(rest); s > 0; s--) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    settle();
                    clock = System.nanoTime();
                }
                break;
            }
            case "allow": case "deny": {
                ShadowActivity.PermissionsRequest p = prompt();
                if (p == null) throw new IllegalStateException("no permission is being asked for");
                boolean allow = w[0].equals("allow");
                if (allow) shadowOf(a.getApplication()).grantPermissions(p.requestedPermissions);
                else shadowOf(a.getApplication()).denyPermissions(p.requestedPermissions);
                int[] results = new int[p.requestedPermissions.length];
                java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                answered = p;
                // the prompt answers as the system's does: through the activity's result for its request,
                // which also ends the request, so the app may ask again
                shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", p.requestCode, Activity.RESULT_OK,
                        new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", p.requestedPermissions)
                                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
                break;
            }
            case "pick": {
                // the file picker hands back the chosen file
                File f = new File(rest).getAbsoluteFile();
                if (asked() == null) throw new IllegalStateException("no other app is waiting for an answer");
                if (!f.isFile()) throw new IllegalArgumentException("no file " + f);
                answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
                break;
            }
            case "scan": {
                // the camera sees a code of that text: the scanner's decoder hands its result over as
                // it does for a decoded frame; a scanner that is not decoding drops it
                BarcodeView scanner = find(a.getWindow().getDecorView(), BarcodeView.class);
                if (scanner == null) throw new IllegalStateException("no camera scanner on screen");
                Handler h = field(BarcodeView.class, scanner, "resultHandler");
                h.obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded, new BarcodeResult(
                        new com.google.zxing.Result(rest, null, null, com.google.zxing.BarcodeFormat.QR_CODE), null)).sendToTarget();
                break;
            }
            case "screen": break;
            default: System.out.println("? commands: " + COMMANDS);
        }
    }

    private View view(String[] w) {
        Object o = item(w);
        if (!(o instanceof View)) throw new IllegalArgumentException(w[1] + " is a menu item: tap it");
        return (View) o;
    }

    private Object item(String[] w) {
        if (w.length < 2) throw new IllegalArgumentException("which view? give its number");
        return numbered.get(Integer.parseInt(w[1]) - 1);
    }

    /** The top dialog of the activity still showing (a picker closes over its form). */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.content.Context c = shown.get(i).getContext();
            while (c instanceof android.content.ContextWrapper && c != controller.get()) c = ((android.content.ContextWrapper) c).getBaseContext();
            if (c == controller.get() && shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    private static PopupMenu menu() {
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        return p != null && shadowOf(p).isShowing() ? p : null;
    }

    /** Taps an item of the open popup menu: its listener runs and the menu closes. */
    private static void choose(MenuItem item) {
        PopupMenu p = menu();
        PopupMenu.OnMenuItemClickListener l = shadowOf(p).getOnMenuItemClickListener();
        p.dismiss();
        if (l != null) l.onMenuItemClick(item);
    }

    /** The permission prompt showing: the app's latest request, until it is answered. */
    private ShadowActivity.PermissionsRequest prompt() {
        ShadowActivity.PermissionsRequest p = shadowOf(controller.get()).getLastRequestedPermission();
        return p != answered ? p : null;
    }

    /** The latest screen of another app started for a result and not answered yet; the permission prompt is the phone's own. */
    private ShadowActivity.IntentForResult asked() {
        for (ShadowActivity.IntentForResult next; (next = shadowOf(controller.get()).getNextStartedActivityForResult()) != null; ) {
            // a screen started with no result asked for (request code -1) is not waited on
            if (next.requestCode >= 0 && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) asked = next;
        }
        return asked;
    }

    // the other app closes with this result; a stand-in (Google sign-in) reads it as it does
    private void answer(int code, Intent data) {
        Intent i = asked.intent;
        asked = null;
        shadowOf(controller.get()).receiveResult(i, code, data);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Class<?> c, Object o, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Moves the clock on by the real time that passed, then lets the main looper and the requests in flight run until the app is quiet. */
    private static void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long now = System.nanoTime();
        looper.idleFor(Duration.ofNanos(now - clock));
        clock = now;
        ThreadPoolExecutor requests = requests();
        // idle workers end at once, so a request handed over but not yet begun counts in the pool size
        requests.setKeepAliveTime(1, java.util.concurrent.TimeUnit.NANOSECONDS);
        for (int quiet = 0, round = 0; quiet < 3 && round < 300; round++) {
            looper.idle();
            Thread.sleep(20);
            quiet = looper.isIdle() && requests.getPoolSize() == 0 ? quiet + 1 : 0;
        }
    }

    // the app's request pool, read as a phone's profiler would: in-flight requests are part of "not quiet yet"
    private static ThreadPoolExecutor requests() {
        return field(ApiClient.class, null, "EXECUTOR");
    }

    private void print() {
        MainActivity a = controller.get();
        numbered.clear();
        scrollables.clear();
        TextView title = a.findViewById(R.id.topBarTitle);
        TextView sub = a.findViewById(R.id.topBarSubtitle);
        StringBuilder out = new StringBuilder("==== ");
        if (title != null && title.isShown()) out.append(title.getText());
        if (sub != null && sub.isShown() && sub.getText().length() > 0) out.append(" | ").append(sub.getText());
        out.append('\n');
        if (asked() != null) {
            Intent i = asked.intent;
            out.append("[another app is open for an answer: ").append(i.getAction() != null ? i.getAction() : i.getComponent())
                    .append(i.getType() != null ? " " + i.getType() : "").append("] pick FILE, or back\n");
        }
        ShadowActivity.PermissionsRequest p = prompt();
        if (p != null) out.append("[permission asked: ").append(String.join(", ", p.requestedPermissions)).append("] allow or deny\n");
        Dialog d = dialog();
        PopupMenu m = menu();
        if (m != null) {
            out.append("[menu]\n");
            Menu items = m.getMenu();
            for (int i = 0; i < items.size(); i++) {
                if (!items.getItem(i).isVisible()) continue;
                numbered.add(items.getItem(i));
                out.append(numbered.size()).append(". ").append(items.getItem(i).getTitle()).append('\n');
            }
        } else if (d != null) {
            out.append("[dialog]\n");
            walk(d.getWindow().getDecorView(), out);
        } else {
            walk(a.getWindow().getDecorView(), out);
        }
        // lists and pages that scroll get their numbers after the views, so the views keep theirs
        for (View v : scrollables) {
            numbered.add(v);
            out.append(numbered.size()).append(". [scrolls] ").append(v instanceof RecyclerView ? "list" : "page")
                    .append(v.canScrollVertically(-1) ? ", more above" : "").append(v.canScrollVertically(1) ? ", more below" : "").append('\n');
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) out.append("[toast] ").append(toast).append('\n');
        System.out.print(out);
        System.out.flush();
    }

    private void walk(View v, StringBuilder out) {
        walk(v, out, false, false);
    }

    // texts inside a row or button that was already printed whole are not printed again; a page
    // that was scrolled shows only what is in its window
    private void walk(View v, StringBuilder out, boolean inButton, boolean inScrolled) {
        if (v.getVisibility() != View.VISIBLE || v.getId() == R.id.topBarTitle || v.getId() == R.id.topBarSubtitle) return;
        if (inScrolled && !v.getGlobalVisibleRect(new Rect())) return;
        boolean page = v instanceof ScrollView || v instanceof NestedScrollView;
        if ((page || v instanceof RecyclerView) && (v.canScrollVertically(1) || v.canScrollVertically(-1))) scrollables.add(v);
        String label = inButton && !v.isClickable() && !(v instanceof EditText) ? null : label(v);
        if (label != null) {
            numbered.add(v);
            out.append(numbered.size()).append(". ").append(label).append('\n');
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView && label != null)) {
            ViewGroup g = (ViewGroup) v;
            boolean button = inButton || (label != null && v.isClickable());
            for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i), out, button, inScrolled || (page && v.getScrollY() > 0));
        }
    }

    private static String label(View v) {
        if (v instanceof AdapterView) {
            Object item = ((AdapterView<?>) v).getSelectedItem();
            return "[list of " + ((AdapterView<?>) v).getCount() + (item != null ? ", chosen: " + item : "") + "]";
        }
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            return "[field] " + (e.getText().length() > 0 ? e.getText() : "(" + e.getHint() + ")");
        }
        if (v instanceof CompoundButton) {
            return (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + ((CompoundButton) v).getText();
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            return (v.isClickable() ? "[button] " : "") + ((TextView) v).getText().toString().replace('\n', ' ');
        }
        if (v.isClickable() || v.isLongClickable()) {
            CharSequence cd = v.getContentDescription();
            String text = cd != null ? cd.toString() : texts(v, new StringBuilder()).toString().trim();
            if (text.isEmpty() && v.getId() > 0) text = v.getResources().getResourceEntryName(v.getId());
            return "[button] " + (text.isEmpty() ? v.getClass().getSimpleName() : text);
        }
        return null;
    }

    private static StringBuilder texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return sb;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup && sb.length() < 60) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
        return sb;
    }
}
