/*
 * Drives the app's fee and accounting screens through the UI under Robolectric and checks what
 * each role sees and what gets stored. Each test seeds records with records(...) when it needs
 * them, then signs in, moves through tabs and taps, and asserts on toasts, on-screen text and the
 * stored fee, income and expense records. PaidCheckout replaces Checkout.open in one test so that
 * the card path reports success; without it, the card path ends with a failure toast. The static
 * MainActivity.activePaymentListener is shared across tests, so it is cleared after each one. The
 * helpers find views by their text and climb to a clickable or long-clickable ancestor before
 * acting.
 */
package com.pelritia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/** Fees and the accountant: the ledger, the accountant's tabs, paying fees. */
public class FinanceJobsTest extends AppTest {

    /**
     * Runs after every test so that a payment listener left by one test's checkout cannot receive
     * a result in the next test.
     */
    @After
    public void forgetThePaymentListener() {
        MainActivity.activePaymentListener = null;
    }

    /** The payment stand-in set to paid, as only tests may: the checkout answers with a payment id. */
    @Implements(Checkout.class)
    public static class PaidCheckout {
        /**
         * Posts the success to the main looper instead of calling it at once, so the result
         * arrives after open has returned. The activity must implement PaymentResultListener, or
         * the cast throws.
         */
        @Implementation
        protected void open(Activity activity, JSONObject options) {
            new Handler(Looper.getMainLooper()).post(() -> ((PaymentResultListener) activity).onPaymentSuccess("pay_test_1"));
        }
    }

    /**
     * An empty student ID is refused, while an unknown ID (s9) is accepted. ADM-001 resolves to
     * the seeded student's name. The collected total is 750 + 12000 = 12750, shown with grouping
     * as ₹12,750. Both entries are PAID, which is why the Pending filter is empty.
     */
    @Test
    public void adminCollectsFeesInTheLedger() {
        signIn("School Admin", "admin@greenfield.school", "Admin@12345");
        tab("More");
        tap("Fee Collection");
        assertEquals("Fee Collection", title());
        collect("", "500", "Tuition");
        assertEquals("Student ID and Amount are required", toast());
        collect("s9", "750", "Tuition");
        assertEquals("Payment recorded successfully", toast());
        collect("ADM-001", "12000", "Library");
        // The second entry, at index 1, is the ADM-001 payment, because entries are stored in the
        // order they were collected.
        List<JSONObject> txns = records("feeTxns");
        assertEquals(2, txns.size());
        assertEquals("Asha Rao", txns.get(1).optString("studentName"));
        assertEquals("PAID", txns.get(1).optString("status"));
        assertEquals("₹12,750", ((TextView) activity.findViewById(R.id.statCollected)).getText().toString());
        assertEquals("₹0", ((TextView) activity.findViewById(R.id.statPending)).getText().toString());
        tapIn(R.id.filterRow, "Pending");
        assertTrue(shows("Nothing here yet"));
        tapIn(R.id.filterRow, "Paid");
        // Climbs from the name's text view two parents up to the row, then reads that row's fee
        // type.
        assertEquals("Library", ((TextView) ((View) find("Asha Rao").getParent().getParent()).findViewById(R.id.feeType)).getText().toString());
        tap("Asha Rao");
        assertTrue(shows("Payment Receipt"));
        assertTrue(shows(txns.get(1).optString("receiptNo")));
    }

    /**
     * Only PAID fees count as collected: 12000, while the 3500 PENDING payment is counted once
     * under Pending Verification. Income is 50000 + 2500 = 52500. Net is 12000 + 52500 − 8000 =
     * 56500.
     */
    @Test
    public void accountantDashboardSumsWhatTheSchoolHolds() throws Exception {
        records("feeTxns").add(txn("t1", "Asha Rao", 12000, "PAID", "fs1", "CASH-1"));
        records("feeTxns").add(txn("t2", "Ravi Kumar", 3500, "PENDING", "fs2", "UTR-2"));
        records("income").add(new JSONObject().put("id", "i1").put("source", "Grant").put("amount", 50000));
        records("income").add(new JSONObject().put("id", "i2").put("source", "Canteen rent").put("amount", 2500));
        records("expenses").add(new JSONObject().put("id", "e1").put("description", "Chalk").put("amount", 8000));
        signIn("Accountant", "accountant@greenfield.school", "Accountant@12345");
        assertEquals("₹12,000", stat("Fees Collected"));
        assertEquals("1", stat("Pending Verification"));
        assertEquals("₹52,500", stat("Income"));
        assertEquals("₹8,000", stat("Expenses"));
        assertEquals("₹56,500", stat("Net Balance"));
        assertTrue(shows("Ravi Kumar") && shows("Asha Rao"));
        tap("Collect Fee");
        assertEquals("Fee Collection", title());
    }

