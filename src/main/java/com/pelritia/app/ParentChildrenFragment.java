/*
 * Builds a parent's list of linked children entirely in code: a swipe-to-refresh container wraps a
 * scroll view whose vertical LinearLayout is refilled on every load. onCreateView creates these
 * views and shows a spinner, then onViewCreated starts the first fetch of the parent endpoint. A
 * pull-to-refresh clears the content and fetches again. The network callback moves to the UI
 * thread and renders either one card per child object or a message, both under the same header.
 * The content layout, spinner and refresh widget are fields shared by these steps, so onCreateView
 * must run before any load.
 */
package com.pelritia.app;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParentChildrenFragment extends Fragment {

    private LinearLayout content;
    ProgressBar loading;
    private SessionManager session;
    SwipeRefreshLayout swipeRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        // The session must exist before onViewCreated calls loadChildren, which reads the token
        // and tenant slug from it.
        session = new SessionManager(requireContext());
        swipeRefresh = new SwipeRefreshLayout(requireContext());
        swipeRefresh.setColorSchemeResources(R.color.primary);

        ScrollView scroll = new ScrollView(requireContext());
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF1F5F9);
        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);

        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        // dp scales by screen density, so at density 2.0 this margin is 120 pixels.
        lp.topMargin = dp(60);
        loading.setLayoutParams(lp);
        // Until the first response arrives, the spinner is the only child of content.
        content.addView(loading);

        scroll.addView(content);
        swipeRefresh.addView(scroll);
        swipeRefresh.setOnRefreshListener(() -> resetAndLoad());
        return swipeRefresh;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load starts here because its callbacks touch the content, loading and
        // swipeRefresh fields that onCreateView has just set.
        loadChildren();
    }

    private void resetAndLoad() {
        // The loading indicator is cleared along with the old cards and added back before the
        // reload.
        content.removeAllViews();
        content.addView(loading);
        loading.setVisibility(View.VISIBLE);
        loadChildren();
    }

    /**
     * This static wrapper lets other code in the package trigger the private reload on a given
     * instance.
     */
    static void resetAndLoad(ParentChildrenFragment f) { f.resetAndLoad(); }

    private void loadChildren() {
        // The callback posts its view work with runOnUiThread so that every view change happens on
        // the main thread.
        ApiClient.get("/api/v1/parent", session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Once the fragment is detached, requireActivity would throw
                // IllegalStateException, so the result is dropped. The check runs before posting,
                // not inside the posted runnable.
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    loading.setVisibility(View.GONE);
                    // This stops the pull-to-refresh animation after a manual refresh and has no
                    // visible effect on the first load.
                    swipeRefresh.setRefreshing(false);

                    JSONArray children = response.optJSONArray("children");
                    // The list is read from "children" or, failing that, from "data". If neither
                    // is an array, children stays null and buildUI shows the empty message.
                    if (children == null) children = response.optJSONArray("data");

                    buildUI(children);
                });
            }
            @Override
            public void onError(String error) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    loading.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    // The error text passed to the callback is not shown; the user sees a fixed
                    // message instead.
                    showEmpty("Failed to load children");
                });
            }
        });
    }

    void buildUI(JSONArray children) {
        // This clears the spinner and any earlier cards, so a reload does not duplicate them.
        content.removeAllViews();
        content.addView(makeHeader());

        // showEmpty clears content and adds its own header, so the header added just above is
        // replaced, not doubled.
        if (children == null || children.length() == 0) {
            showEmpty("No children linked to your account");
            return;
        }

        for (int i = 0; i < children.length(); i++) {
            JSONObject child = children.optJSONObject(i);
            // Entries that are not JSON objects are skipped without notice.
            if (child == null) continue;
            content.addView(makeChildCard(child));
        }

        // Spacer
        View sp = new View(requireContext());
        // A 40dp blank view keeps the last card from sitting flush against the bottom of the
        // scroll area.
        sp.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(40)));
        content.addView(sp);
    }

    private LinearLayout makeChildCard(JSONObject child) {
        // The "name" key wins when present. Otherwise the fallback is firstName + " " + lastName,
        // built eagerly: {"firstName":"Ana"} gives "Ana ", and a child with none of these keys
        // gives " ". Both are trimmed later.
        String name = child.optString("name", child.optString("firstName", "") + " " + child.optString("lastName", ""));
        // "className" is preferred over "class", and below, "rollNo" over "roll_number".
        String cls = child.optString("className", child.optString("class", ""));
        String section = child.optString("section", "");
        String rollNo = child.optString("rollNo", child.optString("roll_number", ""));
        String admNo = child.optString("admissionNo", "");
        String phone = child.optString("phone", "");

        // The section is joined onto the class text with " - " only when the section is non-empty.
        if (!section.isEmpty()) cls = UiMessages.ViewStyler.join(cls, " - ", section);

        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.card_bg);
        card.setPadding(dp(16), dp(16), dp(16), dp(16));
        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cp.leftMargin = dp(16);
        cp.rightMargin = dp(16);
        cp.bottomMargin = dp(12);
        card.setLayoutParams(cp);

        // Avatar + Name row
        LinearLayout topRow = new LinearLayout(requireContext());
        topRow.setOrientation(LinearLayout.HORIZONTAL);
        topRow.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout avatar = new LinearLayout(requireContext());
        avatar.setGravity(Gravity.CENTER);
        GradientDrawable avBg = new GradientDrawable();
        avBg.setShape(GradientDrawable.OVAL);
        avBg.setColor(0xFF7C3AED);
        avatar.setBackground(avBg);
        LinearLayout.LayoutParams avP = new LinearLayout.LayoutParams(dp(40), dp(40));
        avP.rightMargin = dp(12);
        avatar.setLayoutParams(avP);
        TextView initials = new TextView(requireContext());
        // The avatar shows the first character of the trimmed name in upper case. A blank name
        // shows "?".
        UiMessages.ViewStyler.styleText(initials, name.trim().length() > 0 ? String.valueOf(name.trim().charAt(0)).toUpperCase() : "?", 16, 0xFFFFFFFF);
        initials.setTypeface(null, android.graphics.Typeface.BOLD);
        initials.setGravity(Gravity.CENTER);
        avatar.addView(initials);
        topRow.addView(avatar);

        LinearLayout nameBlock = new LinearLayout(requireContext());
        nameBlock.setOrientation(LinearLayout.VERTICAL);
        // A width of 0 with weight 1 makes the name block fill the row width left after the 40dp
        // avatar and its margin.
        nameBlock.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView tvName = new TextView(requireContext());
        tvName.setText(name.trim());
        tvName.setTextSize(16);
        tvName.setTextColor(0xFF0F172A);
        tvName.setTypeface(null, android.graphics.Typeface.BOLD);
        nameBlock.addView(tvName);
        // The class line is left out when there is neither a class nor a section.
        if (!cls.isEmpty()) {
            TextView tvClass = new TextView(requireContext());
            UiMessages.ViewStyler.styleText(tvClass, cls, 13, 0xFF64748B);
            nameBlock.addView(tvClass);
        }
        topRow.addView(nameBlock);
        card.addView(topRow);

        // Details section
        LinearLayout details = new LinearLayout(requireContext());
        details.setOrientation(LinearLayout.VERTICAL);
        details.setPadding(0, dp(10), 0, 0);

        if (!rollNo.isEmpty()) addDetailRow(details, "Roll No", rollNo);
        if (!admNo.isEmpty()) addDetailRow(details, "Admission No", admNo);
        if (!phone.isEmpty()) addDetailRow(details, "Phone", phone);

        // The details block is added only if roll, admission or phone produced a row, so a card
        // without them gets no extra top padding.
        if (details.getChildCount() > 0) card.addView(details);

        return card;
    }

    private void addDetailRow(LinearLayout parent, String label, String value) {
        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(0, dp(3), 0, dp(3));

        TextView tvLabel = new TextView(requireContext());
        // The colon and two spaces separate the grey label from the bold value in the same row.
        tvLabel.setText(label + ":  ");
        tvLabel.setTextSize(12);
        tvLabel.setTextColor(0xFF94A3B8);
        row.addView(tvLabel);

        TextView tvValue = new TextView(requireContext());
        UiMessages.ViewStyler.styleText(tvValue, value, 12, 0xFF0F172A);
        tvValue.setTypeface(null, android.graphics.Typeface.BOLD);
        row.addView(tvValue);

        parent.addView(row);
    }

    private TextView makeHeader() {
        TextView h = new TextView(requireContext());
        UiMessages.ViewStyler.styleText(h, "My Children", 20, 0xFF0F172A);
        // The params returned by typefaceParams get the header's margins and are then set on the
        // header.
        LinearLayout.LayoutParams hp = UiMessages.ViewStyler.typefaceParams(h, null, android.graphics.Typeface.BOLD, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hp.topMargin = dp(16);
        hp.bottomMargin = dp(8);
        hp.leftMargin = dp(16);
        h.setLayoutParams(hp);
        return h;
    }

    void showEmpty(String msg) {
        // This replaces everything, including the spinner or earlier cards, with the header and a
        // centred message 60dp below it.
        content.removeAllViews();
        content.addView(makeHeader());
        TextView tv = new TextView(requireContext());
        UiMessages.ViewStyler.styleTextGravity(tv, msg, 16, 0xFF94A3B8, Gravity.CENTER);
        tv.setPadding(0, dp(60), 0, 0);
        content.addView(tv);
    }

    /**
     * The cast truncates toward zero, so 3dp at density 1.5 gives 4 pixels, not 5.
     */
    private int dp(int val) { return (int) (val * getResources().getDisplayMetrics().density); }
}
