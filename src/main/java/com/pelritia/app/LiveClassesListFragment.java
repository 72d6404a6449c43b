/*
 * Fetches live classes from /api/v1/live-classes with the session token and tenant slug, sorts
 * them into four buckets by status, and renders a colored section header followed by one card per
 * class. The view tree has a fixed title bar, a spinner and a content list that stays hidden until
 * a response arrives. Each load or retry clears content and rebuilds it. Cards show class,
 * subject, teacher, time, duration and a platform label, plus a button that hands the meeting link
 * to another app. Errors, empty data and entries that are not objects all end in a single centered
 * message that replaces the list.
 */
package com.pelritia.app;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import com.pelritia.app.ViewStyler;

/**
 * Lists live classes grouped into live now, upcoming, ended and cancelled sections.
 */
public class LiveClassesListFragment extends Fragment {

    /**
     * Created in onViewCreated just before the first load, so it is set before any request reads
     * it.
     */
    private SessionManager session;
    /**
     * Holds the section headers and cards; it is hidden while loading and cleared before each
     * render.
     */
    private LinearLayout content;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Shown during a request and hidden by either callback; unlike the cards, it is never removed
     * from the tree.
     */
    private ProgressBar loading;

    // Colors
    private static final int COLOR_LIVE = 0xFF22C55E;
    /**
     * Each color is shared by a section header and the matching card badge, and ended is also the
     * badge fallback; the join button uses the live color on live cards and the upcoming color on
     * all others.
     */
    private static final int COLOR_UPCOMING = 0xFF3B82F6;
    private static final int COLOR_ENDED = 0xFF94A3B8;
    private static final int COLOR_CANCELLED = 0xFFEF4444;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        swipeRefresh = new SwipeRefreshLayout(requireContext());
        swipeRefresh.setColorSchemeResources(R.color.primary);

        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(0xFFF1F5F9);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);

        // Header
        LinearLayout header = new LinearLayout(requireContext());
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dp(16), dp(14), dp(16), dp(14));
        header.setBackgroundColor(0xFFFFFFFF);

        TextView headerTitle = new TextView(requireContext());
        ViewStyler.styleText(headerTitle, "Live Classes", 20, 0xFF0F172A);
        headerTitle.setTypeface(null, Typeface.BOLD);
        ViewStyler.applyWeightedParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1, headerTitle);
        header.addView(headerTitle);
        root.addView(header);

        // Loading indicator
        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.topMargin = dp(60);
        loading.setLayoutParams(lp);
        root.addView(loading);

        // Content
        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(16), dp(8), dp(16), dp(16));
        // Stays hidden until a callback makes it visible, so only the spinner shows during the
        // first load.
        content.setVisibility(View.GONE);
        root.addView(content);

        scrollView.addView(root);
        swipeRefresh.addView(scrollView);
        // A pull reloads through retryLoad, and both callbacks stop the refresh indicator.
        swipeRefresh.setOnRefreshListener(() -> retryLoad());

        return swipeRefresh;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        session = new SessionManager(requireContext());
        // Loading waits for the view tree because the callbacks write into content and loading.
        loadData();
    }

    /**
     * Converts density-independent pixels to pixels: dp(60) at density 1.5 is 90 pixels, and the
     * cast truncates any fraction.
     */
    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Resets to the loading state before refetching, so old cards vanish at once instead of when
     * the response lands.
     */
    private void retryLoad() {
        content.removeAllViews();
        loading.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        loadData();
    }

    private void loadData() {
        loading.setVisibility(View.VISIBLE);
        ApiClient.get("/api/v1/live-classes", session.getToken(), session.getTenantSlug(),
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Drops late responses once the fragment is detached, since requireContext
                        // in the card builders would throw.
                        if (!isAdded()) return;
                        loading.setVisibility(View.GONE);
                        content.removeAllViews();
                        content.setVisibility(View.VISIBLE);
                        swipeRefresh.setRefreshing(false);

                        try {
                            JSONArray allClasses = response.optJSONArray("liveClasses");
                            // Accepts the array under liveClasses or, if that is missing, under
                            // data.
                            if (allClasses == null) allClasses = response.optJSONArray("data");

                            if (allClasses == null || allClasses.length() == 0) {
                                showEmpty("No live classes found");
                                return;
                            }

                            // Categorize by status
                            JSONArray ongoing = new JSONArray();
                            JSONArray scheduled = new JSONArray();
                            JSONArray completed = new JSONArray();
                            JSONArray cancelled = new JSONArray();

                            for (int i = 0; i < allClasses.length(); i++) {
                                // getJSONObject throws on an entry that is not an object, and the
                                // catch below turns that into the failure message.
                                JSONObject c = allClasses.getJSONObject(i);
                                // A missing status counts as SCHEDULED.
                                String status = c.optString("status", "SCHEDULED");

                                // Cancellation wins over every status: an entry with isCancelled
                                // true and status ONGOING lands in Cancelled. Matching is exact
                                // and case-sensitive, so any other value, such as a lowercase
                                // status or an unlisted one, falls into Ended.
                                if (c.optBoolean("isCancelled", false) || "CANCELLED".equals(status)) {
                                    cancelled.put(c);
                                } else if ("ONGOING".equals(status)) {
                                    ongoing.put(c);
                                } else if ("SCHEDULED".equals(status)) {
                                    scheduled.put(c);
                                } else {
                                    completed.put(c);
                                }
                            }

                            // Render sections
                            if (ongoing.length() > 0) {
                                // Sections render in a fixed order (Live Now, Upcoming, Ended,
                                // Cancelled) whatever the input order, and within a section the
                                // input order is kept.
                                content.addView(makeSectionHeader("Live Now", COLOR_LIVE));
                                for (int i = 0; i < ongoing.length(); i++) {
                                    // The second argument is the display label, not the raw server
                                    // status; makeClassCard bases the badge color and the button
                                    // text on it.
                                    content.addView(makeClassCard(ongoing.getJSONObject(i), "LIVE"));
                                }
                            }

                            if (scheduled.length() > 0) {
                                content.addView(makeSectionHeader("Upcoming", COLOR_UPCOMING));
                                for (int i = 0; i < scheduled.length(); i++) {
                                    content.addView(makeClassCard(scheduled.getJSONObject(i), "UPCOMING"));
                                }
                            }

                            if (completed.length() > 0) {
                                content.addView(makeSectionHeader("Ended", COLOR_ENDED));
                                for (int i = 0; i < completed.length(); i++) {
                                    content.addView(makeClassCard(completed.getJSONObject(i), "ENDED"));
                                }
                            }

                            if (cancelled.length() > 0) {
                                content.addView(makeSectionHeader("Cancelled", COLOR_CANCELLED));
                                for (int i = 0; i < cancelled.length(); i++) {
                                    content.addView(makeClassCard(cancelled.getJSONObject(i), "CANCELLED"));
                                }
                            }

                            if (ongoing.length() == 0 && scheduled.length() == 0
                                    && completed.length() == 0 && cancelled.length() == 0) {
                                showEmpty("No live classes found");
                            }

                        } catch (Exception e) {
                            // showEmpty clears content first, so any sections added before the
                            // exception disappear.
                            showEmpty("Failed to load live classes");
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (!isAdded()) return;
                        loading.setVisibility(View.GONE);
                        content.setVisibility(View.VISIBLE);
                        swipeRefresh.setRefreshing(false);
                        // A null message leaves only the first line; the visibility changes match
                        // the success path, so the text can be seen.
                        showEmpty("Unable to load live classes.\n" + (message == null ? "" : message));
                    }
                });
    }

    /**
     * Builds one card; status is expected to be one of the four labels used above, and any other
     * value gets the ended color.
     */
    private View makeClassCard(JSONObject c, String status) {
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.card_bg);
        card.setPadding(dp(14), dp(14), dp(14), dp(14));
        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cp.bottomMargin = dp(8);
        card.setLayoutParams(cp);

        // Top row: title + status badge
        LinearLayout topRow = new LinearLayout(requireContext());
        topRow.setOrientation(LinearLayout.HORIZONTAL);
        topRow.setGravity(Gravity.CENTER_VERTICAL);

        String title = c.optString("title", "Untitled Class");
        TextView titleView = new TextView(requireContext());
        ViewStyler.styleText(titleView, title, 15, 0xFF0F172A);
        titleView.setTypeface(null, Typeface.BOLD);
        ViewStyler.applyWeightedParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1, titleView);
        topRow.addView(titleView);

        // Status badge
        TextView statusBadge = new TextView(requireContext());
        ViewStyler.styleTextTypeface(statusBadge, status, 10, null, Typeface.BOLD);
        statusBadge.setTextColor(0xFFFFFFFF);
        GradientDrawable badgeBg = ViewStyler.padAndCreateBackground(statusBadge, dp(10), dp(3), dp(10), dp(3));
        badgeBg.setCornerRadius(dp(12));
        // Badge color follows the label; ENDED and any unexpected label share the default.
        switch (status) {
            case "LIVE": badgeBg.setColor(COLOR_LIVE); break;
            case "UPCOMING": badgeBg.setColor(COLOR_UPCOMING); break;
            case "CANCELLED": badgeBg.setColor(COLOR_CANCELLED); break;
            default: badgeBg.setColor(COLOR_ENDED); break;
        }
        statusBadge.setBackground(badgeBg);
        topRow.addView(statusBadge);
        card.addView(topRow);

        // Class + Subject
        String className = c.optString("className", "");
        String subject = c.optString("subjectName", "");
        String section = c.optString("sectionName", "");
        if (!section.isEmpty()) className = ViewStyler.concat(className, " - ", section);
        // For example, with className and section empty and subject Math, the text is " (Math)",
        // which the trim below turns into "(Math)".
        if (!subject.isEmpty()) className = className + " (" + subject + ")";
        // The label is left out when the combined text is blank, for instance when all three
        // fields are empty.
        if (!className.trim().isEmpty()) {
            TextView classLabel = new TextView(requireContext());
            classLabel.setText(className.trim());
            classLabel.setTextSize(13);
            classLabel.setTextColor(0xFF475569);
            classLabel.setPadding(0, dp(6), 0, 0);
            card.addView(classLabel);
        }

        // Teacher name
        String teacher = c.optString("teacherName", "");
        if (!teacher.isEmpty()) {
            TextView teacherView = new TextView(requireContext());
            ViewStyler.styleLabeledText("Teacher: ", teacher, teacherView, 12, 0xFF64748B);
            teacherView.setPadding(0, dp(2), 0, 0);
            card.addView(teacherView);
        }

        // Time row
        LinearLayout timeRow = new LinearLayout(requireContext());
        timeRow.setOrientation(LinearLayout.HORIZONTAL);
        timeRow.setGravity(Gravity.CENTER_VERTICAL);
        timeRow.setPadding(0, dp(6), 0, 0);

        // The time string is shown as received, with no parsing or formatting.
        String time = c.optString("scheduledTime", "");
        if (!time.isEmpty()) {
            TextView timeView = new TextView(requireContext());
            ViewStyler.styleText(timeView, time, 12, 0xFF94A3B8);
            timeRow.addView(timeView);
        }

        // Duration is always shown; a missing or non-numeric value shows as 60 min.
        int duration = c.optInt("duration", 60);
        TextView durView = new TextView(requireContext());
        durView.setText(duration + " min");
        durView.setTextSize(12);
        durView.setTextColor(0xFF94A3B8);
        durView.setPadding(dp(12), 0, 0, 0);
        timeRow.addView(durView);

        // Platform
        String liveUrl = c.optString("liveUrl", "");
        if (!liveUrl.isEmpty()) {
            TextView platView = new TextView(requireContext());
            // The tests run in order and the first substring match wins; matching is
            // case-sensitive, so a link with none of these pieces, or with them in other case, is
            // labeled Custom.
            String platform = liveUrl.contains("jitsi") || liveUrl.contains("meet.jit") ? "Jitsi Meet"
                    : liveUrl.contains("zoom") ? "Zoom"
                    : liveUrl.contains("meet.google") ? "Google Meet"
                    : liveUrl.contains("teams.microsoft") ? "MS Teams"
                    : liveUrl.contains("youtube") ? "YouTube Live"
                    : "Custom";
            ViewStyler.styleText(platView, platform, 12, 0xFF64748B);
            platView.setPadding(dp(12), 0, 0, 0);
            timeRow.addView(platView);
        }
        card.addView(timeRow);

        // Join button when a meeting link is present
        if (!liveUrl.isEmpty()) {
            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnParams.topMargin = dp(10);

            TextView joinBtn = new TextView(requireContext());
            // Only live cards say Join Class and use the live color; upcoming, ended and cancelled
            // cards still get an Open Meeting button in the upcoming color.
            ViewStyler.styleText(joinBtn, "LIVE".equals(status) ? "Join Class" : "Open Meeting", 13, 0xFFFFFFFF);
            joinBtn.setTypeface(null, Typeface.BOLD);
            joinBtn.setPadding(dp(20), dp(10), dp(20), dp(10));
            joinBtn.setGravity(Gravity.CENTER);
            joinBtn.setClickable(true);
            joinBtn.setFocusable(true);

            GradientDrawable joinBg = new GradientDrawable();
            joinBg.setCornerRadius(dp(8));
            joinBg.setColor("LIVE".equals(status) ? COLOR_LIVE : COLOR_UPCOMING);
            joinBtn.setBackground(joinBg);
            joinBtn.setLayoutParams(btnParams);

            // liveUrl is never reassigned, so the lambda can capture it directly.
            joinBtn.setOnClickListener(v -> handleLinkClick(liveUrl, v));
            card.addView(joinBtn);
        }

        return card;
    }

    /**
     * The header text takes the section color, which ties it to the badges of the cards below.
     */
    private View makeSectionHeader(String title, int color) {
        TextView header = new TextView(requireContext());
        ViewStyler.styleText(header, title, 14, color);
        LinearLayout.LayoutParams lp = ViewStyler.typefaceWithParams(header, null, Typeface.BOLD, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(12);
        lp.bottomMargin = dp(6);
        header.setLayoutParams(lp);
        return header;
    }

    private void handleLinkClick(String liveUrl, View view) {
        try {
            // ACTION_VIEW leaves the choice of app to the system; if no app can handle the URI,
            // startActivity throws and the toast is shown instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(liveUrl)));
        } catch (Exception e) {
            Toast.makeText(requireContext(), "Cannot open link", Toast.LENGTH_SHORT).show();
        }
    }

    private void showEmpty(String msg) {
        // Clearing first means the message always replaces the whole list, including any partly
        // built sections.
        content.removeAllViews();
        TextView t = new TextView(requireContext());
        ViewStyler.styleTextGravity(t, msg, 14, 0xFF94A3B8, Gravity.CENTER);
        t.setPadding(0, dp(60), 0, 0);
        content.addView(t);
    }

    /**
     * Static entry point that runs the instance retry on the given fragment.
     */
    static void retryLoad(LiveClassesListFragment f) { f.retryLoad(); }

    /**
     * Opens the given link just as a card's button does, including the toast when no app can open
     * it.
     */
    static void onJoinClassClick(LiveClassesListFragment f, String url, View v) { f.handleLinkClick(url, v); }
}
