package com.pelritia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONObject;

/**
 * Delete-account confirm callback: dismisses the progress dialog, then shows "Account Deleted"
 * (whose OK logs out) or the error, on the UI thread while the fragment has an activity.
 */
class ProfileFragment$2 implements ApiClient.ApiCallback {
    final ProfileFragment fragment;
    final AlertDialog progress;

    ProfileFragment$2(ProfileFragment fragment, AlertDialog progress) {
        this.fragment = fragment;
        this.progress = progress;
    }

    @Override
    public void onSuccess(JSONObject data) {
        if (data.optInt("_statusCode", 200) >= 300) { onError(data.optString("error", "Failed")); return; }
        progress.dismiss();
        if (fragment.getActivity() != null) fragment.getActivity().runOnUiThread(new ApiVoidRunnable(this, 14));
    }

    @Override
    public void onError(String message) {
        progress.dismiss();
        if (fragment.getActivity() != null) fragment.getActivity().runOnUiThread(new ApiResultRunnable(this, message, 23));
    }

    static void dispatchDeleteSuccess(ProfileFragment$2 cb) { cb.fragment.showAccountDeletedDialog(); }

    static void dispatchDeleteError(ProfileFragment$2 cb, String message) { cb.fragment.showDeleteError(message); }

    static void dispatchConfirmLogout(ProfileFragment$2 cb, DialogInterface d, int w) { cb.fragment.logoutUser(d, w); }
}
