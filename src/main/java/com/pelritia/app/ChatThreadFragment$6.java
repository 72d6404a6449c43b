/*
 * Handles the reply to a fee request send. A non-2xx status goes to onError. Otherwise, while the
 * fragment is attached, a CallbackDispatchRunnable is posted to the UI thread. bridgeSuccessObject
 * confirms with a toast and reloads the thread; bridgeErrorToast reports the failure.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/** Fee request send. */
class ChatThreadFragment$6 implements ApiClient.ApiCallback {
    final ChatThreadFragment fragment;

    ChatThreadFragment$6(ChatThreadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject res) {
        if (res.optInt("_statusCode", 200) >= 300) { onError(res.optString("error", "Failed")); return; }
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, res, 19));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 15));
    }

    /**
     * The reply body is not read here; the reload fetches the thread's new state.
     */
    static void bridgeSuccessObject(ChatThreadFragment$6 cb, JSONObject res) {
        Toast.makeText(cb.fragment.requireContext(), "Fee request sent", Toast.LENGTH_SHORT).show();
        cb.fragment.loadMessages();
    }

    static void bridgeErrorToast(ChatThreadFragment$6 cb) {
        Toast.makeText(cb.fragment.requireContext(), "Fee request not sent", Toast.LENGTH_SHORT).show();
    }
}
