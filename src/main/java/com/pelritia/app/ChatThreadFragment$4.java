/*
 * Handles each poll reply for the thread. storeMessages runs on the callback's thread and returns
 * whether anything changed, and a redraw is posted only in that case. A non-2xx reply is dropped
 * silently, while a transport error posts its message for bridgeErrorText.
 */
package com.pelritia.app;

import org.json.JSONObject;

/** Poll tick: redraws only when the thread changed; a failure shows a line above the input. */
class ChatThreadFragment$4 implements ApiClient.ApiCallback {
    final ChatThreadFragment fragment;

    ChatThreadFragment$4(ChatThreadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject res) {
        if (!fragment.isAdded() || res.optInt("_statusCode", 200) >= 300) return;
        if (fragment.storeMessages(res)) fragment.requireActivity().runOnUiThread(new ChatThreadRunnable(fragment, 1));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, error, 18));
    }

    static void bridgeErrorText(ChatThreadFragment$4 cb, String error) {
        cb.fragment.showErrorLine("Connection problem: " + error);
    }
}
