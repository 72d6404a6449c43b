/*
 * Builds a chat thread screen in code: a pull-to-refresh list of bubbles, an error line and an
 * input bar, with template and collect-fee buttons for roles other than PARENT. onCreateView must
 * run first, since it sets the session, the conversation id and every view the later methods use.
 * onViewCreated does the first full load, and between onResume and onPause a Handler repeats a
 * poll every POLL_MS. Replies are kept in the shared messages array; storeMessages reports whether
 * it changed, and render rebuilds all bubbles from it. Text, template and fee-request messages are
 * all posted to the thread's /messages path, while bubble action buttons post to the message's own
 * /action path.
 */
package com.pelritia.app;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One E-Campus Mitra conversation: bubbles (mine on the right), an input row, and for staff a
 * template picker and a "collect fee" request. Fee-request and template messages carry action
 * buttons. The thread is polled every 5 s while the screen is in front.
 */
public class ChatThreadFragment extends Fragment {

    /**
     * Delay between poll ticks; onResume and each tick schedule the next one this far ahead, so a
     * resumed screen waits 5 s before its first poll.
     */
    private static final long POLL_MS = 5000L;
    /**
     * Each row is {templateKey, button label}; the key picks the form fields in templateFields and
     * is sent as templateKey, while the label becomes the form title and the message text.
     */
    private static final String[][] TEMPLATES = {
        {"PTM_INVITE", "Parent-teacher meeting"}, {"ABSENCE_NOTICE", "Absence notice"}, {"FEE_REMINDER", "Fee reminder"}};

    SessionManager session;
    String conversationId;
    SwipeRefreshLayout swipeRefresh;
    ScrollView scroll;
    LinearLayout messagesBox;
    TextView errorLine;
    EditText input;
    /**
     * Last message list from the server; it starts empty, so a render before any reply shows the
     * empty hint, and storeMessages replaces it whole.
     */
    JSONArray messages = new JSONArray();
    /**
     * Runs poll ticks on the main thread; onPause clears every pending post on it at once.
     */
    final Handler pollHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onResume and cleared in onPause; refreshThread returns at once when it is false,
     * which ends the chain of ticks.
     */
    boolean polling = false;

    /**
     * The arguments survive fragment recreation; only conversationId is read back in this class,
     * and "title" is stored but not read here.
     */
    public static ChatThreadFragment newInstance(String conversationId, String title) {
        ChatThreadFragment f = new ChatThreadFragment();
        Bundle args = new Bundle();
        args.putString("conversationId", conversationId);
        args.putString("title", title);
        f.setArguments(args);
        return f;
    }

