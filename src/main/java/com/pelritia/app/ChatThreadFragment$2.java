/*
 * Handles the reply to the thread load. Success posts a CallbackDispatchRunnable to the UI thread.
 * An error posts a lambda that stops the pull spinner and shows an error line. bridgeSuccess stops
 * the spinner before checking the status, so both outcomes end the refresh, and a good reply is
 * stored and redrawn.
 */
package com.pelritia.app;

import org.json.JSONObject;

/** Full load of the thread (first load and pull-to-refresh). */
class ChatThreadFragment$2 implements ApiClient.ApiCallback {
    final ChatThreadFragment fragment;

    ChatThreadFragment$2(ChatThreadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject res) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, res, 16));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(() -> {
            fragment.swipeRefresh.setRefreshing(false);
            fragment.showErrorLine("Failed to load messages");
        });
    }

    static void bridgeSuccess(ChatThreadFragment$2 cb, JSONObject res) {
        ChatThreadFragment f = cb.fragment;
        f.swipeRefresh.setRefreshing(false);
        if (res.optInt("_statusCode", 200) >= 300) { f.showErrorLine("Failed to load messages"); return; }
        f.storeMessages(res);
        f.render();
    }
}
