/*
 * Shows a tenant's devices fetched from the server, with category tabs, a text search and summary
 * counts, and lets the user add, edit, delete, command, ping and view logs for each device.
 * loadDevices fills allDevices from the JSON reply. applyFilter then copies the matching items
 * into filteredDevices, which the adapter shows, and refreshes the stat tiles, count text and
 * empty state. Tab clicks and search keystrokes re-run applyFilter on the cached data, while every
 * successful add, edit, delete or command calls loadDevices again. All dialogs are built in code,
 * and every network callback checks isAdded and moves to the UI thread before it touches views.
 * Devices whose type contains GPS or TRACKER also get vehicle-assignment and
 * connection-instruction screens.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Tenant ke devices (camera, GPS tracker, smart board…) — add/edit/delete/command/connect. */
public class DevicesFragment extends Fragment {

    private static final String TAG = "DevicesFragment";

    // ── Colors ──────────────────────────────────────────────────────
    private static final int COLOR_ONLINE  = 0xFF22C55E; // green
    /**
     * Any status other than ONLINE or ERROR, including an unknown or empty string, is drawn with
     * this color in list rows and counted as offline in the stat tiles.
     */
    private static final int COLOR_OFFLINE = 0xFF94A3B8; // grey
    private static final int COLOR_ERROR   = 0xFFEF4444; // red

    // ── Category tabs ───────────────────────────────────────────────
    private static final String[] CATEGORIES     = {"All", "📷 Cameras", "🚌 Transport", "📍 GPS", "📶 Network", "🔐 Biometric", "🖥️ Smart Board", "💻 Computer", "🖨️ Printer", "📦 Other"};
    /**
     * CATEGORIES, CATEGORY_KEYS and CATEGORY_COLORS are parallel arrays that setupCategoryTabs
     * indexes together while looping to CATEGORIES.length, so all three must keep the same length
     * and order. applyFilter matches a key as a substring of the device's upper-cased type, so
     * "GPS" also selects GPS_TRACKER devices. "ALL" is tested separately and matches every device.
     */
    private static final String[] CATEGORY_KEYS  = {"ALL", "CAMERA", "TRANSPORT", "GPS", "NETWORK", "BIOMETRIC", "SMART_BOARD", "COMPUTER", "PRINTER", "OTHER"};
    private static final int[]    CATEGORY_COLORS = {0xFF2563EB,0xFFEF4444,0xFFEAB308,0xFF22C55E,0xFF8B5CF6,0xFF0EA5E9,0xFF6366F1,0xFFF97316,0xFFEC4899,0xFF64748B};

    // ── Device type picker ──────────────────────────────────────────
    private static final String[] DEVICE_TYPES   = {"CAMERA", "TRANSPORT", "GPS_TRACKER", "NETWORK", "BIOMETRIC", "SMART_BOARD", "COMPUTER", "PRINTER", "PROJECTOR", "SERVER", "TABLET", "OTHER"};
    /**
     * Parallel to DEVICE_TYPES: the add form shows these labels and sends DEVICE_TYPES at the
     * picked index, so both arrays must stay aligned. For example, picking the third label sends
     * "GPS_TRACKER", which also reveals the vehicle picker.
     */
    private static final String[] DEVICE_TYPE_LABELS = {"📷 Camera", "🚌 Transport/Vehicle", "📍 GPS Tracker", "📶 Router/Switch", "🔐 Biometric", "🖥️ Smart Board", "💻 Computer", "🖨️ Printer", "📽️ Projector", "🗄️ Server", "📱 Tablet", "📦 Other"};

    // ── Commands ────────────────────────────────────────────────────
    private static final String[] COMMANDS = {"restart", "update", "ping", "calibrate", "configure", "screenshot", "status"};

    // ── Device icons ────────────────────────────────────────────────
    private static final String[] DEVICE_ICONS = {"\uD83D\uDCF7", "\uD83D\uDE8C", "\uD83D\uDCCD", "\uD83D\uDCF6", "\uD83D\uDD10", "\uD83D\uDDA5\uFE0F", "\uD83D\uDCBB", "\uD83D\uDDA8\uFE0F", "\uD83D\uDCE1", "\uD83D\uDCE6"};
    private static final String[] DEVICE_ICON_LABELS = {"Camera", "Transport", "GPS", "Network", "Biometric", "Smart Board", "Computer", "Printer", "Projector", "Other"};

    // ── Views ───────────────────────────────────────────────────────
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView deviceList;
    private LinearLayout emptyState, categoryRow;
    private ProgressBar loading;
    private TextView deviceCount, addDeviceButton;
    private EditText searchInput;

    /**
     * Created in onViewCreated and used for the token and tenant slug on every ApiClient call, so
     * no request can be issued before the view has been created.
     */
    private SessionManager session;
    private DeviceAdapter adapter;
    /**
     * Holds the full result of the last successful load. Only loadDevices replaces its contents,
     * and the stat tiles always count from this list, not from the filtered view.
     */
    private ArrayList<DeviceItem> allDevices = new ArrayList<>();
    /**
     * The adapter keeps this exact list instance, so applyFilter must clear and refill it in
     * place. Assigning a new list here would leave the RecyclerView bound to the old one.
     */
    private ArrayList<DeviceItem> filteredDevices = new ArrayList<>();

    // Category + search state
    private String activeCategory = "ALL";
    /**
     * Stored trimmed and lower-cased so applyFilter can compare it with lower-cased fields using
     * plain contains. An empty query places no restriction on the list.
     */
    private String searchQuery = "";

    // Stat tiles
    private TextView statTotalNum, statOnlineNum, statOfflineNum, statAlertsNum;

    // ── Device data class ───────────────────────────────────────────
    public static class DeviceItem {
        /**
         * The adapter and dialogs call isEmpty and toLowerCase on these fields without null
         * checks, so callers must pass non-null strings. loadDevices ensures this through
         * optString defaults.
         */
        String id, name, type, status, ipAddress, model, serialNumber, location, lastSeen;
        String macAddress, firmwareVersion, notes;
        /**
         * These fields are not constructor parameters. They stay empty unless loadDevices assigns
         * them after construction, and the GPS dialogs read them to decide between a placeholder
         * and the real value.
         */
        String apiKey = "", vehicleId = "", vehicleName = "";

        public DeviceItem(String id, String name, String type, String status,
                          String ipAddress, String model, String serialNumber,
                          String location, String lastSeen,
                          String macAddress, String firmwareVersion, String notes) {
            this.id = id; this.name = name; this.type = type;
            this.status = status; this.ipAddress = ipAddress;
            this.model = model; this.serialNumber = serialNumber;
            this.location = location; this.lastSeen = lastSeen;
            // Only these three optional fields are turned from null into empty strings here. The
            // other arguments are stored exactly as passed.
            this.macAddress = macAddress != null ? macAddress : "";
            this.firmwareVersion = firmwareVersion != null ? firmwareVersion : "";
            this.notes = notes != null ? notes : "";
        }
    }

    // ── Inner adapter ───────────────────────────────────────────────
    public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.VH> {
        DevicesFragment host() { return DevicesFragment.this; }

        static void openDetailFromRow(DeviceAdapter a, DeviceItem d, View v) { a.host().showDeviceDetailDialog(d); }

        static void openOptionsFromRow(DeviceAdapter a, DeviceItem d, View v) { a.host().showDeviceOptionsDialog(d); }

        /**
         * This is the same object as the fragment's filteredDevices, shared by reference, so
         * changes made by applyFilter appear after notifyDataSetChanged.
         */
        ArrayList<DeviceItem> items;

        public DeviceAdapter(ArrayList<DeviceItem> items) { this.items = items; }

        @NonNull @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH h, int position) {
            // Holders are recycled, so every visual property is set on each bind. If a branch
            // skipped a property, the previous device's text or color would remain on screen.
            DeviceItem d = items.get(position);

            // Icon + icon background
            h.deviceIcon.setText(getDeviceIcon(d.type));
            // A new oval drawable is created for each bind and tinted with the type-family color
            // from getIconBgColor. This keeps recycled holders from sharing one mutable
            // background.
            GradientDrawable iconBg = new GradientDrawable();
            iconBg.setShape(GradientDrawable.OVAL);
            iconBg.setColor(getIconBgColor(d.type));
            h.deviceIcon.setBackground(iconBg);

            h.deviceName.setText(d.name);
            h.deviceTypeBadge.setText(getDeviceTypeLabel(d.type));
            // Empty location, model, serial and lastSeen values are replaced by readable
            // placeholders. ipAddress is shown as stored, and loadDevices already defaults it to
            // "N/A".
            h.deviceLocation.setText("📍 " + (d.location.isEmpty() ? "Unassigned" : d.location));
            h.deviceIp.setText(d.ipAddress);
            h.deviceModel.setText(d.model.isEmpty() ? "N/A" : d.model);
            h.deviceSerial.setText(d.serialNumber.isEmpty() ? "N/A" : d.serialNumber);
            h.deviceLastSeen.setText("Last seen: " + (d.lastSeen.isEmpty() ? "Never" : d.lastSeen));

            // Status
            int statusColor; String statusLabel;
            // The status comparison ignores case. Any other value, such as "MAINTENANCE" or "",
            // falls into the Offline branch with the grey color.
            if ("ONLINE".equalsIgnoreCase(d.status)) { statusColor = COLOR_ONLINE; statusLabel = "Online"; }
            else if ("ERROR".equalsIgnoreCase(d.status)) { statusColor = COLOR_ERROR; statusLabel = "Error"; }
            else { statusColor = COLOR_OFFLINE; statusLabel = "Offline"; }
            h.statusText.setText(statusLabel);
            GradientDrawable statusBg = new GradientDrawable();
            statusBg.setCornerRadius(dpToPx(12));
            // Keeps the status color's RGB and replaces its alpha with 0x1A (26 of 255, about 10
            // percent). For example, 0xFF22C55E becomes 0x1A22C55E, giving a faint fill under a
            // solid 1dp outline of the same color.
            statusBg.setColor((statusColor & 0x00FFFFFF) | 0x1A000000);
            statusBg.setStroke(dpToPx(1), statusColor);
            h.statusText.setBackground(statusBg);
            h.statusText.setTextColor(statusColor);

            // Tapping the row opens the detail dialog, while the actions button goes straight to
            // the options menu. Both lambdas capture this bind's item d, so a rebind attaches
            // fresh listeners for the new item.
            h.itemView.setOnClickListener(v -> openDetailFromRow(this, d, v));
            h.btnActions.setOnClickListener(v -> openOptionsFromRow(this, d, v));
        }

