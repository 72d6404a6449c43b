/*
 * End-to-end scenarios that drive MainActivity through AppTest's screen helpers, then check both
 * what the screen shows and what the Backend recorded. Tests change Backend data directly (user
 * flags, notifications, devices, sessions, app versions), either before sign-in or mid-test. They
 * then make the app reload by tapping tabs, recreating the activity or running the poll worker.
 * The helpers at the end add stricter lookups than AppTest's: enter targets EditText hints only,
 * the private find needs the whole text to match, and moreRows recognises More-tab rows by their
 * shape.
 */
package com.pelritia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Sign-in, shell, notifications, chat, profile and More, from MainActivity against the stand-in. */
public class CoreJobsTest extends AppTest {

    // ── jobs ──

    @Test
    public void superAdminSignsInWithRememberMeTwoFactorAndASetPassword() throws Exception {
        // The record from the backend list is the live object, so these puts change the seeded
        // account before sign-in: two-factor on, two recovery codes, and a password still to be
        // set.
        JSONObject sa = user("superadmin@platform.test");
        sa.put("totpEnabled", true).put("recoveryCodes", new JSONArray().put("246810").put("135790")).put("needsPassword", true);
        tap("Super Admin Login");
        type("Email", "superadmin@platform.test");
        type("Password", "SuperAdmin@2025");
        // performClick without settle only toggles the box; its effect is checked later, when the
        // email is refilled after sign-out.
        find("Remember me").performClick();
        tap("Sign In");
        assertTrue(shows("Two-Factor Authentication"));
        // A recovery code is entered here in place of an authenticator code.
        enter("6-digit code", "246810");
        tap("Verify");
        assertTrue(shows("Set Password for Email Login"));
        enter("Set a password", "Pl@26x");
        tap("Save");
        assertEquals("Super Admin", text(R.id.topBarSubtitle));
        assertTrue(shows("Schools"));
        tap("More");
        tap("Sign out");
        // After sign-out the remembered email is already filled in, so only the newly set password
        // is typed; the second sign-in enters the other recovery code.
        tap("Super Admin Login");
        assertEquals("superadmin@platform.test", ((EditText) find("Email")).getText().toString());
        type("Password", "Pl@26x");
        tap("Sign In");
        enter("6-digit code", "135790");
        tap("Verify");
        assertEquals("Super Admin", text(R.id.topBarSubtitle));
    }

    @Test
    public void aSchoolUserActivatesTheAccountByEmailedCode() throws Exception {
        type("School URL", SCHOOL);
        tap("Continue");
        tap("Activate Account");
        // A rotation re-creates the screen from its arguments, and the app starts again at sign-in.
        controller.recreate();
        // recreate builds a new MainActivity instance, so the field is refreshed before any helper
        // reads activity.
        activity = controller.get();
        settle();
        type("School URL", SCHOOL);
        tap("Continue");
        tap("Activate Account");
        // Masking with TYPE_MASK_CLASS checks only the input class, so the field must be plain
        // text whatever variation flags it carries.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) find("Your registered email")).getInputType() & InputType.TYPE_MASK_CLASS);
        enter("Your registered email", "teacher@greenfield.school");
        tap("Send OTP");
        assertTrue(toast().contains("OTP sent to teacher@greenfield.school"));
        // The code is read from the backend's user record rather than from an inbox.
        String otp = user("teacher@greenfield.school").getString("activationOtp");
        enter("Enter OTP", otp);
        enter("New password", "Chalk&Board2026");
        enter("Confirm password", "Chalk&Board2026");
        tap("Set Password & Activate");
        assertEquals("Account activated! Please login.", toast());
        assertTrue(user("teacher@greenfield.school").getBoolean("activated"));
        // Signing in with the newly set password proves that activation made it the account's
        // password.
        signIn("Teacher", "teacher@greenfield.school", "Chalk&Board2026");
        assertTrue(shows("Marks"));
    }

