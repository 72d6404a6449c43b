/*
 * Handles the server's reply to a mark-all-read request. Each reply is dropped once the fragment
 * is detached, and otherwise is handed to the UI thread. The static helpers are the two outcomes:
 * success toasts and asks the fragment to refresh its list, while failure only toasts.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * Mark-all-read callback: posts a NotificationsTask, which toasts and, on success, reloads the
 * list as a pull-to-refresh does.
 */
class SuperAdminNotificationsFragment$2 implements ApiClient.ApiCallback {
    final SuperAdminNotificationsFragment fragment;

    SuperAdminNotificationsFragment$2(SuperAdminNotificationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject r) {
        // isAdded must come first, because requireActivity throws once the fragment has left its
        // activity, and a late reply would otherwise crash.
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new NotificationsTask(this, 0));
    }

    @Override
    public void onError(String m) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new NotificationsTask(this, 1));
    }

    static void showMarkedReadToast(SuperAdminNotificationsFragment$2 cb) {
        Toast.makeText(cb.fragment.requireContext(), "All notifications marked as read", Toast.LENGTH_SHORT).show();
        SuperAdminNotificationsFragment.onRefreshRequested(cb.fragment);
    }

    static void showMarkFailedToast(SuperAdminNotificationsFragment$2 cb) {
        Toast.makeText(cb.fragment.requireContext(), "Failed to mark as read", Toast.LENGTH_SHORT).show();
    }
}
