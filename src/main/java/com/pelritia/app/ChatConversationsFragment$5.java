/*
 * Handles the reply to the dues reminder post. A non-2xx status is handed straight to onError on
 * the calling thread. onError posts a DeferredActionRunnable carrying the status view, the id set
 * and the message, so the failure text lands in the still-open dialog. On success the UI-thread
 * work closes the dialog, shows a count and starts a quiet list reload.
 */
package com.pelritia.app;

import android.app.Dialog;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Set;

import org.json.JSONObject;

/**
 * Dues reminder send. On success the dialog closes and the list reloads (reminders are messages);
 * on failure the dialog stays open with its selection, so the user can send again.
 */
class ChatConversationsFragment$5 implements ApiClient.ApiCallback {
    final ChatConversationsFragment fragment;
    final TextView status;
    final Set ids;
    final Dialog dialog;

    ChatConversationsFragment$5(ChatConversationsFragment fragment, TextView status, Set ids, Dialog dialog) {
        this.fragment = fragment;
        this.status = status;
        this.ids = ids;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(JSONObject res) {
        if (res.optInt("_statusCode", 200) >= 300) { onError(res.optString("error", "Failed")); return; }
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(() -> {
            dialog.dismiss();
            // The count comes from the reply's "sent" field and falls back to the number of
            // selected ids when that field is absent.
            Toast.makeText(fragment.requireContext(), "Reminders sent: " + res.optInt("sent", ids.size()), Toast.LENGTH_SHORT).show();
            ChatConversationsFragment.loadDataQuietly(fragment);
        });
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new DeferredActionRunnable(this, status, ids, error));
    }

    static void showSendError(ChatConversationsFragment$5 cb, TextView status, Set ids, String error) {
        status.setText("Could not remind " + ids.size() + " parent(s): " + error);
    }
}