    /**
     * Converts dp to pixels with truncation, e.g. 12 dp at density 2.75 gives 33 px.
     */
    int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density); }

    /**
     * Base path for both reading the thread and posting into it; an empty conversationId leaves it
     * ending in a slash.
     */
    String threadPath() { return "/api/v1/messages/conversations/" + conversationId; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        session = new SessionManager(requireContext());
        // Missing arguments or a missing key fall back to an empty id, not null.
        conversationId = getArguments() != null ? getArguments().getString("conversationId", "") : "";

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF1F5F9);

        swipeRefresh = new SwipeRefreshLayout(requireContext(), null);
        swipeRefresh.setColorSchemeResources(R.color.primary);
        swipeRefresh.setOnRefreshListener(new RefreshDispatcher(this, 3));
        // Width match_parent, height 0 with weight 1, so the list takes all the space left above
        // the error line and the input bar.
        swipeRefresh.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1));
        scroll = new ScrollView(requireContext());
        scroll.setFillViewport(true);
        messagesBox = new LinearLayout(requireContext());
        messagesBox.setOrientation(LinearLayout.VERTICAL);
        messagesBox.setPadding(dp(12), dp(8), dp(12), dp(8));
        scroll.addView(messagesBox);
        swipeRefresh.addView(scroll);
        root.addView(swipeRefresh);

        errorLine = new TextView(requireContext());
        ViewStyler.styleTextWithGravity(errorLine, "", 12f, 0xFFDC2626, Gravity.CENTER);
        errorLine.setVisibility(View.GONE);
        root.addView(errorLine);

        LinearLayout bar = new LinearLayout(requireContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.WHITE);
        bar.setPadding(dp(8), dp(6), dp(8), dp(6));
        // Only non-parent roles get the template and collect-fee buttons; a null role also counts
        // as non-parent, since the check is "PARENT".equals.
        if (!"PARENT".equals(session.getRole())) {
            bar.addView(makeIconText("📋", new ChatClickListener(this, 0)));
            bar.addView(makeIconText("₹", new ChatClickListener(this, 1)));
        }
        input = new EditText(requireContext());
        input.setHint("Type a message");
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Shows a Send key on the keyboard; callSendTextOnEditorAction reacts only to this action
        // id.
        input.setImeOptions(EditorInfo.IME_ACTION_SEND);
        input.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
        input.setOnEditorActionListener(new EditorActionListener(this, 0));
        bar.addView(input);
        ImageView send = new ImageView(requireContext());
        send.setImageResource(R.drawable.ic_send);
        send.setContentDescription("Send");
        send.setPadding(dp(10), dp(10), dp(10), dp(10));
        send.setLayoutParams(new LinearLayout.LayoutParams(dp(44), dp(44)));
        send.setOnClickListener(new ChatClickListener(this, 2));
        bar.addView(send);
        root.addView(bar);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First load, once the views exist; polling starts separately in onResume.
        loadMessages();
    }

    @Override
    public void onResume() {
        super.onResume();
        polling = true;
        // The first poll comes POLL_MS after resuming, not at once.
        pollHandler.postDelayed(new ChatThreadRunnable(this, 0), POLL_MS);
    }

    @Override
    public void onPause() {
        super.onPause();
        polling = false;
        // A null token removes every pending callback and message on this handler, so no scheduled
        // tick survives the pause.
        pollHandler.removeCallbacksAndMessages(null);
    }

    private TextView makeIconText(String text, View.OnClickListener l) {
        TextView tv = new TextView(requireContext());
        ViewStyler.styleText(tv, text, 20f, 0xFF2563EB);
        tv.setPadding(dp(8), dp(6), dp(8), dp(6));
        tv.setOnClickListener(l);
        return tv;
    }

    void loadMessages() {
        // Full fetch of the thread with the session token and tenant slug; the reply goes to
        // ChatThreadFragment$2.
        ApiClient.get(threadPath(), session.getToken(), session.getTenantSlug(), new ChatThreadFragment$2(this));
    }

    /** Keeps the "messages" of a reply; false when nothing changed, so a poll skips the redraw. */
    boolean storeMessages(JSONObject res) {
        JSONArray arr = res.optJSONArray("messages");
        if (arr == null) arr = new JSONArray();
        // Compares the serialized arrays, e.g. the same two messages give equal strings and no
        // redraw; a reply without "messages" becomes an empty list, so a thread that loses its
        // messages still counts as changed.
        boolean changed = !arr.toString().equals(messages.toString());
        messages = arr;
        return changed;
    }

    void showErrorLine(String text) {
        errorLine.setText(text);
        errorLine.setVisibility(View.VISIBLE);
    }

    void render() {
        // A successful render hides any earlier error line.
        errorLine.setVisibility(View.GONE);
        // Every bubble is rebuilt from scratch, so action buttons and their listeners are created
        // anew on each render.
        messagesBox.removeAllViews();
        if (messages.length() == 0) {
            TextView empty = new TextView(requireContext());
            ViewStyler.styleTextWithGravity(empty, "No messages yet. Say hello!", 14f, 0xFF94A3B8, Gravity.CENTER);
            empty.setPadding(0, dp(40), 0, 0);
            messagesBox.addView(empty);
        }
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.optJSONObject(i);
            if (m != null) messagesBox.addView(makeBubble(m));
        }
        // Posted so the scroll runs after the new children are laid out; scrolling at once would
        // use the old content height.
        scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
    }

    private View makeBubble(JSONObject m) {
        // Side, colours and the sender line all depend on "mine"; a missing flag means someone
        // else's message.
        boolean mine = m.optBoolean("mine", false);
        LinearLayout wrap = new LinearLayout(requireContext());
        wrap.setOrientation(LinearLayout.VERTICAL);
        wrap.setGravity(mine ? Gravity.END : Gravity.START);
        wrap.setPadding(0, dp(4), 0, dp(4));

        LinearLayout bubble = new LinearLayout(requireContext());
        bubble.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = ViewStyler.paddedDrawable(bubble, dp(12), dp(8), dp(12), dp(8));
        bg.setCornerRadius(dp(14));
        bg.setColor(mine ? 0xFF2563EB : Color.WHITE);
        if (!mine) bg.setStroke(dp(1), 0xFFE2E8F0);
        bubble.setBackground(bg);
        int textColor = mine ? Color.WHITE : 0xFF0F172A;

        if (!mine) {
            TextView sender = new TextView(requireContext());
            ViewStyler.styleText(sender, m.optString("senderName", ""), 11f, 0xFF7C3AED);
            sender.setTypeface(null, Typeface.BOLD);
            bubble.addView(sender);
        }
        String text = m.optString("text", "");
        JSONObject meta = m.optJSONObject("meta");
        // Fee requests replace the plain text with a summary, e.g. title Term 2, amount 1500, no
        // note and status PAID give three lines: the card and title line, ₹1500, then PAID.
        if ("FEE_REQUEST".equals(m.optString("type", "")) && meta != null) {
            String status = meta.optString("status", "");
            text = "💳 " + meta.optString("title", "Fee request") + "\n₹" + meta.optString("amount", "0")
                    + (meta.optString("note", "").isEmpty() ? "" : "\n" + meta.optString("note", ""))
                    + (status.isEmpty() ? "" : "\n" + status);
        }
        TextView body = new TextView(requireContext());
        ViewStyler.styleText(body, text, 14f, textColor);
        // Caps the bubble text at 260 dp wide so long messages wrap.
        body.setMaxWidth(dp(260));
        bubble.addView(body);

        JSONArray actions = m.optJSONArray("actions");
        if (actions != null) for (int i = 0; i < actions.length(); i++) {
            JSONObject a = actions.optJSONObject(i);
            if (a == null) continue;
            Button b = new Button(requireContext());
            // The label falls back to the action key, and to an empty string when both are
            // missing.
            b.setText(a.optString("label", a.optString("key", "")));
            // The first button gets code 0 and later buttons code 1; each listener carries the
            // whole message and its own action key.
            b.setOnClickListener(new ChatThreadClickListener(this, m, a.optString("key", ""), i == 0 ? 0 : 1));
            bubble.addView(b);
        }

        TextView time = new TextView(requireContext());
        ViewStyler.styleText(time, ChatConversationsFragment.shortTime(m.optString("createdAt", "")), 10f,
                mine ? 0xCCFFFFFF : 0xFF94A3B8);
        time.setGravity(Gravity.END);
        bubble.addView(time);
        wrap.addView(bubble);
        return wrap;
    }

    /**
     * Wraps the caller's body under a bold title in a white padded box; the body is the same view,
     * so callers may add to it after this returns.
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
        t.setPadding(0, 0, 0, dp(8));
        box.addView(t);
        box.addView(body);
        dialog.setContentView(box);
        return dialog;
    }

    /**
     * The tag lets callSendTemplateForm find the field again with findViewWithTag; the collect-fee
     * fields pass null and are held by reference instead.
     */
    private EditText addField(LinearLayout form, String hint, Object tag) {
        EditText et = new EditText(requireContext());
        et.setHint(hint);
        et.setTag(tag);
        form.addView(et);
        return et;
    }

    private Button addButton(LinearLayout parent, String text, View.OnClickListener l) {
        Button b = new Button(requireContext());
        b.setText(text);
        b.setOnClickListener(l);
        parent.addView(b);
        return b;
    }

    private LinearLayout vertical() {
        LinearLayout l = new LinearLayout(requireContext());
        l.setOrientation(LinearLayout.VERTICAL);
        return l;
    }

    /**
     * Every composer send (text, template, fee request) goes to threadPath() + "/messages"; only
     * the reply callback differs.
     */
    private void post(JSONObject body, ApiClient.ApiCallback cb) {
        ApiClient.post(threadPath() + "/messages", body, session.getToken(), session.getTenantSlug(), cb);
    }

    /**
     * Unknown keys fall to the default, so FEE_REMINDER and any other key ask for an amount and a
     * due date.
     */
    private static String[][] templateFields(String key) {
        switch (key) {
            case "PTM_INVITE": return new String[][] {{"date", "Date"}, {"time", "Time"}};
            case "ABSENCE_NOTICE": return new String[][] {{"date", "Date"}};
            default: return new String[][] {{"amount", "Amount (₹)"}, {"dueDate", "Due date"}};
        }
    }

    // ───── glue entry points ─────

    static void callLoadMessages(ChatThreadFragment f) { f.loadMessages(); }

    /** One poll tick; it schedules the next one while polling is on. */
    static void refreshThread(ChatThreadFragment f) {
        // Stops when polling is off or the fragment is detached; not rescheduling here is what
        // ends the chain.
        if (!f.polling || !f.isAdded()) return;
        // Poll replies go to ChatThreadFragment$4, a separate callback from the full load in
        // loadMessages.
        ApiClient.get(f.threadPath(), f.session.getToken(), f.session.getTenantSlug(), new ChatThreadFragment$4(f));
        // The next tick is scheduled right away, without waiting for this reply.
        f.pollHandler.postDelayed(new ChatThreadRunnable(f, 0), POLL_MS);
    }

    static void updateThreadView(ChatThreadFragment f) {
        if (f.isAdded()) f.render();
    }

    static void callSendText(ChatThreadFragment f, View v) {
        // Whitespace-only input sends nothing.
        String text = f.input.getText().toString().trim();
        if (text.isEmpty()) return;
        try {
            JSONObject body = new JSONObject();
            body.put("text", text);
            // The input is not cleared here; the sent text is handed to ChatThreadFragment$3 along
            // with the fragment.
            f.post(body, new ChatThreadFragment$3(f, text));
        } catch (Exception ignored) {}
    }

    static boolean callSendTextOnEditorAction(ChatThreadFragment f, TextView v, int actionId, KeyEvent event) {
        // Returning false for other actions leaves them to the default editor handling.
        if (actionId != EditorInfo.IME_ACTION_SEND) return false;
        callSendText(f, v);
        return true;
    }

    static void callRunAction(ChatThreadFragment f, JSONObject message, String key, View v) {
        try {
            JSONObject body = new JSONObject();
            body.put("action", key);
            // A message without an "id" gives the path /api/v1/messages//action.
            ApiClient.post("/api/v1/messages/" + message.optString("id", "") + "/action", body,
                    f.session.getToken(), f.session.getTenantSlug(), new ChatThreadFragment$7(f));
        } catch (Exception ignored) {}
    }

    /** The buttons after the first are drawn the same way and do the same request. */
    static void callRunActionSecondary(ChatThreadFragment f, JSONObject message, String key, View v) {
        callRunAction(f, message, key, v);
    }

    static void callOpenTemplatePicker(ChatThreadFragment f, View v) {
        LinearLayout body = f.vertical();
        Dialog picker = f.makeDialog("Send a template", body);
        // One button per TEMPLATES row, each given the picker so choosing an option can dismiss
        // it.
        for (String[] t : TEMPLATES) {
            f.addButton(body, t[1], new MultiFieldClickListener((Object) f, picker, t[0], t[1], 4));
        }
        picker.show();
    }

    static void callTemplateOption(ChatThreadFragment f, Dialog picker, String key, String label, View v) {
        // The picker closes before the form opens, so only one dialog shows at a time.
        picker.dismiss();
        String[][] fields = templateFields(key);
        LinearLayout body = f.vertical();
        Dialog form = f.makeDialog(label, body);
        // Each field's EditText is tagged with its key, so the Send handler finds it again.
        for (String[] field : fields) f.addField(body, field[1], field[0]);
        LinearLayout buttons = new LinearLayout(f.requireContext());
        buttons.setGravity(Gravity.END);
        f.addButton(buttons, "Cancel", new ActionClickListener(form, 0));
        f.addButton(buttons, "Send", new MultiArgClickListener(f, fields, form, key, label, 1));
        body.addView(buttons);
        form.show();
    }

    static void callDismissTemplateForm(Dialog dialog, View v) { dialog.dismiss(); }

    static void callSendTemplateForm(ChatThreadFragment f, String[][] fields, Dialog form, String key, String label, View v) {
        try {
            // Searches the form's window, where the EditTexts tagged by field key live.
            View root = form.getWindow().getDecorView();
            JSONObject values = new JSONObject();
            for (String[] field : fields) {
                String value = ((EditText) root.findViewWithTag(field[0])).getText().toString().trim();
                // The first empty field aborts with a toast; the form stays open and nothing is
                // sent.
                if (value.isEmpty()) {
                    Toast.makeText(f.requireContext(), "Please fill in all fields", Toast.LENGTH_SHORT).show();
                    return;
                }
                values.put(field[0], value);
            }
            // Dismissed only after every field has a value.
            form.dismiss();
            JSONObject body = new JSONObject();
            body.put("type", "TEMPLATE");
            body.put("templateKey", key);
            // The label doubles as the message text, e.g. PTM_INVITE sends text "Parent-teacher
            // meeting" with fields date and time.
            body.put("text", label);
            body.put("fields", values);
            f.post(body, new ChatThreadFragment$5(f));
        } catch (Exception ignored) {}
    }

    static void callOpenCollectFee(ChatThreadFragment f, View v) {
        LinearLayout body = f.vertical();
        Dialog form = f.makeDialog("Collect fee", body);
        EditText title = f.addField(body, "For (e.g. Term 2 fee)", null);
        EditText note = f.addField(body, "Note (optional)", null);
        EditText amount = f.addField(body, "Amount (₹)", null);
        // Numeric keyboard with decimals; the value is still parsed and checked in Next.
        amount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        LinearLayout buttons = new LinearLayout(f.requireContext());
        buttons.setGravity(Gravity.END);
        f.addButton(buttons, "Cancel", new ActionClickListener(form, 1));
        // Next checks the form and asks for a confirmation before the request goes to the parent.
        f.addButton(buttons, "Next", x -> {
            double value;
            // An empty or unparsable amount becomes 0, which the check below rejects.
            try { value = Double.parseDouble(amount.getText().toString().trim()); } catch (Exception e) { value = 0; }
            String t = title.getText().toString().trim();
            if (t.isEmpty()) { title.setError("Required"); return; }
            // Zero and negative amounts are refused, e.g. 0.00 shows "Enter an amount" and keeps
            // the form open.
            if (value <= 0) { amount.setError("Enter an amount"); return; }
            form.dismiss();
            // The form closes before the confirmation opens, so cancelling there means entering
            // the values again.
            f.openCollectFeeConfirm(t, note.getText().toString().trim(), value);
        });
        body.addView(buttons);
        form.show();
    }

    private void openCollectFeeConfirm(String title, String note, double amount) {
        LinearLayout body = vertical();
        Dialog confirm = makeDialog("Send fee request?", body);
        TextView summary = new TextView(requireContext());
        // The amount shows with two decimals in US format, e.g. 1500 shows as ₹1500.00.
        ViewStyler.styleText(summary, title + "\n₹" + String.format(java.util.Locale.US, "%.2f", amount)
                + (note.isEmpty() ? "" : "\n" + note), 14f, 0xFF0F172A);
        body.addView(summary);
        LinearLayout buttons = new LinearLayout(requireContext());
        buttons.setGravity(Gravity.END);
        addButton(buttons, "Cancel", new ActionClickListener(confirm, 2));
        // The listener carries the dialog and the checked title, note and amount to
        // callSendCollectFee.
        addButton(buttons, "Send request", new DialogClickListener(this, confirm, title, note, amount));
        body.addView(buttons);
        confirm.show();
    }

    static void callDismissCollectFeeDialog(Dialog dialog, View v) { dialog.dismiss(); }

    static void callDismissCollectFee(Dialog dialog, View v) { dialog.dismiss(); }

    static void callSendCollectFee(ChatThreadFragment f, Dialog dialog, String title, String note, double amount, View v) {
        // The confirmation closes before the request is built, even if building it then fails.
        dialog.dismiss();
        try {
            JSONObject body = new JSONObject();
            body.put("type", "FEE_REQUEST");
            body.put("title", title);
            body.put("note", note);
            // The amount goes out as a JSON number, not as the formatted text shown in the
            // summary.
            body.put("amount", amount);
            f.post(body, new ChatThreadFragment$6(f));
        } catch (Exception ignored) {}
    }
}
