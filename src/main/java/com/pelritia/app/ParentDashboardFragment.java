/*
 * Builds a parent's home dashboard in code. It fetches the parent's children, then attendance,
 * fees and results for the first child, and shows them as stat cards, a children list and a grid
 * of quick-action shortcuts. onCreateView sets up a swipe-to-refresh container holding a spinner
 * and a hidden content column, and onViewCreated starts the first load and an AutoRefresh.
 * loadDashboard chains the requests through shared one-element arrays and calls showResultsIfReady
 * after each completion, which hands off to showResults once the expected count is reached.
 * showResults rebuilds the content column on the UI thread, and quick-action taps go through
 * navigateToAction to the host MainActivity.
 */
package com.pelritia.app;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import com.pelritia.app.ViewStyler;

/**
 * Keeps no data model of its own: each load holds its results in local arrays, and these fields
 * only point at the views and helpers shared by the lifecycle methods, the load chain and the
 * renderers.
 */
public class ParentDashboardFragment extends Fragment {
    /**
     * Outermost view returned by onCreateView; showResults stops its refresh indicator on every
     * render.
     */
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Centred spinner shown on first load and after a swipe refresh, and hidden once content is
     * built.
     */
    private ProgressBar loading;
    /**
     * Column that showResults empties and refills; it stays GONE until the first render, so its
     * child count also tells whether a dashboard has been shown.
     */
    private LinearLayout content;
    /**
     * Periodic reloader created in onViewCreated; it is null before that, which is why onPause and
     * onResume check it.
     */
    private AutoRefresh autoRefresh;
    /**
     * Supplies the token and tenant slug sent with every request, plus the name, role and school
     * text for the welcome banner.
     */
    private SessionManager session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The session must exist before any load, and loadDashboard only runs from onViewCreated
        // or later, after this line.
        session = new SessionManager(requireContext());
        ScrollView sv = new ScrollView(requireContext());
        // Fill viewport stretches short content to the full height, so the swipe gesture works
        // anywhere on the screen.
        sv.setFillViewport(true);
        sv.setBackgroundColor(0xFFF6F8FB);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);

        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams pLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pLp.gravity = Gravity.CENTER;
        // Pushes the spinner 80dp down from the top while the content column is hidden.
        pLp.topMargin = dpToPx(80);
        loading.setLayoutParams(pLp);
        root.addView(loading);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setVisibility(View.GONE);
        root.addView(content);

        sv.addView(root);

        // The swipe gesture calls resetAndLoad, which clears the old content before loading,
        // unlike the timed reload.
        swipeRefresh = new SwipeRefreshLayout(requireContext(), null);
        swipeRefresh.setColorSchemeResources(R.color.primary);
        swipeRefresh.setOnRefreshListener(this::resetAndLoad);
        swipeRefresh.addView(sv);
        return swipeRefresh;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load runs immediately, and later loads come from the AutoRefresh callback
        // through reloadIfAdded.
        loadDashboard();
        // AutoRefresh is given 30000L and reloadIfAdded as its callback; the callback checks
        // isAdded before loading, so a tick while detached does nothing.
        autoRefresh = new AutoRefresh(30000L, this::reloadIfAdded);
        autoRefresh.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops timed reloads while the fragment is paused; onResume starts them again.
        if (autoRefresh != null) autoRefresh.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (autoRefresh != null) autoRefresh.start();
    }

    private void resetAndLoad() {
        // Emptying the column here matters: showResults keeps existing content when nothing
        // loaded, so with an empty column a failed refresh still renders the empty-state screen
        // instead of leaving stale cards.
        content.removeAllViews();
        loading.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        loadDashboard();
    }

    private void reloadIfAdded() {
        // Timed reloads neither clear the content nor show the spinner, so the old dashboard stays
        // visible until new results replace it.
        if (isAdded()) loadDashboard();
    }

    // Entry points for the glue listeners.
    static void resetAndLoad(ParentDashboardFragment f) { f.resetAndLoad(); }

    static void reloadIfAdded(ParentDashboardFragment f) { f.reloadIfAdded(); }

    static void handleFirstQuickAction(ParentDashboardFragment f, String route, View v) { f.handleFirstQuickAction(route, v); }

    static void handleSecondQuickAction(ParentDashboardFragment f, String route, View v) { f.handleSecondQuickAction(route, v); }

    /**
     * Runs one parent request and, when the first child has an id, three follow-up requests. Every
     * counted completion bumps loadedCount and calls done, so rendering happens when the last
     * expected completion is counted, in any arrival order.
     */
    private void loadDashboard() {
        // One-element arrays let the anonymous callbacks write results into locals, since captured
        // variables must be effectively final. Each call gets fresh arrays, so an overlapping
        // reload keeps its own counter.
        final JSONArray[] children = {null};
        // -1 marks a value that never arrived; showResults turns any negative value into "--".
        final int[] attendancePct = {-1};
        final double[] feesPending = {-1};
        final int[] resultCount = {-1};
        // Counts finished requests, successes and errors alike; the children request is always one
        // of them.
        final int[] loadedCount = {0};
        // Starts true so done waits for all four requests; it turns false when no follow-up
        // requests will run.
        final boolean[] hasChild = {true};

        // Render once every expected request has finished (only the children list when there is no child)
        final Runnable done = () -> showResultsIfReady(this, loadedCount, hasChild, children, attendancePct, feesPending, resultCount);

        // The children request comes first because the follow-ups need the first child's id.
        ApiClient.get("/api/v1/parent", session.getToken(), session.getTenantSlug(),
                new ApiClient.ApiCallback() {
                    @Override public void onSuccess(JSONObject data) {
                        // A callback arriving after the fragment is detached returns without
                        // counting, so no render is attempted for that load.
                        if (!isAdded()) return;
                        JSONArray c = data.optJSONArray("children");
                        // A missing children array is treated as empty so the length checks below
                        // never see null.
                        children[0] = c != null ? c : new JSONArray();
                        // With no children only this request is expected: hasChild false drops the
                        // threshold to 1, and done renders the empty state.
                        if (children[0].length() == 0) {
                            hasChild[0] = false;
                            loadedCount[0]++;
                            done.run();
                            return;
                        }
                        // Only the first child's metrics are fetched, so with several children the
                        // stat cards reflect that child alone.
                        String studentId = children[0].optJSONObject(0).optString("id", "");
                        if (studentId.isEmpty()) hasChild[0] = false;
                        loadedCount[0]++; // children count as one done item
                        // loadedCount is now 1; while hasChild is still true the threshold is 4,
                        // so this call renders nothing and waits for the three follow-ups.
                        done.run();

                        // If the first child has no id, no follow-up requests run; hasChild was
                        // cleared above, so done renders once the children request is counted.
                        if (!studentId.isEmpty()) {
                            // Attendance
                            ApiClient.get("/api/v1/parent/attendance?studentId=" + studentId,
                                    session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
                                @Override public void onSuccess(JSONObject aData) {
                                    if (!isAdded()) return;
                                    JSONArray al = aData.optJSONArray("attendance");
                                    if (al != null && al.length() > 0) {
                                        int present = 0;
                                        for (int i = 0; i < al.length(); i++) {
                                            // Status is upper-cased so lower-case or mixed-case
                                            // values still match.
                                            String s = al.optJSONObject(i).optString("status", "").toUpperCase();
                                            if ("PRESENT".equals(s) || "LATE".equals(s)) present++;
                                        }
                                        // PRESENT and LATE both count as attended; e.g. 17 of 20
                                        // records gives 1700 / 20 = 85, and 2 of 3 gives 66.67,
                                        // rounded to 67.
                                        attendancePct[0] = (int) Math.round((double) present * 100 / al.length());
                                    } else {
                                        // An empty or missing list shows 0% rather than "--"; only
                                        // an error leaves the -1 placeholder.
                                        attendancePct[0] = 0;
                                    }
                                    loadedCount[0]++;
                                    done.run();
                                }
                                // Errors still count toward the total so the dashboard renders;
                                // the value stays -1 and shows "--".
                                @Override public void onError(String m) { loadedCount[0]++; done.run(); }
                            });

                            // Fees — pending = totalFees - totalPaid
                            ApiClient.get("/api/v1/parent/fees?studentId=" + studentId,
                                    session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
                                @Override public void onSuccess(JSONObject fData) {
                                    if (!isAdded()) return;
                                    JSONArray feeList = fData.optJSONArray("feeStructures");
                                    double totalFees = 0;
                                    if (feeList != null) {
                                        for (int i = 0; i < feeList.length(); i++) {
                                            JSONObject fee = feeList.optJSONObject(i);
                                            // Entries that are not objects are skipped, and a
                                            // missing amount adds 0.
                                            if (fee != null) totalFees += fee.optDouble("amount", 0);
                                        }
                                    }
                                    double totalPaid = 0;
                                    JSONArray txList = fData.optJSONArray("transactions");
                                    if (txList != null) {
                                        for (int i = 0; i < txList.length(); i++) {
                                            JSONObject tx = txList.optJSONObject(i);
                                            if (tx == null) continue;
                                            String status = tx.optString("status", "").toUpperCase();
                                            // Only PAID, COMPLETED or APPROVED transactions reduce
                                            // the balance; other statuses contribute nothing.
                                            if ("PAID".equals(status) || "COMPLETED".equals(status) || "APPROVED".equals(status)) {
                                                totalPaid += tx.optDouble("amountPaid", 0);
                                            }
                                        }
                                    }
                                    double pending = totalFees - totalPaid;
                                    // Overpayment clamps to zero, which showResults shows as
                                    // "Paid"; e.g. fees of 5000 + 3000 with 6000 paid leaves 2000
                                    // pending.
                                    feesPending[0] = pending < 0 ? 0 : pending;
                                    loadedCount[0]++;
                                    done.run();
                                }
                                @Override public void onError(String m) { loadedCount[0]++; done.run(); }
                            });

                            // Results
                            ApiClient.get("/api/v1/parent/results?studentId=" + studentId,
                                    session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
                                @Override public void onSuccess(JSONObject rData) {
                                    if (!isAdded()) return;
                                    JSONArray ml = rData.optJSONArray("marks");
                                    // Only the number of marks entries is used; a missing array
                                    // counts as 0 results.
                                    resultCount[0] = ml != null ? ml.length() : 0;
                                    loadedCount[0]++;
                                    done.run();
                                }
                                @Override public void onError(String m) { loadedCount[0]++; done.run(); }
                            });
                        }
                    }
                    @Override public void onError(String message) {
                        // If the children request fails, no follow-up requests run, so hasChild is
                        // cleared and done renders on this single completion.
                        if (!isAdded()) return;
                        hasChild[0] = false;
                        loadedCount[0]++;
                        done.run();
                    }
                });
    }

    /**
     * Shared check after every completion: four completions are needed while a child with an id
     * exists, otherwise just the children request. For example, after the children and attendance
     * requests loadedCount is 2 < 4, so nothing renders.
     */
    static void showResultsIfReady(ParentDashboardFragment f, int[] loadedCount, boolean[] hasChild, JSONArray[] children,
                                   int[] attendancePct, double[] feesPending, int[] resultCount) {
        if (loadedCount[0] >= (hasChild[0] ? 4 : 1)) {
            f.showResults(children[0], attendancePct[0], feesPending[0], resultCount[0]);
        }
    }

    /**
     * Values arrive raw, with negative numbers meaning not loaded; the view work is posted with
     * runOnUiThread so it runs on the main thread whichever thread delivered the callback.
     */
    private void showResults(JSONArray children, int attendancePct, double feesPending, int resultCount) {
        if (!isAdded()) return;
        requireActivity().runOnUiThread(() -> {
            // This applies when no children and no metric values arrived (a failed or empty
            // children request, or a first child without an id). If a dashboard is already on
            // screen, as after a timed reload, it is kept and only the refresh indicator stops.
            if ((children == null || children.length() == 0) &&
                    attendancePct < 0 && feesPending < 0 && resultCount < 0) {
                if (content.getChildCount() > 0) { swipeRefresh.setRefreshing(false); return; }
            }

            loading.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
            // Each render rebuilds the column from scratch, so repeated reloads never stack
            // duplicate sections.
            content.removeAllViews();

            buildWelcome();

            // childCount is never negative, so the Children card shows 0 rather than "--" even
            // when the request failed.
            int childCount = children != null ? children.length() : 0;
            String attText = attendancePct < 0 ? "--" : attendancePct + "%";
            // Negative means not loaded, zero means nothing owed, and any other amount is
            // formatted with no decimals; e.g. 2000.4 shows as ₹2000.
            String feesText = feesPending < 0 ? "--" : feesPending == 0 ? "Paid" : "₹" + String.format("%.0f", feesPending);
            String resultsText = resultCount < 0 ? "--" : String.valueOf(resultCount);

            content.addView(UiKit.sectionHeading(requireContext(), "📊", "Overview"));
            addStatRow(
                    UiKit.statCard(requireContext(), "Children", "👨‍👩‍👧", String.valueOf(childCount), 0xFF7C3AED, 0xFFF5F3FF),
                    UiKit.statCard(requireContext(), "Attendance", "✅", attText, 0xFF059669, 0xFFECFDF5));
            addStatRow(
                    UiKit.statCard(requireContext(), "Fees Pending", "💰", feesText, 0xFFD97706, 0xFFFFFBEB),
                    UiKit.statCard(requireContext(), "Results", "📝", resultsText, 0xFF2563EB, 0xFFEFF6FF));

            buildChildrenList(children);
            buildQuickActions();
        });
    }

    /**
     * Places two cards side by side: each wrapper has width 0 and weight 1, so they split the row
     * equally, and their 6dp inner margins leave a 12dp gap.
     */
    private void addStatRow(LinearLayout c1, LinearLayout c2) {
        LinearLayout row = new LinearLayout(requireContext());
        // ViewStyler.styledParams receives the row, HORIZONTAL and the sizes, and the params it
        // returns get 16dp side margins to line up with the banner and cards.
        LinearLayout.LayoutParams rLp = ViewStyler.styledParams(row, LinearLayout.HORIZONTAL,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rLp.leftMargin = dpToPx(16); rLp.rightMargin = dpToPx(16); rLp.bottomMargin = dpToPx(12);
        row.setLayoutParams(rLp);

        LinearLayout w1 = new LinearLayout(requireContext());
        w1.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams wp1 = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        wp1.rightMargin = dpToPx(6);
        w1.setLayoutParams(wp1);
        w1.addView(c1);

        LinearLayout w2 = new LinearLayout(requireContext());
        w2.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams wp2 = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        wp2.leftMargin = dpToPx(6);
        w2.setLayoutParams(wp2);
        w2.addView(c2);

        row.addView(w1);
        row.addView(w2);
        content.addView(row);
    }

    /**
     * The subtitle joins the school text when it is non-empty, the Parent role label and today's
     * date; banner colours come from the session role.
     */
    private void buildWelcome() {
        String school = session.getSchoolHeaderSubtitle();
        String sub = (school.isEmpty() ? "👨‍👩‍👧 Parent" : school + " • 👨‍👩‍👧 Parent") + "  •  📅 " + getFormattedDate();

        View banner = UiKit.banner(requireContext(),
                "Welcome,", session.getFullName(), sub, "👪",
                UiKit.roleGradientStart(session.getRole()), UiKit.roleGradientEnd(session.getRole()));
        LinearLayout.LayoutParams bLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bLp.leftMargin = dpToPx(16); bLp.rightMargin = dpToPx(16);
        bLp.topMargin = dpToPx(16); bLp.bottomMargin = dpToPx(16);
        banner.setLayoutParams(bLp);
        content.addView(banner);
    }

    /**
     * Formats the current day as the short weekday name, a comma, then a two-digit day, short
     * month and four-digit year, in Locale.US so the names stay English whatever the device
     * language.
     */
    private String getFormattedDate() {
        Date date = new Date();
        return new SimpleDateFormat("EEE", Locale.US).format(date)
                + ", " + new SimpleDateFormat("dd MMM yyyy", Locale.US).format(date);
    }

    /**
     * Adds one card per child object, or a centred placeholder when the list is null or empty;
     * entries that are not objects get no card.
     */
    private void buildChildrenList(JSONArray children) {
        content.addView(UiKit.sectionHeading(requireContext(), "👨‍👩‍👧", "My Children"));

        int count = children != null ? children.length() : 0;
        if (count == 0) {
            TextView emptyMsg = new TextView(requireContext());
            emptyMsg.setText("No children linked yet");
            emptyMsg.setTextSize(13);
            emptyMsg.setTextColor(0xFF94A3B8);
            emptyMsg.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams emLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            emLp.leftMargin = dpToPx(16);
            emLp.rightMargin = dpToPx(16);
            emLp.bottomMargin = dpToPx(16);
            emptyMsg.setPadding(0, dpToPx(12), 0, dpToPx(12));
            emptyMsg.setLayoutParams(emLp);
            content.addView(emptyMsg);
        } else {
            for (int i = 0; i < count; i++) {
                JSONObject child = children.optJSONObject(i);
                if (child == null) continue;

                LinearLayout card = UiKit.tintedCard(requireContext(), 12, 0xFF7C3AED, 0xFFF5F3FF);
                card.setOrientation(LinearLayout.HORIZONTAL);
                card.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                cardLp.leftMargin = dpToPx(16);
                cardLp.rightMargin = dpToPx(16);
                cardLp.bottomMargin = dpToPx(8);
                card.setLayoutParams(cardLp);

                LinearLayout textCol = new LinearLayout(requireContext());
                textCol.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams tcLp = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                textCol.setLayoutParams(tcLp);

                TextView name = new TextView(requireContext());
                name.setText(child.optString("name", "Unknown"));
                name.setTextSize(14);
                name.setTextColor(0xFF0F172A);
                name.setTypeface(UiUtils.getInterSemiBold(requireContext()), Typeface.BOLD);
                name.setSingleLine(true);
                textCol.addView(name);

                String cls = child.optString("class", "");
                String sect = child.optString("section", "");
                String roll = child.optString("rollNo", "");
                String relation = child.optString("relation", "");
                java.lang.StringBuilder subTextBuilder = new java.lang.StringBuilder();
                if (!cls.isEmpty()) {
                    // Avoids a doubled prefix: "5" becomes "Class 5", while "class 5" or "Class 5"
                    // is kept as given; e.g. class 5, section A and roll 12 give "Class 5 • A •
                    // Roll 12".
                    if (cls.toLowerCase(Locale.US).startsWith("class")) {
                        subTextBuilder.append(cls);
                    } else {
                        subTextBuilder.append("Class ").append(cls);
                    }
                }
                if (!sect.isEmpty()) {
                    subTextBuilder.append(" • ").append(sect);
                }
                if (!roll.isEmpty()) {
                    subTextBuilder.append(" • Roll ").append(roll);
                }
                // The relation is shown only when class, section and roll are all empty.
                if (subTextBuilder.length() == 0) {
                    subTextBuilder.append(relation);
                }
                TextView sub = new TextView(requireContext());
                ViewStyler.setStyledText(sub, subTextBuilder.length() != 0 ? subTextBuilder.toString() : relation, 11f, 0xFF64748B);
                sub.setPadding(0, dpToPx(2), 0, 0);
                sub.setSingleLine(true);
                textCol.addView(sub);

                card.addView(textCol);

                TextView arrow = new TextView(requireContext());
                // The eye icon is decorative; neither it nor the card has a click listener.
                arrow.setText("👁");
                arrow.setTextSize(14);
                LinearLayout.LayoutParams arLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                arLp.leftMargin = dpToPx(10);
                arrow.setLayoutParams(arLp);
                card.addView(arrow);

                content.addView(card);
            }
        }
    }

    /**
     * Lays out seven shortcuts two per row. The loop steps i by 2, so rows start at 0, 2, 4 and 6
     * and the last row holds only Notices. icons, fs and bs are read by the same index as actions,
     * so the four arrays must keep the same length and order.
     */
    private void buildQuickActions() {
        content.addView(UiKit.sectionHeading(requireContext(), "⚡", "Quick Actions"));

        // Each entry is a title, a subtitle, a colour string and the route key passed to
        // navigateToAction; the card colours come from fs and bs.
        String[][] actions = {
                {"My Children", "View children info", "0xFF7C3AED", "CHILDREN"},
                {"Attendance", "View attendance", "0xFF059669", "ATTENDANCE_TAB"},
                {"Fees", "Fee details & payments", "0xFFF59E0B", "PARENT_FEES"},
                {"Homework", "View homework", "0xFF3B82F6", "PARENT_HOMEWORK"},
                {"Results", "Exam results", "0xFFEF4444", "PARENT_RESULTS"},
                {"Live Classes", "Join live sessions", "0xFF2563EB", "PARENT_LIVE"},
                {"Notices", "School notices", "0xFF64748B", "PARENT_NOTICES"},
        };
        String[] icons = {"👨‍👩‍👧", "✅", "💰", "📚", "📝", "🎥", "📢"};
        int[] fs = {0xFF7C3AED, 0xFF059669, 0xFFD97706, 0xFF2563EB, 0xFFE11D48, 0xFF2563EB, 0xFF64748B};
        int[] bs = {0xFFF5F3FF, 0xFFECFDF5, 0xFFFFFBEB, 0xFFEFF6FF, 0xFFFFF1F2, 0xFFEFF6FF, 0xFFF1F5F9};

        LinearLayout grid = new LinearLayout(requireContext());
        LinearLayout.LayoutParams gLp = ViewStyler.styledParams(grid, LinearLayout.VERTICAL,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        gLp.leftMargin = dpToPx(16); gLp.rightMargin = dpToPx(16);
        grid.setLayoutParams(gLp);

        for (int i = 0; i < actions.length; i += 2) {
            LinearLayout row = new LinearLayout(requireContext());
            LinearLayout.LayoutParams rLp = ViewStyler.styledParams(row, LinearLayout.HORIZONTAL,
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rLp.bottomMargin = dpToPx(10);
            row.setLayoutParams(rLp);

            LinearLayout c1 = UiKit.quickAction(requireContext(), actions[i][0], actions[i][1], icons[i], fs[i], bs[i]);
            LinearLayout.LayoutParams c1Lp = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            c1Lp.rightMargin = dpToPx(6);
            c1.setLayoutParams(c1Lp);
            attachRipple(c1);
            // The route is copied into a final local so the lambda captures this row's value
            // rather than the changing loop index.
            final String route1 = actions[i][3];
            c1.setOnClickListener(v -> handleFirstQuickAction(route1, v));
            row.addView(c1);

            // Guards the odd final item so actions[i + 1] is never read past the end.
            if (i + 1 < actions.length) {
                LinearLayout c2 = UiKit.quickAction(requireContext(),
                        actions[i + 1][0], actions[i + 1][1], icons[i + 1], fs[i + 1], bs[i + 1]);
                LinearLayout.LayoutParams c2Lp = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                c2Lp.leftMargin = dpToPx(6);
                c2.setLayoutParams(c2Lp);
                attachRipple(c2);
                final String route2 = actions[i + 1][3];
                c2.setOnClickListener(v -> handleSecondQuickAction(route2, v));
                row.addView(c2);
            }
            grid.addView(row);
        }
        content.addView(grid);
    }

    private void handleFirstQuickAction(String route, View v) {
        navigateToAction(route);
    }

    private void handleSecondQuickAction(String route, View v) {
        navigateToAction(route);
    }

    /**
     * Acts only when the host is a MainActivity, and a route that matches no case does nothing.
     * The first two routes switch tabs; the rest open a new detail fragment with the given title.
     */
    private void navigateToAction(String route) {
        if (getActivity() instanceof MainActivity) {
            MainActivity act = (MainActivity) getActivity();
            switch (route) {
                case "CHILDREN":
                    act.openTab(1);
                    break;
                case "ATTENDANCE_TAB":
                    act.openTab(2);
                    break;
                case "PARENT_FEES":
                    act.loadDetailFragment(new ParentFeesFragment(), "Fee Payment");
                    break;
                case "PARENT_HOMEWORK":
                    act.loadDetailFragment(new ParentHomeworkFragment(), "Homework");
                    break;
                case "PARENT_RESULTS":
                    act.loadDetailFragment(new ParentResultsFragment(), "Results");
                    break;
                case "PARENT_LIVE":
                    act.loadDetailFragment(new LiveClassesListFragment(), "Live Classes");
                    break;
                case "PARENT_NOTICES":
                    act.loadDetailFragment(new ParentNoticesFragment(), "Notices");
                    break;
            }
        }
    }

    /**
     * Adds a touch ripple over the card: the translucent black colour is drawn through a
     * rounded-rectangle mask with 14dp corners. The null content layer means only the ripple is
     * drawn, as a foreground over the card's own background.
     */
    private void attachRipple(LinearLayout v) {
        android.graphics.drawable.GradientDrawable mask = new android.graphics.drawable.GradientDrawable();
        mask.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        mask.setCornerRadius(dpToPx(14));
        ColorStateList rc = ColorStateList.valueOf(0x14000000);
        android.graphics.drawable.RippleDrawable rd = new android.graphics.drawable.RippleDrawable(rc, null, mask);
        v.setForeground(rd);
    }

    /**
     * Truncates rather than rounds; e.g. 6dp at density 2.75 is 16.5, giving 16px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }
}
