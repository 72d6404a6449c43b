/*
 * Handles the reply to the restore request. On the UI thread it re-enables the Restore button and
 * reports how many rows and tables the server says it inserted, or the error text. Replies are
 * dropped once the fragment has no activity.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

class BackupRestoreCallback implements ApiClient.ApiCallback {
    final SuperAdminBackupFragment fragment;

    public BackupRestoreCallback(SuperAdminBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject data) {
        if (this.fragment.getActivity() == null) {
            return;
        }
        this.fragment.getActivity().runOnUiThread(() -> callRestoreSuccess(data));
    }

    private void callRestoreSuccess(JSONObject data) {
        SuperAdminBackupFragment.markButtonReady(this.fragment, SuperAdminBackupFragment.getRestoreBtn(this.fragment), "Restore");
        // The button is left enabled after both success and failure, so the same loaded file can
        // be sent again.
        SuperAdminBackupFragment.getRestoreBtn(this.fragment).setAlpha(1.0f);
        SuperAdminBackupFragment.getRestoreBtn(this.fragment).setEnabled(true);
        if (data.optBoolean("success")) {
            int totalInserted = data.optInt("totalInserted", 0);
            int tables = data.optInt("tables", 0);
            // A missing totalInserted or tables reads as 0. This toast uses the long duration,
            // unlike the short error toasts.
            Toast.makeText(this.fragment.requireContext(), "Restored " + totalInserted + " rows across " + tables + " tables", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this.fragment.requireContext(), "Error: " + data.optString("error"), Toast.LENGTH_SHORT).show();
        }
    }

    private void callRestoreError(String error) {
        SuperAdminBackupFragment.markButtonReady(this.fragment, SuperAdminBackupFragment.getRestoreBtn(this.fragment), "Restore");
        SuperAdminBackupFragment.getRestoreBtn(this.fragment).setAlpha(1.0f);
        SuperAdminBackupFragment.getRestoreBtn(this.fragment).setEnabled(true);
        Toast.makeText(this.fragment.requireContext(), "Failed: " + error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String error) {
        if (this.fragment.getActivity() == null) {
            return;
        }
        this.fragment.getActivity().runOnUiThread(() -> callRestoreError(error));
    }

    // Entry points for UiTaskRunnable.
    static void handleSuccess(BackupRestoreCallback cb, JSONObject data) { cb.callRestoreSuccess(data); }
    static void reportError(BackupRestoreCallback cb, String error) { cb.callRestoreError(error); }
}
