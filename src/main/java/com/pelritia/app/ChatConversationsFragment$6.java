/*
 * Holds one static helper that loads a dues reply into the dialog's shared item list and selection
 * set, then redraws through the shared refresh step.
 */
package com.pelritia.app;

import android.widget.TextView;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** Puts a dues answer into the Dues dialog's list, clears the selection and redraws. */
class ChatConversationsFragment$6 {
    private ChatConversationsFragment$6() {}

    static void applyDuesResult(JSONObject result, List items, Set selected, TextView counter, Runnable[] refresh) {
        items.clear();
        // Ticks from an earlier load are dropped, so no selected id can refer to a student missing
        // from the new list.
        selected.clear();
        JSONArray arr = result.optJSONArray("students");
        if (arr != null) for (int i = 0; i < arr.length(); i++) {
            JSONObject d = arr.optJSONObject(i);
            if (d != null) items.add(d);
        }
        refresh[0].run();
        // This runs after refresh, so it overwrites the "0 of 0 selected" counter when nothing is
        // due.
        if (items.isEmpty()) counter.setText("No fee dues pending");
    }
}
