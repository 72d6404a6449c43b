/*
 * Builds, entirely in code, a screen where a super admin picks approved, active schools and sends
 * them one message through the mass-message endpoint. onCreateView sets up a spinner and a hidden
 * content area. onViewCreated creates the session and starts loadSchools, whose callback fills the
 * parallel lists allSlugs and allNames and then calls buildUI, on error as well as on success.
 * buildUI rebuilds all content with one row per school, and updateCheckboxes redraws the ticks
 * from selectedSlugs. sendMessage posts the text plus the ticked slugs, and the static handle
 * methods repeat the click lambdas' work for a given instance.
 */
package com.pelritia.app;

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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mass message compose screen for super admin.
 * Select schools and compose a message to send.
 */
public class SuperAdminWhatsAppComposeFragment extends Fragment {

    /**
     * Created in onViewCreated and read for the token by both requests, so it must exist before
     * loadSchools runs.
     */
    private SessionManager session;
    /**
     * Shown while the school list loads and hidden by either callback of loadSchools.
     */
    private ProgressBar loading;
    /**
     * Starts hidden and is emptied and refilled by every buildUI call.
     */
    private LinearLayout content;

    /**
     * Replaced on each buildUI, so sendMessage always reads the field from the latest build.
     */
    private EditText messageInput;
    /**
     * Holds slugs in the order they were ticked, and that order is the order sent as targetSlugs.
     * It is not cleared when the school list reloads; buildUI drops slugs no longer listed.
     */
    private List<String> selectedSlugs = new ArrayList<>();
    /**
     * Parallel to allNames: index i of both lists and row i of schoolList describe the same
     * school, which holds because loadSchools adds to both lists together.
     */
    private List<String> allSlugs = new ArrayList<>();
    private List<String> allNames = new ArrayList<>();
    /**
     * These views are created in buildUI, so updateCheckboxes must not run before the first build
     * or counterTv and schoolList are still null.
     */
    private TextView selectAllBtn, clearBtn, counterTv;
    private LinearLayout schoolList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fillViewport stretches the root to the screen height when the content is shorter than
        // the screen.
        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(0xFFF1F5F9);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(16), dp(16), dp(16), dp(16));

        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams loadParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadParams.gravity = Gravity.CENTER;
        loadParams.topMargin = dp(60);
        loading.setLayoutParams(loadParams);
        root.addView(loading);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // Kept hidden until a loadSchools callback swaps it in place of the spinner.
        content.setVisibility(View.GONE);
        root.addView(content);

        scrollView.addView(root);
        return scrollView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must precede loadSchools, which reads the token from the session.
        session = new SessionManager(requireContext());
        loadSchools();
    }

    private void loadSchools() {
        loading.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);

        ApiClient.get("/api/v1/admin/schools", session.getToken(), null,
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // The reply can arrive after the fragment is detached, and buildUI calls
                        // requireContext, which would throw then.
                        if (!isAdded()) return;
                        loading.setVisibility(View.GONE);
                        content.setVisibility(View.VISIBLE);
                        JSONArray schools = data.optJSONArray("schools");
                        // A reply without a "schools" array is treated as an empty list and gives
                        // an empty selector.
                        if (schools == null) schools = new JSONArray();
                        // Clearing first keeps repeated loads from appending duplicates.
                        allSlugs.clear();
                        allNames.clear();
                        for (int i = 0; i < schools.length(); i++) {
                            JSONObject s = schools.optJSONObject(i);
                            if (s == null) continue;
                            String slug = s.optString("slug", "");
                            String name = s.optString("schoolName", "");
                            String status = s.optString("approvalStatus", "");
                            // A missing isActive counts as active, but a missing approvalStatus
                            // becomes "" and excludes the school. For example, {slug:"a",
                            // approvalStatus:"APPROVED"} is kept, while the "super" slug is always
                            // dropped.
                            boolean active = s.optBoolean("isActive", true);
                            if (!"super".equals(slug) && "APPROVED".equals(status) && active) {
                                allSlugs.add(slug);
                                allNames.add(name);
                            }
                        }
                        buildUI();
                    }

                    @Override
                    public void onError(String message) {
                        // The error text is not shown. buildUI still runs with whatever the lists
                        // already hold, which on the first load is nothing.
                        if (!isAdded()) return;
                        loading.setVisibility(View.GONE);
                        content.setVisibility(View.VISIBLE);
                        buildUI();
                    }
                });
    }

    private void buildUI() {
        // Removing the old views first lets repeated calls replace the screen instead of stacking
        // a second copy.
        content.removeAllViews();

        // Back button
        LinearLayout toolbar = new LinearLayout(requireContext());
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        toolbar.setPadding(0, 0, 0, dp(12));

        TextView backBtn = new TextView(requireContext());
        UiMessages.ViewStyler.styleText(backBtn, "← Back", 14, 0xFF2563EB);
        backBtn.setTypeface(null, Typeface.BOLD);
        backBtn.setOnClickListener(v -> {
            if (getActivity() != null) getActivity().onBackPressed();
        });
        toolbar.addView(backBtn);

        View spacer = new View(requireContext());
        // A zero width with weight 1 makes the spacer take up the toolbar's leftover width.
        spacer.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1));
        toolbar.addView(spacer);
        content.addView(toolbar);

        // Title
        TextView titleTv = new TextView(requireContext());
        UiMessages.ViewStyler.styleText(titleTv, "Mass Message", 20, 0xFF0F172A);
        titleTv.setTypeface(null, Typeface.BOLD);
        titleTv.setPadding(0, 0, 0, dp(12));
        content.addView(titleTv);

        // School selector card
        LinearLayout selCard = new LinearLayout(requireContext());
        selCard.setOrientation(LinearLayout.VERTICAL);
        selCard.setBackgroundResource(R.drawable.card_bg);
        selCard.setPadding(dp(14), dp(14), dp(14), dp(14));
        LinearLayout.LayoutParams selCardParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        selCardParams.bottomMargin = dp(12);
        selCard.setLayoutParams(selCardParams);

        TextView selTitle = new TextView(requireContext());
        UiMessages.ViewStyler.styleTextWithStyle(selTitle, "Select Schools (leave empty to send to ALL)", 13, null, Typeface.BOLD);
        selTitle.setTextColor(0xFF0F172A);
        selCard.addView(selTitle);

        LinearLayout selButtons = new LinearLayout(requireContext());
        selButtons.setOrientation(LinearLayout.HORIZONTAL);
        selButtons.setPadding(0, dp(8), 0, dp(8));

        selectAllBtn = new TextView(requireContext());
        selectAllBtn.setText("Select All");
        selectAllBtn.setTextSize(12);
        selectAllBtn.setTextColor(0xFF2563EB);
        selectAllBtn.setTypeface(null, Typeface.BOLD);
        selectAllBtn.setPadding(dp(10), dp(4), dp(10), dp(4));
        selectAllBtn.setOnClickListener(v -> {
            // Clearing before addAll avoids duplicate slugs and leaves the selection in allSlugs
            // order.
            selectedSlugs.clear();
            selectedSlugs.addAll(allSlugs);
            updateCheckboxes();
        });
        selButtons.addView(selectAllBtn);

        clearBtn = new TextView(requireContext());
        clearBtn.setText("Clear");
        clearBtn.setTextSize(12);
        clearBtn.setTextColor(0xFFEF4444);
        clearBtn.setTypeface(null, Typeface.BOLD);
        clearBtn.setPadding(dp(10), dp(4), dp(10), dp(4));
        clearBtn.setOnClickListener(v -> {
            selectedSlugs.clear();
            updateCheckboxes();
        });
        selButtons.addView(clearBtn);

        counterTv = new TextView(requireContext());
        // Starts at 0 here; the updateCheckboxes call after the rows are built sets the real count
        // from any entries kept from an earlier build.
        counterTv.setText("0 of " + allSlugs.size() + " selected");
        counterTv.setTextSize(12);
        counterTv.setTextColor(0xFF64748B);
        UiMessages.ViewStyler.applyLayoutWeight(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1, counterTv);
        counterTv.setGravity(Gravity.END);
        selButtons.addView(counterTv);
        selCard.addView(selButtons);

        schoolList = new LinearLayout(requireContext());
        schoolList.setOrientation(LinearLayout.VERTICAL);
        selCard.addView(schoolList);

        for (int i = 0; i < allSlugs.size(); i++) {
            // The lambda needs an effectively final copy of the loop index to look up this row's
            // slug when clicked.
            final int index = i;
            LinearLayout row = new LinearLayout(requireContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, dp(6), 0, dp(6));

            TextView checkTv = new TextView(requireContext());
            UiMessages.ViewStyler.styleText(checkTv, "\u2610", 18, 0xFF94A3B8);
            checkTv.setPadding(0, 0, dp(10), 0);
            checkTv.setTag(index);
            checkTv.setOnClickListener(v -> {
                String slug = allSlugs.get(index);
                // remove(slug) removes by value, and a new tick is appended at the end, so
                // targetSlugs follows click order. For example, ticking c then a sends [c, a].
                if (selectedSlugs.contains(slug)) selectedSlugs.remove(slug);
                else selectedSlugs.add(slug);
                updateCheckboxes();
            });
            row.addView(checkTv);

            TextView nameTv = new TextView(requireContext());
            nameTv.setText(allNames.get(i));
            nameTv.setTextSize(13);
            nameTv.setTextColor(0xFF0F172A);
            row.addView(nameTv);
            schoolList.addView(row);
        }

        // Must run before updateCheckboxes so that the counter's first number never exceeds the
        // second.
        selectedSlugs.retainAll(allSlugs);
        updateCheckboxes();

        content.addView(selCard);

        // Message input
        messageInput = new EditText(requireContext());
        messageInput.setHint("Type your message here...\nUse {school} to include school name");
        messageInput.setTextSize(14);
        messageInput.setPadding(dp(12), dp(12), dp(12), dp(12));
        messageInput.setMinLines(5);
        messageInput.setMaxLines(10);
        // A white rounded box with a thin grey outline stands in for the default EditText
        // underline.
        GradientDrawable involBg = new GradientDrawable();
        involBg.setCornerRadius(dp(10));
        involBg.setColor(0xFFFFFFFF);
        involBg.setStroke(dp(1), 0xFFE2E8F0);
        messageInput.setBackground(involBg);
        LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        msgParams.bottomMargin = dp(12);
        messageInput.setLayoutParams(msgParams);
        content.addView(messageInput);

        // Send button
        Button sendBtn = new Button(requireContext());
        sendBtn.setText("Send Mass Message");
        sendBtn.setTextSize(15);
        sendBtn.setTextColor(0xFFFFFFFF);
        sendBtn.setTypeface(null, Typeface.BOLD);
        sendBtn.setAllCaps(false);
        GradientDrawable sendBg = new GradientDrawable();
        sendBg.setCornerRadius(dp(10));
        sendBg.setColor(0xFF22C55E);
        sendBtn.setBackground(sendBg);
        sendBtn.setPadding(dp(16), dp(12), dp(16), dp(12));
        LinearLayout.LayoutParams sendParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sendBtn.setLayoutParams(sendParams);
        sendBtn.setOnClickListener(v -> sendMessage());
        content.addView(sendBtn);
    }

    private void updateCheckboxes() {
        // Worked example: with allSlugs [a, b, c] and selectedSlugs [c], the counter reads "1 of 3
        // selected" and only the third row shows a ticked box in blue.
        counterTv.setText(selectedSlugs.size() + " of " + allSlugs.size() + " selected");
        for (int i = 0; i < schoolList.getChildCount(); i++) {
            // Relies on row i of schoolList matching allSlugs index i and on each row's first
            // child being the check view, both set up by buildUI.
            LinearLayout row = (LinearLayout) schoolList.getChildAt(i);
            TextView check = (TextView) row.getChildAt(0);
            String slug = allSlugs.get(i);
            check.setText(selectedSlugs.contains(slug) ? "\u2611" : "\u2610");
            check.setTextColor(selectedSlugs.contains(slug) ? 0xFF2563EB : 0xFF94A3B8);
        }
    }

    private void sendMessage() {
        String text = UiMessages.ViewStyler.getText(messageInput);
        // Only a result that is exactly empty is rejected here, before any JSON is built.
        if (text.isEmpty()) {
            Toast.makeText(requireContext(), "Please type a message", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject body = new JSONObject();
            body.put("content", text);
            // With nothing ticked, the targetSlugs key is left out entirely rather than sent as an
            // empty array.
            if (!selectedSlugs.isEmpty()) {
                JSONArray slugs = new JSONArray();
                for (String s : selectedSlugs) slugs.put(s);
                body.put("targetSlugs", slugs);
            }

            ApiClient.post("/api/v1/whatsapp/mass-message", body, session.getToken(), "super",
                    new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            if (!isAdded()) return;
                            // Counts missing from the reply default to 0, so a bare success shows
                            // "Sent: 0, Failed: 0".
                            int sent = response.optInt("sent", 0);
                            int failed = response.optInt("failed", 0);
                            Toast.makeText(requireContext(), UiMessages.ViewStyler.formatCounts("Sent: ", ", Failed: ", sent, failed), Toast.LENGTH_LONG).show();
                            // After a successful send the screen closes, and the typed message is
                            // not kept.
                            if (getActivity() != null) getActivity().onBackPressed();
                        }

                        @Override
                        public void onError(String message) {
                            if (!isAdded()) return;
                            UiMessages.ViewStyler.showToast("Failed: ", message, requireContext(), Toast.LENGTH_SHORT);
                        }
                    });
        } catch (Exception e) {
            // Reached if building the body or starting the request throws. The exception is
            // reported in a short toast, and the screen stays open.
            UiMessages.ViewStyler.showErrorToast(e, new StringBuilder("Error: "), requireContext(), Toast.LENGTH_SHORT);
        }
    }

    private int dp(int value) {
        // Multiplies by screen density and truncates toward zero. For example, dp(16) at density
        // 2.75 gives 44, and dp(1) at density 0.75 gives 0.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    // Static forms of the click lambdas for WhatsAppComposeClickListener and RoutedClickListener.
    static void handleBackClick(SuperAdminWhatsAppComposeFragment f, View v) {
        if (f.getActivity() != null) f.getActivity().onBackPressed();
    }

    /**
     * These touch private state directly, so they need a fragment whose buildUI has already run,
     * or updateCheckboxes meets null views.
     */
    static void handleSelectAllClick(SuperAdminWhatsAppComposeFragment f, View v) {
        f.selectedSlugs.clear();
        f.selectedSlugs.addAll(f.allSlugs);
        f.updateCheckboxes();
    }

    static void handleClearClick(SuperAdminWhatsAppComposeFragment f, View v) {
        f.selectedSlugs.clear();
        f.updateCheckboxes();
    }

    static void handleSendClick(SuperAdminWhatsAppComposeFragment f, View v) { f.sendMessage(); }

    static void handleSchoolToggleClick(SuperAdminWhatsAppComposeFragment f, int index, View v) {
        // The index must be within allSlugs, or get throws IndexOutOfBoundsException, and it maps
        // to the row at the same position.
        String slug = f.allSlugs.get(index);
        if (f.selectedSlugs.contains(slug)) f.selectedSlugs.remove(slug);
        else f.selectedSlugs.add(slug);
        f.updateCheckboxes();
    }
}
