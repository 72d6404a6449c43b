/*
 * Handles the server's reply to a password reset request started by
 * SuperAdminUsersFragment.resetUserPassword. Each callback first checks that the fragment is still
 * attached, then moves to the UI thread. Success shows a toast naming the user's email and reloads
 * the list, and failure shows the error message.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

class SuperAdminUsersFragment$3 implements ApiClient.ApiCallback {
    final SuperAdminUsersFragment fragment;

    public SuperAdminUsersFragment$3(SuperAdminUsersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject response) {
        // requireActivity throws once the fragment is detached, so this guard must come before it.
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(() -> handleSuccess(response));
    }

    private void handleSuccess(JSONObject response) {
        String userEmail = "";
        try {
            // Reads response.user.email; when user is missing, getJSONObject throws, userEmail
            // stays empty and the toast reads "Password reset for ".
            userEmail = response.getJSONObject("user").optString("email", "");
        } catch (Exception e) {
            // no user object in the response: show the message without an email
        }
        Toast.makeText(fragment.requireContext(), "Password reset for " + userEmail, Toast.LENGTH_LONG).show();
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
    // Entry points for ApiCallbackRunnable3.
    static void relayError(SuperAdminUsersFragment$3 cb, String message) { cb.handleError(message); }
    static void relaySuccess(SuperAdminUsersFragment$3 cb, JSONObject response) { cb.handleSuccess(response); }
}
