/*
 * Robolectric tests that sign in as a school admin or a director, drive the app's screens by their
 * visible text, and then check both what is shown and the records left in the backing stores.
 * Helpers find views by text (an exact match first, then a substring match) and climb from a list
 * row to the buttons inside it. Other helpers pick popup-menu and list-dialog entries and press
 * dialog buttons, and each of these clicking helpers calls settle afterwards. A @Before method
 * records how many dialogs were already shown, so dialog() only sees dialogs opened by the current
 * test. root() then points later lookups at the topmost open dialog, or at the activity when no
 * dialog is open.
 */
package com.pelritia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

/** School admin and director, from the sign-in against the stand-in. */
@Config(qualifiers = "w400dp-h1600dp") // a tall phone: every row of the short lists on screen at once
public class SchoolAdminJobsTest extends AppTest {

    /** Also lets a frame pass, so lists changed by a reload are laid out again. */
    @Override
    protected void settle() {
        // Settles, lets 20 ms of main-looper time pass so that posted layout work runs, then
        // settles again to flush whatever that frame queued.
        super.settle();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        super.settle();
    }

    /**
     * Tests that need extra seed records add them before calling this, as the attendance and
     * devices tests do.
     */
    private void admin() { signIn("School Admin", "admin@greenfield.school", "Admin@12345"); }

    /**
     * Screens listed under the More tab are reached by tapping the tab and then the row.
     */
    private void more(String row) { tab("More"); tap(row); }

    /** The first shown view under root whose text is the given text, else contains it. */
    private static View within(View root, String text) {
        // The exact pass runs over the whole tree before any substring match is tried. This keeps
        // a short label such as "A" from matching inside a longer text like "Asha Rao" that comes
        // earlier in the layout.
        View v = within(root, text, true);
        return v != null ? v : within(root, text, false);
    }