    /**
     * Both payments start PENDING. The first Approve and Reject buttons act on the 500 payment and
     * the 12000 payment respectively, judging by which record ends up PAID and which REJECTED. The
     * parent then sees the 12000 fee as Due, and the student sees Paid ₹500 and Due ₹12,000.
     */
    @Test
    public void accountantApprovesAndRejectsAndTheDuesFollow() throws Exception {
        records("feeTxns").add(txn("t1", "Asha Rao", 12000, "PENDING", "fs1", "UTR111111"));
        records("feeTxns").add(txn("t2", "Asha Rao", 500, "PENDING", "fs2", "UTR222222"));
        signIn("Accountant", "accountant@greenfield.school", "Accountant@12345");
        tab("Fees");
        assertTrue(shows("Pending Verification (2)") && shows("UTR: UTR222222"));
        tap("Approve");
        assertEquals("Payment approved", toast());
        assertTrue(shows("Pending Verification (1)"));
        tap("Reject");
        assertEquals("Payment rejected", toast());
        assertTrue(shows("No payments awaiting verification"));
        assertEquals("REJECTED", records("feeTxns").get(0).optString("status"));
        assertEquals("PAID", records("feeTxns").get(1).optString("status"));
        signOut();
        signIn("Parent", "parent@greenfield.school", "Parent@12345");
        tab("Fees");
        assertTrue(shows("₹12,000") && shows("REJECTED"));
        // The amount and its status label sit in the same row, with the status as child 1.
        assertEquals("Due", ((TextView) ((ViewGroup) find("₹12,000").getParent()).getChildAt(1)).getText().toString());
        signOut();
        signIn("Student", "student@greenfield.school", "Student@12345");
        tab("More");
        tap("Pay Fees");
        assertEquals("₹500", stat("Paid"));
        assertEquals("₹12,000", stat("Due"));
    }

    /**
     * An empty source is refused. The edit changes 2500 to 3000, which the list shows ungrouped as
     * ₹3000. A delete goes through a list menu and then a confirm dialog, leaving one record.
     */
    @Test
    public void accountantKeepsIncomeRecords() {
        signIn("Accountant", "accountant@greenfield.school", "Accountant@12345");
        tab("Income");
        assertTrue(shows("No income records"));
        addRecord("+ Add Income", "Source", "", "100");
        assertEquals("Fill required fields", toast());
        addRecord("+ Add Income", "Source", "Annual grant", "50000");
        assertEquals("Income added!", toast());
        addRecord("+ Add Income", "Source", "Canteen rent", "2500");
        hold("Canteen rent");
        pick("Edit");
        type("Amount", "3000");
        tap("Save");
        assertEquals("Income updated!", toast());
        assertTrue(shows("₹3000"));
        hold("Annual grant");
        pick("Delete");
        confirm();
        assertEquals("Income deleted!", toast());
        assertFalse(shows("Annual grant"));
        List<JSONObject> income = records("income");
        assertEquals(1, income.size());
        assertEquals(3000, income.get(0).optDouble("amount"), 0);
    }

    /**
     * Same flow as income, but for expenses. The row names the signed-in accountant as the one who
     * made the entry, and a saved expense is stored with status approved.
     */
    @Test
    public void accountantKeepsExpenseRecords() {
        signIn("Accountant", "accountant@greenfield.school", "Accountant@12345");
        tab("Expenses");
        addRecord("+ Add Expense", "Description", "", "100");
        assertEquals("Fill required fields", toast());
        addRecord("+ Add Expense", "Description", "Lab chemicals", "4200");
        assertEquals("Expense added!", toast());
        addRecord("+ Add Expense", "Description", "Bus repair", "9000");
        assertTrue(shows("By: Deepak Mehta"));
        hold("Bus repair");
        pick("Edit");
        type("Amount", "9500");
        tap("Save");
        assertEquals("Expense updated!", toast());
        hold("Lab chemicals");
        pick("Delete");
        confirm();
        assertEquals("Expense deleted!", toast());
        List<JSONObject> expenses = records("expenses");
        assertEquals(1, expenses.size());
        assertEquals(9500, expenses.get(0).optDouble("amount"), 0);
        assertEquals("approved", expenses.get(0).optString("status"));
    }

