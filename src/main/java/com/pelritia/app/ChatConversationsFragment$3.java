/*
 * Fills the New chat dialog once the student list arrives, and only while the fragment is
 * attached. On success the students are collected and a MultiArgRunnable is built from the
 * fragment, the rows, the search box, the list and the dialog. That runnable is run once now and
 * again after every edit of the search box, so filtering never calls the server again. A failure,
 * including a non-2xx status, replaces the rows with a single message row.
 */
package com.pelritia.app;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Students for the New chat dialog; the search box then filters them locally. */
class ChatConversationsFragment$3 implements ApiClient.ApiCallback {
    final ChatConversationsFragment fragment;
    final Dialog dialog;
    final LinearLayout rows;
    final EditText search;

    ChatConversationsFragment$3(ChatConversationsFragment fragment, Dialog dialog, LinearLayout rows, EditText search) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.rows = rows;
        this.search = search;
    }

    @Override
    public void onSuccess(JSONObject res) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, res, 14));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 11));
    }

    static void showStudentsSuccess(ChatConversationsFragment$3 cb, JSONObject res) {
        if (res.optInt("_statusCode", 200) >= 300) { showStudentsError(cb); return; }
        JSONArray arr = res.optJSONArray("students");
        // Takes the array under "students" or, failing that, "data". With neither, the list stays
        // empty and the redraw shows its no-students row.
        if (arr == null) arr = res.optJSONArray("data");
        List<JSONObject> students = new ArrayList<>();
        if (arr != null) for (int i = 0; i < arr.length(); i++) {
            JSONObject s = arr.optJSONObject(i);
            // Null entries in the array are skipped.
            if (s != null) students.add(s);
        }
        // The runnable keeps this one list, so every later keystroke filters the same download.
        Runnable render = new MultiArgRunnable(cb.fragment, cb.rows, cb.search, students, cb.dialog);
        cb.search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void afterTextChanged(Editable s) { render.run(); }
        });
        render.run();
    }

    static void showStudentsError(ChatConversationsFragment$3 cb) {
        // Clearing first removes the "Loading students…" placeholder.
        cb.rows.removeAllViews();
        cb.rows.addView(cb.fragment.makeListRow("Failed to load students"));
    }
}
