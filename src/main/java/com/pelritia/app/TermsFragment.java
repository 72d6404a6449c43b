/*
 * Builds a static, scrollable terms screen entirely in code, with no layout resource. onCreateView
 * stacks a bold heading, a small grey line of text and a fixed series of numbered cards into a
 * vertical LinearLayout inside a ScrollView. Each card comes from makeSection, which applies the
 * shared card styling through UiMessages.ViewHelper, and dp converts every margin, padding, radius
 * and stroke width to pixels. No state is kept between calls, so each view creation rebuilds the
 * whole tree.
 */
package com.pelritia.app;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class TermsFragment extends Fragment {

    /**
     * Multiplies by the screen density and truncates toward zero. For example, 16 at density 2.75
     * gives 44.0, which becomes 44, and 1 at density 0.75 gives 0. It reads getResources(), so it
     * works only while the fragment is attached.
     */
    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Returns one full-width vertical card holding an optional bold title and a body. A 10dp
     * bottom margin separates consecutive cards in the parent list.
     */
    private View makeSection(String title, String body) {
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        // The helper takes the card and the four padding values and returns a GradientDrawable.
        // The next lines round that drawable's corners, fill it white and give it a 1dp slate
        // border before it becomes the card background.
        GradientDrawable bg = UiMessages.ViewHelper.paddedDrawable(card, dp(16), dp(14), dp(16), dp(14));
        bg.setCornerRadius(dp(12));
        bg.setColor(0xFFFFFFFF);
        bg.setStroke(dp(1), 0xFFE2E8F0);
        card.setBackground(bg);
        // In LayoutParams, -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the card spans the
        // parent's width and grows to fit its text.
        LinearLayout.LayoutParams cardP = new LinearLayout.LayoutParams(-1, -2);
        cardP.bottomMargin = dp(10);
        card.setLayoutParams(cardP);

        // An empty title leaves out the title view completely, which lets a card show only body
        // text. The title must not be null, because isEmpty() is called on it.
        if (!title.isEmpty()) {
            TextView titleTv = new TextView(requireContext());
            UiMessages.ViewHelper.styleText(titleTv, title, 15, 0xFF0F172A);
            titleTv.setTypeface(null, android.graphics.Typeface.BOLD);
            card.addView(titleTv);
        }

        TextView bodyTv = new TextView(requireContext());
        UiMessages.ViewHelper.styleText(bodyTv, body, 13, 0xFF475569);
        // Adds no extra spacing but sets a line-height multiplier of 1.35, so multi-line bullet
        // bodies are easier to read.
        bodyTv.setLineSpacing(0, 1.35f);
        LinearLayout.LayoutParams bodyP = new LinearLayout.LayoutParams(-1, -2);
        // The top margin is added only when a title sits above the body, so a body-only card does
        // not start with an empty gap.
        if (!title.isEmpty()) bodyP.topMargin = dp(8);
        bodyTv.setLayoutParams(bodyP);
        card.addView(bodyTv);

        return card;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setFillViewport(true) stretches the child to at least the viewport height, so short
        // content still fills the screen over the grey background.
        ScrollView scroll = new ScrollView(requireContext());
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF1F5F9);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(20), dp(20), dp(20), dp(20));

        TextView header = new TextView(requireContext());
        UiMessages.ViewHelper.styleText(header, "Terms & Conditions", 22, 0xFF0F172A);
        // The helper sets the bold typeface and returns LayoutParams that are MATCH_PARENT wide
        // and WRAP_CONTENT tall. This method then adds a 4dp bottom margin and applies them to the
        // header.
        LinearLayout.LayoutParams headerP = UiMessages.ViewHelper.setTypefaceWithParams(header, null, android.graphics.Typeface.BOLD, -1, -2);
        headerP.bottomMargin = dp(4);
        header.setLayoutParams(headerP);
        root.addView(header);

        TextView updated = new TextView(requireContext());
        updated.setText("Last updated: July 2026");
        updated.setTextSize(12);
        updated.setTextColor(0xFF94A3B8);
        LinearLayout.LayoutParams updatedP = new LinearLayout.LayoutParams(-1, -2);
        // The 20dp gap separates the heading block from the first card.
        updatedP.bottomMargin = dp(20);
        updated.setLayoutParams(updatedP);
        root.addView(updated);

        // Sections are added in a fixed numbered order. Bodies use "\n•  " sequences so that
        // bullet lists render as plain text in a single TextView.
        root.addView(makeSection("1. Acceptance of Terms",
            "By accessing or using E-CampusBridge (\"the Service\"), operated by Riverside Education Trust, you agree to be bound by these Terms and Conditions. If you do not agree, please do not use the Service."));

        root.addView(makeSection("2. Description of Service",
            "E-CampusBridge is a school management SaaS platform that provides schools with tools for managing student information, fees, attendance, staff payroll, transport, academics, exams, library, hostel, and other administrative functions. Available via website and native Android app."));

        root.addView(makeSection("3. Account Registration",
            "•  Schools must register with accurate and complete information\n•  Each school is assigned a unique slug/code for portal access\n•  Admins are responsible for all user accounts under their institution\n•  You must keep login credentials confidential"));

        root.addView(makeSection("4. Subscription & Payment",
            "•  Starter Plan: Up to 300 students — ₹12,000/year flat fee\n•  Growth Plan: 300–1000 students — ₹120 per student/year\n•  Elite Plan: 1000+ students — ₹300 per student/year\n•  Payments processed securely through Razorpay\n•  Subscriptions are non-refundable once activated\n•  Pricing changes communicated 30 days in advance"));

        root.addView(makeSection("5. Acceptable Use",
            "You agree NOT to:\n•  Use the Service for unlawful or fraudulent purposes\n•  Attempt unauthorized access to any part of the Service\n•  Interfere with or disrupt the Service or servers\n•  Reverse engineer, decompile, or disassemble any part\n•  Resell, sublicense, or redistribute without permission\n•  Upload malware or harmful content"));

        root.addView(makeSection("6. Data Ownership",
            "Schools retain full ownership of all data they input into E-CampusBridge. We act as a data processor and do not claim ownership over school, student, or staff data. Contact support@riverside-edu.example for data export or deletion requests."));

        root.addView(makeSection("7. Service Availability",
            "We strive for 99.9% uptime but do not guarantee uninterrupted access. Scheduled maintenance windows will be communicated in advance. We are not liable for downtime beyond our reasonable control."));

        root.addView(makeSection("8. Limitation of Liability",
            "To the maximum extent permitted by law, Riverside Education Trust and E-CampusBridge shall not be liable for any indirect, incidental, special, consequential, or punitive damages. Our total liability shall not exceed the amount paid by you for the Service in the 12 months preceding the claim."));

        root.addView(makeSection("9. Intellectual Property",
            "All content, code, design, logos, and branding associated with E-CampusBridge are the intellectual property of Riverside Education Trust. You may not copy, modify, distribute, or reverse-engineer any part without written consent."));

        root.addView(makeSection("10. Termination",
            "We may suspend or terminate your access if you violate these Terms. Upon termination, your right to use the Service ceases immediately. We may retain data as required by law."));

        root.addView(makeSection("11. Governing Law",
            "These Terms shall be governed by the laws of India. Any disputes shall be subject to the exclusive jurisdiction of the courts in Bihar, India."));

        root.addView(makeSection("12. Changes to Terms",
            "We reserve the right to modify these Terms at any time. Changes are effective upon posting with an updated date. Continued use constitutes acceptance."));

        root.addView(makeSection("13. Contact",
            "E-CampusBridge by Riverside Education Trust\nEmail: support@riverside-edu.example\nPhone: +91 90000 00001 / +91 90000 00002\nWebsite: https://www.riverside-edu.example"));

        // A 20dp blank view after the last card adds space beyond the root's own bottom padding,
        // so the final card does not sit flush with the end of the scroll.
        View spacer = new View(requireContext());
        spacer.setLayoutParams(new LinearLayout.LayoutParams(-1, dp(20)));
        root.addView(spacer);

        // A ScrollView accepts only one direct child, so every card lives inside root.
        scroll.addView(root);
        return scroll;
    }
}
