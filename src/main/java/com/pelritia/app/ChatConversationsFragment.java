/*
 * Builds the conversation-list screen entirely in code and drives its loading. loadConversations
 * asks the server for the list; the reply is stored and sorted in the shared conversations field,
 * and render draws one card per entry. The quiet reload through ListLoadCallback reuses the same
 * store and render steps but ignores failures. AutoRefresh is created in onViewCreated, started in
 * onResume and stopped in onPause. For roles other than PARENT, two buttons open dialogs whose
 * static handlers fetch students or dues, then post new conversations or reminders; the numbered
 * callback classes handle each reply.
 */
package com.pelritia.app;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * E-Campus Mitra conversation list, built in code: pull-to-refresh, a quiet reload every 10 s
 * while shown, newest conversation first. Staff also get "New chat" (pick a student) and "Dues"
 * (remind the parents of students with fee dues).
 */
public class ChatConversationsFragment extends Fragment {

    SessionManager session;
    SwipeRefreshLayout swipeRefresh;
    ProgressBar loading;
    TextView emptyText;
    LinearLayout list;
    /**
     * Filled by storeConversations and read by render. Both full and quiet loads replace its whole
     * contents.
     */
    final List<JSONObject> conversations = new ArrayList<>();
    private AutoRefresh autoRefresh;

