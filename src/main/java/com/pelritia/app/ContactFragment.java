/*
 * Builds the contact screen in code: onCreateView assembles a scrolling column holding a heading,
 * four tappable contact cards and two groups of label/value rows, using makeContactCard and
 * makeInfoRow as row factories and dp to turn density-independent sizes into pixels. Each card's
 * tap is bound to one of the private intent helpers. These hand off to the dialer, an email app or
 * a link handler through startActivity. The static on*Click methods let code holding a fragment
 * instance trigger the same actions.
 */
package com.pelritia.app;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelritia.app.ViewStyler;

public class ContactFragment extends Fragment {
    /**
     * Multiplies by the screen density and truncates toward zero, so on a 2.75 density screen
     * dp(10) gives 27.5, cast to 27 pixels. Paddings, margins and shape sizes here go through it,
     * while setTextSize calls take plain numbers, which Android reads as scaled pixels.
     */
    private int dp(int dipValue) { return (int) (dipValue * getResources().getDisplayMetrics().density); }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A ScrollView takes only one direct child, so all content goes into root, which is added
        // at the end. fillViewport stretches root to the full screen height when the content is
        // shorter.
        ScrollView scrollView = new ScrollView(requireContext()); scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(0xFFF1F5F9);
        LinearLayout root = new LinearLayout(requireContext()); root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(20), dp(20), dp(20), dp(20));

        TextView title = new TextView(requireContext());
        ViewStyler.styleText(title, "Contact Us", 22, 0xFF0F172A);
        title.setTypeface(null, Typeface.BOLD); title.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tp.bottomMargin = dp(8); title.setLayoutParams(tp); root.addView(title);

        TextView subtitle = new TextView(requireContext());
        subtitle.setText("Have questions? We're here to help.");
        subtitle.setTextSize(14); subtitle.setTextColor(0xFF64748B); subtitle.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sp.bottomMargin = dp(24); subtitle.setLayoutParams(sp); root.addView(subtitle);

        // Cards appear in the order they are added. Each listener is a method reference whose
        // single View parameter matches View.OnClickListener.
        root.addView(makeContactCard("Email", "hello@studylink.example", "For general inquiries, support & partnerships", 0xFF3B82F6, this::openEmail));
        root.addView(makeContactCard("Phone", "+91 90000 00001", "Call us during business hours", 0xFF22C55E, this::dialPhone));
        root.addView(makeContactCard("WhatsApp", "+91 90000 00001", "Quick support via WhatsApp", 0xFF22C55E, this::openWhatsApp));
        root.addView(makeContactCard("Phone (Alt)", "+91 90000 00002", "Alternate contact number", 0xFF8B5CF6, this::dialAltNumber));

        TextView infoTitle = new TextView(requireContext());
        ViewStyler.styleText(infoTitle, "Business Information", 16, 0xFF0F172A);
        // -1 and -2 are the raw values of MATCH_PARENT and WRAP_CONTENT. The returned
        // LinearLayout.LayoutParams gets its margins before being applied to the view.
        LinearLayout.LayoutParams itp = ViewStyler.makeParams(infoTitle, null, Typeface.BOLD, -1, -2);
        itp.topMargin = dp(24); itp.bottomMargin = dp(12); infoTitle.setLayoutParams(itp); root.addView(infoTitle);

        root.addView(makeInfoRow("Brand Name", "StudyLink"));
        root.addView(makeInfoRow("Organization", "Northfield Learning Trust"));
        root.addView(makeInfoRow("Email", "hello@studylink.example"));
        root.addView(makeInfoRow("Phone", "+91 90000 00001 / +91 90000 00002"));
        root.addView(makeInfoRow("Website", "https://www.studylink.example"));
        root.addView(makeInfoRow("Country", "India"));

        TextView hoursTitle = new TextView(requireContext());
        ViewStyler.styleText(hoursTitle, "Business Hours", 16, 0xFF0F172A);
        LinearLayout.LayoutParams htp = ViewStyler.makeParams(hoursTitle, null, Typeface.BOLD, -1, -2);
        htp.topMargin = dp(20); htp.bottomMargin = dp(8); hoursTitle.setLayoutParams(htp); root.addView(hoursTitle);

        root.addView(makeInfoRow("Days", "Monday – Saturday"));
        root.addView(makeInfoRow("Time", "9:00 AM – 7:00 PM IST"));

        // This fixed 20dp empty view adds room after the last hours row, on top of root's bottom
        // padding.
        View spacer = new View(requireContext());
        spacer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(20)));
        root.addView(spacer);

        scrollView.addView(root); return scrollView;
    }

    private View makeContactCard(String label, String value, String hint, int iconColor, View.OnClickListener onClick) {
        LinearLayout card = new LinearLayout(requireContext()); card.setOrientation(LinearLayout.HORIZONTAL);
        // applyCardStyle receives the padding values and returns a GradientDrawable. The next
        // lines finish it with a radius, a white fill and a 1dp border, then set it as the
        // background.
        GradientDrawable shape = ViewStyler.applyCardStyle(card, dp(16), dp(14), dp(16), dp(14));
        shape.setCornerRadius(dp(14)); shape.setColor(0xFFFFFFFF); shape.setStroke(dp(1), 0xFFE2E8F0);
        card.setBackground(shape); card.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cp.bottomMargin = dp(10); card.setLayoutParams(cp);
        // Clickable and focusable let the whole card, not just its text, take taps and keyboard or
        // D-pad focus.
        card.setClickable(true); card.setFocusable(true); card.setOnClickListener(onClick);

        View dot = new View(requireContext());
        // The local variable named dp does not hide the dp method, because Java keeps variable and
        // method names apart, so dp(12) below still converts to pixels.
        LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(dp(10), dp(10));
        dp.rightMargin = dp(12); dot.setLayoutParams(dp);
        GradientDrawable dotBg = new GradientDrawable(); dotBg.setShape(GradientDrawable.OVAL); dotBg.setColor(iconColor);
        dot.setBackground(dotBg); card.addView(dot);

        LinearLayout textBox = new LinearLayout(requireContext()); textBox.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 makes the text column take all space left after the dot and
        // arrow, which pushes the arrow to the right edge.
        textBox.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView labelTv = new TextView(requireContext());
        ViewStyler.styleText(labelTv, label, 12, 0xFF94A3B8); textBox.addView(labelTv);

        TextView valueTv = new TextView(requireContext());
        ViewStyler.styleText(valueTv, value, 15, 0xFF0F172A);
        LinearLayout.LayoutParams vp = ViewStyler.makeParams(valueTv, null, Typeface.BOLD, -2, -2);
        vp.topMargin = dp(2); valueTv.setLayoutParams(vp); textBox.addView(valueTv);

        TextView hintTv = new TextView(requireContext());
        hintTv.setText(hint); hintTv.setTextSize(12); hintTv.setTextColor(0xFF94A3B8);
        LinearLayout.LayoutParams hp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hp.topMargin = dp(2); hintTv.setLayoutParams(hp); textBox.addView(hintTv); card.addView(textBox);

        TextView arrow = new TextView(requireContext());
        ViewStyler.styleText(arrow, "→", 18, 0xFFCBD5E1); card.addView(arrow);
        return card;
    }

    /**
     * These static delegates can reach the private handlers because they are in the same class.
     * Each passes the view through unchanged.
     */
    static void onCallClick(ContactFragment f, View v) { f.dialPhone(v); }
    static void onEmailClick(ContactFragment f, View v) { f.openEmail(v); }
    static void onMessageClick(ContactFragment f, View v) { f.openWhatsApp(v); }

    /** The Website row had no handler of its own; it opens the site it shows. */
    static void onWebsiteClick(ContactFragment f, View v) {
        f.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.studylink.example")));
    }

    private void openEmail(View v) {
        // ACTION_SENDTO with a mailto URI narrows the choice to email apps and fills in the
        // recipient. With no matching app, startActivity throws ActivityNotFoundException, which
        // this method does not catch.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:hello@studylink.example"));
        startActivity(intent);
    }

    private void dialPhone(View v) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still presses
        // call. The tel URI holds the digits without the spaces shown on the card.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:+919000000001"));
        startActivity(intent);
    }

    private void openWhatsApp(View v) {
        // Any exception from startActivity, such as ActivityNotFoundException when nothing can
        // open the link, is swallowed, so a failed tap does nothing.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // wa.me links take the number in international form without the plus sign and open a
            // chat in the app or the browser.
            intent.setData(Uri.parse("https://wa.me/919000000001"));
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    private void dialAltNumber(View v) {
        // This works like dialPhone, but with the second number.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:+919000000002"));
        startActivity(intent);
    }

    private View makeInfoRow(String key, String val) {
        LinearLayout row = new LinearLayout(requireContext()); row.setOrientation(LinearLayout.HORIZONTAL);
        // This follows the same drawable pattern as makeContactCard, with smaller padding, a 10dp
        // radius and no border.
        GradientDrawable bg = ViewStyler.applyCardStyle(row, dp(14), dp(10), dp(14), dp(10));
        bg.setCornerRadius(dp(10)); bg.setColor(0xFFFFFFFF); row.setBackground(bg);
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rp.bottomMargin = dp(4); row.setLayoutParams(rp);
        TextView k = new TextView(requireContext()); k.setText(key); k.setTextSize(13); k.setTextColor(0xFF94A3B8);
        // The key gets width 0 and weight 1, so it fills the row's free space and leaves the value
        // at its natural width on the right.
        ViewStyler.setWeightedLayout(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1, k); row.addView(k);
        TextView v = new TextView(requireContext()); ViewStyler.styleText(v, val, 13, 0xFF0F172A);
        // The value gets no layout params, so addView gives it LinearLayout's default wrap-content
        // size. END gravity aligns its text to the right, including wrapped lines.
        v.setTypeface(null, Typeface.BOLD); v.setGravity(Gravity.END); row.addView(v);
        return row;
    }
}
