/*
 * Shows a super-admin view of WhatsApp message history: it fetches the list once from the API,
 * keeps it in memory, and lets the user narrow it by free-text search and by delivery status. The
 * views are built in code. onCreateView sets up a spinner and a hidden content container, and
 * onViewCreated starts the load. A successful load calls buildUI, which recreates the header,
 * search box and status spinner. renderMessages then rebuilds only the card list from allMessages,
 * using the current query and currentStatusFilter, and runs again on every edit and every spinner
 * selection without fetching again.
 */
package com.pelritia.app;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperAdminWhatsAppHistoryFragment extends Fragment {

    private SessionManager session;
    private ProgressBar loading;
    private LinearLayout content;
    /**
     * Starts as an empty array rather than null, so onError can call length() safely even when no
     * load has ever succeeded.
     */
    private JSONArray allMessages = new JSONArray();
    private EditText searchInput;
    private Spinner statusFilter;
    /**
     * Holds either "all" or the lower-cased spinner label, such as "read". renderMessages compares
     * it against each message's lower-cased status.
     */
    private String currentStatusFilter = "all";
    // Currently shown message list, replaced on each re-render
    private LinearLayout messageList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fill-viewport scroll view lets the short loading and empty states stretch to the
        // screen height instead of collapsing to their content.
        ScrollView scroll = new ScrollView(requireContext());
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF1F5F9);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(16);
        root.setPadding(pad, pad, pad, pad);

        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams lpP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpP.gravity = Gravity.CENTER;
        lpP.topMargin = dp(60);
        loading.setLayoutParams(lpP);
        root.addView(loading);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // Stays hidden until the request finishes, so only the spinner shows while loading;
        // loadHistory and both callbacks toggle the two views as a pair.
        content.setVisibility(View.GONE);
        root.addView(content);

        scroll.addView(root);
        return scroll;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The session must exist before loadHistory runs, because the request reads its token.
        session = new SessionManager(requireContext());
        loadHistory();
    }

    /**
     * Converts density-independent pixels to pixels and truncates toward zero; at density 2.75,
     * dp(16) gives 44 and dp(3) gives 8 (8.25 truncated).
     */
    private int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density); }

    private void loadHistory() {
        loading.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        ApiClient.get("/api/v1/whatsapp/history", session.getToken(), "super", new ApiClient.ApiCallback() {
            @Override public void onSuccess(JSONObject response) {
                // The response can arrive after the fragment has been detached; without this check
                // requireContext would throw while building views.
                if (!isAdded()) return;
                int sc = response.optInt("_statusCode", 200);
                // A body that reports a status of 300 or more goes through the error path instead.
                // It uses the body's "error" text, or "HTTP 401" when that field is absent, and
                // keeps the previously loaded messages.
                if (sc >= 300) { onError(response.optString("error", "HTTP " + sc)); return; }
                loading.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                allMessages = response.optJSONArray("messages");
                // optJSONArray returns null when "messages" is missing or is not an array; falling
                // back to an empty array makes the screen show "No messages found" instead of
                // crashing.
                if (allMessages == null) allMessages = new JSONArray();
                buildUI();
            }
            // On error the previous allMessages is rendered if there are any, and the error text
            // is shown above it. With no messages only the error text is shown.
            @Override public void onError(String message) {
                if (!isAdded()) return;
                loading.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                // buildUI clears content itself. Inserting the error at index 0 afterwards places
                // it above the header, while any earlier list stays usable.
                if (allMessages.length() > 0) buildUI(); else content.removeAllViews();
                TextView err = new TextView(requireContext());
                UiMessages.ViewStyler.applyTextWithGravity(err, message != null ? message : "Failed to load messages", 14, 0xFFDC2626, Gravity.CENTER);
                err.setPadding(0, dp(32), 0, dp(32));
                content.addView(err, 0);
            }
        });
    }

    /**
     * Recreates every child of content, including a new search box and spinner, so any text typed
     * into the old search box is dropped on each call.
     */
    private void buildUI() {
        content.removeAllViews();

        // Header with back button, title, and count
        LinearLayout header = new LinearLayout(requireContext());
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(0, 0, 0, dp(12));

        TextView backBtn = new TextView(requireContext());
        UiMessages.ViewStyler.applyText(backBtn, "\u2190 Back", 14, 0xFF2563EB);
        backBtn.setTypeface(null, Typeface.BOLD);
        backBtn.setOnClickListener(this::onBackClicked);
        header.addView(backBtn);

        View headerSpacer = new View(requireContext());
        // A zero-width view with weight 1 takes up the free space, pushing the count to the right
        // edge of the header.
        headerSpacer.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1));
        header.addView(headerSpacer);

        TextView countTv = new TextView(requireContext());
        // Shows the size of the whole loaded list, not how many cards pass the current filters.
        countTv.setText(allMessages.length() + " messages");
        countTv.setTextSize(12);
        countTv.setTextColor(0xFF64748B);
        header.addView(countTv);

        content.addView(header);

        TextView title = new TextView(requireContext());
        UiMessages.ViewStyler.applyText(title, "Message History", 20, 0xFF0F172A);
        title.setTypeface(null, Typeface.BOLD);
        title.setPadding(0, 0, 0, dp(12));
        content.addView(title);

        // Search bar
        searchInput = new EditText(requireContext());
        searchInput.setHint("Search messages...");
        searchInput.setTextSize(14);
        searchInput.setPadding(dp(12), dp(10), dp(12), dp(10));
        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
        bg.setCornerRadius(dp(10));
        bg.setColor(Color.WHITE);
        bg.setStroke(dp(1), 0xFFE2E8F0);
        searchInput.setBackground(bg);
        LinearLayout.LayoutParams lpS = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpS.bottomMargin = dp(10);
        searchInput.setLayoutParams(lpS);
        searchInput.addTextChangedListener(new android.text.TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Each edit re-filters and rebuilds every card from allMessages; no request is made.
            @Override public void afterTextChanged(android.text.Editable s) { renderMessages(); }
        });
        content.addView(searchInput);

        // Status filter spinner
        String[] statusOptions = {"All Status", "Sent", "Delivered", "Read", "Failed"};
        statusFilter = new Spinner(requireContext());
        ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, statusOptions);
        statusFilter.setAdapter(statusAdapter);
        statusFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Index 0 means no status filter; otherwise the label is lower-cased, so choosing
                // "Delivered" (index 2) makes the filter "delivered".
                currentStatusFilter = position == 0 ? "all" : statusOptions[position].toLowerCase();
                renderMessages();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        LinearLayout.LayoutParams lpSP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpSP.bottomMargin = dp(12);
        statusFilter.setLayoutParams(lpSP);
        content.addView(statusFilter);

        renderMessages();
    }

    private void onBackClicked(View v) {
        if (getActivity() != null) getActivity().onBackPressed();
    }

    private void renderMessages() {
        // Removes the previous list so filtered results replace it rather than stacking. After
        // buildUI has cleared content, the old reference is no longer attached and this removal
        // does nothing.
        if (messageList != null) content.removeView(messageList);
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);

        // searchInput is null only before the first buildUI; the query is trimmed and lower-cased
        // so matching ignores case and surrounding spaces.
        String query = searchInput != null ? searchInput.getText().toString().trim().toLowerCase() : "";

        for (int i = 0; i < allMessages.length(); i++) {
            JSONObject m = allMessages.optJSONObject(i);
            if (m == null) continue;
            // The display name falls back to the phone number, and to "Unknown" when both are
            // missing.
            String parentName = m.optString("parentName", m.optString("recipientPhone", "Unknown"));
            String phone = m.optString("recipientPhone", "");
            String schoolName = m.optString("schoolSlug", "");
            String msgType = m.optString("messageType", "");
            String msgContent = m.optString("content", "");
            // A message with no status counts as "sent", so it still shows under the Sent filter.
            String status = m.optString("status", "sent");
            String date = m.optString("createdAt", "");

            // Filter by status
            if (!"all".equals(currentStatusFilter) && !status.toLowerCase().equals(currentStatusFilter)) continue;

            // Filter by search
            if (!query.isEmpty() && !parentName.toLowerCase().contains(query) && !phone.toLowerCase().contains(query) && !msgContent.toLowerCase().contains(query) && !schoolName.toLowerCase().contains(query)) continue;

            LinearLayout card = new LinearLayout(requireContext());
            card.setOrientation(LinearLayout.VERTICAL);
            card.setBackgroundResource(R.drawable.card_bg);
            card.setPadding(dp(14), dp(12), dp(14), dp(12));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = dp(6);
            card.setLayoutParams(lp);

            // Row 1: parent name and phone + status badge
            LinearLayout row1 = new LinearLayout(requireContext());
            row1.setOrientation(LinearLayout.HORIZONTAL);
            row1.setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout nameCol = new LinearLayout(requireContext());
            nameCol.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            nameCol.setLayoutParams(nlp);

            TextView nameTv = new TextView(requireContext());
            UiMessages.ViewStyler.applyText(nameTv, parentName, 13, 0xFF0F172A);
            nameTv.setTypeface(null, Typeface.BOLD);
            nameCol.addView(nameTv);

            TextView phoneTv = new TextView(requireContext());
            // Builds the secondary line as the phone number, followed by a bullet and the school
            // slug only when the slug is non-empty.
            UiMessages.ViewStyler.appendAndApplyText(new StringBuilder().append(phone), (!schoolName.isEmpty() ? " \u2022 " + schoolName : ""), phoneTv, 11, 0xFF94A3B8);
            nameCol.addView(phoneTv);
            row1.addView(nameCol);

            TextView statusBadge = new TextView(requireContext());
            UiMessages.ViewStyler.applyStyledText(statusBadge, status, 9, null, Typeface.BOLD);
            statusBadge.setTextColor(Color.WHITE);
            android.graphics.drawable.GradientDrawable badgeBg = UiMessages.ViewStyler.padWithBackground(statusBadge, dp(8), dp(3), dp(8), dp(3));
            badgeBg.setCornerRadius(dp(10));
            // The badge colour comes from UiUtils for the raw status string, and its text colour
            // is forced to white on top of it.
            badgeBg.setColor(UiUtils.getStatusColor(status));
            statusBadge.setBackground(badgeBg);
            row1.addView(statusBadge);
            card.addView(row1);

            // Row 2: message type
            if (msgType != null && !msgType.isEmpty()) {
                TextView typeTv = new TextView(requireContext());
                UiMessages.ViewStyler.applyText(typeTv, msgType, 9, 0xFF7C3AED);
                typeTv.setPadding(0, dp(4), 0, 0);
                card.addView(typeTv);
            }

            // Row 3: Content preview
            if (msgContent != null && !msgContent.isEmpty()) {
                TextView contentTv = new TextView(requireContext());
                // Content over 250 characters is cut to 250 plus "...", 253 in all; setMaxLines(3)
                // can shorten what is visible further on narrow screens.
                String preview = msgContent.length() > 250 ? msgContent.substring(0, 250) + "..." : msgContent;
                contentTv.setText(preview);
                contentTv.setTextSize(12);
                contentTv.setTextColor(0xFF64748B);
                contentTv.setMaxLines(3);
                contentTv.setPadding(0, dp(4), 0, 0);
                card.addView(contentTv);
            }

            // Row 4: Date
            if (date != null && !date.isEmpty()) {
                TextView dateTv = new TextView(requireContext());
                // Only values longer than 19 characters are trimmed; a timestamp with fractional
                // seconds or a zone suffix keeps its date and time to the second, with the "T"
                // replaced by a space. A value of exactly 19 characters keeps its "T".
                String dt = date.length() > 19 ? date.substring(0, 19).replace("T", " ") : date;
                UiMessages.ViewStyler.applyText(dateTv, dt, 10, 0xFF94A3B8);
                dateTv.setPadding(0, dp(4), 0, 0);
                card.addView(dateTv);
            }

            list.addView(card);
        }

        // The empty-state text goes inside the list, so the next render removes it together with
        // the list.
        if (list.getChildCount() == 0) {
            TextView empty = new TextView(requireContext());
            UiMessages.ViewStyler.applyTextWithGravity(empty, "No messages found", 14, 0xFF94A3B8, Gravity.CENTER);
            empty.setPadding(0, dp(32), 0, dp(32));
            list.addView(empty);
        }

        content.addView(list);
        // Remembered so the next renderMessages call can detach exactly this list before adding
        // its replacement.
        messageList = list;
    }

    // Static form for FragmentViewClickListener.
    static void onBackClicked(SuperAdminWhatsAppHistoryFragment f, View v) { f.onBackClicked(v); }
}
