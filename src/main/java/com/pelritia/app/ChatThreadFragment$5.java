/*
 * Handles the reply to a template send. A non-2xx status is routed to onError, which shows a toast
 * on the UI thread. On success, loadMessages runs on the UI thread to reload the thread. Both
 * paths do nothing once the fragment is detached.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/** Template send; the thread reloads on success. */
class ChatThreadFragment$5 implements ApiClient.ApiCallback {
    final ChatThreadFragment fragment;

    ChatThreadFragment$5(ChatThreadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject res) {
        if (res.optInt("_statusCode", 200) >= 300) { onError(res.optString("error", "Failed")); return; }
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(fragment::loadMessages);
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 14));
    }

    static void bridgeErrorToast(ChatThreadFragment$5 cb) {
        Toast.makeText(cb.fragment.requireContext(), "Template not sent", Toast.LENGTH_SHORT).show();
    }
}
