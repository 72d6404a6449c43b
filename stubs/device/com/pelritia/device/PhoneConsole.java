// Stand-in for the phone (stubs/start): runs MainActivity under Robolectric against the backend
// stand-in and drives it from standard input, a command a line.
package com.pelritia.device;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Phone stand-in for the start (stubs/start): runs MainActivity under Robolectric against the
 * backend stand-in, prints the current screen and reads one command a line from standard input:
 * tap N, hold N, type N text, select N index, back, screen, quit. It does the phone's part only.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneConsole {
    private final List<View> numbered = new ArrayList<>();
    private ActivityController<MainActivity> controller;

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
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 3);
            if (w[0].isEmpty()) continue;
            if (w[0].equals("quit")) break;
            try {
                command(w);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            settle();
            print();
        }
        controller.pause().stop().destroy();
        backend.stop();
    }

    private void command(String[] w) {
        switch (w[0]) {
            case "tap": view(w).performClick(); break;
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
                Dialog d = dialog();
                if (d != null) d.cancel(); else controller.get().onBackPressed();
                break;
            }
            case "screen": break;
            default: System.out.println("? commands: tap N, hold N, type N text, select N index, back, screen, quit");
        }
    }

    private View view(String[] w) {
        if (w.length < 2) throw new IllegalArgumentException("which view? give its number");
        return numbered.get(Integer.parseInt(w[1]) - 1);
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Lets the main looper and the requests in flight run until the app is quiet. */
    private static void settle() throws InterruptedException {
        ShadowLooper looper = org.robolectric.Shadows.shadowOf(Looper.getMainLooper());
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
        try {
            Field f = ApiClient.class.getDeclaredField("EXECUTOR");
            f.setAccessible(true);
            return (ThreadPoolExecutor) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void print() {
        MainActivity a = controller.get();
        numbered.clear();
        TextView title = a.findViewById(R.id.topBarTitle);
        TextView sub = a.findViewById(R.id.topBarSubtitle);
        StringBuilder out = new StringBuilder("==== ");
        if (title != null && title.isShown()) out.append(title.getText());
        if (sub != null && sub.isShown() && sub.getText().length() > 0) out.append(" | ").append(sub.getText());
        out.append('\n');
        Dialog d = dialog();
        if (d != null) {
            out.append("[dialog]\n");
            walk(d.getWindow().getDecorView(), out);
        } else {
            walk(a.getWindow().getDecorView(), out);
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) out.append("[toast] ").append(toast).append('\n');
        System.out.print(out);
        System.out.flush();
    }

    private void walk(View v, StringBuilder out) {
        walk(v, out, false);
    }

    // texts inside a row or button that was already printed whole are not printed again
    private void walk(View v, StringBuilder out, boolean inButton) {
        if (v.getVisibility() != View.VISIBLE || v.getId() == R.id.topBarTitle || v.getId() == R.id.topBarSubtitle) return;
        String label = inButton && !v.isClickable() && !(v instanceof EditText) ? null : label(v);
        if (label != null) {
            numbered.add(v);
            out.append(numbered.size()).append(". ").append(label).append('\n');
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView && label != null)) {
            ViewGroup g = (ViewGroup) v;
            boolean button = inButton || (label != null && v.isClickable());
            for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i), out, button);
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
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup && sb.length() < 60) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
        return sb;
    }
}
