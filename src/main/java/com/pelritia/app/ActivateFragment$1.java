package com.pelritia.app;

import org.json.JSONObject;

/**
 * Send-OTP callback: a success goes to ActivationCallback, an error (or a 4xx answer) back to the
 * step 1 error line. Both hop to the UI thread only while the fragment is attached.
 */
class ActivateFragment$1 implements ApiClient.ApiCallback {
    final ActivateFragment fragment;
    final String email;

    ActivateFragment$1(ActivateFragment fragment, String email) {
        this.fragment = fragment;
        this.email = email;
    }

    @Override
    public void onSuccess(JSONObject data) {
        if (data.optInt("_statusCode", 200) >= 300) { onError(data.optString("error", "Failed")); return; }
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new FragmentCallbackRunnable(
                new ActivateFragment.ActivationCallback(fragment), data, email, 2));
    }

    @Override
    public void onError(String err) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, err, 9));
    }

    static void handleError(ActivateFragment$1 cb, String err) {
        cb.fragment.setSendLoading(false);
        cb.fragment.showError("Failed: " + err);
    }
}
