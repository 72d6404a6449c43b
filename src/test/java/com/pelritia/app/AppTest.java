/*
 * Base class for the app's Robolectric tests. Before each test it starts a fresh Backend, points
 * the app at it through a system property, and builds MainActivity. The looper is paused, so
 * nothing on the main thread runs until settle idles it; tap, choose and tab call settle
 * themselves, while type does not. Screen lookups start from root, which prefers this activity's
 * topmost showing dialog, and use a depth-first text search that skips views that are not visible.
 */
package com.pelritia.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelritia.backend.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Runs MainActivity against the backend stand-in and drives it as a person would: by what the screen shows. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    /**
     * School slug used both to sign in and to read the backend's per-school records.
     */
    static final String SCHOOL = "greenfield";
    protected Backend backend;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() {
        backend = Backend.start(0);
        // The property is set before the activity is built, so the app's first requests already go
        // to this backend.
        System.setProperty("ecb.api.baseUrl", backend.baseUrl());
        TestWorkManager.init(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    @After
    public void stopApp() {
        backend.stop();
    }

    /** Lets the main looper and the requests in flight run until the app is quiet. */
    protected void settle() {
        try {
            // The executor is private to ApiClient, so it is read by reflection; if the field is
            // renamed or changes type, this fails as an AssertionError.
            java.lang.reflect.Field f = ApiClient.class.getDeclaredField("EXECUTOR");
            f.setAccessible(true);
            java.util.concurrent.ThreadPoolExecutor requests = (java.util.concurrent.ThreadPoolExecutor) f.get(null);
            // Idle workers end at once, so a request handed over but not yet begun still counts in the pool size.
            requests.setKeepAliveTime(1, java.util.concurrent.TimeUnit.NANOSECONDS);
            // A round is quiet when the main looper is idle and the request pool has no threads.
            // Three quiet rounds in a row end the loop, and any busy round resets the count to 0.
            // The cap of 500 rounds at about 10 ms each bounds the wait to roughly five seconds
            // plus idling time, after which the caller simply continues.
            for (int quiet = 0, round = 0; quiet < 3 && round < 500; round++) {
                shadowOf(Looper.getMainLooper()).idle();
                // The sleep gives worker threads time to post their callbacks before the next
                // idle.
                Thread.sleep(10);
                quiet = shadowOf(Looper.getMainLooper()).isIdle() && requests.getPoolSize() == 0 ? quiet + 1 : 0;
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The top dialog of this activity still showing (a picker closes over its form), else the activity. */
    protected View root() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog backwards. Unwrapping ContextWrappers reaches the activity
        // behind themed dialog contexts, and dialogs that belong to an earlier activity instance,
        // for example after recreate, are skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.content.Context c = shown.get(i).getContext();
            while (c instanceof android.content.ContextWrapper && c != activity) c = ((android.content.ContextWrapper) c).getBaseContext();
            if (c == activity && shown.get(i).isShowing()) return shown.get(i).getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    /** The first shown view whose text, hint or description contains the given text. */
    protected View find(String text) {
        View v = find(root(), text);
        assertNotNull("not on screen: " + text, v);
        return v;
    }

    protected boolean shows(String text) {
        return find(root(), text) != null;
    }

    /**
     * Text or hint matches by substring, then the content description is checked. The first match
     * in depth-first order wins, and a view that is not visible hides its whole subtree.
     */
    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().toString().contains(text) || (t.getHint() != null && t.getHint().toString().contains(text))) return v;
        }
        if (v.getContentDescription() != null && v.getContentDescription().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps the view showing the text, or the nearest clickable parent of it. */
    protected void tap(String text) {
        View v = find(text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        assertTrue("nothing to tap at " + text, v.performClick());
        settle();
    }

    /**
     * find also matches plain labels, so where a label shares the hint's words the cast to
     * EditText fails; CoreJobsTest.enter searches fields only.
     */
    protected void type(String hint, String value) {
        ((EditText) find(hint)).setText(value);
    }

    protected void choose(Spinner spinner, String label) {
        // Selects the first item whose string form contains the label, so a short label can pick
        // an earlier, longer entry.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).contains(label)) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no choice " + label);
    }

    protected String toast() {
        // String.valueOf turns a null result into the text "null", so callers can use contains
        // without a null check.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    protected String title() {
        return ((TextView) activity.findViewById(R.id.topBarTitle)).getText().toString();
    }

    /** School sign-in, both steps, as the given seeded role. */
    protected void signIn(String roleLabel, String email, String password) {
        signIn(SCHOOL, roleLabel, email, password);
    }

    /**
     * Sign-in takes two screens. The slug is entered and continued first, which brings up the role
     * spinner and the credential fields.
     */
    protected void signIn(String school, String roleLabel, String email, String password) {
        type("School URL", school);
        tap("Continue");
        choose(activity.findViewById(R.id.spinnerRole), roleLabel);
        type("Email", email);
        type("Password", password);
        tap("Sign In");
    }

    protected void signInSuperAdmin() {
        tap("Super Admin Login");
        type("Email", "superadmin@platform.test");
        type("Password", "SuperAdmin@2025");
        tap("Sign In");
    }

    /** Taps the bottom tab with that label. */
    protected void tab(String label) {
        // Tab labels are matched by substring through the private find, and the first tab that
        // contains the label is clicked.
        ViewGroup nav = activity.findViewById(R.id.bottomNav);
        for (int i = 0; i < nav.getChildCount(); i++) {
            if (find(nav.getChildAt(i), label) != null) {
                nav.getChildAt(i).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no tab " + label);
    }

    protected List<JSONObject> records(String store) {
        // Returns the backend's list for this school; tests add to it to seed data in the middle
        // of a test.
        return backend.records(SCHOOL, store);
    }

    /** Reads the QR on screen (the last image shown) as a scanner would, from its bitmap. */
    protected String scanQr() throws Exception {
        android.graphics.Bitmap b = null;
        // b is overwritten on every match, so the last BitmapDrawable in depth-first order is the
        // one decoded.
        for (View v : all(root())) if (v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable()
                instanceof android.graphics.drawable.BitmapDrawable) b = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) v).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // ZXing's QRCodeReader works from luminance values; when no code can be read, decode
        // throws.
        return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    /**
     * Pre-order list of the view and all of its descendants, including views that are not visible.
     */
    protected static List<View> all(View v) {
        List<View> out = new java.util.ArrayList<>();
        out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
