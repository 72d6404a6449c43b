/*
 * Handles the reply to a text send. A non-2xx status is routed to onError, which shows a toast on
 * the UI thread while the fragment is attached. On success, the sent text is posted to the UI
 * thread in a CallbackDispatchRunnable; bridgeSuccessText then clears the input and reloads the
 * thread.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/** Text send. On success the input is cleared (unless the user typed on) and the thread reloads. */
class ChatThreadFragment$3 implements ApiClient.ApiCallback {
    final ChatThreadFragment fragment;
    final String text;

    ChatThreadFragment$3(ChatThreadFragment fragment, String text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public void onSuccess(JSONObject res) {
        if (res.optInt("_statusCode", 200) >= 300) { onError(res.optString("error", "Failed")); return; }
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, text, 17));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 13));
    }

    static void bridgeSuccessText(ChatThreadFragment$3 cb, String sent) {
        if (cb.fragment.input.getText().toString().trim().equals(sent)) cb.fragment.input.setText("");
        // The reload runs whether or not the input was cleared, so the new message appears either
        // way.
        cb.fragment.loadMessages();
    }

    static void bridgeErrorToast(ChatThreadFragment$3 cb) {
        Toast.makeText(cb.fragment.requireContext(), "Message not sent", Toast.LENGTH_SHORT).show();
    }
}
