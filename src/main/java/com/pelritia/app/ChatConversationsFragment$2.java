/*
 * Handles the reply to the conversation-list request that loadConversations sends. Both callback
 * methods return early once the fragment is detached. Otherwise each posts a
 * CallbackDispatchRunnable on the UI thread, carrying the reply or the error text with a numeric
 * selector. showLoadSuccess and showLoadError change views, so they must run on that thread. A
 * reply whose _statusCode is 300 or more is shown the same way as a transport error.
 */
package com.pelritia.app;

import android.view.View;

import org.json.JSONObject;

/** Full load of the conversation list (first load and pull-to-refresh). */
class ChatConversationsFragment$2 implements ApiClient.ApiCallback {
    final ChatConversationsFragment fragment;

    ChatConversationsFragment$2(ChatConversationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject res) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, res, 12));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, error, 13));
    }

    static void showLoadSuccess(ChatConversationsFragment$2 cb, JSONObject res) {
        // _statusCode defaults to 200, so a reply without it counts as success and its list is
        // stored and drawn.
        if (res.optInt("_statusCode", 200) >= 300) { showLoadError(cb, res.optString("error", "Failed")); return; }
        ChatConversationsFragment f = cb.fragment;
        f.loading.setVisibility(View.GONE);
        f.swipeRefresh.setRefreshing(false);
        f.storeConversations(res);
        f.render(f.emptyText, f.list);
    }

    static void showLoadError(ChatConversationsFragment$2 cb, String error) {
        ChatConversationsFragment f = cb.fragment;
        f.loading.setVisibility(View.GONE);
        f.swipeRefresh.setRefreshing(false);
        // Old cards are removed so the error text stands alone rather than above a stale list.
        f.list.removeAllViews();
        // A null error shows only the heading line.
        f.emptyText.setText("Failed to load conversations\n" + (error == null ? "" : error));
        f.emptyText.setVisibility(View.VISIBLE);
    }
}