    /**
     * The screen shows ₹12,500 due, but the UPI path pays a single ₹12,000 fee. A submitted UTR
     * creates a PENDING record for s1 and leaves Due unchanged, because pending payments are not
     * subtracted. A zero cash amount is refused. The card path fails with no new record.
     */
    @Test
    public void studentPaysByUpiReferenceAndTheCardFails() throws Exception {
        signIn("Student", "student@greenfield.school", "Student@12345");
        tab("More");
        tap("Pay Fees");
        assertEquals("₹12,500", stat("Due"));
        tap("Pay  →");
        tap("UPI QR");
        assertTrue(shows("Scan & Pay ₹12,000"));
        assertTrue(scanQr().startsWith("upi://pay?pa=school@upi&pn=Greenfield%20Public%20School&am=12000.00"));
        tap("I've Paid");
        type("UTR / Transaction ID", "UTR778899");
        tap("Submit");
        assertEquals("UTR submitted. Accountant will confirm the payment.", toast());
        JSONObject t = records("feeTxns").get(0);
        assertEquals("PENDING", t.optString("status"));
        assertEquals("UTR778899", t.optString("upiTransactionId"));
        assertEquals("s1", t.optString("studentId"));
        assertTrue(shows("Pending"));
        assertEquals("₹12,500", stat("Due"));
        tap("Pay  →");
        tap("Paid at school");
        ((EditText) find("12000.00")).setText("0");
        tap("Confirm");
        assertEquals("Enter a valid amount", toast());
        tap("Pay  →");
        tap("Card / NetBanking");
        assertEquals("Payment failed: Payment cancelled", toast());
        assertEquals(1, records("feeTxns").size());
    }

    /**
     * Linking a second child gives the parent two fee structures. Select All pays both, for 12000
     * + 500 = 12500, in one link. The link started as an intent and the one encoded in the QR must
     * match. "12345" is refused because it has only 5 characters. Switching the child spinner
     * shows only that child's structure and payments.
     */
    @Test
    public void parentSeesDuesPerChildAndPaysByUpiReferenceWhileTheCardFails() throws Exception {
        records("students").add(new JSONObject().put("id", "s2").put("firstName", "Kiran").put("lastName", "Rao").put("class_", "5"));
        records("parents").get(0).getJSONArray("studentIds").put("s2");
        signIn("Parent", "parent@greenfield.school", "Parent@12345");
        tab("Fees");
        assertTrue(shows("Fee Structure (2)") && shows("No payments yet"));
        tap("Select All");
        tap("Pay Selected (2)");
        tap("UPI QR Code");
        tap("Open UPI App");
        // Opening the UPI app starts an activity; its data string is the payment link.
        String upi = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(upi, upi.startsWith("upi://pay?pa=school@upi&pn=Greenfield%20Public%20School&am=12500.00&cu=INR"));
        assertEquals("the QR shown reads as the link", upi, scanQr());
        tap("I've Paid");
        type("UTR / Transaction ID", "12345");
        tap("Submit");
        assertEquals("Enter a valid UTR (min 6 characters)", toast());
        type("UTR / Transaction ID", "UTR445566");
        tap("Submit");
        assertEquals("UTR submitted. Accountant will confirm the payment.", toast());
        JSONObject t = records("feeTxns").get(0);
        assertEquals("PENDING", t.optString("status"));
        assertEquals(12500, t.optDouble("amountPaid"), 0);
        assertEquals(2, t.getJSONArray("feeStructureIds").length());
        assertTrue(shows("Pending") && shows("₹12,500"));
        tap("Pay Now");
        tap("Card / UPI / NetBanking");
        assertEquals("Payment failed: Payment cancelled", toast());
        assertEquals(1, records("feeTxns").size());
        choose((Spinner) find("Asha Rao").getParent(), "Kiran");
        assertTrue(shows("Fee Structure (1)") && shows("No payments yet"));
    }

