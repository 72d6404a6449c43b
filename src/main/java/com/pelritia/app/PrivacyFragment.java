/*
 * Builds the privacy policy screen entirely in code, with no layout resource, as a scrolling
 * column of white rounded cards on a light grey background. onCreateView stacks a title and
 * subtitle, then eleven numbered sections plus one unheaded paragraph, each made by makeSection,
 * and finally a spacer. Every pixel size goes through dp, so spacing scales with screen density.
 * The fragment keeps no state between calls; the whole view tree is rebuilt each time the view is
 * created.
 */
package com.pelritia.app;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelritia.app.ViewStyler;

public class PrivacyFragment extends Fragment {
    /**
     * Converts density-independent pixels to raw pixels by multiplying by the display density and
     * truncating toward zero; for example, at density 2.75, dp(14) is 38.5, which becomes 38. It
     * reads resources, so it is only valid while the fragment is attached.
     */
    private int dp(int v) {
        return (int)(v * getResources().getDisplayMetrics().density);
    }

    /**
     * Returns one card: a vertical LinearLayout holding an optional bold heading and a body
     * paragraph. heading must be non-null because isEmpty is called on it; an empty heading yields
     * a card with only the body, used for the unnumbered follow-up paragraph.
     */
    private View makeSection(String heading, String body) {
        LinearLayout section = new LinearLayout(requireContext());
        section.setOrientation(LinearLayout.VERTICAL);
        // Takes the drawable from ViewStyler.cardDrawable, then overrides its corner radius, fill
        // and 1dp stroke here, so these three calls decide the card's final look.
        GradientDrawable bg = ViewStyler.cardDrawable(section, dp(16), dp(14), dp(16), dp(14));
        bg.setCornerRadius(dp(12));
        bg.setColor(Color.WHITE);
        bg.setStroke(dp(1), 0xFFE2E8F0);
        section.setBackground(bg);
        // The card fills the parent's width and wraps its content height; the 10dp bottom margin
        // spaces consecutive cards.
        LinearLayout.LayoutParams secLp = new LinearLayout.LayoutParams(-1, -2);
        secLp.bottomMargin = dp(10);
        section.setLayoutParams(secLp);

        // The heading view is created only for a non-empty heading, so headless cards never carry
        // an empty TextView that would add blank height.
        if (!heading.isEmpty()) {
            TextView h = new TextView(requireContext());
            ViewStyler.styleText(h, heading, 15f, 0xFF0F172A);
            h.setTypeface(null, android.graphics.Typeface.BOLD);
            section.addView(h);
        }

        TextView b = new TextView(requireContext());
        ViewStyler.styleText(b, body, 13f, 0xFF475569);
        // Extra spacing of 0 with a multiplier of 1.35 widens the gaps between lines of multi-line
        // bullet lists.
        b.setLineSpacing(0, 1.35f);
        LinearLayout.LayoutParams bLp = new LinearLayout.LayoutParams(-1, -2);
        // The 8dp gap is applied only when a heading sits above the body; otherwise the body
        // starts at the card's top edge.
        if (!heading.isEmpty()) bLp.topMargin = dp(8);
        b.setLayoutParams(bLp);
        section.addView(b);
        return section;
    }

