/*
 * Shows a searchable, read-only list of notices for the role that a subclass passes in.
 * onViewCreated binds the shared fragment_notices layout, hides its add button and starts
 * loadNotices. The API callback refills notices with the items aimed at ALL or at this role, then
 * filterNotices copies the matches into filteredNotices, which the adapter draws and
 * updateEmptyState counts. A search keystroke and a reload both pass through filterNotices, so the
 * two lists stay in step. Row and text clicks go through listener classes keyed by the codes a
 * subclass passes, and end in the adapter's static entries.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Read-only notices for one role (TeacherNoticesFragment, StudentNoticesFragment,
 * ParentNoticesFragment): NoticesFragment's list, search and detail dialog without its admin
 * actions. Only notices aimed at ALL or at the role are kept; the server filters as well.
 */
abstract class RoleNoticesFragment extends Fragment {

    /**
     * Compared exactly, case included, with each notice's targetRole in loadNotices.
     */
    private final String role;
    // FragmentClickListener and FragmentViewClickListener codes of this role's row and text clicks.
    private final int rowClick, textClick;

    private RecyclerView noticeList;
    private LinearLayout emptyState;
    private ProgressBar loading;
    private TextView noticeCount;
    private EditText searchInput;
    private SwipeRefreshLayout swipeRefresh;
    private SessionManager session;
    /**
     * Everything loaded for this role. It is replaced on each successful load and is never drawn
     * directly.
     */
    private final ArrayList<NoticeItem> notices = new ArrayList<>();
    /**
     * The subset of notices that matches the search text. The adapter reads it by index, so it may
     * only change together with notifyDataSetChanged.
     */
    private final ArrayList<NoticeItem> filteredNotices = new ArrayList<>();
    private NoticeAdapter adapter;

    /**
     * Subclasses supply the role name and the two click codes. Nothing is loaded until the view
     * exists.
     */
    RoleNoticesFragment(String role, int rowClick, int textClick) {
        this.role = role;
        this.rowClick = rowClick;
        this.textClick = textClick;
    }

    /**
     * Holds a notice's strings as read from JSON, each given a default so none is null; targetRole
     * is ALL or this fragment's role.
     */
    public static class NoticeItem {
        String id, title, content, type, targetRole, date;
        public NoticeItem(String id, String title, String content, String type, String targetRole, String date) {
            this.id = id; this.title = title; this.content = content; this.type = type; this.targetRole = targetRole; this.date = date;
        }
    }

    /**
     * Supplied by each subclass and installed on the swipe layout in onViewCreated.
     */
    abstract SwipeRefreshLayout.OnRefreshListener refreshListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notices, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The session supplies the token and tenant slug that every notice request needs.
        session = new SessionManager(requireContext());
        noticeList = view.findViewById(R.id.noticeList);
        emptyState = view.findViewById(R.id.emptyState);
        loading = view.findViewById(R.id.listLoading);
        noticeCount = view.findViewById(R.id.noticeCount);
        searchInput = view.findViewById(R.id.searchNotices);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        // The layout has an add button that this read-only list hides. The empty-state text set
        // next assumes the empty view's first child is a TextView.
        view.findViewById(R.id.addNoticeButton).setVisibility(View.GONE);
        ((TextView) emptyState.getChildAt(0)).setText("No notices");

        // The adapter reads filteredNotices through the fragment, so it must exist before any
        // filter runs.
        adapter = new NoticeAdapter(this);
        noticeList.setLayoutManager(new LinearLayoutManager(requireContext()));
        noticeList.setAdapter(adapter);

        swipeRefresh.setColorSchemeResources(R.color.primary);
        swipeRefresh.setOnRefreshListener(refreshListener());

