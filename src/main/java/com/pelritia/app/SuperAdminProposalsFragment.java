/*
 * A form fragment turns school details and a chosen plan into a plain-text proposal. onCreateView
 * builds four input fields, one card per PLANS row and Preview and Share buttons, and keeps
 * references to the fields, the card row and selectedPlan for later clicks. A card click changes
 * selectedPlan and restyles every card. Preview and Share each call buildText, which validates the
 * fields and prices the plan with 9% CGST and 9% SGST. Preview then shows the text in a dialog,
 * and Share sends it through a system share chooser.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds an onboarding proposal on the phone: pick a plan, enter the school, preview and share
 * the text. Nothing goes to the server.
 */
public class SuperAdminProposalsFragment extends Fragment {
    /** Name, price per student per year (placeholder), features separated by ";". */
    static final String[][] PLANS = {
            {"Starter", "200", "Students and staff;Attendance;Fees;Notices;Parent app"},
            {"Standard", "300", "Everything in Starter;Exams and report cards;Homework;Timetable;Transport;Library"},
            {"Premium", "450", "Everything in Standard;Live classes;Hostel and inventory;Payroll;WhatsApp messaging;Priority support"},
    };

    /**
     * These are created in onCreateView and read only when a button is clicked, so the text always
     * reflects what is typed at that moment.
     */
    private EditText schoolName, contact, city, students;
    private LinearLayout planRow;
    /**
     * This is an index into PLANS and also into planRow's children, and must stay within 0 to 2.
     * It starts at 1, so Standard is highlighted before any tap.
     */
    private int selectedPlan = 1;

