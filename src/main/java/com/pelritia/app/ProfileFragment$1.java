package com.pelritia.app;

import android.app.AlertDialog;

import org.json.JSONObject;

/**
 * Delete-account OTP request callback: dismisses the progress dialog, then opens the OTP dialog or
 * shows the error, on the UI thread while the fragment has an activity.
 */
class ProfileFragment$1 implements ApiClient.ApiCallback {
    final ProfileFragment fragment;
    final AlertDialog progress;

    ProfileFragment$1(ProfileFragment fragment, AlertDialog progress) {
        this.fragment = fragment;
        this.progress = progress;
    }

    @Override
    public void onSuccess(JSONObject data) {
        if (data.optInt("_statusCode", 200) >= 300) { onError(data.optString("error", "Failed")); return; }
        progress.dismiss();
        if (fragment.getActivity() != null) fragment.getActivity().runOnUiThread(new ApiVoidRunnable(this, 13));
    }

    @Override
    public void onError(String message) {
        progress.dismiss();
        if (fragment.getActivity() != null) fragment.getActivity().runOnUiThread(new ApiResultRunnable(this, message, 22));
    }

    static void dispatchOnSuccess(ProfileFragment$1 cb) { cb.fragment.showOtpDialog(); }

    static void dispatchOnError(ProfileFragment$1 cb, String message) { cb.fragment.showSendOtpError(message); }
}
