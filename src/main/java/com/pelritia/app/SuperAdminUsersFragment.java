/*
 * Builds, entirely in code, a screen that lists the users returned by the admin users endpoint,
 * with four count cards, a search box and per-user action buttons. loadUsers fetches the list,
 * stores it in allUsers and rebuilds the content column. filterUsers rebuilds the same column from
 * allUsers on each search edit, without another request. Card buttons open a profile dialog, a
 * password reset dialog or an activate/deactivate confirmation, and the requests these send use
 * callbacks SuperAdminUsersFragment$3 and $4, which reload the list on success. The session must
 * exist before any request, so the first load waits for onViewCreated.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FILE: SuperAdminUsersFragment.java
 * MODULE: Super Admin User Management
 *
 * FEATURES:
 *   - View all users across ALL tenants (schools)
 *   - Stats: Total users, Admins, Teachers, Active
 *   - Search by name, email, role
 *   - User profile: name, email, phone, role, school, join date, status
 *   - Activate / Deactivate user accounts
 *   - Reset user passwords
 */
public class SuperAdminUsersFragment extends Fragment {

    private static final String TAG = "SuperAdminUsers";

    /**
     * Created in onViewCreated; every request reads its token, so no request may start before
     * then.
     */
    private SessionManager session;
    /**
     * Column that loadUsers and filterUsers clear and refill with the stat rows, the list header
     * and either the user cards or an empty-state message.
     */
    private LinearLayout content;
    private ProgressBar loading;
    private EditText searchInput;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Last successfully loaded users, in server order. A successful load replaces it and a failed
     * one leaves it unchanged, so searching after a connection error still filters the previous
     * list; before the first load it is empty.
     */
    private ArrayList<JSONObject> allUsers = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This scroll view is wrapped in a SwipeRefreshLayout below, and that layout becomes the
        // fragment's root view.
        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(0xFFF1F5F9);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);

        // Search bar
        LinearLayout searchBar = new LinearLayout(requireContext());
        searchBar.setOrientation(LinearLayout.HORIZONTAL);
        searchBar.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(12));
        searchBar.setBackgroundColor(0xFFFFFFFF);

        searchInput = new EditText(requireContext());
        searchInput.setHint("Search by name, email or role...");
        searchInput.setTextSize(14);
        searchInput.setPadding(dpToPx(16), dpToPx(10), dpToPx(16), dpToPx(10));
        searchInput.setBackgroundResource(R.drawable.input_bg);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, used this way throughout the file.
        LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(-1, -2);
        searchInput.setLayoutParams(searchParams);
        searchBar.addView(searchInput);

        root.addView(searchBar);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Every edit, including each typed character, rebuilds the whole content column
            // through filterUsers using the full current text.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterUsers(s.toString());
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        // Loading
        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.gravity = android.view.Gravity.CENTER; lp.topMargin = dpToPx(60);
        loading.setLayoutParams(lp);
        root.addView(loading);

        // Content
        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(16));
        // Hidden until a load finishes so that only the spinner shows at first; both load
        // callbacks make it visible again.
        content.setVisibility(View.GONE);
        root.addView(content);

        scrollView.addView(root);
        swipeRefresh = new SwipeRefreshLayout(requireContext());
        swipeRefresh.setColorSchemeResources(R.color.primary);
        // A pull starts loadUsers, whose callbacks call setRefreshing(false) to stop the refresh
        // indicator.
        swipeRefresh.setOnRefreshListener(this::loadUsers);
        swipeRefresh.addView(scrollView);
        return swipeRefresh;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before loadUsers, which passes the session token to the request.
        session = new SessionManager(requireContext());
        loadUsers();
    }

    // =============================================================
    // LOAD USERS
    // =============================================================
    void loadUsers() {
        // The spinner shows and the content hides until a callback answers; swipe refreshes do the
        // same.
        loading.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);

        ApiClient.get("/api/v1/admin/users", session.getToken(), null, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The reply may arrive after the fragment is detached, when requireContext would
                // throw, so it is dropped.
                if (!isAdded()) return;
                loading.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                // Views from the previous load are cleared here. The onError branch clears them
                // too, so a failed refresh shows only "Connection error".
                content.removeAllViews();
                swipeRefresh.setRefreshing(false);

                try {
                    JSONArray users = response.optJSONArray("users");
                    // A response without a users array is treated as an empty list, which ends in
                    // the "No users found" message.
                    if (users == null) users = new JSONArray();

                    // Stats summary
                    int total = users.length();
                    // Counts for the cards: admins include both SUPER_ADMIN and SCHOOL_ADMIN, and
                    // a user without an isActive field counts as active. For example, roles
                    // SCHOOL_ADMIN, TEACHER and STUDENT with the student inactive give Total 3,
                    // Admins 1, Teachers 1, Active 2.
                    int admins = 0, teachers = 0, active = 0;
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject u = users.getJSONObject(i);
                        String role = u.optString("role", "");
                        if ("SUPER_ADMIN".equals(role) || "SCHOOL_ADMIN".equals(role)) admins++;
                        if ("TEACHER".equals(role)) teachers++;
                        if (u.optBoolean("isActive", true)) active++;
                    }

                    // addStatRow appends to content, so this call order puts the Total/Admins row
                    // above the Teachers/Active row.
                    LinearLayout statsCard1 = makeStatCard("Total", String.valueOf(total), 0xFF2563EB);
                    LinearLayout statsCard2 = makeStatCard("Admins", String.valueOf(admins), 0xFF7C3AED);
                    addStatRow(statsCard1, statsCard2);

                    LinearLayout statsCard3 = makeStatCard("Teachers", String.valueOf(teachers), 0xFF059669);
                    LinearLayout statsCard4 = makeStatCard("Active", String.valueOf(active), 0xFF22C55E);
                    addStatRow(statsCard3, statsCard4);

                    // User list
                    allUsers.clear();
                    // The list built here is not narrowed by text already in the search box;
                    // filtering applies only when the search text changes again.
                    for (int i = 0; i < users.length(); i++) allUsers.add(users.getJSONObject(i));

                    TextView tvListHeader = new TextView(requireContext());
                    tvListHeader.setText("All Users (" + total + ")");
                    tvListHeader.setTextSize(16);
                    tvListHeader.setTextColor(0xFF0F172A);
                    tvListHeader.setTypeface(null, Typeface.BOLD);
                    LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(-2, -2);
                    hlp.bottomMargin = dpToPx(10);
                    tvListHeader.setLayoutParams(hlp);
                    content.addView(tvListHeader);

                    for (JSONObject user : allUsers) {
                        content.addView(makeUserCard(user));
                    }

                    if (allUsers.isEmpty()) {
                        content.addView(makeEmptyState("No users found"));
                    }
                } catch (Exception e) {
                    // A users element that is not an object makes getJSONObject throw and stops
                    // the build; any views added before it stay above this message.
                    content.addView(makeEmptyState("Failed to load users"));
                }
            }
            @Override public void onError(String message) {
                if (!isAdded()) return;
                loading.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
                content.removeAllViews();
                content.addView(makeEmptyState("Connection error"));
            }
        });
    }

    // =============================================================
    // UI HELPERS
    // =============================================================
    private TextView makeEmptyState(String msg) {
        // A centered grey message placed 60dp down, used for the empty, no-match and error states.
        TextView tv = new TextView(requireContext());
        tv.setText(msg); tv.setTextSize(14); tv.setTextColor(0xFF94A3B8);
        tv.setGravity(android.view.Gravity.CENTER); tv.setPadding(0, dpToPx(60), 0, 0);
        return tv;
    }

    /**
     * Returns the label wrapped in a vertical LinearLayout. The label itself carries the click
     * listener, a transparent fill and a 1dp outline in the given color.
     */
    private LinearLayout makeOutlinedButton(String label, int color, View.OnClickListener listener) {
        TextView tv = new TextView(requireContext());
        tv.setText(label); tv.setTextSize(11); tv.setTextColor(color);
        tv.setTypeface(null, Typeface.BOLD); tv.setPadding(dpToPx(10), dpToPx(6), dpToPx(10), dpToPx(6));
        GradientDrawable bg = new GradientDrawable(); bg.setCornerRadius(dpToPx(6)); bg.setStroke(dpToPx(1), color); bg.setColor(0x00000000);
        tv.setBackground(bg); tv.setClickable(true); tv.setFocusable(true);
        tv.setOnClickListener(listener);
        LinearLayout wrapper = new LinearLayout(requireContext()); wrapper.setOrientation(LinearLayout.VERTICAL); wrapper.addView(tv); return wrapper;
    }

    /**
     * Value above label, with the value drawn in the given color; the card has no layout params
     * until addStatRow sets them.
     */
    private LinearLayout makeStatCard(String label, String value, int color) {
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.card_bg);
        card.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
        TextView tvVal = new TextView(requireContext()); tvVal.setText(value);
        tvVal.setTextSize(20); tvVal.setTextColor(color); tvVal.setTypeface(null, Typeface.BOLD);
        card.addView(tvVal);
        TextView tvLabel = new TextView(requireContext()); tvLabel.setText(label);
        tvLabel.setTextSize(12); tvLabel.setTextColor(0xFF64748B);
        card.addView(tvLabel);
        return card;
    }

    private void addStatRow(LinearLayout card1, LinearLayout card2) {
        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(-1, -2);
        rowLp.bottomMargin = dpToPx(10);
        row.setLayoutParams(rowLp);
        // Both cards get width 0 and weight 1, so they split the row evenly; the 6dp margin on
        // each side gives a 12dp gap between them.
        LinearLayout.LayoutParams c1lp = new LinearLayout.LayoutParams(0, -2, 1);
        c1lp.rightMargin = dpToPx(6); card1.setLayoutParams(c1lp);
        LinearLayout.LayoutParams c2lp = new LinearLayout.LayoutParams(0, -2, 1);
        c2lp.leftMargin = dpToPx(6); card2.setLayoutParams(c2lp);
        row.addView(card1); row.addView(card2);
        content.addView(row);
    }

    private LinearLayout makeUserCard(JSONObject user) {
        // Missing fields fall back to empty strings, except role, which falls back to UNKNOWN, and
        // isActive, which falls back to true.
        String firstName = user.optString("firstName", "");
        String lastName = user.optString("lastName", "");
        String trimmedName = (firstName + " " + lastName).trim();
        // A user with no first or last name is shown as Unknown, so the avatar below never gets an
        // empty string.
        String name = trimmedName.isEmpty() ? "Unknown" : trimmedName;
        String email = user.optString("email", "");
        String role = user.optString("role", "UNKNOWN");
        // Uses schoolName when present, otherwise tenantName, otherwise empty; an empty value
        // leaves out the school line.
        String schoolName = user.optString("schoolName", user.optString("tenantName", ""));
        boolean isActive = user.optBoolean("isActive", true);
        String userId = user.optString("id", "");

        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.card_bg);
        card.setPadding(dpToPx(14), dpToPx(14), dpToPx(14), dpToPx(14));
        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(-1, -2);
        cp.bottomMargin = dpToPx(10); card.setLayoutParams(cp);

        // Header: Avatar + Name + Status + Role
        LinearLayout headerRow = new LinearLayout(requireContext());
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setGravity(android.view.Gravity.CENTER_VERTICAL);

        // Avatar
        TextView tvAvatar = new TextView(requireContext());
        // Avatar text is the first two characters of the display name, uppercased: "Ana Li" gives
        // "AN", a one-letter name stays one letter, and Unknown gives "UN".
        tvAvatar.setText(name.length() >= 2 ? name.substring(0, 2).toUpperCase() : name.toUpperCase());
        tvAvatar.setTextSize(13); tvAvatar.setTextColor(0xFFFFFFFF);
        tvAvatar.setGravity(android.view.Gravity.CENTER);
        GradientDrawable avatarBg = new GradientDrawable(); avatarBg.setShape(GradientDrawable.OVAL);
        // Filled with getRoleColor, the same color the role badge uses, so avatar and badge match
        // for each role.
        avatarBg.setColor(getRoleColor(role)); tvAvatar.setBackground(avatarBg);
        LinearLayout.LayoutParams avp = new LinearLayout.LayoutParams(dpToPx(40), dpToPx(40));
        avp.rightMargin = dpToPx(12); tvAvatar.setLayoutParams(avp);
        headerRow.addView(tvAvatar);

        // Info
        LinearLayout infoCol = new LinearLayout(requireContext());
        infoCol.setOrientation(LinearLayout.VERTICAL);
        infoCol.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));

        LinearLayout nameRow = new LinearLayout(requireContext());
        nameRow.setOrientation(LinearLayout.HORIZONTAL); nameRow.setGravity(android.view.Gravity.CENTER_VERTICAL);
        TextView tvName = new TextView(requireContext()); tvName.setText(name);
        tvName.setTextSize(14); tvName.setTextColor(0xFF0F172A); tvName.setTypeface(null, Typeface.BOLD);
        nameRow.addView(tvName);

        View statusDot = new View(requireContext());
        GradientDrawable dotBg = new GradientDrawable(); dotBg.setShape(GradientDrawable.OVAL);
        // Green dot for an active user, grey for an inactive one.
        dotBg.setColor(isActive ? 0xFF22C55E : 0xFF94A3B8); statusDot.setBackground(dotBg);
        LinearLayout.LayoutParams dplp = new LinearLayout.LayoutParams(dpToPx(7), dpToPx(7));
        dplp.leftMargin = dpToPx(8); statusDot.setLayoutParams(dplp);
        nameRow.addView(statusDot);
        infoCol.addView(nameRow);

        TextView tvEmail = new TextView(requireContext()); tvEmail.setText(email);
        tvEmail.setTextSize(12); tvEmail.setTextColor(0xFF64748B);
        infoCol.addView(tvEmail);

        if (!schoolName.isEmpty()) {
            TextView tvSchool = new TextView(requireContext()); tvSchool.setText(schoolName);
            tvSchool.setTextSize(11); tvSchool.setTextColor(0xFF94A3B8);
            infoCol.addView(tvSchool);
        }
        headerRow.addView(infoCol);

        // Role badge
        TextView tvRole = new TextView(requireContext()); tvRole.setText(formatRole(role));
        tvRole.setTextSize(9); tvRole.setTextColor(0xFFFFFFFF); tvRole.setTypeface(null, Typeface.BOLD);
        tvRole.setPadding(dpToPx(8), dpToPx(4), dpToPx(8), dpToPx(4));
        GradientDrawable roleBg = new GradientDrawable(); roleBg.setCornerRadius(dpToPx(10)); roleBg.setColor(getRoleColor(role));
        tvRole.setBackground(roleBg);
        headerRow.addView(tvRole);
        card.addView(headerRow);

        // Divider
        View div = new View(requireContext()); div.setBackgroundColor(0xFFE2E8F0);
        // A height of 1 is one pixel, because it is not converted through dpToPx.
        LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(-1, 1);
        dlp.topMargin = dpToPx(10); dlp.bottomMargin = dpToPx(8); div.setLayoutParams(dlp);
        card.addView(div);

        // Actions: View Profile, Reset Password, Activate/Deactivate
        LinearLayout actionsRow = new LinearLayout(requireContext());
        // Each button's lambda captures this card's user object, id and name, so every card acts
        // on its own user.
        actionsRow.setOrientation(LinearLayout.HORIZONTAL);
        actionsRow.setGravity(android.view.Gravity.END | android.view.Gravity.CENTER_VERTICAL);

        // View Profile
        LinearLayout viewProfileBtn = makeOutlinedButton("View Profile", 0xFF2563EB, v -> showUserProfile(user));
        actionsRow.addView(viewProfileBtn);

        View spacer1 = new View(requireContext());
        spacer1.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(6), dpToPx(1)));
        actionsRow.addView(spacer1);

        // Reset Password (not for super admins)
        if (!"SUPER_ADMIN".equals(role)) {
            // The spacer after this button is left out together with it for super admins, which
            // keeps a single 6dp gap before the status button.
            LinearLayout resetBtn = makeOutlinedButton("Reset PW", 0xFFF59E0B, v -> showResetPasswordDialog(userId, name));
            actionsRow.addView(resetBtn);

            View spacer2 = new View(requireContext());
            spacer2.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(6), dpToPx(1)));
            actionsRow.addView(spacer2);
        }

        // Activate/Deactivate
        LinearLayout statusBtn = makeOutlinedButton(
                isActive ? "Deactivate" : "Activate",
                isActive ? 0xFFEF4444 : 0xFF22C55E,
                v -> {
                    // isActive is the value from when the card was built, so the button changes
                    // only after the list is reloaded.
                    if (isActive) {
                        showDeactivateDialog(userId, name);
                    } else {
                        // Activation only asks for confirmation and passes an empty reason, while
                        // deactivation goes through a dialog that asks for one.
                        new AlertDialog.Builder(requireContext()).setTitle("Activate User")
                                .setMessage("Activate \"" + name + "\"?")
                                .setPositiveButton("Activate", (d, w) -> toggleUserStatus(userId, "activate", ""))
                                .setNegativeButton("Cancel", null).show();
                    }
                });
        actionsRow.addView(statusBtn);

        card.addView(actionsRow);
        return card;
    }

    // =============================================================
    // RESET PASSWORD
    // =============================================================
    private void showResetPasswordDialog(String userId, String name) {
        LinearLayout dl = new LinearLayout(requireContext());
        dl.setOrientation(LinearLayout.VERTICAL);
        dl.setPadding(dpToPx(20), dpToPx(12), dpToPx(20), dpToPx(4));

        TextView tvLabel = new TextView(requireContext());
        tvLabel.setText("New Password for \"" + name + "\":");
        tvLabel.setTextSize(13); tvLabel.setTextColor(0xFF0F172A); tvLabel.setTypeface(null, Typeface.BOLD);
        LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(-2, -2);
        labelLp.bottomMargin = dpToPx(8); tvLabel.setLayoutParams(labelLp);
        dl.addView(tvLabel);

        // No input type is set on this field; confirmResetPassword checks the length when Reset is
        // tapped.
        EditText etPassword = new EditText(requireContext());
        etPassword.setHint("Min 6 characters (e.g. SCH001_teacher_pass)");
        etPassword.setMinLines(1); etPassword.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
        etPassword.setBackgroundResource(R.drawable.input_bg); etPassword.setTextSize(14);
        dl.addView(etPassword);

        // The Reset button hands the field to confirmResetPassword, which trims and checks the
        // text before any request is made.
        new AlertDialog.Builder(requireContext())
                .setTitle("Reset Password")
                .setView(dl)
                .setPositiveButton("Reset", (d, w) -> confirmResetPassword(this, etPassword, userId, d, w))
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void resetUserPassword(String userId, String newPassword) {
        // The dialog can outlive the fragment, and a detached fragment has no context for requests
        // or toasts, so it returns at once.
        if (!isAdded()) return;
        try {
            JSONObject body = new JSONObject();
            body.put("userId", userId);
            body.put("newPassword", newPassword);

            // Callback $3 reports the result and reloads the list on success.
            ApiClient.post("/api/v1/admin/users/reset-password", body, session.getToken(), null,
                    new SuperAdminUsersFragment$3(this));
        } catch (Exception e) {
            // Reached when building the body or the post call throws.
            Toast.makeText(requireContext(), "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // =============================================================
    // DEACTIVATE
    // =============================================================
    private void showDeactivateDialog(String userId, String name) {
        LinearLayout dl = new LinearLayout(requireContext());
        dl.setOrientation(LinearLayout.VERTICAL);
        dl.setPadding(dpToPx(20), dpToPx(12), dpToPx(20), dpToPx(4));

        EditText etReason = new EditText(requireContext());
        etReason.setHint("e.g. Payment delay, policy violation...");
        // The field is three lines tall, leaving room for a free-text reason.
        etReason.setMinLines(3);
        etReason.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
        etReason.setBackgroundResource(R.drawable.input_bg); etReason.setTextSize(14);
        TextView reasonLabel = new TextView(requireContext());
        reasonLabel.setText("Reason for deactivation:"); reasonLabel.setTextSize(13); reasonLabel.setTextColor(0xFF0F172A);
        reasonLabel.setTypeface(null, Typeface.BOLD);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-2, -2);
        llp.bottomMargin = dpToPx(8); reasonLabel.setLayoutParams(llp);
        dl.addView(reasonLabel); dl.addView(etReason);

        // The dialog uses both setMessage and setView, so the warning text sits above the reason
        // field.
        new AlertDialog.Builder(requireContext())
                .setTitle("Deactivate User")
                .setMessage("Deactivate \"" + name + "\"? This will revoke all access.")
                .setView(dl)
                .setPositiveButton("Deactivate", (d, w) -> confirmDeactivate(this, etReason, userId, d, w))
                .setNegativeButton("Cancel", null)
                .show();
    }

    // =============================================================
    // VIEW PROFILE
    // =============================================================
    private void showUserProfile(JSONObject user) {
        // Uses the same name rule as makeUserCard; missing fields show N/A here rather than empty
        // text.
        String fullName = (user.optString("firstName", "") + " " + user.optString("lastName", "")).trim();
        if (fullName.isEmpty()) fullName = "Unknown";
        String email = user.optString("email", "N/A");
        String phone = user.optString("phone", "N/A");
        String role = user.optString("role", "UNKNOWN");
        boolean isActive = user.optBoolean("isActive", true);
        // School falls back to tenantName, then to N/A.
        String schoolName = user.optString("schoolName", user.optString("tenantName", "N/A"));
        String joined = user.optString("createdAt", "N/A");
        // Keeps only the first ten characters of createdAt, cutting a timestamp with a time part
        // down to its date part; shorter values and N/A stay whole.
        if (joined.length() > 10) joined = joined.substring(0, 10);

        String message = "Name: " + fullName + "\n"
                + "Email: " + email + "\n"
                + "Phone: " + phone + "\n"
                + "Role: " + formatRole(role) + "\n"
                + "School: " + schoolName + "\n"
                + "Status: " + (isActive ? "Active" : "Inactive") + "\n"
                + "Joined: " + joined;

        new AlertDialog.Builder(requireContext())
                .setTitle(fullName)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    // =============================================================
    // TOGGLE STATUS
    // =============================================================
    private void toggleUserStatus(String userId, String action, String reason) {
        // Shown before the request, so the tap gets feedback while the PATCH is pending.
        Toast.makeText(requireContext(), "Processing...", Toast.LENGTH_SHORT).show();
        try {
            JSONObject body = new JSONObject();
            // The body carries userId; the action goes to callback $4, which uses it for its
            // success toast.
            body.put("userId", userId);

            ApiClient.patch("/api/v1/admin/users", body, session.getToken(), null,
                    new SuperAdminUsersFragment$4(this, action));
        } catch (Exception e) {
            Toast.makeText(requireContext(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

    // =============================================================
    // SEARCH & FILTER
    // =============================================================
    private void filterUsers(String query) {
        // Clears everything, including the stat rows, because the stats are recomputed from the
        // filtered list.
        content.removeAllViews();
        // The query is lowercased and trimmed, so "  Teach" matches role TEACHER and an all-space
        // query counts as empty.
        String q = query.toLowerCase().trim();

        ArrayList<JSONObject> filtered = new ArrayList<>();
        for (JSONObject u : allUsers) {
            String fullName = (u.optString("firstName", "") + " " + u.optString("lastName", "")).trim().toLowerCase();
            String email = u.optString("email", "").toLowerCase();
            String role = u.optString("role", "").toLowerCase();

            // Substring match on the lowercase full name, email or role. Roles are compared in raw
            // form, such as "school_admin", so "admin" matches both SUPER_ADMIN and SCHOOL_ADMIN.
            if (q.isEmpty() || fullName.contains(q) || email.contains(q) || role.contains(q)) {
                filtered.add(u);
            }
        }

        // Stats
        int total = filtered.size();
        // Applies the same counting rules as loadUsers, to the filtered users only.
        int admins = 0, teachers = 0, active = 0;
        for (JSONObject u : filtered) {
            String role = u.optString("role", "");
            if ("SUPER_ADMIN".equals(role) || "SCHOOL_ADMIN".equals(role)) admins++;
            if ("TEACHER".equals(role)) teachers++;
            if (u.optBoolean("isActive", true)) active++;
        }

        addStatRow(makeStatCard("Total", String.valueOf(total), 0xFF2563EB), makeStatCard("Admins", String.valueOf(admins), 0xFF7C3AED));
        addStatRow(makeStatCard("Teachers", String.valueOf(teachers), 0xFF059669), makeStatCard("Active", String.valueOf(active), 0xFF22C55E));

        TextView tvHeader = new TextView(requireContext());
        // An empty query shows "All Users" and any other query shows "Filtered", each with the
        // match count.
        tvHeader.setText(q.isEmpty() ? "All Users (" + filtered.size() + ")" : "Filtered (" + filtered.size() + ")");
        tvHeader.setTextSize(16); tvHeader.setTextColor(0xFF0F172A); tvHeader.setTypeface(null, Typeface.BOLD);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2); lp.bottomMargin = dpToPx(10);
        tvHeader.setLayoutParams(lp);
        content.addView(tvHeader);

        for (JSONObject u : filtered) {
            try { content.addView(makeUserCard(u)); } catch (Exception e) {}
        }
        // Shown instead of cards when nothing matched, including before the first load while
        // allUsers is still empty.
        if (filtered.isEmpty()) content.addView(makeEmptyState("No users match your search"));
    }

    // =============================================================
    // HELPERS
    // =============================================================
    private String formatRole(String role) {
        // Null gives "User", and any role not listed is returned unchanged, so "UNKNOWN" is shown
        // as it is.
        if (role == null) return "User";
        switch (role) {
            case "SUPER_ADMIN": return "Super Admin";
            case "SCHOOL_ADMIN": return "Admin";
            case "DIRECTOR": return "Director";
            case "TEACHER": return "Teacher";
            case "STUDENT": return "Student";
            case "PARENT": return "Parent";
            default: return role;
        }
    }

    private int getRoleColor(String role) {
        // Roles not listed, including UNKNOWN, get the slate grey fallback.
        switch (role) {
            case "SUPER_ADMIN": return 0xFFDC2626;
            case "SCHOOL_ADMIN": return 0xFF2563EB;
            case "DIRECTOR": return 0xFFD97706;
            case "TEACHER": return 0xFF059669;
            case "STUDENT": return 0xFF3B82F6;
            case "PARENT": return 0xFF7C3AED;
            default: return 0xFF64748B;
        }
    }

    private int dpToPx(int dp) {
        // Multiplies by the screen density and truncates, so 7dp at density 2.75 is 19.25 and
        // becomes 19px.
        return (int)(dp * getResources().getDisplayMetrics().density);
    }
    // Static forms for the refresh, click and dialog glue.
    static void refreshUsers(SuperAdminUsersFragment f) { f.loadUsers(); }
    /**
     * The view argument is unused; only the user object decides what the dialog shows.
     */
    static void onUserClick(SuperAdminUsersFragment f, JSONObject user, View v) { f.showUserProfile(user); }
    static void openResetPasswordDialog(SuperAdminUsersFragment f, String userId, String name, View v) { f.showResetPasswordDialog(userId, name); }

    static void confirmResetPassword(SuperAdminUsersFragment f, EditText etPassword, String userId, android.content.DialogInterface d, int w) {
        // Spaces at the ends are dropped before the length check, so "  abc12 " counts as 5
        // characters and is rejected.
        String newPass = etPassword.getText().toString().trim();
        if (newPass.length() < 6) {
            Toast.makeText(f.requireContext(), "Password must be at least 6 characters", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only a trimmed value of six or more characters reaches the request.
        f.resetUserPassword(userId, newPass);
    }

    static void confirmDeactivate(SuperAdminUsersFragment f, EditText etReason, String userId, android.content.DialogInterface d, int w) {
        String reason = etReason.getText().toString().trim();
        // An empty reason is replaced with a default text before toggleUserStatus is called.
        f.toggleUserStatus(userId, "deactivate", reason.isEmpty() ? "Deactivated by Super Admin" : reason);
    }
}
