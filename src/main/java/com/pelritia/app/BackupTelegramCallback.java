/*
 * Handles the reply to the send-to-Telegram backup request. On the UI thread it re-enables the
 * Telegram button, reports the result, and reloads the backup history after a success. Replies
 * that arrive once the fragment has no activity are dropped.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

class BackupTelegramCallback implements ApiClient.ApiCallback {
    final SuperAdminBackupFragment fragment;

    public BackupTelegramCallback(SuperAdminBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject data) {
        if (this.fragment.getActivity() == null) {
            return;
        }
        this.fragment.getActivity().runOnUiThread(() -> callTelegramSuccess(data));
    }

    private void callTelegramSuccess(JSONObject data) {
        // The button is re-enabled before the success flag is checked, so a failed send can be
        // retried.
        SuperAdminBackupFragment.markButtonReady(this.fragment, SuperAdminBackupFragment.getTelegramBtn(this.fragment), "Telegram");
        if (data.optBoolean("success")) {
            Toast.makeText(this.fragment.requireContext(), "Backup sent to Telegram!", Toast.LENGTH_SHORT).show();
            // History is reloaded only on success, since a failed send gives no new entry to show.
            SuperAdminBackupFragment.callReloadHistory(this.fragment);
        } else {
            Toast.makeText(this.fragment.requireContext(), "Error: " + data.optString("error"), Toast.LENGTH_SHORT).show();
        }
    }

    private void callTelegramError(String error) {
        SuperAdminBackupFragment.markButtonReady(this.fragment, SuperAdminBackupFragment.getTelegramBtn(this.fragment), "Telegram");
        Toast.makeText(this.fragment.requireContext(), "Failed: " + error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String error) {
        if (this.fragment.getActivity() == null) {
            return;
        }
        this.fragment.getActivity().runOnUiThread(() -> callTelegramError(error));
    }

    // Entry points for UiTaskRunnable.
    static void handleSuccess(BackupTelegramCallback cb, JSONObject data) { cb.callTelegramSuccess(data); }
    static void reportError(BackupTelegramCallback cb, String error) { cb.callTelegramError(error); }
}
