package com.pelritia.app;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Verify-activation callback. A 4xx answer (a wrong OTP) is an error; a success toasts and pops
 * back to the login.
 */
class ActivateFragment$2 implements ApiClient.ApiCallback {
    final ActivateFragment fragment;

    ActivateFragment$2(ActivateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject data) {
        if (data.optInt("_statusCode", 200) >= 300) { onError(data.optString("error", "Failed")); return; }
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 9));
    }

    @Override
    public void onError(String err) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, err, 10));
    }

    static void handleSuccess(ActivateFragment$2 cb) {
        ActivateFragment f = cb.fragment;
        f.setVerifyLoading(false);
        Toast.makeText(f.requireContext(), "Account activated! Please login.", Toast.LENGTH_LONG).show();
        if (f.getActivity() != null) f.getActivity().getSupportFragmentManager().popBackStack();
    }

    static void handleError(ActivateFragment$2 cb, String err) {
        ActivateFragment f = cb.fragment;
        f.setVerifyLoading(false);
        // The inline error line of step 2, or a toast when it cannot be found.
        TextView errTv = (TextView) f.requireView().findViewWithTag("otpError");
        if (errTv != null) {
            errTv.setText("Failed: " + err);
            errTv.setVisibility(View.VISIBLE);
        } else {
            ViewStyler.showMessageToast("Failed: ", err, f.requireContext(), Toast.LENGTH_LONG);
        }
    }
}