    private static View within(View root, String text, boolean exact) {
        // A view that isn't VISIBLE is pruned along with its whole subtree, so text in hidden
        // views is never matched. The search is depth-first with children in index order, so the
        // first match in layout order wins.
        if (root.getVisibility() != View.VISIBLE) return null;
        String t = root instanceof TextView ? ((TextView) root).getText().toString() : null;
        if (t != null && (exact ? t.equals(text) : t.contains(text))) return root;
        // Putting the instanceof test in the loop condition makes a leaf view end the loop at once
        // with no children searched.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View f = within(((ViewGroup) root).getChildAt(i), text, exact);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps the view showing {@code text} in the list row that shows {@code row}. */
    private void tapIn(String row, String text) {
        View r = find(row);
        View hit = null;
        // The climb goes one parent at a time from the row's text and stops at the nearest
        // ancestor that holds a match. That way the view found belongs to this row and not to a
        // neighbouring one. The loop keeps climbing while nothing is found or while the match is
        // the ancestor itself.
        while (hit == null || hit == r) {
            // Reaching a view whose parent is not a View, the top of the window, fails the test
            // with a message naming both texts.
            assertTrue("no " + text + " by " + row, r.getParent() instanceof View);
            r = (View) r.getParent();
            hit = within(r, text);
        }
        while (!hit.isClickable()) hit = (View) hit.getParent();
        hit.performClick();
        settle();
    }

    /** Picks an entry of the open popup menu (a row's ⋮). */
    private void menu(String title) {
        // Only the most recently shown popup is read, so this must follow right after the tap that
        // opened it, for example a row's ⋮ tapped through tapIn.
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        Menu m = p.getMenu();
        for (int i = 0; i < m.size(); i++) {
            if (m.getItem(i).getTitle().toString().equals(title)) {
                // The listener is called directly with the first item whose title equals the text
                // exactly; no view is clicked.
                shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(m.getItem(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Picks an entry of the open list dialog. */
    private void item(String label) {
        // Unlike menu, matching here is by substring, so a fragment of a label is enough and the
        // first item containing it is clicked.
        ShadowAlertDialog d = shadowOf(dialog());
        CharSequence[] items = d.getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().contains(label)) { d.clickOnItem(i); settle(); return; }
        }
        throw new AssertionError("no item " + label);
    }

    /**
     * Index in ShadowDialog's shown list where this test's dialogs begin; dialog() never looks
     * below it.
     */
    private int firstDialog;

    @Before
    public void skipEarlierDialogs() { firstDialog = ShadowDialog.getShownDialogs().size(); } // other tests' dialogs

    /** The top dialog still showing (a picker closes back onto the form that opened it). */
    private AlertDialog dialog() {
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        // The scan runs from newest to oldest and returns the first dialog still showing. After a
        // picker closes, the form beneath it becomes the target again. It returns null when none
        // of this test's dialogs is open, and the cast throws ClassCastException if that dialog is
        // not an AlertDialog.
        for (int i = shown.size() - 1; i >= firstDialog; i--) if (shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
        return null;
    }

    @Override
    protected View root() {
        // Lookups made through root() search the open dialog's window while one is up, and the
        // activity window otherwise.
        AlertDialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** Presses a button of the open dialog: AlertDialog.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL. */
    private void press(int which) {
        // An open dialog is required: with none, dialog() returns null and this call throws
        // NullPointerException.
        dialog().getButton(which).performClick();
        settle();
    }

    /** The value on the stat card with the given label. */
    private String stat(String label) {
        // Relies on the card's layout, where the label's parent holds the value as child index 1;
        // for example, the label "Students" sits beside the value "1".
        return ((TextView) ((ViewGroup) find(label).getParent()).getChildAt(1)).getText().toString();
    }

    private JSONObject record(String store, String key, String value) {
        // A linear scan returns the first record whose field equals value. optString reads a
        // missing key as an empty string, so such a record only matches an empty value; the result
        // is null when nothing matches.
        for (JSONObject o : records(store)) if (value.equals(o.optString(key))) return o;
        return null;
    }

    // ── Jobs ──

    @Test
    public void dashboardShowsCountsOpensTilesAndRefreshesItself() throws Exception {
        // The seed gives 1 student and 0 notices.
        admin();
        assertEquals("1", stat("Students"));
        assertEquals("0", stat("Notices"));
        controller.pause().resume();
        // The records are added after resume, behind the UI, so the counts can only change through
        // the dashboard reloading on its own.
        records("students").add(new JSONObject().put("id", "s9").put("firstName", "Ravi").put("class_", "10"));
        records("notices").add(new JSONObject().put("id", "n9").put("title", "Holiday"));
        // 31 seconds of looper time pass with no user action; 2 students and 1 notice then show
        // only if a timed reload ran within that span.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        settle();
        assertEquals("2", stat("Students"));
        assertEquals("1", stat("Notices"));
        // The dashboard tile opens the staff list.
        tap("Manage staff records");
        assertTrue(shows("Anil Sharma"));
    }

    @Test
    public void studentsAreAdmittedSearchedViewedEditedAndDeleted() {
        admin();
        tab("Students");
        assertTrue(shows("Asha Rao"));
        for (String[] s : new String[][]{{"ADM-002", "Ravi", "Kumar"}, {"ADM-003", "Meena", "Das"}}) {
            tap("Admit");
            type("e.g. ADM-2026-001", s[0]);
            type("Enter first name", s[1]);
            type("Enter last name", s[2]);
            // The first save, without a class, is refused with the toast, and the form stays open
            // so the class can be typed and saved again.
            press(AlertDialog.BUTTON_POSITIVE);
            assertEquals("Class is required", toast());
            type("e.g. 10", "10");
            press(AlertDialog.BUTTON_POSITIVE);
        }
        // The last toast is passed as the failure message, so a refused save explains itself.
        assertTrue(toast(), shows("Meena Das"));
        assertEquals(3, records("students").size());
        tapIn("Asha Rao", "⋮");
        menu("Edit");
        type("Enter phone", "9000000051");
        press(AlertDialog.BUTTON_POSITIVE);
        JSONObject asha = record("students", "id", "s1");
        assertEquals("9000000051", asha.optString("phone"));
        assertEquals("the class goes back without its section", "10", asha.optString("class_"));
        // The lowercase query "ravi" keeps Ravi Kumar and hides Meena Das, so the filter is not
        // case-sensitive.
        type("Search", "ravi");
        settle();
        assertFalse(shows("Meena Das"));
        tap("Ravi Kumar");
        assertTrue(shows("Student Profile"));
        tap("Close");
        tapIn("Ravi Kumar", "⋮");
        menu("Edit");
        type("Enter guardian name", "Mohan Kumar");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Mohan Kumar", record("students", "firstName", "Ravi").optString("guardianName"));
        tapIn("Ravi Kumar", "⋮");
        menu("Delete");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Student deleted", toast());
        // One seeded student plus two admitted made 3, and one deletion leaves 2.
        assertEquals(2, records("students").size());
    }

    @Test
    public void staffAreAddedSearchedEditedAndDeleted() {
        admin();
        tab("Staff");
        tap("+ Add Staff");
        // Saving the empty form shows the first-name toast.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("First name is required", toast());
        for (String[] s : new String[][]{{"Priya", "EMP-002", "Maths"}, {"Kiran", "EMP-003", "Arts"}}) {
            tap("+ Add Staff");
            type("First Name *", s[0]);
            type("Employee ID", s[1]);
            type("Department", s[2]);
            press(AlertDialog.BUTTON_POSITIVE);
        }
        // The earlier refused save added nothing, so 3 means one seeded record plus the two just
        // added.
        assertEquals(3, records("staff").size());
        assertTrue(shows("Kiran"));
        type("Search", "priya");
        settle();
        assertFalse(shows("Kiran"));
        tapIn("Priya", "⋮");
        menu("Edit");
        type("Designation", "HOD");
        // The stored employee ID changes too, so an edit overwrites existing fields and doesn't
        // only fill in new ones.
        type("Employee ID", "EMP-020");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("HOD", record("staff", "firstName", "Priya").optString("designation"));
        assertEquals("EMP-020", record("staff", "firstName", "Priya").optString("employeeId"));
        tapIn("Priya", "⋮");
        menu("Delete");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, records("staff").size());
    }

    @Test
    public void noticesAreCreatedSearchedViewedEditedAndDeleted() {
        admin();
        tab("Notices");
        tap("+ Add Notice");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Title is required", toast());
        for (String t : new String[]{"Sports Day", "Exam Week"}) {
            tap("+ Add Notice");
            type("Title *", t);
            type("Content", t + " details");
            press(AlertDialog.BUTTON_POSITIVE);
        }
        // The dashboard test showed 0 notices seeded, so the store holds just the two added here.
        assertEquals(2, records("notices").size());
        type("Search", "sports");
        settle();
        assertFalse(shows("Exam Week"));
        tap("Sports Day");
        assertTrue(shows("Notice Details"));
        // The neutral button of the details dialog opens the edit form for the notice.
        press(AlertDialog.BUTTON_NEUTRAL);
        // The type spinner has no label to find it by, so it is looked up by its view tag.
        choose((Spinner) root().findViewWithTag(3003), "URGENT");
        type("Title *", "Sports Day moved");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("URGENT", record("notices", "title", "Sports Day moved").optString("type"));
        // Clearing the search brings back the full list, so the other notice's row can be found.
        type("Search", "");
        settle();
        tapIn("Exam Week", "⋮");
        menu("Delete");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, records("notices").size());
    }

    @Test
    public void classAttendanceIsTakenThenShownInHistory() throws Exception {
        // A second class-10 student and an empty class 9 are seeded before sign-in, so the class
        // picker and roster include them.
        records("students").add(new JSONObject().put("id", "s2").put("firstName", "Ravi").put("lastName", "Kumar")
                .put("class_", "10").put("section", "A").put("admissionNo", "ADM-002"));
        records("classes").add(new JSONObject().put("id", "c9b").put("name", "9").put("section", "B"));
        admin();
        tap("Take attendance");
        assertFalse("history stays hidden while taking", shows("No attendance records"));
        choose(activity.findViewById(R.id.classSpinner), "9");
        // Class 9 has no students, so it shows a count of 0 and no submit button.
        assertTrue(shows("0 students"));
        assertFalse("nothing to submit", shows("Submit Attendance"));
        choose(activity.findViewById(R.id.classSpinner), "10");
        assertTrue(shows("Ravi Kumar"));
        // Marks the new student absent; the seeded student is left as is and is stored as PRESENT.
        tapIn("Ravi Kumar", "A");
        tap("Submit Attendance");
        assertEquals("Attendance submitted successfully!", toast());
        assertEquals("ABSENT", record("attendance", "personName", "Ravi Kumar").optString("status"));
        assertEquals("PRESENT", record("attendance", "personName", "Asha Rao").optString("status"));
        assertEquals("1", ((TextView) activity.findViewById(R.id.summaryPresentCount)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.summaryAbsentCount)).getText().toString());
        // 1 present out of 2 students gives the 50 shown.
        assertTrue(shows("50"));
    }

    @Test
    public void anIdCardsQrMarksAttendanceByScanAndByHand() throws Exception {
        admin();
        more("Student ID Cards");
        tap("Asha Rao");
        assertTrue(shows("STUDENT ID CARD"));
        // The token read from the student card's QR is used below as the student's scan.
        String studentToken = scanQr();
        tap("Back");
        back();
        more("Staff ID Cards");
        tap("Anil Sharma");
        String staffToken = scanQr();
        // A staff token is "STF-" followed by the staff id st1.
        assertEquals("STF-st1", staffToken);
        back();
        // Camera permission is granted before the QR screen opens so that its scanner view is
        // present.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        more("QR Attendance");
        // The LATE choice applies to the following scans.
        tap("LATE");
        // A decoded result is fed straight into the scanner's callback, as a camera frame would
        // be.
        barcodeCallback().barcodeResult(new com.journeyapps.barcodescanner.BarcodeResult(
                new com.google.zxing.Result(studentToken, null, null, com.google.zxing.BarcodeFormat.QR_CODE), null));
        settle();
        assertTrue(shows("Asha Rao"));
        assertTrue(shows("LATE"));
        assertEquals("LATE", record("attendance", "personName", "Asha Rao").optString("status"));
        // Spaces around the typed token still lead to a match, and the staff member is shown.
        type("QR code value", " " + staffToken + " ");
        tap("Mark");
        assertTrue(shows("Staff · Teacher"));
        assertEquals(2, records("attendance").size());
        type("QR code value", "NOBODY-1");
        tap("Mark");
        assertTrue(shows("Invalid or unknown QR code"));
    }

    /** The callback QrAttendanceFragment gave the scanner: camera frames would reach it. */
    private com.journeyapps.barcodescanner.BarcodeCallback barcodeCallback() throws Exception {
        // All views under the current root are walked for the first BarcodeView, and its private
        // field named callback is read by reflection.
        for (View v : all(root())) {
            if (v instanceof com.journeyapps.barcodescanner.BarcodeView) {
                java.lang.reflect.Field f = com.journeyapps.barcodescanner.BarcodeView.class.getDeclaredField("callback");
                f.setAccessible(true);
                return (com.journeyapps.barcodescanner.BarcodeCallback) f.get(v);
            }
        }
        throw new AssertionError("no scanner on screen");
    }

    /**
     * Back goes through the OnBackPressedDispatcher, so registered callbacks run as they would for
     * the system back key.
     */
    private void back() { activity.getOnBackPressedDispatcher().onBackPressed(); settle(); }

    @Test
    public void devicesAreAddedCommandedPingedEditedAndDeleted() throws Exception {
        // The vehicle is seeded before sign-in so the vehicle picker can list it.
        records("vehicles").add(new JSONObject().put("id", "v1").put("vehicleNo", "MH12AB1234"));
        admin();
        more("Devices");
        tap("+ Add Device");
        type("Device Name *", "Gate Camera");
        type("IP Address", "10.0.0.5");
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shows("Device Added"));
        press(AlertDialog.BUTTON_POSITIVE);
        // After the "Device Added" dialog is dismissed, the clipboard holds the new device's
        // stored apiKey.
        String key = records("devices").get(0).getString("apiKey");
        assertEquals(key, ((ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        tap("+ Add Device");
        type("Device Name *", "Bus Tracker");
        // Tapping the type field, which shows "Camera", opens the type picker.
        tap("Camera");
        item("GPS Tracker");
        press(AlertDialog.BUTTON_POSITIVE);
        // A GPS tracker with no vehicle is refused with a toast.
        assertEquals("GPS tracker ke liye vehicle assign karein", toast());
        tap("+ Add Device");
        type("Device Name *", "Bus Tracker");
        tap("Camera");
        item("GPS Tracker");
        tap("Select vehicle");
        item("MH12AB1234");
        press(AlertDialog.BUTTON_POSITIVE);
        // Closes the dialog that follows a successful add.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("MH12AB1234", record("devices", "name", "Bus Tracker").optString("vehicle_no"));
        // The type chip filters the list, and "All" brings every device back.
        tap("📍 GPS");
        assertFalse(shows("Gate Camera"));
        tap("All");
        type("Search devices", "gate");
        settle();
        assertFalse(shows("Bus Tracker"));
        tapIn("Gate Camera", "⋮");
        item("Send Command");
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shows("Status: queued"));
        press(AlertDialog.BUTTON_POSITIVE);
        tapIn("Gate Camera", "⋮");
        item("View Logs");
        assertTrue(shows("Command 'restart' sent"));
        press(AlertDialog.BUTTON_POSITIVE);
        tapIn("Gate Camera", "⋮");
        item("Test Connectivity");
        // Gate Camera is reported as unreachable.
        assertTrue(shows("Unreachable"));
        press(AlertDialog.BUTTON_POSITIVE);
        tapIn("Gate Camera", "⋮");
        item("Edit Device");
        type("Location", "Gate 1");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Gate 1", record("devices", "name", "Gate Camera").optString("location"));
        tapIn("Gate Camera", "⋮");
        item("Delete Device");
        press(AlertDialog.BUTTON_POSITIVE);
        // Two devices were added and one deleted.
        assertEquals(1, records("devices").size());
    }

    @Test
    public void liveClassesAddedFromTheDashboardListWithAJoinLink() {
        admin();
        tap("Live class sessions");
        for (String t : new String[]{"Algebra", "Optics"}) {
            tap("+ Add");
            type("Title", t);
            type("Scheduled at", "2026-12-20 10:00");
            press(AlertDialog.BUTTON_POSITIVE);
            // Saving title and time opens a second dialog that asks for the meeting URL.
            assertTrue(shows("Meeting URL"));
            type("Meeting URL", "https://meet.example.org/" + t);
            press(AlertDialog.BUTTON_POSITIVE);
        }
        assertEquals(2, records("live-classes").size());
        back();
        more("Live Classes");
        assertTrue(shows("Upcoming"));
        assertTrue(shows("Optics"));
        tapIn("Algebra", "Open Meeting");
        // Open Meeting starts an activity whose data is the stored meeting URL.
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://meet.example.org/Algebra", i.getDataString());
    }

    @Test
    public void parentsAreAddedLinkedUnlinkedEditedAndDeleted() {
        admin();
        more("Parents");
        assertTrue(shows("Sunita Rao"));
        for (String[] p : new String[][]{{"Ramesh Kumar", "ramesh@example.org", "9000000041"}, {"Lata Das", "", "9000000042"}}) {
            tap("+ Add Parent");
            type("Name *", p[0]);
            type("Email", p[1]);
            press(AlertDialog.BUTTON_POSITIVE);
            // Saving without a phone is refused, and the form stays open for it.
            assertEquals("Phone is required", toast());
            type("Phone *", p[2]);
            press(AlertDialog.BUTTON_POSITIVE);
        }
        assertEquals(3, records("parents").size());
        // Adding a parent with an email also creates a user account record.
        assertTrue(backend.records(null, "users").toString().contains("ramesh@example.org"));
        tap("Ramesh Kumar");
        tap("Link students");
        ((CheckBox) find("Asha Rao")).setChecked(true);
        press(AlertDialog.BUTTON_POSITIVE);
        // The first press confirms the student choice and the second closes the parent's details
        // dialog.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shows("Asha Rao (10-A)"));
        assertEquals(1, record("parents", "name", "Ramesh Kumar").optJSONArray("studentIds").length());
        // The ✕ on the linked student's row starts an unlink, which is confirmed by the next
        // press.
        tapIn("Ramesh Kumar", "✕");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, record("parents", "name", "Ramesh Kumar").optJSONArray("studentIds").length());
        tap("Lata Das");
        // In the details dialog, neutral opens the edit form and negative starts a delete.
        press(AlertDialog.BUTTON_NEUTRAL);
        type("Occupation", "Doctor");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Doctor", record("parents", "name", "Lata Das").optString("occupation"));
        tap("Lata Das");
        press(AlertDialog.BUTTON_NEGATIVE);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, records("parents").size());
    }

    @Test
    public void schoolSettingsSectionsAreEditedAndSaved() {
        admin();
        tap("School settings");
        assertTrue(shows("Greenfield Public School"));
        tapIn("Address", "Edit");
        type("Pincode", "4110");
        press(AlertDialog.BUTTON_POSITIVE);
        // A 4-digit pincode is refused because it must have 6 digits.
        assertEquals("Pincode must be 6 digits", toast());
        tapIn("Address", "Edit");
        type("City", "Mumbai");
        type("Pincode", "400001");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Address updated", toast());
        tapIn("School Information", "Edit");
        type("Motto", "Learn and grow");
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shows("Learn and grow"));
        // The saved sections update the first tenant record, and the top bar subtitle shows the
        // new city.
        JSONObject t = backend.records(null, "tenants").get(0);
        assertEquals("Mumbai", t.optString("city"));
        assertEquals("Learn and grow", t.optString("motto"));
        assertTrue(title() + "|" + ((TextView) activity.findViewById(R.id.topBarSubtitle)).getText(),
                ((TextView) activity.findViewById(R.id.topBarSubtitle)).getText().toString().contains("Mumbai"));
    }

    @Test
    public void genericListsAddEditAndDeleteTheirItems() {
        admin();
        tap("Manage exams & marks");
        for (String e : new String[]{"Midterm", "Finals"}) {
            tap("+ Add");
            type("Exam name", e);
            press(AlertDialog.BUTTON_POSITIVE);
            type("Class", "10");
            // Saving the exam name opens a second step that asks for its class.
            press(AlertDialog.BUTTON_POSITIVE);
        }
        assertEquals(2, records("exams").size());
        tapIn("Midterm", "⋮");
        item("Edit");
        type("Start date", "2026-12-01");
        // The class "09" is stored exactly as typed, as className.
        type("Class", "09");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("2026-12-01", record("exams", "name", "Midterm").optString("startDate"));
        assertEquals("09", record("exams", "name", "Midterm").optString("className"));
        tapIn("Finals", "⋮");
        item("Delete");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, records("exams").size());
        assertFalse(shows("Finals"));
    }

