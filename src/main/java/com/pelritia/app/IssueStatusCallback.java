/*
 * Reports the result of changing one issue's status from TransportIssuesFragment. The status
 * chosen in the dialog is kept in the callback, because the response is not read for it, and is
 * shown in the success toast. Detached fragments are skipped, work is posted to the UI thread, and
 * a 2xx result reloads the list.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

class IssueStatusCallback implements ApiClient.ApiCallback {
    final TransportIssuesFragment fragment;
    /**
     * Status sent in the PUT request; used only for the success message.
     */
    final String newStatus;

    public IssueStatusCallback(TransportIssuesFragment fragment, String newStatus) {
        this.fragment = fragment;
        this.newStatus = newStatus;
    }

    /**
     * Takes the status as a parameter instead of reading the field, so callers can pass any value.
     */
    static void handleResponse(IssueStatusCallback cb, JSONObject response, String newStatus) { cb.handleStatusSuccess(response, newStatus); }

    static void showStatusError(IssueStatusCallback cb, String error) { cb.handleStatusError(error); }

        @Override
        public void onSuccess(JSONObject response) {
            if (!fragment.isAdded()) return;
            fragment.requireActivity().runOnUiThread(() -> handleStatusSuccess(response, newStatus));
        }

        @Override
        public void onError(String error) {
            if (!fragment.isAdded()) return;
            fragment.requireActivity().runOnUiThread(() -> handleStatusError(error));
        }

    private void handleStatusSuccess(JSONObject response, String newStatus) {
            // A missing _statusCode counts as 200. So 204 updates the list, while 409 shows a
            // fixed failure message without server detail.
            int statusCode = response.optInt("_statusCode", 200);
            if (statusCode >= 200 && statusCode < 300) {
                UiMessages.ViewStyler.toastConcat("Status updated to ", newStatus, fragment.requireContext(), Toast.LENGTH_SHORT);
                // A reload replaces the whole list, so the changed issue's new status comes from
                // the server.
                TransportIssuesFragment.reloadIssues(fragment);
            } else {
                Toast.makeText(fragment.requireContext(), "Failed to update status", Toast.LENGTH_SHORT).show();
            }
    }

    private void handleStatusError(String error) {
            UiMessages.ViewStyler.toastConcat("Failed: ", error, fragment.requireContext(), Toast.LENGTH_SHORT);
    }
}
