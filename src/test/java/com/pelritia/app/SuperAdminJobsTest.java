/*
 * Drives the super admin's screens through Robolectric and checks both what they show and what
 * they write to the backend's record lists. Tests add or change entries in backend.records lists
 * before a flow and read the same objects afterwards to see what the app stored. Several ends are
 * proved by signing out and back in, such as a generated password or a new URL. The private
 * helpers walk the view tree depth first in child order: they gather text views by content, fields
 * by hint, spinners by position, or every text of a card joined with a bar.
 */
package com.pelritia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** Super admin: dashboard, schools, school detail, users, invoices, billing, proposals, demo requests. */
public class SuperAdminJobsTest extends AppTest {

    /** A school as the website's sign-up leaves it: pending, on a trial, no accounts yet. */
    private JSONObject registered(String id, String name, String slug) throws Exception {
        // trialEndsAt is a time in milliseconds 14 days ahead: 86,400,000 ms a day times 14 is
        // 1,209,600,000 ms after now.
        JSONObject t = new JSONObject().put("id", id).put("schoolName", name).put("slug", slug).put("schoolCode", "")
                .put("city", "Nagpur").put("approvalStatus", "PENDING").put("isActive", false).put("planType", "trial")
                .put("createdAt", "2026-12-01T09:00:00").put("trialEndsAt", System.currentTimeMillis() + 86_400_000L * 14);
        // The same object stays in the shared tenant list and is returned, so a test can read
        // approvalStatus or rejectionReason after the app changes them.
        backend.records(null, "tenants").add(t);
        return t;
    }

    /** Taps the last view of the dialog or screen (not the tabs) showing the text, e.g. a button after a title of the same words. */
    private void tapLast(String text) {
        List<View> all = new java.util.ArrayList<>();
        View decor = activity.getWindow().getDecorView();
        // When nothing sits above the activity, root() is the decor view, so the search is
        // narrowed to the fragment container and tab labels are never matched.
        matches(root() == decor ? activity.findViewById(R.id.fragmentContainer) : root(), text, all);
        // Takes the last match, so a button after a title with the same words is hit; with no
        // match this throws instead of tapping.
        View v = all.get(all.size() - 1);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        assertTrue(v.performClick());
        settle();
    }

    private static void matches(View v, String text, List<View> out) {
        // Skips an invisible or gone view together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // Uses contains, so an empty text matches every visible text view, which fields() relies
        // on.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) matches(((ViewGroup) v).getChildAt(i), text, out);
    }

    /** The fields whose hint is exactly the given text, in screen order. */
    private List<android.widget.EditText> fields(String hint) {
        List<View> all = new java.util.ArrayList<>();
        List<android.widget.EditText> out = new java.util.ArrayList<>();
        matches(root(), "", all);
        // String.valueOf turns a missing hint into "null", so only fields with exactly this hint
        // are kept.
        for (View v : all) if (v instanceof android.widget.EditText && hint.equals(String.valueOf(((TextView) v).getHint()))) out.add((android.widget.EditText) v);
        return out;
    }

    private android.widget.Spinner spinner(int n) {
        List<View> all = new java.util.ArrayList<>();
        // Unlike matches, this walk does not skip hidden views, so n counts every spinner under
        // root() in tree order.
        spinners(root(), all);
        return (android.widget.Spinner) all.get(n);
    }