        @Override public int getItemCount() { return items.size(); }

        /**
         * Looks up each child view once per inflated row, so binds avoid repeated findViewById
         * calls. The IDs must exist in item_device, or the fields stay null and binding fails.
         */
        public class VH extends RecyclerView.ViewHolder {
            TextView deviceIcon, deviceName, deviceTypeBadge, deviceLocation;
            TextView deviceIp, deviceModel, deviceSerial, deviceLastSeen;
            TextView statusText, btnActions;

            public VH(@NonNull View v) {
                super(v);
                deviceIcon      = v.findViewById(R.id.deviceIcon);
                deviceName      = v.findViewById(R.id.deviceName);
                deviceTypeBadge = v.findViewById(R.id.deviceTypeBadge);
                deviceLocation  = v.findViewById(R.id.deviceLocation);
                deviceIp        = v.findViewById(R.id.deviceIp);
                deviceModel     = v.findViewById(R.id.deviceModel);
                deviceSerial    = v.findViewById(R.id.deviceSerial);
                deviceLastSeen  = v.findViewById(R.id.deviceLastSeen);
                statusText      = v.findViewById(R.id.deviceStatus);
                btnActions      = v.findViewById(R.id.btnActions);
            }
        }
    }

    // ── Lifecycle ───────────────────────────────────────────────────
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout. All view lookup and wiring happen in onViewCreated, once the
        // view hierarchy exists.
        return inflater.inflate(R.layout.fragment_devices, container, false);
    }

    /**
     * The order matters here: session and adapter must exist before the search watcher,
     * setupCategoryTabs and loadDevices run. Each of those paths ends in applyFilter, which calls
     * adapter.notifyDataSetChanged and updates views found above.
     */
    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        session = new SessionManager(requireContext());

        swipeRefresh  = v.findViewById(R.id.swipeRefresh);
        deviceList    = v.findViewById(R.id.deviceList);
        emptyState    = v.findViewById(R.id.emptyState);
        loading       = v.findViewById(R.id.listLoading);
        deviceCount   = v.findViewById(R.id.deviceCount);
        addDeviceButton = v.findViewById(R.id.addDeviceButton);
        categoryRow   = v.findViewById(R.id.categoryRow);
        searchInput   = v.findViewById(R.id.searchInput);
        statTotalNum  = v.findViewById(R.id.statTotalNum);
        statOnlineNum = v.findViewById(R.id.statOnlineNum);
        statOfflineNum = v.findViewById(R.id.statOfflineNum);
        statAlertsNum = v.findViewById(R.id.statAlertsNum);

        // The adapter wraps filteredDevices by reference. Later filtering mutates that list rather
        // than creating a new adapter.
        adapter = new DeviceAdapter(filteredDevices);
        deviceList.setLayoutManager(new LinearLayoutManager(requireContext()));
        deviceList.setAdapter(adapter);

        addDeviceButton.setOnClickListener(view -> showAddDeviceDialog());

        // Search
        searchInput.addTextChangedListener(new android.text.TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke re-filters the already loaded list locally without a network
                // request. Trimming means trailing spaces do not narrow the results.
                searchQuery = s.toString().trim().toLowerCase();
                applyFilter();
            }
            @Override public void afterTextChanged(android.text.Editable s) {}
        });

        swipeRefresh.setColorSchemeColors(0xFF2563EB);
        // Pull-to-refresh reruns the full fetch. Both the success and error callbacks of
        // loadDevices stop the spinner.
        swipeRefresh.setOnRefreshListener(this::loadDevices);

        setupCategoryTabs();
        loadDevices();
    }

    // ── Category tabs ────────────────────────────────────────────────
    private void setupCategoryTabs() {
        // Rebuilds every tab rather than restyling one. A single pass can then color the newly
        // active tab and reset the previously active one.
        categoryRow.removeAllViews();
        for (int i = 0; i < CATEGORIES.length; i++) {
            final String key = CATEGORY_KEYS[i];
            final int color  = CATEGORY_COLORS[i];
            // Compared against the current activeCategory on each rebuild, so exactly one tab is
            // drawn as active at a time.
            final boolean isActive = key.equals(activeCategory);

            TextView tab = new TextView(requireContext());
            tab.setText(CATEGORIES[i]);
            tab.setTextSize(11);
            tab.setTypeface(null, android.graphics.Typeface.BOLD);
            tab.setPadding(dpToPx(12), dpToPx(6), dpToPx(12), dpToPx(6));

            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dpToPx(14));
            // The active tab uses its own category color with white text. Every inactive tab
            // shares the same neutral fill and grey text.
            if (isActive) { bg.setColor(color); tab.setTextColor(0xFFFFFFFF); }
            else { bg.setColor(0xFFF1F5F9); tab.setTextColor(0xFF64748B); }
            tab.setBackground(bg);
            tab.setClickable(true); tab.setFocusable(true);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = dpToPx(6);
            tab.setLayoutParams(lp);
            // Sets activeCategory before rebuilding, so the rebuilt row highlights the clicked
            // tab. It then re-filters the cached devices with the new category.
            tab.setOnClickListener(v -> onDeviceIdClick(this, key, v));
            categoryRow.addView(tab);
        }
    }

    // ── Data loading ─────────────────────────────────────────────────
    private void loadDevices() {
        // The list stays hidden until applyFilter decides visibility. The error and parse-failure
        // paths never call applyFilter, so they only reveal the empty state.
        loading.setVisibility(View.VISIBLE);
        deviceList.setVisibility(View.GONE);

        ApiClient.get("/api/v1/devices", session.getToken(), session.getTenantSlug(),
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // The reply can arrive after the fragment has been detached. isAdded
                        // guards requireActivity, which would throw in that case.
                        if (!isAdded()) return;
                        // A 4xx reply reaches onSuccess too; it carries _statusCode and is a failure.
                        int sc = json.optInt("_statusCode", 200);
                        if (sc >= 300) { onError(json.optString("error", "HTTP " + sc)); return; }
                        requireActivity().runOnUiThread(() -> onDevicesLoaded(json));
                    }
                    @Override
                    public void onError(String error) {
                        if (!isAdded()) return;
                        requireActivity().runOnUiThread(() -> onDevicesLoadFailed());
                    }
                });
    }

    // ── Filter & stats ───────────────────────────────────────────────
    private void applyFilter() {
        // Rebuilds filteredDevices in place from allDevices, keeping a device only when both tests
        // pass. With category GPS and query "gate", a GPS_TRACKER at "Main Gate" is kept, but a
        // CAMERA at the same location is not.
        filteredDevices.clear();
        for (DeviceItem d : allDevices) {
            // Category matching is a substring test on the upper-cased type. A PROJECTOR, SERVER
            // or TABLET device contains none of the tab keys except through ALL, so it shows only
            // under the All tab.
            boolean catMatch = "ALL".equals(activeCategory) ||
                    d.type.toUpperCase().contains(activeCategory);
            // Search checks name, type, location, IP, model and serial number. MAC address,
            // firmware and notes are not searched.
            boolean searchMatch = searchQuery.isEmpty()
                    || d.name.toLowerCase().contains(searchQuery)
                    || d.type.toLowerCase().contains(searchQuery)
                    || d.location.toLowerCase().contains(searchQuery)
                    || d.ipAddress.toLowerCase().contains(searchQuery)
                    || d.model.toLowerCase().contains(searchQuery)
                    || d.serialNumber.toLowerCase().contains(searchQuery);
            if (catMatch && searchMatch) filteredDevices.add(d);
        }
        // A full data-set refresh is used because the matching set can change arbitrarily between
        // calls.
        adapter.notifyDataSetChanged();
        // Stats are recomputed from allDevices, so the tiles show the same numbers whatever tab or
        // search is active.
        updateStats();
        emptyState.setVisibility(filteredDevices.isEmpty() ? View.VISIBLE : View.GONE);
        deviceList.setVisibility(filteredDevices.isEmpty() ? View.GONE : View.VISIBLE);
        // Pluralises the count: a size of 1 gives "1 device", while 0 or 3 give "0 devices" or "3
        // devices".
        deviceCount.setText(filteredDevices.size() + " device" + (filteredDevices.size() != 1 ? "s" : ""));
    }

    /**
     * Each device falls into exactly one bucket, so online plus offline plus alerts always equals
     * total. ERROR counts as an alert, and any unrecognised status counts as offline.
     */
    private void updateStats() {
        int total = allDevices.size(), online = 0, offline = 0, alerts = 0;
        for (DeviceItem d : allDevices) {
            if ("ONLINE".equalsIgnoreCase(d.status)) online++;
            else if ("ERROR".equalsIgnoreCase(d.status)) alerts++;
            else offline++;
        }
        statTotalNum.setText(String.valueOf(total));
        statOnlineNum.setText(String.valueOf(online));
        statOfflineNum.setText(String.valueOf(offline));
        statAlertsNum.setText(String.valueOf(alerts));
    }

    // ── Device detail dialog ─────────────────────────────────────────
    private void showDeviceDetailDialog(DeviceItem device) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8));

        // Icon
        TextView iconView = new TextView(requireContext());
        iconView.setText(getDeviceIcon(device.type));
        iconView.setTextSize(36);
        iconView.setGravity(Gravity.CENTER);
        layout.addView(iconView);

        // Name
        TextView nameView = new TextView(requireContext());
        nameView.setText(device.name);
        nameView.setTextSize(18);
        nameView.setTypeface(null, android.graphics.Typeface.BOLD);
        nameView.setGravity(Gravity.CENTER);
        nameView.setTextColor(0xFF0F172A);
        LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nlp.topMargin = dpToPx(8);
        nameView.setLayoutParams(nlp);
        layout.addView(nameView);

        // Status badge
        TextView statusBadge = new TextView(requireContext());
        // Labelled as the rows and the stat tiles do: any status but ONLINE or ERROR is Offline.
        String statusLabel = "ONLINE".equalsIgnoreCase(device.status) ? "Online"
                : "ERROR".equalsIgnoreCase(device.status) ? "Error" : "Offline";
        int statusClr = "ONLINE".equalsIgnoreCase(device.status) ? COLOR_ONLINE
                : "ERROR".equalsIgnoreCase(device.status) ? COLOR_ERROR : COLOR_OFFLINE;
        statusBadge.setText(statusLabel);
        statusBadge.setTextSize(12);
        statusBadge.setTypeface(null, android.graphics.Typeface.BOLD);
        statusBadge.setTextColor(statusClr);
        statusBadge.setGravity(Gravity.CENTER);
        GradientDrawable statusBg = new GradientDrawable();
        statusBg.setCornerRadius(dpToPx(12));
        // Uses the same 10-percent-alpha fill and solid outline as the list row's status badge, so
        // both views look alike.
        statusBg.setColor((statusClr & 0x00FFFFFF) | 0x1A000000);
        statusBg.setStroke(dpToPx(1), statusClr);
        statusBadge.setBackground(statusBg);
        LinearLayout.LayoutParams sblp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sblp.topMargin = dpToPx(6);
        // Gravity on the layout params centers the wrap-content badge inside the vertical parent.
        // Gravity set on the view itself only centers the text within the badge.
        sblp.gravity = Gravity.CENTER;
        statusBadge.setLayoutParams(sblp);
        layout.addView(statusBadge);

        // Divider
        View divider = new View(requireContext());
        divider.setBackgroundColor(0xFFE2E8F0);
        LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(1));
        dlp.topMargin = dpToPx(12); dlp.bottomMargin = dpToPx(12);
        divider.setLayoutParams(dlp);
        layout.addView(divider);

        // Detail rows
        addDetailRow(layout, "Type", getDeviceTypeLabel(device.type));
        addDetailRow(layout, "IP Address", device.ipAddress);
        addDetailRow(layout, "Model", device.model.isEmpty() ? "N/A" : device.model);
        addDetailRow(layout, "Serial No.", device.serialNumber.isEmpty() ? "N/A" : device.serialNumber);
        addDetailRow(layout, "MAC Address", device.macAddress.isEmpty() ? "N/A" : device.macAddress);
        addDetailRow(layout, "Location", device.location.isEmpty() ? "N/A" : device.location);
        // Vehicle and API key rows appear only for GPS or TRACKER types. The copy hint is added
        // only when a key was loaded for the device.
        if (isGpsDevice(device.type)) {
            addDetailRow(layout, "Vehicle", device.vehicleName.isEmpty() ? "Not assigned" : device.vehicleName);
            if (!device.apiKey.isEmpty()) {
                addDetailRow(layout, "API Key", device.apiKey);
                TextView hint = new TextView(requireContext());
                hint.setText("Tap to copy API key");
                hint.setTextSize(11);
                hint.setTextColor(0xFF2563EB);
                hint.setTypeface(null, android.graphics.Typeface.BOLD);
                LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                hlp.bottomMargin = dpToPx(10);
                hint.setLayoutParams(hlp);
                // Copying is triggered by the hint line below the key, not by the value row
                // itself.
                hint.setOnClickListener(v -> onDeviceClick(this, device, v));
                layout.addView(hint);
            }
        }
        addDetailRow(layout, "Firmware", device.firmwareVersion.isEmpty() ? "N/A" : device.firmwareVersion);
        addDetailRow(layout, "Last Seen", device.lastSeen);
        // Notes are left out entirely when empty, unlike the other optional fields, which show
        // N/A.
        if (!device.notes.isEmpty()) addDetailRow(layout, "Notes", device.notes);

        new AlertDialog.Builder(requireContext())
                .setTitle("Device Details")
                .setView(layout)
                .setPositiveButton("Close", null)
                .setNeutralButton("Actions", (dialog, which) -> onDeviceDetailAction(this, device, dialog, which))
                .show();
    }

    /**
     * Every label uses a fixed 100dp width, so values start at the same horizontal offset on each
     * row of the detail dialog.
     */
    private void addDetailRow(LinearLayout parent, String label, String value) {
        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.bottomMargin = dpToPx(6);
        row.setLayoutParams(rlp);

        TextView lbl = new TextView(requireContext());
        lbl.setText(label);
        lbl.setTextSize(12);
        lbl.setTextColor(0xFF94A3B8);
        lbl.setWidth(dpToPx(100));
        row.addView(lbl);

        TextView val = new TextView(requireContext());
        val.setText(value);
        val.setTextSize(13);
        val.setTypeface(null, android.graphics.Typeface.BOLD);
        val.setTextColor(0xFF0F172A);
        row.addView(val);

        parent.addView(row);
    }

    // ── Device options dialog ────────────────────────────────────────
    private void showDeviceOptionsDialog(DeviceItem device) {
        // The GPS menu inserts "Connect GPS Device" at index 1, which shifts every later choice
        // down by one. The two switch blocks below must match their arrays index by index, or a
        // tap runs the wrong action.
        final boolean gps = isGpsDevice(device.type);
        final String[] options = gps
                ? new String[]{"View Details", "Connect GPS Device", "Send Command", "View Logs", "Test Connectivity", "Edit Device", "Delete Device"}
                : new String[]{"View Details", "Send Command", "View Logs", "Test Connectivity", "Edit Device", "Delete Device"};
        new AlertDialog.Builder(requireContext())
                .setTitle(device.name)
                .setItems(options, (dialog, which) -> {
                    if (gps) {
                        switch (which) {
                            case 0: showDeviceDetailDialog(device); break;
                            case 1: showConnectGpsDialog(device); break;
                            case 2: showCommandDialog(device); break;
                            case 3: showDeviceLogsDialog(device); break;
                            case 4: testConnectivity(device); break;
                            case 5: showEditDeviceDialog(device); break;
                            case 6: confirmDeleteDevice(device); break;
                        }
                    } else {
                        switch (which) {
                            case 0: showDeviceDetailDialog(device); break;
                            case 1: showCommandDialog(device); break;
                            case 2: showDeviceLogsDialog(device); break;
                            case 3: testConnectivity(device); break;
                            case 4: showEditDeviceDialog(device); break;
                            case 5: confirmDeleteDevice(device); break;
                        }
                    }
                })
                .show();
    }

    /** GPS / TRACKER type par "vehicle assign karein" ka UI dikhao */
    private boolean isGpsDevice(String type) {
        // A case-sensitive substring test: "GPS_TRACKER" and "TRACKER" match, but "gps_tracker"
        // does not. A null type returns false.
        return type != null && (type.contains("GPS") || type.contains("TRACKER"));
    }

    /** "Connect GPS Device" — exact steps jo ek phone/tracker app ko chahiye */
    private void showConnectGpsDialog(DeviceItem device) {
        // The content is wrapped in a ScrollView because the status banner, three code blocks and
        // hint text can exceed the dialog height on small screens.
        android.widget.ScrollView scroll = new android.widget.ScrollView(requireContext());
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dpToPx(20), dpToPx(12), dpToPx(20), dpToPx(8));
        scroll.addView(layout);

        // Vehicle assignment status
        if (device.vehicleId.isEmpty() || device.vehicleName.isEmpty()) {
            TextView warnView = new TextView(requireContext());
            warnView.setText("⚠️ Pehle is device ko ek vehicle assign karein (Edit Device). Iske bina tracker ka data map pe nahi dikhega.");
            warnView.setTextSize(12);
            warnView.setTextColor(0xFFB45309);
            warnView.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));
            GradientDrawable wbg = new GradientDrawable();
            wbg.setColor(0xFFFEF3C7); wbg.setCornerRadius(dpToPx(8));
            warnView.setBackground(wbg);
            layout.addView(warnView);
        } else {
            TextView okView = new TextView(requireContext());
            okView.setText("🚌 Assigned vehicle: " + device.vehicleName);
            okView.setTextSize(12); okView.setTextColor(0xFF059669);
            okView.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));
            GradientDrawable gbg = new GradientDrawable();
            gbg.setColor(0xFFDCFCE7); gbg.setCornerRadius(dpToPx(8));
            okView.setBackground(gbg);
            layout.addView(okView);
        }

        // Three numbered rows show the endpoint, the auth header and an example body. When the
        // device has no loaded key, the header row shows a {api_key} placeholder instead.
        addConnectRow(layout, "1. Server URL (HTTP POST)", "https://www.school-server.example/api/v1/gps");
        addConnectRow(layout, "2. Header (auth)", "X-Device-API-Key: " + (device.apiKey.isEmpty() ? "{api_key}" : device.apiKey));
        addConnectRow(layout, "3. JSON Body", "{\n  \"latitude\": 28.6139,\n  \"longitude\": 77.2090,\n  \"speed\": 35\n}");

        TextView hint = new TextView(requireContext());
        hint.setText("✅ Data bhejte hi device auto ONLINE ho jayega aur GPS map pe LIVE dikhega.\nURL end pe ?apiKey=KEY bhi chalega agar device header support na karti ho.\nvehicleId bhejne ki zaroorat nahi — vehicle already assigned hai.");
        hint.setTextSize(12); hint.setTextColor(0xFF2563EB);
        hint.setPadding(dpToPx(2), dpToPx(8), dpToPx(2), dpToPx(4));
        layout.addView(hint);

        new AlertDialog.Builder(requireContext())
                .setTitle("📡 Connect " + device.name)
                .setView(scroll)
                .setPositiveButton(device.apiKey.isEmpty() ? "Close" : "Copy API Key", (d, w) -> onConnectGpsCopyClicked(this, device, d, w))
                .setNegativeButton("Close", null)
                .show();
    }

    /**
     * Adds a bold caption above a monospace block on a dark background. The block's 10dp bottom
     * margin separates it from the next caption.
     */
    private void addConnectRow(LinearLayout parent, String label, String value) {
        TextView lbl = new TextView(requireContext());
        lbl.setText(label); lbl.setTextSize(12); lbl.setTypeface(null, android.graphics.Typeface.BOLD);
        lbl.setTextColor(0xFF0F172A);
        lbl.setPadding(dpToPx(2), dpToPx(8), dpToPx(2), dpToPx(2));
        parent.addView(lbl);

        TextView val = new TextView(requireContext());
        val.setText(value); val.setTextSize(12);
        val.setTypeface(android.graphics.Typeface.MONOSPACE);
        val.setTextColor(0xFF10B981);
        GradientDrawable vbg = new GradientDrawable();
        vbg.setColor(0xFF0F172A); vbg.setCornerRadius(dpToPx(8));
        val.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));
        val.setBackground(vbg);
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        vlp.bottomMargin = dpToPx(10);
        val.setLayoutParams(vlp);
        parent.addView(val);
    }

    /**
     * Any exception from the clipboard service becomes a "Copy failed" toast, so the calling click
     * handler never sees it.
     */
    private void copyToClipboard(String text) {
        try {
            android.content.ClipboardManager cm = (android.content.ClipboardManager) requireContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(android.content.ClipData.newPlainText("label", text));
            Toast.makeText(requireContext(), "Copied!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) { Toast.makeText(requireContext(), "Copy failed", Toast.LENGTH_SHORT).show(); }
    }

    // ── Add device ───────────────────────────────────────────────────
    private void showAddDeviceDialog() {
        // Builds the add form in code. On submit it requires a name, and a chosen vehicle for
        // GPS_TRACKER, then posts the trimmed fields. On success it shows any returned API key and
        // reloads the list.
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dpToPx(20), dpToPx(8), dpToPx(20), dpToPx(4));

        EditText nameInput = makeFormField("Device Name *");
        layout.addView(nameInput);

        layout.addView(makeLabel("Device Type *"));
        TextView typeBtn = new TextView(requireContext());
        typeBtn.setText(DEVICE_TYPE_LABELS[0]);
        typeBtn.setTextSize(13);
        typeBtn.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
        typeBtn.setBackgroundResource(R.drawable.input_bg);
        typeBtn.setClickable(true); typeBtn.setFocusable(true);
        LinearLayout.LayoutParams tbp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tbp.bottomMargin = dpToPx(10);
        typeBtn.setLayoutParams(tbp);
        // One-element arrays let the dialog lambdas record a selection while the captured
        // reference stays effectively final. Index 0 is the default type.
        final int[] selectedType = {0};
        typeBtn.setOnClickListener(v -> onDeviceTypePickerClicked(this, selectedType, typeBtn, v));
        layout.addView(typeBtn);

        EditText ipInput = makeFormField("IP Address");
        ipInput.setInputType(InputType.TYPE_CLASS_TEXT);
        layout.addView(ipInput);

        EditText modelInput = makeFormField("Model (optional)");
        layout.addView(modelInput);

        EditText serialInput = makeFormField("Serial Number (optional)");
        layout.addView(serialInput);

        EditText macInput = makeFormField("MAC Address (optional)");
        layout.addView(macInput);

        EditText locationInput = makeFormField("Location (e.g. Gate 1, Room 101)");
        layout.addView(locationInput);

        EditText firmwareInput = makeFormField("Firmware Version (optional)");
        layout.addView(firmwareInput);

        EditText notesInput = makeFormField("Notes (optional)");
        // Multi-line input with a two-line minimum height. The notes are still sent as a single
        // trimmed string.
        notesInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        notesInput.setMinLines(2);
        layout.addView(notesInput);

        // ── Vehicle assignment (GPS tracker ke liye zaroori) ──
        TextView vehicleTitle = makeLabel("Assign to Vehicle (GPS tracker)");
        layout.addView(vehicleTitle);
        // Holds the chosen vehicle's JSON object from vehicleList, or null when none is chosen.
        // showVehiclePicker writes into these arrays.
        final org.json.JSONObject[] selectedVehicle = {null};
        final String[] selectedVehicleLabel = {""};
        TextView vehicleBtn = new TextView(requireContext());
        vehicleBtn.setText("Select vehicle (optional)");
        vehicleBtn.setTextSize(13);
        vehicleBtn.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
        vehicleBtn.setBackgroundResource(R.drawable.input_bg);
        vehicleBtn.setClickable(true); vehicleBtn.setFocusable(true);
        vehicleBtn.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        vehicleBtn.setOnClickListener(v -> showVehiclePicker(vehicleBtn, selectedVehicle, selectedVehicleLabel));
        layout.addView(vehicleBtn);

        // Type picker jo GPS_TRACKER par vehicle UI dikhata hai
        typeBtn.setOnClickListener(other -> onAddDeviceTypePickerClicked(this, selectedType, typeBtn, vehicleTitle,
                vehicleBtn, selectedVehicle, selectedVehicleLabel, other));
        // initial state
        vehicleTitle.setVisibility(View.GONE);
        // Hidden at start because the default type, DEVICE_TYPES[0], is CAMERA.
        vehicleBtn.setVisibility(View.GONE);

        new AlertDialog.Builder(requireContext())
                .setTitle("Add New Device")
                .setView(layout)
                .setPositiveButton("Add Device", (d, w) -> {
                    String name = nameInput.getText().toString().trim();
                    if (name.isEmpty()) { Toast.makeText(requireContext(), "Device name is required", Toast.LENGTH_SHORT).show(); return; }
                    // Resolved from the picker index when the button is pressed, so the last type
                    // picked is the one sent.
                    String deviceType = DEVICE_TYPES[selectedType[0]];
                    boolean needsVehicle = "GPS_TRACKER".equals(deviceType);
                    // GPS_TRACKER cannot be added without a vehicle. For every other type the
                    // vehicle is optional and never selected, since its picker stays hidden.
                    if (needsVehicle && selectedVehicle[0] == null) {
                        Toast.makeText(requireContext(), "GPS tracker ke liye vehicle assign karein", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        org.json.JSONObject body = new org.json.JSONObject();
                        body.put("name", name);
                        body.put("type", deviceType);
                        body.put("ipAddress", ipInput.getText().toString().trim());
                        body.put("model", modelInput.getText().toString().trim());
                        body.put("serialNumber", serialInput.getText().toString().trim());
                        body.put("macAddress", macInput.getText().toString().trim());
                        body.put("location", locationInput.getText().toString().trim());
                        body.put("firmwareVersion", firmwareInput.getText().toString().trim());
                        body.put("notes", notesInput.getText().toString().trim());
                        // vehicleId is taken from the chosen vehicle JSON's "id". The other fields
                        // are sent as trimmed strings, which are empty when left blank.
                        if (selectedVehicle[0] != null) body.put("vehicleId", selectedVehicle[0].optString("id", ""));
                        ApiClient.post("/api/v1/devices", body, session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
                            @Override public void onSuccess(org.json.JSONObject json) {
                                if (!isAdded()) return;
                                // A 4xx reply reaches onSuccess too; it carries _statusCode and is a failure.
                                int sc = json.optInt("_statusCode", 200);
                                if (sc >= 300) { onError(json.optString("error", "HTTP " + sc)); return; }
                                requireActivity().runOnUiThread(() -> onDeviceAdded(json, name));
                            }
                            @Override public void onError(String error) {
                                if (!isAdded()) return;
                                requireActivity().runOnUiThread(() -> Toast.makeText(requireContext(), "Failed: " + error, Toast.LENGTH_SHORT).show());
                            }
                        });
                    } catch (Exception e) { Toast.makeText(requireContext(), "Error creating device", Toast.LENGTH_SHORT).show(); }
                })
                .setNegativeButton("Cancel", null)
                .show();

        // Starts fetching vehicles right after the dialog is shown, so the picker usually has data
        // by the time it is tapped. No callback is needed because showVehiclePicker reads
        // vehicleList directly.
        fetchVehicles(null); // pre-load vehicle list
    }

    // ── Vehicle assignment ───────────────────────────────────────────
    // Vehicle list fetch (optional callback runs after)
    private ArrayList<org.json.JSONObject> vehicleList = new ArrayList<>();
    /**
     * Replaces vehicleList with the server's "vehicles" array, skipping entries that are not
     * objects, then runs onDone on the UI thread. onDone also runs on error, so callers continue
     * with whatever list is already cached.
     */
    private void fetchVehicles(Runnable onDone) {
        ApiClient.get("/api/v1/vehicles", session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override public void onSuccess(org.json.JSONObject json) {
                if (!isAdded()) return;
                // Cleared only on a successful reply, so a failed fetch keeps the previous vehicle
                // list.
                vehicleList.clear();
                org.json.JSONArray arr = json.optJSONArray("vehicles");
                if (arr != null) for (int i = 0; i < arr.length(); i++) {
                    try { vehicleList.add(arr.getJSONObject(i)); } catch (Exception ignored) {}
                }
                if (onDone != null) requireActivity().runOnUiThread(onDone);
            }
            @Override public void onError(String error) { if (isAdded() && onDone != null) requireActivity().runOnUiThread(onDone); }
        });
    }
    /**
     * Tries vehicleNo, vehicleNumber and vehicle_no in that order, then falls back to "Vehicle "
     * plus the first eight characters of id. For example, id "a1b2c3d4e5" gives "Vehicle
     * a1b2c3d4", and number "B12" with routeName "North" gives "B12 (North)".
     */
    private String vehicleLabel(org.json.JSONObject v) {
        String no   = v.optString("vehicleNo", "");
        if (no.isEmpty()) no = v.optString("vehicleNumber", "");
        if (no.isEmpty()) no = v.optString("vehicle_no", "");
        // Math.min keeps substring within range when the id is shorter than eight characters; an
        // id of "7f3" gives "Vehicle 7f3".
        if (no.isEmpty()) no = "Vehicle " + v.optString("id", "").substring(0, Math.min(8, v.optString("id","").length()));
        String route = v.optString("routeName", "");
        return route.isEmpty() ? no : (no + " (" + route + ")");
    }
    /**
     * Writes the choice into the caller's one-element arrays and updates the button text, while
     * None clears both. With an empty vehicleList it only shows a toast, which happens when
     * fetchVehicles has not finished or found no vehicles.
     */
    private void showVehiclePicker(TextView vehicleBtn, org.json.JSONObject[] selectedVehicle, String[] selectedVehicleLabel) {
        if (vehicleList.isEmpty()) { Toast.makeText(requireContext(), "No vehicles found. Pehle Transport > Vehicles me vehicle add karein.", Toast.LENGTH_LONG).show(); return; }
        String[] labels = new String[vehicleList.size()];
        // labels is built index-aligned with vehicleList, so the tapped position maps straight
        // back to the matching vehicle object.
        for (int i = 0; i < vehicleList.size(); i++) labels[i] = vehicleLabel(vehicleList.get(i));
        new AlertDialog.Builder(requireContext())
                .setTitle("Assign to Vehicle")
                .setItems(labels, (dialog, which) -> onVehicleChosen(this, selectedVehicle, selectedVehicleLabel, labels, vehicleBtn, dialog, which))
                .setNeutralButton("None", (dialog, which) -> onDeviceOptionSelected(selectedVehicle, selectedVehicleLabel, vehicleBtn, dialog, which))
                .show();
    }

    /**
     * Pre-fills the editable fields from the device and sends them with PUT, identified by the
     * device id. Type, MAC address and firmware are not part of this form and are not sent.
     */
    private void showEditDeviceDialog(DeviceItem device) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dpToPx(20), dpToPx(8), dpToPx(20), dpToPx(4));

        EditText nameInput = makeFormField("Device Name"); nameInput.setText(device.name);
        layout.addView(nameInput);

        EditText ipInput = makeFormField("IP Address"); ipInput.setText(device.ipAddress);
        layout.addView(ipInput);

        EditText modelInput = makeFormField("Model"); modelInput.setText(device.model);
        layout.addView(modelInput);

        EditText serialInput = makeFormField("Serial Number"); serialInput.setText(device.serialNumber);
        layout.addView(serialInput);

        EditText locationInput = makeFormField("Location"); locationInput.setText(device.location);
        layout.addView(locationInput);

        EditText notesInput = makeFormField("Notes"); notesInput.setText(device.notes);
        layout.addView(notesInput);

        // ── Vehicle assignment (GPS tracker ke liye) ──
        TextView vehicleTitle = makeLabel("Assign to Vehicle (GPS tracker)");
        layout.addView(vehicleTitle);
        final org.json.JSONObject[] selectedVehicle = {null};
        // selectedVehicle starts null even when a vehicle is already assigned. vehicleId is
        // therefore included only if a vehicle is picked in this dialog, and choosing None also
        // leaves it out.
        final String[] selectedVehicleLabel = {device.vehicleName};
        TextView vehicleBtn = new TextView(requireContext());
        vehicleBtn.setText(device.vehicleName.isEmpty() ? "Select vehicle (optional)" : "🚌 " + device.vehicleName);
        vehicleBtn.setTextSize(13);
        vehicleBtn.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
        vehicleBtn.setBackgroundResource(R.drawable.input_bg);
        vehicleBtn.setClickable(true); vehicleBtn.setFocusable(true);
        vehicleBtn.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        vehicleBtn.setOnClickListener(v -> showVehiclePicker(vehicleBtn, selectedVehicle, selectedVehicleLabel));
        layout.addView(vehicleBtn);

        // Sirf GPS type device par dikhao
        boolean gps = isGpsDevice(device.type);
        vehicleTitle.setVisibility(gps ? View.VISIBLE : View.GONE);
        vehicleBtn.setVisibility(gps ? View.VISIBLE : View.GONE);

        new AlertDialog.Builder(requireContext())
                .setTitle("Edit Device")
                .setView(layout)
                .setPositiveButton("Save", (d, w) -> onEditSaveClicked(this, nameInput, device, ipInput, modelInput,
                        serialInput, locationInput, notesInput, selectedVehicle, d, w))
                .setNegativeButton("Cancel", null)
                .show();
    }

    // ── Delete device ────────────────────────────────────────────────
    private void confirmDeleteDevice(DeviceItem device) {
        // Asks for confirmation before deleting. The id travels in the query string of a DELETE on
        // the collection path, and success shows a toast and reloads the list.
        new AlertDialog.Builder(requireContext())
                .setTitle("Delete Device")
                .setMessage("Delete '" + device.name + "'?\n\nThis will remove all logs and commands history. This cannot be undone.")
                .setPositiveButton("Delete", (d, w) -> onDeleteConfirmed(this, device, d, w))
                .setNegativeButton("Cancel", null)
                .show();
    }

    // ── Send command ─────────────────────────────────────────────────
    private void showCommandDialog(DeviceItem device) {
        // Lets the user pick one of COMMANDS, defaulting to the first, and enter free-text
        // parameters. It then hands both to performSendCommand.
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dpToPx(20), dpToPx(8), dpToPx(20), dpToPx(4));

        TextView targetLabel = new TextView(requireContext());
        targetLabel.setText("Target: " + device.name + " (" + device.ipAddress + ")");
        targetLabel.setTextSize(12);
        targetLabel.setTextColor(0xFF2563EB);
        LinearLayout.LayoutParams tllp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tllp.bottomMargin = dpToPx(12);
        targetLabel.setLayoutParams(tllp);
        layout.addView(targetLabel);

        layout.addView(makeLabel("Command"));
        TextView cmdBtn = new TextView(requireContext());
        cmdBtn.setText(COMMANDS[0]);
        cmdBtn.setTextSize(13);
        cmdBtn.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
        cmdBtn.setBackgroundResource(R.drawable.input_bg);
        cmdBtn.setClickable(true); cmdBtn.setFocusable(true);
        cmdBtn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final int[] selectedCmd = {0};
        cmdBtn.setOnClickListener(v -> onCommandPickerClicked(this, selectedCmd, cmdBtn, v));
        layout.addView(cmdBtn);

        EditText paramsInput = makeFormField("Parameters (optional)");
        layout.addView(paramsInput);

        new AlertDialog.Builder(requireContext())
                .setTitle("Send Command")
                .setView(layout)
                .setPositiveButton("Send", (dialog, which) -> onSendCommandConfirmed(this, device, selectedCmd, paramsInput, dialog, which))
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Posts a body with action "command" to the per-device path. The reply's result.status,
     * defaulting to "done", and its optional message are shown, and the list reloads because a
     * command may change device status.
     */
    private void performSendCommand(DeviceItem device, String command, String params) {
        Toast.makeText(requireContext(), "Sending " + command + "...", Toast.LENGTH_SHORT).show();
        try {
            org.json.JSONObject body = new org.json.JSONObject();
            body.put("action", "command");
            body.put("command", command);
            body.put("params", params);
            body.put("deviceId", device.id);
            ApiClient.post("/api/v1/devices/" + device.id, body, session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
                @Override public void onSuccess(org.json.JSONObject json) {
                    if (!isAdded()) return;
                    // A 4xx reply reaches onSuccess too; it carries _statusCode and is a failure.
                    int sc = json.optInt("_statusCode", 200);
                    if (sc >= 300) { onError(json.optString("error", "HTTP " + sc)); return; }
                    requireActivity().runOnUiThread(() -> onCommandResult(command, device, json));
                }
                @Override public void onError(String error) {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> Toast.makeText(requireContext(), "Failed: " + error, Toast.LENGTH_SHORT).show());
                }
            });
        } catch (Exception e) { Toast.makeText(requireContext(), "Error", Toast.LENGTH_SHORT).show(); }
    }

    // ── Device logs ──────────────────────────────────────────────────
    private void showDeviceLogsDialog(DeviceItem device) {
        // The header uses the locally cached name, status and IP. The log lines come from the
        // reply, read from a top-level "logs" array or from "logs" inside a "device" object.
        Toast.makeText(requireContext(), "Loading logs...", Toast.LENGTH_SHORT).show();
        ApiClient.get("/api/v1/devices/x?deviceId=" + device.id, session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override public void onSuccess(org.json.JSONObject json) {
                if (!isAdded()) return;
                // A 4xx reply reaches onSuccess too; it carries _statusCode and is a failure.
                int sc = json.optInt("_statusCode", 200);
                if (sc >= 300) { onError(json.optString("error", "HTTP " + sc)); return; }
                requireActivity().runOnUiThread(() -> onLogsLoaded(device, json));
            }
            @Override public void onError(String error) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> onLogsFailed(error));
            }
        });
    }

    // ── Test connectivity ────────────────────────────────────────────
    private void testConnectivity(DeviceItem device) {
        // Sends the "ping" command to the same endpoint performSendCommand uses, with empty
        // params. It then maps result.status to a colored verdict dialog without reloading the
        // list.
        Toast.makeText(requireContext(), "Testing " + device.name + "...", Toast.LENGTH_SHORT).show();
        try {
            org.json.JSONObject body = new org.json.JSONObject();
            body.put("action", "command");
            body.put("command", "ping");
            body.put("params", "");
            body.put("deviceId", device.id);
            ApiClient.post("/api/v1/devices/" + device.id, body, session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
                @Override public void onSuccess(org.json.JSONObject json) {
                    if (!isAdded()) return;
                    // A 4xx reply reaches onSuccess too; it carries _statusCode and is a failure.
                    int sc = json.optInt("_statusCode", 200);
                    if (sc >= 300) { onError(json.optString("error", "HTTP " + sc)); return; }
                    requireActivity().runOnUiThread(() -> onPingResult(json, device));
                }
                @Override public void onError(String error) {
                    if (!isAdded()) return;
                    // Transport or server failures skip the status mapping and show the raw error
                    // text together with the device name and IP.
                    requireActivity().runOnUiThread(() -> onPingFailed(device, error));
                }
            });
        } catch (Exception e) { Toast.makeText(requireContext(), "Error", Toast.LENGTH_SHORT).show(); }
    }

    // ── Helpers ──────────────────────────────────────────────────────
    private String getDeviceIcon(String type) {
        // The first matching keyword wins, so the order of the checks decides ambiguous types.
        // "GPS_TRACKER" reaches the GPS branch, but a type containing both BUS and GPS gets the
        // TRANSPORT/BUS/VEHICLE icon. Null or unmatched types get the final fallback icon.
        if (type == null) return "\uD83D\uDCE6";
        String t = type.toUpperCase();
        if (t.contains("CAMERA") || t.contains("CCTV")) return "\uD83D\uDCF7";
        if (t.contains("TRANSPORT") || t.contains("BUS") || t.contains("VEHICLE")) return "\uD83D\uDE8C";
        if (t.contains("GPS") || t.contains("TRACKER")) return "\uD83D\uDCCD";
        if (t.contains("NETWORK") || t.contains("ROUTER") || t.contains("SWITCH")) return "\uD83D\uDCF6";
        if (t.contains("BIOMETRIC") || t.contains("FINGERPRINT")) return "\uD83D\uDD10";
        if (t.contains("SMART") || t.contains("BOARD")) return "\uD83D\uDDA5\uFE0F";
        if (t.contains("COMPUTER") || t.contains("PC") || t.contains("LAPTOP")) return "\uD83D\uDCBB";
        if (t.contains("PRINTER")) return "\uD83D\uDDA8\uFE0F";
        if (t.contains("PROJECTOR")) return "\uD83D\uDCFD\uFE0F";
        if (t.contains("SERVER")) return "\uD83D\uDDC4\uFE0F";
        if (t.contains("TABLET")) return "\uD83D\uDCF1";
        return "\uD83D\uDCE6";
    }

    /**
     * Follows the same keyword order as getDeviceIcon. Unmatched types are returned with the first
     * letter upper-cased and the rest lower-cased, so "OTHER" gives "Other" and "KIOSK" gives
     * "Kiosk".
     */
    private String getDeviceTypeLabel(String type) {
        if (type == null) return "Other";
        String t = type.toUpperCase();
        if (t.contains("CAMERA") || t.contains("CCTV")) return "Camera";
        if (t.contains("TRANSPORT") || t.contains("BUS") || t.contains("VEHICLE")) return "Transport";
        if (t.contains("GPS") || t.contains("TRACKER")) return "GPS Tracker";
        if (t.contains("NETWORK") || t.contains("ROUTER") || t.contains("SWITCH")) return "Network";
        if (t.contains("BIOMETRIC") || t.contains("FINGERPRINT")) return "Biometric";
        if (t.contains("SMART") || t.contains("BOARD")) return "Smart Board";
        if (t.contains("COMPUTER") || t.contains("PC")) return "Computer";
        if (t.contains("PRINTER")) return "Printer";
        if (t.contains("PROJECTOR")) return "Projector";
        if (t.contains("SERVER")) return "Server";
        if (t.contains("TABLET")) return "Tablet";
        return type.substring(0, 1).toUpperCase() + type.substring(1).toLowerCase();
    }

    /**
     * Only six type families get a tinted background. Everything else, including a "TRACKER" type
     * without GPS in its name, shares the neutral fill, while null gets a slightly darker grey.
     */
    private int getIconBgColor(String type) {
        if (type == null) return 0xFFE2E8F0;
        String t = type.toUpperCase();
        if (t.contains("CAMERA")) return 0xFFFEE2E2;
        if (t.contains("TRANSPORT") || t.contains("BUS")) return 0xFFFEF3C7;
        if (t.contains("GPS")) return 0xFFDCFCE7;
        if (t.contains("NETWORK")) return 0xFFE0E7FF;
        if (t.contains("BIOMETRIC")) return 0xFFFCE7F3;
        if (t.contains("SMART")) return 0xFFDBEAFE;
        return 0xFFF1F5F9;
    }

    /**
     * Builds a bold 12sp caption with a 6dp bottom margin. It is used above the custom picker rows
     * and the vehicle section.
     */
    private TextView makeLabel(String text) {
        TextView v = new TextView(requireContext());
        v.setText(text);
        v.setTextSize(12);
        v.setTextColor(0xFF0F172A);
        v.setTypeface(null, android.graphics.Typeface.BOLD);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dpToPx(6);
        v.setLayoutParams(lp);
        return v;
    }

    /**
     * Builds a full-width EditText with the given hint and a 10dp-by-14dp padding. Callers set the
     * input type or pre-filled text afterwards.
     */
    private EditText makeFormField(String hint) {
        EditText et = new EditText(requireContext());
        et.setHint(hint);
        et.setTextSize(13);
        et.setPadding(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));
        et.setBackgroundResource(R.drawable.input_bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dpToPx(8);
        et.setLayoutParams(lp);
        return et;
    }

    /**
     * Multiplies by screen density and truncates: 12dp at density 2.75 gives 33px, and 1dp at 1.5
     * gives 1px. It needs the fragment attached, since getResources requires a context.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    // ── Reply handlers shared by the inline callbacks and the callback classes the glue names ──

    /** A devices reply; the inline callback and LoadDevicesCallback both land here. */
    void onDevicesLoaded(JSONObject json) {
        loading.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        try {
            // Cleared on every successful reply, so a refresh replaces the
            // cached devices rather than appending to them. A reply without a
            // "devices" key leaves the list empty, and applyFilter then shows
            // the empty state.
            allDevices.clear();
            JSONArray devArray = null;
            if (json.has("devices")) devArray = json.getJSONArray("devices");
            if (devArray != null) {
                for (int i = 0; i < devArray.length(); i++) {
                    JSONObject d = devArray.getJSONObject(i);
                    // Every missing key falls back to a default, so the
                    // DeviceItem string fields are never null. The server key
                    // lastSeenAt becomes the lastSeen field, defaulting to
                    // "Never".
                    DeviceItem di = new DeviceItem(
                            d.optString("id", ""),
                            d.optString("name", "Unknown"),
                            d.optString("type", "OTHER"),
                            d.optString("status", "OFFLINE"),
                            d.optString("ipAddress", "N/A"),
                            d.optString("model", ""),
                            d.optString("serialNumber", ""),
                            d.optString("location", ""),
                            d.optString("lastSeenAt", "Never"),
                            d.optString("macAddress", ""),
                            d.optString("firmwareVersion", ""),
                            d.optString("notes", ""));
                    di.apiKey = d.optString("apiKey", "");
                    di.vehicleId = d.optString("vehicleId", "");
                    // The vehicle display name comes from vehicle_no, falling
                    // back to vehicle_number. When neither key is present,
                    // vehicleName stays empty and the GPS screens treat the
                    // device as unassigned.
                    String vNo = d.optString("vehicle_no", "");
                    if (vNo.isEmpty()) vNo = d.optString("vehicle_number", "");
                    di.vehicleName = vNo;
                    allDevices.add(di);
                }
            }
            applyFilter();
        } catch (Exception e) {
            // On a parse failure only the empty state is shown. applyFilter is
            // not called, so the list view stays hidden.
            emptyState.setVisibility(View.VISIBLE);
        }
    }

    void onDevicesLoadFailed() {
        loading.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        // An error does not clear allDevices. Data from an earlier load stays
        // in memory while the empty state is visible.
        emptyState.setVisibility(View.VISIBLE);
    }

    /** The "Device Added" dialog, which shows the new device's API key once. */
    void onDeviceAdded(org.json.JSONObject json, String name) {
        // Show API key if the server returned one
        String apiKey = json.optJSONObject("device") != null ? json.optJSONObject("device").optString("apiKey", "") : "";
        StringBuilder msg = new StringBuilder(name + " added!");
        if (!apiKey.isEmpty()) msg.append("\n\nAPI Key (device me configure karein):\n").append(apiKey);
        new AlertDialog.Builder(requireContext())
                .setTitle("Device Added")
                .setMessage(msg.toString())
                .setPositiveButton("Copy API Key", (dd, ww) -> { if (!apiKey.isEmpty()) copyToClipboard(apiKey); loadDevices(); })
                .setNegativeButton("OK", (dd, ww) -> loadDevices())
                .show();
    }

    void onDeviceUpdated() { Toast.makeText(requireContext(), "Updated!", Toast.LENGTH_SHORT).show(); loadDevices(); }

    void onDeviceDeleted(DeviceItem device) { Toast.makeText(requireContext(), device.name + " deleted", Toast.LENGTH_SHORT).show(); loadDevices(); }

    void onCommandResult(String command, DeviceItem device, org.json.JSONObject json) {
        StringBuilder msg = new StringBuilder();
        msg.append("Command: ").append(command);
        msg.append("\nDevice: ").append(device.name);
        // A missing or malformed result object is skipped, so the message then
        // shows only the command and device lines.
        if (json.has("result")) {
            try {
                org.json.JSONObject result = json.getJSONObject("result");
                msg.append("\nStatus: ").append(result.optString("status", "done"));
                if (result.has("message")) msg.append("\nMessage: ").append(result.optString("message"));
            } catch (Exception ignored) {}
        }
        new AlertDialog.Builder(requireContext())
                .setMessage(msg.toString())
                .setPositiveButton("OK", null)
                .show();
        loadDevices();
    }

    void onLogsLoaded(DeviceItem device, org.json.JSONObject json) {
        StringBuilder logText = new StringBuilder();
        logText.append("Device: ").append(device.name).append("\n");
        logText.append("Status: ").append(device.status).append("\n");
        logText.append("IP: ").append(device.ipAddress).append("\n");
        logText.append("━━━━━━━━━━━━━━━━━━━━\n");
        try {
            org.json.JSONArray logs = null;
            // A top-level "logs" key takes priority. The nested device.logs array is
            // read only when that key is absent.
            if (json.has("logs")) logs = json.getJSONArray("logs");
            else if (json.has("device")) {
                org.json.JSONObject dev = json.getJSONObject("device");
                if (dev.has("logs")) logs = dev.getJSONArray("logs");
            }
            if (logs != null && logs.length() > 0) {
                for (int i = 0; i < logs.length(); i++) {
                    org.json.JSONObject log = logs.getJSONObject(i);
                    // Each entry renders as "[LEVEL] message", with the level
                    // defaulting to INFO and the message to an empty string.
                    logText.append("[").append(log.optString("level", "INFO")).append("] ");
                    logText.append(log.optString("message", "")).append("\n");
                }
            } else {
                logText.append("No logs recorded yet.\nLogs will appear when commands are sent.");
            }
        } catch (Exception e) { logText.append("No logs available"); }
        // Show in a dialog
        TextView logView = new TextView(requireContext());
        logView.setText(logText.toString());
        logView.setTextSize(12);
        logView.setTypeface(android.graphics.Typeface.MONOSPACE);
        logView.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(12));
        logView.setBackgroundResource(R.drawable.input_bg);
        logView.setVerticalScrollBarEnabled(true);
        new AlertDialog.Builder(requireContext())
                .setTitle("Device Logs")
                .setView(logView)
                .setPositiveButton("Close", null)
                .show();
    }

    void onLogsFailed(String error) {
        new AlertDialog.Builder(requireContext())
                .setTitle("Device Logs")
                .setMessage("Failed to load logs: " + error)
                .setPositiveButton("Close", null)
                .show();
    }

    void onPingResult(org.json.JSONObject json, DeviceItem device) {
        String status = "unknown";
        try {
            if (json.has("result")) {
                org.json.JSONObject result = json.getJSONObject("result");
                status = result.optString("status", "unknown");
            }
        } catch (Exception ignored) {}
        String icon; int color;
        // The comparisons ignore case: "reachable", "online" and "ok" show green,
        // while "error" and "unreachable" show red.
        if ("reachable".equalsIgnoreCase(status) || "online".equalsIgnoreCase(status) || "ok".equalsIgnoreCase(status)) {
            icon = "Reachable \u2713"; color = COLOR_ONLINE;
        } else if ("error".equalsIgnoreCase(status) || "unreachable".equalsIgnoreCase(status)) {
            icon = "Unreachable \u2717"; color = COLOR_ERROR;
        } else {
            // Unrecognised statuses are shown with the first letter upper-cased,
            // in grey. For example, "timeout" becomes "Timeout", and with no
            // result the default "unknown" becomes "Unknown".
            icon = status.substring(0, 1).toUpperCase() + status.substring(1); color = COLOR_OFFLINE;
        }
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8));
        TextView statusView = new TextView(requireContext());
        statusView.setText(icon);
        statusView.setTextSize(20);
        statusView.setTypeface(null, android.graphics.Typeface.BOLD);
        statusView.setTextColor(color);
        statusView.setGravity(Gravity.CENTER);
        layout.addView(statusView);
        TextView detailView = new TextView(requireContext());
        detailView.setText("Device: " + device.name + "\nIP: " + device.ipAddress + "\nType: " + getDeviceTypeLabel(device.type));
        detailView.setTextSize(13);
        detailView.setTextColor(0xFF64748B);
        detailView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dlp.topMargin = dpToPx(8);
        detailView.setLayoutParams(dlp);
        layout.addView(detailView);
        new AlertDialog.Builder(requireContext())
                .setTitle("Connectivity Test")
                .setView(layout)
                .setPositiveButton("OK", null)
                .show();
    }

    void onPingFailed(DeviceItem device, String error) {
        new AlertDialog.Builder(requireContext())
                .setTitle("Connectivity Test")
                .setMessage("\u274C Connection failed\n\nDevice: " + device.name + "\nIP: " + device.ipAddress + "\nError: " + error)
                .setPositiveButton("OK", null)
                .show();
    }

    // ── Entry points (the inline listeners and the glue classes call these) ──

    static void refreshDeviceList(DevicesFragment f) { f.loadDevices(); }

    static void onAddDeviceClicked(DevicesFragment f, View v) { f.showAddDeviceDialog(); }

    static void onDeviceClick(DevicesFragment f, DeviceItem d, View v) { f.copyToClipboard(d.apiKey); }

    /** A category tab: set it before rebuilding, so the rebuilt row highlights it, then re-filter. */
    static void onDeviceIdClick(DevicesFragment f, String key, View v) {
        f.activeCategory = key;
        f.setupCategoryTabs();
        f.applyFilter();
    }

    static void onDeviceTypePickerClicked(DevicesFragment f, int[] sel, TextView typeBtn, View v) {
        new AlertDialog.Builder(f.requireContext())
                .setTitle("Select Device Type")
                .setItems(DEVICE_TYPE_LABELS, (dialog, which) -> onDeviceTypeChosen(sel, typeBtn, dialog, which))
                .show();
    }

    static void onDeviceTypeChosen(int[] sel, TextView typeBtn, DialogInterface d, int which) {
        sel[0] = which;
        typeBtn.setText(DEVICE_TYPE_LABELS[which]);
    }

    static void onAddDeviceTypePickerClicked(DevicesFragment f, int[] sel, TextView typeBtn, TextView vehicleTitle,
            TextView vehicleBtn, org.json.JSONObject[] selectedVehicle, String[] selectedVehicleLabel, View v) {
        new AlertDialog.Builder(f.requireContext())
                .setTitle("Select Device Type")
                .setItems(DEVICE_TYPE_LABELS, (di, i) -> onDeviceTypeChosen(sel, typeBtn, vehicleTitle, vehicleBtn,
                        selectedVehicle, selectedVehicleLabel, di, i)).show();
    }

    /** The add form's type pick: only a GPS tracker shows the vehicle picker; others clear it. */
    static void onDeviceTypeChosen(int[] sel, TextView typeBtn, TextView vehicleTitle, TextView vehicleBtn,
            org.json.JSONObject[] selectedVehicle, String[] selectedVehicleLabel, DialogInterface di, int i) {
        sel[0] = i;
        typeBtn.setText(DEVICE_TYPE_LABELS[i]);
        boolean gps = "GPS_TRACKER".equals(DEVICE_TYPES[i]);
        vehicleTitle.setVisibility(gps ? View.VISIBLE : View.GONE);
        vehicleBtn.setVisibility(gps ? View.VISIBLE : View.GONE);
        if (!gps) { selectedVehicle[0] = null; selectedVehicleLabel[0] = ""; }
    }

    static void onCommandPickerClicked(DevicesFragment f, int[] sel, TextView cmdBtn, View v) {
        new AlertDialog.Builder(f.requireContext())
                .setTitle("Select Command")
                .setItems(COMMANDS, (dialog, which) -> onCommandChosen(sel, cmdBtn, dialog, which))
                .show();
    }

    static void onCommandChosen(int[] sel, TextView cmdBtn, DialogInterface d, int which) {
        sel[0] = which;
        cmdBtn.setText(COMMANDS[which]);
    }

    static void onAddVehiclePickerClicked(DevicesFragment f, TextView btn, org.json.JSONObject[] sel, String[] label, View v) {
        f.showVehiclePicker(btn, sel, label);
    }

    static void onEditVehiclePickerClicked(DevicesFragment f, TextView btn, org.json.JSONObject[] sel, String[] label, View v) {
        f.showVehiclePicker(btn, sel, label);
    }

    static void onVehicleChosen(DevicesFragment f, org.json.JSONObject[] selectedVehicle, String[] selectedVehicleLabel,
            String[] labels, TextView vehicleBtn, DialogInterface d, int which) {
        selectedVehicle[0] = f.vehicleList.get(which);
        selectedVehicleLabel[0] = labels[which];
        vehicleBtn.setText("🚌 " + labels[which]);
    }

    static void onDeviceOptionSelected(org.json.JSONObject[] selectedVehicle, String[] selectedVehicleLabel,
            TextView vehicleBtn, DialogInterface d, int which) {
        selectedVehicle[0] = null; selectedVehicleLabel[0] = "";
        vehicleBtn.setText("Select vehicle (optional)");
    }

    static void onDeviceDetailAction(DevicesFragment f, DeviceItem d, DialogInterface dialog, int which) { f.showDeviceOptionsDialog(d); }

    static void onConnectGpsCopyClicked(DevicesFragment f, DeviceItem device, DialogInterface d, int w) {
        if (!device.apiKey.isEmpty()) f.copyToClipboard(device.apiKey);
    }

    static void onEditSaveClicked(DevicesFragment f, EditText nameInput, DeviceItem device, EditText ipInput, EditText modelInput,
            EditText serialInput, EditText locationInput, EditText notesInput, org.json.JSONObject[] selectedVehicle,
            DialogInterface d, int w) {
        String name = nameInput.getText().toString().trim();
        if (name.isEmpty()) { Toast.makeText(f.requireContext(), "Name is required", Toast.LENGTH_SHORT).show(); return; }
        try {
            org.json.JSONObject body = new org.json.JSONObject();
            // The PUT goes to the collection path, so the id in the body is what
            // identifies the device being updated.
            body.put("id", device.id);
            body.put("name", name);
            body.put("ipAddress", ipInput.getText().toString().trim());
            body.put("model", modelInput.getText().toString().trim());
            body.put("serialNumber", serialInput.getText().toString().trim());
            body.put("location", locationInput.getText().toString().trim());
            body.put("notes", notesInput.getText().toString().trim());
            if (selectedVehicle[0] != null) body.put("vehicleId", selectedVehicle[0].optString("id", ""));
            ApiClient.put("/api/v1/devices", body, f.session.getToken(), f.session.getTenantSlug(), new ApiClient.ApiCallback() {
                @Override public void onSuccess(org.json.JSONObject json) {
                    if (!f.isAdded()) return;
                    // A 4xx reply reaches onSuccess too; it carries _statusCode and is a failure.
                    int sc = json.optInt("_statusCode", 200);
                    if (sc >= 300) { onError(json.optString("error", "HTTP " + sc)); return; }
                    // Reloads after a successful save so the list and stat tiles
                    // reflect the server's stored values.
                    f.requireActivity().runOnUiThread(() -> f.onDeviceUpdated());
                }
                @Override public void onError(String error) {
                    if (!f.isAdded()) return;
                    f.requireActivity().runOnUiThread(() -> Toast.makeText(f.requireContext(), "Failed: " + error, Toast.LENGTH_SHORT).show());
                }
            });
        } catch (Exception e) { Toast.makeText(f.requireContext(), "Error", Toast.LENGTH_SHORT).show(); }
    }

    static void onDeleteConfirmed(DevicesFragment f, DeviceItem device, DialogInterface d, int w) {
        ApiClient.delete("/api/v1/devices?id=" + device.id, f.session.getToken(), f.session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override public void onSuccess(org.json.JSONObject json) {
                if (!f.isAdded()) return;
                // A 4xx reply reaches onSuccess too; it carries _statusCode and is a failure.
                int sc = json.optInt("_statusCode", 200);
                if (sc >= 300) { onError(json.optString("error", "HTTP " + sc)); return; }
                f.requireActivity().runOnUiThread(() -> f.onDeviceDeleted(device));
            }
            @Override public void onError(String error) {
                if (!f.isAdded()) return;
                f.requireActivity().runOnUiThread(() -> Toast.makeText(f.requireContext(), "Failed: " + error, Toast.LENGTH_SHORT).show());
            }
        });
    }

    static void onSendCommandConfirmed(DevicesFragment f, DeviceItem device, int[] sel, EditText params, DialogInterface dialog, int which) {
        // Reads the selection when Send is pressed, so the most recent pick from the
        // command list is used.
        String command = COMMANDS[sel[0]];
        String p = params.getText().toString().trim();
        f.performSendCommand(device, command, p);
    }

    /** For the callback classes: a reply with _statusCode 300 or more goes to cb.onError. */
    static boolean rejected(JSONObject json, ApiClient.ApiCallback cb) {
        int sc = json.optInt("_statusCode", 200);
        if (sc >= 300) cb.onError(json.optString("error", "HTTP " + sc));
        return sc >= 300;
    }

    // ── Nested callbacks the glue names (FragmentCallbackRunnable 5-8) ──

    /** Despite its name, the add-device result: the "Device Added" dialog with the API key. */
    static class DevicesLoadCallback implements ApiClient.ApiCallback {
        final DevicesFragment fragment;
        final String name;
        DevicesLoadCallback(DevicesFragment fragment, String name) { this.fragment = fragment; this.name = name; }
        @Override public void onSuccess(JSONObject json) {
            if (rejected(json, this) || !fragment.isAdded()) return;
            fragment.requireActivity().runOnUiThread(new FragmentCallbackRunnable(this, json, name, 5));
        }
        @Override public void onError(String error) { new AddDeviceCallback(fragment, name).onError(error); }
        static void handleResponse(DevicesLoadCallback cb, JSONObject json, String name) { cb.fragment.onDeviceAdded(json, name); }
    }

    /** Despite its name, a device's logs; its error half is DeviceLogsCallback. */
    static class DeviceUpdateCallback implements ApiClient.ApiCallback {
        final DevicesFragment fragment;
        final DeviceItem device;
        DeviceUpdateCallback(DevicesFragment fragment, DeviceItem device) { this.fragment = fragment; this.device = device; }
        @Override public void onSuccess(JSONObject json) {
            if (rejected(json, this) || !fragment.isAdded()) return;
            fragment.requireActivity().runOnUiThread(new FragmentCallbackRunnable(this, device, json, 6));
        }
        @Override public void onError(String error) { new DeviceLogsCallback(fragment, device).onError(error); }
        static void applyDeviceResponse(DeviceUpdateCallback cb, DeviceItem device, JSONObject json) { cb.fragment.onLogsLoaded(device, json); }
    }

    /** The connectivity test (a "ping" command). */
    static class DeviceActionCallback implements ApiClient.ApiCallback {
        final DevicesFragment fragment;
        final DeviceItem device;
        DeviceActionCallback(DevicesFragment fragment, DeviceItem device) { this.fragment = fragment; this.device = device; }
        @Override public void onSuccess(JSONObject json) {
            if (rejected(json, this) || !fragment.isAdded()) return;
            fragment.requireActivity().runOnUiThread(new FragmentCallbackRunnable(this, json, device, 7));
        }
        @Override public void onError(String error) {
            if (!fragment.isAdded()) return;
            fragment.requireActivity().runOnUiThread(new FragmentCallbackRunnable(this, device, error, 8));
        }
        static void handleDeviceSuccess(DeviceActionCallback cb, JSONObject json, DeviceItem device) { cb.fragment.onPingResult(json, device); }
        static void handleDeviceError(DeviceActionCallback cb, DeviceItem device, String error) { cb.fragment.onPingFailed(device, error); }
    }
}
