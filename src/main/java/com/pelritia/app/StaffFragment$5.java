package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * Result of deleting a staff member (DELETE /api/v1/staff/{id}); ApiResultRunnable 29 / 28 run it
 * on the UI thread. StaffFragment keeps its own inline callback for the same request.
 */
class StaffFragment$5 implements ApiClient.ApiCallback {
    final StaffFragment fragment;

    StaffFragment$5(StaffFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject data) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable(this, data, 29));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable(this, error, 28));
    }

    static void handleDeleteResult(StaffFragment$5 cb, JSONObject data) {
        StaffFragment.showWriteResult(cb.fragment, data, "Staff deleted", "Delete failed");
    }

    static void showDeleteError(StaffFragment$5 cb, String error) {
        ViewStyler.showMessage("Failed: ", error, cb.fragment.requireContext(), Toast.LENGTH_SHORT);
    }
}
