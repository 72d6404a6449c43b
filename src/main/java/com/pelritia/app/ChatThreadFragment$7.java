/*
 * Handles the reply to a message-action request: a success reloads the thread on the UI thread,
 * and an error reaches the UI thread only while the fragment is attached, where bridgeErrorToast
 * shows a fixed "Action failed".
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/** Message action (a button on a fee-request or template message); the thread reloads on success. */
class ChatThreadFragment$7 implements ApiClient.ApiCallback {
    final ChatThreadFragment fragment;

    ChatThreadFragment$7(ChatThreadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject res) {
        // A reply with _statusCode 300 or more (a missing one counts as 200) takes the error path
        // with its "error" text.
        if (res.optInt("_statusCode", 200) >= 300) { onError(res.optString("error", "Failed")); return; }
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(fragment::loadMessages);
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        // The error text is not passed on; the runnable gets only this callback and its code.
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 16));
    }

    static void bridgeErrorToast(ChatThreadFragment$7 cb) {
        Toast.makeText(cb.fragment.requireContext(), "Action failed", Toast.LENGTH_SHORT).show();
    }
}