    /**
     * Ignores the inflater and container and returns a new ScrollView, so the host sees a plain
     * ScrollView as this fragment's root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(requireContext());
        // With fillViewport, the inner column is stretched to the viewport height when its content
        // is shorter, so the grey background covers the whole screen.
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(0xFFF1F5F9);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(20), dp(20), dp(20), dp(20));

        TextView title = new TextView(requireContext());
        ViewStyler.styleText(title, "Privacy Policy", 22f, 0xFF0F172A);
        // The params come from ViewStyler rather than being built directly as for the subtitle,
        // then get a 4dp bottom margin to sit close to the subtitle.
        LinearLayout.LayoutParams titleLp = ViewStyler.createLayoutParams(title, null, android.graphics.Typeface.BOLD, -1, -2);
        titleLp.bottomMargin = dp(4);
        title.setLayoutParams(titleLp);
        root.addView(title);

        TextView subtitle = new TextView(requireContext());
        subtitle.setText("Last updated: July 2026");
        subtitle.setTextSize(12f);
        subtitle.setTextColor(0xFF94A3B8);
        LinearLayout.LayoutParams subLp = new LinearLayout.LayoutParams(-1, -2);
        subLp.bottomMargin = dp(20);
        subtitle.setLayoutParams(subLp);
        root.addView(subtitle);

        root.addView(makeSection("1. Introduction", "Welcome to E-CampusBridge, operated by Example Learning Trust (\"we,\" \"us,\" or \"our\"). This Privacy Policy explains how we collect, use, disclose, and safeguard your information when you use our school management platform, including our website (https://www.school-portal.example), mobile application, and related services."));

        // Passing an empty heading makes this paragraph read as a continuation of the Introduction
        // card above it.
        root.addView(makeSection("", "By using E-CampusBridge, you agree to the collection and use of information in accordance with this policy."));

        root.addView(makeSection("2. Information We Collect",
            "•  Personal Information: Name, email, phone, student enrollment details, staff profiles\n" +
            "•  Account Credentials: Login credentials for authentication\n" +
            "•  School Information: School name, address, city, state, code/slug, student count\n" +
            "•  Financial Data: Fee payment records, transaction IDs, receipts (via Razorpay)\n" +
            "•  Attendance Data: Biometric and manual attendance records, timestamps\n" +
            "•  Device Information: Device type, OS, browser, IP address\n" +
            "•  Usage Data: Pages visited, features used, session duration"));

        root.addView(makeSection("3. How We Use Your Information",
            "•  To provide, operate, and maintain the E-CampusBridge platform\n" +
            "•  To process school registrations, enrollments, and fee payments\n" +
            "•  To manage attendance, academic records, and report cards\n" +
            "•  To send notifications, alerts, and service updates\n" +
            "•  To provide customer support\n" +
            "•  To monitor and improve the platform\n" +
            "•  To ensure security and comply with legal obligations"));

        root.addView(makeSection("4. Information Sharing",
            "We do NOT sell, trade, or rent your personal information to third parties. We may share information only:\n\n" +
            "•  With your explicit consent\n" +
            "•  With trusted service providers (Razorpay, Vercel) under confidentiality agreements\n" +
            "•  When required by law or legal process\n" +
            "•  School admins may access data of students/staff within their institution"));

        root.addView(makeSection("5. Data Security",
            "We implement industry-standard security measures including encryption (HTTPS/TLS), secure authentication, access controls, and regular security audits. However, no method of electronic transmission or storage is 100% secure."));

        root.addView(makeSection("6. Data Retention",
            "We retain your information for as long as your account is active or as needed to provide the Service. School data is retained per the school's subscription plan. Contact support@school-portal.example to request deletion."));

        root.addView(makeSection("7. Cookies",
            "E-CampusBridge uses cookies and similar technologies to maintain session state, remember preferences, and analyze usage. You can control cookie settings through your browser."));

        root.addView(makeSection("8. Children's Privacy",
            "The Service may involve data related to students under 18. This data is collected and managed by school administrators. We do not directly collect personal information from children without consent."));

        root.addView(makeSection("9. Your Rights",
            "•  Access and review your personal data\n" +
            "•  Request correction of inaccurate data\n" +
            "•  Request deletion of your data\n" +
            "•  Opt out of non-essential communications\n\n" +
            "Contact: support@school-portal.example"));

        root.addView(makeSection("10. Changes to This Policy",
            "We may update this Privacy Policy from time to time. Changes will be posted on this page with an updated date."));

        root.addView(makeSection("11. Contact Us",
            "E-CampusBridge by Example Learning Trust\nEmail: support@school-portal.example\nPhone: +91 90000 00001 / +91 90000 00002\nWebsite: https://www.school-portal.example"));

        // The empty 20dp view adds room beneath the last card, on top of that card's own 10dp
        // bottom margin, so the final section does not touch the scroll end.
        View spacer = new View(requireContext());
        spacer.setLayoutParams(new LinearLayout.LayoutParams(-1, dp(20)));
        root.addView(spacer);

        // A ScrollView accepts only one direct child, so every card goes into root and only root
        // is added here.
        scrollView.addView(root);
        return scrollView;
    }
}
