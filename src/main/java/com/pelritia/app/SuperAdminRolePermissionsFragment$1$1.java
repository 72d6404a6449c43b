/*
 * Handles the permissions reply, which arrives after roles have been loaded. A non-200 status is
 * reported with the server's error text; otherwise each object in the permissions array is
 * appended to the fragment's shared allPermissions list. Then, if roleMap or allPermissions is
 * empty, a message is posted to the UI thread. If both hold entries,
 * fetchRolePermissionsSequentially(0) is called directly, without a UI-thread hop. All four static
 * helpers send their message through showFailure.
 */
package com.pelritia.app;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback for the permissions list, asked for once the roles are in; with both lists filled it
 * starts loading each role's grants.
 */
class SuperAdminRolePermissionsFragment$1$1 implements ApiClient.ApiCallback {
    final SuperAdminRolePermissionsFragment fragment;

    public SuperAdminRolePermissionsFragment$1$1(SuperAdminRolePermissionsFragment fragment) {
        this.fragment = fragment;
    }

    // Entry points used by ApiCallbackRunnable, UiTaskRunnable and RolePermissionsRunnable
    static void reportHttpError(SuperAdminRolePermissionsFragment$1$1 cb, int code, String err) {
        SuperAdminRolePermissionsFragment.showFailure(cb.fragment, "Failed to load permissions (HTTP " + code + "): " + err);
    }

    static void reportNetworkError(SuperAdminRolePermissionsFragment$1$1 cb, String e) {
        SuperAdminRolePermissionsFragment.showFailure(cb.fragment, "Failed to load permissions: " + e);
    }

    static void showNoRolesFound(SuperAdminRolePermissionsFragment$1$1 cb) {
        SuperAdminRolePermissionsFragment.showFailure(cb.fragment, "No roles found. Tap to retry.");
    }

    static void showNoPermissionsFound(SuperAdminRolePermissionsFragment$1$1 cb) {
        SuperAdminRolePermissionsFragment.showFailure(cb.fragment, "No permissions found in database. Tap to retry.");
    }

    @Override
    public void onSuccess(JSONObject pd) {
        if (!fragment.isAdded()) return;
        // A reply with no _statusCode reads as 0 and is treated as a failure, reported as "Error
        // 0" unless the server sent an error text.
        int sc = pd.optInt("_statusCode", 0);
        if (sc != 200) {
            fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable(this, sc, pd.optString("error", "Error " + sc), 6));
            return;
        }
        JSONArray arr = pd.optJSONArray("permissions");
        // A missing array counts as empty, and entries that are not objects are skipped.
        for (int i = 0; arr != null && i < arr.length(); i++) {
            if (arr.optJSONObject(i) != null) fragment.allPermissions.add(arr.optJSONObject(i));
        }
        // Roles are checked first, so with both lists empty only the roles message shows.
        if (fragment.roleMap.isEmpty()) fragment.requireActivity().runOnUiThread(new RolePermissionsRunnable(this, 0));
        else if (fragment.allPermissions.isEmpty()) fragment.requireActivity().runOnUiThread(new RolePermissionsRunnable(this, 1));
        else fragment.fetchRolePermissionsSequentially(0);
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        // Transport errors pass their message through unchanged for the UI-thread runnable.
        fragment.requireActivity().runOnUiThread(new UiTaskRunnable(23, this, error));
    }
}
