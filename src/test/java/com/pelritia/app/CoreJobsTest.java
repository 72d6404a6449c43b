package com.pelritia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Sign-in, shell, notifications, chat, profile and More (jobs 3 to 15), from MainActivity against the stand-in. */
public class CoreJobsTest extends AppTest {

    // ── jobs ──

    @Test
    public void superAdminSignsInWithRememberMeTwoFactorAndASetPassword() throws Exception {
        JSONObject sa = user("superadmin@platform.test");
        sa.put("totpEnabled", true).put("recoveryCodes", new JSONArray().put("246810").put("135790")).put("needsPassword", true);
        tap("Super Admin Login");
        type("Email", "superadmin@platform.test");
        type("Password", "SuperAdmin@2025");
        ((CheckBox) find("Remember me")).setChecked(true);
        tap("Sign In");
        assertTrue(shows("Two-Factor Authentication"));
        enter("6-digit code", "246810");
        tap("Verify");
        assertTrue(shows("Set Password for Email Login"));
        enter("Set a password", "Platform@2026");
        tap("Save");
        assertEquals("Super Admin", text(R.id.topBarSubtitle));
        assertTrue(shows("Schools"));
        tap("More");
        tap("Sign out");
        tap("Super Admin Login");
        assertEquals("superadmin@platform.test", ((EditText) find("Email")).getText().toString());
        type("Password", "Platform@2026");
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
        enter("Your registered email", "teacher@greenfield.school");
        tap("Send OTP");
        assertTrue(toast().contains("OTP sent to teacher@greenfield.school"));
        String otp = user("teacher@greenfield.school").getString("activationOtp");
        enter("Enter OTP", otp);
        enter("New password", "Chalk&Board2026");
        enter("Confirm password", "Chalk&Board2026");
        tap("Set Password & Activate");
        assertEquals("Account activated! Please login.", toast());
        assertTrue(user("teacher@greenfield.school").getBoolean("activated"));
        signIn("Teacher", "teacher@greenfield.school", "Chalk&Board2026");
        assertTrue(shows("Marks"));
    }

    @Test
    public void theShellFollowsTheRoleTabsBackAndPushLinks() {
        signIn("Teacher", "teacher@greenfield.school", "Teacher@12345");
        assertEquals("Greenfield Public School", title());
        assertEquals("Greenfield Public School, Pune \u2022 Teacher", text(R.id.topBarSubtitle));
        assertEquals(UiKit.roleColor("TEACHER"), activity.getWindow().getStatusBarColor());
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
        activity.onNewIntent(new Intent(activity, MainActivity.class).putExtra("push_screen", "/homework/7"));
        settle();
        assertEquals("Homework", title());
        activity.onNewIntent(new Intent(activity, MainActivity.class).putExtra("push_screen", "/messages"));
        settle();
        assertEquals("E-Campus Mitra", title());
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
        for (JSONObject n : records("notifications")) assertTrue(n.getJSONArray("readBy").toString().contains("u-teacher"));
    }

    @Test
    public void thePollPopsUpNewNotificationsAndCountsThemOnTheBell() throws Exception {
        signIn("Teacher", "teacher@greenfield.school", "Teacher@12345");
        notification("Sports day", "Sports day on Friday", "ALL");
        notification("PTM", "Parent meeting on Monday", "ALL");
        notification("Fees", "Only for accountants", "ACCOUNTANT");
        poll();
        assertEquals("2", text(R.id.notificationBadge));
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(2, shown.size());
        poll();
        assertEquals(2, shadowOf(notifications()).getAllNotifications().size());
        assertEquals("2", text(R.id.notificationBadge));
    }

    @Test
    public void aPushMessageIsShownAndANewTokenRegistersTheDevice() throws Exception {
        signIn("Parent", "parent@greenfield.school", "Parent@12345");
        EcbFirebaseMessagingService push = Robolectric.buildService(EcbFirebaseMessagingService.class).create().get();
        push.onNewToken("fcm-token-1");
        settle();
        JSONObject device = first(backend.records(null, "deviceTokens"), "fcmToken", "fcm-token-1");
        assertEquals("u-parent", device.getString("userId"));
        Bundle data = new Bundle();
        data.putString("title", "New message");
        data.putString("body", "The class teacher wrote to you");
        data.putString("screen", "/messages");
        push.onMessageReceived(new RemoteMessage(data));
        settle();
        Notification n = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("New message", ((TextView) n.contentView.apply(RuntimeEnvironment.getApplication(), null).findViewById(R.id.notificationTitle)).getText().toString());
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("/messages", tapped.getStringExtra("push_screen"));
        activity.onNewIntent(tapped);
        settle();
        assertEquals("E-Campus Mitra", title());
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
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        settle();
        assertEquals("2", text(R.id.mitraBadge));
        activity.findViewById(R.id.btnMitra).performClick();
        settle();
        assertTrue(shows("Please sign the report card."));
        tap("Asha Rao");
        assertTrue(shows("Asha did well in the maths test."));
        say("Signed, thank you.");
        assertEquals(3, records("messages").size());
        assertEquals(0, records("conversations").get(0).getJSONObject("unreadBy").optInt("u-parent"));
    }

