/*
 * Drives the super admin's platform tools end to end under Robolectric. Each test signs in and
 * opens a screen, then acts through taps, typed text and dialog buttons. It then checks toasts,
 * visible text and the records the backend holds. The private helpers find views by exact text,
 * tag, hint or tree position, and the clicking helpers call settle() so the screen's work has run
 * before the next assertion. Backup tests pass files from the share sheet to the document picker
 * through the activity's cache folder, which is why FileProvider's static cache is cleared before
 * each test. Records come back as live lists, so a test can edit them to set up a case.
 */
package com.pelritia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Super admin tools: app settings, backup, WhatsApp, videos, security, roles, fee GST, payment config. */
public class SuperAdminToolsJobsTest extends AppTest {

    /** FileProvider keeps the first test's cache folder for good; each test here has its own. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is private and static, so it is reached by reflection, and get(null) reads the
        // static value; clearing it makes the next share build its roots again.
        java.lang.reflect.Field f = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((java.util.Map<?, ?>) f.get(null)).clear();
    }

    /** More tab, then the row with the given label. */
    private void openMore(String row) {
        tap("More");
        tap(row);
    }

    /**
     * Handles both the AndroidX and the framework AlertDialog, because screens may build either
     * kind; which is a DialogInterface BUTTON_* constant, and only the latest shown dialog is
     * used.
     */
    private void dialogButton(int which) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which)).performClick();
        settle();
    }

    /** Taps an entry of the open dialog's list. */
    private void pickItem(String label) {
        // Only the framework AlertDialog is cast here, so a list dialog of the other kind ends the
        // test with a ClassCastException.
        android.widget.ListView list = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Compares each adapter item's string form with the label, so it suits adapters of
            // plain strings.
            if (String.valueOf(list.getItemAtPosition(i)).equals(label)) {
                list.performItemClick(list.getChildAt(i), i, i);
                settle();
                return;
            }
        }
        // Reached only when no item matches, naming the missing label.
        throw new AssertionError("no entry " + label);
    }

    /** What the download offered to the share sheet (pickers and permission requests aside). */
    private Intent sharedBackup() {
        // Drains the started activities in order, skipping the picker and permission intents, and
        // returns the intent wrapped in the first chooser; the drained entries are gone
        // afterwards.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
            if (Intent.ACTION_CHOOSER.equals(i.getAction())) return i.getParcelableExtra(Intent.EXTRA_INTENT);
        // An empty queue means no share happened, and the latest toast goes into the message to
        // show what the screen reported.
        throw new AssertionError("nothing shared: " + toast());
    }

    /** Ticks the box in front of a name in a list of rows. */
    private void tick(String name) {
        ((ViewGroup) find(name).getParent()).getChildAt(0).performClick();
        settle();
    }

    /** Taps the view whose text is exactly the label (the top bar may hold a longer title with it). */
    private void tapExact(String label) {
        // Takes the first visible view with exactly this text and climbs to the nearest clickable
        // ancestor, so a label whose listener sits on a parent row still works.
        View v = exact(root(), label);
        while (v != null && !v.isClickable()) v = (View) v.getParent();
        // Fails when no ancestor is clickable or when the click reaches no listener.
        assertTrue("nothing to tap at " + label, v != null && v.performClick());
        settle();
    }

    /** Taps the button with the label inside the card whose line is exactly the text. */
    private void tapIn(String text, String label) {
        // Starts at the text's own view and widens the search one parent at a time. The button
        // found is therefore the one in the smallest group that encloses the text, which is that
        // card's button and not another card's button with the same label.
        View card = exact(root(), text), b = null;
        assertTrue("not on screen: " + text, card != null);
        while (b == null && card.getParent() instanceof View) b = exact(card = (View) card.getParent(), label);
        assertTrue("no " + label + " near " + text, b != null && b.performClick());
        settle();
    }

    /** The card holding the exact text, up to the first parent that also holds the marker. */
    private View card(String text, String marker) {
        // Climbs from the text until an ancestor also contains the marker. With a marker that
        // every card repeats, this stops at the first level that holds both, which is the card of
        // that text.
        View v = exact(root(), text);
        while (v != null && exact(v, marker) == null) v = (View) v.getParent();
        // Null here means the text is absent or that no ancestor holds the marker.
        assertTrue("no card of " + text, v != null);
        return v;
    }

    /**
     * Depth-first search in child order that returns the first match. A view that is not VISIBLE
     * is skipped together with its whole subtree, so hidden sections never match. Only TextView
     * subclasses can match, buttons and edit fields included, and the text must equal the label,
     * not merely contain it.
     */
    private static View exact(View v, String label) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) return v;
        // The instanceof test sits in the loop condition, so a leaf view simply ends the loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = exact(((ViewGroup) v).getChildAt(i), label);
            if (f != null) return f;
        }
        return null;
    }

    /** The super admin signs in on another device (a browser), straight to the stand-in. */
    private void signInElsewhere(String userAgent) throws Exception {
        // Posts the login straight to the backend's HTTP endpoint and bypasses the app, so each
        // call adds one more session that carries the given User-Agent, which the security screen
        // lists as another device.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend.baseUrl() + "/api/auth/login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("User-Agent", userAgent);
        c.getOutputStream().write("{\"email\":\"superadmin@platform.test\",\"password\":\"SuperAdmin@2025\",\"role\":\"SUPER_ADMIN\"}".getBytes("UTF-8"));
        // Only a 200 is accepted, and the response body is never read.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** The open dialog's code field (its text also names a "6-digit code"). */
    private android.widget.EditText codeField(View v) {
        // Matches by hint and not by text, because the field's text changes as tests type into it;
        // there is no visibility check, unlike exact.
        if (v instanceof android.widget.EditText && "6-digit code".equals(String.valueOf(((TextView) v).getHint()))) return (android.widget.EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.widget.EditText f = codeField(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    /** The n-th recovery code the open dialog lists ("n.  CODE"). */
    private String recoveryCode(int n) {
        // The line is looked up by its "n.  " prefix, and substring drops that prefix's length;
        // for n = 10 that is the five characters "10.  ", and what remains is the code.
        return ((TextView) find(n + ".  ")).getText().toString().substring((n + ".  ").length());
    }

    private static Spinner firstSpinner(Object v) {
        // Depth-first in child order with no visibility check, so it returns the first Spinner in
        // the tree even when that spinner is hidden; it takes an Object so any root can be passed.
        if (v instanceof Spinner) return (Spinner) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Spinner s = firstSpinner(((ViewGroup) v).getChildAt(i));
            if (s != null) return s;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T tagged(String tag) {
        // The cast is unchecked: a wrong type argument fails only where the caller uses the
        // result, as a ClassCastException.
        T v = (T) root().findViewWithTag(tag);
        assertTrue("no view " + tag, v != null);
        return v;
    }

    private List<JSONObject> platform(String store) {
        // Returns the backend's live list for the store under a null first argument. Tests read it
        // and also edit it, as the removeIf on tenants below changes what the screen loads next.
        return backend.records(null, store);
    }

    @Test
    public void appSettingsChangeTheHeaderLogo() {
        signInSuperAdmin();
        openMore("Platform Settings");
        tap("Logo text");
        // The dialog's field is found by its hint; three letters fit its limit.
        type("Up to 3 characters", "ECB");
        dialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
        // The top bar must switch to the text logo at once, without reopening the screen.
        TextView logo = activity.findViewById(R.id.topBarLogoText);
        assertEquals("ECB", logo.getText().toString());
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertTrue(shows("Text initials"));
        tap("Logo colour");
        pickItem("Teal");
        // Picking a colour saves straight to SessionManager, with no confirm button.
        assertEquals(0xFF0D9488, new SessionManager(activity).getLogoColor());
        tap("Reset branding");
        dialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
        assertTrue(shows("Default logo"));
        // Reset empties the logo text and puts the colour back to the value checked here.
        assertEquals("", new SessionManager(activity).getLogoText());
        assertEquals(0xFF2563EB, new SessionManager(activity).getLogoColor());
    }

    @Test
    public void backupIsDownloadedBrowsedAndRestored() throws Exception {
        signInSuperAdmin();
        openMore("Backup & Restore");
        assertTrue(shows("No backups yet"));
        tap("Telegram");
        assertTrue(shows("Telegram Backup"));
        tap("Download");
        Intent share = sharedBackup();
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picker hands back the file the download wrote (as a file Uri: the host's JDK will not
        // close a provider's descriptor).
        Uri file = Uri.fromFile(new File(activity.getCacheDir(), shared.getLastPathSegment()));
        // The download leaves two entries in the platform's backups store.
        assertEquals(2, platform("backups").size());
        // A student lost after the backup was made comes back with the restore.
        List<JSONObject> students = records("students");
        // records returns the live list, so removing the first student deletes it from the backend
        // after the backup was written.
        JSONObject lost = students.remove(0);

        tap("Upload & View");
        // Upload & View starts the document picker for a result; receiveResult with RESULT_OK and
        // the file's Uri acts as the user's pick.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        // The file is read on a thread of the screen's own, which settle does not wait for.
        for (int i = 0; i < 50 && !shows("All Tables"); i++) settle();
        // The latest toast becomes the failure message, which shows why the file did not load.
        assertTrue(toast(), shows("All Tables"));
        assertTrue(shows("students"));
        tap("students");
        // The backup's students table holds one row, the student removed above.
        assertTrue(shows("1 of 1 rows"));
        tap("Import data into DB");
        dialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
        assertTrue(toast(), toast().startsWith("Restored 1 rows across 1 tables"));
        // The restored student is appended, so it is the last entry of the list.
        assertEquals(lost.getString("id"), records("students").get(records("students").size() - 1).getString("id"));
    }

    @Test
    public void whatsAppMassMessageHistoryAndSettings() throws Exception {
        signInSuperAdmin();
        tap("Mass Messaging");
        assertTrue(shows("No messages sent yet"));
        // Compose, History and Settings are tapped by exact text so that a longer title in the top
        // bar holding the same word is not hit.
        tapExact("Compose");
        assertTrue(shows("Riverside Academy"));
        // Not every school appears in the compose list; this one is left out.
        assertFalse(shows("Hilltop School"));
        tap("Send Mass Message");
        // An empty message is refused before any school is checked.
        assertEquals("Please type a message", toast());
        tick("Greenfield Public School");
        assertTrue(shows("1 of 2 selected"));
        // {school} is replaced for each recipient by its school name, as the recent list shows
        // below.
        type("Type your message", "Fees are due, {school}");
        tap("Send Mass Message");
        assertEquals("Sent: 1, Failed: 0", toast());
        tapExact("Compose");
        type("Type your message", "Holiday on Monday");
        tap("Send Mass Message");
        // After Compose is reopened no school is ticked, and this send reaches two recipients.
        assertEquals("Sent: 2, Failed: 0", toast());
        // One send plus two sends make three messages.
        assertTrue(shows("Recent Messages (3)"));
        assertTrue(shows("Fees are due, Greenfield Public School"));

        tapExact("History");
        assertTrue(shows("3 messages"));
        // The lowercase search still finds the capitalised school name.
        type("Search messages", "riverside");
        assertTrue(shows("Riverside Academy"));
        assertFalse(shows("Sunita"));
        type("Search messages", "");
        // choose targets the spinner that holds the "All Status" text; the Failed filter hides
        // messages that were sent.
        choose((Spinner) find("All Status").getParent(), "Failed");
        assertFalse(shows("Holiday on Monday"));
        activity.onBackPressed();
        settle();

        tapExact("Settings");
        assertTrue(shows("Not Connected"));
        type("Phone Number ID", "104729384");
        tap("Connect WhatsApp");
        // Both fields are required, and the token is still empty here.
        assertEquals("Phone Number ID and Access Token are required", toast());
        type("Access Token", "EAAG-test-token");
        tap("Connect WhatsApp");
        assertEquals("WhatsApp connected successfully", toast());
        // The connected line shows the Phone Number ID with a leading +.
        assertTrue(shows("Connected • +104729384"));
        // The token is stored as typed in the first config record.
        assertEquals("EAAG-test-token", platform("whatsappConfig").get(0).getString("accessToken"));
    }

    @Test
    public void videosAreAddedEditedAndDeleted() throws Exception {
        signInSuperAdmin();
        tap("Video Management");
        assertTrue(shows("No videos found"));
        tap("+ Add Video");
        type("Video URL", "https://youtu.be/tour");
        dialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals("Title is required", toast());
        // The refused save writes nothing.
        assertTrue(platform("demo_videos").isEmpty());
        tap("+ Add Video");
        type("Video Title", "Campus Tour");
        type("Video URL", "https://youtu.be/tour");
        type("Duration", "10:30");
        dialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals("Video added!", toast());
        tap("+ Add Video");
        type("Video Title", "Sports Day");
        type("Video URL", "https://youtu.be/sports");
        ((Switch) find("Publish immediately")).setChecked(false);
        dialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
        // The second video is a draft because its publish switch was turned off before saving.
        assertTrue(shows("Published"));
        assertTrue(shows("Draft"));
        assertTrue(shows("Duration: 10:30"));

        // tapIn picks the Edit button of this card only.
        tapIn("Sports Day", "Edit");
        // The edit dialog's title field is found by its current text.
        type("Sports Day", "Sports Day 2026");
        ((Switch) find("Published")).setChecked(true);
        dialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
        assertTrue(shows("Sports Day 2026"));
        assertFalse(shows("Draft"));
        tapIn("Campus Tour", "Delete");
        dialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
        assertFalse(shows("Campus Tour"));
        // Deleting the first video leaves only the second, edited one in the store.
        assertEquals(1, platform("demo_videos").size());
        assertEquals("https://youtu.be/sports", platform("demo_videos").get(0).getString("videoUrl"));
    }

    @Test
    public void securityTwoFactorLoginHistoryAndSessions() throws Exception {
        // Two logins from other devices add two sessions before the app signs in.
        signInElsewhere("Mozilla/5.0 Chrome/120.0");
        signInElsewhere("Mozilla/5.0 Firefox/121.0");
        tap("Super Admin Login");
        type("Email", "superadmin@platform.test");
        // A wrong password first, so the login history holds a FAILED attempt.
        type("Password", "Wrong@2025");
        tap("Sign In");
        type("Password", "SuperAdmin@2025");
        tap("Sign In");
        openMore("Security & 2FA");
        assertTrue(shows("Status: DISABLED"));
        assertTrue(shows("FAILED"));
        assertTrue(shows("(This device)"));
        assertTrue(shows("Firefox"));
        tapIn("Firefox", "Sign out");
        dialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals("Session revoked", toast());
        // exact skips hidden views, so null means the row is gone or hidden.
        assertEquals(null, exact(root(), "Firefox"));
        tap("Sign out all other devices");
        dialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals("All other sessions revoked", toast());
        assertEquals(null, exact(root(), "Chrome"));
        // Only this device's session remains.
        assertEquals(1, platform("sessions").size());

        tap("Set Up 2FA");
        // The setup dialog lists recovery codes; the first is typed into the code field and
        // accepted to turn 2FA on.
        String first = recoveryCode(1), second = recoveryCode(2);
        // Five digits fail the length check and set an error on the field, and the dialog stays
        // open for the next try.
        codeField(root()).setText("12345");
        dialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals("Enter the 6-digit code", codeField(root()).getError().toString());
        codeField(root()).setText(first);
        dialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals("2FA enabled successfully!", toast());
        assertTrue(shows("Status: ENABLED"));
        tap("New Recovery Codes");
        // Making new codes asks for a code; the second one from setup is used.
        codeField(root()).setText(second);
        dialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
        // The new list has at least ten codes; the tenth is kept to turn 2FA off.
        String fresh = recoveryCode(10);
        // Closes the dialog that lists the new codes.
        dialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
        tap("Disable 2FA");
        codeField(root()).setText(fresh);
        dialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals("2FA disabled", toast());
        assertTrue(shows("Status: DISABLED"));
    }

    @Test
    public void rolePermissionsAreToggledAndSetByModule() throws Exception {
        signInSuperAdmin();
        openMore("Roles & Permissions");
        // The figure is the first child of the Roles label's parent, and nine roles are expected.
        assertEquals("9", ((TextView) ((ViewGroup) exact(root(), "Roles").getParent()).getChildAt(0)).getText().toString());
        assertTrue(shows("Features"));
        String marker = "💾 Changes auto-save on toggle";
        // The switch is the second child of the permission's row, inside the Teacher card found
        // through the shared marker.
        Switch view = (Switch) ((ViewGroup) exact(card("Teacher", marker), "View Students").getParent()).getChildAt(1);
        view.performClick();
        settle();
        assertEquals("✓ Permissions saved for Teacher", toast());
        JSONObject teacher = null;
        for (JSONObject r : platform("roles")) if (r.getString("name").equals("TEACHER")) teacher = r;
        // The role record is read once, and later checks reread this same object, so they see each
        // save.
        assertEquals("[\"perm1\"]", teacher.getJSONArray("permissionIds").toString());
        // All of the fees module at once: one save after a short pause.
        View fees = (View) exact(card("Teacher", marker), "💰 Fees").getParent();
        exact(fees, "Select All").performClick();
        // Select All saves after a pause; idling the main looper for 400 ms lets it fire, then
        // settle finishes the request.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        settle();
        // The fees module adds perm9 to perm11 after perm1, in that order.
        assertEquals("[\"perm1\",\"perm9\",\"perm10\",\"perm11\"]", teacher.getJSONArray("permissionIds").toString());
        exact(fees, "Clear All").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        settle();
        assertEquals("[\"perm1\"]", teacher.getJSONArray("permissionIds").toString());
        // A tap by mistake is undone by the next one.
        view.performClick();
        settle();
        // A second tap on the same switch removes perm1, which leaves no permissions.
        assertEquals(0, teacher.getJSONArray("permissionIds").length());
        assertFalse(view.isChecked());
    }

    @Test
    public void feeGstConfigPerSchoolAndFeeType() throws Exception {
        signInSuperAdmin();
        openMore("Fee GST Config");
        // The school spinner is the parent of its placeholder text view.
        Spinner school = (Spinner) find("-- Choose a school --").getParent();
        choose(school, "Greenfield Public School");
        ((Switch) tagged("gst_tuition")).setChecked(true);
        // Each fee type's views carry tags such as rate_tuition; the 5 typed here reloads as
        // "5.0", as checked below.
        this.<TextView>tagged("rate_tuition").setText("5");
        this.<TextView>tagged("hsn_tuition").setText("999293");
        tagged("save_tuition").performClick();
        settle();
        assertEquals("✓ Tuition config saved", toast());
        ((Switch) tagged("exempt_transport")).setChecked(true);
        this.<TextView>tagged("reason_transport").setText("Transport of students is exempt");
        tagged("save_transport").performClick();
        settle();
        assertEquals("✓ Transport config saved", toast());
        // Back to the placeholder: the cards stay, but there is no school to save them for.
        choose(school, "-- Choose a school --");
        tagged("save_exam").performClick();
        // No settle is needed, since the refusal comes before any request.
        assertEquals("Please select a school first", toast());

        choose(school, "Riverside Academy");
        // A school with no saved config shows the defaults.
        assertFalse(((Switch) tagged("gst_tuition")).isChecked());
        // Saving hostel with defaults for this school stores its own row.
        tagged("save_hostel").performClick();
        settle();
        choose(school, "Greenfield Public School");
        assertTrue(((Switch) tagged("gst_tuition")).isChecked());
        assertEquals("5.0", this.<TextView>tagged("rate_tuition").getText().toString());
        assertTrue(((Switch) tagged("exempt_transport")).isChecked());
        List<JSONObject> rows = platform("feeGst");
        // Tuition and transport for the first school, plus hostel for the second, make three rows;
        // the last belongs to t2, the school picked when it was saved.
        assertEquals(3, rows.size());
        assertEquals("t2", rows.get(2).getString("tenantId"));
        assertEquals("hostel", rows.get(2).getString("feeType"));
        // Removing the tenant from the live store makes the next load fail; the screen keeps the
        // defaults and shows the error.
        platform("tenants").removeIf(t -> t.optString("id").equals("t2"));
        choose(school, "Riverside Academy");
        assertTrue(shows("Could not load existing configs. Defaults shown. Error: Not found"));
    }

    @Test
    public void schoolPaymentConfigPerSchool() throws Exception {
        signInSuperAdmin();
        openMore("School Payment Config");
        // The school picker is the first spinner on the screen.
        Spinner school = firstSpinner(root());
        choose(school, "Greenfield Public School");
        assertTrue(shows("Active: Plan A"));
        tap("Save Configuration");
        // Plan A needs a UPI ID before it can save.
        assertEquals("UPI ID is required for Plan A", toast());
        type("school@upi", "greenfield@upi");
        type("e.g. Greenfield School", "Greenfield Public School");
        tap("Save Configuration");
        assertEquals("Payment config saved!", toast());

        choose(school, "Riverside Academy");
        // Switching school reloads the form, and a school without a config starts blank.
        assertEquals("", ((TextView) find("school@upi")).getText().toString());
        // The plan picker is found under the Payment Plan label.
        choose(firstSpinner(find("Payment Plan *").getParent()), "Plan C");
        type("e.g. razorpay, stripe", "razorpay");
        type("pk_live_", "rzp_live_pub");
        type("sk_live_", "rzp_live_secret");
        tap("Save Configuration");
        assertEquals("Payment config saved!", toast());
        assertTrue(shows("Active: Plan C"));
        choose(school, "Greenfield Public School");
        assertEquals("greenfield@upi", ((TextView) find("school@upi")).getText().toString());
        List<JSONObject> cfgs = platform("paymentConfigs");
        assertEquals(2, cfgs.size());
        // Plan C is stored under the planType value checked here, for the second school.
        assertEquals("custom_gateway", cfgs.get(1).getString("planType"));
        assertEquals("t2", cfgs.get(1).getString("tenantId"));
    }

    @Test
    public void backupPickerMistakesSearchAndRepeatedRestore() throws Exception {
        signInSuperAdmin();
        openMore("Backup & Restore");
        // A cancelled picker loads nothing: Restore stays off.
        tap("Upload & View");
        // A cancelled result carries no data.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        settle();
        // The enabled state is read on the parent of the label.
        assertFalse(((View) find("Import data into DB").getParent()).isEnabled());
        // A file that is not a backup is refused.
        File notes = new File(activity.getCacheDir(), "notes.txt");
        // Plain text that is not JSON.
        Files.write(notes.toPath(), "not json".getBytes());
        tap("Upload & View");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        // The file is loaded off the main thread, so settle repeats until the toast appears or 50
        // rounds pass.
        for (int i = 0; i < 50 && !toast().equals("Failed to load backup file"); i++) settle();
        assertEquals("Failed to load backup file", toast());

        tap("Download");
        Intent share = sharedBackup();
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        tap("Upload & View");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), shared.getLastPathSegment()))));
        for (int i = 0; i < 50 && !shows("All Tables"); i++) settle();
        tap("users");
        // The backup holds ten user rows, and searching for the school's email domain keeps eight
        // of them.
        assertTrue(shows("10 of 10 rows"));
        type("Search rows", "greenfield.school");
        settle();
        assertTrue(shows("8 of 10 rows"));
        // Rows already there are kept, so a second restore of the same file adds nothing.
        tap("Import data into DB");
        dialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
        // The same file was loaded again, so no table gains a row.
        assertEquals("Restored 0 rows across 0 tables", toast());
    }

    @Test
    public void aWrongCodeLeavesTwoFactorOff() {
        signInSuperAdmin();
        openMore("Security & 2FA");
        tap("Set Up 2FA");
        // Seven characters, one of them a letter, are not a valid code, so 2FA stays off.
        codeField(root()).setText("000000x");
        dialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
        assertTrue(shows("Status: DISABLED"));
    }
}