    // ── Rules ──

    @Test
    public void refusedWritesShowTheStandInsErrorNotASuccess() throws Exception {
        // A device in ERROR status is seeded so its details dialog shows an error state.
        records("devices").add(new JSONObject().put("id", "d1").put("name", "Lab PC").put("type", "COMPUTER").put("status", "ERROR"));
        admin();
        tab("Students");
        tap("+ Admit");
        type("e.g. ADM-2026-001", "ADM-001");
        type("Enter first name", "Copy");
        type("Enter last name", "Cat");
        type("e.g. 10", "10");
        press(AlertDialog.BUTTON_POSITIVE);
        // A duplicate admission number is refused, and the toast shows the backend's error after
        // "Failed: ".
        assertEquals("Failed: Admission number already exists", toast());
        tab("Dashboard");
        tap("Take attendance");
        // Classes are cleared after the screen has loaded, so the submission names a class the
        // backend no longer knows.
        records("classes").clear();
        tap("Submit Attendance");
        assertEquals("Failed: Unknown class", toast());
        // The failed submit keeps the taking view open and writes no attendance.
        assertTrue("still taking", shows("Submit Attendance"));
        assertEquals(0, records("attendance").size());
        back();
        more("Devices");
        tap("Lab PC");
        assertTrue("the detail names an ERROR status", shows("Error"));
        press(AlertDialog.BUTTON_POSITIVE);
        // The device is removed while its row is still listed, so the edit fails with "Not found".
        records("devices").clear();
        tapIn("Lab PC", "⋮");
        item("Edit Device");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Failed: Not found", toast());
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        back();
        more("QR Attendance");
        type("QR code value", "ADM-001");
        tap("Mark");
        type("QR code value", "ADM-001");
        tap("Mark");
        // Scanning the same token twice still shows the student, but only one attendance record
        // exists.
        assertTrue("a repeat scan is answered again", shows("Asha Rao"));
        assertEquals(1, records("attendance").size());
    }

