/*
 * Handles the reply to the post that starts a chat for a chosen student. A non-2xx status goes to
 * onError. Both paths post to the UI thread, and only while the fragment is attached. On success
 * the student dialog closes and the conversation opens through onConvCardClicked. On failure a
 * toast appears and the dialog stays open.
 */
package com.pelritia.app;

import android.app.Dialog;
import android.widget.Toast;

import org.json.JSONObject;

/** Starts (or reopens) the conversation about a student and opens its thread. */
class ChatConversationsFragment$8 implements ApiClient.ApiCallback {
    final ChatConversationsFragment fragment;
    final Dialog dialog;

    ChatConversationsFragment$8(ChatConversationsFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(JSONObject res) {
        if (res.optInt("_statusCode", 200) >= 300) { onError(res.optString("error", "Failed")); return; }
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, res, 15));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 12));
    }

    static void showStartSuccess(ChatConversationsFragment$8 cb, JSONObject res) {
        cb.dialog.dismiss();
        JSONObject conv = res.optJSONObject("conversation");
        // When the reply has no "conversation" object, the reply itself is read as the
        // conversation. A missing id is passed on as an empty string.
        if (conv == null) conv = res;
        String title = conv.optString("title", "Chat");
        ChatConversationsFragment.onConvCardClicked(cb.fragment, conv.optString("id", ""), title, null);
    }

    static void showStartError(ChatConversationsFragment$8 cb) {
        Toast.makeText(cb.fragment.requireContext(), "Could not start the chat", Toast.LENGTH_SHORT).show();
    }
}
