/*
 * Shows which permissions each role holds and lets a user switch them on or off, saving each
 * change to the server straight away. After the view is built, loadData fetches the role list,
 * then the permission catalogue, then each role's granted permissions one role at a time; only
 * after the last role does buildUI draw one card per role. The state lives in roleMap,
 * rolePermissionsMap, roleUserCounts and allPermissions. Switch listeners write into the same
 * per-role maps that saveRolePermissions reads, and each save posts the role's whole granted set.
 * A load failure shows a message whose retry reruns loadData from the start.
 */
package com.pelritia.app;

import static android.widget.LinearLayout.HORIZONTAL;
import static android.widget.LinearLayout.VERTICAL;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.pelritia.app.ViewStyler;

public class SuperAdminRolePermissionsFragment extends Fragment {
    private static final String TAG = "SuperAdminRolePerm";
    private SessionManager session;
    private ProgressBar loading;
    private LinearLayout content;

    /**
     * Per-instance role presentation tables, filled in onCreate and keyed by the server's role
     * "name" string. A role whose name has no entry falls back to a grey colour, its raw name, a
     * generic icon and the server's own description.
     */
    private final Map<String, Integer> ROLE_COLORS = new HashMap<>();
    private final Map<String, String> ROLE_LABELS = new HashMap<>();
    private final Map<String, String> ROLE_DESCRIPTIONS = new HashMap<>();
    private final Map<String, String> ROLE_ICONS = new HashMap<>();

    /**
     * Maps a role name to its permission name and granted flag. The inner map object is the same
     * one captured by that role's switch listeners and passed to saveRolePermissions, so a
     * toggle's edit is already in the map when the save reads it.
     */
    final Map<String, Map<String, Boolean>> rolePermissionsMap = new HashMap<>();
    /**
     * Maps a role name to its JSON from the roles endpoint. Its key order drives both the per-role
     * fetch chain and the order of cards, and a repeated name overwrites the earlier role.
     */
    final Map<String, JSONObject> roleMap = new HashMap<>();
    /**
     * Per-role user counts from the roles response, summed into the "Users" stat card.
     */
    final Map<String, Integer> roleUserCounts = new HashMap<>();
    /**
     * The permission catalogue in server order. It decides module grouping and row order on each
     * card and is the list walked to build the IDs sent on save.
     */
    List<JSONObject> allPermissions = new ArrayList<>();

    /**
     * Labels for known permission keys; a key not listed here is labelled by formatPermission.
     */
    private static final Map<String, String> PERMISSION_DISPLAY_NAMES = new HashMap<>();
    static {
        PERMISSION_DISPLAY_NAMES.put("students.view", "View Students");
        PERMISSION_DISPLAY_NAMES.put("students.create", "Create Students");
        PERMISSION_DISPLAY_NAMES.put("students.edit", "Edit Students");
        PERMISSION_DISPLAY_NAMES.put("students.delete", "Delete Students");
        PERMISSION_DISPLAY_NAMES.put("staff.view", "View Staff");
        PERMISSION_DISPLAY_NAMES.put("staff.create", "Create Staff");
        PERMISSION_DISPLAY_NAMES.put("staff.edit", "Edit Staff");
        PERMISSION_DISPLAY_NAMES.put("staff.delete", "Delete Staff");
        PERMISSION_DISPLAY_NAMES.put("fees.view", "View Fees");
        PERMISSION_DISPLAY_NAMES.put("fees.collect", "Collect Fees");
        PERMISSION_DISPLAY_NAMES.put("fees.manage", "Manage Fee Structures");
        PERMISSION_DISPLAY_NAMES.put("exams.view", "View Exams");
        PERMISSION_DISPLAY_NAMES.put("exams.manage", "Manage Exams");
        PERMISSION_DISPLAY_NAMES.put("exams.marks", "Upload Marks");
        PERMISSION_DISPLAY_NAMES.put("homework.view", "View Homework");
        PERMISSION_DISPLAY_NAMES.put("homework.manage", "Manage Homework");
        PERMISSION_DISPLAY_NAMES.put("library.view", "View Library");
        PERMISSION_DISPLAY_NAMES.put("library.manage", "Manage Library");
        PERMISSION_DISPLAY_NAMES.put("hostel.view", "View Hostel");
        PERMISSION_DISPLAY_NAMES.put("hostel.manage", "Manage Hostel");
        PERMISSION_DISPLAY_NAMES.put("transport.view", "View Transport");
        PERMISSION_DISPLAY_NAMES.put("transport.manage", "Manage Transport");
        PERMISSION_DISPLAY_NAMES.put("inventory.view", "View Inventory");
        PERMISSION_DISPLAY_NAMES.put("inventory.manage", "Manage Inventory");
        PERMISSION_DISPLAY_NAMES.put("notices.view", "View Notices");
        PERMISSION_DISPLAY_NAMES.put("notices.manage", "Manage Notices");
        PERMISSION_DISPLAY_NAMES.put("reports.view", "View Reports");
        PERMISSION_DISPLAY_NAMES.put("settings.view", "View Settings");
        PERMISSION_DISPLAY_NAMES.put("settings.manage", "Manage Settings");
        PERMISSION_DISPLAY_NAMES.put("audit.view", "View Audit Logs");
    }

    /**
     * Module icons, matched on the exact module string from the catalogue; an unmatched module
     * gets the generic clipboard icon.
     */
    private static final Map<String, String> MODULE_EMOJIS = new HashMap<>();
    static {
        MODULE_EMOJIS.put("students", "📚"); MODULE_EMOJIS.put("staff", "👨‍🏫"); MODULE_EMOJIS.put("fees", "💰");
        MODULE_EMOJIS.put("exams", "📝"); MODULE_EMOJIS.put("homework", "📖"); MODULE_EMOJIS.put("library", "📕");
        MODULE_EMOJIS.put("hostel", "🏠"); MODULE_EMOJIS.put("transport", "🚌"); MODULE_EMOJIS.put("inventory", "📦");
        MODULE_EMOJIS.put("notices", "📢"); MODULE_EMOJIS.put("reports", "📊"); MODULE_EMOJIS.put("settings", "⚙️");
        MODULE_EMOJIS.put("audit", "🔍");
    }

