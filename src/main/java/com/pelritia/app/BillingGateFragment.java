/*
 * Builds a status screen in code, asks the billing endpoint whether the school's access is
 * blocked, and then either calls MainActivity.onLoginSuccess or replaces the spinner with a
 * payment gate. The fragment blocks only when a response is read successfully and reports an
 * expired trial, no subscription and a user who is not a super admin. A missing token, a network
 * error and an exception while reading the response all lead to the dashboard instead. Network
 * results are posted back through runOnUiThread and guarded with isAdded. The Retry button
 * restores the spinner and runs the same check again.
 */
package com.pelritia.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Objects;

import org.json.JSONObject;

/**
 * Shown after login to check whether the school's trial has expired without an active
 * subscription. Checks GET /api/v1/school/billing; if blocked, shows a payment gate.
 * Otherwise (subscribed, trial not expired, or super admin) hands off to the normal dashboard.
 */
public class BillingGateFragment extends Fragment {

    /**
     * Created in onCreateView before the layout is built, and read for the token, the tenant slug
     * and the super-admin flag.
     */
    private SessionManager session;

    /**
     * Holds only the gate content. displayGate and retryCheck both clear it first, so repeated
     * checks never stack a second card.
     */
    private LinearLayout container;
    private Button       payNow;
    private Button       retryBtn;
    private Button       signOut;
    private ProgressBar  loading;
    private TextView     statusTitle, statusSub;
    private LinearLayout gateBox;