        // Each keystroke filters the notices already loaded, on the device; no request is sent.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { filterNotices(s.toString()); }
            @Override public void afterTextChanged(Editable s) {}
        });

        // Runs only after all views are bound, because both callbacks touch them.
        loadNotices();
    }

    /**
     * Shows the spinner and hides the empty view before the request; either callback then hides
     * the spinner and stops the swipe indicator.
     */
    void loadNotices() {
        loading.setVisibility(View.VISIBLE);
        emptyState.setVisibility(View.GONE);
        ApiClient.get("/api/v1/notices", session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override public void onSuccess(JSONObject result) {
                // The reply can arrive after the fragment is detached. Returning early keeps the
                // callback from touching views or calling requireContext on a detached fragment.
                if (!isAdded()) return;
                loading.setVisibility(View.GONE); swipeRefresh.setRefreshing(false);
                JSONArray arr = result.optJSONArray("notices");
                // A reply without a notices array is handled as an error, which leaves the
                // previous list on screen.
                if (arr == null) { onError(result.optString("error", "Unexpected response")); return; }
                notices.clear();
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    JSONObject o = arr.optJSONObject(i);
                    if (o == null) continue;
                    // A notice without targetRole counts as ALL and is kept. A notice aimed at any
                    // role other than this fragment's is skipped.
                    String target = o.optString("targetRole", "ALL");
                    if (!target.equals("ALL") && !target.equals(role)) continue;
                    notices.add(new NoticeItem(o.optString("id", ""), o.optString("title", ""),
                            o.optString("content", ""), o.optString("type", "GENERAL"), target, o.optString("createdAt", "")));
                }
                // Keeps the search text across a refresh.
                filterNotices(searchInput.getText().toString());
            }
            @Override public void onError(String error) {
                if (!isAdded()) return;
                loading.setVisibility(View.GONE); swipeRefresh.setRefreshing(false);
                // On failure both lists stay as they were, so updateEmptyState still matches what
                // was shown before.
                ViewStyler.showToast("Failed to load: ", error, requireContext(), Toast.LENGTH_SHORT);
                updateEmptyState();
            }
        });
    }

    // Case-insensitive match on title, content and type, as in NoticesFragment.
    private void filterNotices(String query) {
        // Rebuilt from notices on every call, in load order. Matching compares lowercase
        // substrings: the query "Exam" becomes "exam" and keeps a notice titled "Mid-term exam
        // results". An empty query keeps every notice.
        filteredNotices.clear();
        String q = query.toLowerCase();
        for (NoticeItem n : notices) {
            if (q.isEmpty() || n.title.toLowerCase().contains(q) || n.content.toLowerCase().contains(q)
                    || n.type.toLowerCase().contains(q)) filteredNotices.add(n);
        }
        // The whole list is redrawn because the subset can change at any position.
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    private void updateEmptyState() {
        // Counts the filtered notices, not all the loaded ones: 12 loaded with 3 matches shows "3
        // notices".
        noticeCount.setText(filteredNotices.size() + " notices");
        emptyState.setVisibility(filteredNotices.isEmpty() ? View.VISIBLE : View.GONE);
        noticeList.setVisibility(filteredNotices.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Each known type has a fixed badge colour; GENERAL and any type not listed share the default
     * colour.
     */
    private static int getTypeColor(String type) {
        switch (type) {
            case "ACADEMIC": return 0xFF2563EB;
            case "EVENT": return 0xFF7C3AED;
            case "URGENT": return 0xFFDC2626;
            default: return 0xFF059669;
        }
    }

    /**
     * Keeps at most the first ten characters, so a full timestamp shows only its date part. A
     * shorter string is returned unchanged.
     */
    private static String day(String date) { return date.length() > 10 ? date.substring(0, 10) : date; }

    /**
     * Builds the dialog body in code: type badge, posting day, bold title, then the full content
     * with no line limit.
     */
    private void showViewDialog(NoticeItem n) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dpToPx(20), dpToPx(8), dpToPx(20), dpToPx(4));

        TextView typeBadge = new TextView(requireContext());
        ViewStyler.styleText(typeBadge, n.type, 11, 0xFFFFFFFF);
        typeBadge.setTypeface(null, Typeface.BOLD);
        GradientDrawable b = new GradientDrawable();
        b.setCornerRadius(dpToPx(4)); b.setColor(getTypeColor(n.type));
        typeBadge.setBackground(b);
        typeBadge.setPadding(dpToPx(10), dpToPx(4), dpToPx(10), dpToPx(4));
        LinearLayout.LayoutParams bP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bP.bottomMargin = dpToPx(8); typeBadge.setLayoutParams(bP);
        layout.addView(typeBadge);

        TextView dateLabel = new TextView(requireContext());
        ViewStyler.styleText(dateLabel, "Posted: " + day(n.date), 12, 0xFF94A3B8);
        dateLabel.setPadding(0, 0, 0, dpToPx(10));
        layout.addView(dateLabel);

        TextView title = new TextView(requireContext());
        ViewStyler.styleText(title, n.title, 16, 0xFF0F172A);
        title.setTypeface(null, Typeface.BOLD);
        title.setPadding(0, 0, 0, dpToPx(10));
        layout.addView(title);

        TextView content = new TextView(requireContext());
        ViewStyler.styleText(content, n.content, 14, 0xFF334155);
        content.setLineSpacing(4, 1.2f);
        layout.addView(content);

        // A null listener on Close still dismisses the dialog, as AlertDialog does for any of its
        // buttons.
        new AlertDialog.Builder(requireContext())
                .setTitle("Notice Details").setView(layout)
                .setPositiveButton("Close", null)
                .show();
    }

    /**
     * Truncates toward zero: at density 1.5, dpToPx(3) gives 4.
     */
    private int dpToPx(int dp) { return (int) (dp * getResources().getDisplayMetrics().density); }

    /**
     * Static so the glue can call its static click entries; it draws the fragment's filtered list.
     */
    public static class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.VH> {
        final RoleNoticesFragment fragment;

        NoticeAdapter(RoleNoticesFragment fragment) { this.fragment = fragment; }

        static class VH extends RecyclerView.ViewHolder {
            final TextView title, content, date, type, targetRole;
            VH(View v) {
                super(v);
                title = v.findViewById(R.id.noticeTitle);
                content = v.findViewById(R.id.noticeContent);
                type = v.findViewById(R.id.noticeType);
                date = v.findViewById(R.id.noticeDate);
                targetRole = v.findViewById(R.id.noticeTargetRole);
                // Hidden once per inflated row, because this list offers no row actions.
                v.findViewById(R.id.menuButton).setVisibility(View.GONE);
            }
        }

        /**
         * Sized by filteredNotices, so the count always matches what filterNotices last notified.
         */
        @Override public int getItemCount() { return fragment.filteredNotices.size(); }

        @Override public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice, parent, false));
        }

        @Override public void onBindViewHolder(VH h, int i) {
            NoticeItem n = fragment.filteredNotices.get(i);
            h.title.setText(n.title);
            h.content.setText(n.content);
            // Reset on every bind because a recycled row may still be expanded by
            // handleDescriptionClick.
            h.content.setMaxLines(3);
            // The tag lets invokeTagClick recover this row's notice from the clicked content view.
            h.content.setTag(n);
            h.date.setText("  " + day(n.date));
            h.type.setText(n.type);
            GradientDrawable badge = new GradientDrawable();
            badge.setCornerRadius(fragment.dpToPx(4));
            badge.setColor(getTypeColor(n.type));
            h.type.setBackground(badge);
            h.type.setTextColor(0xFFFFFFFF);
            h.type.setPadding(fragment.dpToPx(8), fragment.dpToPx(3), fragment.dpToPx(8), fragment.dpToPx(3));
            h.targetRole.setText(n.targetRole);
            // Notices for ALL show no role label.
            h.targetRole.setVisibility(n.targetRole.equals("ALL") ? View.GONE : View.VISIBLE);
            // New listeners on each bind tie the clicks to the notice now in this row, not to one
            // it showed before it was recycled.
            h.itemView.setOnClickListener(new FragmentClickListener(fragment.rowClick, this, n));
            h.content.setOnClickListener(new FragmentViewClickListener(this, fragment.textClick));
        }

        static void onNoticeClick(NoticeAdapter a, NoticeItem n, View v) { a.fragment.showViewDialog(n); }

        // The parent's text click: 3 lines or the whole notice.
        static void handleDescriptionClick(NoticeAdapter a, View v) {
            TextView t = (TextView) v;
            // Toggles between 3 lines and no limit; any other limit is set back to 3.
            t.setMaxLines(t.getMaxLines() == 3 ? Integer.MAX_VALUE : 3);
        }

        // The student's and teacher's text click: the notice stored in the view's tag.
        static void invokeTagClick(NoticeAdapter a, View v) { a.fragment.showViewDialog((NoticeItem) v.getTag()); }

        /**
         * Relies on the view's tag holding a NoticeItem, which onBindViewHolder sets only on the
         * content view.
         */
        static void dispatchItemClick(NoticeAdapter a, View v) { invokeTagClick(a, v); }
    }
}
