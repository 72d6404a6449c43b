/*
 * Handles the reply to the backup history request and passes its "history" array to the fragment's
 * renderer on the UI thread. Errors and missing arrays both render the empty "No backups yet"
 * card.
 */
package com.pelritia.app;

import org.json.JSONArray;
import org.json.JSONObject;

class BackupHistoryCallback implements ApiClient.ApiCallback {
    final SuperAdminBackupFragment fragment;

    public BackupHistoryCallback(SuperAdminBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject data) {
        if (this.fragment.getActivity() == null) {
            return;
        }
        this.fragment.getActivity().runOnUiThread(() -> callHistorySuccess(data));
    }

    private void callHistorySuccess(JSONObject data) {
        // optJSONArray returns null when "history" is absent or not an array, which renders the
        // same card as an error.
        JSONArray history = data.optJSONArray("history");
        SuperAdminBackupFragment.showHistory(this.fragment, history);
    }

    private void callHistoryError() {
        SuperAdminBackupFragment.showHistory(this.fragment, null);
    }

    @Override
    public void onError(String error) {
        if (this.fragment.getActivity() == null) {
            return;
        }
        // The error text is discarded; the user sees only the empty history card.
        this.fragment.getActivity().runOnUiThread(() -> callHistoryError());
    }

    // Entry points for UiTaskRunnable and ApiVoidRunnable.
    static void handleSuccess(BackupHistoryCallback cb, JSONObject data) { cb.callHistorySuccess(data); }
    static void dispatchResult(BackupHistoryCallback cb) { cb.callHistoryError(); }
}