    @Test
    public void theShellFollowsTheRoleTabsBackAndPushLinks() {
        signIn("Teacher", "teacher@greenfield.school", "Teacher@12345");
        assertEquals("Greenfield Public School", title());
        assertEquals("Greenfield Public School, Pune \u2022 Teacher", text(R.id.topBarSubtitle));
        assertEquals(UiKit.roleColor("TEACHER"), activity.getWindow().getStatusBarColor());
        // Every bottom-nav label configured for TEACHER must be on screen; the label doubles as
        // the failure message.
        for (BottomNavConfig.NavItem item : BottomNavConfig.getNavItems("TEACHER")) assertTrue(item.label, shows(item.label));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topBarLogo).getVisibility());
        tab("Homework");
        assertEquals("Homework", title());
        tab("More");
        tap("About Us");
        assertEquals("About Us", title());
        assertEquals(View.GONE, activity.findViewById(R.id.topBarLogo).getVisibility());
        activity.findViewById(R.id.btnBack).performClick();
        settle();
        assertEquals("More", title());
        // A push_screen extra routes by path: a homework path opens Homework, and the messages
        // path opens the screen titled with the app's chat name.
        activity.onNewIntent(new Intent(activity, MainActivity.class).putExtra("push_screen", "/homework/7"));
        settle();
        assertEquals("Homework", title());
        activity.onNewIntent(new Intent(activity, MainActivity.class).putExtra("push_screen", "/messages"));
        settle();
        assertEquals("E-Campus Mitra", title());
        // The activity is torn down and rebuilt with push_screen in its launch intent, so routing
        // works on a cold start too. No sign-in is repeated, so the session must survive the
        // rebuild.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("push_screen", "/attendance")).setup();
        activity = controller.get();
        settle();
        assertEquals("Attendance", title());
    }

    @Test
    public void theBellListsNotificationsAndMarksThemAllRead() throws Exception {
        notification("Sports day", "Sports day on Friday", "ALL");
        notification("PTM", "Parent meeting on Monday", "ALL");
        signIn("Teacher", "teacher@greenfield.school", "Teacher@12345");
        activity.findViewById(R.id.btnNotifications).performClick();
        settle();
        assertEquals("Notifications", title());
        assertTrue(shows("Sports day on Friday"));
        assertTrue(shows("Parent meeting on Monday"));
        tap("Mark all read");
        assertEquals("All notifications marked as read", toast());
        // After marking all read, every notification record must list the teacher's user id in
        // readBy.
        for (JSONObject n : records("notifications")) assertTrue(n.getJSONArray("readBy").toString().contains("u-teacher"));
        // A null school selects the platform-wide store; this notification is meant for the super
        // admin.
        backend.records(null, "adminNotifications").add(new JSONObject().put("id", "an1").put("title", "School approved")
                .put("message", "Hillview School is now live").put("type", "SCHOOL_APPROVED").put("readBy", new JSONArray()));
        // Back leaves the Notifications screen so the bottom tabs can be reached.
        activity.onBackPressed();
        tab("More");
        tap("Sign out");
        superAdminSignIn("SuperAdmin@2025");
        activity.findViewById(R.id.btnNotifications).performClick();
        settle();
        assertTrue(shows("Hillview School is now live"));
        // The super admin's bell shows platform notifications and not the school's.
        assertFalse(shows("Sports day on Friday"));
    }

    @Test
    public void thePollPopsUpNewNotificationsAndCountsThemOnTheBell() throws Exception {
        signIn("Teacher", "teacher@greenfield.school", "Teacher@12345");
        notification("Sports day", "Sports day on Friday", "ALL");
        notification("PTM", "Parent meeting on Monday", "ALL");
        // This notice targets ACCOUNTANT and must not reach the teacher, which is why the badge
        // reads 2 and not 3.
        notification("Fees", "Only for accountants", "ACCOUNTANT");
        poll();
        assertEquals("2", text(R.id.notificationBadge));
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(2, shown.size());
        // A second poll with nothing new must post no further notifications and must leave the
        // badge at 2.
        poll();
        assertEquals(2, shadowOf(notifications()).getAllNotifications().size());
        assertEquals("2", text(R.id.notificationBadge));
        // Sign-in leaves the unique poll work enqueued, and sign-out must cancel it; both are read
        // through WorkInfo state.
        assertEquals(WorkInfo.State.ENQUEUED, schedule().getState());
        tab("More");
        tap("Sign out");
        assertEquals(WorkInfo.State.CANCELLED, schedule().getState());
    }

    @Test
    public void aPushMessageIsShownAndANewTokenRegistersTheDevice() throws Exception {
        signIn("Parent", "parent@greenfield.school", "Parent@12345");
        // The service is built directly, so its push callbacks are called by hand instead of
        // arriving from Firebase.
        EcbFirebaseMessagingService push = Robolectric.buildService(EcbFirebaseMessagingService.class).create().get();
        push.onNewToken("fcm-token-1");
        settle();
        // Token registration lands in the platform-wide deviceTokens store, tied to the signed-in
        // parent's user id.
        JSONObject device = first(backend.records(null, "deviceTokens"), "fcmToken", "fcm-token-1");
        assertEquals("u-parent", device.getString("userId"));
        Bundle data = new Bundle();
        data.putString("title", "New message");
        data.putString("body", "The class teacher wrote to you");
        data.putString("screen", "/messages");
        // The RemoteMessage is built from a Bundle of data fields only, with no notification
        // payload.
        push.onMessageReceived(new RemoteMessage(data));
        settle();
        Notification n = shadowOf(notifications()).getAllNotifications().get(0);
        // The title is read by applying the notification's custom content view, which shows it in
        // notificationTitle.
        assertEquals("New message", ((TextView) n.contentView.apply(RuntimeEnvironment.getApplication(), null).findViewById(R.id.notificationTitle)).getText().toString());
        // The saved intent behind the content intent carries the screen as push_screen; it is
        // passed to onNewIntent the way a tap would deliver it.
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("/messages", tapped.getStringExtra("push_screen"));
        activity.onNewIntent(tapped);
        settle();
        assertEquals("E-Campus Mitra", title());
        data.remove("title");
        data.remove("body");
        // A device_command message posts on the device_commands channel, and its intent opens the
        // Devices screen.
        data.putString("type", "device_command");
        data.putString("command", "REBOOT");
        data.putString("deviceId", "dev1");
        push.onMessageReceived(new RemoteMessage(data));
        // The notification is found by channel id because the earlier message notification is
        // still posted.
        Notification command = shadowOf(notifications()).getAllNotifications().stream().filter(x -> "device_commands".equals(x.getChannelId())).findFirst().get();
        activity.onNewIntent(shadowOf(command.contentIntent).getSavedIntent());
        settle();
        assertEquals("Devices", title());
        tab("More");
        tap("Sign out");
        // Sign-out must delete this device's token from the backend.
        assertNull(first(backend.records(null, "deviceTokens"), "fcmToken", "fcm-token-1"));
    }

    @Test
    public void staffAndParentChatWithMitraWithUnreadBadges() throws Exception {
        signIn("School Admin", "admin@greenfield.school", "Admin@12345");
        activity.findViewById(R.id.btnMitra).performClick();
        settle();
        assertTrue(shows("No conversations yet"));
        tap("New chat");
        tap("Asha Rao");
        say("Asha did well in the maths test.");
        say("Please sign the report card.");
        assertTrue(shows("Asha did well"));
        assertEquals(2, records("messages").size());
        activity.onBackPressed();
        settle();
        tap("More");
        tap("Sign out");
        signIn("Parent", "parent@greenfield.school", "Parent@12345");
        // idleFor moves the paused looper's clock ahead by ten seconds, so delayed work posted
        // after sign-in runs before the unread badge is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        settle();
        assertEquals("2", text(R.id.mitraBadge));
        activity.findViewById(R.id.btnMitra).performClick();
        settle();
        assertTrue(shows("Please sign the report card."));
        tap("Asha Rao");
        assertTrue(shows("Asha did well in the maths test."));
        // A whitespace-only message must not create a record.
        say("   ");
        assertEquals(2, records("messages").size());
        say("Signed, thank you.");
        assertEquals(3, records("messages").size());
        // After the parent opens the chat and replies, the parent's unread count must be 0; optInt
        // also reads a missing key as 0.
        assertEquals(0, records("conversations").get(0).getJSONObject("unreadBy").optInt("u-parent"));
    }

    @Test
    public void theProfileShowsTheUserAndDeletesTheAccountByCode() throws Exception {
        signIn("Librarian", "librarian@greenfield.school", "Librarian@12345");
        tap("More");
        tap("My Profile");
        assertTrue(shows("librarian@greenfield.school"));
        assertTrue(shows("LIBRARIAN"));
        tap("Delete Account");
        tap("Send OTP");
        enter("6-digit OTP", user("librarian@greenfield.school").getString("deleteOtp"));
        // This second "Delete Account" tap hits the confirm button in the code dialog, since root
        // prefers the showing dialog.
        tap("Delete Account");
        assertTrue(shows("Account Deleted"));
        tap("OK");
        assertTrue(shows("School URL"));
        // The user record is gone from the backend, so user returns null.
        assertEquals(null, user("librarian@greenfield.school"));
    }

    @Test
    public void theMoreTabOpensEachRowOfEachRole() throws Exception {
        // A GPS device is seeded so that rows which appear only when the school has one are listed
        // and opened too.
        records("devices").add(new JSONObject().put("id", "dev1").put("name", "Bus 1 tracker").put("type", "GPS_TRACKER"));
        // These arrays run in parallel: role label, account prefix and forbidden rows, all indexed
        // by k.
        String[] roles = {"School Admin", "DIRECTOR", "Teacher", "Student", "Parent", "Librarian", "Transport Manager", "Accountant", "Super Admin"};
        String[] accounts = {"admin", "director", "teacher", "student", "parent", "librarian", "transport", "accountant", "superadmin"};
        // Rows dropped: they opened another role's editing screens.
        String[] none = {"", "", "Live Classes,Timetable,Exams", "Timetable,Library,Live Classes", "", "Notices", "", "Fee Collection,Payroll", ""};
        for (int k = 0; k < roles.length; k++) {
            // Passwords follow the seeded pattern of the account prefix with its first letter
            // upper-cased, plus a fixed suffix; "teacher" becomes "Teacher" followed by the
            // suffix.
            String a = accounts[k], pw = Character.toUpperCase(a.charAt(0)) + a.substring(1) + "@12345";
            // Indices 0 to 7 are school roles that use the two-step school sign-in; index 8 is the
            // super admin, who signs in on a separate screen.
            if (k < 8) signIn(roles[k], a + "@greenfield.school", pw);
            else superAdminSignIn("SuperAdmin@2025");
            tab("More");
            // The row count is taken once. Rows are found again by index each round, because the
            // tab is shown anew after every back.
            int n = moreRows(root(), new ArrayList<>()).size();
            for (int i = 0; i < n; i++) {
                View row = moreRows(root(), new ArrayList<>()).get(i);
                // The title is the first child of the row's middle group, the shape that moreRows
                // accepts.
                String name = ((TextView) ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0)).getText().toString();
                // An empty entry splits into one empty string, which only an empty title would
                // equal, so those roles forbid no row.
                assertFalse(roles[k] + ": " + name, java.util.Arrays.asList(none[k].split(",")).contains(name));
                row.performClick();
                settle();
                // Web Admin opens a browser screen instead of a titled one, so the presence of the
                // web view is checked instead.
                if (name.equals("Web Admin")) assertNotNull(activity.findViewById(R.id.webView));
                else assertEquals(roles[k] + ": " + name, name, title());
                activity.onBackPressed();
                settle();
            }
            // Back from the last row returns to More, where the sign-out row is tapped before the
            // next role.
            tap("Sign out");
        }
    }

    @Test
    public void aboutContactPrivacyAndTermsOpenFromTheSignIn() {
        tap("About Us");
        assertTrue(shows("Northfield Learning Trust"));
        activity.onBackPressed();
        settle();
        tap("Contact Us");
        // The contact row starts a dial intent rather than placing a call, and the captured intent
        // is checked.
        tap("Call us during business hours");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+919000000001", dial.getDataString());
        activity.onBackPressed();
        settle();
        tap("Privacy Policy");
        assertTrue(shows("Last updated"));
        activity.onBackPressed();
        settle();
        tap("Terms & Conditions");
        assertEquals("Terms & Conditions", title());
        activity.onBackPressed();
        settle();
        // Back from each page returns to the school sign-in screen.
        assertTrue(shows("School URL"));
    }

    @Test
    public void theWebBrowserStaysOnThePortal() {
        superAdminSignIn("SuperAdmin@2025");
        tab("More");
        tap("Web Admin");
        assertEquals(View.GONE, activity.findViewById(R.id.topBar).getVisibility());
        android.webkit.WebView web = activity.findViewById(R.id.webView);
        assertEquals("https://www.schoolportal.example/admin/login", shadowOf(web).getLastLoadedUrl());
        EditText url = activity.findViewById(R.id.urlInput);
        // A host outside the portal is not loaded; the browser falls back to the portal root
        // instead.
        url.setText("elsewhere.example/phish");
        activity.findViewById(R.id.btnUrlGo).performClick();
        assertEquals("https://www.schoolportal.example", shadowOf(web).getLastLoadedUrl());
        // A bare path is resolved against the portal root.
        url.setText("/admin/schools");
        activity.findViewById(R.id.btnUrlGo).performClick();
        assertEquals("https://www.schoolportal.example/admin/schools", shadowOf(web).getLastLoadedUrl());
        activity.onBackPressed();
        settle();
        // Leaving the browser brings back the top bar and the logo, with the back button hidden on
        // the root screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topBarLogo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnBack).getVisibility());
    }

    @Test
    public void anExpiredSessionSignsOutToTheSuperAdminSignIn() {
        signIn("Teacher", "teacher@greenfield.school", "Teacher@12345");
        // With every platform session cleared, the next request's token is rejected and the app
        // signs out to the screen with the Google button.
        backend.records(null, "sessions").clear();
        tab("Homework");
        assertTrue(shows("Sign in with Google"));
        assertFalse(new SessionManager(activity).isLoggedIn());
    }

    @Test
    public void aNewerVersionOffersAnUpdate() throws Exception {
        assertFalse(shows("Update available"));
        // A higher version code in appVersions is noticed when the activity starts, so recreate
        // makes the app check again.
        backend.records(null, "appVersions").add(new JSONObject().put("versionCode", 2).put("versionName", "1.1")
                .put("downloadUrl", "https://www.school-portal.example/app.apk"));
        controller.recreate();
        activity = controller.get();
        settle();
        assertTrue(shows("E-CampusBridge 1.1 is ready to download."));
        // press needs the whole text to match, because the banner's heading and message also
        // contain the word.
        press(root(), "Update");
        assertEquals("https://www.school-portal.example/app.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(shows("Update available"));
    }

    // ── rules and refusals ──

    @Test
    public void superAdminSignInRefusesWrongInputAndGoogleCancelStaysSilent() throws Exception {
        user("superadmin@platform.test").put("totpEnabled", true).put("recoveryCodes", new JSONArray().put("246810"));
        tap("Super Admin Login");
        tap("Sign in with Google");
        // The captured Google sign-in intent is answered with RESULT_CANCELED, and the cancel must
        // leave the error text hidden.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.saErrorText).getVisibility());
        tap("Forgot password?");
        assertEquals("https://www.schoolhub.example/forgot-password", shadowOf(activity).getNextStartedActivity().getDataString());
        tap("Sign In");
        assertTrue(shows("Please enter your email"));
        // A school admin's credentials are refused on the super-admin screen with the generic
        // message.
        type("Email", "admin@greenfield.school");
        type("Password", "Admin@12345");
        tap("Sign In");
        assertTrue(shows("Invalid email or password"));
        type("Email", "superadmin@platform.test");
        type("Password", "SuperAdmin@2025");
        tap("Sign In");
        // A wrong code keeps the two-factor screen open and shows the error; Cancel then leaves no
        // session behind.
        enter("6-digit code", "999999");
        tap("Verify");
        assertTrue(shows("Two-Factor Authentication"));
        assertEquals("Invalid code. Please try again.", text(R.id.saErrorText));
        tap("Cancel");
        assertFalse(new SessionManager(activity).isLoggedIn());
    }

    @Test
    public void activationRefusesAnUnknownEmailAShortPasswordAndAWrongCode() throws Exception {
        type("School URL", SCHOOL);
        tap("Continue");
        tap("Activate Account");
        enter("Your registered email", "nobody@greenfield.school");
        tap("Send OTP");
        assertTrue(shows("Failed: No account with this email at this school"));
        enter("Your registered email", "student@greenfield.school");
        tap("Send OTP");
        String otp = user("student@greenfield.school").getString("activationOtp");
        enter("Enter OTP", otp);
        enter("New password", "Short@1");
        enter("Confirm password", "Short@1");
        tap("Set Password & Activate");
        // This password has seven characters, below the ten required, so the length rule is shown
        // as a toast.
        assertEquals("Password must be at least 10 characters", toast());
        // Picks a code that differs from the real one, whatever value was issued.
        enter("Enter OTP", otp.equals("111111") ? "222222" : "111111");
        enter("New password", "Notebook@2026");
        enter("Confirm password", "Notebook@2026");
        tap("Set Password & Activate");
        assertTrue(shows("Failed: Invalid or expired OTP"));
        // optBoolean reads a missing flag as false, so both an absent flag and false pass.
        assertFalse(user("student@greenfield.school").optBoolean("activated"));
    }

    @Test
    public void aWrongDeleteCodeKeepsTheAccountAndLogoutSignsOut() throws Exception {
        signIn("Accountant", "accountant@greenfield.school", "Accountant@12345");
        tab("More");
        tap("My Profile");
        tap("Delete Account");
        tap("Send OTP");
        // Five digits fail the length check; the flow is then started again with Delete Account
        // and Send OTP.
        enter("6-digit OTP", "12345");
        tap("Delete Account");
        assertEquals("Please enter the 6-digit OTP", toast());
        tap("Delete Account");
        tap("Send OTP");
        String otp = user("accountant@greenfield.school").getString("deleteOtp");
        enter("6-digit OTP", otp.equals("111111") ? "222222" : "111111");
        tap("Delete Account");
        assertEquals("Delete failed: Invalid OTP", toast());
        assertNotNull(user("accountant@greenfield.school"));
        // Logout on the profile screen returns to the school sign-in and clears the session.
        tap("Logout");
        assertTrue(shows("School URL"));
        assertFalse(new SessionManager(activity).isLoggedIn());
    }

    @Test
    public void gpsRowsGoWhenTheSchoolHasNoGpsDevice() throws Exception {
        signIn("Transport Manager", "transport@greenfield.school", "Transport@12345");
        tab("More");
        assertFalse(shows("Live GPS"));
        assertFalse(shows("GPS Devices"));
        records("devices").add(new JSONObject().put("id", "dev1").put("name", "Bus 1 tracker").put("type", "GPS_TRACKER"));
        // Switching away and back rebuilds More, which then includes the GPS rows.
        tab("Dashboard");
        tab("More");
        assertTrue(shows("GPS Devices"));
        tap("Live GPS");
        assertEquals("Live GPS", title());
    }

    // ── helpers ──

    private JSONObject user(String email) {
        // Searches the platform-wide users list and returns null when no record has that email.
        return first(backend.records(null, "users"), "email", email);
    }

    private static JSONObject first(List<JSONObject> list, String key, String value) {
        // optString gives an empty string for a missing key, so records without the key never
        // match a non-empty value; the first match wins.
        for (JSONObject o : list) if (value.equals(o.optString(key))) return o;
        return null;
    }

    private void notification(String title, String message, String role) throws Exception {
        // Each seeded notification gets "n-" plus its title as id, an empty readBy, and a
        // targetRole that decides who sees it.
        records("notifications").add(new JSONObject().put("id", "n-" + title).put("title", title).put("message", message)
                .put("type", "NOTICE").put("targetRole", role).put("readBy", new JSONArray())
                .put("schoolName", "Greenfield Public School").put("createdAt", "2026-07-01T09:00:00"));
    }

    private void poll() throws Exception {
        // Runs the worker once, right away, through the WorkManager that AppTest initialised; it
        // waits for the enqueue to finish, then settles.
        WorkManager.getInstance(activity).enqueue(OneTimeWorkRequest.from(NotificationPollWorker.class)).getResult().get();
        settle();
    }

    private WorkInfo schedule() throws Exception {
        // Takes the first WorkInfo registered under the scheduler's unique work name.
        return WorkManager.getInstance(activity).getWorkInfosForUniqueWork(NotificationPollScheduler.WORK_NAME).get().get(0);
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void superAdminSignIn(String password) {
        tap("Super Admin Login");
        type("Email", "superadmin@platform.test");
        type("Password", password);
        tap("Sign In");
    }

    private void say(String text) {
        enter("Type a message", text);
        tap("Send");
    }

    /** Taps the view whose whole text is the label (where other texts contain it too). */
    private void press(View within, String label) {
        View v = find(within, label);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    private static View find(View v, String text) {
        // Needs the whole text to be equal and does not check visibility, so a hidden view with
        // the exact label can still be chosen.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types into the field with the hint (a field only: labels may share the words). */
    private void enter(String hint, String value) {
        // Fails with the hint in the message when no visible field carries that hint.
        EditText e = field(root(), hint);
        assertNotNull("no field " + hint, e);
        e.setText(value);
    }

    private static EditText field(View v, String hint) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof EditText && ((EditText) v).getHint() != null && ((EditText) v).getHint().toString().contains(hint)) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            EditText f = field(((ViewGroup) v).getChildAt(i), hint);
            if (f != null) return f;
        }
        return null;
    }

    /** The More tab's rows: emoji, title and subtitle, arrow. */
    private static List<View> moreRows(View v, List<View> out) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // A row is a clickable group with exactly three children, a group second and an arrow
            // text third; the inside of a matched row is not searched further.
            if (v.isClickable() && g.getChildCount() == 3 && g.getChildAt(1) instanceof ViewGroup && g.getChildAt(2) instanceof TextView
                    && "→".equals(((TextView) g.getChildAt(2)).getText().toString())) out.add(v);
            else for (int i = 0; i < g.getChildCount(); i++) moreRows(g.getChildAt(i), out);
        }
        return out;
    }
}