    /**
     * Instrumenting com.razorpay lets Robolectric apply the PaidCheckout shadow to a library
     * class. The first payment is stored as PAID, with the payment id from the shadow. Adding a
     * tenant payment config with no gateway key makes the next attempt end with the not-configured
     * toast and store nothing.
     */
    @Test
    @Config(shadows = PaidCheckout.class, instrumentedPackages = "com.razorpay")
    public void aCardPaymentThatGoesThroughIsVerifiedUnlessNoGatewayIsSet() throws Exception {
        signIn("Parent", "parent@greenfield.school", "Parent@12345");
        tab("Fees");
        tap("Pay Now");
        tap("Card / UPI / NetBanking");
        assertEquals("Payment successful!", toast());
        JSONObject t = records("feeTxns").get(0);
        assertEquals("PAID", t.optString("status"));
        assertEquals("Razorpay", t.optString("paymentMode"));
        assertEquals("pay_test_1", t.optString("transactionId"));
        assertTrue(shows("Paid"));
        backend.records(null, "paymentConfigs").add(new JSONObject().put("tenantId", "t1").put("gatewayPublicKey", ""));
        tap("Pay Now");
        tap("Card / UPI / NetBanking");
        assertEquals("Razorpay not configured. Contact school admin.", toast());
        assertEquals(1, records("feeTxns").size());
    }

    @Test
    public void aParentWithNoChildLinkedIsToldSo() throws Exception {
        // Replaces the parent's linked children with an empty array before signing in.
        records("parents").get(0).put("studentIds", new org.json.JSONArray());
        signIn("Parent", "parent@greenfield.school", "Parent@12345");
        tab("Fees");
        assertTrue(shows("No children linked"));
    }

    // ── helpers ──

    /** Taps the view showing the label inside the view of that id (a tab, a filter chip). */
    private void tapIn(int id, String label) {
        // Searches only inside the container view, then climbs to the first clickable ancestor,
        // because a chip's text can sit in a child that does not take clicks. No match gives a
        // null view, and the loop then throws.
        View v = within(activity.findViewById(id), label);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    /**
     * Depth-first search in child order for the first text view whose text contains the string as
     * a substring; it does not check visibility.
     */
    private static View within(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = within(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private void signOut() {
        tab("More");
        tap("Sign out");
    }

    /** The value a stat card shows above its label. */
    private String stat(String label) {
        // find's parent is taken as the card. The value is the child just before the label, which
        // is why the scan starts at index 1. If no label is found, it throws.
        ViewGroup card = (ViewGroup) find(label).getParent();
        for (int i = 1; i < card.getChildCount(); i++)
            if (((TextView) card.getChildAt(i)).getText().toString().equals(label)) return ((TextView) card.getChildAt(i - 1)).getText().toString();
        throw new AssertionError("no stat " + label);
    }

    private void hold(String text) {
        View v = find(text);
        while (!v.isLongClickable()) v = (View) v.getParent();
        v.performLongClick();
        settle();
    }

    /** Picks a row of the open list dialog. */
    private void pick(String item) {
        // Matches the row text exactly and clicks the laid-out child at the same index as the
        // position.
        android.widget.ListView list = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getItemAtPosition(i)).equals(item)) {
                list.performItemClick(list.getChildAt(i), i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** The open dialog's positive button, where its title bears the same word. */
    private void confirm() {
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the deletion request and its toast complete before the caller asserts.
        settle();
    }

    /**
     * Opens the add form, fills the first field found by its hint and the amount, then saves.
     * Passing an empty first value triggers the required-field toast.
     */
    private void addRecord(String button, String firstHint, String first, String amount) {
        tap(button);
        type(firstHint, first);
        type("Amount", amount);
        tap("Save");
    }

    /** A payment as the stand-in stores it, for student s1. */
    private static JSONObject txn(String id, String name, double amount, String status, String fsId, String ref) throws Exception {
        // The reference fills both transactionId and upiTransactionId. studentId is fixed to s1,
        // the student whose dues the tests read.
        return new JSONObject().put("id", id).put("receiptNo", "RCPT-" + id).put("studentId", "s1").put("studentName", name)
                .put("feeStructureId", fsId).put("amountPaid", amount).put("paymentMode", "UPI").put("transactionId", ref)
                .put("upiTransactionId", ref).put("paidAt", "2025-07-01T10:00:00").put("status", status);
    }

    /**
     * The fee-type spinner is found through the view showing its default entry, Tuition, and its
     * parent, so this relies on Tuition still being selected when the form opens.
     */
    private void collect(String studentId, String amount, String feeType) {
        tap("Collect Fee");
        type("Student ID", studentId);
        type("Amount", amount);
        choose((Spinner) find("Tuition").getParent(), feeType);
        tap("Submit");
    }
}
