package com.pelritia.app;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * About screen, built in code like PrivacyFragment: the app name and installed version, then
 * cards on what the platform does and who runs it (the same details as ContactFragment).
 */
public class AboutFragment extends Fragment {

    private int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(0xFFF1F5F9);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(20), dp(20), dp(20), dp(20));

        TextView title = new TextView(requireContext());
        ViewStyler.styleTextWithGravity(title, "E-CampusBridge", 24f, 0xFF0F172A, Gravity.CENTER);
        title.setTypeface(null, Typeface.BOLD);
        root.addView(title);

        TextView version = new TextView(requireContext());
        ViewStyler.styleTextWithGravity(version, "Version " + versionName(), 12f, 0xFF94A3B8, Gravity.CENTER);
        version.setPadding(0, dp(4), 0, dp(20));
        root.addView(version);

        root.addView(makeSection("What it is",
                "E-CampusBridge is a school management platform that connects school admins, directors, "
                + "teachers, students, parents, librarians, transport managers and accountants in one app."));
        root.addView(makeSection("What it does",
                "•  Attendance, including QR attendance\n•  Fees, online payments and receipts\n"
                + "•  Homework, exams and results\n•  Notices and notifications\n•  Library catalogue, issues and fines\n"
                + "•  Transport routes, boarding and live GPS\n•  E-Campus Mitra chat between school and parents"));
        root.addView(makeSection("Who we are",
                "Brand Name: StudyLink\nOrganization: Northfield Learning Trust\nCountry: India"));
        root.addView(makeSection("Contact",
                "Email: hello@studylink.example\nPhone: +91 90000 00001 / +91 90000 00002\n"
                + "Website: https://www.studylink.example\nMonday – Saturday, 9:00 AM – 7:00 PM IST"));

        scrollView.addView(root);
        return scrollView;
    }

    /** The installed versionName, or "" when the package cannot be read. */
    private String versionName() {
        try {
            return requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    private View makeSection(String heading, String body) {
        LinearLayout section = new LinearLayout(requireContext());
        section.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = ViewStyler.cardDrawable(section, dp(16), dp(14), dp(16), dp(14));
        bg.setCornerRadius(dp(12));
        bg.setColor(Color.WHITE);
        bg.setStroke(dp(1), 0xFFE2E8F0);
        section.setBackground(bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.bottomMargin = dp(10);
        section.setLayoutParams(lp);

        TextView h = new TextView(requireContext());
        ViewStyler.styleText(h, heading, 15f, 0xFF0F172A);
        h.setTypeface(null, Typeface.BOLD);
        section.addView(h);

        TextView b = new TextView(requireContext());
        ViewStyler.styleText(b, body, 13f, 0xFF475569);
        b.setLineSpacing(0, 1.35f);
        b.setPadding(0, dp(8), 0, 0);
        section.addView(b);
        return section;
    }
}
