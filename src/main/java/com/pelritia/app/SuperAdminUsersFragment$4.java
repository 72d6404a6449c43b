/*
 * Handles the reply to an activate or deactivate request from
 * SuperAdminUsersFragment.toggleUserStatus. The action word given at construction is kept for the
 * success toast. Both callbacks return early if the fragment is detached and otherwise post their
 * work to the UI thread, and success also reloads the user list.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

class SuperAdminUsersFragment$4 implements ApiClient.ApiCallback {
    final SuperAdminUsersFragment fragment;
    final String action;

    public SuperAdminUsersFragment$4(SuperAdminUsersFragment fragment, String action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(() -> handleSuccess(action));
    }

    private void handleSuccess(String action) {
        // Appends "d" to the action, so "deactivate" gives "User deactivated successfully" and
        // "activate" gives "User activated successfully".
        Toast.makeText(fragment.requireContext(), "User " + action + "d successfully", Toast.LENGTH_SHORT).show();
        fragment.loadUsers();
    }

    @Override
    public void onError(String message) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(() -> handleError(message));
    }

    private void handleError(String message) {
        Toast.makeText(fragment.requireContext(), "Failed: " + message, Toast.LENGTH_SHORT).show();
    }
    // Entry points for SuperAdminUsersRunnable.
    static void relayError(SuperAdminUsersFragment$4 cb, String message) { cb.handleError(message); }
    static void relaySuccess(SuperAdminUsersFragment$4 cb, String action) { cb.handleSuccess(action); }
}
