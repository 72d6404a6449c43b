/*
 * Shows the notices fetched from "/api/v1/notices" as a list, filters it locally as the user
 * types, and offers dialogs to view, create, edit and delete a notice. onViewCreated wires the
 * views and calls loadNotices. The reply is parsed into notices, and filterNotices then copies the
 * matching items into filteredNotices, the list the adapter reads. A row tap opens a details
 * dialog and the ⋮ button a popup menu; both lead to forms built in code, whose fields are found
 * again by integer tags. Every create, edit or delete ends in showWriteResult, which reloads the
 * whole list on a 2xx status, and the static entry points and callback classes forward to these
 * same private methods.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;


public class NoticesFragment extends Fragment {

    private RecyclerView noticeList;
    private LinearLayout emptyState;
    private ProgressBar loading;
    private TextView noticeCount;
    private TextView addButton;
    private EditText searchInput;
    private SwipeRefreshLayout swipeRefresh;
    private SessionManager session;
    /**
     * notices holds every parsed item and filteredNotices the visible subset. The adapter keeps a
     * reference to filteredNotices itself, so that list must only be changed in place (clear, add,
     * addAll) and never reassigned, or the adapter would keep drawing the old list.
     */
    private ArrayList<NoticeItem> notices = new ArrayList<>();
    private ArrayList<NoticeItem> filteredNotices = new ArrayList<>();

    // RecyclerView adapter
    private NoticeAdapter adapter;

    /**
     * The array order sets the spinner positions, and buildNoticeForm matches a notice's type to
     * its index here. getTypeColor names three of these values, so "GENERAL" and any unknown type
     * share the default color.
     */
    private static final String[] NOTICE_TYPES = {"GENERAL", "ACADEMIC", "EVENT", "URGENT"};

    /**
     * setTag boxes these ints into Integer objects, and findViewWithTag compares tags with equals,
     * so extractFormData finds the same fields again by value; the four tags must stay distinct
     * within one form.
     */
    private static final int TAG_TITLE = 3001;
    private static final int TAG_CONTENT = 3002;
    private static final int TAG_TYPE_SPINNER = 3003;
    /**
     * "ALL" is also the value assumed when the server omits targetRole, and both the list row and
     * the details dialog hide the role badge for it.
     */
    private static final String[] TARGET_ROLES = {"ALL", "STUDENT", "TEACHER", "PARENT"};

    private static final int TAG_TARGET_SPINNER = 3004;

    /**
     * One parsed notice. Each field comes from optString with a default, and date holds the raw
     * "createdAt" string, which is shown cut to its first 10 characters.
     */
    public static class NoticeItem {
        String id, title, content, type, targetRole, date;
        public NoticeItem(String id, String title, String content, String type, String targetRole, String date) {
            this.id = id; this.title = title; this.content = content; this.type = type; this.targetRole = targetRole; this.date = date;
        }
    }

    /**
     * Values read back from a create or edit form; callers reject an empty title before any
     * request is sent.
     */
    public static class NoticeFormData {
        String title, content, type, targetRole;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_notices, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // session must exist before loadNotices runs, since every request reads the token and
        // tenant slug from it.
        session = new SessionManager(requireContext());
        noticeList = view.findViewById(R.id.noticeList);
        emptyState = view.findViewById(R.id.emptyState);
        loading = view.findViewById(R.id.listLoading);
        noticeCount = view.findViewById(R.id.noticeCount);
        addButton = view.findViewById(R.id.addNoticeButton);
        searchInput = view.findViewById(R.id.searchNotices);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);

        // RecyclerView setup
        adapter = new NoticeAdapter(filteredNotices);
        noticeList.setLayoutManager(new LinearLayoutManager(requireContext()));
        noticeList.setAdapter(adapter);

        // An ARGB int with full alpha, the same blue that getTypeColor uses for ACADEMIC.
        swipeRefresh.setColorSchemeColors(0xFF2563EB);
        // Pull-to-refresh starts a full reload; both reply handlers turn the spinning indicator
        // off again.
        swipeRefresh.setOnRefreshListener(() -> loadNotices());

        addButton.setOnClickListener(v -> showCreateDialog());

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Filters the notices already loaded on every keystroke, without a network call.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { filterNotices(s.toString()); }
            @Override public void afterTextChanged(Editable s) {}
        });

        loadNotices();
    }

    private void loadNotices() {
        // The empty state stays hidden while a request is in flight, so it cannot flash before the
        // reply arrives.
        loading.setVisibility(View.VISIBLE);
        emptyState.setVisibility(View.GONE);
        ApiClient.get("/api/v1/notices", session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override public void onSuccess(JSONObject result) {
                // The reply can arrive after the fragment is detached, when requireContext and the
                // views are no longer usable, so it is dropped then.
                if (!isAdded()) return;
                onNoticesLoaded(result);
            }
            @Override public void onError(String error) {
                if (!isAdded()) return;
                onNoticesLoadFailed(error);
            }
        });
    }

    /** The body of a load reply; the inline callback and NoticesLoadCallback both land here. */
    private void onNoticesLoaded(JSONObject result) {
        // Both indicators are switched off before parsing, so they stop even if parsing throws.
        loading.setVisibility(View.GONE); swipeRefresh.setRefreshing(false);
        try {
            // A reply without a "notices" key leaves the current list and views as they were.
            if (result.has("notices")) {
                JSONArray arr = result.getJSONArray("notices");
                // Clearing first makes a reload replace the list instead of appending duplicates
                // to it.
                notices.clear();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject o = arr.getJSONObject(i);
                    notices.add(new NoticeItem(
                            o.optString("id", ""), o.optString("title", ""),
                            o.optString("content", ""), o.optString("type", "GENERAL"),
                            o.optString("targetRole", "ALL"), o.optString("createdAt", "")));
                }
                // Reapplying the current search text keeps the user's filter across reloads; it
                // also notifies the adapter and refreshes the count.
                filterNotices(searchInput.getText().toString());
            }
        } catch (Exception e) { emptyState.setVisibility(View.VISIBLE); }
    }

    private void onNoticesLoadFailed(String error) {
        loading.setVisibility(View.GONE); swipeRefresh.setRefreshing(false);
        ViewHelper.showToast("Failed to load: ", error, requireContext(), Toast.LENGTH_SHORT);
        // filteredNotices is left untouched, so notices from an earlier load stay on screen after
        // a failed refresh.
        updateEmptyState();
    }

    /**
     * Rebuilds filteredNotices from notices for the given query and then refreshes the list, the
     * count and the empty state.
     */
    private void filterNotices(String query) {
        filteredNotices.clear();
        if (query.isEmpty()) {
            filteredNotices.addAll(notices);
        } else {
            // Matching is a case-insensitive substring test over title, content, type and role;
            // the query "urg" matches type "URGENT" because "urgent" contains "urg". The date is
            // not searched.
            String q = query.toLowerCase();
            for (NoticeItem n : notices) {
                if (n.title.toLowerCase().contains(q) || n.content.toLowerCase().contains(q)
                        || n.type.toLowerCase().contains(q) || n.targetRole.toLowerCase().contains(q)) {
                    filteredNotices.add(n);
                }
            }
        }
        // The list is rebuilt wholesale, so the whole adapter is notified rather than single
        // positions.
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    private void updateEmptyState() {
        // The count is of filtered items, so while a search is active it shows the number of
        // matches, not the total.
        noticeCount.setText(filteredNotices.size() + " notices");
        emptyState.setVisibility(filteredNotices.isEmpty() ? View.VISIBLE : View.GONE);
        noticeList.setVisibility(filteredNotices.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * The cast truncates toward zero: at density 2.625, 8dp gives 21.0, so 21 px, and 3dp gives
     * 7.875, so 7 px.
     */
    private int dpToPx(int dp) { return (int)(dp * getResources().getDisplayMetrics().density); }

    /**
     * An inner class rather than a static one, so binding can call the fragment's dpToPx and
     * getTypeColor; items is the fragment's filteredNotices list itself.
     */
    public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.VH> {
        ArrayList<NoticeItem> items;
        public NoticeAdapter(ArrayList<NoticeItem> items) { this.items = items; }

        /**
         * Gives the static click helpers a way to reach the enclosing fragment, since a static
         * method has no NoticesFragment.this.
         */
        NoticesFragment host() { return NoticesFragment.this; }

        // The glue's names aside, by lambda order these are the ⋮ button and the row tap.
        static void onEditClick(NoticeAdapter a, NoticeItem n, View v) { a.host().showActionMenu(v, n); }

        /**
         * Leads to showViewDialog, whose Edit and Delete buttons open the other two dialogs.
         */
        static void onDeleteClick(NoticeAdapter a, NoticeItem n, View v) { a.host().showViewDialog(n); }

        /**
         * Looks up the row's child views once per inflated row, so binding a recycled row needs no
         * findViewById calls.
         */
        public class VH extends RecyclerView.ViewHolder {
            TextView title, content, date, type, targetRole, menuButton;
            public VH(View v) {
                super(v);
                title = v.findViewById(R.id.noticeTitle);
                content = v.findViewById(R.id.noticeContent);
                type = v.findViewById(R.id.noticeType);
                date = v.findViewById(R.id.noticeDate);
                targetRole = v.findViewById(R.id.noticeTargetRole);
                menuButton = v.findViewById(R.id.menuButton);
            }
        }

        /**
         * Reads the shared list directly, so the RecyclerView sees a change only after
         * notifyDataSetChanged.
         */
        @Override public int getItemCount() { return items.size(); }

        @Override public VH onCreateViewHolder(ViewGroup parent, int vt) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice, parent, false);
            return new VH(v);
        }

        @Override public void onBindViewHolder(VH h, int i) {
            NoticeItem n = items.get(i);
            h.title.setText(n.title);
            h.content.setText(n.content);
            // Keeps at most the first 10 characters: a 24-character timestamp shows only its first
            // 10, while a shorter value, including the empty default, is shown as it is.
            h.date.setText(n.date.length() > 10 ? n.date.substring(0, 10) : n.date);
            h.type.setText(n.type);

            // Type badge color
            GradientDrawable badge = new GradientDrawable();
            badge.setCornerRadius(dpToPx(4));
            badge.setColor(getTypeColor(n.type));
            h.type.setBackground(badge);
            h.type.setPadding(dpToPx(8), dpToPx(3), dpToPx(8), dpToPx(3));

            // Rows are recycled, so both branches must set the visibility; otherwise a row reused
            // for an "ALL" notice would keep the previous row's role badge.
            if (!n.targetRole.equals("ALL")) {
                h.targetRole.setText(n.targetRole);
                h.targetRole.setVisibility(View.VISIBLE);
            } else {
                h.targetRole.setVisibility(View.GONE);
            }

            // Action menu
            h.menuButton.setOnClickListener(v -> onEditClick(this, n, v));
            // Both listeners are set again on every bind and capture n, so a recycled row always
            // acts on the notice it currently shows.
            h.itemView.setOnClickListener(v -> onDeleteClick(this, n, v));
        }
    }

    /**
     * Maps a notice type to a badge color for both the list rows and the details dialog; any value
     * not listed gets the green default.
     */
    private int getTypeColor(String type) {
        switch (type) {
            case "ACADEMIC": return 0xFF2563EB;
            case "EVENT": return 0xFF7C3AED;
            case "URGENT": return 0xFFDC2626;
            default: return 0xFF059669;
        }
    }

    private void showActionMenu(View anchor, NoticeItem n) {
        // The ids 1, 2 and 3 must match the cases in onActionMenuItemClicked; the fourth argument
        // of add sets the display order.
        PopupMenu popup = new PopupMenu(requireContext(), anchor);
        popup.getMenu().add(0, 1, 0, "View Details");
        popup.getMenu().add(0, 2, 1, "Edit");
        popup.getMenu().add(0, 3, 2, "Delete");
        popup.setOnMenuItemClickListener(item -> onActionMenuItemClicked(this, n, item));
        popup.show();
    }

    /**
     * Builds a read-only view of one notice in code. Close just dismisses, Edit opens the
     * prefilled form, and Delete opens a confirmation first, so deleting always takes two steps
     * from here.
     */
    private void showViewDialog(NoticeItem n) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dpToPx(20), dpToPx(8), dpToPx(20), dpToPx(4));

        // Badges row
        LinearLayout badges = new LinearLayout(requireContext());
        badges.setOrientation(LinearLayout.HORIZONTAL);
        badges.setGravity(Gravity.CENTER_VERTICAL);
        badges.setPadding(0, 0, 0, dpToPx(8));

        TextView typeBadge = new TextView(requireContext());
        ViewHelper.styleText(typeBadge, n.type, 11, 0xFFFFFFFF);
        typeBadge.setTypeface(null, Typeface.BOLD);
        GradientDrawable b = new GradientDrawable();
        b.setCornerRadius(dpToPx(4)); b.setColor(getTypeColor(n.type));
        typeBadge.setBackground(b);
        typeBadge.setPadding(dpToPx(10), dpToPx(4), dpToPx(10), dpToPx(4));
        badges.addView(typeBadge);

        // Same rule as the list row: the role badge appears only for a specific role.
        if (!n.targetRole.equals("ALL")) {
            TextView roleBadge = new TextView(requireContext());
            ViewHelper.styleText(roleBadge, n.targetRole, 11, 0xFF64748B);
            roleBadge.setTypeface(null, Typeface.BOLD);
            roleBadge.setPadding(dpToPx(10), dpToPx(4), dpToPx(10), dpToPx(4));
            LinearLayout.LayoutParams rbP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The left margin keeps the role badge apart from the type badge.
            rbP.leftMargin = dpToPx(8); roleBadge.setLayoutParams(rbP);
            GradientDrawable rb = new GradientDrawable();
            rb.setCornerRadius(dpToPx(4)); rb.setColor(0xFFF1F5F9); rb.setStroke(dpToPx(1), 0xFFE2E8F0);
            roleBadge.setBackground(rb);
            badges.addView(roleBadge);
        }
        layout.addView(badges);

        // Date
        TextView dateLabel = new TextView(requireContext());
        // Uses the same 10-character cut as the list row.
        dateLabel.setText("Posted: " + (n.date.length() > 10 ? n.date.substring(0, 10) : n.date));
        dateLabel.setTextSize(12); dateLabel.setTextColor(0xFF94A3B8);
        LinearLayout.LayoutParams dlP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dlP.bottomMargin = dpToPx(10); dateLabel.setLayoutParams(dlP);
        layout.addView(dateLabel);

        // Title
        TextView title = new TextView(requireContext());
        ViewHelper.styleText(title, n.title, 16, 0xFF0F172A);
        LinearLayout.LayoutParams tP = ViewHelper.createLayoutParams(title, null, Typeface.BOLD, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tP.bottomMargin = dpToPx(10); title.setLayoutParams(tP);
        layout.addView(title);

        // Content
        TextView content = new TextView(requireContext());
        ViewHelper.styleText(content, n.content, 14, 0xFF334155);
        content.setLineSpacing(4, 1.2f);
        layout.addView(content);

        new AlertDialog.Builder(requireContext())
                .setTitle("Notice Details").setView(layout)
                .setPositiveButton("Close", null)
                .setNeutralButton("Edit", (d, w) -> onNoticeDialogClick(this, n, d, w))
                .setNegativeButton("Delete", (d, w) -> onNoticeActionDialogClick(this, n, d, w))
                .show();
    }

    private void showCreateDialog() {
        // With a null notice the form starts empty and both spinners rest at position 0, which is
        // GENERAL and ALL.
        LinearLayout layout = buildNoticeForm(null);
        new AlertDialog.Builder(requireContext())
                .setTitle("Create Notice").setView(layout)
                .setPositiveButton("Create", (d, w) -> {
                    NoticeFormData fd = extractFormData(layout);
                    // AlertDialog builder buttons dismiss the dialog after their listener runs, so
                    // this return still closes the form; the user has to open it again to retry.
                    if (fd.title.isEmpty()) { Toast.makeText(requireContext(), "Title is required", Toast.LENGTH_SHORT).show(); return; }
                    performCreateNotice(fd);
                }).setNegativeButton("Cancel", null).show();
    }

    private void showEditDialog(NoticeItem n) {
        // Prefilled from n; Save goes through onNoticeDialogConfirm, which checks the title the
        // same way and sends n.id with the new values.
        LinearLayout layout = buildNoticeForm(n);
        new AlertDialog.Builder(requireContext())
                .setTitle("Edit Notice").setView(layout)
                .setPositiveButton("Save", (d, w) -> onNoticeDialogConfirm(this, layout, n, d, w))
                .setNegativeButton("Cancel", null).show();
    }

    /**
     * Builds the shared create/edit form. The tags let extractFormData find each field again, and
     * with a notice given the spinners are matched by exact string: type "ACADEMIC" selects index
     * 1. A value found in neither array leaves position 0, so saving would send GENERAL or ALL.
     */
    private LinearLayout buildNoticeForm(NoticeItem notice) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dpToPx(20), dpToPx(8), dpToPx(20), dpToPx(4));

        EditText title = makeFormField("Title *");
        title.setTag(TAG_TITLE);
        EditText content = makeFormField("Content"); content.setTag(TAG_CONTENT);
        // Sets at least four visible lines with the text starting at the top, so the content field
        // reads as a multi-line box.
        content.setMinLines(4); content.setGravity(Gravity.TOP);

        TextView typeLabel = new TextView(requireContext());
        ViewHelper.styleText(typeLabel, "Type", 13, 0xFF0F172A);
        LinearLayout.LayoutParams tlP = ViewHelper.createLayoutParams(typeLabel, null, Typeface.BOLD,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tlP.bottomMargin = dpToPx(4); tlP.topMargin = dpToPx(4);
        typeLabel.setLayoutParams(tlP);

        Spinner typeSpinner = new Spinner(requireContext()); typeSpinner.setTag(TAG_TYPE_SPINNER);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, NOTICE_TYPES);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        LinearLayout.LayoutParams sP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sP.bottomMargin = dpToPx(12); typeSpinner.setLayoutParams(sP);

        TextView targetLabel = new TextView(requireContext());
        ViewHelper.styleText(targetLabel, "Target Role", 13, 0xFF0F172A);
        LinearLayout.LayoutParams trP2 = ViewHelper.createLayoutParams(targetLabel, null, Typeface.BOLD,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        trP2.bottomMargin = dpToPx(4); targetLabel.setLayoutParams(trP2);

        Spinner targetSpinner = new Spinner(requireContext()); targetSpinner.setTag(TAG_TARGET_SPINNER);
        ArrayAdapter<String> targetAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, TARGET_ROLES);
        targetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        targetSpinner.setAdapter(targetAdapter);
        LinearLayout.LayoutParams tsP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        targetSpinner.setLayoutParams(tsP);

        layout.addView(title); layout.addView(content); layout.addView(typeLabel); layout.addView(typeSpinner);
        layout.addView(targetLabel); layout.addView(targetSpinner);

        if (notice != null) {
            title.setText(notice.title); content.setText(notice.content);
            for (int i = 0; i < NOTICE_TYPES.length; i++) {
                if (NOTICE_TYPES[i].equals(notice.type)) { typeSpinner.setSelection(i); break; }
            }
            for (int i = 0; i < TARGET_ROLES.length; i++) {
                if (TARGET_ROLES[i].equals(notice.targetRole)) { targetSpinner.setSelection(i); break; }
            }
        }
        return layout;
    }

    /**
     * Builds one text input with the shared hint, padding, background and bottom margin used for
     * both form fields.
     */
    private EditText makeFormField(String hint) {
        EditText et = new EditText(requireContext());
        et.setHint(hint); et.setTextSize(14);
        et.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
        et.setBackgroundResource(R.drawable.input_bg);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.bottomMargin = dpToPx(10); et.setLayoutParams(p);
        return et;
    }

    private NoticeFormData extractFormData(LinearLayout layout) {
        NoticeFormData fd = new NoticeFormData();
        fd.title = ViewHelper.textOf((EditText) layout.findViewWithTag(TAG_TITLE));
        fd.content = ViewHelper.textOf((EditText) layout.findViewWithTag(TAG_CONTENT));
        // getSelectedItem cannot be null here, because both spinners are backed by fixed,
        // non-empty arrays.
        fd.type = ((Spinner) layout.findViewWithTag(TAG_TYPE_SPINNER)).getSelectedItem().toString();
        fd.targetRole = ((Spinner) layout.findViewWithTag(TAG_TARGET_SPINNER)).getSelectedItem().toString();
        return fd;
    }

    /**
     * Shows a progress toast, sends the form as a JSON body by POST and hands the reply to
     * showWriteResult. JSONObject.put declares JSONException, which the catch turns into an error
     * toast.
     */
    private void performCreateNotice(NoticeFormData fd) {
        Toast.makeText(requireContext(), "Creating notice...", Toast.LENGTH_SHORT).show();
        try {
            JSONObject j = new JSONObject();
            j.put("title", fd.title); j.put("content", fd.content);
            j.put("type", fd.type); j.put("targetRole", fd.targetRole);
            ApiClient.post("/api/v1/notices", j, session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
                @Override public void onError(String error) {
                    if (!isAdded()) return;
                    // runOnUiThread makes the toast run on the main thread, whichever thread
                    // delivers the callback.
                    requireActivity().runOnUiThread(() -> ViewHelper.showToast("Failed: ", error, requireContext(), Toast.LENGTH_SHORT));
                }
                @Override public void onSuccess(JSONObject result) {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> showWriteResult(result, "Notice created", "Unknown error"));
                }
            });
        } catch (Exception e) { ViewHelper.showErrorToast(e, new StringBuilder("Error: "), requireContext(), Toast.LENGTH_SHORT); }
    }

    /**
     * Unlike delete, the edit sends the notice id inside the PUT body and uses the collection
     * path.
     */
    private void performEditNotice(String id, NoticeFormData fd) {
        Toast.makeText(requireContext(), "Updating notice...", Toast.LENGTH_SHORT).show();
        try {
            JSONObject j = new JSONObject();
            j.put("id", id); j.put("title", fd.title); j.put("content", fd.content);
            j.put("type", fd.type); j.put("targetRole", fd.targetRole);
            ApiClient.put("/api/v1/notices", j, session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
                @Override public void onError(String error) {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> ViewHelper.showToast("Failed: ", error, requireContext(), Toast.LENGTH_SHORT));
                }
                @Override public void onSuccess(JSONObject result) {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> showWriteResult(result, "Notice updated", "Unknown error"));
                }
            });
        } catch (Exception e) { ViewHelper.showErrorToast(e, new StringBuilder("Error: "), requireContext(), Toast.LENGTH_SHORT); }
    }

    /**
     * Confirms a delete, quoting the notice title; only the positive button goes on to
     * performDeleteNotice.
     */
    private void showDeleteDialog(NoticeItem n) {
        new AlertDialog.Builder(requireContext())
                .setTitle("Delete Notice")
                .setMessage("Are you sure you want to delete \"" + n.title + "\"? This action cannot be undone.")
                .setPositiveButton("Delete", (d, w) -> onNoticeOptionDialogClick(this, n, d, w))
                .setNegativeButton("Cancel", null).show();
    }

    private void performDeleteNotice(NoticeItem n) {
        Toast.makeText(requireContext(), "Deleting notice...", Toast.LENGTH_SHORT).show();
        // The id is appended to the path, so the request addresses a single notice.
        ApiClient.delete("/api/v1/notices/" + n.id, session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override public void onError(String error) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> ViewHelper.showToast("Failed: ", error, requireContext(), Toast.LENGTH_SHORT));
            }
            @Override public void onSuccess(JSONObject result) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> showWriteResult(result, "Notice deleted", "Delete failed"));
            }
        });
    }
    /**
     * The outcome of a create, edit or delete: a missing "_statusCode" counts as 200, and a
     * success fetches the whole list again instead of patching it locally.
     */
    private void showWriteResult(JSONObject result, String okText, String fallback) {
        // A status of 201 counts as success; a status of 400 shows "Failed: " followed by the
        // reply's "error" field, or by the fallback when that field is absent.
        int status = result.optInt("_statusCode", 200);
        // After a successful write the whole list is fetched again, so the screen shows the
        // server's state rather than a local edit.
        if (status >= 200 && status < 300) { Toast.makeText(requireContext(), okText, Toast.LENGTH_SHORT).show(); loadNotices(); }
        else Toast.makeText(requireContext(), "Failed: " + result.optString("error", fallback), Toast.LENGTH_SHORT).show();
    }

    // ── Entry points (the inline listeners and the glue classes call these) ──

    static void onAddClicked(NoticesFragment f, View v) { f.showCreateDialog(); }

    /**
     * Does the same work as the pull-to-refresh listener.
     */
    static void onRefreshRequested(NoticesFragment f) { f.loadNotices(); }

    /**
     * Applies the same empty-title check as the create dialog before sending the edit for n.id.
     */
    static void onNoticeDialogConfirm(NoticesFragment f, LinearLayout layout, NoticeItem n, DialogInterface d, int w) {
        NoticeFormData fd = f.extractFormData(layout);
        if (fd.title.isEmpty()) { Toast.makeText(f.requireContext(), "Title is required", Toast.LENGTH_SHORT).show(); return; }
        f.performEditNotice(n.id, fd);
    }

    static void onNoticeDialogClick(NoticesFragment f, NoticeItem n, DialogInterface d, int w) { f.showEditDialog(n); }

    static void onNoticeActionDialogClick(NoticesFragment f, NoticeItem n, DialogInterface d, int w) { f.showDeleteDialog(n); }

    static void onNoticeOptionDialogClick(NoticesFragment f, NoticeItem n, DialogInterface d, int w) { f.performDeleteNotice(n); }

    /**
     * The ids are the ones given in showActionMenu; returning true marks the click as handled.
     */
    static boolean onActionMenuItemClicked(NoticesFragment f, NoticeItem n, MenuItem item) {
        switch (item.getItemId()) {
            case 1: f.showViewDialog(n); return true;
            case 2: f.showEditDialog(n); return true;
            case 3: f.showDeleteDialog(n); return true;
        }
        // An unknown id returns false, so the popup treats the click as not handled.
        return false;
    }

    // ── Callbacks the glue names (ApiResultRunnable2 22-27); the screen keeps its inline ones ──

    static class NoticesLoadCallback implements ApiClient.ApiCallback {
        /**
         * Each callback posts to the UI thread only while the fragment is attached, passing its
         * result and a number to ApiResultRunnable2.
         */
        final NoticesFragment fragment;
        NoticesLoadCallback(NoticesFragment fragment) { this.fragment = fragment; }
        @Override public void onSuccess(JSONObject result) {
            if (fragment.isAdded()) fragment.requireActivity().runOnUiThread(new ApiResultRunnable2(this, result, 22));
        }
        @Override public void onError(String error) {
            if (fragment.isAdded()) fragment.requireActivity().runOnUiThread(new ApiResultRunnable2(this, error, 23));
        }
        /**
         * Forwards to the same handlers that the inline callback in loadNotices uses.
         */
        static void dispatchSuccess(NoticesLoadCallback cb, JSONObject result) { cb.fragment.onNoticesLoaded(result); }
        static void dispatchError(NoticesLoadCallback cb, String error) { cb.fragment.onNoticesLoadFailed(error); }
    }

    /** Create and edit; okText is "Notice created" or "Notice updated". */
    static class NoticeSaveCallback implements ApiClient.ApiCallback {
        final NoticesFragment fragment;
        /**
         * The success text for showWriteResult, which lets one class serve both create and edit.
         */
        final String okText;
        NoticeSaveCallback(NoticesFragment fragment, String okText) { this.fragment = fragment; this.okText = okText; }
        @Override public void onSuccess(JSONObject result) {
            if (fragment.isAdded()) fragment.requireActivity().runOnUiThread(new ApiResultRunnable2(this, result, 25));
        }
        @Override public void onError(String error) {
            if (fragment.isAdded()) fragment.requireActivity().runOnUiThread(new ApiResultRunnable2(this, error, 24));
        }
        /**
         * A failure status without an "error" field shows "Unknown error".
         */
        static void dispatchSuccess(NoticeSaveCallback cb, JSONObject result) { cb.fragment.showWriteResult(result, cb.okText, "Unknown error"); }
        static void dispatchError(NoticeSaveCallback cb, String error) {
            ViewHelper.showToast("Failed: ", error, cb.fragment.requireContext(), Toast.LENGTH_SHORT);
        }
    }

    static class NoticeDeleteCallback implements ApiClient.ApiCallback {
        final NoticesFragment fragment;
        NoticeDeleteCallback(NoticesFragment fragment) { this.fragment = fragment; }
        @Override public void onSuccess(JSONObject result) {
            if (fragment.isAdded()) fragment.requireActivity().runOnUiThread(new ApiResultRunnable2(this, result, 26));
        }
        @Override public void onError(String error) {
            if (fragment.isAdded()) fragment.requireActivity().runOnUiThread(new ApiResultRunnable2(this, error, 27));
        }
        /**
         * Uses the same texts as the inline callback in performDeleteNotice, so both paths report
         * a delete the same way.
         */
        static void dispatchSuccess(NoticeDeleteCallback cb, JSONObject result) { cb.fragment.showWriteResult(result, "Notice deleted", "Delete failed"); }
        static void dispatchError(NoticeDeleteCallback cb, String error) {
            ViewHelper.showToast("Failed: ", error, cb.fragment.requireContext(), Toast.LENGTH_SHORT);
        }
    }
}