    // ── Director ──

    @Test
    public void directorDashboardCountsAndQuickActions() throws Exception {
        records("notices").add(new JSONObject().put("id", "n1").put("title", "PTA meeting").put("content", "Friday"));
        // Signs in with the DIRECTOR role; its dashboard shows class and staff counts.
        signIn("DIRECTOR", "director@greenfield.school", "Director@12345");
        assertEquals("1", stat("Classes"));
        assertEquals("1", stat("Staff"));
        tap("Fee overview");
        assertTrue(shows("Tuition Fee (Term 1)"));
        // The director's fee overview is read-only, with no add button.
        assertFalse(shows("+ Add"));
        back();
        tap("School notices");
        assertTrue(shows("PTA meeting"));
        tap("+ Add");
        type("Title", "Annual Day");
        type("Content", "On the 30th");
        type("Audience", "PARENT");
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shows("Annual Day"));
        // The Audience field is stored as targetRole.
        assertEquals("PARENT", record("notices", "title", "Annual Day").optString("targetRole"));
        back();
        tap("Browse staff info");
        assertTrue(shows("Anil Sharma"));
    }

    @Test
    public void directorAnalyticsShowsAttendanceFeesAndStaff() throws Exception {
        // A second active staff member in Maths gives the analytics view a department to group by.
        records("staff").add(new JSONObject().put("id", "st2").put("firstName", "Priya").put("department", "Maths")
                .put("designation", "Teacher").put("isActive", true));
        signIn("DIRECTOR", "director@greenfield.school", "Director@12345");
        tab("Analytics");
        assertTrue(shows("Today's Attendance"));
        assertTrue(shows("Staff by Department"));
        assertTrue(shows("Maths"));
        // Two fee structures come from the seed data.
        assertTrue(shows("Fee Structures (2)"));
        assertTrue(shows("Library Fee"));
        assertTrue(shows("Priya"));
    }
}