    /**
     * Converts density-independent pixels to pixels and truncates the result. For example, at
     * density 2.75, dp(16) is 44.
     */
    int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        session = new SessionManager(requireContext());
        swipeRefresh = new SwipeRefreshLayout(requireContext(), null);
        swipeRefresh.setColorSchemeResources(R.color.primary);
        swipeRefresh.setOnRefreshListener(new ChatRefreshListener(this, 0));
        ScrollView scroll = new ScrollView(requireContext());
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF1F5F9);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(16), dp(12), dp(16), dp(16));

        // Parents talk to the school; starting chats and fee reminders are for staff.
        if (!"PARENT".equals(session.getRole())) {
            // A null role does not equal "PARENT", so it also gets both buttons.
            LinearLayout actions = new LinearLayout(requireContext());
            actions.addView(makeActionButton("＋ New chat", 0xFF2563EB, new ChatConversationsClickListener(this, 0)));
            actions.addView(makeActionButton("₹ Dues", 0xFFD97706, new ChatConversationsClickListener(this, 1)));
            root.addView(actions);
        }

        loading = new ProgressBar(requireContext());
        // -2 is WRAP_CONTENT on both sides, so the spinner keeps its own size and is centred in
        // the column.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.gravity = Gravity.CENTER;
        lp.topMargin = dp(40);
        loading.setLayoutParams(lp);
        root.addView(loading);

        emptyText = new TextView(requireContext());
        ViewStyler.styleTextWithGravity(emptyText, "", 14f, 0xFF94A3B8, Gravity.CENTER);
        emptyText.setPadding(0, dp(40), 0, 0);
        emptyText.setVisibility(View.GONE);
        root.addView(emptyText);

        // render adds the cards here; the spinner and the empty text sit above it in the same
        // column.
        list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        root.addView(list);
        scroll.addView(root);
        swipeRefresh.addView(scroll);
        // The swipe layout is the fragment's root view and wraps the scroll view, so the pull
        // gesture starts from the top of the list.
        return swipeRefresh;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onResume calls start on this object, and onViewCreated runs before onResume, so it must
        // be created here. It is set to 10000 ms.
        autoRefresh = new AutoRefresh(10000L, new ChatRefreshListener(this, 1));
        // The first full load runs once per created view; its callback hides the spinner.
        loadConversations();
    }

    /**
     * Tying start and stop to resume and pause keeps the timed reload from running while the
     * screen is paused.
     */
    @Override public void onResume() { super.onResume(); autoRefresh.start(); }
    @Override public void onPause() { super.onPause(); autoRefresh.stop(); }

    private Button makeActionButton(String text, int color, View.OnClickListener l) {
        Button b = new Button(requireContext());
        ViewStyler.styleText(b, text, 13f, Color.WHITE);
        b.setTypeface(null, Typeface.BOLD);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(10));
        bg.setColor(color);
        b.setBackground(bg);
        // Width 0 with weight 1 makes the two buttons share the row equally.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1);
        lp.setMargins(dp(4), 0, dp(4), dp(8));
        b.setLayoutParams(lp);
        b.setOnClickListener(l);
        return b;
    }

    void loadConversations() {
        // Errors from this request replace the list with a message, unlike loadDataQuietly, which
        // leaves the drawn list as it is.
        ApiClient.get("/api/v1/messages/conversations", session.getToken(), session.getTenantSlug(),
                new ChatConversationsFragment$2(this));
    }

    /** Takes the "conversations" array of a reply; the caller then renders. */
    void storeConversations(JSONObject res) {
        // Clearing first means a reply with no array leaves the list empty, so render then shows
        // the empty text.
        conversations.clear();
        JSONArray arr = res.optJSONArray("conversations");
        // Falls back to a "data" array. Null entries in either array are skipped.
        if (arr == null) arr = res.optJSONArray("data");
        if (arr != null) for (int i = 0; i < arr.length(); i++) {
            JSONObject c = arr.optJSONObject(i);
            if (c != null) conversations.add(c);
        }
        // Sorts in place, so render draws the cards in the comparator's order.
        Collections.sort(conversations, new SortComparator(this, 0));
    }

    void render(TextView empty, LinearLayout box) {
        // Every render rebuilds all cards from scratch, including each quiet reload.
        box.removeAllViews();
        // The text is reset on each render because showLoadError may have replaced it with an
        // error message.
        empty.setText("No conversations yet");
        empty.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
        for (JSONObject c : conversations) box.addView(makeConversationCard(c));
    }

    private View makeConversationCard(JSONObject c) {
        String id = c.optString("id", "");
        // The title prefers "title", then "name", then the word "Conversation".
        String title = c.optString("title", c.optString("name", "Conversation"));
        LinearLayout card = new LinearLayout(requireContext());
        card.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable bg = ViewStyler.applyCardStyle(card, dp(14), dp(12), dp(14), dp(12));
        bg.setCornerRadius(dp(12));
        bg.setColor(Color.WHITE);
        bg.setStroke(dp(1), 0xFFE2E8F0);
        card.setBackground(bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.bottomMargin = dp(8);
        card.setLayoutParams(lp);
        card.setClickable(true);
        card.setOnClickListener(new MultiActionClickListener(this, id, title, 2));

        LinearLayout texts = new LinearLayout(requireContext());
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
        TextView t = new TextView(requireContext());
        ViewStyler.styleText(t, title, 15f, 0xFF0F172A);
        t.setTypeface(null, Typeface.BOLD);
        texts.addView(t);
        String sub = c.optString("subtitle", "");
        // The subtitle line appears only when that field is non-empty. The last-message line is
        // always added, even when blank.
        if (!sub.isEmpty()) {
            TextView s = new TextView(requireContext());
            ViewStyler.styleText(s, sub, 11f, 0xFF94A3B8);
            texts.addView(s);
        }
        TextView last = new TextView(requireContext());
        ViewStyler.styleText(last, c.optString("lastMessage", ""), 13f, 0xFF475569);
        // Single-line mode keeps a long message from making the card taller.
        last.setSingleLine(true);
        texts.addView(last);
        card.addView(texts);

        LinearLayout side = new LinearLayout(requireContext());
        side.setOrientation(LinearLayout.VERTICAL);
        side.setGravity(Gravity.END);
        TextView time = new TextView(requireContext());
        ViewStyler.styleText(time, shortTime(c.optString("lastMessageAt", "")), 11f, 0xFF94A3B8);
        side.addView(time);
        int unread = c.optInt("unread", 0);
        if (unread > 0) {
            TextView badge = new TextView(requireContext());
            // Counts above 99 show as "99+". Zero or negative counts draw no badge at all.
            ViewStyler.styleTextWithGravity(badge, unread > 99 ? "99+" : String.valueOf(unread), 11f, Color.WHITE, Gravity.CENTER);
            GradientDrawable bb = ViewStyler.createBadgeDrawable(badge, dp(7), dp(2), dp(7), dp(2));
            bb.setCornerRadius(dp(10));
            bb.setColor(0xFF16A34A);
            badge.setBackground(bb);
            side.addView(badge);
        }
        card.addView(side);
        return card;
    }

    /** "2026-07-01T10:22:33Z" → "07-01 10:22"; shorter values are shown as they are. */
    static String shortTime(String iso) {
        // An empty or missing lastMessageAt is shorter than 16 characters, so it shows as an empty
        // string.
        return iso.length() >= 16 ? iso.substring(5, 10) + " " + iso.substring(11, 16) : iso;
    }

    /**
     * Puts any body under a bold title in a plain white dialog. Callers show the dialog
     * themselves.
     */
    private Dialog makeDialog(String title, LinearLayout body) {
        Dialog dialog = new Dialog(requireContext());
        LinearLayout box = new LinearLayout(requireContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(dp(18), dp(18), dp(18), dp(18));
        box.setBackgroundColor(Color.WHITE);
        TextView t = new TextView(requireContext());
        ViewStyler.styleText(t, title, 17f, 0xFF0F172A);
        t.setTypeface(null, Typeface.BOLD);
        box.addView(t);
        box.addView(body);
        dialog.setContentView(box);
        return dialog;
    }

    /**
     * Adds a ScrollView fixed at 320 dp tall to parent and returns its inner column, so long
     * student or dues lists scroll inside the dialog.
     */
    private LinearLayout scrollList(LinearLayout parent) {
        ScrollView sv = new ScrollView(requireContext());
        sv.setLayoutParams(new LinearLayout.LayoutParams(-1, dp(320)));
        LinearLayout l = new LinearLayout(requireContext());
        l.setOrientation(LinearLayout.VERTICAL);
        sv.addView(l);
        parent.addView(sv);
        return l;
    }

    TextView makeListRow(String text) {
        TextView row = new TextView(requireContext());
        ViewStyler.styleText(row, text, 14f, 0xFF0F172A);
        row.setPadding(dp(6), dp(12), dp(6), dp(12));
        return row;
    }

    // ───── glue entry points ─────

    static void refreshConversations(ChatConversationsFragment f) { f.loadConversations(); }

    /**
     * Returns at once when the fragment is detached. The reply goes to ListLoadCallback, which
     * keeps the drawn list on any failure.
     */
    static void loadDataQuietly(ChatConversationsFragment f) {
        if (!f.isAdded()) return;
        ApiClient.get("/api/v1/messages/conversations", f.session.getToken(), f.session.getTenantSlug(),
                new ListLoadCallback(f));
    }

    static int compareByLastMessageAt(ChatConversationsFragment f, JSONObject a, JSONObject b) {
        // Sorts newest first by comparing b to a. ISO-style timestamps in one format compare as
        // text in time order, and a missing value is the empty string, which sorts last. For
        // example, a ending "T10:22" against b ending "T09:00" returns a negative number, so a
        // comes first.
        return b.optString("lastMessageAt", "").compareTo(a.optString("lastMessageAt", ""));
    }

    static void onConvCardClicked(ChatConversationsFragment f, String conversationId, String title, View v) {
        ((MainActivity) f.requireActivity()).loadDetailFragment(ChatThreadFragment.newInstance(conversationId, title), title);
    }

    static void onNewChatClicked(ChatConversationsFragment f, View v) {
        LinearLayout body = new LinearLayout(f.requireContext());
        body.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(f.requireContext());
        search.setHint("Search students");
        search.setSingleLine(true);
        body.addView(search);
        LinearLayout rows = f.scrollList(body);
        // This placeholder row stays until the student reply replaces all rows.
        rows.addView(f.makeListRow("Loading students…"));
        Dialog dialog = f.makeDialog("New chat", body);
        // The dialog is shown before the request, so the loading row is visible while the request
        // runs.
        dialog.show();
        ApiClient.get("/api/v1/students", f.session.getToken(), f.session.getTenantSlug(),
                new ChatConversationsFragment$3(f, dialog, rows, search));
    }

    /** Lists the students whose name or class contains the search text. */
    static void renderStudentRows(ChatConversationsFragment f, LinearLayout rows, EditText search, List students, Dialog dialog) {
        rows.removeAllViews();
        // The query is trimmed and lower-cased. An empty query lists every student.
        String q = search.getText().toString().trim().toLowerCase();
        for (Object o : students) {
            JSONObject s = (JSONObject) o;
            // The matched text is "first last  ·  class section", so a query can hit the name, the
            // class or the section. For example, the query "7 b" matches a student in class 7,
            // section B.
            String text = (s.optString("firstName", "") + " " + s.optString("lastName", "")).trim()
                    + "  ·  " + s.optString("class_", "") + " " + s.optString("section", "");
            if (!q.isEmpty() && !text.toLowerCase().contains(q)) continue;
            TextView row = f.makeListRow(text.trim());
            row.setOnClickListener(new MultiActionClickListener(f, s, dialog, 1));
            rows.addView(row);
        }
        // Checking the child count after the loop covers both an empty download and a query that
        // matches nobody.
        if (rows.getChildCount() == 0) rows.addView(f.makeListRow("No students found"));
    }

    static void onStudentRowClicked(ChatConversationsFragment f, JSONObject student, Dialog dialog, View v) {
        try {
            JSONObject body = new JSONObject();
            // A student with no id posts an empty studentId.
            body.put("studentId", student.optString("id", ""));
            // The reply goes to ChatConversationsFragment$8, which closes the dialog and opens the
            // thread on success.
            ApiClient.post("/api/v1/messages/conversations", body, f.session.getToken(), f.session.getTenantSlug(),
                    new ChatConversationsFragment$8(f, dialog));
        } catch (Exception ignored) {}
    }

    static void onDuesClicked(ChatConversationsFragment f, View v) {
        LinearLayout body = new LinearLayout(f.requireContext());
        body.setOrientation(LinearLayout.VERTICAL);
        TextView counter = new TextView(f.requireContext());
        ViewStyler.styleText(counter, "Loading dues…", 13f, 0xFF64748B);
        body.addView(counter);
        LinearLayout rows = f.scrollList(body);
        TextView status = new TextView(f.requireContext());
        ViewStyler.styleText(status, "", 12f, 0xFFDC2626);
        body.addView(status);
        Button send = new Button(f.requireContext());
        send.setText("Send reminders");
        body.addView(send);
        Dialog dialog = f.makeDialog("Fee dues", body);

        // items and selected are shared by the row redraw, the dues callback and the send button,
        // so each sees the current list and ticks.
        List<JSONObject> items = new ArrayList<>();
        HashSet<String> selected = new HashSet<>();
        // A one-element array holds the redraw step, because a lambda cannot refer to the local it
        // is being assigned to. Each row's listener is given refresh[0].
        Runnable[] refresh = new Runnable[1];
        // Redraws the rows with their ticks; toggleDueSelection runs it after each tap.
        refresh[0] = () -> {
            rows.removeAllViews();
            for (JSONObject d : items) {
                String id = d.optString("studentId", "");
                TextView row = f.makeListRow((selected.contains(id) ? "☑  " : "☐  ") + d.optString("name", "")
                        + "  ·  " + d.optString("class_", "") + "  ·  ₹" + d.optString("due", "0"));
                row.setOnClickListener(new MultiActionClickListener(id, selected, refresh[0], 0));
                rows.addView(row);
            }
            // For example, two ticks out of five rows shows "2 of 5 selected".
            counter.setText(selected.size() + " of " + items.size() + " selected");
        };
        // The send button reads the same selected set that the rows toggle.
        send.setOnClickListener(new MultiFieldClickListener(f, selected, status, dialog, 3));
        dialog.show();
        // The dialog opens with "Loading dues…" and no rows. DialogLoadCallback fills items and
        // redraws when the reply arrives.
        ApiClient.get("/api/v1/messages/dues", f.session.getToken(), f.session.getTenantSlug(),
                new DialogLoadCallback(f, dialog, items, selected, counter, refresh));
    }

    static void toggleDueSelection(String id, Set selected, Runnable refresh, View v) {
        // Set.remove returns false when the id was absent, so one tap ticks an unticked row and
        // unticks a ticked one. The full redraw then updates the boxes and the counter.
        if (!selected.remove(id)) selected.add(id);
        refresh.run();
    }

    static void sendDueReminders(ChatConversationsFragment f, HashSet ids, TextView status, Dialog dialog, View v) {
        // With nothing ticked, no request is made and the dialog stays open with this hint.
        if (ids.isEmpty()) { status.setText("Select at least one student"); return; }
        status.setText("Sending…");
        try {
            JSONObject body = new JSONObject();
            // The set becomes a JSON array of ids. Its order follows the HashSet, not the rows.
            body.put("studentIds", new JSONArray(ids));
            ApiClient.post("/api/v1/messages/dues/remind", body, f.session.getToken(), f.session.getTenantSlug(),
                    new ChatConversationsFragment$5(f, status, ids, dialog));
        } catch (Exception e) {
            // A failure while building the body is shown in the status line, and nothing is sent.
            status.setText("Failed: " + e.getMessage());
        }
    }

    /** Quiet reload: redraws the list on success, says nothing on failure. */
    static class ListLoadCallback implements ApiClient.ApiCallback {
        final ChatConversationsFragment fragment;

        ListLoadCallback(ChatConversationsFragment fragment) { this.fragment = fragment; }

        @Override public void onSuccess(JSONObject res) {
            // Detached fragments and non-2xx replies are ignored, leaving the drawn list
            // unchanged.
            if (!fragment.isAdded() || res.optInt("_statusCode", 200) >= 300) return;
            // The list is stored on the callback's thread; only the redraw is posted to the UI
            // thread.
            fragment.storeConversations(res);
            fragment.requireActivity().runOnUiThread(
                    new FragmentCallbackRunnable(this, fragment.emptyText, fragment.list, 4));
        }

        @Override public void onError(String error) {}

        static void bindList(ListLoadCallback cb, TextView empty, LinearLayout box) { cb.fragment.render(empty, box); }
    }

    /** Loads the students with fee dues into the open Dues dialog. */
    static class DialogLoadCallback implements ApiClient.ApiCallback {
        final ChatConversationsFragment fragment;
        final Dialog dialog;
        final List<JSONObject> items;
        final Set<String> selected;
        final TextView counter;
        final Runnable[] refresh;

        DialogLoadCallback(ChatConversationsFragment fragment, Dialog dialog, List<JSONObject> items,
                           Set<String> selected, TextView counter, Runnable[] refresh) {
            this.fragment = fragment;
            this.dialog = dialog;
            this.items = items;
            this.selected = selected;
            this.counter = counter;
            this.refresh = refresh;
        }

        @Override public void onSuccess(JSONObject res) {
            if (!fragment.isAdded()) return;
            // The status check comes after the isAdded check. onError repeats that check, then
            // writes the failure into the counter line.
            if (res.optInt("_statusCode", 200) >= 300) { onError(res.optString("error", "Failed")); return; }
            fragment.requireActivity().runOnUiThread(new FragmentCallbackRunnable(this, dialog, res, 3));
        }

        @Override public void onError(String error) {
            if (!fragment.isAdded()) return;
            fragment.requireActivity().runOnUiThread(() -> counter.setText("Failed to load dues: " + error));
        }

        static void showInDialog(DialogLoadCallback cb, Dialog dialog, JSONObject res) {
            // If the user closed the dialog while the dues were loading, the reply is dropped.
            if (!dialog.isShowing()) return;
            ChatConversationsFragment$6.applyDuesResult(res, cb.items, cb.selected, cb.counter, cb.refresh);
        }
    }
}