    /**
     * BLUE and INDIGO form the top-left to bottom-right gradient of the hero and the Pay Now
     * button. BLUE alone also tints the spinner and colours the Retry text.
     */
    private static final int BLUE   = 0xFF2563EB;
    private static final int INDIGO = 0xFF7C3AED;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle saved) {
        // Must come before buildLayout, because buildLayout starts checkSubscription at once and
        // that reads the token from the session.
        session = new SessionManager(requireContext());
        return buildLayout();
    }

    // ── Layout ──────────────────────────────────────────────────────────────────

    private View buildLayout() {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF1F5F9);
        // Padding is given in dp and converted to pixels, so the spacing looks the same across
        // screen densities.
        root.setPadding(dp(20), dp(24), dp(20), dp(24));

        // Loading spinner — centred horizontally via gravity on the layout params
        loading = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleLarge);
        loading.setIndeterminateTintList(android.content.res.ColorStateList.valueOf(BLUE));
        LinearLayout.LayoutParams loadLp =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // In a vertical LinearLayout the child's layout gravity centres it horizontally, even
        // though the spinner is only WRAP_CONTENT wide.
        loadLp.gravity = Gravity.CENTER_HORIZONTAL;
        loadLp.topMargin = dp(80);
        loading.setLayoutParams(loadLp);
        root.addView(loading);

        statusTitle = new TextView(requireContext());
        statusTitle.setTextSize(17);
        statusTitle.setTypeface(null, Typeface.BOLD);
        statusTitle.setTextColor(0xFF0F172A);
        statusTitle.setGravity(Gravity.CENTER);
        statusTitle.setText("Checking subscription…");
        root.addView(statusTitle);

        container = new LinearLayout(requireContext());
        container.setOrientation(LinearLayout.VERTICAL);
        root.addView(container);

        // The check starts while the view is still being returned. It must stay after loading,
        // statusTitle and container are assigned, because the gate and retry paths use all three.
        checkSubscription();
        return root;
    }

    // ── Network ──────────────────────────────────────────────────────────────────

    private void checkSubscription() {
        // Stops a retry or a late call from running once the fragment is detached, since
        // requireContext and getActivity would then fail.
        if (!isAdded()) return;
        String token = session.getToken();
        // With no token no request is sent and the user goes straight on, so the gate can only
        // appear after a successful billing response.
        if (token == null || token.isEmpty()) {
            handoffToDashboard();
            return;
        }

        // Inside the anonymous callback, this means the callback itself, so the fragment is
        // captured to build the handoffToDashboard method references.
        final BillingGateFragment self = this;
        ApiClient.get("/api/v1/school/billing", token, session.getTenantSlug(), 
                new ApiClient.ApiCallback() {
            // Any request failure lets the user through rather than blocking them.
            @Override public void onError(String message) {
                if (!isAdded() || getActivity() == null) return;
                getActivity().runOnUiThread(self::handoffToDashboard);
            }
            @Override public void onSuccess(JSONObject data) {
                if (!isAdded()) return;
                try {
                    // Trace: {"school":{"trialExpired":true},"subscription":false} for a
                    // non-super-admin gives blockNow true and shows the gate. If "school" is
                    // absent, trialExpired is false and the user is handed off.
                    JSONObject school = data.optJSONObject("school");
                    boolean trialExpired = (school != null)
                            ? school.optBoolean("trialExpired", false)
                            : false;
                    boolean hasSubscription = data.optBoolean("subscription", false);
                    // A super admin is never blocked, whatever the billing data says.
                    boolean blockNow = trialExpired && !hasSubscription && !session.isSuperAdmin();

                    if (getActivity() != null) {
                        final boolean blockFinal = blockNow;
                        getActivity().runOnUiThread(() -> {
                            if (blockFinal) {
                                displayGate(school);
                            } else {
                                handoffToDashboard();
                            }
                        });
                    }
                } catch (Exception e) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(self::handoffToDashboard);
                    }
                }
            }
        });
    }

    // ── UI helpers ───────────────────────────────────────────────────────────────

    private int dp(int d) {
        // Example: at density 1.5, dp(20) gives 30 px, and Math.round settles fractional results
        // such as dp(15) = 22.5, which becomes 23.
        return Math.round(d * getResources().getDisplayMetrics().density);
    }

    /**
     * Package-level static entry point that lets other classes trigger the handoff on a given
     * fragment instance.
     */
    static void finishHandoff(BillingGateFragment f) { f.handoffToDashboard(); }

    private void handoffToDashboard() {
        // The callback can arrive after the fragment has been removed, so this guard comes first.
        // The cast then assumes the host activity is MainActivity.
        if (!isAdded() || getActivity() == null) return;
        ((MainActivity) getActivity()).onLoginSuccess();
    }

    // ── Gate UI ──────────────────────────────────────────────────────────────────

    private void displayGate(@Nullable JSONObject school) {
        // Hides the status views and clears old content so the gate replaces them; retryCheck
        // undoes exactly these steps.
        loading.setVisibility(View.GONE);
        statusTitle.setVisibility(View.GONE);
        container.removeAllViews();
        
        // Let the host activity switch its UI for the gate
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showGateUI();
        }

        LinearLayout outer = new LinearLayout(requireContext());
        outer.setOrientation(LinearLayout.VERTICAL);

        // ── Hero header ────────────────────────────────────────────────────
        GradientDrawable heroBg = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR, new int[]{BLUE, INDIGO});
        heroBg.setCornerRadius(dp(18));

        LinearLayout hero = new LinearLayout(requireContext());
        hero.setOrientation(LinearLayout.VERTICAL);
        hero.setBackground(heroBg);
        hero.setPadding(dp(20), dp(22), dp(20), dp(22));

        TextView emoji = new TextView(requireContext());
        emoji.setText("💳");
        emoji.setTextSize(34);
        emoji.setGravity(Gravity.CENTER);
        hero.addView(emoji);

        TextView heroTitle = new TextView(requireContext());
        ViewHelper.applyText(heroTitle, "Subscription Expired", 22, null, Typeface.BOLD);
        heroTitle.setTextColor(0xFFFFFFFF);
        heroTitle.setGravity(Gravity.CENTER);
        heroTitle.setPadding(0, dp(8), 0, 0);
        hero.addView(heroTitle);

        // Both fields are optional. Empty strings fall back to "your school" and to the default
        // plan label below.
        String schoolName = (school != null) ? school.optString("name", "") : "";
        String planLabel  = (school != null) ? school.optString("planType", "") : "";

        TextView sub = new TextView(requireContext());
        sub.setText("The 14-day free trial for "
                + (schoolName.isEmpty() ? "your school" : schoolName) + " has ended.");
        sub.setTextSize(14);
        sub.setTextColor(0xFFE0E7FF);
        sub.setGravity(Gravity.CENTER);
        sub.setPadding(0, dp(6), 0, 0);
        hero.addView(sub);
        outer.addView(hero);

        // ── Action card ────────────────────────────────────────────────────
        LinearLayout card = UiKit.card(requireContext(), 16);
        card.setOrientation(LinearLayout.VERTICAL);

        TextView contact = new TextView(requireContext());
        ViewHelper.applyText(contact, "To continue using EduPortal, please renew your plan.", 16, null, Typeface.BOLD);
        contact.setTextColor(0xFF0F172A);
        card.addView(contact);

        // Example: "" or "starter" shows as "Starter Plan", while any other value such as
        // "premium" is shown exactly as received.
        String displayPlan = (planLabel.isEmpty() || "starter".equals(planLabel))
                ? "Starter Plan" : planLabel;

        TextView desc = new TextView(requireContext());
        desc.setText("Payments are securely collected online. Once the school admin completes "
                + "the payment, all features unlock instantly for every role.\n\nPlan: "
                + displayPlan + "\nPayment: UPI QR or online card/netbanking\nGST invoice generated automatically.");
        desc.setTextSize(14);
        desc.setTextColor(0xFF475569);
        desc.setLineSpacing(dp(3), 1f);
        desc.setPadding(0, dp(8), 0, dp(4));
        card.addView(desc);

        // Pay Now button
        payNow = new Button(requireContext());
        payNow.setText("Pay Now — Renew Subscription");
        payNow.setTextSize(15);
        payNow.setTypeface(null, Typeface.BOLD);
        payNow.setTextColor(0xFFFFFFFF);
        GradientDrawable payBg = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR, new int[]{BLUE, INDIGO});
        payBg.setCornerRadius(dp(14));
        payNow.setBackground(payBg);
        payNow.setPadding(0, dp(14), 0, dp(14));
        // The click handlers are method references whose View parameter is not used.
        payNow.setOnClickListener(this::openBilling);
        card.addView(payNow);

        // Retry
        retryBtn = new Button(requireContext());
        retryBtn.setText("Retry");
        retryBtn.setTextSize(14);
        retryBtn.setTextColor(BLUE);
        retryBtn.setBackgroundColor(0xFFFFFFFF);
        retryBtn.setOnClickListener(this::retryCheck);
        card.addView(retryBtn);

        outer.addView(card);
        container.addView(outer);

        // Update app header
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setTopBarTitle("Subscription");
        }
    }

    private void openBilling(View v) {
        openBillingWeb();
    }

    /**
     * Restores the loading state and clears the card before the new check, so a second block
     * result rebuilds the gate from scratch.
     */
    private void retryCheck(View v) {
        loading.setVisibility(View.VISIBLE);
        statusTitle.setVisibility(View.VISIBLE);
        statusTitle.setText("Checking subscription…");
        container.removeAllViews();
        checkSubscription();
    }

    private void openBillingWeb() {
        if (!isAdded()) return;
        String webBase = "https://www.school-portal.example/";
        // The tenant slug and the "/billing" path are joined onto the web base by UrlBuilder.
        String url = UrlBuilder.buildUrl(webBase, session.getTenantSlug(), "/billing");
        // startActivity throws if no app can handle the view intent. That case is caught here and
        // the user is told to pay in a browser.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(requireContext(),
                    "Open the billing page in your browser to pay.",
                    Toast.LENGTH_LONG).show();
        }
    }
}
