/*
 * Builds a super-admin screen in code that lists videos as cards and lets the user add, edit and
 * delete them. onCreateView assembles a pull-to-refresh scroll view with a header, a spinner and a
 * content column. onViewCreated then creates the session and calls loadData, which fetches the
 * list and rebuilds the cards. Add, edit and delete each go through a dialog whose confirmation
 * sends a POST, PUT or DELETE, and the matching callback class reloads through loadData. Listener
 * objects outside this class reach the private handlers only through the static forwarders at the
 * end.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperAdminVideosFragment extends Fragment {

    /**
     * Created in onViewCreated, and every request reads the token and tenant slug from it, so no
     * request may start before then.
     */
    private SessionManager session;
    /**
     * Set once in onCreateView and reused by every load, so each reload refills the same content
     * column.
     */
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout content;
    private ProgressBar loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The swipe layout is the root returned to the framework. The scroll view inside lets a
        // long card list scroll while a pull at the top starts a refresh.
        SwipeRefreshLayout swipe = new SwipeRefreshLayout(requireContext(), null);
        swipe.setColorSchemeResources(R.color.primary);

        ScrollView scroll = new ScrollView(requireContext());
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF1F5F9);

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(requireContext());
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dp(16), dp(14), dp(16), dp(14));
        header.setBackgroundColor(0xFFFFFFFF);

        TextView title = new TextView(requireContext());
        UiMessages.ViewStyler.styleText(title, "Videos", 20, 0xFF0F172A);
        title.setTypeface(null, Typeface.BOLD);
        UiMessages.ViewStyler.setWeightParams(0, -2, 1.0F, title);
        header.addView(title);

        TextView btnAdd = new TextView(requireContext());
        UiMessages.ViewStyler.styleText(btnAdd, "+ Add Video", 13, 0xFFFFFFFF);
        btnAdd.setTypeface(null, Typeface.BOLD);
        GradientDrawable btnBg = UiMessages.ViewStyler.createPillBackground(btnAdd, dp(14), dp(8), dp(14), dp(8));
        UiMessages.ViewStyler.applyButtonBackground(btnBg, dp(8), 0xFF2563EB, btnAdd, btnBg);
        btnAdd.setClickable(true);
        btnAdd.setFocusable(true);
        // Clicks are handled outside this class, so that code can reach the private handler only
        // through the static forwarders below.
        btnAdd.setOnClickListener(new FragmentViewClickListener(this, 24));
        header.addView(btnAdd);

        layout.addView(header);

        // The spinner starts visible and the content column starts GONE, so the first paint shows
        // only the header and spinner until loadData answers.
        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams loadingLp = new LinearLayout.LayoutParams(-2, -2);
        loadingLp.gravity = Gravity.CENTER;
        loadingLp.topMargin = dp(60);
        loading.setLayoutParams(loadingLp);
        layout.addView(loading);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(16), dp(8), dp(16), dp(16));
        content.setVisibility(View.GONE);
        layout.addView(content);

        scroll.addView(layout);
        swipe.addView(scroll);
        // Kept so the load callbacks can stop the pull indicator with setRefreshing(false).
        this.swipeRefresh = swipe;

        swipe.setOnRefreshListener(new FragmentRefreshListener(this, 6));

        return swipe;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The session must exist before loadData reads its token and tenant slug; the views from
        // onCreateView are already in place when this runs.
        session = new SessionManager(requireContext());
        loadData();
    }

    /**
     * Package-private so the add, update and delete callbacks can reload after a change. It shows
     * the spinner but leaves the current cards visible; they are replaced only when the reply
     * arrives.
     */
    void loadData() {
        loading.setVisibility(View.VISIBLE);

        // The admin=1 query goes out with the session token and tenant slug, and the anonymous
        // callback below handles both outcomes.
        ApiClient.get("/api/v1/videos?admin=1", session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A reply that lands after the fragment is detached is ignored, because
                // requireContext in the card builders would throw.
                if (!SuperAdminVideosFragment.this.isAdded()) return;
                loading.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                // Stops a pull-to-refresh spin whether or not a pull started this load.
                swipeRefresh.setRefreshing(false);
                try {
                    JSONArray videos = response.optJSONArray("videos");
                    // The list is read from "videos" and, if that key is missing or not an array,
                    // from "data". For example {"data":[...]} still renders.
                    if (videos == null) videos = response.optJSONArray("data");
                    // If neither key gives an array, or the array is empty, a message replaces the
                    // cards.
                    if (videos == null || videos.length() == 0) {
                        showEmpty("No videos found");
                        return;
                    }
                    // Reloads after add/edit/delete reach here without the list being cleared first
                    content.removeAllViews();
                    for (int i = 0; i < videos.length(); i++) {
                        // getJSONObject throws if an element is not an object. The catch then
                        // calls showEmpty, which also wipes any cards already added in this pass.
                        JSONObject v = videos.getJSONObject(i);
                        content.addView(makeVideoCard(v));
                    }
                } catch (Exception e) {
                    showEmpty("Failed to load videos");
                }
            }

            @Override
            public void onError(String message) {
                if (!SuperAdminVideosFragment.this.isAdded()) return;
                loading.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
                // With a null message only the fixed first line and its trailing newline are
                // shown.
                showEmpty("Unable to load videos.\n" + (message == null ? "" : message));
            }
        });
    }

    /**
     * Builds one card from a video object with lenient opt reads, so a missing key falls back to a
     * default instead of throwing. The buttons capture the values read here, so editing starts
     * from the list data and not from a fresh fetch.
     */
    private View makeVideoCard(JSONObject v) {
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.card_bg);
        card.setPadding(dp(14), dp(14), dp(14), dp(14));
        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(-1, -2);
        clp.bottomMargin = dp(8);
        card.setLayoutParams(clp);

        LinearLayout top = new LinearLayout(requireContext());
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL);

        String title = v.optString("title", "Untitled Video");
        TextView tvTitle = new TextView(requireContext());
        UiMessages.ViewStyler.styleText(tvTitle, title, 15, 0xFF0F172A);
        tvTitle.setTypeface(null, Typeface.BOLD);
        UiMessages.ViewStyler.setWeightParams(0, -2, 1.0F, tvTitle);
        top.addView(tvTitle);

        // Prefers isPublished, then published, then false. {"published":true} alone gives
        // Published; an object with neither key gives Draft.
        boolean published = v.optBoolean("isPublished", v.optBoolean("published", false));
        TextView status = new TextView(requireContext());
        UiMessages.ViewStyler.setStyledText(status, published ? "Published" : "Draft", 10, null, Typeface.BOLD);
        status.setTextColor(0xFFFFFFFF);
        int statusPadH = dp(8);
        int statusPadV = dp(3);
        GradientDrawable statusBg = UiMessages.ViewStyler.createPillBackground(status, statusPadH, statusPadV, statusPadH, statusPadV);
        statusBg.setCornerRadius(dp(12));
        statusBg.setColor(published ? 0xFF22C55E : 0xFFF59E0B);
        status.setBackground(statusBg);
        top.addView(status);

        card.addView(top);

        // A missing or empty description adds no view and leaves no blank gap. When it is shown,
        // it is cut to two lines.
        String desc = v.optString("description", "");
        if (!desc.isEmpty()) {
            TextView tvDesc = new TextView(requireContext());
            tvDesc.setText(desc);
            tvDesc.setTextSize(13);
            tvDesc.setTextColor(0xFF64748B);
            tvDesc.setMaxLines(2);
            tvDesc.setPadding(0, dp(6), 0, dp(4));
            card.addView(tvDesc);
        }

        LinearLayout meta = new LinearLayout(requireContext());
        meta.setOrientation(LinearLayout.HORIZONTAL);
        meta.setGravity(Gravity.CENTER_VERTICAL);

        String duration = v.optString("duration", "");
        // Duration gets a row only when present, so the view count may be the only item in the
        // meta row.
        if (!duration.isEmpty()) {
            TextView tvDur = new TextView(requireContext());
            UiMessages.ViewStyler.setLabelText("Duration: ", duration, tvDur, 11, 0xFF94A3B8);
            meta.addView(tvDur);
        }

        // The view count is always shown and defaults to 0, so a video without the key reads "0
        // views".
        int viewCount = v.optInt("viewCount", 0);
        TextView tvViews = new TextView(requireContext());
        tvViews.setText(viewCount + " views");
        tvViews.setTextSize(11);
        tvViews.setTextColor(0xFF94A3B8);
        tvViews.setPadding(dp(12), 0, 0, 0);
        meta.addView(tvViews);

        card.addView(meta);

        LinearLayout actions = new LinearLayout(requireContext());
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setPadding(0, dp(10), 0, 0);
        actions.setGravity(Gravity.END);

        TextView btnEdit = new TextView(requireContext());
        UiMessages.ViewStyler.styleText(btnEdit, "Edit", 12, 0xFF2563EB);
        btnEdit.setTypeface(null, Typeface.BOLD);
        btnEdit.setPadding(dp(10), dp(6), dp(10), dp(6));
        btnEdit.setClickable(true);
        btnEdit.setFocusable(true);
        // A missing id becomes an empty string and is passed on unchanged. The URL prefers
        // videoUrl and falls back to url.
        String editId = v.optString("id", "");
        String editUrl = v.optString("videoUrl", v.optString("url", ""));
        // The listener carries these card values, which prefill the edit dialog.
        btnEdit.setOnClickListener(new LoginOrVideosClickListener(this, editId, title, editUrl, desc, published));
        actions.addView(btnEdit);

        TextView btnDelete = new TextView(requireContext());
        UiMessages.ViewStyler.styleText(btnDelete, "Delete", 12, 0xFFEF4444);
        btnDelete.setTypeface(null, Typeface.BOLD);
        btnDelete.setPadding(dp(10), dp(6), dp(10), dp(6));
        btnDelete.setClickable(true);
        btnDelete.setFocusable(true);
        // Delete reads the id again with the same default, and the title goes along for the
        // confirmation text.
        String deleteId = v.optString("id", "");
        btnDelete.setOnClickListener(new MultiActionClickListener(this, title, deleteId, 11));
        actions.addView(btnDelete);

        card.addView(actions);
        return card;
    }

    /**
     * Deletion takes two steps. Cancel has a null listener, so it only closes the dialog, while
     * the Delete button's listener is built with the video id.
     */
    private void onDeleteClicked(String title, String videoId, View v) {
        new AlertDialog.Builder(requireContext())
                .setTitle("Delete Video")
                .setMessage("Are you sure you want to delete \"" + title + "\"?")
                .setPositiveButton("Delete", new DeleteConfirmListener(25, this, videoId))
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * The id is joined to the videos path. DeleteVideoCallback then shows a toast and reloads on
     * success, or shows the message on failure.
     */
    private void deleteVideo(String id) {
        ApiClient.delete(UrlBuilder.concat("/api/v1/videos/", id), session.getToken(), session.getTenantSlug(), new DeleteVideoCallback(this));
    }

    private void onAddClicked(View v) {
        showAddVideoDialog();
    }

    private void onEditClicked(String id, String title, String url, String desc, boolean published, View v) {
        showEditVideoDialog(id, title, url, desc, published);
    }

    /**
     * Builds the add form in code. The publish switch starts on, so a new video is published
     * unless the user turns it off.
     */
    private void showAddVideoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("Add Video");

        LinearLayout form = new LinearLayout(requireContext());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(dp(20), dp(16), dp(20), dp(8));

        EditText titleInput = new EditText(requireContext());
        titleInput.setHint("Video Title");
        titleInput.setTextSize(14);
        titleInput.setPadding(dp(12), dp(10), dp(12), dp(10));
        titleInput.setBackgroundResource(R.drawable.input_bg);
        titleInput.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        form.addView(titleInput);

        EditText urlInput = new EditText(requireContext());
        urlInput.setHint("Video URL (YouTube link)");
        urlInput.setTextSize(14);
        urlInput.setPadding(dp(12), dp(10), dp(12), dp(10));
        urlInput.setBackgroundResource(R.drawable.input_bg);
        urlInput.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        form.addView(urlInput);

        EditText descInput = new EditText(requireContext());
        descInput.setHint("Description (optional)");
        descInput.setTextSize(14);
        descInput.setMinLines(2);
        descInput.setPadding(dp(12), dp(10), dp(12), dp(10));
        descInput.setBackgroundResource(R.drawable.input_bg);
        descInput.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        form.addView(descInput);

        EditText durationInput = new EditText(requireContext());
        durationInput.setHint("Duration (e.g., 10:30)");
        durationInput.setTextSize(14);
        durationInput.setPadding(dp(12), dp(10), dp(12), dp(10));
        durationInput.setBackgroundResource(R.drawable.input_bg);
        durationInput.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        form.addView(durationInput);

        Switch publishSwitch = new Switch(requireContext());
        publishSwitch.setText("Publish immediately");
        publishSwitch.setTextSize(13);
        publishSwitch.setChecked(true);
        publishSwitch.setPadding(0, dp(12), 0, dp(4));
        form.addView(publishSwitch);

        builder.setView(form);
        // The confirm listener receives the four inputs and the switch, so their text is read only
        // when the button is pressed.
        builder.setPositiveButton("Add Video", new MultiModeDialogListener(this, titleInput, urlInput, descInput, durationInput, publishSwitch, 3));
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * Unlike the add form, this one is prefilled from the card values and has no duration field.
     * The switch starts at the video's current publish state.
     */
    private void showEditVideoDialog(String videoId, String title, String url, String desc, boolean isPublished) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("Edit Video");

        LinearLayout form = new LinearLayout(requireContext());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(dp(20), dp(16), dp(20), dp(8));

        EditText titleInput = new EditText(requireContext());
        titleInput.setText(title);
        titleInput.setTextSize(14);
        titleInput.setPadding(dp(12), dp(10), dp(12), dp(10));
        titleInput.setBackgroundResource(R.drawable.input_bg);
        titleInput.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        form.addView(titleInput);

        EditText urlInput = new EditText(requireContext());
        urlInput.setText(url);
        urlInput.setHint("Video URL (YouTube/Vimeo link)");
        urlInput.setTextSize(14);
        urlInput.setPadding(dp(12), dp(10), dp(12), dp(10));
        urlInput.setBackgroundResource(R.drawable.input_bg);
        urlInput.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        // These params replace the ones set just above and add an 8dp top gap.
        LinearLayout.LayoutParams ulp = new LinearLayout.LayoutParams(-1, -2);
        ulp.topMargin = dp(8);
        urlInput.setLayoutParams(ulp);
        form.addView(urlInput);

        EditText descInput = new EditText(requireContext());
        descInput.setText(desc);
        descInput.setTextSize(14);
        descInput.setMinLines(2);
        descInput.setPadding(dp(12), dp(10), dp(12), dp(10));
        descInput.setBackgroundResource(R.drawable.input_bg);
        LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(-1, -2);
        dlp.topMargin = dp(8);
        descInput.setLayoutParams(dlp);
        form.addView(descInput);

        Switch publishSwitch = new Switch(requireContext());
        publishSwitch.setText("Published");
        publishSwitch.setTextSize(13);
        publishSwitch.setChecked(isPublished);
        publishSwitch.setPadding(0, dp(12), 0, dp(4));
        form.addView(publishSwitch);

        builder.setView(form);
        builder.setPositiveButton("Save", new MultiModeDialogListener(this, titleInput, urlInput, descInput, publishSwitch, videoId, 4));
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * Clears the column first, so any cards or an earlier message give way to one centered line.
     */
    private void showEmpty(String message) {
        content.removeAllViews();
        TextView tv = new TextView(requireContext());
        UiMessages.ViewStyler.setCenteredText(tv, message, 14, 0xFF94A3B8, Gravity.CENTER);
        tv.setPadding(0, dp(60), 0, 0);
        content.addView(tv);
    }

    /**
     * Unlike a plain loadData call, a pull clears and hides the column first, so only the spinner
     * shows until the reply arrives.
     */
    private void onRefreshRequested() {
        content.removeAllViews();
        loading.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        loadData();
    }

    private void onDeleteConfirmed(String videoId, DialogInterface dialog, int which) {
        deleteVideo(videoId);
    }

    /**
     * An empty title stops the add with a toast. The AlertDialog button has already closed the
     * dialog by then, so the typed values are gone.
     */
    private void onAddVideoConfirmed(EditText titleInput, EditText urlInput, EditText descInput, EditText durationInput, Switch publishSwitch, DialogInterface dialog, int which) {
        String title = UiMessages.ViewStyler.textOf(titleInput);
        String url = UiMessages.ViewStyler.textOf(urlInput);
        String desc = UiMessages.ViewStyler.textOf(descInput);
        String duration = UiMessages.ViewStyler.textOf(durationInput);

        if (title.isEmpty()) {
            Toast.makeText(requireContext(), "Title is required", Toast.LENGTH_SHORT).show();
            return;
        }

        // JSONObject.put declares JSONException, hence the try. Any exception here, including one
        // from starting the POST, ends in a generic Error toast.
        try {
            JSONObject body = new JSONObject();
            body.put("title", title);
            body.put("videoUrl", url);
            body.put("description", desc);
            body.put("duration", duration);
            // The publish flag is sent as a JSON boolean, and the text fields as textOf returned
            // them, empty strings included.
            body.put("isPublished", publishSwitch.isChecked());

            ApiClient.post("/api/v1/videos", body, session.getToken(), session.getTenantSlug(), new AddVideoCallback(this));
        } catch (Exception e) {
            Toast.makeText(requireContext(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the trimmed title, URL and description plus the switch state. The body has no
     * duration, and the PUT path ends with the id the card read.
     */
    private void onSaveVideoConfirmed(EditText titleInput, EditText urlInput, EditText descInput, Switch publishSwitch, String videoId, DialogInterface dialog, int which) {
        try {
            JSONObject body = new JSONObject();
            body.put("title", titleInput.getText().toString().trim());
            body.put("videoUrl", urlInput.getText().toString().trim());
            body.put("description", descInput.getText().toString().trim());
            body.put("isPublished", publishSwitch.isChecked());

            ApiClient.put("/api/v1/videos/" + videoId, body, session.getToken(), session.getTenantSlug(), new UpdateVideoCallback(this));
        } catch (Exception e) {
            Toast.makeText(requireContext(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scales by screen density and truncates toward zero. At density 2.75, dp(14) is 38.5, stored
     * as 38.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    // Static forms for the refresh, click and dialog glue.
    static void onAddClicked(SuperAdminVideosFragment f, View v) { f.onAddClicked(v); }
    static void onRefreshRequested(SuperAdminVideosFragment f) { f.onRefreshRequested(); }
    /**
     * This forwarder opens the edit dialog through onEditClicked; onVideoActionClicked below opens
     * the delete confirmation.
     */
    static void onVideoDialogSave(SuperAdminVideosFragment f, String id, String title, String url, String desc, boolean published, View v) { f.onEditClicked(id, title, url, desc, published, v); }
    static void onVideoActionClicked(SuperAdminVideosFragment f, String title, String id, View v) { f.onDeleteClicked(title, id, v); }
    static void onDeleteConfirmed(SuperAdminVideosFragment f, String id, DialogInterface d, int w) { f.onDeleteConfirmed(id, d, w); }

    /**
     * The dialog and button index are passed through unchanged; the private handlers do not use
     * them.
     */
    static void onAddVideoConfirm(SuperAdminVideosFragment f, EditText title, EditText url, EditText desc, EditText duration, Switch publish, DialogInterface d, int w) {
        f.onAddVideoConfirmed(title, url, desc, duration, publish, d, w);
    }

    static void onEditVideoConfirm(SuperAdminVideosFragment f, EditText title, EditText url, EditText desc, Switch publish, String id, DialogInterface d, int w) {
        f.onSaveVideoConfirmed(title, url, desc, publish, id, d, w);
    }
}
