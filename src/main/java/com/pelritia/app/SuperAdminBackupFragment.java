/*
 * Builds a super-admin Backup & Restore screen entirely in code. Its buttons ask the server for a
 * backup (downloaded or sent to Telegram), load a local backup JSON file for browsing, and post
 * that file back for restore. onCreateView creates fixed slots inside one scrolling column;
 * renderPreview clears and refills previewSection whenever the loaded data, the tab or the open
 * table changes, while statsBar and historySection are filled on their own. A picked file is read
 * on a worker thread and handed to the UI thread, which stores it in loadedBackupData; every
 * preview renderer reads only that object. Network calls go through ApiClient with package-level
 * callback classes, which reach private buttons and renderers through the static accessors.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperAdminBackupFragment extends Fragment {
    private static final String TAG = "SuperAdminBackupFragment";
    /**
     * Tables whose rows are expected to carry a tenantid or tenantId field. Only these are scanned
     * by renderSchoolView and groupBySchool for per-school counts, and categorizeTables gives each
     * one a named category. A table that is in the file but in neither list still shows under All
     * Tables, in the Other group.
     */
    private static final String[] TENANT_TABLES = new String[]{
        "students", "staff", "fee_structures", "fee_transactions", "attendances",
        "vehicles", "gps_logs", "payrolls", "notifications", "academic_sessions",
        "classes", "sections", "subjects", "class_subjects", "houses", "exams",
        "exam_subjects", "marks", "grade_scales", "homework", "homework_submissions",
        "parents", "parent_student_links", "timetables", "books", "book_issues",
        "hostels", "hostel_rooms", "room_allocations", "hostel_visitors",
        "inventory_items", "purchase_records", "notices", "student_documents",
        "transfer_certificates", "expense_categories", "expenses", "income_records",
        "audit_logs", "roles", "permissions", "role_permissions", "user_roles",
        "report_cards", "devices", "device_logs", "device_commands",
        "whatsapp_config", "whatsapp_messages", "whatsapp_approvals",
        "live_classes", "user_devices", "notification_preferences"
    };
    /**
     * Shown on the Global tab in this fixed order even when the file lacks them, in which case
     * they read 0 rows. categorizeTables files them all under Global Config.
     */
    private static final String[] GLOBAL_TABLES = new String[]{
        "tenants", "users", "subscriptions", "invoices", "demo_videos"
    };

    /**
     * content is the only child of the ScrollView. The layouts below are slots inside it that the
     * render methods clear and refill, so their order in onCreateView fixes the order on screen.
     */
    private LinearLayout content;
    private ProgressBar loading;
    private LinearLayout previewSection;
    private LinearLayout historySection;
    private LinearLayout statsBar;
    /**
     * tabsBar and tableContainer exist only while a preview or table detail is on screen.
     * loadBackupFileAsync nulls them, which makes refreshTableGrid return early instead of drawing
     * into a discarded grid.
     */
    private LinearLayout tabsBar;
    private LinearLayout tableContainer;
    private LinearLayout downloadBtn;
    private LinearLayout telegramBtn;

    /**
     * These static getters let the callback classes, which are separate types, reach the private
     * action buttons so they can restore them after a request ends.
     */
    public static LinearLayout getDownloadBtn(SuperAdminBackupFragment fragment) {
        return fragment.downloadBtn;
    }

    public static LinearLayout getTelegramBtn(SuperAdminBackupFragment fragment) {
        return fragment.telegramBtn;
    }

    public static LinearLayout getRestoreBtn(SuperAdminBackupFragment fragment) {
        return fragment.restoreBtn;
    }
    /**
     * uploadBtn's label is replaced by the loaded file's name. restoreBtn starts disabled and is
     * enabled only once a file has been parsed.
     */
    private LinearLayout uploadBtn;
    private LinearLayout restoreBtn;
    private SessionManager session;
    private Uri selectedFileUri;
    /**
     * loadedJsonMeta holds the file's _meta object and may be null. loadedBackupData maps table
     * names to row arrays and is the single source for stats, tabs, the table grid and restore.
     */
    private JSONObject loadedJsonMeta;
    private JSONObject loadedBackupData;
    private String currentFileName = "";
    /**
     * Takes the tab ids "overview", "school" and "global"; renderActiveView draws any other value
     * as the overview.
     */
    private String activeTab = "overview";
    private String activeSchoolFilter = null;
    /**
     * While currentDetailTable is non-null the table grid replaces the tab view. currentDetailRows
     * holds that table's unfiltered rows. The search text, the sort column index (-1 means
     * unsorted) and the direction are reset each time a table is opened.
     */
    private String currentDetailTable = null;
    private JSONArray currentDetailRows = null;
    private String currentDetailSearch = "";
    private int currentDetailSortCol = -1;
    private boolean currentDetailSortAsc = true;

    /**
     * Registered in a field initializer because registerForActivityResult must run before the
     * fragment is created. Picker results arrive in callHandleFilePick.
     */
    private final ActivityResultLauncher<Intent> filePickerLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        this::callHandleFilePick
    );

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The session supplies the token and tenant slug sent with every ApiClient request.
        this.session = new SessionManager(requireContext());
        ScrollView scroll = new ScrollView(requireContext());
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(-920071);

        this.content = new LinearLayout(requireContext());
        this.content.setOrientation(LinearLayout.VERTICAL);

        // The views are added in this order: header, spinner, action card, stats, preview,
        // history. The spinner stays hidden until a file is being read.
        this.content.addView(makeHeader());

        this.loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams lpLoad = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        lpLoad.gravity = Gravity.CENTER;
        lpLoad.topMargin = dp(60);
        this.loading.setLayoutParams(lpLoad);
        this.loading.setVisibility(View.GONE);
        this.content.addView(this.loading);

        this.content.addView(makeActionsCard());

        // statsBar sits outside previewSection, so renderPreview's removeAllViews leaves it alone;
        // renderStatsBar clears and refills it itself.
        this.statsBar = new LinearLayout(requireContext());
        this.statsBar.setOrientation(LinearLayout.HORIZONTAL);
        this.statsBar.setVisibility(View.GONE);
        this.content.addView(this.statsBar);

        this.previewSection = new LinearLayout(requireContext());
        this.previewSection.setOrientation(LinearLayout.VERTICAL);
        this.content.addView(this.previewSection);

        this.historySection = new LinearLayout(requireContext());
        this.historySection.setOrientation(LinearLayout.VERTICAL);
        this.content.addView(this.historySection);

        scroll.addView(this.content);

        // Posting defers the first history request until the view has been attached and laid out,
        // so the callback's getActivity check finds an activity.
        scroll.post(this::callInitialLoadHistory);
        return scroll;
    }

    private LinearLayout makeHeader() {
        LinearLayout hdr = new LinearLayout(requireContext());
        hdr.setOrientation(LinearLayout.HORIZONTAL);
        hdr.setGravity(Gravity.CENTER_VERTICAL);
        hdr.setPadding(dp(16), dp(14), dp(16), dp(14));
        GradientDrawable hdrBg = new GradientDrawable();
        hdrBg.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable corner radii come as x/y pairs for top-left, top-right, bottom-right
        // and bottom-left. Zeroes on top and 16 at the bottom round only the lower edge.
        hdrBg.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, 16.0f, 16.0f, 16.0f, 16.0f});
        hdrBg.setColor(-14796193);
        hdr.setBackground(hdrBg);

        TextView title = new TextView(requireContext());
        title.setText("Backup & Restore");
        title.setTextSize(20.0f);
        title.setTextColor(-1);
        title.setTypeface(null, Typeface.BOLD);
        title.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        hdr.addView(title);

        return hdr;
    }

    private LinearLayout makeActionsCard() {
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        android.graphics.drawable.GradientDrawable cardBg = new android.graphics.drawable.GradientDrawable();
        cardBg.setCornerRadius(dp(12));
        cardBg.setColor(-1);
        cardBg.setStroke(dp(1), -1906448);
        card.setBackground(cardBg);
        card.setPadding(dp(10), dp(10), dp(10), dp(10));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.setMargins(dp(12), dp(10), dp(12), 0);
        card.setLayoutParams(lp);

        // The listeners are method references to the call* wrappers near the end of the class,
        // which adapt the View.OnClickListener signature to the plain action methods.
        this.downloadBtn = makeActionButton("⬇  Download", "Save JSON to device", -14326805, this::callDownloadBackup);
        this.telegramBtn = makeActionButton("🔗  Telegram", "Send to Telegram chat", -15293622, this::callSendToTelegram);
        this.uploadBtn = makeActionButton("📂  Upload & View", "Load backup file", -8635667, this::callOpenFilePicker);
        this.restoreBtn = makeActionButton("↩  Restore", "Import data into DB", -2349530, this::callRestoreBackup);

        // Restore stays dimmed and unclickable until applyLoadedBackup has a parsed file to send.
        this.restoreBtn.setAlpha(0.5f);
        this.restoreBtn.setEnabled(false);

        card.addView(this.downloadBtn);
        card.addView(makeSpacer(dp(6)));
        card.addView(this.telegramBtn);
        card.addView(makeSpacer(dp(6)));
        card.addView(this.uploadBtn);
        card.addView(makeSpacer(dp(6)));
        card.addView(this.restoreBtn);

        return card;
    }

    /**
     * The label TextView must stay the first child. setBtnLoading and setBtnReady find it with
     * getChildAt(0) to swap its text.
     */
    private LinearLayout makeActionButton(String label, String desc, int color, View.OnClickListener listener) {
        LinearLayout btn = new LinearLayout(requireContext());
        btn.setOrientation(LinearLayout.HORIZONTAL);
        btn.setGravity(Gravity.CENTER_VERTICAL);
        btn.setPadding(dp(12), dp(10), dp(12), dp(10));
        btn.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
        bg.setCornerRadius(dp(10));
        // Masking with 16777215 keeps the colour's low 24 RGB bits, and the OR puts in a fixed top
        // (alpha) byte. The fill and the border are therefore tints of the label colour that
        // differ only in alpha.
        bg.setColor((color & 16777215) | 167772160);
        bg.setStroke(dp(1), (color & 16777215) | 805306368);
        btn.setBackground(bg);
        btn.setClickable(true);
        btn.setFocusable(true);
        btn.setOnClickListener(listener);

        TextView lblView = new TextView(requireContext());
        lblView.setText(label);
        lblView.setTextSize(14.0f);
        lblView.setTextColor(color);
        lblView.setTypeface(null, Typeface.BOLD);
        lblView.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        btn.addView(lblView);

        TextView descView = new TextView(requireContext());
        descView.setText(desc);
        descView.setTextSize(11.0f);
        descView.setTextColor(-10193781);
        descView.setPadding(dp(16), 0, 0, 0);
        btn.addView(descView);

        return btn;
    }

    /**
     * Disabling the button blocks repeat taps while a request runs. The matching callback
     * re-enables it through markButtonReady, on success and on error alike.
     */
    private void setBtnLoading(LinearLayout btn, String text) {
        TextView lbl = (TextView) btn.getChildAt(0);
        if (lbl != null) lbl.setText(text);
        btn.setEnabled(false);
        btn.setAlpha(0.6f);
    }

    private void setBtnReady(LinearLayout btn, String text) {
        TextView lbl = (TextView) btn.getChildAt(0);
        if (lbl != null) lbl.setText(text);
        btn.setEnabled(true);
        btn.setAlpha(1.0f);
    }

    // Accessors used by the API callbacks.
    public static void markButtonReady(SuperAdminBackupFragment fragment, LinearLayout btn, String text) {
        // Delegates to the private setBtnReady, which sets the label and restores full alpha and
        // the enabled state.
        fragment.setBtnReady(btn, text);
    }

    public static void showHistory(SuperAdminBackupFragment fragment, JSONArray history) {
        // Called on the UI thread by BackupHistoryCallback. A null history renders the "No backups
        // yet" card.
        fragment.renderHistory(history);
    }

    /**
     * Opens the system document picker limited to openable files of type application/json. The
     * chosen document comes back through filePickerLauncher.
     */
    private void openFilePicker() {
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("application/json");
        this.filePickerLauncher.launch(i);
    }

    /**
     * Clears any earlier preview before reading. Nulling tableContainer and currentDetailTable
     * stops a search-box keystroke or renderActiveView from touching the old table while the new
     * file loads.
     */
    private void loadBackupFileAsync(Uri uri) {
        this.loading.setVisibility(View.VISIBLE);
        this.previewSection.removeAllViews();
        this.statsBar.setVisibility(View.GONE);
        this.tabsBar = null;
        this.tableContainer = null;
        this.currentDetailTable = null;
        // The file is read on a plain thread so a large backup does not block the UI thread.
        // readBackupFile posts its result back with runOnUiThread.
        new Thread(() -> readBackupFile(uri)).start();
    }

    private void readBackupFile(Uri uri) {
        try {
            InputStream is = requireContext().getContentResolver().openInputStream(uri);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            try {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) break;
                    // Lines are joined without separators. This is harmless for JSON, because raw
                    // newlines can only appear as whitespace between tokens, never inside strings.
                    sb.append(line);
                }
            } finally {
                reader.close();
                is.close();
            }
            JSONObject full = new JSONObject(sb.toString());
            JSONObject meta = full.optJSONObject("_meta");
            JSONObject data = full.optJSONObject("data");
            // If the file has no "data" object, the whole top-level object is used as the table
            // map. A leftover "_meta" object is then skipped by the counters, because optJSONArray
            // returns null for non-array values.
            JSONObject[] result = new JSONObject[]{meta, data != null ? data : full};
            android.app.Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(() -> applyLoadedBackup(result, uri));
        } catch (Exception e) {
            // Any read or parse failure, such as a non-JSON file, ends in showLoadFailure instead
            // of a partly filled preview.
            android.app.Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(this::showLoadFailure);
        }
    }

    private void applyLoadedBackup(JSONObject[] result, Uri uri) {
        // The worker thread can finish after the user has left the screen. Without this guard,
        // requireContext would throw on a detached fragment.
        if (!isAdded()) return;
        this.loading.setVisibility(View.GONE);

        if (result == null) {
            Toast.makeText(requireContext(), "Failed to load backup file", Toast.LENGTH_SHORT).show();
            return;
        }

        this.loadedJsonMeta = result[0];
        this.loadedBackupData = result[1];

        String fileName = queryDisplayName(uri);
        this.currentFileName = fileName != null ? fileName : "backup.json";
        // Names longer than 30 characters are cut to 27 plus "...". A 40-character name therefore
        // shows as exactly 30 characters on the button.
        String displayName = this.currentFileName.length() > 30 ? this.currentFileName.substring(0, 27) + "..." : this.currentFileName;
        setBtnReady(this.uploadBtn, displayName);

        // Restore becomes available only from this point; restoreBackup still checks
        // loadedBackupData for null on its own.
        this.restoreBtn.setAlpha(1.0f);
        this.restoreBtn.setEnabled(true);

        // A newly loaded file always opens on the All Tables view with no table detail open.
        this.activeTab = "overview";
        this.activeSchoolFilter = null;
        this.currentDetailTable = null;
        renderPreview();
    }

    private String queryDisplayName(Uri uri) {
        try (Cursor c = requireContext().getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                String name = c.getString(0);
                if (name != null) return name;
            }
        } catch (Exception e) {
        }
        return uri.getLastPathSegment();
    }

    private void showLoadFailure() {
        if (!isAdded()) return;
        this.loading.setVisibility(View.GONE);
        Toast.makeText(requireContext(), "Failed to load backup file", Toast.LENGTH_SHORT).show();
    }

    /**
     * Converts dp to pixels by multiplying by the display density and truncating. At a density of
     * 2.75, dp(6) gives 16.5, which becomes 16.
     */
    private int dp(int px) {
        return (int) (getResources().getDisplayMetrics().density * px);
    }

    /**
     * The stats bar is redrawn before the tabs and the active view. With no file loaded the
     * preview stays empty and any earlier stats stay as they were.
     */
    private void renderPreview() {
        this.previewSection.removeAllViews();
        if (this.loadedBackupData == null) return;
        renderStatsBar();
        renderTabs();
        renderActiveView();
    }

    private void renderStatsBar() {
        this.statsBar.removeAllViews();
        this.statsBar.setVisibility(View.VISIBLE);
        this.statsBar.setOrientation(LinearLayout.VERTICAL);
        this.statsBar.setPadding(dp(16), dp(4), dp(16), 0);

        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL);

        // The Size figure counts the characters of the re-serialised data object, not the bytes of
        // the picked file, so it can differ from the file size.
        long totalSize = this.loadedBackupData.toString().length();
        int nonEmptyTables = 0;
        int totalRows = 0;
        // Only keys holding non-empty arrays count toward Tables and Rows. A table with 0 rows, or
        // a key holding an object or scalar, adds nothing.
        Iterator<String> it = this.loadedBackupData.keys();
        while (it.hasNext()) {
            String key = it.next();
            try {
                JSONArray arr = this.loadedBackupData.optJSONArray(key);
                if (arr != null && arr.length() > 0) {
                    nonEmptyTables++;
                    totalRows += arr.length();
                }
            } catch (Exception e) {
            }
        }

        // The Schools figure is the number of distinct tenant ids found in TENANT_TABLES rows; the
        // map's values are never read.
        Map<String, Integer> schoolGroups = groupBySchool();

        row.addView(makeStatItem("Tables", String.valueOf(nonEmptyTables), -14326805));
        row.addView(makeStatItem("Rows", String.valueOf(totalRows), -14498466));
        row.addView(makeStatItem("Size", formatSize(totalSize), -680437));
        row.addView(makeStatItem("Schools", String.valueOf(schoolGroups.size()), -8635667));
        this.statsBar.addView(row);
    }

    private LinearLayout makeStatItem(String label, String value, int color) {
        LinearLayout item = new LinearLayout(requireContext());
        item.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(0, -2, 1.0f);
        itemLp.setMargins(dp(4), 0, dp(4), 0);
        item.setLayoutParams(itemLp);

        android.graphics.drawable.GradientDrawable itemBg = new android.graphics.drawable.GradientDrawable();
        itemBg.setCornerRadius(dp(12));
        itemBg.setColor((color & 16777215) | 218103808);
        itemBg.setStroke(dp(1), (color & 16777215) | 536870912);
        item.setBackground(itemBg);
        item.setPadding(dp(10), dp(10), dp(10), dp(10));
        item.setGravity(Gravity.CENTER);

        TextView val = new TextView(requireContext());
        val.setText(value);
        val.setTextSize(16.0f);
        val.setTextColor(color);
        val.setTypeface(null, Typeface.BOLD);
        val.setGravity(Gravity.CENTER);
        item.addView(val);

        TextView lbl = new TextView(requireContext());
        lbl.setText(label);
        lbl.setTextSize(10.0f);
        lbl.setTextColor(-7035976);
        lbl.setGravity(Gravity.CENTER);
        item.addView(lbl);

        return item;
    }

    /**
     * Tabs are rebuilt on every renderPreview. The highlight is fixed when makeTab runs, so
     * changing activeTab has no visible effect without a re-render.
     */
    private void renderTabs() {
        this.tabsBar = new LinearLayout(requireContext());
        this.tabsBar.setOrientation(LinearLayout.HORIZONTAL);
        this.tabsBar.setPadding(dp(16), dp(8), dp(16), dp(4));

        this.tabsBar.addView(makeTab("All Tables", "overview"));
        this.tabsBar.addView(makeTab("By School", "school"));
        this.tabsBar.addView(makeTab("Global", "global"));

        this.previewSection.addView(this.tabsBar);
    }

    private TextView makeTab(String label, String tabId) {
        TextView tab = new TextView(requireContext());
        tab.setText(label);
        tab.setTextSize(12.0f);
        tab.setTypeface(null, Typeface.BOLD);
        tab.setPadding(dp(14), dp(8), dp(14), dp(8));
        tab.setGravity(Gravity.CENTER);

        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
        bg.setCornerRadius(dp(20));
        // Only the tab whose id equals activeTab gets the solid fill and white text; the others
        // get an outline.
        if (this.activeTab.equals(tabId)) {
            bg.setColor(-14326805);
            tab.setTextColor(-1);
        } else {
            bg.setColor(-920071);
            bg.setStroke(dp(1), -1906448);
            tab.setTextColor(-10193781);
        }
        tab.setBackground(bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.setMargins(0, 0, dp(6), 0);
        tab.setLayoutParams(lp);

        tab.setClickable(true);
        tab.setFocusable(true);
        // Selecting a tab goes through callSelectTab, which also closes any open table detail and
        // re-renders.
        tab.setOnClickListener(v -> callSelectTab(tabId, v));
        return tab;
    }

    private void renderActiveView() {
        // An open table detail takes priority over the selected tab until callCloseTableDetail
        // clears it.
        if (this.currentDetailTable != null) {
            renderTableDetail();
            return;
        }
        switch (this.activeTab) {
            case "overview": renderOverview(); break;
            case "global": renderGlobalView(); break;
            case "school": renderSchoolView(); break;
            default: renderOverview(); break;
        }
    }

    /**
     * Lists every non-empty table, including tables in neither constant list, grouped under
     * category headers. Empty tables are left out here but appear in the school and global views.
     */
    private void renderOverview() {
        LinearLayout card = makeSectionCard();
        Map<String, String> cats = categorizeTables();

        List<String> tables = getNonEmptyTables();
        // The sort puts tables of the same category next to each other, which the header logic
        // below depends on. Categories come alphabetically, so "Academic" precedes "Fees".
        Collections.sort(tables, (a, b) -> compareTableCategories(cats, a, b));

        String lastCat = "";
        Iterator<String> it = tables.iterator();
        while (it.hasNext()) {
            String table = it.next();
            String cat = cats.getOrDefault(table, "Other");
            // A header is emitted only when the category differs from the previous table's.
            // Without the sort above, a category could get several headers.
            if (!cat.equals(lastCat)) {
                TextView catLabel = new TextView(requireContext());
                catLabel.setText(cat);
                catLabel.setTextSize(11.0f);
                catLabel.setTypeface(null, Typeface.BOLD);
                catLabel.setTextColor(-7035976);
                catLabel.setPadding(0, dp(8), 0, dp(4));
                card.addView(catLabel);
                lastCat = cat;
            }

            try {
                JSONArray arr = this.loadedBackupData.optJSONArray(table);
                int rowCount = arr != null ? arr.length() : 0;
                card.addView(makeTableRow(table, rowCount));
            } catch (Exception e) {
            }
        }

        this.previewSection.addView(card);
    }

    // Orders tables by category, then by table name.
    private static int compareTableCategories(Map<String, String> cats, String a, String b) {
        int byCategory = cats.getOrDefault(a, "Other").compareTo(cats.getOrDefault(b, "Other"));
        if (byCategory != 0) {
            return byCategory;
        }
        return a.compareTo(b);
    }

    /**
     * Builds one card per tenant id that owns rows in TENANT_TABLES. Names, slugs and creation
     * dates come from the tenants table when it is present.
     */
    private void renderSchoolView() {
        // LinkedHashMap keeps schools in the order their first row is met while scanning
        // TENANT_TABLES in array order. That order also fixes the serial used in each registration
        // id.
        Map<String, Map<String, Integer>> schoolTables = new LinkedHashMap<>();
        Map<String, String> schoolNames = new HashMap<>();
        Map<String, String> schoolSlugs = new HashMap<>();
        Map<String, String> schoolDates = new HashMap<>();

        try {
            JSONArray tenants = this.loadedBackupData.optJSONArray("tenants");
            if (tenants != null) {
                for (int t = 0; t < tenants.length(); t++) {
                    JSONObject tenant = tenants.getJSONObject(t);
                    String id = tenant.optString("id", "unknown");
                    // The display name falls back from "name" to "schoolname" to the tenant id
                    // itself. Slug and date are stored only when non-empty, so makeRegId can tell
                    // them apart from missing values.
                    String name = tenant.optString("name", tenant.optString("schoolname", id));
                    String slug = tenant.optString("slug", "");
                    String created = tenant.optString("createdat", tenant.optString("createdAt", ""));
                    schoolNames.put(id, name);
                    if (!slug.isEmpty()) schoolSlugs.put(id, slug);
                    if (!created.isEmpty()) schoolDates.put(id, created);
                }
            }
        } catch (Exception e) {
        }

        for (String table : TENANT_TABLES) {
            try {
                JSONArray rows = this.loadedBackupData.optJSONArray(table);
                if (rows == null || rows.length() == 0) continue;
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    // Both snake and camel spellings of the tenant field are accepted. Rows with
                    // neither get the "__none__" marker and are left out of every school.
                    String tid = row.optString("tenantid", row.optString("tenantId", "__none__"));
                    if ("__none__".equals(tid)) continue;
                    if (!schoolTables.containsKey(tid)) {
                        schoolTables.put(tid, new HashMap<>());
                    }
                    Map<String, Integer> m = schoolTables.get(tid);
                    // Counts rows per table for this tenant. For example, three student rows and
                    // one staff row give {students=3, staff=1}.
                    m.put(table, m.containsKey(table) ? m.get(table) + 1 : 1);
                    // Tenants with rows but no tenants record are labelled with their raw id.
                    if (!schoolNames.containsKey(tid)) {
                        schoolNames.put(tid, tid);
                    }
                }
            } catch (Exception e) {
            }
        }

        int schoolIdx = 0;
        for (Map.Entry<String, Map<String, Integer>> entry : schoolTables.entrySet()) {
            String tid = entry.getKey();
            Map<String, Integer> tableCounts = entry.getValue();
            String name = schoolNames.getOrDefault(tid, tid);
            String slug = schoolSlugs.getOrDefault(tid, "");
            String created = schoolDates.getOrDefault(tid, "");
            // schoolIdx is 1-based and follows card order, so the first school's id ends in -001.
            schoolIdx++;

            LinearLayout card = makeSectionCard();

            LinearLayout header = new LinearLayout(requireContext());
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setGravity(Gravity.CENTER_VERTICAL);
            header.setPadding(dp(8), dp(12), dp(8), dp(12));
            GradientDrawable hBg = new GradientDrawable();
            hBg.setCornerRadius(dp(10));
            hBg.setColor(-658433);
            header.setBackground(hBg);

            LinearLayout initCircle = new LinearLayout(requireContext());
            initCircle.setGravity(Gravity.CENTER);
            android.graphics.drawable.GradientDrawable circBg = new android.graphics.drawable.GradientDrawable();
            circBg.setCornerRadius(dp(10));
            circBg.setColor(-1185282);
            initCircle.setBackground(circBg);
            initCircle.setPadding(dp(10), dp(10), dp(10), dp(10));

            TextView initLabel = new TextView(requireContext());
            initLabel.setText("🏫");
            initLabel.setTextSize(16.0f);
            initCircle.addView(initLabel);
            header.addView(initCircle);

            LinearLayout nameCol = new LinearLayout(requireContext());
            nameCol.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(0, -2, 1.0f);
            nameLp.setMarginStart(dp(12));
            nameCol.setLayoutParams(nameLp);

            LinearLayout nameRow = new LinearLayout(requireContext());
            nameRow.setOrientation(LinearLayout.HORIZONTAL);
            nameRow.setGravity(Gravity.CENTER_VERTICAL);
            TextView schoolName = new TextView(requireContext());
            schoolName.setText(name);
            schoolName.setTextSize(15.0f);
            schoolName.setTextColor(-15788246);
            schoolName.setTypeface(null, Typeface.BOLD);
            nameRow.addView(schoolName);

            TextView regBadge = new TextView(requireContext());
            String regId = makeRegId(name, slug, created, schoolIdx);
            regBadge.setText("  " + regId + "  ");
            regBadge.setTextSize(10.0f);
            regBadge.setTextColor(-8635667);
            regBadge.setTypeface(null, Typeface.BOLD);
            android.graphics.drawable.GradientDrawable rBg = new android.graphics.drawable.GradientDrawable();
            rBg.setCornerRadius(dp(10));
            rBg.setColor(-1185282);
            rBg.setStroke(dp(1), -3885571);
            regBadge.setBackground(rBg);
            regBadge.setPadding(dp(6), dp(3), dp(6), dp(3));
            LinearLayout.LayoutParams badgeLp = new LinearLayout.LayoutParams(-2, -2);
            badgeLp.setMarginStart(dp(8));
            regBadge.setLayoutParams(badgeLp);
            nameRow.addView(regBadge);
            nameCol.addView(nameRow);

            // The summary sums this school's per-table counts; "tables" counts only tables where
            // it has at least one row.
            int totalRows = 0;
            Iterator<Integer> cit = tableCounts.values().iterator();
            while (cit.hasNext()) {
                totalRows += cit.next().intValue();
            }
            TextView summary = new TextView(requireContext());
            summary.setText(tableCounts.size() + " tables  ·  " + totalRows + " rows");
            summary.setTextSize(11.0f);
            summary.setTextColor(-7035976);
            summary.setPadding(0, dp(3), 0, 0);
            nameCol.addView(summary);
            header.addView(nameCol);

            TextView viewBtn = new TextView(requireContext());
            viewBtn.setText("View →");
            viewBtn.setTextSize(12.0f);
            viewBtn.setTextColor(-14326805);
            viewBtn.setTypeface(null, Typeface.BOLD);
            viewBtn.setPadding(dp(10), dp(6), dp(10), dp(6));
            GradientDrawable vbBg = new GradientDrawable();
            vbBg.setCornerRadius(dp(8));
            vbBg.setColor(-1050881);
            viewBtn.setBackground(vbBg);
            header.addView(viewBtn);

            card.addView(header);

            LinearLayout tableList = new LinearLayout(requireContext());
            tableList.setOrientation(LinearLayout.VERTICAL);
            tableList.setPadding(dp(4), dp(4), dp(4), dp(4));

            // The per-school table map is a HashMap, so these rows come in no guaranteed order.
            for (Map.Entry<String, Integer> te : tableCounts.entrySet()) {
                tableList.addView(makeTableRow(te.getKey(), te.getValue().intValue()));
            }

            card.addView(tableList);
            this.previewSection.addView(card);
        }

        // Shown when no TENANT_TABLES row has a tenant id, including when the file holds only
        // global tables.
        if (schoolTables.isEmpty()) {
            LinearLayout card = makeSectionCard();
            TextView noData = new TextView(requireContext());
            noData.setText("No school data found in backup");
            noData.setTextSize(13.0f);
            noData.setTextColor(-7035976);
            noData.setGravity(Gravity.CENTER);
            noData.setPadding(0, dp(20), 0, dp(20));
            card.addView(noData);
            this.previewSection.addView(card);
        }
    }

    /**
     * Always lists all five GLOBAL_TABLES, with 0 rows for any the file lacks.
     */
    private void renderGlobalView() {
        LinearLayout card = makeSectionCard();
        TextView header = new TextView(requireContext());
        header.setText("Global Configuration Tables");
        header.setTextSize(11.0f);
        header.setTypeface(null, Typeface.BOLD);
        header.setTextColor(-7035976);
        header.setPadding(0, dp(8), 0, dp(4));
        card.addView(header);

        for (String table : GLOBAL_TABLES) {
            try {
                JSONArray arr = this.loadedBackupData.optJSONArray(table);
                int count = arr != null ? arr.length() : 0;
                card.addView(makeTableRow(table, count));
            } catch (Exception e) {
            }
        }

        this.previewSection.addView(card);
    }

    /**
     * A table missing from the file opens as an empty array, so every row of any view can be
     * tapped. Search and sort are reset on each open so the state of another table does not carry
     * over.
     */
    private void openTableDetail(String tableName) {
        try {
            this.currentDetailRows = this.loadedBackupData.optJSONArray(tableName);
            if (this.currentDetailRows == null) this.currentDetailRows = new JSONArray();
            this.currentDetailTable = tableName;
            this.currentDetailSearch = "";
            this.currentDetailSortCol = -1;
            this.currentDetailSortAsc = true;
            renderTableDetail();
        } catch (Exception e) {
            Toast.makeText(requireContext(), "Error opening table: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces everything in previewSection, tabs included, with a back row, a search row and a
     * grid slot. It is also reached from renderActiveView when a tab re-render happens while a
     * table is open.
     */
    private void renderTableDetail() {
        this.previewSection.removeAllViews();
        if (this.currentDetailTable == null || this.currentDetailRows == null) return;

        LinearLayout detailPanel = new LinearLayout(requireContext());
        detailPanel.setOrientation(LinearLayout.VERTICAL);
        detailPanel.setPadding(dp(16), dp(4), dp(16), dp(16));

        LinearLayout backRow = new LinearLayout(requireContext());
        backRow.setOrientation(LinearLayout.HORIZONTAL);
        backRow.setGravity(Gravity.CENTER_VERTICAL);
        backRow.setPadding(dp(4), dp(4), dp(4), dp(8));

        TextView backBtn = new TextView(requireContext());
        backBtn.setText("← Back");
        backBtn.setTextSize(13.0f);
        backBtn.setTextColor(-14326805);
        backBtn.setTypeface(null, Typeface.BOLD);
        backBtn.setPadding(dp(10), dp(6), dp(10), dp(6));
        GradientDrawable backBg = new GradientDrawable();
        backBg.setCornerRadius(dp(8));
        backBg.setColor(-1050881);
        backBtn.setBackground(backBg);
        backBtn.setClickable(true);
        backBtn.setFocusable(true);
        // Back clears the detail state and re-renders the tab that was active before.
        backBtn.setOnClickListener(this::callCloseTableDetail);
        backRow.addView(backBtn);

        TextView tableLabel = new TextView(requireContext());
        tableLabel.setText("  " + this.currentDetailTable);
        tableLabel.setTextSize(14.0f);
        tableLabel.setTextColor(-15788246);
        tableLabel.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        backRow.addView(tableLabel);
        detailPanel.addView(backRow);

        LinearLayout searchRow = new LinearLayout(requireContext());
        searchRow.setOrientation(LinearLayout.HORIZONTAL);
        searchRow.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams searchRowLp = new LinearLayout.LayoutParams(-1, -2);
        searchRowLp.bottomMargin = dp(8);
        searchRow.setLayoutParams(searchRowLp);

        EditText searchBox = new EditText(requireContext());
        searchBox.setHint("Search rows...");
        searchBox.setTextSize(13.0f);
        searchBox.setSingleLine(true);
        searchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchBox.setPadding(dp(12), dp(8), dp(12), dp(8));
        android.graphics.drawable.GradientDrawable sBg = new android.graphics.drawable.GradientDrawable();
        sBg.setCornerRadius(dp(8));
        sBg.setColor(-460036);
        sBg.setStroke(dp(1), -1906448);
        searchBox.setBackground(sBg);
        LinearLayout.LayoutParams sLp = new LinearLayout.LayoutParams(0, -2, 1.0f);
        searchBox.setLayoutParams(sLp);
        // Every edit stores the text and rebuilds only the grid. The EditText is not recreated, so
        // it keeps its focus and cursor while typing.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                SuperAdminBackupFragment.this.currentDetailSearch = s.toString();
                SuperAdminBackupFragment.this.refreshTableGrid();
            }
        });
        searchRow.addView(searchBox);

        TextView countLabel = new TextView(requireContext());
        countLabel.setId(View.generateViewId());
        countLabel.setTag("detailCount");
        countLabel.setTextSize(11.0f);
        countLabel.setTextColor(-7035976);
        countLabel.setPadding(dp(8), 0, 0, 0);
        searchRow.addView(countLabel);
        detailPanel.addView(searchRow);

        // Keeping the grid slot in a field lets refreshTableGrid redraw rows on search or sort
        // without rebuilding the panel above it.
        this.tableContainer = new LinearLayout(requireContext());
        this.tableContainer.setOrientation(LinearLayout.VERTICAL);
        detailPanel.addView(this.tableContainer);

        this.previewSection.addView(detailPanel);
        refreshTableGrid();
    }

    /**
     * Filters first, then sorts a copy of the matches. currentDetailRows is never reordered, so
     * clearing the search restores the original set.
     */
    private JSONArray getFilteredRows() {
        JSONArray result = new JSONArray();
        for (int i = 0; i < this.currentDetailRows.length(); i++) {
            try {
                JSONObject row = this.currentDetailRows.getJSONObject(i);
                if (!this.currentDetailSearch.isEmpty()) {
                    // Locale.ROOT keeps case folding independent of the device language. Both the
                    // query and each value are lowered the same way.
                    String searchLower = this.currentDetailSearch.toLowerCase(Locale.ROOT);
                    boolean match = false;
                    Iterator<String> keys = row.keys();
                    while (keys.hasNext()) {
                        Object val = row.opt(keys.next());
                        // A row matches if any field's string form contains the query. Searching
                        // "ram" hits "Ramesh" in any column, and searching "null" hits JSON null
                        // values, whose string form is "null".
                        if (String.valueOf(val).toLowerCase(Locale.ROOT).contains(searchLower)) {
                            match = true;
                            break;
                        }
                    }
                    if (!match) continue;
                }
                result.put(row);
            } catch (Exception e) {
                // An element that is not a JSON object ends the whole scan, so rows after it are
                // not returned.
                break;
            }
        }

        // Sorting is skipped while no column is selected, which leaves rows in file order.
        if (this.currentDetailSortCol >= 0) {
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < result.length(); i++) {
                try {
                    list.add(result.getJSONObject(i));
                } catch (Exception e) {
                }
            }
            int col = this.currentDetailSortCol;
            boolean asc = this.currentDetailSortAsc;
            // col and asc are copied into locals so the comparator uses values fixed for this sort
            // pass.
            Collections.sort(list, (a, b) -> compareRows(col, asc, a, b));
            result = new JSONArray();
            Iterator<JSONObject> it = list.iterator();
            while (it.hasNext()) {
                result.put(it.next());
            }
        }

        return result;
    }

    // The sort key is the column at position col in the key order of b, then of a.
    private static int compareRows(int col, boolean asc, JSONObject a, JSONObject b) {
        try {
            // The key defaults to b's first key. It is replaced by b's key at index col if there
            // is one, and then by a's key at that index if a has one. b with no keys throws and is
            // treated as equal.
            String key = b.keys().next();
            Iterator<String> it = b.keys();
            int i = 0;
            while (true) {
                if (i >= col) break;
                if (!it.hasNext()) break;
                i++;
                it.next();
            }
            if (it.hasNext()) key = it.next();

            it = a.keys();
            i = 0;
            while (true) {
                if (i >= col) break;
                if (!it.hasNext()) break;
                i++;
                it.next();
            }
            if (it.hasNext()) key = it.next();

            // A row lacking the key compares as "", so it sorts first when ascending.
            String va = a.has(key) ? String.valueOf(a.get(key)) : "";
            String vb = b.has(key) ? String.valueOf(b.get(key)) : "";
            // Values are compared as text, ignoring case. Numbers therefore sort by character:
            // "10" comes before "9".
            return asc ? va.compareToIgnoreCase(vb) : vb.compareToIgnoreCase(va);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Rebuilds only the grid inside tableContainer. It returns early when no detail is open or the
     * slot was discarded by a new file load.
     */
    private void refreshTableGrid() {
        if (this.tableContainer == null || this.currentDetailRows == null) return;
        this.tableContainer.removeAllViews();

        JSONArray rows = getFilteredRows();

        // The count label sits in the search row beside the grid, so it is found by its tag from
        // the detail panel.
        TextView countLabel = (TextView) ((View) this.tableContainer.getParent()).findViewWithTag("detailCount");
        if (countLabel != null) countLabel.setText(rows.length() + " of " + this.currentDetailRows.length() + " rows");

        // An empty result, whether from the search or from a table with no rows, shows a message
        // instead of a grid.
        if (rows.length() == 0) {
            TextView emptyMsg = new TextView(requireContext());
            emptyMsg.setText("No rows match your search");
            emptyMsg.setTextSize(13.0f);
            emptyMsg.setTextColor(-7035976);
            emptyMsg.setGravity(Gravity.CENTER);
            emptyMsg.setPadding(0, dp(30), 0, dp(30));
            this.tableContainer.addView(emptyMsg);
            return;
        }

        // Columns come from the key order of the first filtered row only. A row lacking one of
        // those keys shows "null" in that cell, and keys found only in later rows are not shown.
        List<String> columns = new ArrayList<>();
        try {
            if (rows.length() > 0) {
                JSONObject first = rows.getJSONObject(0);
                Iterator<String> keys = first.keys();
                while (keys.hasNext()) columns.add(keys.next());
            }
        } catch (Exception e) {
        }

        HorizontalScrollView hScroll = new HorizontalScrollView(requireContext());
        hScroll.setFillViewport(true);
        LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(-1, -2);
        hScroll.setLayoutParams(scrollLp);

        LinearLayout gridContainer = new LinearLayout(requireContext());
        gridContainer.setOrientation(LinearLayout.VERTICAL);
        android.graphics.drawable.GradientDrawable gridBorder = new android.graphics.drawable.GradientDrawable();
        gridBorder.setCornerRadius(dp(10));
        gridBorder.setColor(-460036);
        gridBorder.setStroke(dp(1), -1906448);
        gridContainer.setBackground(gridBorder);
        gridContainer.setPadding(dp(4), dp(4), dp(4), dp(4));

        LinearLayout headerRow = new LinearLayout(requireContext());
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setPadding(dp(6), dp(8), dp(6), dp(8));
        GradientDrawable hdrBg = new GradientDrawable();
        hdrBg.setCornerRadius(dp(6));
        hdrBg.setColor(-1050881);
        headerRow.setBackground(hdrBg);

        TextView numHeader = new TextView(requireContext());
        numHeader.setText("#");
        numHeader.setTextSize(11.0f);
        numHeader.setTextColor(-10193781);
        numHeader.setTypeface(null, Typeface.BOLD);
        numHeader.setPadding(dp(6), 0, dp(6), 0);
        // Every header and cell uses a fixed width. Each grid line is a separate horizontal
        // LinearLayout, and equal widths are what keep the columns aligned.
        numHeader.setWidth(dp(35));
        headerRow.addView(numHeader);

        int c = 0;
        while (c < columns.size()) {
            TextView colHeader = new TextView(requireContext());
            colHeader.setText(columns.get(c));
            colHeader.setTextSize(11.0f);
            colHeader.setTextColor(-10193781);
            colHeader.setTypeface(null, Typeface.BOLD);
            colHeader.setPadding(dp(8), 0, dp(8), 0);
            colHeader.setWidth(dp(130));
            colHeader.setSingleLine(true);
            colHeader.setClickable(true);
            colHeader.setFocusable(true);
            final int colIdx = c;
            // colIdx is a per-iteration final copy, so each header toggles its own column rather
            // than the loop's final value.
            colHeader.setOnClickListener(v -> callToggleSort(colIdx, v));
            // The sorted column is recoloured and gets an arrow: ↑ for ascending, ↓ for
            // descending.
            if (this.currentDetailSortCol == c) {
                colHeader.setTextColor(-14326805);
                StringBuilder sb = new StringBuilder();
                sb.append(columns.get(c));
                sb.append(this.currentDetailSortAsc ? " ↑" : " ↓");
                String columnLabel = sb.toString();
                colHeader.setText(columnLabel);
            }
            headerRow.addView(colHeader);
            c++;
        }
        gridContainer.addView(headerRow);

        // At most 200 rows are built as views, which keeps the number of views bounded for large
        // tables. Sorting and the match count still cover every filtered row.
        int displayRows = Math.min(rows.length(), 200);
        int r = 0;
        while (r < displayRows) {
            try {
                JSONObject row = rows.getJSONObject(r);
                LinearLayout dataRow = new LinearLayout(requireContext());
                dataRow.setOrientation(LinearLayout.HORIZONTAL);
                dataRow.setPadding(dp(6), dp(6), dp(6), dp(6));

                // Odd-indexed rows get a shaded background to make alternate rows easier to tell
                // apart.
                if (r % 2 == 1) {
                    android.graphics.drawable.GradientDrawable rowBg = new android.graphics.drawable.GradientDrawable();
                    rowBg.setColor(-920071);
                    dataRow.setBackground(rowBg);
                }

                TextView rowNum = new TextView(requireContext());
                // Numbers are 1-based positions in the filtered and sorted list, not indexes into
                // the file.
                rowNum.setText(String.valueOf(r + 1));
                rowNum.setTextSize(11.0f);
                rowNum.setTextColor(-7035976);
                rowNum.setPadding(dp(6), 0, dp(6), 0);
                rowNum.setWidth(dp(35));
                dataRow.addView(rowNum);

                for (String col : columns) {
                    TextView cell = new TextView(requireContext());
                    Object val = row.opt(col);
                    // Missing keys (opt returns null) and JSON nulls both display "null" in a
                    // different colour from real values.
                    String text = val != null && val != JSONObject.NULL ? String.valueOf(val) : "null";
                    // Long values are cut to 57 characters plus "...". A 100-character value
                    // therefore shows as 60 characters.
                    if (text.length() > 60) text = text.substring(0, 57) + "...";
                    cell.setText(text);
                    cell.setTextSize(11.0f);
                    cell.setTextColor(val != null && val != JSONObject.NULL ? -13418155 : -3418655);
                    cell.setPadding(dp(8), 0, dp(8), 0);
                    cell.setWidth(dp(130));
                    cell.setSingleLine(true);
                    dataRow.addView(cell);
                }
                gridContainer.addView(dataRow);
            } catch (Exception e) {
            }
            r++;
        }

        // The note reports the full filtered count when the 200-row cap has hidden rows.
        if (rows.length() > 200) {
            TextView moreText = new TextView(requireContext());
            moreText.setText("Showing 200 of " + rows.length() + " rows");
            moreText.setTextSize(11.0f);
            moreText.setTextColor(-7035976);
            moreText.setGravity(Gravity.CENTER);
            moreText.setPadding(0, dp(8), 0, dp(8));
            gridContainer.addView(moreText);
        }

        hScroll.addView(gridContainer);
        this.tableContainer.addView(hScroll);
    }

    /**
     * The section is cleared before the request, and BackupHistoryCallback fills it with a single
     * card when the response arrives.
     */
    private void loadHistory() {
        this.historySection.removeAllViews();
        ApiClient.get("/api/v1/backup", this.session.getToken(), this.session.getTenantSlug(), new BackupHistoryCallback(this));
    }

    /**
     * Each history entry becomes a row with a source dot and label, a formatted date, and the size
     * and row/table counts on the right. An entry that throws while being built is skipped without
     * stopping the others.
     */
    private void renderHistory(JSONArray history) {
        LinearLayout card = makeSectionCard();
        card.setPadding(dp(16), dp(12), dp(16), dp(12));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.setMargins(dp(16), dp(12), dp(16), dp(16));
        card.setLayoutParams(lp);

        TextView header = new TextView(requireContext());
        header.setText("Backup History");
        header.setTextSize(14.0f);
        header.setTextColor(-10193781);
        header.setTypeface(null, Typeface.BOLD);
        header.setPadding(0, 0, 0, dp(8));
        card.addView(header);

        if (history == null || history.length() == 0) {
            TextView emptyMsg = new TextView(requireContext());
            emptyMsg.setText("No backups yet");
            emptyMsg.setTextSize(13.0f);
            emptyMsg.setTextColor(-3418655);
            emptyMsg.setPadding(0, dp(20), 0, dp(20));
            emptyMsg.setGravity(Gravity.CENTER);
            card.addView(emptyMsg);
        } else {
            for (int i = 0; i < history.length(); i++) {
                try {
                    JSONObject item = history.getJSONObject(i);

                    // Dividers go only between entries, so none comes before the first or after
                    // the last.
                    if (i > 0) {
                        View divider = new View(requireContext());
                        divider.setLayoutParams(new LinearLayout.LayoutParams(-1, dp(1)));
                        divider.setBackgroundColor(-1906448);
                        card.addView(divider);
                    }

                    LinearLayout histRow = new LinearLayout(requireContext());
                    histRow.setOrientation(LinearLayout.HORIZONTAL);
                    histRow.setGravity(Gravity.CENTER_VERTICAL);
                    histRow.setPadding(0, dp(10), 0, dp(10));

                    View typeDot = new View(requireContext());
                    android.graphics.drawable.GradientDrawable dotBg = new android.graphics.drawable.GradientDrawable();
                    dotBg.setShape(GradientDrawable.OVAL);
                    String createdby = item.optString("createdby", "");
                    // Only a createdby of exactly "telegram-auto" is shown as a Telegram backup;
                    // every other value, including a missing one, counts as manual.
                    dotBg.setColor("telegram-auto".equals(createdby) ? -14498466 : -12877066);
                    typeDot.setLayoutParams(new LinearLayout.LayoutParams(dp(8), dp(8)));
                    typeDot.setBackground(dotBg);
                    LinearLayout.LayoutParams dotLp = (LinearLayout.LayoutParams) typeDot.getLayoutParams();
                    dotLp.setMarginEnd(dp(10));
                    histRow.addView(typeDot);

                    LinearLayout info = new LinearLayout(requireContext());
                    info.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams infoLp = new LinearLayout.LayoutParams(0, -2, 1.0f);
                    info.setLayoutParams(infoLp);

                    TextView typeLabel = new TextView(requireContext());
                    String sourceText = "telegram-auto".equals(createdby) ? "Telegram Backup" : "Manual Backup";
                    typeLabel.setText(sourceText);
                    typeLabel.setTextSize(13.0f);
                    typeLabel.setTextColor(-15788246);
                    typeLabel.setTypeface(null, Typeface.BOLD);
                    info.addView(typeLabel);

                    TextView dateLabel = new TextView(requireContext());
                    String createdat = item.optString("createdat", "");
                    if (!createdat.isEmpty()) {
                        try {
                            // The date is parsed with the Date(String) constructor. Text it cannot
                            // parse is shown raw, and an empty createdat leaves the date line
                            // blank.
                            dateLabel.setText(new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(new Date(createdat)));
                        } catch (Exception e) {
                            dateLabel.setText(createdat);
                        }
                    }
                    dateLabel.setTextSize(11.0f);
                    dateLabel.setTextColor(-7035976);
                    dateLabel.setPadding(0, dp(2), 0, 0);
                    info.addView(dateLabel);
                    histRow.addView(info);

                    LinearLayout meta = new LinearLayout(requireContext());
                    meta.setOrientation(LinearLayout.VERTICAL);
                    meta.setGravity(Gravity.END);
                    // A missing backupsize reads as 0 and shows as "0 B".
                    long size = item.optLong("backupsize", 0L);
                    TextView sizeLabel = new TextView(requireContext());
                    sizeLabel.setText(formatSize(size));
                    sizeLabel.setTextSize(13.0f);
                    sizeLabel.setTextColor(-15788246);
                    sizeLabel.setTypeface(null, Typeface.BOLD);
                    meta.addView(sizeLabel);

                    TextView rowsLabel = new TextView(requireContext());
                    rowsLabel.setText(item.optInt("rowcount", 0) + " rows, " + item.optInt("tablecount", 0) + " tables");
                    rowsLabel.setTextSize(10.0f);
                    rowsLabel.setTextColor(-7035976);
                    rowsLabel.setPadding(0, dp(2), 0, 0);
                    meta.addView(rowsLabel);
                    histRow.addView(meta);

                    card.addView(histRow);
                } catch (Exception e) {
                }
            }
        }

        this.historySection.addView(card);
    }

    /**
     * Shared card shell for the overview, school, global and history views; renderHistory
     * overrides its margins.
     */
    private LinearLayout makeSectionCard() {
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.card_bg);
        card.setPadding(dp(16), dp(12), dp(16), dp(12));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.setMargins(dp(16), dp(4), dp(16), 0);
        card.setLayoutParams(lp);
        return card;
    }

    /**
     * One clickable line per table. The dot and the count are emphasised only when rowCount is
     * above zero.
     */
    private LinearLayout makeTableRow(String tableName, int rowCount) {
        boolean hasData = rowCount > 0;
        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(4), dp(8), dp(4), dp(8));

        View dot = new View(requireContext());
        android.graphics.drawable.GradientDrawable dotBg = new android.graphics.drawable.GradientDrawable();
        dotBg.setShape(GradientDrawable.OVAL);
        dotBg.setColor(hasData ? -14498466 : -3418655);
        dot.setLayoutParams(new LinearLayout.LayoutParams(dp(7), dp(7)));
        dot.setBackground(dotBg);
        LinearLayout.LayoutParams dotLp = (LinearLayout.LayoutParams) dot.getLayoutParams();
        dotLp.setMarginEnd(dp(8));
        row.addView(dot);

        TextView name = new TextView(requireContext());
        name.setText(tableName);
        name.setTextSize(13.0f);
        name.setTextColor(-13418155);
        name.setTypeface(Typeface.MONOSPACE);
        name.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        row.addView(name);

        TextView count = new TextView(requireContext());
        count.setText(rowCount + " rows");
        count.setTextSize(12.0f);
        count.setTextColor(hasData ? -14326805 : -7035976);
        count.setTypeface(null, hasData ? Typeface.BOLD : Typeface.NORMAL);
        row.addView(count);

        row.setClickable(true);
        row.setFocusable(true);
        // Tapping opens the table detail even for a 0-row table; openTableDetail substitutes an
        // empty array.
        row.setOnClickListener(v -> callOpenTableDetail(tableName, v));

        android.graphics.drawable.GradientDrawable rowBg = new android.graphics.drawable.GradientDrawable();
        rowBg.setCornerRadius(dp(6));
        rowBg.setColor(0);
        row.setBackground(rowBg);

        return row;
    }

    private View makeSpacer(int height) {
        View spacer = new View(requireContext());
        spacer.setLayoutParams(new LinearLayout.LayoutParams(-1, height));
        return spacer;
    }

    /**
     * Returns keys in the object's own iteration order; renderOverview sorts them afterwards.
     */
    private List<String> getNonEmptyTables() {
        List<String> result = new ArrayList<>();
        Iterator<String> it = this.loadedBackupData.keys();
        while (it.hasNext()) {
            String key = it.next();
            try {
                JSONArray arr = this.loadedBackupData.optJSONArray(key);
                if (arr != null && arr.length() > 0) {
                    result.add(key);
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Maps each known table name to a display category. The first matching branch wins, and names
     * that match no branch stay "Other".
     */
    private Map<String, String> categorizeTables() {
        Map<String, String> cats = new HashMap<>();
        String[] strArr = TENANT_TABLES;
        int i = 0;
        int length = strArr.length;
        while (true) {
            String cat = "Other";
            if (i >= length) break;
            String t = strArr[i];
            // Branch order matters because several tests use contains. "student_documents" and
            // "parent_student_links" land in Students & Parents before later tests are tried.
            // "user_devices" is caught by the contains("device") test. "attendances" and
            // "notifications" match nothing and stay Other.
            if (t.contains("student") || t.equals("parents") || t.equals("parent_student_links")) {
                cat = "Students & Parents";
            } else if (t.equals("staff") || t.equals("payrolls")) {
                cat = "Staff & Payroll";
            } else if (t.contains("academic") || t.equals("classes") || t.equals("sections") || t.equals("subjects") || t.equals("class_subjects") || t.equals("houses") || t.equals("timetables")) {
                cat = "Academic";
            } else if (t.equals("exams") || t.equals("exam_subjects") || t.equals("marks") || t.equals("grade_scales") || t.equals("report_cards")) {
                cat = "Exams & Results";
            } else if (t.contains("fee")) {
                cat = "Fees";
            } else if (t.equals("homework") || t.equals("homework_submissions")) {
                cat = "Homework";
            } else if (t.contains("hostel")) {
                cat = "Hostel";
            } else if (t.contains("book")) {
                cat = "Library";
            } else if (t.contains("inventory") || t.contains("purchase")) {
                cat = "Inventory";
            } else if (t.contains("expense") || t.contains("income")) {
                cat = "Finance";
            } else if (t.contains("transport") || t.equals("vehicles")) {
                cat = "Transport";
            } else if (t.equals("notices")) {
                cat = "Notices";
            } else if (t.equals("live_classes")) {
                cat = "Live Classes";
            } else if (t.contains("whatsapp")) {
                cat = "WhatsApp";
            } else if (t.contains("device") || t.equals("user_devices") || t.equals("notification_preferences")) {
                cat = "Devices & Notifications";
            } else if (t.equals("roles") || t.equals("permissions") || t.equals("role_permissions") || t.equals("user_roles") || t.equals("audit_logs")) {
                cat = "System & Permissions";
            }
            cats.put(t, cat);
            i++;
        }
        // Global tables are added after the tenant loop, so a name in both lists would end up as
        // Global Config.
        for (String t : GLOBAL_TABLES) {
            cats.put(t, "Global Config");
        }
        return cats;
    }

    /**
     * Collects the distinct tenant ids seen in TENANT_TABLES rows. The values are placeholders;
     * only the key count is used, for the Schools stat.
     */
    private Map<String, Integer> groupBySchool() {
        Map<String, Integer> groups = new LinkedHashMap<>();
        for (String table : TENANT_TABLES) {
            try {
                JSONArray rows = this.loadedBackupData.optJSONArray(table);
                if (rows != null) {
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        String tid = row.optString("tenantid", row.optString("tenantId", null));
                        if (tid != null) groups.put(tid, 0);
                    }
                }
            } catch (Exception e) {
            }
        }
        return groups;
    }

    /**
     * Builds a display id of three letters, a year and a three-digit serial, for example
     * "GRE-2021-003".
     */
    private String makeRegId(String schoolName, String slug, String createdAt, int serial) {
        String abbr = "";
        if (slug != null && !slug.isEmpty()) {
            // The slug is upper-cased, stripped to A–Z and cut to three letters. "green-valley"
            // becomes "GREENVALLEY" and then "GRE". A slug with no letters yields an empty string
            // here and is padded below.
            abbr = slug.toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "");
            abbr = abbr.substring(0, Math.min(3, abbr.length()));
        } else {
            String name = schoolName != null ? schoolName : "SCH";
            String[] words = name.split("\\s+");
            StringBuilder sb = new StringBuilder();
            for (String w : words) {
                // With no slug, the initials of the whitespace-separated words of the name are
                // used. "St Mary School" gives "SMS".
                if (!w.isEmpty()) sb.append(Character.toUpperCase(w.charAt(0)));
            }
            abbr = sb.toString();
            abbr = abbr.substring(0, Math.min(3, abbr.length()));
        }
        // Short abbreviations are padded with X to exactly three letters, so "Delhi" gives "D" and
        // then "DXX".
        while (abbr.length() < 3) {
            abbr = abbr + "X";
        }

        // The year defaults to the current calendar year and is replaced only if createdAt yields
        // a parseable year.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        if (createdAt != null && !createdAt.isEmpty()) {
            try {
                // The first attempt parses the first four characters as a year.
                // "2021-04-05T10:00:00Z" gives "2021", and getYear() + 1900 turns the parsed Date
                // back into 2021.
                String yearPart = createdAt.substring(0, Math.min(4, createdAt.length()));
                Date d = new SimpleDateFormat("yyyy", Locale.ENGLISH).parse(yearPart);
                if (d != null) year = String.valueOf(d.getYear() + 1900);
            } catch (Exception e) {
                try {
                    // If the four-character parse fails, the first ten characters are tried as
                    // yyyy-MM-dd. If that also fails, the current year stays.
                    String longPart = createdAt.substring(0, Math.min(10, createdAt.length()));
                    Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(longPart);
                    if (d != null) year = String.valueOf(d.getYear() + 1900);
                } catch (Exception e2) {
                }
            }
        }

        // %03d zero-pads the serial to three digits: 7 becomes "007", while 1234 keeps all four
        // digits.
        return String.format(Locale.ENGLISH, "%s-%s-%03d", abbr, year, serial);
    }

    /**
     * Uses binary units with one decimal place: 512 gives "512 B", 1536 gives "1.5 KB" and 1048576
     * gives "1.0 MB".
     */
    private String formatSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1048576) return String.format(Locale.ENGLISH, "%.1f KB", bytes / 1024.0);
        if (bytes < 1073741824) return String.format(Locale.ENGLISH, "%.1f MB", (double) bytes / 1048576.0);
        return String.format(Locale.ENGLISH, "%.1f GB", (double) bytes / 1.073741824E9d);
    }

    /**
     * Posts an empty body to the backup endpoint. BackupDownloadCallback decodes the returned file
     * and re-enables the button.
     */
    private void downloadBackup() {
        setBtnLoading(this.downloadBtn, "Generating...");
        ApiClient.post("/api/v1/backup", new JSONObject(), this.session.getToken(), this.session.getTenantSlug(), new BackupDownloadCallback(this));
    }

    /**
     * Same endpoint as the download, but with action "telegram" in the body. The button is
     * restored by BackupTelegramCallback.
     */
    private void sendToTelegram() {
        setBtnLoading(this.telegramBtn, "Sending...");
        JSONObject payload = new JSONObject();
        try {
            // JSONObject.put declares a checked exception, so it needs a try here even though this
            // key and value cannot fail.
            payload.put("action", "telegram");
        } catch (Exception e) {
        }
        ApiClient.post("/api/v1/backup", payload, this.session.getToken(), this.session.getTenantSlug(), new BackupTelegramCallback(this));
    }

    /**
     * Nothing is sent until the user confirms the dialog; only its Restore button leads to
     * doRestore.
     */
    private void restoreBackup() {
        if (this.loadedBackupData == null) {
            Toast.makeText(requireContext(), "No backup file loaded", Toast.LENGTH_SHORT).show();
        } else {
            new AlertDialog.Builder(requireContext()).setTitle("Restore Backup").setMessage("This will insert data from the backup into your database. Existing data will NOT be overwritten (ON CONFLICT DO NOTHING). Continue?").setPositiveButton("Restore", this::callConfirmRestore).setNegativeButton("Cancel", null).show();
        }
    }

    /**
     * Sends the whole loaded table map under "data". The button stays disabled until
     * BackupRestoreCallback restores it.
     */
    private void doRestore() {
        setBtnLoading(this.restoreBtn, "Restoring...");
        try {
            JSONObject body = new JSONObject();
            body.put("data", this.loadedBackupData);
            ApiClient.post("/api/v1/backup/restore", body, this.session.getToken(), this.session.getTenantSlug(), new BackupRestoreCallback(this));
        } catch (Exception e) {
            setBtnReady(this.restoreBtn, "Restore");
            Toast.makeText(requireContext(), "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void callDownloadBackup(View view) {
        downloadBackup();
    }

    private void callSendToTelegram(View v) {
        sendToTelegram();
    }

    private void callOpenFilePicker(View v) {
        openFilePicker();
    }

    private void callRestoreBackup(View v) {
        restoreBackup();
    }

    private void callHandleFilePick(ActivityResult result) {
        // Only RESULT_OK (-1) carries a picked file.
        if (result.getResultCode() != android.app.Activity.RESULT_OK || result.getData() == null || result.getData().getData() == null) {
            return;
        }
        Uri uri = result.getData().getData();
        // The chosen URI is kept, and the file is read at once in the background.
        this.selectedFileUri = uri;
        loadBackupFileAsync(uri);
    }

    /**
     * A tab tap resets the filter and closes any open table detail before redrawing the preview.
     */
    private void callSelectTab(String tabId, View v) {
        this.activeTab = tabId;
        this.activeSchoolFilter = null;
        this.currentDetailTable = null;
        renderPreview();
    }

    private void callOpenTableDetail(String tableName, View v) {
        openTableDetail(tableName);
    }

    /**
     * Tapping the sorted column flips its direction; tapping a different column sorts it
     * ascending. Only the grid is redrawn, so the search text is kept.
     */
    private void callToggleSort(final int colIdx, View view) {
        if (this.currentDetailSortCol == colIdx) {
            this.currentDetailSortAsc = !this.currentDetailSortAsc;
        } else {
            this.currentDetailSortCol = colIdx;
            this.currentDetailSortAsc = true;
        }
        refreshTableGrid();
    }

    /**
     * Clearing both detail fields makes renderActiveView fall back to the active tab.
     */
    private void callCloseTableDetail(View view) {
        this.currentDetailTable = null;
        this.currentDetailRows = null;
        renderPreview();
    }

    private void callInitialLoadHistory() {
        loadHistory();
    }

    /**
     * Lets BackupTelegramCallback refresh the history list after a successful send.
     */
    public static void callReloadHistory(SuperAdminBackupFragment fragment) {
        fragment.loadHistory();
    }

    /**
     * Bound to the dialog's positive button; Cancel has no listener and only closes the dialog.
     */
    private void callConfirmRestore(DialogInterface d, int w) {
        doRestore();
    }

    // Static forms for the action, click, runnable, dialog and comparator glue.
    static void onCreateBackupClick(SuperAdminBackupFragment f, View v) { f.callDownloadBackup(v); }
    static void onRefreshClick(SuperAdminBackupFragment f, View v) { f.loadHistory(); }
    static void onUploadBackupClick(SuperAdminBackupFragment f, View v) { f.callOpenFilePicker(v); }
    static void onDownloadBackupClick(SuperAdminBackupFragment f, View v) { f.callDownloadBackup(v); }
    static void onScheduleBackupClick(SuperAdminBackupFragment f, View v) { f.callSendToTelegram(v); }
    // There is no restore-by-id or delete: the only (String, View) handlers are the tab and table taps.
    static void onRestoreBackupClick(SuperAdminBackupFragment f, String tabId, View v) { f.callSelectTab(tabId, v); }
    static void onDeleteBackupClick(SuperAdminBackupFragment f, String table, View v) { f.callOpenTableDetail(table, v); }
    static void refreshBackupList(SuperAdminBackupFragment f) { f.callInitialLoadHistory(); }
    static void refreshBackupStatus(SuperAdminBackupFragment f) { f.showLoadFailure(); }
    static void onBackupItemClick(SuperAdminBackupFragment f, int colIdx, View v) { f.callToggleSort(colIdx, v); }
    static void onBackupDialogClick(SuperAdminBackupFragment f, DialogInterface d, int w) { f.callConfirmRestore(d, w); }
    static int compareKeysByMap(Map m, String a, String b) { return compareTableCategories((Map<String, String>) m, a, b); }
    static void handleFileSelected(SuperAdminBackupFragment f, Uri uri) { f.readBackupFile(uri); }
    static void saveBackupToUri(SuperAdminBackupFragment f, JSONObject[] result, Uri uri) { f.applyLoadedBackup(result, uri); }
    static void onBackupResult(SuperAdminBackupFragment f, ActivityResult r) { f.callHandleFilePick(r); }
}