    /**
     * Module headings for known modules; any other module is titled by formatModuleName.
     */
    private static final Map<String, String> MODULE_DISPLAY_NAMES = new HashMap<>();
    static {
        MODULE_DISPLAY_NAMES.put("students", "Students"); MODULE_DISPLAY_NAMES.put("staff", "Staff");
        MODULE_DISPLAY_NAMES.put("fees", "Fees"); MODULE_DISPLAY_NAMES.put("exams", "Exams & Marks");
        MODULE_DISPLAY_NAMES.put("homework", "Homework"); MODULE_DISPLAY_NAMES.put("library", "Library");
        MODULE_DISPLAY_NAMES.put("hostel", "Hostel"); MODULE_DISPLAY_NAMES.put("transport", "Transport");
        MODULE_DISPLAY_NAMES.put("inventory", "Inventory"); MODULE_DISPLAY_NAMES.put("notices", "Notices");
        MODULE_DISPLAY_NAMES.put("reports", "Reports"); MODULE_DISPLAY_NAMES.put("settings", "Settings");
        MODULE_DISPLAY_NAMES.put("audit", "Audit Logs");
    }

    /**
     * Fills the role tables before any view exists, so createRoleCard and the save toasts can look
     * them up. Keys must equal the server's role names character for character to take effect.
     */
    @Override public void onCreate(@Nullable Bundle savedInstanceState) { super.onCreate(savedInstanceState);
        ROLE_COLORS.put("SUPER_ADMIN", 0xFFDC2626); ROLE_COLORS.put("SCHOOL_ADMIN", 0xFFDC2626);
        ROLE_COLORS.put("TEACHER", 0xFF059669); ROLE_COLORS.put("STUDENT", 0xFF0EA5E9);
        ROLE_COLORS.put("PARENT", 0xFF7C3AED); ROLE_COLORS.put("ACCOUNTANT", 0xFF64748B);
        ROLE_COLORS.put("LIBRARIAN", 0xFF0D9488); ROLE_COLORS.put("TRANSPORT", 0xFFF97316);
        ROLE_LABELS.put("SUPER_ADMIN", "Super Admin"); ROLE_LABELS.put("SCHOOL_ADMIN", "School Admin");
        ROLE_LABELS.put("TEACHER", "Teacher"); ROLE_LABELS.put("STUDENT", "Student");
        ROLE_LABELS.put("PARENT", "Parent"); ROLE_LABELS.put("ACCOUNTANT", "Accountant");
        ROLE_LABELS.put("LIBRARIAN", "Librarian"); ROLE_LABELS.put("TRANSPORT", "Transport Manager");
        ROLE_DESCRIPTIONS.put("SUPER_ADMIN", "Full system access — manages all schools and settings");
        ROLE_DESCRIPTIONS.put("SCHOOL_ADMIN", "Full school administration — Director, Principal, Vice Principal");
        ROLE_DESCRIPTIONS.put("TEACHER", "Teaching, attendance, homework, and marks");
        ROLE_DESCRIPTIONS.put("STUDENT", "View attendance, homework, results, and notices");
        ROLE_DESCRIPTIONS.put("PARENT", "View child progress, fees, and notices");
        ROLE_DESCRIPTIONS.put("ACCOUNTANT", "Financial management — fees, payments, reports");
        ROLE_DESCRIPTIONS.put("LIBRARIAN", "Library management — books, issues, returns");
        ROLE_DESCRIPTIONS.put("TRANSPORT", "Bus routes, drivers, and vehicles");
        ROLE_ICONS.put("SUPER_ADMIN", "🔐"); ROLE_ICONS.put("SCHOOL_ADMIN", "🏫");
        ROLE_ICONS.put("TEACHER", "👨‍🏫"); ROLE_ICONS.put("STUDENT", "👦");
        ROLE_ICONS.put("PARENT", "👨‍👩‍👦"); ROLE_ICONS.put("ACCOUNTANT", "💳");
        ROLE_ICONS.put("LIBRARIAN", "📚"); ROLE_ICONS.put("TRANSPORT", "🚌");
    }

