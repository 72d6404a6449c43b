/*
 * Shows a parent's view of a linked child's attendance, built entirely in code inside a
 * pull-to-refresh scroll view. Control runs loadChildren, then handleChildren, then
 * loadAttendance, and ends in buildUI or showEmpty. Picking another child in the spinner starts
 * loadAttendance again. Every stage clears the shared content container and rebuilds it, reusing
 * the same loading ProgressBar. The attendanceRequest counter drops attendance responses that a
 * newer request has superseded, and each callback checks isAdded before touching views.
 */
package com.pelritia.app;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParentAttendanceFragment extends Fragment {
    /**
     * Single vertical container that every stage clears and refills. It is the only child of the
     * ScrollView.
     */
    private LinearLayout content;
    /**
     * One ProgressBar reused across loads. buildUI and showEmpty detach it, so callers that reload
     * must add it back.
     */
    ProgressBar loading;
    private SessionManager session;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Children list from the last successful parent response. It is read again by the spinner to
     * map positions to child ids.
     */
    private JSONArray childrenArray;
    // Index of the child whose attendance is currently shown
    private int selectedChildIndex;
    // Number of the latest attendance request; older responses are ignored
    private int attendanceRequest;

    /**
     * View tree is SwipeRefreshLayout, then ScrollView, then content, with the loading bar as the
     * first child. The session is created here so it exists before onViewCreated starts
     * loadChildren.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        session = new SessionManager(requireContext());

        swipeRefresh = new SwipeRefreshLayout(requireContext());
        swipeRefresh.setColorSchemeResources(R.color.primary);

        ScrollView scrollView = new ScrollView(requireContext());
        // Fill viewport stretches content to at least the screen height, so short lists and
        // messages still fill the refresh area.
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(0xFFF1F5F9);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);

        loading = new ProgressBar(requireContext());
        // -2 is WRAP_CONTENT for both width and height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.gravity = Gravity.CENTER;
        lp.topMargin = dp(60);
        loading.setLayoutParams(lp);
        content.addView(loading);

        scrollView.addView(content);
        swipeRefresh.addView(scrollView);

        // A pull reruns the whole chain from the children list. handleChildren then resets the
        // selection to the first child.
        swipeRefresh.setOnRefreshListener(this::reloadChildren);
        return swipeRefresh;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after the view exists, because every callback writes into content.
        loadChildren();
    }

    private void reloadChildren() {
        // The loading view is detached here and added back, so a pull-to-refresh shows it too.
        content.removeAllViews();
        content.addView(loading);
        loading.setVisibility(View.VISIBLE);
        loadChildren();
    }

    private void loadChildren() {
        // Fetches the parent record with the session token and tenant slug. The reply is expected
        // to carry the linked children.
        ApiClient.get("/api/v1/parent", session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Once the fragment is detached, requireActivity would throw, so late responses
                // are dropped here.
                if (!isAdded()) return;
                // handleChildren is called on whichever thread delivers the callback. It posts its
                // own UI work to the UI thread.
                handleChildren(response);
            }
            @Override public void onError(String error) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                loading.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                showEmpty("Failed to load"); });
            }
        });
    }

    /**
     * Reads the list from "children", else from "data", else uses an empty array. For example,
     * {"data":[{"studentId":"s1"}]} takes the "data" branch and loads attendance for id "s1".
     */
    void handleChildren(JSONObject response) {
        childrenArray = response.optJSONArray("children");
        if (childrenArray == null) childrenArray = response.optJSONArray("data");
        if (childrenArray == null) childrenArray = new JSONArray();

        if (childrenArray.length() > 0) {
            // The id comes from "id", then "studentId", then "student_id". If none of them exists,
            // optString returns an empty string and that goes into the query.
            String childId = childrenArray.optJSONObject(0).optString("id", childrenArray.optJSONObject(0).optString("studentId", childrenArray.optJSONObject(0).optString("student_id")));
            // Reset to the first child so the spinner built later in buildUI preselects it after
            // every reload.
            selectedChildIndex = 0;
            loadAttendance(childId);
        } else {
            requireActivity().runOnUiThread(() -> {
                loading.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                showEmpty("No children linked");
            });
        }
    }

    /**
     * Static entry point that runs the same path as a pull-to-refresh on the given fragment.
     */
    static void reload(ParentAttendanceFragment f) { f.reloadChildren(); }

    private void loadAttendance(String childId) {
        // The counter is bumped before sending and its value captured. Example: child A is sent as
        // request 1, then child B as request 2. If A's reply lands last, 1 != 2 and it is ignored,
        // so B's records stay on screen.
        final int request = ++attendanceRequest;
        ApiClient.get("/api/v1/parent/attendance?studentId=" + childId, session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    // The comparison runs on the UI thread, where the counter is also incremented
                    // by spinner changes.
                    if (request != attendanceRequest) return;
                    loading.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    JSONArray attendance = response.optJSONArray("attendance");
                    // The array may still be null here. buildUI treats null the same as an empty
                    // list.
                    if (attendance == null) attendance = response.optJSONArray("data");
                    buildUI(attendance);
                });
            }
            @Override public void onError(String error) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    if (request != attendanceRequest) return;
                    loading.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    showEmpty("Failed to load attendance");
                });
            }
        });
    }

    /**
     * Rebuilds content in order: header, a spinner when there are several children, then either a
     * no-records message or a summary card and daily rows. Clearing content also removes the
     * loading bar.
     */
    void buildUI(JSONArray attendance) {
        content.removeAllViews();
        content.addView(makeHeader());

        // Child selector if multiple
        if (childrenArray != null && childrenArray.length() > 1) {
            LinearLayout selectorRow = new LinearLayout(requireContext());
            selectorRow.setOrientation(LinearLayout.HORIZONTAL); selectorRow.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(-1, -2);
            slp.leftMargin = dp(16); slp.rightMargin = dp(16); slp.bottomMargin = dp(12);
            selectorRow.setLayoutParams(slp);
            TextView selLabel = new TextView(requireContext());
            UiMessages.ViewStyler.styleText(selLabel,"Child:  ",13,0xFF64748B);
            selectorRow.addView(selLabel);
            Spinner childSpinner = new Spinner(requireContext());
            ArrayList<String> names = new ArrayList<>();
            // Labels fall back from "name" to "firstName" to the literal "Child". Null entries are
            // skipped.
            for (int i = 0; i < childrenArray.length(); i++) { JSONObject c = childrenArray.optJSONObject(i); if (c != null) names.add(c.optString("name", c.optString("firstName", "Child"))); }
            ArrayAdapter<String> spAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, names);
            spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            childSpinner.setAdapter(spAdapter);
            // The selection is set before the listener is attached. The first callback then
            // reports selectedChildIndex and is filtered out below.
            childSpinner.setSelection(selectedChildIndex);
            childSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                    // The spinner reports its initial selection on layout; only react to real changes
                    if (pos == selectedChildIndex) return;
                    JSONObject c = childrenArray.optJSONObject(pos);
                    // On a real change the screen is reduced to header plus loading bar, and the
                    // spinner disappears until the new response rebuilds it.
                    if (c != null) { selectedChildIndex = pos; String cid = c.optString("id", c.optString("studentId", c.optString("student_id"))); content.removeAllViews(); content.addView(makeHeader()); loading.setVisibility(View.VISIBLE); content.addView(loading); loadAttendance(cid); }
                }
                @Override public void onNothingSelected(AdapterView<?> parent) {}
            });
            selectorRow.addView(childSpinner);
            content.addView(selectorRow);
        }

        // A null or empty list shows the message under the header and skips the summary entirely.
        if (attendance == null || attendance.length() == 0) { TextView t = new TextView(requireContext()); UiMessages.ViewStyler.styleTextWithGravity(t,"No attendance records found",16,0xFF94A3B8,Gravity.CENTER); t.setPadding(0,dp(60),0,0); content.addView(t); return; }

        // Summary
        int present = 0, absent = 0;
        for (int i = 0; i < attendance.length(); i++) {
            JSONObject a = attendance.optJSONObject(i);
            if (a == null) continue;
            String status = a.optString("status","").toUpperCase();
            // Any status other than PRESENT or P is counted absent, including an empty or unknown
            // status; for example "late" becomes LATE and counts as absent. Null entries are
            // counted in neither total.
            if (status.equals("PRESENT") || status.equals("P")) present++; else absent++;
        }
        int total = present + absent;
        // Integer division truncates: 7 present out of 9 gives 700 / 9 = 77. The guard covers a
        // list made only of null entries.
        int pct = total > 0 ? (present * 100 / total) : 0;

        LinearLayout summaryCard = makeCard();
        summaryCard.setOrientation(LinearLayout.HORIZONTAL);
        summaryCard.setGravity(Gravity.CENTER);
        summaryCard.setPadding(dp(16), dp(14), dp(16), dp(14));

        LinearLayout col1 = new LinearLayout(requireContext());
        col1.setOrientation(LinearLayout.VERTICAL); col1.setGravity(Gravity.CENTER);
        // Zero width with weight 1 makes the three columns share the card width equally.
        col1.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
        TextView pTxt = new TextView(requireContext()); pTxt.setText(String.valueOf(present)); pTxt.setTextSize(24); pTxt.setTextColor(0xFF059669); pTxt.setTypeface(null, Typeface.BOLD); pTxt.setGravity(Gravity.CENTER); col1.addView(pTxt);
        TextView pL = new TextView(requireContext()); UiMessages.ViewStyler.styleTextWithGravity(pL,"Present",12,0xFF64748B,Gravity.CENTER); col1.addView(pL);
        summaryCard.addView(col1);

        LinearLayout col2 = new LinearLayout(requireContext());
        col2.setOrientation(LinearLayout.VERTICAL); col2.setGravity(Gravity.CENTER);
        col2.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
        TextView aTxt = new TextView(requireContext()); aTxt.setText(String.valueOf(absent)); aTxt.setTextSize(24); aTxt.setTextColor(0xFFEF4444); aTxt.setTypeface(null, Typeface.BOLD); aTxt.setGravity(Gravity.CENTER); col2.addView(aTxt);
        TextView aL = new TextView(requireContext()); UiMessages.ViewStyler.styleTextWithGravity(aL,"Absent",12,0xFF64748B,Gravity.CENTER); col2.addView(aL);
        summaryCard.addView(col2);

        LinearLayout col3 = new LinearLayout(requireContext());
        col3.setOrientation(LinearLayout.VERTICAL); col3.setGravity(Gravity.CENTER);
        col3.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
        // The threshold is inclusive: 75% shows green and 74% shows red.
        TextView pctTxt = new TextView(requireContext()); pctTxt.setText(pct + "%"); pctTxt.setTextSize(24); pctTxt.setTextColor(pct >= 75 ? 0xFF059669 : 0xFFEF4444); pctTxt.setTypeface(null, Typeface.BOLD); pctTxt.setGravity(Gravity.CENTER); col3.addView(pctTxt);
        TextView pctL = new TextView(requireContext()); UiMessages.ViewStyler.styleTextWithGravity(pctL,"Rate",12,0xFF64748B,Gravity.CENTER); col3.addView(pctL);
        summaryCard.addView(col3);
        content.addView(summaryCard);

        // Daily records
        int limit = Math.min(attendance.length(), 30);
        for (int i = 0; i < limit; i++) {
            JSONObject a = attendance.optJSONObject(i);
            if (a == null) continue;
            String date = a.optString("date", "");
            String status = a.optString("status","").toUpperCase();
            content.addView(makeAttendanceRow(date, status));
        }
    }

    /**
     * Builds one card-styled row with a status dot, the date and a status pill. The status arrives
     * already uppercased from buildUI.
     */
    private LinearLayout makeAttendanceRow(String date, String status) {
        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL); row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundResource(R.drawable.card_bg); row.setPadding(dp(14), dp(10), dp(14), dp(10));
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(-1, -2);
        rlp.leftMargin = dp(16); rlp.rightMargin = dp(16); rlp.bottomMargin = dp(6);
        row.setLayoutParams(rlp);

        View dot = new View(requireContext());
        GradientDrawable ds = new GradientDrawable();
        ds.setShape(GradientDrawable.OVAL);
        // "PRESENT" and "P" get the green dot and pill, matching the summary count.
        ds.setColor(("PRESENT".equals(status) || "P".equals(status)) ? 0xFF059669 : 0xFFEF4444);
        dot.setBackground(ds);
        LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(dp(8), dp(8));
        dlp.rightMargin = dp(12);
        dot.setLayoutParams(dlp);
        row.addView(dot);

        TextView dateTxt = new TextView(requireContext());
        // Strings longer than ten characters keep only their first ten, so a full timestamp shows
        // just its leading date part.
        dateTxt.setText(date.length() > 10 ? date.substring(0, 10) : date);
        dateTxt.setTextSize(14); dateTxt.setTextColor(0xFF0F172A);
        // The weighted zero-width date takes the spare width, which pushes the pill to the row's
        // right end.
        UiMessages.ViewStyler.setWeightedLayout(0, -2, 1,dateTxt);
        row.addView(dateTxt);

        TextView statusTxt = new TextView(requireContext());
        UiMessages.ViewStyler.styleText(statusTxt,status,12,0xFFFFFFFF); statusTxt.setTypeface(null, Typeface.BOLD);
        // The drawable returned by the helper is then given corners and a status color and set as
        // the pill's background.
        GradientDrawable pill = UiMessages.ViewStyler.padWithDrawable(statusTxt, dp(10), dp(4), dp(10), dp(4));
        pill.setCornerRadius(dp(8));
        pill.setColor(("PRESENT".equals(status) || "P".equals(status)) ? 0xFF059669 : 0xFFEF4444);
        statusTxt.setBackground(pill);
        row.addView(statusTxt);

        return row;
    }

    // ============ Helpers ============

    private TextView makeHeader() {
        // A new header is built on each call, because every rebuild's removeAllViews discards the
        // previous one.
        TextView h = new TextView(requireContext());
        UiMessages.ViewStyler.styleText(h,"Attendance",20,0xFF0F172A);
        LinearLayout.LayoutParams hlp = UiMessages.ViewStyler.applyTypefaceParams(h, null, Typeface.BOLD, -2, -2); hlp.topMargin = dp(16); hlp.bottomMargin = dp(4); hlp.leftMargin = dp(16); h.setLayoutParams(hlp);
        return h;
    }
    /**
     * Full-width card with 16dp side margins and 12dp below. buildUI turns it horizontal for the
     * summary.
     */
    private LinearLayout makeCard() { LinearLayout c = new LinearLayout(requireContext()); c.setOrientation(LinearLayout.VERTICAL); c.setBackgroundResource(R.drawable.card_bg); LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(-1, -2); clp.leftMargin = dp(16); clp.rightMargin = dp(16); clp.bottomMargin = dp(12); c.setLayoutParams(clp); return c; }
    /**
     * Replaces content with the header and a centered grey message. Hiding the loading bar and
     * stopping the refresh indicator are left to the callers.
     */
    void showEmpty(String msg) { content.removeAllViews(); content.addView(makeHeader()); TextView t = new TextView(requireContext()); UiMessages.ViewStyler.styleTextWithGravity(t,msg,16,0xFF94A3B8,Gravity.CENTER); t.setPadding(0,dp(60),0,0); content.addView(t); }
    /**
     * Converts dp to pixels by multiplying by the screen density and truncating; for example, 16
     * at density 2.75 gives 44.
     */
    private int dp(int v) { return (int)(v * getResources().getDisplayMetrics().density); }
}
