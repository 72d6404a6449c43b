/*
 * Builds a Super Admin security screen entirely in code and keeps it in step with three
 * authenticated endpoints under /api/auth. load fetches the 2FA status and passes it to render.
 * render rebuilds the content column and then starts separate requests for login history and
 * sessions, which add rows to their cards as each reply arrives. Setup, disable, recovery-code
 * regeneration and session sign-out each post to the server and, on success, call load again so
 * the whole screen is redrawn from fresh data. Every network callback first checks isAdded,
 * because a reply can arrive after the fragment has left its host.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Security & 2FA management for the Super Admin: set up, disable or regenerate recovery codes
 * for TOTP 2FA, view recent login activity and manage active sessions.
 */
public class SuperAdminSecurityFragment extends Fragment {

    private static final String TAG = "SuperAdminSecurity";

    /**
     * Created in onViewCreated before the first load. Every request reads its token, so load and
     * the posting methods depend on this being set first.
     */
    private SessionManager session;
    /**
     * Centered spinner shown while the 2FA status request is in flight. load and its callbacks
     * always toggle it opposite to content.
     */
    private ProgressBar loading;
    /**
     * Vertical column that render clears and refills on every load. The login history and session
     * cards live inside it and get their rows later, from their own callbacks.
     */
    private LinearLayout content;
    /**
     * Outer view returned to the host. A pull calls load, which rebuilds the whole screen rather
     * than only the part that changed.
     */
    private SwipeRefreshLayout swipeRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        // The tree is swipe layout, then scroll view, then a vertical root holding the spinner and
        // the hidden content column. fillViewport stretches the root to the screen height, so
        // short content still fills the scroll area.
        ScrollView scroll = new ScrollView(requireContext());
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF1F5F9);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);

        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.topMargin = dpToPx(60);
        loading.setLayoutParams(lp);
        root.addView(loading);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(16));
        // Starts hidden. load shows it only once the status request has answered, whether with
        // data or with an error.
        content.setVisibility(View.GONE);
        root.addView(content);

        scroll.addView(root);

        swipeRefresh = new SwipeRefreshLayout(requireContext(), null);
        swipeRefresh.setColorSchemeResources(R.color.primary);
        // A pull re-runs the full load. load switches the pull indicator off straight away and
        // shows the centered spinner instead.
        swipeRefresh.setOnRefreshListener(() -> load());
        swipeRefresh.addView(scroll);

        return swipeRefresh;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle saved) {
        super.onViewCreated(view, saved);
        // Must come before load, because load reads session.getToken() as soon as it runs.
        session = new SessionManager(requireContext());
        load();
    }

    /**
     * Order matters here: show the spinner, hide content and stop the pull indicator before the
     * GET, so that a repeated refresh never shows a stale screen during the request.
     */
    private void load() {
        loading.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        ApiClient.get("/api/auth/2fa", session.getToken(), null, new ApiClient.ApiCallback() {
            @Override public void onSuccess(JSONObject d) {
                // Callbacks can arrive after the fragment is detached, and requireContext would
                // then throw. This guard drops such a response.
                if (!isAdded()) return;
                loading.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                render(d);
            }
            @Override public void onError(String err) {
                if (!isAdded()) return;
                loading.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                // On error the whole column is replaced by a single message line, so a previously
                // rendered good screen is discarded too.
                content.removeAllViews();
                TextView tv = new TextView(requireContext());
                tv.setText("Failed to load security info: " + err);
                tv.setTextColor(0xFFDC2626);
                tv.setTextSize(13);
                tv.setPadding(dpToPx(8), dpToPx(12), dpToPx(8), 0);
                content.addView(tv);
            }
        });
    }

    // ── 2FA section ────────────────────────────────────────────────────────────

    private void render(JSONObject d) {
        // Clearing first keeps repeated loads from stacking duplicate cards. Each card below is
        // built fresh from d.
        content.removeAllViews();

        // ---- 2FA Status Card ----
        LinearLayout twoFaCard = makeCard();
        TextView title = new TextView(requireContext());
        title.setText("🔐 Two-Factor Authentication (2FA)");
        title.setTextSize(14);
        title.setTextColor(0xFF0F172A);
        title.setTypeface(null, Typeface.BOLD);
        twoFaCard.addView(title);

        // A missing key reads as disabled, so the card then offers setup rather than disable.
        boolean enabled = d.optBoolean("totpEnabled", false);

        TextView status = new TextView(requireContext());
        status.setText(enabled ? "Status: ENABLED" : "Status: DISABLED");
        status.setTextSize(12);
        status.setTypeface(null, Typeface.BOLD);
        status.setTextColor(enabled ? 0xFF16A34A : 0xFFF59E0B);
        status.setPadding(0, dpToPx(6), 0, 0);
        twoFaCard.addView(status);

        String ip = d.optString("lastLoginIp", "");
        String lastLogin = d.optString("lastLoginAt", "");
        // Read as a double and then cast, so a plain number or a number-like string both work, and
        // a missing or non-numeric value falls back to 0. For example, 3.0 becomes 3. Very large
        // values saturate at the int maximum under the Java cast rules.
        int failures = (int) d.optDouble("failedLoginCount", 0);
        String pwdChange = d.optString("lastPasswordChange", "");

        // Empty optional fields are left out entirely. The failure count is always shown, even
        // when it is 0.
        if (!ip.isEmpty()) addInfoRow(twoFaCard, "Last Login IP", ip);
        if (!lastLogin.isEmpty()) addInfoRow(twoFaCard, "Last Login", lastLogin);
        addInfoRow(twoFaCard, "Failed Login Attempts", String.valueOf(failures));
        // Also skips the literal text "null", which is what optString gives back for a JSON null.
        if (!pwdChange.isEmpty() && !"null".equalsIgnoreCase(pwdChange))
            addInfoRow(twoFaCard, "Last Password Change", pwdChange);

        TextView hint = new TextView(requireContext());
        hint.setText(enabled
                ? "Use an authenticator app (Google Authenticator / Authy) for 6-digit codes at login."
                : "Add a second layer of security. You'll need a 6-digit code from an authenticator app at login.");
        hint.setTextSize(11);
        hint.setTextColor(0xFF64748B);
        hint.setPadding(0, dpToPx(8), 0, 0);
        twoFaCard.addView(hint);

        LinearLayout btnRow = new LinearLayout(requireContext());
        btnRow.setOrientation(LinearLayout.HORIZONTAL);
        btnRow.setPadding(0, dpToPx(10), 0, 0);

        // Exactly one branch runs. The disabled state offers setup. The enabled state offers
        // disable and recovery-code regeneration, and both of those ask for a code first.
        if (!enabled) {
            TextView setupBtn = makePrimaryBtn("Set Up 2FA");
            // Width 0 with weight 1 splits the row evenly. With two buttons, each takes half of
            // the width left after the 6dp right margin on the first.
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, dpToPx(38), 1f);
            lp1.rightMargin = dpToPx(6);
            setupBtn.setLayoutParams(lp1);
            setupBtn.setOnClickListener(v -> startSetup());
            btnRow.addView(setupBtn);
        } else {
            TextView disableBtn = makeDangerBtn("Disable 2FA");
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, dpToPx(38), 1f);
            lp1.rightMargin = dpToPx(6);
            disableBtn.setLayoutParams(lp1);
            disableBtn.setOnClickListener(v -> confirmDisable());
            btnRow.addView(disableBtn);

            TextView regenBtn = makePrimaryBtn("New Recovery Codes");
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, dpToPx(38), 1f);
            regenBtn.setLayoutParams(lp2);
            regenBtn.setOnClickListener(v -> confirmRegenerate());
            btnRow.addView(regenBtn);
        }

        twoFaCard.addView(btnRow);
        content.addView(twoFaCard);

        // ---- Login History Card ----
        LinearLayout historyCard = makeCard();
        TextView histTitle = new TextView(requireContext());
        histTitle.setText("🕑 Login Activity");
        histTitle.setTextSize(14);
        histTitle.setTextColor(0xFF0F172A);
        histTitle.setTypeface(null, Typeface.BOLD);
        historyCard.addView(histTitle);
        // Each card is attached before its request starts, so its rows appear in place when the
        // reply comes. The card order is therefore fixed here, no matter which request finishes
        // first.
        content.addView(historyCard);
        loadLoginHistory(historyCard);

        // ---- Sessions Card ----
        LinearLayout sessCard = makeCard();
        TextView sessTitle = new TextView(requireContext());
        sessTitle.setText("📱 Active Sessions (max 3)");
        sessTitle.setTextSize(14);
        sessTitle.setTextColor(0xFF0F172A);
        sessTitle.setTypeface(null, Typeface.BOLD);
        sessCard.addView(sessTitle);
        content.addView(sessCard);
        loadSessions(sessCard);
    }

    /**
     * Adds up to eight events, in the order the server sends them, under the title already in
     * card. A missing or empty array adds one placeholder row. A failure part-way through the loop
     * keeps the rows already added and puts an error row after them.
     */
    private void loadLoginHistory(LinearLayout card) {
        ApiClient.get("/api/auth/login-history", session.getToken(), null, new ApiClient.ApiCallback() {
            @Override public void onSuccess(JSONObject d) {
                if (!isAdded()) return;
                try {
                    JSONArray events = d.optJSONArray("events");
                    if (events == null || events.length() == 0) {
                        addEmptyRow(card, "No login activity recorded");
                        return;
                    }
                    // Both limits apply. With 20 events, indexes 0 to 7 are shown and the rest are
                    // dropped. With 3 events, all 3 are shown.
                    for (int i = 0; i < events.length() && i < 8; i++)
                        addLoginRow(card, events.getJSONObject(i));
                } catch (Exception e) { addEmptyRow(card, "Could not load login history"); }
            }
            @Override public void onError(String err) {
                if (isAdded()) addEmptyRow(card, "Login history unavailable");
            }
        });
    }

    /**
     * Builds one row: a status badge on the left, then a line with IP and date, then an optional
     * line with browser and detail.
     */
    private void addLoginRow(LinearLayout card, JSONObject e) {
        String status = e.optString("status", "");
        // Reads the camelCase key first and falls back to the all-lowercase spelling. If both are
        // absent, the value is an empty string.
        String ip = e.optString("ipAddress", e.optString("ipaddress", ""));
        String ua = e.optString("userAgent", e.optString("useragent", ""));
        String date = e.optString("createdAt", e.optString("createdat", ""));
        String detail = e.optString("detail", "");

        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(0, dpToPx(6), 0, dpToPx(6));
        row.setGravity(Gravity.CENTER_VERTICAL);

        TextView badge = new TextView(requireContext());
        int badgeColor;
        String badgeText;
        // Status matching ignores case. Known values get fixed labels and colors. Any other status
        // is shown as received in the neutral color, and an empty status gives an empty badge.
        if ("SUCCESS".equalsIgnoreCase(status)) {
            badgeText = "SUCCESS"; badgeColor = 0xFF16A34A;
        } else if ("FAILED".equalsIgnoreCase(status)) {
            badgeText = "FAILED"; badgeColor = 0xFFDC2626;
        } else if ("PENDING_2FA".equalsIgnoreCase(status)) {
            badgeText = "2FA PENDING"; badgeColor = 0xFFF59E0B;
        } else if ("LOGOUT".equalsIgnoreCase(status)) {
            badgeText = "SIGN OUT"; badgeColor = 0xFF94A3B8;
        } else {
            badgeText = status; badgeColor = 0xFF94A3B8;
        }
        badge.setText(badgeText);
        badge.setTextSize(9);
        badge.setTypeface(null, Typeface.BOLD);
        badge.setTextColor(badgeColor);
        badge.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dpToPx(8));
        // Badge background: same hue as the text at ~10% opacity
        bg.setColor((badgeColor & 0x00FFFFFF) | 0x1A000000);
        badge.setBackground(bg);
        badge.setPadding(dpToPx(8), dpToPx(3), dpToPx(8), dpToPx(3));
        row.addView(badge);

        LinearLayout info = new LinearLayout(requireContext());
        info.setOrientation(LinearLayout.VERTICAL);
        info.setPadding(dpToPx(10), 0, 0, 0);
        info.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        TextView when = new TextView(requireContext());
        // With an empty ip and a date present, the text is "Unknown IP", the dot separator, then
        // the date. With an empty date, only the IP appears and no separator is added.
        when.setText((ip.isEmpty() ? "Unknown IP" : ip) + (date.isEmpty() ? "" : "  ·  " + date));
        when.setTextSize(12);
        when.setTextColor(0xFF334155);
        info.addView(when);

        String label = parseBrowser(ua);
        // The second line depends only on the browser being recognised. When parseBrowser returns
        // empty, detail is not shown either, even if the server sent one.
        if (!label.isEmpty()) {
            TextView dev = new TextView(requireContext());
            dev.setText(label + (detail.isEmpty() ? "" : "  ·  " + detail));
            dev.setTextSize(10);
            dev.setTextColor(0xFF94A3B8);
            info.addView(dev);
        }
        row.addView(info);
        card.addView(row);
    }

    /**
     * Shared placeholder used by both asynchronous cards for their empty, parse-error and
     * request-error states.
     */
    void addEmptyRow(LinearLayout card, String text) {
        TextView tv = new TextView(requireContext());
        tv.setText(text);
        tv.setTextSize(11);
        tv.setTextColor(0xFF94A3B8);
        tv.setPadding(0, dpToPx(6), 0, dpToPx(6));
        card.addView(tv);
    }

    /**
     * First step of enrollment. The POST with action setup returns a secret, an otpauth link and
     * recovery codes, and showSetupResult displays them. Nothing reloads here: only a successful
     * enableTwoFactor calls load, so the card stays at DISABLED until then.
     */
    private void startSetup() {
        try {
            JSONObject body = new JSONObject();
            body.put("action", "setup");
            ApiClient.post("/api/auth/2fa", body, session.getToken(), null,
                    new ApiClient.ApiCallback() {
                @Override public void onSuccess(JSONObject d) {
                    if (!isAdded()) return;
                    String secret = d.optString("secret", "");
                    String otpauth = d.optString("otpauthUrl", "");
                    JSONArray codes = d.optJSONArray("recoveryCodes");
                    showSetupResult(secret, otpauth, codes);
                }
                @Override public void onError(String err) {
                    if (isAdded())
                        Toast.makeText(requireContext(), "Setup failed: " + err, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // Reached only when building the request throws, for example the checked JSONException
            // from put. Server failures arrive in onError instead.
            Toast.makeText(requireContext(), "Setup failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Disable and regenerate share one dialog. The action string picks the request body and how
     * sendTwoFactorAction handles success.
     */
    private void confirmDisable() {
        showCodeDialog("Disable 2FA",
                "Enter your current 6-digit code or a recovery code to disable 2FA.",
                "disable");
    }

    private void confirmRegenerate() {
        showCodeDialog("Regenerate Recovery Codes",
                "Enter your current 6-digit code or a recovery code to generate new recovery codes.",
                "regenerate-codes");
    }

    /** Builds and shows a disable/regenerate dialog with a 6-digit code input. */
    private void showCodeDialog(String title, String message, String action) {
        LinearLayout v = new LinearLayout(requireContext());
        v.setOrientation(LinearLayout.VERTICAL);
        v.setPadding(dpToPx(20), dpToPx(12), dpToPx(20), dpToPx(4));

        TextView msg = new TextView(requireContext());
        msg.setText(message);
        msg.setTextSize(12);
        msg.setTextColor(0xFF334155);
        v.addView(msg);

        EditText codeInput = new EditText(requireContext());
        codeInput.setHint("6-digit code");
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setPadding(dpToPx(16), dpToPx(10), dpToPx(16), dpToPx(10));
        codeInput.setBackgroundResource(R.drawable.input_bg);
        codeInput.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        v.addView(codeInput);

        // The positive button gets an empty handler here only so that the button exists. Its real
        // listener is set after show.
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setView(v)
                .setNegativeButton("Cancel", (d, w) -> d.dismiss())
                .setPositiveButton("Submit", (d, w) -> { })
                .create();

        dialog.show();
        // Replace the positive button's handler so the dialog stays open on invalid input
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(ev -> onKeyedInputDialogConfirm(this, codeInput, dialog, action, ev));
    }

    /**
     * Posts the action together with the code. The body build can throw JSONException, which the
     * catch turns into a toast.
     */
    private void sendTwoFactorAction(String action, String code) {
        try {
            JSONObject body = new JSONObject();
            body.put("action", action);
            body.put("code", code);
            ApiClient.post("/api/auth/2fa", body, session.getToken(), null,
                    new ApiClient.ApiCallback() {
                @Override public void onSuccess(JSONObject d) {
                    if (!isAdded()) return;
                    // Success with "regenerate-codes" shows the codes that came back. Any other
                    // action is treated as a completed disable.
                    if ("regenerate-codes".equals(action)) {
                        JSONArray codes = d.optJSONArray("recoveryCodes");
                        showRecoveryCodes(codes);
                    } else {
                        Toast.makeText(requireContext(), "2FA disabled", Toast.LENGTH_LONG).show();
                    }
                    // The reload runs in both cases, so the card switches its buttons to match the
                    // new status. It does not close the codes dialog, which is not part of
                    // content.
                    load();
                }
                @Override public void onError(String err) {
                    if (isAdded())
                        Toast.makeText(requireContext(), "Failed: " + err, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            Toast.makeText(requireContext(), "Failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One dialog holds all three enrollment steps: the secret, the recovery codes and the code
     * input. Submitting it is what finally calls enableTwoFactor.
     */
    private void showSetupResult(String secret, String otpauth, JSONArray codes) {
        LinearLayout v = new LinearLayout(requireContext());
        v.setOrientation(LinearLayout.VERTICAL);
        v.setPadding(dpToPx(20), dpToPx(12), dpToPx(20), dpToPx(4));

        TextView step1 = new TextView(requireContext());
        step1.setText("1) Add to your authenticator app. Use this secret:");
        step1.setTextSize(12);
        step1.setTextColor(0xFF334155);
        v.addView(step1);

        TextView secretTv = new TextView(requireContext());
        secretTv.setText(secret);
        secretTv.setTextSize(14);
        secretTv.setTypeface(Typeface.MONOSPACE);
        secretTv.setTextColor(0xFF2563EB);
        secretTv.setPadding(0, dpToPx(4), 0, dpToPx(4));
        v.addView(secretTv);

        // The copy link is offered only when the server sent otpauthUrl. The secret line is always
        // shown, even if it is empty.
        if (!otpauth.isEmpty()) {
            TextView copyLink = new TextView(requireContext());
            copyLink.setText("Copy OTP auth link");
            copyLink.setTextSize(12);
            copyLink.setTextColor(0xFF059669);
            copyLink.setTypeface(null, Typeface.BOLD);
            copyLink.setPadding(0, dpToPx(2), 0, dpToPx(4));
            copyLink.setOnClickListener(i -> onSecurityActionClicked(this, otpauth, i));
            v.addView(copyLink);
        }

        TextView step2 = new TextView(requireContext());
        step2.setText("\n2) Save these 10 recovery codes (one-time use):");
        step2.setTextSize(12);
        step2.setTextColor(0xFF334155);
        v.addView(step2);

        // A missing array shows no list. Entries are numbered from 1, for example "1.  " followed
        // by the code, and an unreadable entry prints as empty.
        if (codes != null) {
            for (int i = 0; i < codes.length(); i++) {
                TextView codeTv = new TextView(requireContext());
                codeTv.setText((i + 1) + ".  " + codes.optString(i, ""));
                codeTv.setTextSize(12);
                codeTv.setTypeface(Typeface.MONOSPACE);
                codeTv.setTextColor(0xFF0F172A);
                v.addView(codeTv);
            }
        }

        TextView step3 = new TextView(requireContext());
        step3.setText("\n3) Enter the current 6-digit code from your app to enable.");
        step3.setTextSize(12);
        step3.setTextColor(0xFF334155);
        v.addView(step3);

        EditText codeInput = new EditText(requireContext());
        codeInput.setHint("6-digit code");
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setPadding(dpToPx(16), dpToPx(10), dpToPx(16), dpToPx(10));
        codeInput.setBackgroundResource(R.drawable.input_bg);
        codeInput.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        v.addView(codeInput);

        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle("Set Up 2FA")
                .setView(v)
                .setNegativeButton("Cancel", (d, w) -> d.dismiss())
                .setPositiveButton("Enable 2FA", (d, w) -> { })
                .create();

        dialog.show();
        // Replace the positive button's handler so the dialog stays open on invalid input
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(ev -> onInputDialogConfirm(this, codeInput, dialog, ev));
    }

    /**
     * Final enrollment step: posts action enable with the code. Success shows a toast and reloads,
     * so the card then reads ENABLED. Failure only shows a toast, and the user must tap Set Up 2FA
     * again, which sends a new setup request.
     */
    private void enableTwoFactor(String code) {
        try {
            JSONObject body = new JSONObject();
            body.put("action", "enable");
            body.put("code", code);
            ApiClient.post("/api/auth/2fa", body, session.getToken(), null,
                    new ApiClient.ApiCallback() {
                @Override public void onSuccess(JSONObject d) {
                    if (!isAdded()) return;
                    Toast.makeText(requireContext(), "2FA enabled successfully!", Toast.LENGTH_LONG).show();
                    load();
                }
                @Override public void onError(String err) {
                    if (isAdded())
                        Toast.makeText(requireContext(), "Enable failed: " + err, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            Toast.makeText(requireContext(), "Enable failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Read-only dialog listing the codes returned by regeneration. A null array shows only the
     * heading.
     */
    private void showRecoveryCodes(JSONArray codes) {
        LinearLayout v = new LinearLayout(requireContext());
        v.setOrientation(LinearLayout.VERTICAL);
        v.setPadding(dpToPx(20), dpToPx(12), dpToPx(20), dpToPx(4));

        TextView tv = new TextView(requireContext());
        tv.setText("Your new recovery codes (save them somewhere safe):");
        tv.setTextSize(13);
        tv.setTextColor(0xFF0F172A);
        tv.setTypeface(null, Typeface.BOLD);
        v.addView(tv);

        if (codes != null) {
            for (int i = 0; i < codes.length(); i++) {
                TextView codeTv = new TextView(requireContext());
                codeTv.setText((i + 1) + ".  " + codes.optString(i, ""));
                codeTv.setTextSize(13);
                codeTv.setTypeface(Typeface.MONOSPACE);
                codeTv.setTextColor(0xFF2563EB);
                v.addView(codeTv);
            }
        }

        new AlertDialog.Builder(requireContext())
                .setTitle("Recovery Codes")
                .setView(v)
                .setPositiveButton("OK", (d, w) -> d.dismiss())
                .show();
    }

    // ── Sessions ──────────────────────────────────────────────────────────────

    private void loadSessions(LinearLayout card) {
        // Adds one row per session in server order. A missing or empty array adds one placeholder
        // row instead. A parse error keeps any rows already added and appends an error row.
        ApiClient.get("/api/auth/sessions", session.getToken(), null, new ApiClient.ApiCallback() {
            @Override public void onSuccess(JSONObject d) {
                if (!isAdded()) return;
                try {
                    JSONArray sessions = d.optJSONArray("sessions");
                    if (sessions == null || sessions.length() == 0) {
                        addEmptyRow(card, "No active sessions");
                        return;
                    }
                    for (int i = 0; i < sessions.length(); i++) {
                        addSessionRow(card, sessions.getJSONObject(i));
                    }
                    // The sign-out-all link appears only when there is more than one session. With
                    // 3 sessions it is shown; with 1 it is not.
                    if (sessions.length() > 1) {
                        TextView revokeAll = new TextView(requireContext());
                        revokeAll.setText("Sign out all other devices");
                        revokeAll.setTextSize(12);
                        revokeAll.setTextColor(0xFFDC2626);
                        revokeAll.setTypeface(null, Typeface.BOLD);
                        revokeAll.setPadding(0, dpToPx(8), 0, 0);
                        revokeAll.setOnClickListener(v -> confirmRevokeAll());
                        card.addView(revokeAll);
                    }
                } catch (Exception e) { addEmptyRow(card, "Could not load sessions"); }
            }
            @Override public void onError(String err) {
                if (isAdded()) addEmptyRow(card, "Sessions unavailable");
            }
        });
    }

    /**
     * Label comes from the user agent, with "Device" as the fallback and a marker on the current
     * session. The detail line joins IP, creation time and last activity.
     */
    void addSessionRow(LinearLayout card, JSONObject s) {
        String id = s.optString("id", "");
        String ua = s.optString("userAgent", s.optString("useragent", ""));
        String ip = s.optString("ipAddress", s.optString("ipaddress", ""));
        String created = s.optString("createdAt", s.optString("createdat", ""));
        String lastActive = s.optString("lastActiveAt", s.optString("lastactiveat", ""));
        // A missing isCurrent counts as another device, so that row gets a Sign out link.
        boolean current = s.optBoolean("isCurrent", false);

        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(0, dpToPx(6), 0, dpToPx(6));
        row.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout info = new LinearLayout(requireContext());
        info.setOrientation(LinearLayout.VERTICAL);
        info.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        TextView name = new TextView(requireContext());
        String label = parseBrowser(ua);
        if (label.isEmpty()) label = "Device";
        if (current) label += "  (This device)";
        name.setText(label);
        name.setTextSize(12);
        name.setTextColor(current ? 0xFF16A34A : 0xFF334155);
        name.setTypeface(null, Typeface.BOLD);
        info.addView(name);

        StringBuilder detail = new StringBuilder();
        if (!ip.isEmpty()) detail.append(ip);
        // A separator is added only when something already comes before it. With an empty ip but
        // created and lastActive present, the line is created, the separator, then "last active "
        // and the value.
        if (!created.isEmpty()) detail.append(detail.length() > 0 ? "  ·  " : "").append(created);
        if (!lastActive.isEmpty() && !"null".equalsIgnoreCase(lastActive))
            detail.append(detail.length() > 0 ? "  ·  " : "").append("last active ").append(lastActive);
        if (detail.length() > 0) {
            TextView det = new TextView(requireContext());
            det.setText(detail.toString());
            det.setTextSize(10);
            det.setTextColor(0xFF94A3B8);
            info.addView(det);
        }
        row.addView(info);

        // The current device gets no Sign out link, so this screen never ends its own session one
        // row at a time.
        if (!current) {
            TextView revokeBtn = new TextView(requireContext());
            revokeBtn.setText("Sign out");
            revokeBtn.setTextSize(12);
            revokeBtn.setTextColor(0xFFDC2626);
            revokeBtn.setTypeface(null, Typeface.BOLD);
            revokeBtn.setPadding(dpToPx(10), dpToPx(4), dpToPx(4), dpToPx(4));
            // Each row captures its own id. It is empty when the server left it out, and it is
            // sent as it is.
            revokeBtn.setOnClickListener(v -> confirmRevoke(id));
            row.addView(revokeBtn);
        }
        card.addView(row);
    }

    /**
     * Asks for confirmation before revokeSession is called for a single session. Cancel does
     * nothing.
     */
    private void confirmRevoke(String sessionId) {
        new AlertDialog.Builder(requireContext())
                .setTitle("Sign out this device?")
                .setMessage("This will immediately end the session on that device.")
                .setNegativeButton("Cancel", (d, w) -> d.dismiss())
                .setPositiveButton("Sign Out", (d, w) -> revokeSession(sessionId, false))
                .show();
    }

    private void confirmRevokeAll() {
        new AlertDialog.Builder(requireContext())
                .setTitle("Sign out all other devices?")
                .setMessage("This will end every session except this device.")
                .setNegativeButton("Cancel", (d, w) -> d.dismiss())
                .setPositiveButton("Sign Out All", (d, w) -> revokeSession("", true))
                .show();
    }

    /**
     * Builds either {"all": true} or {"sessionId": id}, never both. Success shows a toast and
     * reloads, so revoked rows disappear once the fresh list arrives.
     */
    private void revokeSession(String sessionId, boolean all) {
        try {
            JSONObject body = new JSONObject();
            if (all) body.put("all", true); else body.put("sessionId", sessionId);
            ApiClient.post("/api/auth/sessions", body, session.getToken(), null,
                    new ApiClient.ApiCallback() {
                @Override public void onSuccess(JSONObject d) {
                    if (!isAdded()) return;
                    Toast.makeText(requireContext(), all ? "All other sessions revoked" : "Session revoked",
                            Toast.LENGTH_SHORT).show();
                    load();
                }
                @Override public void onError(String err) {
                    if (isAdded()) Toast.makeText(requireContext(), "Failed: " + err, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            Toast.makeText(requireContext(), "Failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns a user agent into a rough label using substring checks in a fixed order. The order
     * matters because real agents contain several tokens: a string with both "chrome" and "safari"
     * returns Chrome, and one with "edg" returns Edge before chrome is tested. Null, empty or
     * unmatched input gives "", and each caller chooses its own fallback.
     */
    private String parseBrowser(String ua) {
        if (ua == null || ua.isEmpty()) return "";
        String lower = ua.toLowerCase();
        // okhttp is tested first, so a string that also contains "android" still gets the "Android
        // App" label.
        if (lower.contains("okhttp")) return "Android App";
        if (lower.contains("android")) return "Android";
        if (lower.contains("edg")) return "Edge";
        if (lower.contains("chrome")) return "Chrome";
        if (lower.contains("firefox")) return "Firefox";
        if (lower.contains("safari")) return "Safari";
        return "";
    }

    /**
     * Shows a muted key label and its value side by side. Callers decide beforehand whether a row
     * is worth adding.
     */
    private void addInfoRow(LinearLayout card, String k, String v) {
        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(0, dpToPx(4), 0, 0);
        TextView key = new TextView(requireContext());
        key.setText(k + ": ");
        key.setTextSize(12);
        key.setTextColor(0xFF94A3B8);
        row.addView(key);
        TextView val = new TextView(requireContext());
        val.setText(v);
        val.setTextSize(12);
        val.setTextColor(0xFF334155);
        row.addView(val);
        card.addView(row);
    }

    /**
     * Returns an empty card at full width with a 10dp bottom margin, so stacked cards stay spaced
     * apart. Callers add the title and rows.
     */
    private LinearLayout makeCard() {
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.card_bg);
        card.setPadding(dpToPx(16), dpToPx(14), dpToPx(16), dpToPx(14));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dpToPx(10);
        card.setLayoutParams(lp);
        return card;
    }

    /**
     * Filled button built from a TextView. Callers set width, weight and click handling.
     */
    private TextView makePrimaryBtn(String text) {
        TextView btn = new TextView(requireContext());
        btn.setText(text);
        btn.setTextSize(12);
        btn.setTypeface(null, Typeface.BOLD);
        btn.setGravity(Gravity.CENTER);
        btn.setTextColor(0xFFFFFFFF);
        btn.setBackgroundResource(R.drawable.btn_primary_small);
        return btn;
    }

    /**
     * Outlined counterpart to makePrimaryBtn, used for the disable action.
     */
    private TextView makeDangerBtn(String text) {
        TextView btn = new TextView(requireContext());
        btn.setText(text);
        btn.setTextSize(12);
        btn.setTypeface(null, Typeface.BOLD);
        btn.setGravity(Gravity.CENTER);
        btn.setTextColor(0xFFDC2626);
        btn.setBackgroundResource(R.drawable.btn_outline_red);
        return btn;
    }

    /**
     * Multiplies by the display density and truncates toward zero. For example, 16dp at density
     * 2.625 gives 42.0, so 42; 3dp at density 1.5 gives 4.5, so 4.
     */
    int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    // Static forms for the refresh, click and dialog glue.
    static void onRefreshRequested(SuperAdminSecurityFragment f) { f.load(); }
    static void onPrimaryActionClick(SuperAdminSecurityFragment f, View v) { f.startSetup(); }
    static void onSecondaryActionClick(SuperAdminSecurityFragment f, View v) { f.confirmDisable(); }
    static void onTertiaryActionClick(SuperAdminSecurityFragment f, View v) { f.confirmRegenerate(); }
    static void onSecurityItemClicked(SuperAdminSecurityFragment f, String sessionId, View v) { f.confirmRevoke(sessionId); }
    static void onSecurityDialogClick(SuperAdminSecurityFragment f, DialogInterface d, int w) { f.revokeSession("", true); }
    static void confirmRevokeAll(SuperAdminSecurityFragment f) { f.confirmRevokeAll(); }

    /** The copy-otpauth click: key is the otpauth link. */
    static void onSecurityActionClicked(SuperAdminSecurityFragment f, String otpauth, View v) {
        ClipboardManager cm = (ClipboardManager) f.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts the link on the system clipboard under the label "otpauth", then confirms
        // with a short toast.
        cm.setPrimaryClip(ClipData.newPlainText("otpauth", otpauth));
        Toast.makeText(f.requireContext(), "OTP auth link copied!", Toast.LENGTH_SHORT).show();
    }

    static void onDialogOk(DialogInterface d, int w) { d.dismiss(); }
    static void onDialogCancel(DialogInterface d, int w) { d.dismiss(); }
    static void onDialogClose(DialogInterface d, int w) { d.dismiss(); }
    static void onDialogDismiss(DialogInterface d, int w) { d.dismiss(); }
    static void onDialogNegative(DialogInterface d, int w) { d.dismiss(); }
    static void onDialogPositive(DialogInterface d, int w) { }
    static void onDialogNeutral(DialogInterface d, int w) { }

    /** Setup dialog's Enable 2FA button. */
    static void onInputDialogConfirm(SuperAdminSecurityFragment f, EditText codeInput, AlertDialog dialog, View v) {
        String typed = codeInput.getText().toString().trim();
        if (typed.length() < 6) {
            codeInput.setError("Enter the 6-digit code");
            return;
        }
        dialog.dismiss();
        f.enableTwoFactor(typed);
    }

    /** Code dialog's Submit button for disable and regenerate. */
    static void onKeyedInputDialogConfirm(SuperAdminSecurityFragment f, EditText codeInput, AlertDialog dialog, String action, View v) {
        String typed = codeInput.getText().toString().trim();
        // Only length is checked. After trimming, six or more characters pass, so "12345" gets
        // an inline error while any longer entry is sent on and the server decides whether it
        // is valid.
        if (typed.length() < 6) {
            codeInput.setError("Enter a valid code");
            return;
        }
        dialog.dismiss();
        f.sendTwoFactorAction(action, typed);
    }
}