    public SuperAdminProposalsFragment() {}

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(requireContext());
        // Fill-viewport stretches the form to the full screen height when it is shorter than the
        // screen, so the grey background has no gap.
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF1F5F9);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(16));

        root.addView(heading("School details"));
        schoolName = input(root, "School name *", InputType.TYPE_CLASS_TEXT);
        contact = input(root, "Contact person", InputType.TYPE_CLASS_TEXT);
        city = input(root, "City", InputType.TYPE_CLASS_TEXT);
        students = input(root, "Number of students *", InputType.TYPE_CLASS_NUMBER);

        root.addView(heading("Plan"));
        planRow = new LinearLayout(requireContext());
        planRow.setOrientation(LinearLayout.VERTICAL);
        // Card i is added as child i of planRow, and styleCards and selectedPlan rely on that
        // index matching the PLANS row.
        for (int i = 0; i < PLANS.length; i++) {
            LinearLayout card = new LinearLayout(requireContext());
            card.setOrientation(LinearLayout.VERTICAL);
            card.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: each card is full width and as tall as
            // its text.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            lp.bottomMargin = dpToPx(8);
            card.setLayoutParams(lp);
            TextView name = new TextView(requireContext());
            ViewStyler.styleText(name, PLANS[i][0] + "  •  ₹" + PLANS[i][1] + " per student / year", 15, 0xFF0F172A);
            name.setTypeface(null, Typeface.BOLD);
            card.addView(name);
            TextView features = new TextView(requireContext());
            // The semicolon-separated feature list is shown inline with commas, while buildText
            // later splits the same string into bullets.
            ViewStyler.styleText(features, PLANS[i][2].replace(";", ", "), 12, 0xFF64748B);
            card.addView(features);
            card.setClickable(true);
            card.setOnClickListener(new FragmentViewClickListener2(this, PLANS[i], i, 1));
            planRow.addView(card);
        }
        root.addView(planRow);
        // Styling runs only after every card exists, because styleCards walks planRow's current
        // children.
        styleCards();

        LinearLayout buttons = new LinearLayout(requireContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, dpToPx(12), 0, 0);
        buttons.addView(button("Preview", 0xFF2563EB, new SuperAdminProposalsClickListener(this, 0)));
        buttons.addView(button("Share", 0xFF22C55E, new SuperAdminProposalsClickListener(this, 1)));
        root.addView(buttons);

        scroll.addView(root);
        return scroll;
    }

    static void onPlanCardClicked(SuperAdminProposalsFragment f, String[] plan, int pos, View v) {
        // Only the selection and the card styling change; the typed fields are left as they are.
        f.selectedPlan = pos;
        f.styleCards();
    }

    private void styleCards() {
        for (int i = 0; i < planRow.getChildCount(); i++) {
            // Each card gets its own new drawable. The selected card is light blue with a 2dp blue
            // border, and the others are white with a 1dp grey border.
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dpToPx(12));
            bg.setColor(i == selectedPlan ? 0xFFEFF6FF : 0xFFFFFFFF);
            bg.setStroke(dpToPx(i == selectedPlan ? 2 : 1), i == selectedPlan ? 0xFF2563EB : 0xFFE2E8F0);
            planRow.getChildAt(i).setBackground(bg);
        }
    }

    /** The proposal text, or null (after a toast) when the school name or student count is missing. */
    private String buildText() {
        String school = ViewStyler.textOf(schoolName);
        int count;
        try {
            // Empty, non-numeric or out-of-int-range input such as "abc" or "99999999999" throws
            // and becomes 0, so it is rejected below just like a typed 0 or "-5".
            count = Integer.parseInt(ViewStyler.textOf(students));
        } catch (NumberFormatException e) {
            count = 0;
        }
        if (school.isEmpty() || count <= 0) {
            Toast.makeText(requireContext(), "Enter the school name and number of students", Toast.LENGTH_SHORT).show();
            return null;
        }
        String[] plan = PLANS[selectedPlan];
        double price = Double.parseDouble(plan[1]);
        // The int count is widened to double, so there is no int overflow. For example, 500
        // students on Standard at 300 gives a subtotal of 150000, 13500 for each tax and a total
        // of 177000.
        double subtotal = count * price, cgst = subtotal * 0.09, sgst = subtotal * 0.09;
        StringBuilder sb = new StringBuilder();
        sb.append("ONBOARDING PROPOSAL\nSchool Management Platform\n\n");
        sb.append("Prepared for: ").append(school).append('\n');
        // Optional fields appear only when filled, so a blank contact or city leaves no empty
        // label.
        if (!ViewStyler.textOf(contact).isEmpty()) sb.append("Contact: ").append(ViewStyler.textOf(contact)).append('\n');
        if (!ViewStyler.textOf(city).isEmpty()) sb.append("City: ").append(ViewStyler.textOf(city)).append('\n');
        // A US locale keeps the month abbreviation in English whatever the device language is, for
        // example "05 Mar 2024".
        sb.append("Date: ").append(new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date())).append("\n\n");
        sb.append("Plan: ").append(plan[0]).append('\n');
        // %.0f prints the unit price without decimals ("₹300"), while money amounts get two
        // decimals ("₹150000.00").
        sb.append(String.format(Locale.US, "%d students x ₹%.0f = ₹%.2f%n", count, price, subtotal));
        // %% prints a literal percent sign, and the total is simply the subtotal plus both taxes.
        sb.append(String.format(Locale.US, "CGST 9%%: ₹%.2f%nSGST 9%%: ₹%.2f%nTotal per year: ₹%.2f%n%n", cgst, sgst, subtotal + cgst + sgst));
        sb.append("Features:\n");
        // Each semicolon-separated feature becomes its own bullet line, so Standard yields six
        // bullets.
        for (String feature : plan[2].split(";")) sb.append("• ").append(feature).append('\n');
        sb.append("\nThis proposal is valid for 30 days.");
        return sb.toString();
    }

    static void onPreviewClicked(SuperAdminProposalsFragment f, View v) {
        // A null result means validation failed and a toast has already been shown, so no dialog
        // opens.
        String text = f.buildText();
        if (text == null) return;
        TextView tv = new TextView(f.requireContext());
        ViewStyler.styleText(tv, text, 13, 0xFF334155);
        tv.setPadding(f.dpToPx(20), f.dpToPx(12), f.dpToPx(20), f.dpToPx(12));
        // Selectable text lets the user copy part of the proposal straight from the dialog.
        tv.setTextIsSelectable(true);
        ScrollView scroll = new ScrollView(f.requireContext());
        scroll.addView(tv);
        new AlertDialog.Builder(f.requireContext())
                .setTitle("Proposal preview")
                .setView(scroll)
                .setPositiveButton("Share", (d, w) -> onShareClicked(f, v))
                .setNegativeButton("Close", null)
                .show();
    }

    static void onShareClicked(SuperAdminProposalsFragment f, View v) {
        // The text is validated and built again here, so Share works the same with or without a
        // preview.
        String text = f.buildText();
        if (text == null) return;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, "Proposal for " + ViewStyler.textOf(f.schoolName));
        send.putExtra(Intent.EXTRA_TEXT, text);
        // Wrapping the intent in a chooser shows the app picker each time instead of a remembered
        // default app.
        f.startActivity(Intent.createChooser(send, "Share proposal"));
    }

    // ─── Helpers ──────────────────────────────────────

    private TextView heading(String text) {
        TextView tv = new TextView(requireContext());
        ViewStyler.styleText(tv, text, 16, 0xFF0F172A);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setPadding(0, dpToPx(8), 0, dpToPx(6));
        return tv;
    }

    /**
     * The field is added to parent at full width with an 8dp bottom margin and returned, so the
     * caller can keep it and read its text later.
     */
    private EditText input(LinearLayout parent, String hint, int type) {
        EditText et = new EditText(requireContext());
        et.setHint(hint);
        et.setTextSize(14);
        et.setInputType(type);
        et.setBackgroundResource(R.drawable.input_bg);
        et.setPadding(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.bottomMargin = dpToPx(8);
        parent.addView(et, lp);
        return et;
    }

    private TextView button(String text, int color, View.OnClickListener l) {
        TextView btn = new TextView(requireContext());
        ViewStyler.styleTextWithGravity(btn, text, 14, 0xFFFFFFFF, android.view.Gravity.CENTER);
        btn.setTypeface(null, Typeface.BOLD);
        GradientDrawable bg = ViewStyler.paddedTextBackground(btn, dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
        ViewStyler.applyRoundedBackground(bg, dpToPx(10), color, btn, bg);
        // Zero width with weight 1 makes the two buttons split the row equally, apart from a 6dp
        // gap on each one's right.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1);
        lp.rightMargin = dpToPx(6);
        btn.setLayoutParams(lp);
        btn.setOnClickListener(l);
        return btn;
    }

    /**
     * The result is truncated toward zero, so 16dp at density 2.75 becomes 44px.
     */
    private int dpToPx(int dp) { return (int) (dp * getResources().getDisplayMetrics().density); }
}
