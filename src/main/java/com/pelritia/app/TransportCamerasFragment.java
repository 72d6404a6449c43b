/*
 * Shows the tenant's CCTV cameras as a scrollable list of cards and lets the user add, edit and
 * delete them through ApiClient. Each load or save ends in loadCameras, whose GET result is turned
 * into CameraItem objects by applyCameras, after which buildUI rebuilds every view from scratch. A
 * camera with an embed URL gets a live WebView on its card, so any code that clears the list calls
 * destroyWebViews first. Network callbacks check isAdded and then hop to the UI thread before
 * touching views. The static helpers only forward to the instance methods.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.pelritia.app.ViewStyler;

/**
 * Builds its whole view tree in code; the fields set in onCreateView must exist before any load,
 * refresh or dialog runs.
 */
public class TransportCamerasFragment extends Fragment {

    /**
     * Redraws the list from the cameras field: header first, then either the empty message or a
     * count label, one card per camera and a bottom spacer.
     */
    private void buildUI() {
        // Must run before removeAllViews, because destroyWebViews finds the players by walking
        // content's children; once the cards are detached their WebViews could no longer be
        // reached and destroyed.
        destroyWebViews();
        content.removeAllViews();
        content.addView(makeHeader());

        if (cameras.isEmpty()) {
            showEmpty("No cameras added yet.\nTap + Add Camera to get started.");
            return;
        }

        // Count label
        TextView count = new TextView(requireContext());
        // Plural only when the size differs from one, so 1 gives "1 camera" and 3 gives "3
        // cameras"; zero never gets here because the empty branch returned.
        count.setText(cameras.size() + " camera" + (cameras.size() != 1 ? "s" : ""));
        count.setTextSize(12);
        count.setTextColor(COLOR_MUTED);
        LinearLayout.LayoutParams countLp =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        countLp.leftMargin = dp(16);
        countLp.bottomMargin = dp(8);
        count.setLayoutParams(countLp);
        content.addView(count);

        // Cards are added in list order, which is the order the server returned them in
        // applyCameras.
        for (int i = 0; i < cameras.size(); i++) {
            content.addView(makeCameraCard(cameras.get(i)));
        }

        // Bottom spacer
        View spacer = new View(requireContext());
        spacer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(16)));
        content.addView(spacer);
    }

    /**
     * Asks for confirmation and only sends the delete request when the user taps Delete; Cancel
     * just closes the dialog.
     */
    private void confirmDeleteCamera(CameraItem cam) {
        new AlertDialog.Builder(requireContext())
            .setTitle("Delete Camera")
            .setMessage("Delete '" + cam.name + "'?\n\nThis will remove the camera feed permanently.")
            .setPositiveButton("Delete", (d, w) -> {
                // The camera id is sent as the id query parameter, with the session token and
                // tenant slug passed the same way as in every other request here.
                ApiClient.delete("/api/v1/cameras?id=" + cam.id, session.getToken(),
                    session.getTenantSlug(), new ApiClient.ApiCallback() {
                        @Override public void onSuccess(JSONObject r) {
                            // requireActivity throws when the fragment is no longer attached, so a
                            // reply that arrives after the user left the screen is dropped.
                            if (!isAdded()) return;
                            requireActivity().runOnUiThread(() -> {
                                Toast.makeText(requireContext(), cam.name + " deleted",
                                    Toast.LENGTH_SHORT).show();
                                // Reloads from the server rather than removing the item locally,
                                // so the list always mirrors the stored data.
                                loadCameras();
                            });
                        }
                        @Override public void onError(String m) {
                            if (!isAdded()) return;
                            requireActivity().runOnUiThread(() ->
                                ViewStyler.showPrefixedToast("Failed: ", m, requireContext(), Toast.LENGTH_SHORT));
                        }
                    });
            })
            .setNegativeButton("Cancel", null)
            .show();
    }

    // ---- dp helper ----
    private int dp(int v) {
        // Converts dp to pixels by the screen density, truncating toward zero; at density 2.75,
        // dp(16) is 44.0 and gives 44, and at density 0.75, dp(1) gives 0.
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    /**
     * Same formula as dp; the card divider uses it for its one-dp height.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /** Minimal HTML escape */
    private String escapeHtml(String s) {
        // Null becomes the empty string so the HTML template never contains the word null.
        if (s == null) return "";
        // & is replaced first; doing it later would turn the &lt; produced by the other
        // replacements into &amp;lt;.
        return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;").replace("'","&#39;");
    }
    private static final int COLOR_TEXT        = 0xFF0F172A;
    private static final int COLOR_MUTED       = 0xFF94A3B8;
    private static final int COLOR_GREEN       = 0xFF059669;
    private static final int COLOR_GREEN_LIGHT = 0xFFDCFCE7;
    private static final int COLOR_BG          = 0xFFF1F5F9;
    private static final int COLOR_WHITE       = 0xFFFFFFFF;

    /**
     * Supplies the token and tenant slug for every request; created in onCreateView, so no request
     * may start before that.
     */
    private SessionManager session;
    private ProgressBar loading;
    /**
     * Vertical container that buildUI, showLoadError and onRefreshStarted empty and refill; the
     * cards are its direct children.
     */
    private LinearLayout content;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Replaced in full on every successful load; edit and delete use the CameraItem objects held
     * here.
     */
    private ArrayList<CameraItem> cameras = new ArrayList<>();

    /**
     * One camera as parsed from the server, kept as plain fields that the cards and dialogs read
     * directly.
     */
    public static class CameraItem {
        String id, name, embedUrl, location, nvrIp;
        boolean isActive;
        public CameraItem(String id, String name, String embedUrl, String location, String nvrIp, boolean isActive) {
            // Null inputs become defaults so later isEmpty checks and string concatenation never
            // meet null; a missing name shows as "Camera".
            this.id = id != null ? id : "";
            this.name = name != null ? name : "Camera";
            this.embedUrl = embedUrl != null ? embedUrl : "";
            this.location = location != null ? location : "";
            this.nvrIp = nvrIp != null ? nvrIp : "";
            this.isActive = isActive;
        }
    }

    /**
     * Nests content inside a ScrollView inside a SwipeRefreshLayout, with only the spinner shown
     * until the first load completes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        session = new SessionManager(requireContext());

        swipeRefresh = new SwipeRefreshLayout(requireContext(), null);
        swipeRefresh.setColorSchemeResources(R.color.primary);

        ScrollView scroll = new ScrollView(requireContext());
        // Lets content stretch to the viewport height even when it is shorter, such as the empty
        // or error message.
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(COLOR_BG);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);

        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.topMargin = dp(60);
        loading.setLayoutParams(lp);
        // The spinner is content's first child at start; buildUI later removes it with the rest of
        // the views.
        content.addView(loading);

        scroll.addView(content);
        swipeRefresh.addView(scroll);
        // Pull-to-refresh goes through the static bridge, which clears the list, shows the spinner
        // again and reloads.
        swipeRefresh.setOnRefreshListener(() -> onRefreshStarted(this));
        return swipeRefresh;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts here, after onCreateView has set session and content, which the response
        // handlers need.
        loadCameras();
    }

    /**
     * Fetches the camera list; success hands the cameras array to applyCameras and any error shows
     * the failure message, both on the UI thread.
     */
    private void loadCameras() {
        ApiClient.get("/api/v1/cameras", session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override public void onSuccess(JSONObject response) {
                // Skips the reply once the fragment is detached, since requireActivity would
                // throw.
                if (!isAdded()) return;
                // Null when the response has no cameras array; applyCameras then treats it as an
                // empty list.
                JSONArray arr = response.optJSONArray("cameras");
                requireActivity().runOnUiThread(() -> applyCameras(TransportCamerasFragment.this, arr));
            }
            @Override public void onError(String msg) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> showLoadError(TransportCamerasFragment.this));
            }
        });
    }

    /**
     * Detaches the spinner from its current parent by clearing content before re-adding it, since
     * a view can only have one parent; the WebViews are destroyed first for the same reason as in
     * buildUI.
     */
    static void onRefreshStarted(TransportCamerasFragment f) { f.destroyWebViews(); f.content.removeAllViews(); f.content.addView(f.loading); f.loading.setVisibility(View.VISIBLE); f.loadCameras(); }

    /**
     * Walks content's children and, inside each child group, destroys any WebView found among its
     * direct children; it looks exactly one level down, matching where makeCameraCard places the
     * player.
     */
    private void destroyWebViews() {
        for (int i = 0; i < content.getChildCount(); i++) {
            View c = content.getChildAt(i);
            if (c instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) c;
                // Runs from the end so that removing a view does not shift the indices still to be
                // visited.
                for (int j = g.getChildCount() - 1; j >= 0; j--) {
                    View v = g.getChildAt(j);
                    if (v instanceof WebView) {
                        // The WebView is detached from its card before being destroyed.
                        g.removeView(v);
                        ((WebView) v).destroy();
                    }
                }
            }
        }
    }

    /**
     * isNull is true both for a missing key and for a JSON null, so either case yields the
     * fallback; nesting calls gives a chain of alternative key spellings.
     */
    private static String optStr(JSONObject o, String key, String fallback) {
        return o.isNull(key) ? fallback : o.optString(key, fallback);
    }

    static void applyCameras(TransportCamerasFragment f, JSONArray arr) { f.applyCameras(arr); }

    /**
     * Stops both spinners, rebuilds the cameras list from the array and redraws; a null array
     * leaves the list empty, so buildUI shows the empty message.
     */
    private void applyCameras(JSONArray arr) {
        loading.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        // Clearing first keeps a reload from appending to the cameras already shown.
        cameras.clear();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject c = arr.optJSONObject(i);
                if (c != null) {
                    // Field names fall back to their lowercase / snake_case forms
                    cameras.add(new CameraItem(
                        c.optString("id", ""),
                        c.optString("name", "Camera"),
                        optStr(c, "embedUrl", optStr(c, "embedurl", "")),
                        optStr(c, "location", ""),
                        optStr(c, "nvrIp", optStr(c, "nvr_ip", "")),
                        c.optBoolean("isActive", c.optBoolean("isactive", true))));
                }
            }
        }
        // Runs even when the array was null or empty, so the header with its Add button is always
        // shown.
        buildUI();
    }

    /**
     * Replaces the list with the header and an error message; the spinners are stopped so the user
     * can pull to retry.
     */
    static void showLoadError(TransportCamerasFragment f) {
        f.loading.setVisibility(View.GONE);
        f.swipeRefresh.setRefreshing(false);
        f.destroyWebViews();
        f.content.removeAllViews();
        // The header is kept here so a camera can still be added after a failed load.
        f.content.addView(f.makeHeader());
        f.showEmpty("Failed to load cameras");
    }

    // Bridges for the TransportCamerasFragment$N callbacks and the glue listeners.
    static void toastAndReload(TransportCamerasFragment f, String msg) {
        // Shows the message, then reloads the list.
        Toast.makeText(f.requireContext(), msg, Toast.LENGTH_SHORT).show();
        f.loadCameras();
    }

    static void showFailed(TransportCamerasFragment f, String m) {
        ViewStyler.showPrefixedToast("Failed: ", m, f.requireContext(), Toast.LENGTH_SHORT);
    }

    /**
     * Each bind method forwards a listener or dialog callback to the matching private method of
     * the given fragment, ignoring the view or dialog arguments it does not need.
     */
    static void bindAddClick(TransportCamerasFragment f, View v) { f.showAddCameraDialog(); }

    static void bindEditClick(TransportCamerasFragment f, CameraItem cam, View v) { f.showEditCameraDialog(cam); }

    static void bindDeleteClick(TransportCamerasFragment f, CameraItem cam, View v) { f.confirmDeleteCamera(cam); }

    static void bindAddSave(TransportCamerasFragment f, EditText etName, EditText etUrl, EditText etLocation, EditText etNvr,
                            DialogInterface d, int w) {
        f.saveNewCamera(etName, etUrl, etLocation, etNvr, d, w);
    }

    static void bindEditSave(TransportCamerasFragment f, EditText etName, EditText etUrl, CameraItem cam, EditText etLocation,
                             EditText etNvr, DialogInterface d, int w) {
        f.saveCamera(etName, etUrl, cam, etLocation, etNvr, d, w);
    }

    /**
     * Header row with the title on the left and a green + Add Camera button on the right.
     */
    private LinearLayout makeHeader() {
        LinearLayout header = new LinearLayout(requireContext());
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(16); lp.bottomMargin = dp(4);
        lp.leftMargin = dp(16); lp.rightMargin = dp(16);
        header.setLayoutParams(lp);

        TextView title = new TextView(requireContext());
        ViewStyler.styleText(title, "CCTV Cameras", 20, COLOR_TEXT);
        title.setTypeface(null, android.graphics.Typeface.BOLD);
        // Width 0 with weight 1 makes the title take all space not used by the button, which
        // pushes the button to the right edge.
        ViewStyler.setWeightedLayout(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1, title);
        header.addView(title);

        TextView addBtn = new TextView(requireContext());
        ViewStyler.styleTextWithTypeface(addBtn, "+ Add Camera", 13, null, android.graphics.Typeface.BOLD);
        addBtn.setTextColor(COLOR_WHITE);
        android.graphics.drawable.GradientDrawable addBg = ViewStyler.padAndCreateBackground(addBtn, dp(14), dp(8), dp(14), dp(8));
        ViewStyler.applyRoundedBackground(addBg, dp(8), COLOR_GREEN, addBtn, addBg);
        addBtn.setClickable(true); addBtn.setFocusable(true);
        // Opens the blank add form; nothing is sent until the user confirms it.
        addBtn.setOnClickListener(v -> showAddCameraDialog());
        header.addView(addBtn);
        return header;
    }

    /**
     * Builds one card: a header row with the status dot, name, optional location and LIVE/OFF
     * badge, then a divider, then either the stream player or a placeholder, then the Edit and
     * Delete buttons with an optional NVR label.
     */
    private View makeCameraCard(CameraItem cam) {
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.card_bg);
        card.setClipChildren(true);
        android.graphics.drawable.GradientDrawable cardBg = new android.graphics.drawable.GradientDrawable();
        cardBg.setCornerRadius(dp(12)); cardBg.setColor(COLOR_WHITE);
        // The rounded white GradientDrawable set here is the background the card ends up with,
        // since setBackground replaces the resource set just above.
        card.setBackground(cardBg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dp(16); lp.rightMargin = dp(16); lp.bottomMargin = dp(12);
        card.setLayoutParams(lp);

        // Header row: status dot + name + badge
        LinearLayout headerRow = new LinearLayout(requireContext());
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setGravity(Gravity.CENTER_VERTICAL);
        headerRow.setPadding(dp(14), dp(12), dp(14), dp(10));

        // Dot indicator
        View dot = new View(requireContext());
        android.graphics.drawable.GradientDrawable dotBg = new android.graphics.drawable.GradientDrawable();
        dotBg.setShape(android.graphics.drawable.GradientDrawable.OVAL);
        // Green for an active camera and muted grey otherwise; the badge below uses the same test.
        dotBg.setColor(cam.isActive ? COLOR_GREEN : COLOR_MUTED);
        dot.setBackground(dotBg);
        LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(dp(8), dp(8));
        dotLp.rightMargin = dp(10);
        dot.setLayoutParams(dotLp);
        headerRow.addView(dot);

        LinearLayout infoCol = new LinearLayout(requireContext());
        infoCol.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 lets the name column fill the row between the dot and the
        // badge.
        infoCol.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView camName = new TextView(requireContext());
        ViewStyler.styleText(camName, cam.name, 14, COLOR_TEXT);
        camName.setTypeface(null, android.graphics.Typeface.BOLD);
        infoCol.addView(camName);

        // The location line is added only when a location is stored, so the name sits alone
        // otherwise.
        if (!cam.location.isEmpty()) {
            TextView loc = new TextView(requireContext());
            loc.setText("📍 " + cam.location);
            loc.setTextSize(11); loc.setTextColor(COLOR_MUTED);
            LinearLayout.LayoutParams locLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            locLp.topMargin = dp(2); loc.setLayoutParams(locLp);
            infoCol.addView(loc);
        }
        headerRow.addView(infoCol);

        // Live badge
        TextView liveBadge = new TextView(requireContext());
        // The badge text, text colour and fill all come from isActive, reading LIVE for true and
        // OFF for false.
        ViewStyler.styleTextWithTypeface(liveBadge, cam.isActive ? "LIVE" : "OFF", 10, null, android.graphics.Typeface.BOLD);
        liveBadge.setTextColor(cam.isActive ? COLOR_GREEN : COLOR_MUTED);
        android.graphics.drawable.GradientDrawable liveBg = ViewStyler.padAndCreateBackground(liveBadge, dp(8), dp(3), dp(8), dp(3));
        liveBg.setCornerRadius(dp(8));
        liveBg.setColor(cam.isActive ? COLOR_GREEN_LIGHT : COLOR_BG);
        liveBadge.setBackground(liveBg);
        headerRow.addView(liveBadge);
        card.addView(headerRow);

        // Divider
        View divider = new View(requireContext());
        divider.setBackgroundColor(0xFFE2E8F0);
        LinearLayout.LayoutParams dLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(1));
        divider.setLayoutParams(dLp);
        card.addView(divider);

        // WebView for embed URL
        if (!cam.embedUrl.isEmpty()) {
            // Each card with an embed URL gets its own WebView, which later has to be destroyed
            // through destroyWebViews before the card is dropped.
            WebView web = new WebView(requireContext());
            WebSettings ws = web.getSettings();
            // JavaScript and DOM storage are switched on for the embedded player page to use.
            ws.setJavaScriptEnabled(true);
            ws.setDomStorageEnabled(true);
            ws.setLoadWithOverviewMode(true);
            ws.setUseWideViewPort(true);
            // Lets media in the page start without a tap, which matches the autoplay permission on
            // the iframe.
            ws.setMediaPlaybackRequiresUserGesture(false);
            // Mixed content is refused and local file access is turned off for this view.
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            ws.setAllowFileAccess(false);
            // With a WebViewClient set, page navigations load inside this WebView instead of being
            // handed to another app.
            web.setWebViewClient(new WebViewClient());
            web.setWebChromeClient(new WebChromeClient());
            web.setBackgroundColor(0xFF0F172A);
            // Wrap the embed URL in a full-size iframe page
            String html = "<!DOCTYPE html><html><head><meta name='viewport' content='width=device-width,initial-scale=1'><style>body{margin:0;padding:0;background:#0F172A;display:flex;align-items:center;justify-content:center;height:100vh;}iframe{width:100%;height:100%;border:none;position:absolute;top:0;left:0;}</style></head><body><iframe src='" + escapeHtml(cam.embedUrl) + "' allowfullscreen allow='autoplay; encrypted-media'></iframe></body></html>";
            // The page is loaded from the string with a null base URL; the iframe's src is built
            // from the escaped embed URL, so quotes in it cannot close the single-quoted
            // attribute.
            web.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            LinearLayout.LayoutParams wLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(220));
            web.setLayoutParams(wLp);
            // The WebView is a direct child of the card, the only place destroyWebViews looks for
            // it.
            card.addView(web);
        } else {
            // Shown instead of a player when no embed URL is stored, keeping card heights roughly
            // similar with its padding.
            TextView noStream = new TextView(requireContext());
            ViewStyler.styleTextWithGravity(noStream, "No stream URL configured", 13, COLOR_MUTED, Gravity.CENTER);
            noStream.setPadding(0, dp(40), 0, dp(40));
            card.addView(noStream);
        }

        // Action buttons row: Edit + Delete
        LinearLayout actionRow = new LinearLayout(requireContext());
        actionRow.setOrientation(LinearLayout.HORIZONTAL);
        actionRow.setPadding(dp(14), dp(8), dp(14), dp(12));

        TextView editBtn = makeActionButton("Edit", COLOR_GREEN, COLOR_GREEN_LIGHT);
        editBtn.setOnClickListener(v -> showEditCameraDialog(cam));
        actionRow.addView(editBtn);

        TextView deleteBtn = makeActionButton("Delete", 0xFFEF4444, 0xFFFEE2E2);
        LinearLayout.LayoutParams dBtnLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dBtnLp.leftMargin = dp(8); deleteBtn.setLayoutParams(dBtnLp);
        // The lambda holds this card's CameraItem, so the dialog acts on the camera the card was
        // built for.
        deleteBtn.setOnClickListener(v -> confirmDeleteCamera(cam));
        actionRow.addView(deleteBtn);

        // The NVR label is only added when an address is stored.
        if (!cam.nvrIp.isEmpty()) {
            TextView nvrLabel = new TextView(requireContext());
            nvrLabel.setText("NVR: " + cam.nvrIp);
            nvrLabel.setTextSize(11); nvrLabel.setTextColor(COLOR_MUTED);
            // Weight 1 with end gravity makes the label fill the space after the buttons and sit
            // flush right.
            nvrLabel.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            nvrLabel.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            actionRow.addView(nvrLabel);
        }
        card.addView(actionRow);
        return card;
    }

    /**
     * Creates a bold, padded and rounded label that works as a button; the caller sets the click
     * listener and, if needed, the margins.
     */
    private TextView makeActionButton(String text, int textColor, int bgColor) {
        TextView btn = new TextView(requireContext());
        ViewStyler.styleTextWithTypeface(btn, text, 12, null, android.graphics.Typeface.BOLD);
        btn.setTextColor(textColor);
        android.graphics.drawable.GradientDrawable bg = ViewStyler.padAndCreateBackground(btn, dp(14), dp(6), dp(14), dp(6));
        ViewStyler.applyRoundedBackground(bg, dp(8), bgColor, btn, bg);
        btn.setClickable(true); btn.setFocusable(true);
        return btn;
    }

    /**
     * Builds a four-field form; the name and URL hints carry an asterisk because saveNewCamera
     * rejects the request when either is blank.
     */
    private void showAddCameraDialog() {
        LinearLayout form = new LinearLayout(requireContext());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(dp(20), dp(8), dp(20), dp(4));

        EditText etName = makeFormField("Camera Name *");
        form.addView(etName);

        EditText etUrl = makeFormField("Embed URL (iframe src) *");
        etUrl.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_URI);
        form.addView(etUrl);

        EditText etLocation = makeFormField("Location (e.g. Main Gate, Hallway)");
        form.addView(etLocation);

        EditText etNvr = makeFormField("NVR IP (optional)");
        etNvr.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        form.addView(etNvr);

        // The form fields are passed to saveNewCamera, which reads them when the user taps Add.
        new AlertDialog.Builder(requireContext())
            .setTitle("Add Camera")
            .setView(form)
            .setPositiveButton("Add", (d, w) -> saveNewCamera(etName, etUrl, etLocation, etNvr, d, w))
            .setNegativeButton("Cancel", null)
            .show();
    }

    /**
     * Checks the required fields, builds the JSON body and POSTs it; on success it reloads the
     * list and on error shows the server message.
     */
    private void saveNewCamera(EditText etName, EditText etUrl, EditText etLocation, EditText etNvr, DialogInterface d, int w) {
        String name = ViewStyler.trimmedText(etName);
        String url = ViewStyler.trimmedText(etUrl);
        // A name or URL that is empty after reading stops the save with a toast, and nothing is
        // sent.
        if (name.isEmpty() || url.isEmpty()) {
            Toast.makeText(requireContext(), "Name and Embed URL are required",
                Toast.LENGTH_SHORT).show();
            return;
        }
        // JSONObject.put can throw a checked JSONException, which the catch below turns into a
        // generic toast.
        try {
            JSONObject data = new JSONObject();
            data.put("name", name);
            data.put("embedUrl", url);
            data.put("location", etLocation.getText().toString().trim());
            data.put("nvrIp", etNvr.getText().toString().trim());
            // A new camera always starts active; the forms have no field to change this.
            data.put("isActive", true);
            ApiClient.post("/api/v1/cameras", data, session.getToken(),
                session.getTenantSlug(), new ApiClient.ApiCallback() {
                    @Override public void onSuccess(JSONObject r) {
                        // A reply that arrives after the fragment is detached is ignored.
                        if (!isAdded()) return;
                        requireActivity().runOnUiThread(() -> {
                            Toast.makeText(requireContext(), name + " added!",
                                Toast.LENGTH_SHORT).show();
                            loadCameras();
                        });
                    }
                    @Override public void onError(String m) {
                        if (!isAdded()) return;
                        requireActivity().runOnUiThread(() ->
                            ViewStyler.showPrefixedToast("Failed: ", m, requireContext(), Toast.LENGTH_SHORT));
                    }
                });
        } catch (Exception e) {
            // Only reached if building the request body failed, so no request was sent.
            Toast.makeText(requireContext(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same form as the add dialog, filled in with the camera's current values.
     */
    private void showEditCameraDialog(CameraItem cam) {
        LinearLayout form = new LinearLayout(requireContext());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(dp(20), dp(8), dp(20), dp(4));

        EditText etName = makeFormField("Camera Name");
        etName.setText(cam.name);
        form.addView(etName);

        EditText etUrl = makeFormField("Embed URL");
        etUrl.setText(cam.embedUrl);
        form.addView(etUrl);

        EditText etLocation = makeFormField("Location");
        etLocation.setText(cam.location);
        form.addView(etLocation);

        EditText etNvr = makeFormField("NVR IP");
        etNvr.setText(cam.nvrIp);
        form.addView(etNvr);

        new AlertDialog.Builder(requireContext())
            .setTitle("Edit Camera")
            .setView(form)
            .setPositiveButton("Save", (d, w) -> saveCamera(etName, etUrl, cam, etLocation, etNvr, d, w))
            .setNegativeButton("Cancel", null)
            .show();
    }

    /**
     * Sends the full camera record with a PUT to the collection path, identifying the camera by
     * the id in the body rather than in the URL.
     */
    private void saveCamera(EditText etName, EditText etUrl, CameraItem cam, EditText etLocation, EditText etNvr, DialogInterface d, int w) {
        String name = ViewStyler.trimmedText(etName);
        String url = ViewStyler.trimmedText(etUrl);
        if (name.isEmpty() || url.isEmpty()) {
            Toast.makeText(requireContext(), "Name and URL are required",
                Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject data = new JSONObject();
            // The id comes from the loaded item; it is empty if the server sent none.
            data.put("id", cam.id);
            data.put("name", name);
            data.put("embedUrl", url);
            data.put("location", etLocation.getText().toString().trim());
            data.put("nvrIp", etNvr.getText().toString().trim());
            // Keeps the current active flag, since the edit form has no control for it.
            data.put("isActive", cam.isActive);
            ApiClient.put("/api/v1/cameras", data, session.getToken(),
                session.getTenantSlug(), new ApiClient.ApiCallback() {
                    @Override public void onSuccess(JSONObject r) {
                        if (!isAdded()) return;
                        requireActivity().runOnUiThread(() -> {
                            Toast.makeText(requireContext(), "Updated!",
                                Toast.LENGTH_SHORT).show();
                            loadCameras();
                        });
                    }
                    @Override public void onError(String m) {
                        if (!isAdded()) return;
                        requireActivity().runOnUiThread(() ->
                            ViewStyler.showPrefixedToast("Failed: ", m, requireContext(), Toast.LENGTH_SHORT));
                    }
                });
        } catch (Exception e) {
            Toast.makeText(requireContext(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Makes a full-width text field with the given hint and a bottom margin, used for every dialog
     * input.
     */
    private EditText makeFormField(String hint) {
        EditText et = new EditText(requireContext());
        et.setHint(hint);
        et.setTextSize(13); et.setPadding(dp(14), dp(10), dp(14), dp(10));
        et.setBackgroundResource(R.drawable.input_bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dp(8); et.setLayoutParams(lp);
        return et;
    }

    /**
     * Appends a centred muted message below whatever is already in content, normally just the
     * header.
     */
    private void showEmpty(String msg) {
        TextView t = new TextView(requireContext());
        ViewStyler.styleTextWithGravity(t, msg, 15, COLOR_MUTED, Gravity.CENTER);
        t.setPadding(dp(32), dp(60), dp(32), dp(60));
        content.addView(t);
    }
}
