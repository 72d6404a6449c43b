/*
 * Fills a sessions card from the server response, adding one row per session through
 * addSessionRow. An absent or empty "sessions" array gives a single "No active sessions" row, a
 * parse failure adds "Could not load sessions", and a failed request adds "Sessions unavailable".
 * With two or more sessions a bold red link is appended. Its click goes through
 * FragmentViewClickListener mode 2 to onItemClicked and then to confirmRevokeAll.
 */
package com.pelritia.app;

import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback for the sessions list: one row per session, and a "Sign out all other devices" link
 * when there is more than one.
 */
class SuperAdminSecurityFragment$6 implements ApiClient.ApiCallback {
    final SuperAdminSecurityFragment fragment;
    final LinearLayout card;

    public SuperAdminSecurityFragment$6(SuperAdminSecurityFragment fragment, LinearLayout card) {
        this.fragment = fragment;
        this.card = card;
    }

    // The sign-out-all link, through FragmentViewClickListener 2
    static void onItemClicked(SuperAdminSecurityFragment$6 cb, android.view.View v) {
        SuperAdminSecurityFragment.confirmRevokeAll(cb.fragment);
    }

    @Override
    public void onSuccess(JSONObject d) {
        // requireContext and the row builders need an attached fragment, so a response that
        // arrives after detach is dropped.
        if (!fragment.isAdded()) return;
        try {
            JSONArray sessions = d.optJSONArray("sessions");
            if (sessions == null || sessions.length() == 0) {
                fragment.addEmptyRow(card, "No active sessions");
                return;
            }
            for (int i = 0; i < sessions.length(); i++) fragment.addSessionRow(card, sessions.getJSONObject(i));
            // With a single session there is no other device to sign out, so the link needs at
            // least two.
            if (sessions.length() > 1) {
                TextView revokeAll = new TextView(fragment.requireContext());
                revokeAll.setText("Sign out all other devices");
                revokeAll.setTextSize(12);
                revokeAll.setTextColor(0xFFDC2626);
                revokeAll.setTypeface(null, Typeface.BOLD);
                revokeAll.setPadding(0, fragment.dpToPx(8), 0, 0);
                revokeAll.setOnClickListener(new FragmentViewClickListener(this, 2));
                card.addView(revokeAll);
            }
        } catch (Exception e) {
            // Rows added before the failure stay in the card, and this row goes after them.
            fragment.addEmptyRow(card, "Could not load sessions");
        }
    }

    @Override
    public void onError(String err) {
        if (fragment.isAdded()) fragment.addEmptyRow(card, "Sessions unavailable");
    }
}
