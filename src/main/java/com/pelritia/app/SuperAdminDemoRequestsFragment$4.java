/*
 * Handles the server reply to a demo-request status change. Both callbacks first check that the
 * fragment is attached and then switch to the UI thread. On success a message dialog appears and
 * the request list is fetched again, and on error a toast shows the message. onDialogClick only
 * dismisses the dialog.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Callback for changing a demo request's status; the list reloads after the confirmation.
 */
class SuperAdminDemoRequestsFragment$4 implements ApiClient.ApiCallback {
    final SuperAdminDemoRequestsFragment fragment;

    public SuperAdminDemoRequestsFragment$4(SuperAdminDemoRequestsFragment fragment) {
        this.fragment = fragment;
    }

    // OK of the confirmation, through DialogButtonClickListener 0
    static void onDialogClick(DialogInterface d, int which) {
        // Dismissing is the only work done, so pressing OK has no effect on the list.
        d.dismiss();
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(() -> {
            new AlertDialog.Builder(fragment.requireContext())
                    .setMessage("Status updated")
                    .setPositiveButton("OK", new DialogButtonClickListener(0))
                    .show();
            // The reload starts as soon as show returns, not when OK is pressed, so the list
            // refreshes behind the open dialog.
            SuperAdminDemoRequestsFragment.reloadRequests(fragment);
        });
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        // The server's error text is shown as is after "Failed: ", and the list is left as it was.
        fragment.requireActivity().runOnUiThread(() ->
                Toast.makeText(fragment.requireContext(), "Failed: " + error, Toast.LENGTH_SHORT).show());
    }
}