    /**
     * Builds the whole screen in code. The loading spinner and the content container are kept in
     * fields because every load result swaps their visibility; content starts hidden until data or
     * an error is ready.
     */
    @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(0xFFF1F5F9);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(requireContext());
        header.setOrientation(VERTICAL);
        // Left-to-right two-colour gradient behind the title block.
        header.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xFF1E3A5F, 0xFF2563EB}));
        header.setPadding(dp(20), dp(20), dp(20), dp(20));

        TextView icon = new TextView(requireContext());
        ViewStyler.styleText(icon, "🔐 Role Permissions", 20f, 0xFFFFFFFF);
        icon.setTypeface(null, android.graphics.Typeface.BOLD);
        header.addView(icon);

        TextView sub = new TextView(requireContext());
        ViewStyler.styleText(sub, "Control what each role can access across all schools", 13f, 0xCCFFFFFF);
        sub.setPadding(0, dp(6), 0, 0);
        header.addView(sub);
        root.addView(header);

        loading = new ProgressBar(requireContext());
        // -2 is WRAP_CONTENT for both width and height; the spinner is centred 60 dp below the
        // header.
        LinearLayout.LayoutParams lpPb = new LinearLayout.LayoutParams(-2, -2);
        lpPb.gravity = Gravity.CENTER; lpPb.topMargin = dp(60);
        loading.setLayoutParams(lpPb);
        root.addView(loading);

        // The single container that receives either the role cards or an error message with a
        // retry link.
        content = new LinearLayout(requireContext());
        content.setOrientation(VERTICAL);
        content.setPadding(dp(16), dp(12), dp(16), dp(16));
        content.setVisibility(View.GONE);
        root.addView(content);

        scrollView.addView(root);
        return scrollView;
    }

    /**
     * The session must exist before loadData runs, because loadData reads the token from it on
     * this first call and on every retry.
     */
    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        session = new SessionManager(requireContext());
        loadData();
    }

    /**
     * Entry point for the first load and for every retry. It resets all shared state and then
     * chains the roles fetch, the permissions fetch and the per-role fetches, so that each step
     * starts only inside the previous step's success callback.
     */
    private void loadData() {
        loading.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        // Clearing matters on retry: without it, old cards or error text would stay above the new
        // ones, and stale roles or catalogue entries would be merged with the fresh data.
        content.removeAllViews();
        rolePermissionsMap.clear();
        roleMap.clear();
        roleUserCounts.clear();
        allPermissions.clear();

        String token = session.getToken();
        // A missing or empty token stops the load before any request and shows the error with its
        // retry link.
        if (token == null || token.isEmpty()) {
            loading.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            showError("Not logged in. Please log in again.");
            return;
        }

        // Each callback checks isAdded first, because requireActivity throws once the fragment is
        // detached. View changes are posted through runOnUiThread.
        ApiClient.get("/api/v1/admin/roles", token, null, new ApiClient.ApiCallback() {
            @Override public void onSuccess(JSONObject data) {
                if (!isAdded()) return;
                // The response JSON carries its HTTP status under "_statusCode"; a missing value
                // reads as 0 and is treated as a failure.
                int sc = data.optInt("_statusCode", 0);
                if (sc != 200) {
                    String errMsg = data.optString("error", "Error " + sc);
                    requireActivity().runOnUiThread(() -> {
                        loading.setVisibility(View.GONE); content.setVisibility(View.VISIBLE);
                        showError("Failed to load roles (HTTP " + sc + "): " + errMsg);
                    });
                    return;
                }
                // A parse exception is swallowed and keeps the roles read up to that point. A role
                // without a name is stored under the empty string.
                try {
                    JSONArray arr = data.optJSONArray("roles");
                    if (arr != null) {
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject r = arr.getJSONObject(i);
                            String name = r.optString("name", "");
                            roleMap.put(name, r);
                            // An empty ordered map for each role, filled later by the fetch chain.
                            // Only roles with an entry here receive permission flags.
                            rolePermissionsMap.put(name, new LinkedHashMap<>());
                            roleUserCounts.put(name, r.optInt("userCount", 0));
                        }
                    }
                } catch (Exception ignored) {}

                // Nested inside the roles success path, so the catalogue is requested only after
                // the roles arrived with status 200.
                ApiClient.get("/api/v1/admin/permissions", token, null, new ApiClient.ApiCallback() {
                    @Override public void onSuccess(JSONObject pd) {
                        if (!isAdded()) return;
                        int pSc = pd.optInt("_statusCode", 0);
                        if (pSc != 200) {
                            String errMsg = pd.optString("error", "Error " + pSc);
                            requireActivity().runOnUiThread(() -> {
                                loading.setVisibility(View.GONE); content.setVisibility(View.VISIBLE);
                                showError("Failed to load permissions (HTTP " + pSc + "): " + errMsg);
                            });
                            return;
                        }
                        try {
                            JSONArray pArr = pd.optJSONArray("permissions");
                            if (pArr != null) { for (int i = 0; i < pArr.length(); i++) allPermissions.add(pArr.getJSONObject(i)); }
                        } catch (Exception ignored) {}

                        // An empty role list is reported only here, after the catalogue call,
                        // because the roles callback itself does not check for it.
                        if (roleMap.isEmpty()) {
                            requireActivity().runOnUiThread(() -> {
                                loading.setVisibility(View.GONE); content.setVisibility(View.VISIBLE);
                                showError("No roles found. Tap to retry."); });
                            return;
                        }
                        // With no catalogue there is nothing to group or save, so the load stops
                        // here with a retry.
                        if (allPermissions.isEmpty()) {
                            requireActivity().runOnUiThread(() -> {
                                loading.setVisibility(View.GONE); content.setVisibility(View.VISIBLE);
                                showError("No permissions found in database. Tap to retry."); });
                            return;
                        }
                        // Starts the per-role chain at the first role; the chain itself builds the
                        // UI when it runs past the last one.
                        fetchRolePermissionsSequentially(0);
                    }
                    @Override public void onError(String error) {
                        if (!isAdded()) return;
                        requireActivity().runOnUiThread(() -> {
                            loading.setVisibility(View.GONE); content.setVisibility(View.VISIBLE);
                            showError("Failed to load permissions: " + error);
                        });
                    }
                });
            }
            @Override public void onError(String error) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    loading.setVisibility(View.GONE); content.setVisibility(View.VISIBLE);
                    showError("Failed to load roles: " + error);
                });
            }
        });
    }

    /**
     * Requests one role's permissions at a time, and each success calls this method again with idx
     * + 1. The key list is rebuilt from roleMap on every call, so the order stays consistent as
     * long as roleMap is not changed mid-chain. For example, with three roles the calls run for
     * idx 0, 1 and 2, and the call with idx 3 shows the content and builds the cards on the UI
     * thread.
     */
    void fetchRolePermissionsSequentially(int idx) {
        if (!isAdded()) return;
        List<String> roleKeys = new ArrayList<>(roleMap.keySet());
        if (idx >= roleKeys.size()) {
            requireActivity().runOnUiThread(() -> {
                loading.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                buildUI();
            });
            return;
        }
        String roleName = roleKeys.get(idx);
        JSONObject role = roleMap.get(roleName);
        String roleId = role.optString("id", "");

        // The token is re-read from the session for each role instead of reusing the one checked
        // in loadData.
        ApiClient.get("/api/v1/admin/roles/permissions?roleId=" + roleId, session.getToken(), null, new ApiClient.ApiCallback() {
            @Override public void onSuccess(JSONObject data) {
                if (!isAdded()) return;
                int rSc = data.optInt("_statusCode", 0);
                // A non-200 answer ends the chain here. Later roles are never requested and no
                // cards are built; only the error and its retry appear.
                if (rSc != 200) {
                    requireActivity().runOnUiThread(() -> showFailure(SuperAdminRolePermissionsFragment.this,
                            "Failed to load permissions for " + roleName + " (HTTP " + rSc + ")"));
                    return;
                }
                Map<String, Boolean> perms = rolePermissionsMap.get(roleName);
                if (perms != null) {
                    // Seeds every known permission as false first, so the map always holds the
                    // full catalogue. A role the server grants nothing then shows every toggle
                    // off rather than missing.
                    for (JSONObject p : allPermissions) {
                        // A catalogue entry without a name is seeded under the empty string.
                        perms.put(p.optString("name", ""), false);
                    }
                    if (data.optInt("_statusCode", 0) == 200) {
                        try {
                            JSONArray pArr = data.optJSONArray("permissions");
                            if (pArr != null) {
                                for (int i = 0; i < pArr.length(); i++) {
                                    String permName = pArr.getJSONObject(i).optString("name", "");
                                    // A granted name that the catalogue lacks is still added as
                                    // true. It enlarges the map, but it has no row and is not
                                    // included when saving.
                                    if (!permName.isEmpty()) perms.put(permName, true);
                                }
                            }
                        } catch (Exception ignored) {}
                    }
                }
                // A 200 answer, even one that fails to parse, moves on to the next role; a failed
                // fetch stops the load and offers a retry.
                fetchRolePermissionsSequentially(idx + 1);
            }
            // A transport failure seeds the role's flags to false and then stops the chain with an
            // error, so no cards are drawn.
            @Override public void onError(String error) {
                if (!isAdded()) return;
                Map<String, Boolean> perms = rolePermissionsMap.get(roleName);
                if (perms != null) {
                    for (JSONObject p : allPermissions) {
                        perms.put(p.optString("name", ""), false);
                    }
                }
                requireActivity().runOnUiThread(() -> showFailure(SuperAdminRolePermissionsFragment.this,
                        "Failed to load permissions for " + roleName + ": " + error));
            }
        });
    }

    /**
     * Runs on the UI thread after the whole chain succeeds: a row of three stat cards, then one
     * role card per roleMap entry in iteration order.
     */
    private void buildUI() {
        content.removeAllViews();

        int totalRoles = roleMap.size();
        int totalPerms = allPermissions.size();
        int totalUsers = 0;
        // Sums every role's user count; for example, counts 2, 10 and 0 give a "Users" figure of
        // 12.
        for (int c : roleUserCounts.values()) totalUsers += c;

        LinearLayout statsRow = new LinearLayout(requireContext());
        LinearLayout.LayoutParams lpStats = ViewStyler.createLayoutParams(statsRow, 0, -1, -2);
        lpStats.bottomMargin = dp(16);
        statsRow.setLayoutParams(lpStats);
        statsRow.addView(createStatCard(String.valueOf(totalRoles), "Roles", 0xFF2563EB));
        View spacer = new View(requireContext());
        // Fixed 10 dp gaps between the three equally weighted stat cards.
        spacer.setLayoutParams(new LinearLayout.LayoutParams(dp(10), 1));
        statsRow.addView(spacer);
        statsRow.addView(createStatCard(String.valueOf(totalPerms), "Features", 0xFF059669));
        View spacer2 = new View(requireContext());
        spacer2.setLayoutParams(new LinearLayout.LayoutParams(dp(10), 1));
        statsRow.addView(spacer2);
        statsRow.addView(createStatCard(String.valueOf(totalUsers), "Users", 0xFF7C3AED));
        content.addView(statsRow);

        for (Map.Entry<String, JSONObject> entry : roleMap.entrySet()) {
            String roleName = entry.getKey();
            JSONObject role = entry.getValue();
            content.addView(createRoleCard(roleName, role));
        }
    }

    /**
     * Draws one role as a white rounded card with a coloured accent strip on the left and a body
     * holding the header, the description, the module groups of switches and the auto-save hint.
     * The switches are bound to this role's permission map, so flipping one updates that map and
     * triggers a save.
     */
    private LinearLayout createRoleCard(String roleName, JSONObject role) {
        String roleId = role.optString("id", "");
        String desc = role.optString("description", "");
        boolean isSystem = role.optBoolean("isSystem", false);
        // Each lookup checks containsKey first, so an unknown role name takes the fallback value
        // instead of unboxing a null.
        int roleColor = ROLE_COLORS.containsKey(roleName) ? ROLE_COLORS.get(roleName) : 0xFF64748B;
        String roleLabel = ROLE_LABELS.containsKey(roleName) ? ROLE_LABELS.get(roleName) : roleName;
        String roleIcon = ROLE_ICONS.containsKey(roleName) ? ROLE_ICONS.get(roleName) : "📋";
        // The local description, when present, is used instead of the description the server sent.
        String roleDesc = ROLE_DESCRIPTIONS.containsKey(roleName) ? ROLE_DESCRIPTIONS.get(roleName) : desc;
        int userCount = roleUserCounts.containsKey(roleName) ? roleUserCounts.get(roleName) : 0;

        Map<String, Boolean> perms = rolePermissionsMap.get(roleName);
        // After the fetch chain this counts the seeded catalogue names plus any extra granted
        // names. The "no permissions" panel appears only when the count is zero.
        int permCount = perms != null ? perms.size() : 0;
        int allowed = 0;
        if (perms != null) {
            for (boolean v : perms.values()) if (v) allowed++;
        }

        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(HORIZONTAL);
        GradientDrawable parentBg = new GradientDrawable();
        parentBg.setColor(0xFFFFFFFF);
        parentBg.setCornerRadius(dp(14));
        card.setBackground(parentBg);
        // Clips the children to the outline from the rounded background, so the accent strip
        // follows the card's corners.
        card.setClipToOutline(true);
        card.setElevation(dp(4));
        LinearLayout.LayoutParams lpCard = new LinearLayout.LayoutParams(-1, -2);
        lpCard.bottomMargin = dp(16);
        card.setLayoutParams(lpCard);

        View accent = new View(requireContext());
        // The accent strip is 4 dp wide and matches the card's height.
        accent.setLayoutParams(new LinearLayout.LayoutParams(dp(4), -1));
        GradientDrawable accentBg = new GradientDrawable();
        accentBg.setColor(roleColor);
        accentBg.setCornerRadius(dp(2));
        accent.setBackground(accentBg);
        card.addView(accent);

        LinearLayout body = new LinearLayout(requireContext());
        body.setOrientation(VERTICAL);
        // Width 0 with weight 1 gives the body all the width left after the accent strip.
        body.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1f));
        body.setPadding(dp(16), dp(14), dp(16), dp(14));

        LinearLayout headerRow = new LinearLayout(requireContext());
        headerRow.setOrientation(HORIZONTAL);
        headerRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView iconTv = new TextView(requireContext());
        iconTv.setText(roleIcon + " ");
        iconTv.setTextSize(17f);
        iconTv.setGravity(Gravity.CENTER_VERTICAL);
        headerRow.addView(iconTv);
        TextView roleText = new TextView(requireContext());
        ViewStyler.styleText(roleText, roleLabel, 17f, roleColor);
        roleText.setTypeface(null, android.graphics.Typeface.BOLD);
        ViewStyler.setWeight(0, -2, 1f, roleText);
        headerRow.addView(roleText);
        TextView usersCountText = new TextView(requireContext());
        usersCountText.setText(userCount + " users");
        usersCountText.setTextSize(12f);
        usersCountText.setTextColor(0xFF64748B);
        usersCountText.setGravity(Gravity.CENTER_VERTICAL);
        headerRow.addView(usersCountText);
        body.addView(headerRow);

        if (!roleDesc.isEmpty()) {
            TextView descTv = new TextView(requireContext());
            ViewStyler.styleText(descTv, roleDesc, 12f, 0xFF94A3B8);
            descTv.setPadding(0, dp(2), 0, dp(4));
            body.addView(descTv);
        }

        View sep = new View(requireContext());
        sep.setBackgroundColor(0xFFE2E8F0);
        body.addView(sep, new LinearLayout.LayoutParams(-1, 1));

        // Groups are built from the whole catalogue, not from this role's map, so every role shows
        // the same rows in the same order.
        if (permCount > 0) {
            LinkedHashMap<String, List<JSONObject>> groups = new LinkedHashMap<>();
            for (JSONObject p : allPermissions) {
                String permName = p.optString("name", "");
                String module = p.optString("module", "general");
                // An absent or empty module both land in the "general" group.
                if (module.isEmpty()) module = "general";
                // LinkedHashMap keeps groups in the order their module first appears. For example,
                // students.view, fees.view, students.edit give a students group holding view and
                // edit, followed by a fees group.
                if (!groups.containsKey(module)) groups.put(module, new ArrayList<>());
                groups.get(module).add(p);
            }
            for (Map.Entry<String, List<JSONObject>> gEntry : groups.entrySet()) {
                String module = gEntry.getKey();
                List<JSONObject> mPerms = gEntry.getValue();
                if (mPerms.isEmpty()) continue;

                int mColor = getModuleColor(module);
                String emoji = MODULE_EMOJIS.containsKey(module) ? MODULE_EMOJIS.get(module) : "📋";
                String mDisplay = MODULE_DISPLAY_NAMES.containsKey(module) ? MODULE_DISPLAY_NAMES.get(module) : formatModuleName(module);

                LinearLayout mHeader = new LinearLayout(requireContext());
                mHeader.setOrientation(VERTICAL);
                // This container holds the module header and all its switch rows, and it is the
                // layout handed to Select All and Clear All, which search only its direct
                // children.
                mHeader.setTag("module_" + module);

                LinearLayout mHeaderInner = new LinearLayout(requireContext());
                mHeaderInner.setOrientation(HORIZONTAL);
                mHeaderInner.setGravity(Gravity.CENTER_VERTICAL);
                GradientDrawable mHdrBox = ViewStyler.createPaddedBackground(mHeaderInner, dp(14), dp(10), dp(14), dp(6));
                // Keeps the module colour's RGB and sets alpha to 0x15 for a faint tint. For
                // example, 0xFF2563EB becomes 0x152563EB.
                mHdrBox.setColor((mColor & 0x00FFFFFF) | 0x15000000);
                mHdrBox.setCornerRadius(dp(8));
                mHeaderInner.setBackground(mHdrBox);

                TextView mLabel = new TextView(requireContext());
                mLabel.setText(emoji + " " + mDisplay);
                mLabel.setTextSize(13f);
                mLabel.setTextColor(mColor);
                mLabel.setTypeface(null, android.graphics.Typeface.BOLD);
                ViewStyler.setWeight(0, -2, 1f, mLabel);
                mHeaderInner.addView(mLabel);

                LinearLayout mActions = new LinearLayout(requireContext());
                mActions.setOrientation(HORIZONTAL);
                mActions.setGravity(Gravity.CENTER_VERTICAL);
                TextView mSelectAll = new TextView(requireContext());
                ViewStyler.styleText(mSelectAll, "Select All", 11f, 0xFF2563EB);
                mSelectAll.setTypeface(null, android.graphics.Typeface.BOLD);
                mSelectAll.setPadding(dp(8), dp(4), dp(8), dp(4));
                // Both actions capture this module's container and the role name, so they affect
                // only this module on this card.
                mSelectAll.setOnClickListener(v -> setModuleToggles(mHeader, true, roleName));
                mActions.addView(mSelectAll);
                TextView mClearAll = new TextView(requireContext());
                ViewStyler.styleText(mClearAll, "Clear All", 11f, 0xFFDC2626);
                mClearAll.setTypeface(null, android.graphics.Typeface.BOLD);
                mClearAll.setPadding(dp(8), dp(4), dp(8), dp(4));
                mClearAll.setOnClickListener(v -> setModuleToggles(mHeader, false, roleName));
                mActions.addView(mClearAll);

                mHeaderInner.addView(mActions);
                mHeader.addView(mHeaderInner);

                for (int pi = 0; pi < mPerms.size(); pi++) {
                    JSONObject perm = mPerms.get(pi);
                    String permName = perm.optString("name", "");
                    // Only an explicit true turns a switch on; a missing or false entry shows it
                    // off.
                    boolean isAllowed = perms != null && Boolean.TRUE.equals(perms.get(permName));
                    boolean isLast = (pi == mPerms.size() - 1);

                    LinearLayout row = new LinearLayout(requireContext());
                    row.setOrientation(HORIZONTAL);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    row.setPadding(dp(16), dp(10), dp(14), dp(10));
                    // The "row_" prefix is how setModuleToggles tells switch rows apart from the
                    // header and the dividers.
                    row.setTag("row_" + permName);
                    TextView label = new TextView(requireContext());
                    label.setText(PERMISSION_DISPLAY_NAMES.containsKey(permName) ? PERMISSION_DISPLAY_NAMES.get(permName) : formatPermission(permName));
                    label.setTextSize(13f);
                    label.setTextColor(0xFF334155);
                    ViewStyler.setWeight(0, -2, 1f, label);
                    row.addView(label);

                    Switch toggle = new Switch(requireContext());
                    toggle.setChecked(isAllowed);
                    // The switch's tag holds the permission name, which setModuleToggles and the
                    // failure revert read back.
                    toggle.setTag(permName);
                    updateToggleStyle(toggle, isAllowed, roleColor);
                    // setChecked ran before any listener was attached, so building the card
                    // triggers no save.
                    toggle.setOnCheckedChangeListener(null);
                    // The switch stays disabled until its save returns, and Select All / Clear All
                    // skip disabled switches. The map is updated before the save so the posted set
                    // includes this change.
                    toggle.setOnCheckedChangeListener((button, checked) -> {
                        // Disabled until the save round-trip finishes
                        toggle.setEnabled(false);
                        if (perms != null) perms.put(permName, checked);
                        updateToggleStyle(toggle, checked, roleColor);
                        saveRolePermissions(roleName, toggle, perms);
                    });
                    row.addView(toggle);
                    mHeader.addView(row);

                    // A 1-pixel divider goes between rows but not after the last row of a module.
                    if (!isLast) {
                        View div = new View(requireContext());
                        div.setBackgroundColor(0xFFF1F5F9);
                        div.setPadding(dp(16), 0, dp(16), 0);
                        mHeader.addView(div, new LinearLayout.LayoutParams(-1, 1));
                    }
                }
                body.addView(mHeader);

                // A 1-pixel separator follows every module group, including the last.
                View moduleSep = new View(requireContext());
                moduleSep.setBackgroundColor(0xFFE2E8F0);
                moduleSep.setPadding(0, dp(2), 0, dp(2));
                body.addView(moduleSep, new LinearLayout.LayoutParams(-1, 1));
            }
        } else {
            TextView noPerms = new TextView(requireContext());
            ViewStyler.styleText(noPerms, "No permissions available for this role.", 12f, 0xFF94A3B8);
            noPerms.setPadding(dp(8), dp(12), dp(8), dp(12));
            noPerms.setGravity(Gravity.CENTER);
            GradientDrawable nBg = new GradientDrawable();
            nBg.setColor(0xFFF8FAFC);
            nBg.setCornerRadius(dp(8));
            noPerms.setBackground(nBg);
            body.addView(noPerms);
        }

        // Shown on every card, below the permissions or below the empty panel.
        TextView hint = new TextView(requireContext());
        ViewStyler.styleText(hint, "💾 Changes auto-save on toggle", 11f, 0xFF94A3B8);
        hint.setPadding(0, dp(8), 0, 0);
        body.addView(hint);

        card.addView(body);
        return card;
    }

    /**
     * Sets every enabled switch in one module that differs from state, updates the role's map to
     * match, and then sends one save for the whole role. Switches still waiting on their own save
     * are disabled and are left alone.
     */
    private void setModuleToggles(LinearLayout moduleContainer, boolean state, String roleName) {
        Map<String, Boolean> perms = rolePermissionsMap.get(roleName);
        int roleColor = ROLE_COLORS.containsKey(roleName) ? ROLE_COLORS.get(roleName) : 0xFF64748B;

        for (int i = 0; i < moduleContainer.getChildCount(); i++) {
            View child = moduleContainer.getChildAt(i);
            // Only direct children tagged "row_" are searched, and within each row only its
            // Switch.
            if (child instanceof LinearLayout && child.getTag() != null && child.getTag().toString().startsWith("row_")) {
                LinearLayout row = (LinearLayout) child;
                for (int j = 0; j < row.getChildCount(); j++) {
                    View rowChild = row.getChildAt(j);
                    if (rowChild instanceof Switch) {
                        Switch toggle = (Switch) rowChild;
                        String permName = (String) toggle.getTag();

                        if (toggle.isEnabled() && toggle.isChecked() != state) {
                            // The listener is detached so that setChecked does not start a
                            // separate save for each switch. An equivalent listener is attached
                            // again afterwards.
                            toggle.setOnCheckedChangeListener(null);
                            toggle.setChecked(state);
                            updateToggleStyle(toggle, state, roleColor);
                            if (perms != null && permName != null) perms.put(permName, state);
                            if (permName != null) {
                                toggle.setOnCheckedChangeListener((button, checked) -> {
                                    button.setEnabled(false);
                                    if (perms != null) perms.put(permName, checked);
                                    updateToggleStyle(toggle, checked, roleColor);
                                    saveRolePermissions(roleName, toggle, perms);
                                });
                            }
                        }
                    }
                }
            }
        }

        // One save for the whole module once the toggles have been updated
        new Handler(Looper.getMainLooper()).postDelayed(() -> saveRolePermissions(roleName, null, perms), 400L);
    }

    /**
     * Posts the role's complete granted set, not just the change that triggered it. sourceToggle
     * is the switch to re-enable or revert, or null for module-wide saves, whose failure reloads
     * everything.
     */
    private void saveRolePermissions(String roleName, Switch sourceToggle, Map<String, Boolean> perms) {
        if (!isAdded()) return;
        // An unknown role name sends an empty roleId.
        String roleId = roleMap.containsKey(roleName) ? roleMap.get(roleName).optString("id", "") : "";
        if (perms == null) perms = rolePermissionsMap.get(roleName);
        if (perms == null) return;

        JSONArray permissionIds = new JSONArray();
        // Walks the catalogue in order and adds each granted entry's "id", or its name when it has
        // no id. For example, {id:"a1", name:"fees.view"} and {name:"fees.collect"}, both on, give
        // ["a1", "fees.collect"].
        for (JSONObject p : allPermissions) {
            String permName = p.optString("name", "");
            if (Boolean.TRUE.equals(perms.get(permName))) permissionIds.put(p.optString("id", permName));
        }
        JSONObject body = new JSONObject();
        try {
            body.put("roleId", roleId);
            body.put("permissionIds", permissionIds);
        } catch (Exception ignored) {}

        // The callbacks again check isAdded before touching the activity, because the user may
        // leave while the save is in flight.
        ApiClient.post("/api/v1/admin/roles/permissions", body, session.getToken(), null, new ApiClient.ApiCallback() {
            @Override public void onSuccess(JSONObject data) {
                if (!isAdded()) return;
                int sc = data.optInt("_statusCode", 0);
                // A non-200 answer is sent to onError, so HTTP and transport failures share one
                // recovery path.
                if (sc != 200) { onError(data.optString("error", "HTTP " + sc)); return; }
                String roleLabel = ROLE_LABELS.containsKey(roleName) ? ROLE_LABELS.get(roleName) : roleName;
                requireActivity().runOnUiThread(() -> {
                    // Only a per-switch save has a switch to re-enable; the module-wide save just
                    // shows the toast.
                    if (sourceToggle != null) sourceToggle.setEnabled(true);
                    ViewStyler.showToast("\u2713 Permissions saved for ", roleLabel, requireContext(), Toast.LENGTH_SHORT);
                });
            }
            // With no source toggle (the module-wide save) a failure shows a message and reloads,
            // so the switches show the state the server stored.
            @Override public void onError(String error) {
                if (!isAdded()) return;
                if (sourceToggle == null) {
                    requireActivity().runOnUiThread(() -> {
                        Toast.makeText(requireContext(), "Failed to update permissions", Toast.LENGTH_SHORT).show();
                        loadData();
                    });
                    return;
                }
                requireActivity().runOnUiThread(() -> {
                    // Revert the toggle to its previous state
                    boolean reverted = !sourceToggle.isChecked();
                    String permName = (String) sourceToggle.getTag();
                    Map<String, Boolean> current = rolePermissionsMap.get(roleName);
                    // Detaching the listener keeps the revert from starting another save.
                    sourceToggle.setOnCheckedChangeListener(null);
                    sourceToggle.setChecked(reverted);
                    // The shared map is reverted too, so later saves do not send the rejected
                    // value.
                    if (current != null && permName != null) current.put(permName, reverted);
                    int roleColor = ROLE_COLORS.containsKey(roleName) ? ROLE_COLORS.get(roleName) : 0xFF64748B;
                    updateToggleStyle(sourceToggle, sourceToggle.isChecked(), roleColor);
                    sourceToggle.setEnabled(true);
                    // dispatchRoleToggle repeats the original listener's steps: disable, update
                    // the map, restyle, save.
                    sourceToggle.setOnCheckedChangeListener((button, checked) -> dispatchRoleToggle(roleColor, button,
                            sourceToggle, SuperAdminRolePermissionsFragment.this, roleName, permName, current, checked));
                    Toast.makeText(requireContext(), "Failed to update permissions", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * When checked, the thumb takes the role colour and the track the same RGB at alpha 0x33; for
     * example, 0xFF059669 gives a 0x33059669 track. When unchecked, both use a fixed grey.
     */
    private void updateToggleStyle(Switch toggle, boolean checked, int color) {
        if (checked) {
            toggle.setThumbTintList(ColorStateList.valueOf(color));
            toggle.setTrackTintList(ColorStateList.valueOf((color & 0x00FFFFFF) | 0x33000000));
            return;
        }
        toggle.setThumbTintList(ColorStateList.valueOf(0xFF94A3B8));
        toggle.setTrackTintList(ColorStateList.valueOf(0x3394A3B8));
    }

    /**
     * Appends the message and a retry link to content without clearing it. Callers rely on
     * loadData having emptied content earlier, and the retry calls loadData again, which clears
     * it.
     */
    private void showError(String message) {
        TextView errorTv = new TextView(requireContext());
        ViewStyler.styleTextWithGravity(errorTv, message, 14f, 0xFF94A3B8, Gravity.CENTER);
        errorTv.setPadding(0, dp(40), 0, dp(40));
        content.addView(errorTv);

        TextView retry = new TextView(requireContext());
        ViewStyler.styleText(retry, "Tap to retry", 13f, 0xFF2563EB);
        retry.setTypeface(null, android.graphics.Typeface.BOLD);
        retry.setGravity(Gravity.CENTER);
        retry.setPadding(0, dp(8), 0, dp(40));
        retry.setOnClickListener(v -> loadData());
        content.addView(retry);
    }

    /**
     * Width 0 with weight 1 makes the three stat cards share the row width equally.
     */
    private LinearLayout createStatCard(String count, String label, int color) {
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(VERTICAL);
        card.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFFFFFF);
        bg.setCornerRadius(dp(12));
        card.setBackground(bg);
        card.setPadding(dp(12), dp(14), dp(12), dp(14));
        card.setElevation(dp(3));
        card.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1f));

        TextView countTv = new TextView(requireContext());
        ViewStyler.styleText(countTv, count, 22f, color);
        countTv.setTypeface(null, android.graphics.Typeface.BOLD);
        countTv.setGravity(Gravity.CENTER);
        card.addView(countTv);

        TextView labelTv = new TextView(requireContext());
        ViewStyler.styleTextWithGravity(labelTv, label, 11f, 0xFF64748B, Gravity.CENTER);
        labelTv.setPadding(0, dp(4), 0, 0);
        card.addView(labelTv);
        return card;
    }

    /**
     * Splits on dots and underscores, capitalises each piece and lowercases the rest, skipping
     * empty pieces. For example, "fees.LATE_fine" becomes "Fees Late Fine" and "a..b" becomes "A
     * B".
     */
    private String formatPermission(String perm) {
        if (perm.isEmpty()) return "";
        String[] parts = perm.split("[._]");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (!p.isEmpty()) {
                if (sb.length() > 0) sb.append(" ");
                sb.append(p.substring(0, 1).toUpperCase());
                if (p.length() > 1) sb.append(p.substring(1).toLowerCase());
            }
        }
        return sb.toString();
    }

    /**
     * Capitalises the first letter and lowercases the rest; for example, "SPORTS" becomes
     * "Sports".
     */
    private String formatModuleName(String module) {
        if (module.isEmpty()) return "Other";
        return module.substring(0, 1).toUpperCase() + module.substring(1).toLowerCase();
    }

    /**
     * Matches after lowercasing, unlike the emoji and heading lookups. A module "Fees" therefore
     * gets the fees colour but the generic icon and the heading "Fees" from formatModuleName.
     */
    private int getModuleColor(String module) {
        switch (module.toLowerCase()) {
            case "students": return 0xFF2563EB;
            case "staff": return 0xFF059669;
            case "fees": return 0xFFF59E0B;
            case "exams": return 0xFF7C3AED;
            case "homework": return 0xFF6366F1;
            case "library": return 0xFF0D9488;
            case "hostel": return 0xFFEA580C;
            case "transport": return 0xFFDC2626;
            case "inventory": return 0xFF0891B2;
            case "notices": return 0xFFDB2777;
            case "reports": return 0xFF475569;
            case "settings": return 0xFF64748B;
            case "audit": return 0xFF92400E;
            default: return 0xFF6B7280;
        }
    }

    /**
     * Converts dp to pixels and truncates; for example, at density 2.75, dp(20) gives 55 pixels.
     */
    private int dp(int d) { return (int)(d * getResources().getDisplayMetrics().density); }

    // Static forms for the retry, runnable, click and check glue.
    static void retryLoad(SuperAdminRolePermissionsFragment f, View v) { f.loadData(); }

    /**
     * The same steps the fetch chain runs after its last role, so this must be called on the UI
     * thread.
     */
    static void showLoadedContent(SuperAdminRolePermissionsFragment f) {
        f.loading.setVisibility(View.GONE);
        f.content.setVisibility(View.VISIBLE);
        f.buildUI();
    }

    /**
     * Hides the spinner and shows the error with its retry link; the fetch chain calls it on the
     * UI thread.
     */
    static void showFailure(SuperAdminRolePermissionsFragment f, String msg) {
        f.loading.setVisibility(View.GONE);
        f.content.setVisibility(View.VISIBLE);
        f.showError(msg);
    }

    /**
     * Saves with no source switch, so a failure reloads the whole screen.
     */
    static void applyPermissions(SuperAdminRolePermissionsFragment f, String roleName, Map perms) { f.saveRolePermissions(roleName, null, perms); }
    /**
     * Select All and Clear All for one module container of the given role.
     */
    static void selectModuleToggles(SuperAdminRolePermissionsFragment f, LinearLayout layout, String roleName, View v) { f.setModuleToggles(layout, true, roleName); }
    static void clearModuleToggles(SuperAdminRolePermissionsFragment f, LinearLayout layout, String roleName, View v) { f.setModuleToggles(layout, false, roleName); }

    /** The role switch change; color is the role colour. */
    static void dispatchRoleToggle(int color, CompoundButton button, Switch toggle, SuperAdminRolePermissionsFragment f, String roleName, String permName, Map perms, boolean checked) {
        // Same steps as the switch listener in createRoleCard: disable until the save returns,
        // record the value, restyle, then post the role's full set.
        toggle.setEnabled(false);
        if (perms != null) perms.put(permName, checked);
        f.updateToggleStyle(toggle, checked, color);
        f.saveRolePermissions(roleName, toggle, perms);
    }

    /** The switch change re-attached after a module Select All / Clear All. */
    static void dispatchModuleToggle(int color, CompoundButton button, Switch toggle, SuperAdminRolePermissionsFragment f, String roleName, String permName, Map perms, boolean checked) {
        // Disables the button argument; in a switch's own listener that is the switch itself.
        button.setEnabled(false);
        if (perms != null) perms.put(permName, checked);
        f.updateToggleStyle(toggle, checked, color);
        f.saveRolePermissions(roleName, toggle, perms);
    }
}