    private static void spinners(View v, List<View> out) {
        if (v instanceof android.widget.Spinner) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) spinners(((ViewGroup) v).getChildAt(i), out);
    }

    private void signOut() {
        tab("More");
        tap("Sign out");
    }

    /** All text of the card (the label's parent) that shows the label, e.g. a stat's value. */
    private String near(String label) {
        StringBuilder sb = new StringBuilder();
        // The card is the label's direct parent; its texts are joined in tree order, each followed
        // by a bar.
        collect((View) find(label).getParent(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Each text ends in '|', so a card gives strings like ⏳|1|Pending Approval| and callers
        // test prefixes or split on the bar.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    private JSONObject user(String email) {
        // Linear scan of the platform users; returns null when no user has this email.
        for (JSONObject u : backend.records(null, "users")) if (email.equals(u.optString("email"))) return u;
        return null;
    }

    @Test
    public void dashboardCountsAndQuickActions() throws Exception {
        List<JSONObject> invoices = backend.records(null, "invoices");
        // One paid and one unpaid invoice: revenue must count only the paid 11800, and pending
        // invoices only the unpaid one.
        invoices.add(new JSONObject().put("id", "i1").put("invoiceNumber", "INV-2026-0001").put("schoolName", "Greenfield Public School")
                .put("paymentStatus", "PAID").put("grandTotal", 11800));
        invoices.add(new JSONObject().put("id", "i2").put("invoiceNumber", "INV-2026-0002").put("schoolName", "Greenfield Public School")
                .put("paymentStatus", "UNPAID").put("grandTotal", 2360));
        signInSuperAdmin();
        assertTrue(shows("Platform Overview"));
        // One school awaits approval; the View action below opens it as Hilltop School with
        // PENDING status.
        assertTrue(near("Pending Approval").startsWith("⏳|1|"));
        assertTrue(near("Schools").contains("|3|"));
        assertTrue(near("Pending Invoices").startsWith("🧾|1|"));
        // The unpaid 2360 is left out of revenue, giving exactly Rs.11800.
        assertEquals("💰|Rs.11800|Total Revenue|", near("Total Revenue"));
        assertTrue(shows("INV-2026-0001") && shows("INV-2026-0002"));
        assertTrue(shows("Greenfield Public School"));
        tap("View");
        assertTrue(shows("School: Hilltop School"));
        assertTrue(shows("Status: PENDING"));
        tap("OK");
        tap("Proposals");
        assertEquals("Proposals", title());
        activity.onBackPressed();
        settle();
        // Back from Proposals returns to the dashboard, whose Manage Users action lists the super
        // admin.
        tap("Manage Users");
        assertTrue(shows("superadmin@platform.test"));
    }

    @Test
    public void schoolsApproveRejectSuspendAndEdit() throws Exception {
        JSONObject birch = registered("t33", "Birchwood School", "birchwood");
        signInSuperAdmin();
        tab("Schools");
        assertTrue(shows("Hilltop School") && shows("Birchwood School") && shows("Greenfield Public School"));
        // After the last Review is tapped, the list counts two schools and the search narrows them
        // further.
        tapLast("Review");
        assertTrue(shows("Schools (2)"));
        type("Search schools...", "birch");
        assertFalse(shows("Hilltop School"));
        tap("Reject");
        // Choosing OTHER with no reason typed is refused; a listed reason is then stored as given.
        choose(spinner(0), "OTHER");
        tapLast("Reject School");
        assertEquals("Please provide a reason", toast());
        choose(spinner(0), "Duplicate account");
        tapLast("Reject School");
        assertEquals("School rejected successfully", toast());
        assertEquals("REJECTED", birch.getString("approvalStatus"));
        assertEquals("Duplicate account", birch.getString("rejectionReason"));

        type("Search schools...", "hill");
        tap("Approve");
        // Approving with every role cleared is refused before any account is made.
        tap("Deselect All");
        tap("Approve & Create Accounts");
        assertEquals("Select at least one role", toast());
        tap("Select All");
        tap("Approve & Create Accounts");
        assertTrue(shows("School Approved!"));
        // The row for the new school admin holds email and password; its third text, index 2 after
        // the split, is the generated password, which is reused for the sign-in at the end.
        String row = near("school_admin@hilltop.school");
        String password = row.split("\\|")[2];
        assertTrue(password.length() >= 6);
        assertTrue(shows("librarian@hilltop.school"));
        tap("Done");
        int accounts = 0;
        // Counts the users made for tenant t3, Hilltop's id: selecting every role yields seven
        // accounts.
        for (JSONObject u : backend.records(null, "users")) if ("t3".equals(u.optString("tenantId"))) accounts++;
        assertEquals(7, accounts);

        tap("All");
        tap("Deactivate");
        tapLast("Deactivate");
        assertEquals("School deactivated successfully", toast());
        tap("Inactive");
        assertTrue(shows("Hilltop School"));
        List<View> active = new java.util.ArrayList<>();
        // Gathers visible texts containing Active under the fragment container and clicks the
        // second one by position, which must be the Active filter.
        matches(activity.findViewById(R.id.fragmentContainer), "Active", active);
        active.get(1).performClick();
        settle();
        assertFalse("the Active tab leaves a deactivated school out", shows("Hilltop School"));
        tap("Inactive");
        tap("Activate");
        assertEquals("School activated successfully", toast());

        tap("All");
        tap("Set URL");
        ((android.widget.EditText) find("hilltop")).setText("q");
        tap("Save URL");
        assertEquals("URL must be at least 2 characters", toast());
        ((android.widget.EditText) find("q")).setText("hill-top");
        tap("Save URL");
        assertEquals("URL updated to: hill-top", toast());
        type("Search schools...", "");
        tap("Set Code");
        type("e.g. DPS001", "hill01");
        tap("Save Code");
        assertEquals("Code updated to: hill01", toast());
        // The code is saved as typed, hill01, but listed in capitals.
        assertTrue(shows("HILL01"));

        signOut();
        // Signing in under the new URL with the generated password proves that both the URL change
        // and the approval's accounts took effect.
        type("School URL", "hill-top");
        tap("Continue");
        choose(activity.findViewById(R.id.spinnerRole), "School Admin");
        type("Email", "school_admin@hilltop.school");
        type("Password", password);
        tap("Sign In");
        assertTrue(shows("Students"));
    }

    @Test
    public void schoolDetailTabsToggleAndStatus() throws Exception {
        // Adds a second student and two vehicles to the default school, so the detail counts read
        // 2 students and 2 vehicles, with 8 users.
        records("students").add(new JSONObject().put("id", "s2").put("firstName", "Ravi").put("lastName", "Kale").put("class_", "9").put("section", "B"));
        records("vehicles").add(new JSONObject().put("id", "v1").put("vehicleNo", "MH12 AB 1234").put("driverName", "Sanjay").put("capacity", 40));
        records("vehicles").add(new JSONObject().put("id", "v2").put("vehicleNo", "MH12 CD 5678").put("driverName", "Mohan").put("capacity", 30));
        signInSuperAdmin();
        tab("Schools");
        tap("View");
        assertEquals("Greenfield Public School", title());
        assertTrue(near("Students").startsWith("2|") && near("Users").startsWith("8|") && near("Vehicles").startsWith("2|"));
        assertTrue(shows("Tenant ID: t1"));
        List<View> initials = new java.util.ArrayList<>();
        matches(root(), "G", initials);
        // Index 0 is the title, which also contains G; index 1 is the one-letter initial shown
        // where a logo would be.
        assertEquals("G", ((TextView) initials.get(1)).getText().toString()); // no logo: the initial, after the title
        tap("Copy");
        assertEquals("URL copied", toast());
        android.content.ClipboardManager cm = (android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The copied URL ends with the school's slug.
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/greenfield"));

        assertTrue(shows("teacher@greenfield.school") && shows("parent@greenfield.school"));
        // The email text's grandparent is the user row; its third child is the toggle, which flips
        // isActive to false.
        View teacher = (View) find("teacher@greenfield.school").getParent().getParent();
        ((ViewGroup) teacher).getChildAt(2).performClick();
        settle();
        assertEquals("User status toggled", toast());
        assertFalse(user("teacher@greenfield.school").getBoolean("isActive"));
        tapLast("Students");
        assertTrue(shows("Ravi Kale") && shows("Asha Rao"));
        tapLast("Staff");
        assertTrue(shows("Anil Sharma"));
        tapLast("Vehicles");
        assertTrue(shows("MH12 AB 1234") && shows("Driver: Mohan"));

        tap("Deactivate School");
        tapLast("Deactivate");
        assertEquals("School deactivated!", toast());
        // The first tenant is Greenfield; deactivating from the detail screen stores a fixed
        // reason, and activating sets isActive back to true.
        JSONObject t = backend.records(null, "tenants").get(0);
        assertEquals("Deactivated by Super Admin", t.getString("deactivationReason"));
        tap("Activate School");
        assertEquals("School activated!", toast());
        assertTrue(t.getBoolean("isActive"));
    }

    @Test
    public void usersSearchProfileResetAndToggle() throws Exception {
        signInSuperAdmin();
        tab("Users");
        assertTrue(shows("All Users (10)"));
        // The Admins card's text contains 3 among the ten users listed.
        assertTrue(near("Admins").contains("3"));
        type("Search by name, email or role...", "teacher@");
        assertFalse(shows("parent@greenfield.school"));
        tap("View Profile");
        assertTrue(shows("School: Greenfield Public School"));
        tap("OK");
        tap("Reset PW");
        // Three characters are refused; the six-character minimum is checked before anything is
        // sent.
        type("Min 6 characters", "abc");
        tapLast("Reset");
        assertEquals("Password must be at least 6 characters", toast());
        tap("Reset PW");
        type("Min 6 characters", "Chalk@2026");
        tapLast("Reset");
        assertEquals("Password reset for teacher@greenfield.school", toast());
        type("Search by name, email or role...", "teacher@"); // the reload shows every user again
        tap("Deactivate");
        tapLast("Deactivate");
        assertEquals("User deactivated successfully", toast());
        assertFalse(user("teacher@greenfield.school").getBoolean("isActive"));
        type("Search by name, email or role...", "teacher@");
        tap("Activate");
        tapLast("Activate");
        assertEquals("User activated successfully", toast());

        signOut();
        // Signing in with the new password proves that the reset and the later re-activation both
        // took effect.
        signIn("Teacher", "teacher@greenfield.school", "Chalk@2026");
        assertTrue(shows("Marks"));
    }

    @Test
    public void invoicesCreateSendPayPdfAndDelete() throws Exception {
        signInSuperAdmin();
        tab("Invoices");
        assertTrue(shows("No invoices yet"));
        String inv = "INV-" + java.time.Year.now() + "-"; // numbered in the current year
        tap("+ Create Invoice");
        assertTrue(shows("Greenfield Public School"));
        tapLast("Create");
        assertEquals("Enter a title", toast());
        type("Title", "Onboarding");
        tap("+ Add item");
        tap("+ Add item");
        // Two items, 5000 and 1000, are filled by position because every item row has the same
        // hints.
        fields("Description").get(0).setText("Setup");
        fields("Amount").get(0).setText("5000");
        fields("Description").get(1).setText("Training");
        fields("Amount").get(1).setText("1000");
        tapLast("Create");
        assertEquals("Invoice " + inv + "0001 created", toast());
        JSONObject first = backend.records(null, "invoices").get(0);
        // Subtotal is 5000 plus 1000, 6000; CGST is 9 percent of it, 540; grand total adds CGST
        // and an equal SGST: 6000 plus 540 plus 540 makes 7080.
        assertEquals(6000, first.getDouble("subTotal"), 0.001);
        assertEquals(540, first.getDouble("cgstAmount"), 0.001);
        assertEquals(7080, first.getDouble("grandTotal"), 0.001);

        tap("+ Create Invoice");
        // The second spinner on the form is set to Subscription.
        choose(spinner(1), "Subscription");
        type("Title", "Annual plan");
        type("Amount (₹, if no items)", "2000");
        // 30 is outside the allowed 0 to 28 range and is refused.
        type("GST %", "30");
        tapLast("Create");
        assertEquals("GST % must be 0-28", toast());
        type("GST %", "12");
        tapLast("Create");
        assertEquals("Invoice " + inv + "0002 created", toast());
        // With no items the typed amount is the base: 2000 plus 12 percent, 240, gives 2240.
        assertEquals(2240, backend.records(null, "invoices").get(1).getDouble("grandTotal"), 0.001);
        assertTrue(shows(inv + "0001") && near("Total").startsWith("2|"));

        tap("Mark Paid"); // the newest first: number 0002
        assertEquals("Marked as paid", toast());
        // Revenue counts only the invoice just marked paid, 2240, not the unpaid 7080.
        assertTrue(near("Revenue").startsWith("₹2240|"));
        tap("Send");
        assertEquals("Invoice sent", toast());
        assertEquals("SENT", backend.records(null, "invoices").get(1).getString("status"));
        tap("Paid");
        // The Paid filter hides invoice 0001, which is still unpaid.
        assertFalse(shows(inv + "0001"));
        tap("All");
        tap("Preview");
        // Preview writes the invoice as a PDF in the cache directory, named by its number, and
        // starts a viewer for application/pdf.
        android.content.Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        assertTrue(new java.io.File(activity.getCacheDir(), inv + "0002.pdf").length() > 100);
        tap("Download");
        // Download hands the file to a chooser instead of a viewer.
        assertEquals(android.content.Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        tap("Delete");
        // The dialog's own Delete button is the last one, after the list's Delete.
        tapLast("Delete");
        assertEquals("Invoice deleted", toast());
        assertEquals(1, backend.records(null, "invoices").size());
        assertTrue(shows(inv + "0001"));
        tap("+ Create Invoice");
        type("Title", "Renewal");
        type("Amount (₹, if no items)", "1000");
        tapLast("Create");
        assertEquals("Invoice " + inv + "0003 created", toast()); // a deleted invoice's number is not given again
        backend.records(null, "invoices").clear(); // gone on the server: each action reports a failure
        tap("Send");
        assertEquals("Failed to send invoice", toast());
        tap("Mark Paid");
        assertEquals("Failed to mark as paid", toast());
        tap("Delete");
        tapLast("Delete");
        assertEquals("Failed to delete invoice", toast());
    }

    /** A school's subscription payment as the web billing page records it. */
    private JSONObject payment(String id, String tenantId, String status, String utr) throws Exception {
        JSONObject p = new JSONObject().put("id", id).put("tenantId", tenantId).put("status", status).put("planType", "annual")
                .put("paymentMode", "UPI").put("utr", utr).put("studentCount", 100).put("subTotal", 10000).put("cgstAmount", 900)
                .put("sgstAmount", 900).put("igstAmount", 0).put("gstTotal", 1800).put("grandTotal", 11800).put("createdAt", "2026-12-0" + id.length());
        backend.records(null, "subscriptions").add(p);
        return p;
    }

    @Test
    public void billingApproveRejectRemindAndBackfill() throws Exception {
        backend.records(null, "tenants").get(0).put("trialEndsAt", System.currentTimeMillis() - 86_400_000L); // greenfield's trial is over too
        registered("t33", "Birchwood School", "birchwood");
        // Birchwood gets one paid and one submitted payment; only the submitted one waits for
        // approval.
        payment("p3", "t33", "PAID", "UTR300");
        JSONObject rejected = payment("p2", "t33", "SUBMITTED", "UTR200");
        JSONObject approved = backend.records(null, "subscriptions").get(0); // the seed's: Riverside Academy's, whose trial is over
        signInSuperAdmin();
        tab("More");
        tap("Subscriptions & Billing");
        assertTrue(shows("Riverside Academy") && shows("Birchwood School"));
        tap("Riverside Academy");
        assertTrue(shows("Payment Details") && shows("UTR:  UTR7781200"));
        tap("OK");
        tap("Reject"); // the newest first: Birchwood School's
        tapLast("Reject");
        assertEquals("Payment rejected", toast());
        assertEquals("REJECTED", rejected.getString("status"));
        // Approving turns the seed payment PAID and creates one invoice, already paid, linked to
        // it by paymentId.
        tap("Approve & Activate");
        tapLast("Approve & Activate");
        assertEquals("Payment approved — subscription activated + invoice generated", toast());
        assertEquals("PAID", approved.getString("status"));
        JSONObject invoice = backend.records(null, "invoices").get(0);
        assertEquals(approved.getString("id"), invoice.getString("paymentId"));
        assertEquals("PAID", invoice.getString("paymentStatus"));
        assertTrue(shows("No payments awaiting approval"));
        tap("All Payments");
        // All Payments lists paid payments too, including Birchwood's earlier one.
        assertTrue(shows("UTR300") && shows("UTR7781200"));

        tap("Subscription Status");
        // One school is still on trial, Birchwood, and one is due, so the bulk reminder reaches
        // one school.
        assertTrue(near("On Trial").startsWith("1|") && near("Due").startsWith("1|"));
        tap("Remind All Due (1)");
        tapLast("Send");
        assertEquals("Reminders sent to 1 due school(s)", toast());
        tap("Send Reminder");
        assertEquals("Email: sent", toast());
        tap("Generate Missing Invoices");
        tapLast("Generate");
        // Backfill makes one invoice and skips one school, bringing the list to two invoices.
        assertEquals("Invoices generated for 1 school(s) · 1 skipped", toast());
        assertEquals(2, backend.records(null, "invoices").size());

        signOut();
        signIn("riverside", "School Admin", "admin@riverside.school", "Riverside@12345");
        assertFalse(shows("Subscription Expired")); // the approved payment lets the school in
        assertTrue(shows("Students"));
    }

    @Test
    public void proposalPreviewAndShare() {
        signInSuperAdmin();
        tap("Proposals");
        tap("Preview");
        // Preview is refused until both required fields are filled.
        assertEquals("Enter the school name and number of students", toast());
        type("School name *", "Lakeview School");
        type("Contact person", "Priya Desai");
        type("Number of students *", "120");
        tap("Premium");
        tap("Preview");
        // The Premium rate is 450 per student: 120 times 450 is 54000, and adding 18 percent GST,
        // 9720, gives 63720 a year.
        assertTrue(shows("Plan: Premium") && shows("120 students x ₹450 = ₹54000.00") && shows("Total per year: ₹63720.00"));
        tapLast("Share");
        android.content.Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share starts a chooser; the send intent it wraps carries the subject and the proposal
        // text.
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("Proposal for Lakeview School", send.getStringExtra(android.content.Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(android.content.Intent.EXTRA_TEXT).contains("Contact: Priya Desai"));
    }

    @Test
    public void demoRequestsFilterStatusAndContact() throws Exception {
        signInSuperAdmin();
        tab("More");
        tap("Demo Requests");
        assertTrue(shows("Sunrise Public School") && shows("Cedar Grove School"));
        tap("CONTACTED");
        // The CONTACTED filter hides Sunrise, whose status differs.
        assertFalse(shows("Sunrise Public School"));
        tap("ALL");
        tap("Sunrise Public School");
        assertTrue(shows("Preferred date: 2025-08-01"));
        tap("OK");
        tap("Status"); // the newest first: Cedar Grove School
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        settle();
        assertTrue(shows("Status updated"));
        tap("OK");
        // Backend index 1 is Cedar Grove, the request whose status was changed.
        assertEquals("SCHEDULED", backend.records(null, "demoRequests").get(1).getString("status"));
        tap("SCHEDULED");
        assertTrue(shows("Cedar Grove School"));
        tap("Contact");
        android.content.Intent dial = shadowOf(activity).getNextStartedActivity();
        // Contact dials the stored phone number with a tel: URI.
        assertEquals("tel:+919000000032", dial.getData().toString());
    }

    @Test
    public void deactivatedAccountsAndSchoolsAreShutOut() {
        signInSuperAdmin();
        tab("Users");
        type("Search by name, email or role...", "librarian@");
        tap("Deactivate");
        tapLast("Deactivate");
        signOut();
        signIn("Librarian", "librarian@greenfield.school", "Librarian@12345");
        // A deactivated user is refused at sign-in with its own message, and Change school leads
        // back to the school step.
        assertTrue(shows("This account is deactivated"));
        tap("Change school");
        signInSuperAdmin();
        tab("Schools");
        tap("Set Code");
        // Two characters are refused; codes need 3 to 20 letters or digits.
        type("e.g. DPS001", "G1");
        tap("Save Code");
        assertEquals("Code must be 3-20 letters/numbers", toast());
        tap("Cancel");
        tap("Deactivate");
        tapLast("Deactivate");
        signOut();
        type("School URL", SCHOOL);
        tap("Continue");
        // Once the school is deactivated, the school URL step itself refuses it.
        assertTrue(shows("This school account is inactive."));
        activity.onBackPressed(); // after a sign-out from a tab, Back leaves the sign-in as any first screen does
        assertTrue(activity.isFinishing());
    }

    @Test
    public void invoiceFormChecksAndNoSchoolToBill() throws Exception {
        signInSuperAdmin();
        tab("Invoices");
        tap("+ Create Invoice");
        type("Title", "Setup");
        tapLast("Create");
        // A title alone is refused: the invoice needs a typed amount or an item.
        assertEquals("Enter an amount or add an item", toast());
        tap("+ Add item");
        fields("Amount").get(0).setText("500");
        // The item row is removed again, so its 500 no longer counts and the same refusal follows.
        tap("✕");
        tapLast("Create");
        assertEquals("Enter an amount or add an item", toast());
        type("Amount (₹, if no items)", "500");
        // Only the yyyy-MM-dd form is accepted.
        type("Due date (yyyy-MM-dd)", "31/12/2026");
        tapLast("Create");
        assertEquals("Due date must be yyyy-MM-dd", toast());
        type("Due date (yyyy-MM-dd)", "2026-12-31");
        List<JSONObject> tenants = backend.records(null, "tenants"), kept = new java.util.ArrayList<>(tenants);
        // The tenant list is emptied just for this Create, so the create call fails and nothing is
        // stored; the tenants are put back right after.
        tenants.clear();
        tapLast("Create");
        assertEquals("Failed to create invoice", toast());
        tenants.addAll(kept);
        assertTrue(backend.records(null, "invoices").isEmpty());
        tap("Cancel");
        // With every school pending, the form is not opened and a message says there is no school
        // to bill.
        for (JSONObject t : backend.records(null, "tenants")) t.put("approvalStatus", "PENDING");
        tap("+ Create Invoice");
        assertEquals("No approved schools to bill", toast());
    }
}