    @Test
    public void theProfileShowsTheUserAndDeletesTheAccountByCode() throws Exception {
        signIn("Librarian", "librarian@greenfield.school", "Librarian@12345");
        tap("More");
        tap("My Profile");
        dump("profile");
        assertTrue(shows("librarian@greenfield.school"));
        assertTrue(shows("LIBRARIAN"));
        tap("Delete Account");
        tap("Send OTP");
        enter("6-digit OTP", user("librarian@greenfield.school").getString("deleteOtp"));
        tap("Delete Account");
        assertTrue(shows("Account Deleted"));
        tap("OK");
        assertTrue(shows("School URL"));
        assertEquals(null, user("librarian@greenfield.school"));
    }

    @Test
    public void theMoreTabOpensEachRowOfEachRole() {
        String[][] roles = {
                {"School Admin", "admin"}, {"DIRECTOR", "director"}, {"Teacher", "teacher"}, {"Student", "student"},
                {"Parent", "parent"}, {"Librarian", "librarian"}, {"Transport Manager", "transport"}, {"Accountant", "accountant"}};
        for (String[] r : roles) {
            signIn(r[0], r[1] + "@greenfield.school", Character.toUpperCase(r[1].charAt(0)) + r[1].substring(1) + "@12345");
            tap("More");
            List<View> rows = moreRows(root(), new java.util.ArrayList<>());
            for (int i = 0; i < rows.size(); i++) {
                View row = moreRows(root(), new java.util.ArrayList<>()).get(i);
                String name = ((TextView) ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0)).getText().toString();
                row.performClick();
                settle();
                System.out.println("ROW " + r[0] + " / " + name + " -> " + title());
                assertEquals(r[0] + " " + name, name, title());
                activity.onBackPressed();
                settle();
            }
            tap("Sign out");
        }
    }

    // ── helpers ──

    private JSONObject user(String email) {
        return first(backend.records(null, "users"), "email", email);
    }

    private static JSONObject first(List<JSONObject> list, String key, String value) {
        for (JSONObject o : list) if (value.equals(o.optString(key))) return o;
        return null;
    }

    private void notification(String title, String message, String role) throws Exception {
        records("notifications").add(new JSONObject().put("id", "n-" + title).put("title", title).put("message", message)
                .put("type", "NOTICE").put("targetRole", role).put("readBy", new JSONArray())
                .put("schoolName", "Greenfield Public School").put("createdAt", "2026-07-01T09:00:00"));
    }

    private void poll() throws Exception {
        WorkManager.getInstance(activity).enqueue(OneTimeWorkRequest.from(NotificationPollWorker.class)).getResult().get();
        settle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void say(String text) {
        enter("Type a message", text);
        tap("Send");
    }

    private void tab(String label) {
        View v = find(activity.findViewById(R.id.bottomNav), label);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    private static View find(View v, String text) {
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
            if (v.isClickable() && g.getChildCount() == 3 && g.getChildAt(1) instanceof ViewGroup && g.getChildAt(2) instanceof TextView
                    && "→".equals(((TextView) g.getChildAt(2)).getText().toString())) out.add(v);
            else for (int i = 0; i < g.getChildCount(); i++) moreRows(g.getChildAt(i), out);
        }
        return out;
    }

    void dump(String tag) {
        StringBuilder sb = new StringBuilder("=== " + tag + " title=" + title() + " toast=" + toast() + "\n");
        walk(root(), sb, 0);
        System.out.println(sb);
    }

    void walk(View v, StringBuilder sb, int d) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) { CharSequence t = ((TextView) v).getText(); CharSequence h = ((TextView) v).getHint();
            if (t.length() > 0 || h != null) sb.append("  ".repeat(d)).append(v.getClass().getSimpleName()).append(": ").append(t).append(h != null ? " (" + h + ")" : "").append("\n"); }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), sb, d + 1);
    }
}
