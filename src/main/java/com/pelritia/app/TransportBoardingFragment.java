/*
 * Shows a pull-to-refresh list of transport boarding records fetched from the backend.
 * onCreateView builds a SwipeRefreshLayout around a ScrollView around the content column, with a
 * spinner inside, and onViewCreated starts the first load. A swipe calls reloadBoarding, which
 * resets the content to the spinner alone and loads again. loadBoarding sends the session token
 * and tenant slug through ApiClient and posts the result to showLoaded or showLoadError on the UI
 * thread. Both paths hide the spinner, stop the refresh indicator and rebuild the content under a
 * new header.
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

public class TransportBoardingFragment extends Fragment {

    /**
     * Holds the header, then either the rows or a message. It is cleared and refilled on every
     * load.
     */
    private LinearLayout content;
    /**
     * A single spinner instance is reused across reloads. Because buildUI and showLoadError remove
     * it from content, reloadBoarding adds it back each time.
     */
    private ProgressBar loading;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Created in onCreateView. It supplies the auth token and tenant slug for each boarding
     * request.
     */
    private SessionManager session;

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        session = new SessionManager(requireContext());
        swipeRefresh = new SwipeRefreshLayout(requireContext());
        swipeRefresh.setColorSchemeResources(R.color.primary);

        ScrollView scroll = new ScrollView(requireContext());
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF1F5F9);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);

        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams loadP = new LinearLayout.LayoutParams(-2, -2);
        loadP.gravity = Gravity.CENTER;
        loadP.topMargin = dp(60);
        loading.setLayoutParams(loadP);
        content.addView(loading);

        scroll.addView(content);
        swipeRefresh.addView(scroll);

        // A pull gesture runs the private no-argument reloadBoarding through a method reference.
        swipeRefresh.setOnRefreshListener(this::reloadBoarding);
        return swipeRefresh;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The load starts only after the view exists, so content, loading and swipeRefresh are
        // already set when a response arrives.
        loadBoarding();
    }

    private void reloadBoarding() {
        // Clearing also detaches the spinner, so it can be added again without already having a
        // parent.
        content.removeAllViews();
        content.addView(loading);
        loading.setVisibility(View.VISIBLE);
        loadBoarding();
    }

    private void loadBoarding() {
        // Handlers route every view change through runOnUiThread, so widgets are touched on the
        // main thread whichever thread ApiClient calls back on.
        ApiClient.get("/api/v1/transport/boarding", session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject resp) {
                // If the fragment is no longer attached, the response is dropped, since
                // requireActivity() would throw once it is detached.
                if (!isAdded()) return;
                JSONArray jarr = resp.optJSONArray("boarding");
                // Reads the array from "boarding" first and falls back to "data". If neither key
                // holds an array, null reaches buildUI, which shows the empty message.
                if (jarr == null) jarr = resp.optJSONArray("data");
                // jarr is reassigned above, so the lambda needs this effectively-final copy to
                // capture it.
                final JSONArray finalArr = jarr;
                requireActivity().runOnUiThread(() -> showLoaded(TransportBoardingFragment.this, finalArr));
            }
            @Override
            public void onError(String err) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> showLoadError(TransportBoardingFragment.this));
            }
        });
    }

    /**
     * A static entry point that runs the instance reload on the fragment it is given.
     */
    static void reloadBoarding(TransportBoardingFragment f) { f.reloadBoarding(); }

    /**
     * Stops both the initial spinner and a pull-to-refresh animation, whichever one started the
     * load, then lets buildUI replace the content.
     */
    static void showLoaded(TransportBoardingFragment f, JSONArray arr) {
        f.loading.setVisibility(View.GONE);
        f.swipeRefresh.setRefreshing(false);
        f.buildUI(arr);
    }

    /**
     * Replaces the content with the header and a "Failed to load" message. A later pull still
     * works because reloadBoarding re-adds the spinner.
     */
    static void showLoadError(TransportBoardingFragment f) {
        f.loading.setVisibility(View.GONE);
        f.swipeRefresh.setRefreshing(false);
        f.content.removeAllViews();
        f.content.addView(f.makeHeader());
        f.showEmpty("Failed to load");
    }

    private void buildUI(JSONArray arr) {
        content.removeAllViews();
        content.addView(makeHeader());

        // A null or zero-length array produces the header plus "No boarding records today" and no
        // rows.
        if (arr == null || arr.length() == 0) {
            showEmpty("No boarding records today");
            return;
        }

        for (int i = 0; i < arr.length(); i++) {
            JSONObject b = arr.optJSONObject(i);
            // Entries that are not JSON objects are skipped instead of stopping the whole list.
            if (b == null) continue;
            String status = b.optString("status", "");
            // Tries the camelCase key, then the all-lowercase key, and falls back to an empty
            // string.
            String tripType = b.optString("tripType", b.optString("triptype", ""));
            String date = b.optString("date", "");
            // Keeps only the first 10 characters, so an ISO timestamp is shown as its
            // year-month-day part.
            if (date.length() > 10) date = date.substring(0, 10);
            String time = b.optString("boardTime", b.optString("boardtime", ""));

            LinearLayout row = new LinearLayout(requireContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setBackgroundResource(R.drawable.card_bg);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(14), dp(12), dp(14), dp(12));
            LinearLayout.LayoutParams rowP = new LinearLayout.LayoutParams(-1, -2);
            rowP.leftMargin = dp(16); rowP.rightMargin = dp(16); rowP.bottomMargin = dp(8);
            row.setLayoutParams(rowP);

            View statusDot = new View(requireContext());
            GradientDrawable dotBg = new GradientDrawable();
            dotBg.setShape(GradientDrawable.OVAL);
            // The dot is green only when the status equals "boarded", ignoring case. Any other
            // value, including an empty one, makes it amber.
            dotBg.setColor(status.equalsIgnoreCase("boarded") ? 0xFF059669 : 0xFFF59E0B);
            statusDot.setBackground(dotBg);
            LinearLayout.LayoutParams dotP = new LinearLayout.LayoutParams(dp(8), dp(8));
            dotP.rightMargin = dp(12);
            statusDot.setLayoutParams(dotP);
            row.addView(statusDot);

            LinearLayout col = new LinearLayout(requireContext());
            col.setOrientation(LinearLayout.VERTICAL);
            // Zero width with weight 1 lets the text column take the space left over, which pushes
            // the status pill to the row's right edge.
            col.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));

            TextView tvType = new TextView(requireContext());
            // An empty trip type shows as "Trip". Otherwise the value is shown in upper case.
            UiMessages.ViewHelper.styleText(tvType, tripType.isEmpty() ? "Trip" : tripType.toUpperCase(), 14, 0xFF0F172A);
            tvType.setTypeface(null, android.graphics.Typeface.BOLD);
            col.addView(tvType);

            TextView tvTime = new TextView(requireContext());
            // The helper receives a builder holding the date and, only when a time is present, a
            // suffix made of a separator bullet and the time.
            UiMessages.ViewHelper.appendAndStyleText(new StringBuilder().append(date), time.isEmpty() ? "" : "  •  " + time, tvTime, 11, 0xFF94A3B8);
            col.addView(tvTime);
            row.addView(col);

            TextView tvSt = new TextView(requireContext());
            // An empty status gives a pill with no text on the amber background.
            tvSt.setText(status.toUpperCase());
            tvSt.setTextSize(11);
            tvSt.setTextColor(0xFFFFFFFF);
            tvSt.setTypeface(null, android.graphics.Typeface.BOLD);
            GradientDrawable stBg = UiMessages.ViewHelper.paddedTextDrawable(tvSt, dp(8), dp(3), dp(8), dp(3));
            stBg.setCornerRadius(dp(8));
            // Uses the same boarded-or-not rule as the dot, so the dot and the pill always share a
            // colour.
            stBg.setColor(status.equalsIgnoreCase("boarded") ? 0xFF059669 : 0xFFF59E0B);
            tvSt.setBackground(stBg);
            row.addView(tvSt);

            content.addView(row);
        }
    }

    /**
     * A new header is created on each rebuild because the content is cleared first. Its 16dp left
     * margin lines up with the rows' side margins.
     */
    private TextView makeHeader() {
        TextView header = new TextView(requireContext());
        UiMessages.ViewHelper.styleText(header, "Boarding Records", 20, 0xFF0F172A);
        LinearLayout.LayoutParams p = UiMessages.ViewHelper.setTypefaceWithParams(header, null, android.graphics.Typeface.BOLD, -2, -2);
        p.topMargin = dp(16); p.bottomMargin = dp(4); p.leftMargin = dp(16);
        header.setLayoutParams(p);
        return header;
    }

    private void showEmpty(String msg) {
        TextView tv = new TextView(requireContext());
        UiMessages.ViewHelper.styleTextWithGravity(tv, msg, 16, 0xFF94A3B8, Gravity.CENTER);
        // The 60dp top padding matches the spinner's top margin, so a message appears where the
        // spinner was.
        tv.setPadding(0, dp(60), 0, 0);
        content.addView(tv);
    }
}
