/*
 * Shows a four-tab transport screen (fleet, routes, student assignments and trips) that reads from
 * and writes to REST endpoints under /api/v1/transport. onViewCreated wires the views, creates one
 * adapter per tab over that tab's filtered list, builds the tab strip and calls loadAll, which
 * fires four GET requests whose callbacks parse JSON arrays into the all* lists. applyFilter is
 * the single render path: it attaches the active tab's adapter, refills that tab's filtered list
 * from its full list using the search query, rewrites the three shared summary counters and
 * toggles the empty view. The add button opens a form dialog chosen by the active tab, and each
 * successful POST or DELETE shows a toast and reruns loadAll. Row taps open detail dialogs built
 * in code, and deletes pass through a confirmation dialog first.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * Holds all screen state: a session that supplies the token and tenant slug sent with every
 * request, four pairs of full and filtered lists, the active tab key and the search query. Every
 * network callback in the class checks isAdded before it touches views.
 */
public class TransportFragment extends Fragment {

    /**
     * ARGB colours with full alpha; the badges use each one as text and stroke colour and again,
     * with the alpha byte replaced by 0x1A, as a faint fill.
     */
    private static final int COLOR_PRIMARY    = 0xFF2563EB;
    private static final int COLOR_AMBER      = 0xFFF59E0B;
    private static final int COLOR_VIOLET     = 0xFF7C3AED;
    private static final int COLOR_GREEN      = 0xFF22C55E;
    private static final int COLOR_RED        = 0xFFEF4444;
    private static final int COLOR_GRAY       = 0xFF94A3B8;
    private static final int COLOR_PURPLE     = 0xFF8B5CF6;

    /**
     * TAB_KEYS and TAB_LABELS are parallel arrays paired by index in setupTabs, and the keys are
     * the exact strings matched by the switch statements in applyFilter and showAddDialog, so
     * renaming a key means changing those cases too.
     */
    private static final String[] TAB_KEYS   = {"FLEET", "ROUTES", "STUDENTS", "TRIPS"};
    private static final String[] TAB_LABELS = {"🚌 Fleet", "🗺 Routes", "👨‍🎓 Students", "🕐 Trips"};
    /**
     * Pickers return an index into these arrays, index 0 is the preselected default (BUS,
     * MORNING), and the same index is read again to build the POST payload, so reordering changes
     * the defaults.
     */
    private static final String[] VEHICLE_TYPES = {"BUS", "VAN", "CAR", "AUTO"};
    private static final String[] TRIP_TYPES = {"MORNING", "EVENING"};

    private SessionManager session;
    /**
     * tvVehicles, tvRoutes and tvStudents are three generic header slots whose meaning changes per
     * tab; applyFilter rewrites all three on every call. etSearch is typed as TextView because
     * only addTextChangedListener is needed.
     */
    private TextView tvVehicles, tvRoutes, tvStudents, etSearch, tvEmptyMsg, fabAdd;
    private LinearLayout tabContainer, emptyView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    /**
     * activeTab starts at FLEET to match the vehicle adapter attached first in onViewCreated;
     * searchQuery is kept already trimmed and lowercased so the filters can compare it directly.
     */
    private String activeTab = "FLEET";
    private String searchQuery = "";

    // Data lists
    private ArrayList<VehicleItem> allVehicles = new ArrayList<>();
    /**
     * Each filtered list is the same instance passed to its adapter, so applyFilter clears and
     * refills it in place; assigning a new list to the field would leave the adapter showing the
     * old one.
     */
    private ArrayList<VehicleItem> filteredVehicles = new ArrayList<>();
    private ArrayList<RouteItem> allRoutes = new ArrayList<>();
    private ArrayList<RouteItem> filteredRoutes = new ArrayList<>();
    private ArrayList<StudentTransportItem> allStudents = new ArrayList<>();
    private ArrayList<StudentTransportItem> filteredStudents = new ArrayList<>();
    private ArrayList<TripItem> allTrips = new ArrayList<>();
    private ArrayList<TripItem> filteredTrips = new ArrayList<>();

    // Adapters
    private VehicleAdapter vehicleAdapter;
    private RouteAdapter routeAdapter;
    private StudentAdapter studentAdapter;
    private TripAdapter tripAdapter;

    // ========== Data Classes ==========

    public static class VehicleItem {
        /**
         * Filled from optString and optInt in loadVehicles, so the strings are non-null (missing
         * keys become "") and the filter and bind code can call toLowerCase and isEmpty on them
         * directly.
         */
        String id, vehicleNo, driverName, driverPhone, routeName;
        int capacity;
        boolean isActive;
        public VehicleItem(String id, String vehicleNo, String driverName, String driverPhone, int capacity, String routeName, boolean isActive) {
            this.id = id; this.vehicleNo = vehicleNo; this.driverName = driverName;
            this.driverPhone = driverPhone; this.capacity = capacity; this.routeName = routeName; this.isActive = isActive;
        }
    }

    public static class RouteItem {
        /**
         * routeStops is one comma-separated string as typed in the add form; it is displayed and
         * searched as-is and not split into separate stops.
         */
        String id, routeName, vehicleNumber, driverName, driverPhone, vehicleType, routeStops;
        int capacity;
        /**
         * Summed and averaged for the routes header and shown with %.0f, so a fare of 1500.5
         * displays as a whole number while the double keeps the fraction.
         */
        double farePerMonth;
        boolean isActive;
        public RouteItem(String id, String routeName, String vehicleNumber, String driverName, String driverPhone, String vehicleType, int capacity, double farePerMonth, String routeStops, boolean isActive) {
            this.id = id; this.routeName = routeName; this.vehicleNumber = vehicleNumber; this.driverName = driverName;
            this.driverPhone = driverPhone; this.vehicleType = vehicleType; this.capacity = capacity;
            this.farePerMonth = farePerMonth; this.routeStops = routeStops; this.isActive = isActive;
        }
    }

    public static class StudentTransportItem {
        /**
         * id is the _id of the record returned by the students endpoint and is what the remove
         * request sends; the assign form instead posts a separate studentId typed by the user.
         */
        String id, studentName, routeName, pickupPoint, dropPoint;
        double monthlyFee;
        boolean isActive;
        public StudentTransportItem(String id, String studentName, String routeName, String pickupPoint, String dropPoint, double monthlyFee, boolean isActive) {
            this.id = id; this.studentName = studentName; this.routeName = routeName;
            this.pickupPoint = pickupPoint; this.dropPoint = dropPoint; this.monthlyFee = monthlyFee; this.isActive = isActive;
        }
    }

    public static class TripItem {
        /**
         * status holds the tripStatus JSON field (default SCHEDULED); TripAdapter gives
         * IN_PROGRESS, COMPLETED and CANCELLED their own colour and label and shows any other
         * value raw in amber.
         */
        String id, routeName, driverName, tripType, startTime, endTime, status;
        /**
         * Shown together as "boarded / total"; both default to 0 when the keys are absent.
         */
        int totalStudents, boardedStudents;
        public TripItem(String id, String routeName, String driverName, String tripType, String startTime, String endTime, String status, int totalStudents, int boardedStudents) {
            this.id = id; this.routeName = routeName; this.driverName = driverName; this.tripType = tripType;
            this.startTime = startTime; this.endTime = endTime; this.status = status;
            this.totalStudents = totalStudents; this.boardedStudents = boardedStudents;
        }
    }

    // ========== Fragment Lifecycle ==========

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates fragment_transport; all lookups and wiring happen in onViewCreated, once
        // the view exists.
        return inflater.inflate(R.layout.fragment_transport, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before any load because every request reads the token and tenant slug from it.
        session = new SessionManager(requireContext());

        tvVehicles = view.findViewById(R.id.tvVehicles);
        tvRoutes = view.findViewById(R.id.tvRoutes);
        tvStudents = view.findViewById(R.id.tvStudents);
        tabContainer = view.findViewById(R.id.tabContainer);
        etSearch = view.findViewById(R.id.etSearch);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.emptyView);
        tvEmptyMsg = view.findViewById(R.id.tvEmptyMsg);
        progressBar = view.findViewById(R.id.progressBar);
        fabAdd = view.findViewById(R.id.fabAdd);

        // All four adapters are created once, up front; switching tabs only swaps which adapter
        // the RecyclerView holds.
        vehicleAdapter = new VehicleAdapter(filteredVehicles);
        routeAdapter = new RouteAdapter(filteredRoutes);
        studentAdapter = new StudentAdapter(filteredStudents);
        tripAdapter = new TripAdapter(filteredTrips);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The fleet adapter is attached first to match the initial activeTab; applyFilter attaches
        // the active adapter again on every call anyway.
        recyclerView.setAdapter(vehicleAdapter);

        fabAdd.setOnClickListener(v -> showAddDialog());

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is normalised once per keystroke, e.g. "  North " becomes "north", so
                // each item field only needs toLowerCase before contains; every change reruns
                // applyFilter on the active tab.
                searchQuery = s.toString().trim().toLowerCase();
                applyFilter();
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        // The tab strip is drawn before the requests go out; the lists stay empty and nothing is
        // filtered until a load callback, a keystroke or a tab click calls applyFilter.
        setupTabs();
        loadAll();
    }

    /**
     * The four requests are independent and may finish in any order; each success replaces its own
     * list and calls applyFilter, which redraws only the active tab, so arrival order does not
     * change the final screen.
     */
    private void loadAll() {
        loadVehicles();
        loadRoutes();
        loadStudents();
        loadTrips();
    }

    // ========== Tabs ==========

    private void setupTabs() {
        // Rebuilds the whole strip rather than restyling it, so after a click the active key gets
        // the primary fill with white text and every other tab returns to the light gray style.
        tabContainer.removeAllViews();
        for (int i = 0; i < TAB_KEYS.length; i++) {
            String key = TAB_KEYS[i];
            boolean active = key.equals(activeTab);
            TextView tab = new TextView(requireContext());
            ViewHelper.setTextWithStyle(tab, TAB_LABELS[i], 12f, null, android.graphics.Typeface.BOLD);
            android.graphics.drawable.GradientDrawable bg = ViewHelper.padWithDrawable(tab, dpToPx(14), dpToPx(8), dpToPx(14), dpToPx(8));
            bg.setCornerRadius(dpToPx(16));
            if (active) { bg.setColor(COLOR_PRIMARY); tab.setTextColor(Color.WHITE); }
            else { bg.setColor(0xFFF1F5F9); tab.setTextColor(0xFF64748B); }
            tab.setBackground(bg); tab.setClickable(true); tab.setFocusable(true);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = dpToPx(8);
            tab.setLayoutParams(lp);

            // key is a fresh local per iteration, so each listener switches to its own tab.
            tab.setOnClickListener(v -> onTabClick(key, v));
            tabContainer.addView(tab);
        }
    }
    /**
     * activeTab must be set before setupTabs, which styles from it, and before applyFilter, which
     * picks the adapter from it. The search query is kept across tab switches, so text typed on
     * one tab also filters the next.
     */
    private void onTabClick(String key, View v) { activeTab = key; setupTabs(); applyFilter(); }

    /**
     * Static forwarder that takes the fragment explicitly and calls its instance onTabClick.
     */
    static void onTabClick(TransportFragment f, String key, View v) { f.onTabClick(key, v); }

    // ========== Data Loading ==========

    private void loadVehicles() {
        // Only the vehicles request drives the progress bar: it is shown here and hidden on either
        // outcome of this request, regardless of the other three loads.
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.get("/api/v1/transport", session.getToken(), session.getTenantSlug(),
                new ApiClient.Callback() {
                    @Override public void onSuccess(String body) {
                        // If the fragment was detached before the response arrived, the callback
                        // returns without touching any view.
                        if (!isAdded()) return;
                        progressBar.setVisibility(View.GONE);
                        try {
                            // The body must be a top-level JSON array; if parsing fails, the
                            // constructor throws before clear(), so the previous list stays and
                            // the catch shows the exception message.
                            JSONArray arr = new JSONArray(body);
                            allVehicles.clear();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject v = arr.getJSONObject(i);
                                // opt* getters give "" or 0 for missing keys instead of throwing,
                                // and isActive defaults to true, so a sparse record still becomes
                                // a row.
                                allVehicles.add(new VehicleItem(v.optString("_id"), v.optString("vehicleNo"),
                                        v.optString("driverName"), v.optString("driverPhone"),
                                        v.optInt("capacity"), v.optString("routeName"), v.optBoolean("isActive", true)));
                            }
                            applyFilter();
                        } catch (Exception e) { UrlBuilder.showToast(TransportFragment.this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT); }
                    }
                    // The server's message m is not shown here; a fixed toast names which list
                    // failed.
                    @Override public void onError(String m) {
                        if (!isAdded()) return;
                        progressBar.setVisibility(View.GONE);
                        UrlBuilder.showToast(TransportFragment.this, "Failed to load vehicles", Toast.LENGTH_SHORT);
                    }
                });
    }

    private void loadRoutes() {
        // Unlike the vehicles load, this one leaves the progress bar alone. allRoutes also feeds
        // the assign-student and start-trip dialogs, which refuse to open while it is empty.
        ApiClient.get("/api/v1/transport/routes", session.getToken(), session.getTenantSlug(),
                new ApiClient.Callback() {
                    @Override public void onSuccess(String body) {
                        if (!isAdded()) return;
                        try {
                            JSONArray arr = new JSONArray(body);
                            allRoutes.clear();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject r = arr.getJSONObject(i);
                                // vehicleType falls back to "BUS" and farePerMonth to 0 when
                                // absent, so the badge colour and the fare totals always have a
                                // value.
                                allRoutes.add(new RouteItem(r.optString("_id"), r.optString("routeName"),
                                        r.optString("vehicleNumber"), r.optString("driverName"),
                                        r.optString("driverPhone"), r.optString("vehicleType", "BUS"),
                                        r.optInt("capacity"), r.optDouble("farePerMonth", 0),
                                        r.optString("routeStops"), r.optBoolean("isActive", true)));
                            }
                            applyFilter();
                        } catch (Exception e) { UrlBuilder.showToast(TransportFragment.this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT); }
                    }
                    @Override public void onError(String m) {
                        if (!isAdded()) return;
                        UrlBuilder.showToast(TransportFragment.this, "Failed to load routes", Toast.LENGTH_SHORT);
                    }
                });
    }

    private void loadStudents() {
        // Same parse-then-replace pattern as the other loads; a failure keeps whatever allStudents
        // held before.
        ApiClient.get("/api/v1/transport/students", session.getToken(), session.getTenantSlug(),
                new ApiClient.Callback() {
                    @Override public void onSuccess(String body) {
                        if (!isAdded()) return;
                        try {
                            JSONArray arr = new JSONArray(body);
                            allStudents.clear();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject s = arr.getJSONObject(i);
                                // monthlyFee defaults to 0 and isActive to true, so a record
                                // without them counts as active and adds nothing to the fee total.
                                allStudents.add(new StudentTransportItem(s.optString("_id"), s.optString("studentName"),
                                        s.optString("routeName"), s.optString("pickupPoint"),
                                        s.optString("dropPoint"), s.optDouble("monthlyFee", 0),
                                        s.optBoolean("isActive", true)));
                            }
                            applyFilter();
                        } catch (Exception e) { UrlBuilder.showToast(TransportFragment.this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT); }
                    }
                    @Override public void onError(String m) {
                        if (!isAdded()) return;
                        UrlBuilder.showToast(TransportFragment.this, "Failed to load students", Toast.LENGTH_SHORT);
                    }
                });
    }

    private void loadTrips() {
        ApiClient.get("/api/v1/transport/trips", session.getToken(), session.getTenantSlug(),
                new ApiClient.Callback() {
                    @Override public void onSuccess(String body) {
                        if (!isAdded()) return;
                        try {
                            JSONArray arr = new JSONArray(body);
                            allTrips.clear();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject t = arr.getJSONObject(i);
                                // tripType defaults to MORNING, and status reads the tripStatus
                                // key with SCHEDULED as the fallback, so such a trip is not
                                // counted as in progress in the header.
                                allTrips.add(new TripItem(t.optString("_id"), t.optString("routeName"),
                                        t.optString("driverName"), t.optString("tripType", "MORNING"),
                                        t.optString("startTime"), t.optString("endTime"),
                                        t.optString("tripStatus", "SCHEDULED"),
                                        t.optInt("totalStudents"), t.optInt("boardedStudents")));
                            }
                            applyFilter();
                        } catch (Exception e) { UrlBuilder.showToast(TransportFragment.this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT); }
                    }
                    @Override public void onError(String m) {
                        if (!isAdded()) return;
                        UrlBuilder.showToast(TransportFragment.this, "Failed to load trips", Toast.LENGTH_SHORT);
                    }
                });
    }

    // ========== Filtering ==========

    private void applyFilter() {
        // Both views are hidden first; the updateEmptyState call at the end of each case then
        // makes exactly one of them visible.
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        switch (activeTab) {
            case "FLEET":
                // The adapter is swapped on every call, so a tab click both changes the list type
                // and refreshes its contents.
                recyclerView.setAdapter(vehicleAdapter);
                filteredVehicles.clear();
                for (VehicleItem v : allVehicles) {
                    // A vehicle is dropped only when a query is set and none of vehicleNo,
                    // driverName, driverPhone or routeName contains it; e.g. query "north" keeps a
                    // vehicle whose routeName is "North Loop". An empty query keeps every item.
                    if (!searchQuery.isEmpty() && !v.vehicleNo.toLowerCase().contains(searchQuery)
                            && !v.driverName.toLowerCase().contains(searchQuery)
                            && !v.driverPhone.toLowerCase().contains(searchQuery)
                            && !v.routeName.toLowerCase().contains(searchQuery)) continue;
                    filteredVehicles.add(v);
                }
                vehicleAdapter.notifyDataSetChanged();

                // Header values come from allVehicles, not the filtered list, so they do not
                // change while searching. Example: capacities 40 and 20 with one inactive give
                // "2", "1" and "60 seats".
                int activeV = 0, totalSeats = 0;
                for (VehicleItem v : allVehicles) { if (v.isActive) activeV++; totalSeats += v.capacity; }
                tvVehicles.setText(String.valueOf(allVehicles.size()));
                tvRoutes.setText(String.valueOf(activeV));
                tvStudents.setText(totalSeats + " seats");

                // Pluralises by count: 1 gives "1 vehicle", any other count gives e.g. "3
                // vehicles".
                updateEmptyState(filteredVehicles.isEmpty(), filteredVehicles.size() + " vehicle" + (filteredVehicles.size() != 1 ? "s" : ""), "No vehicles found");
                break;

            case "ROUTES":
                recyclerView.setAdapter(routeAdapter);
                filteredRoutes.clear();
                for (RouteItem r : allRoutes) {
                    // Routes also match on vehicleType and routeStops, so typing "van" or a stop
                    // name finds them.
                    if (!searchQuery.isEmpty() && !r.routeName.toLowerCase().contains(searchQuery)
                            && !r.vehicleNumber.toLowerCase().contains(searchQuery)
                            && !r.driverName.toLowerCase().contains(searchQuery)
                            && !r.vehicleType.toLowerCase().contains(searchQuery)
                            && !r.routeStops.toLowerCase().contains(searchQuery)) continue;
                    filteredRoutes.add(r);
                }
                routeAdapter.notifyDataSetChanged();

                // Example: fares 1500, 2000 and 2500 show "₹6000" and "₹2000 avg". With no routes
                // the ternary gives 0 instead of 0.0/0, which in double arithmetic would be NaN
                // and print as "NaN".
                double totalFare = 0;
                for (RouteItem r : allRoutes) totalFare += r.farePerMonth;
                tvVehicles.setText(String.valueOf(allRoutes.size()));
                tvRoutes.setText("₹" + String.format("%.0f", totalFare));
                tvStudents.setText("₹" + String.format("%.0f", allRoutes.isEmpty() ? 0 : totalFare / allRoutes.size()) + " avg");

                updateEmptyState(filteredRoutes.isEmpty(), filteredRoutes.size() + " route" + (filteredRoutes.size() != 1 ? "s" : ""), "No routes found");
                break;

            case "STUDENTS":
                recyclerView.setAdapter(studentAdapter);
                filteredStudents.clear();
                for (StudentTransportItem s : allStudents) {
                    // Students match on name, route, pickup point or drop point.
                    if (!searchQuery.isEmpty() && !s.studentName.toLowerCase().contains(searchQuery)
                            && !s.routeName.toLowerCase().contains(searchQuery)
                            && !s.pickupPoint.toLowerCase().contains(searchQuery)
                            && !s.dropPoint.toLowerCase().contains(searchQuery)) continue;
                    filteredStudents.add(s);
                }
                studentAdapter.notifyDataSetChanged();

                // Only active mappings are counted, but the fee total includes inactive ones: fees
                // 800 and 1200 with one inactive show "1", "₹2000" and "2 total".
                int activeS = 0; double totalFeeS = 0;
                for (StudentTransportItem s : allStudents) { if (s.isActive) activeS++; totalFeeS += s.monthlyFee; }
                tvVehicles.setText(String.valueOf(activeS));
                tvRoutes.setText("₹" + String.format("%.0f", totalFeeS));
                tvStudents.setText(allStudents.size() + " total");

                updateEmptyState(filteredStudents.isEmpty(), filteredStudents.size() + " student" + (filteredStudents.size() != 1 ? "s" : ""), "No students assigned to transport");
                break;

            case "TRIPS":
                recyclerView.setAdapter(tripAdapter);
                filteredTrips.clear();
                for (TripItem t : allTrips) {
                    // Trips match on the raw tripType and status values, so "in_progress" with an
                    // underscore matches a running trip while the displayed text "in progress"
                    // does not.
                    if (!searchQuery.isEmpty() && !t.routeName.toLowerCase().contains(searchQuery)
                            && !t.driverName.toLowerCase().contains(searchQuery)
                            && !t.tripType.toLowerCase().contains(searchQuery)
                            && !t.status.toLowerCase().contains(searchQuery)) continue;
                    filteredTrips.add(t);
                }
                tripAdapter.notifyDataSetChanged();

                int activeT = 0;
                // Counts trips whose status equals IN_PROGRESS ignoring case; that count goes in
                // the middle slot and the third slot shows only the fixed word "active".
                for (TripItem t : allTrips) { if ("IN_PROGRESS".equalsIgnoreCase(t.status)) activeT++; }
                tvVehicles.setText(String.valueOf(allTrips.size()));
                tvRoutes.setText(String.valueOf(activeT));
                tvStudents.setText("active");

                updateEmptyState(filteredTrips.isEmpty(), filteredTrips.size() + " trip" + (filteredTrips.size() != 1 ? "s" : ""), "No trips recorded");
                break;
        }
    }

    /**
     * The message is written only on the empty path; when the list has items tvEmptyMsg keeps its
     * previous text inside the hidden empty view.
     */
    private void updateEmptyState(boolean empty, String text, String emptyMsg) {
        if (empty) { emptyView.setVisibility(View.VISIBLE); recyclerView.setVisibility(View.GONE); tvEmptyMsg.setText(emptyMsg); }
        else { emptyView.setVisibility(View.GONE); recyclerView.setVisibility(View.VISIBLE); }
    }

    // ========== FAB: Add Dialog (context-sensitive) ==========

    static void onAddRouteTypeChosen(int[] sel, TextView v, DialogInterface d, int w) { sel[0] = w; v.setText(VEHICLE_TYPES[w]); }
    /**
     * Lists VEHICLE_TYPES; the chosen index w goes through onAddRouteTypeChosen, which stores it
     * in sel[0] and shows the type name in tv. The one-element array lets the lambda update a
     * selection the enclosing dialog reads later.
     */
    private void onVehicleTypeClick(int[] sel, TextView tv, View v) {
        new AlertDialog.Builder(requireContext()).setTitle("Select Vehicle Type")
                .setItems(VEHICLE_TYPES, (d, w) -> onAddRouteTypeChosen(sel, tv, d, w)).show();
    }

    /**
     * Static forwarder that opens the add dialog for the given fragment.
     */
    static void onFabClick(TransportFragment f, View v) { f.showAddDialog(); }

    /**
     * Static forwarder to the vehicle-type picker.
     */
    static void openTypePicker(TransportFragment f, int[] sel, TextView tv, View v) { f.onVehicleTypeClick(sel, tv, v); }

    /**
     * Static forwarder to onTripTypeClick, which opens the TRIP_TYPES picker.
     */
    static void openSubtypePicker(TransportFragment f, int[] sel, TextView tv, View v) { f.onTripTypeClick(sel, tv, v); }

    /**
     * The form is chosen from activeTab at tap time, so the add button's meaning follows the
     * visible tab.
     */
    private void showAddDialog() {
        switch (activeTab) {
            case "FLEET": showAddVehicleDialog(); break;
            case "ROUTES": showAddRouteDialog(); break;
            case "STUDENTS": showAssignStudentDialog(); break;
            case "TRIPS": showStartTripDialog(); break;
        }
    }

    private void showAddVehicleDialog() {
        // The form is built entirely in code: a vertical LinearLayout of fields made by
        // makeFormField and used as the dialog's custom view.
        LinearLayout form = new LinearLayout(requireContext());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(dpToPx(20), dpToPx(8), dpToPx(20), dpToPx(4));

        EditText etVehicleNo = makeFormField("Vehicle No *"); form.addView(etVehicleNo);
        EditText etDriverName = makeFormField("Driver Name *"); form.addView(etDriverName);
        // The phone input type only picks the keyboard; the value is not checked for format.
        EditText etDriverPhone = makeFormField("Driver Phone *"); etDriverPhone.setInputType(android.text.InputType.TYPE_CLASS_PHONE); form.addView(etDriverPhone);
        EditText etSubDriverName = makeFormField("Sub Driver Name (optional)"); form.addView(etSubDriverName);
        EditText etSubDriverPhone = makeFormField("Sub Driver Phone (optional)"); etSubDriverPhone.setInputType(android.text.InputType.TYPE_CLASS_PHONE); form.addView(etSubDriverPhone);
        EditText etCapacity = makeFormField("Capacity (seats) *"); etCapacity.setInputType(android.text.InputType.TYPE_CLASS_NUMBER); form.addView(etCapacity);
        EditText etRouteName = makeFormField("Route Name (optional)"); form.addView(etRouteName);

        new AlertDialog.Builder(requireContext())
                .setTitle("Add New Vehicle")
                .setView(form)
                .setPositiveButton("Add Vehicle", (d, w) -> {
                    String no = ViewHelper.trimmedText(etVehicleNo);
                    String dn = ViewHelper.trimmedText(etDriverName);
                    String dp = ViewHelper.trimmedText(etDriverPhone);
                    String cap = ViewHelper.trimmedText(etCapacity);

                    // Checks run in order and stop at the first blank field with one toast and no
                    // request; vehicle number, driver name and capacity are the fields checked
                    // here.
                    if (no.isEmpty()) { UrlBuilder.showToast(TransportFragment.this, "Vehicle number is required", Toast.LENGTH_SHORT); return; }
                    if (dn.isEmpty()) { UrlBuilder.showToast(TransportFragment.this, "Driver name is required", Toast.LENGTH_SHORT); return; }
                    if (cap.isEmpty()) { UrlBuilder.showToast(TransportFragment.this, "Capacity is required", Toast.LENGTH_SHORT); return; }

                    try {
                        JSONObject payload = new JSONObject();
                        payload.put("vehicleNo", no);
                        payload.put("driverName", dn);
                        payload.put("driverPhone", dp);
                        // Optional fields are sent as "" when blank rather than left out of the
                        // payload.
                        payload.put("subDriverName", etSubDriverName.getText().toString().trim());
                        payload.put("subDriverPhone", etSubDriverPhone.getText().toString().trim());
                        // parseInt throws on a value beyond int range such as "99999999999"; the
                        // catch below then shows "Error adding vehicle" and no request is sent.
                        payload.put("capacity", Integer.parseInt(cap));
                        payload.put("routeName", etRouteName.getText().toString().trim());

                        // On success the code refetches every list instead of inserting the new
                        // vehicle locally, so the rows show what the server stored.
                        ApiClient.post("/api/v1/transport", payload, session.getToken(), session.getTenantSlug(),
                                new ApiClient.Callback() {
                                    @Override public void onSuccess(String body) {
                                        if (!isAdded()) return;
                                        // The toast and reload are posted through runOnUiThread
                                        // because both touch views.
                                        requireActivity().runOnUiThread(() -> {
                                            UrlBuilder.showToast(TransportFragment.this, "Vehicle added successfully", Toast.LENGTH_LONG);
                                            loadAll();
                                        });
                                    }
                                    @Override public void onError(String msg) {
                                        if (!isAdded()) return;
                                        // Here the server's message is shown directly as the toast
                                        // text.
                                        requireActivity().runOnUiThread(() -> UrlBuilder.showToast(TransportFragment.this, msg, Toast.LENGTH_SHORT));
                                    }
                                });
                    } catch (Exception e) { UrlBuilder.showToast(TransportFragment.this, "Error adding vehicle", Toast.LENGTH_SHORT); }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void showAddRouteDialog() {
        LinearLayout form = new LinearLayout(requireContext());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(dpToPx(20), dpToPx(8), dpToPx(20), dpToPx(4));

        EditText etRouteName = makeFormField("Route Name *"); form.addView(etRouteName);
        EditText etVehicleNo = makeFormField("Vehicle Number *"); form.addView(etVehicleNo);
        EditText etDriverName = makeFormField("Driver Name *"); form.addView(etDriverName);
        EditText etDriverPhone = makeFormField("Driver Phone *"); etDriverPhone.setInputType(android.text.InputType.TYPE_CLASS_PHONE); form.addView(etDriverPhone);
        EditText etSubDriverName = makeFormField("Sub Driver Name (optional)"); form.addView(etSubDriverName);
        EditText etSubDriverPhone = makeFormField("Sub Driver Phone (optional)"); etSubDriverPhone.setInputType(android.text.InputType.TYPE_CLASS_PHONE); form.addView(etSubDriverPhone);
        EditText etLicenseNo = makeFormField("Driver License No (optional)"); form.addView(etLicenseNo);

        form.addView(makeLabel("Vehicle Type"));
        TextView tvTypeSel = new TextView(requireContext());
        // The label starts at VEHICLE_TYPES[0] to match selectedType {0}, so submitting without
        // opening the picker posts "BUS".
        tvTypeSel.setText(VEHICLE_TYPES[0]);
        tvTypeSel.setTextSize(13f);
        tvTypeSel.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
        tvTypeSel.setBackgroundResource(R.drawable.input_bg);
        tvTypeSel.setClickable(true); tvTypeSel.setFocusable(true);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tlp.bottomMargin = dpToPx(10); tvTypeSel.setLayoutParams(tlp);
        // Mutable holder for the picked index; the click listener writes it and the submit lambda
        // reads it.
        final int[] selectedType = {0};
        tvTypeSel.setOnClickListener(v -> onVehicleTypeClick(selectedType, tvTypeSel, v));
        form.addView(tvTypeSel);

        EditText etCapacity = makeFormField("Capacity (seats) *"); etCapacity.setInputType(android.text.InputType.TYPE_CLASS_NUMBER); form.addView(etCapacity);
        // Decimal input is allowed for the fare; it is parsed with Double.parseDouble at submit
        // time.
        EditText etFare = makeFormField("Fare Per Month (₹) *"); etFare.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL); form.addView(etFare);
        EditText etStops = makeFormField("Route Stops (comma-separated)"); etStops.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE); etStops.setMinLines(2); etStops.setHint("Stop 1, Stop 2, Stop 3..."); form.addView(etStops);

        new AlertDialog.Builder(requireContext())
                .setTitle("Add New Route")
                .setView(form)
                .setPositiveButton("Add Route", (d, w) -> {
                    String rn = ViewHelper.trimmedText(etRouteName);
                    String vn = ViewHelper.trimmedText(etVehicleNo);
                    String dn = ViewHelper.trimmedText(etDriverName);
                    String cap = ViewHelper.trimmedText(etCapacity);
                    String fare = ViewHelper.trimmedText(etFare);

                    // Route name, driver name, capacity and fare are checked in that order; the
                    // first blank one stops the submit with its own toast.
                    if (rn.isEmpty()) { UrlBuilder.showToast(TransportFragment.this, "Route name is required", Toast.LENGTH_SHORT); return; }
                    if (dn.isEmpty()) { UrlBuilder.showToast(TransportFragment.this, "Driver name is required", Toast.LENGTH_SHORT); return; }
                    if (cap.isEmpty()) { UrlBuilder.showToast(TransportFragment.this, "Capacity is required", Toast.LENGTH_SHORT); return; }
                    if (fare.isEmpty()) { UrlBuilder.showToast(TransportFragment.this, "Fare is required", Toast.LENGTH_SHORT); return; }

                    try {
                        JSONObject payload = new JSONObject();
                        payload.put("routeName", rn);
                        payload.put("vehicleNumber", vn);
                        payload.put("driverName", dn);
                        payload.put("driverPhone", etDriverPhone.getText().toString().trim());
                        payload.put("driverLicenseNo", etLicenseNo.getText().toString().trim());
                        payload.put("subDriverName", etSubDriverName.getText().toString().trim());
                        payload.put("subDriverPhone", etSubDriverPhone.getText().toString().trim());
                        // The type comes from the picker index, not from the label text.
                        payload.put("vehicleType", VEHICLE_TYPES[selectedType[0]]);
                        payload.put("capacity", Integer.parseInt(cap));
                        // "1500.50" parses normally; input such as "." throws and ends in the
                        // "Error adding route" toast without a request.
                        payload.put("farePerMonth", Double.parseDouble(fare));
                        payload.put("routeStops", etStops.getText().toString().trim());

                        ApiClient.post("/api/v1/transport/routes", payload, session.getToken(), session.getTenantSlug(),
                                new ApiClient.Callback() {
                                    @Override public void onSuccess(String body) {
                                        if (!isAdded()) return;
                                        requireActivity().runOnUiThread(() -> {
                                            UrlBuilder.showToast(TransportFragment.this, "Route added successfully", Toast.LENGTH_LONG);
                                            loadAll();
                                        });
                                    }
                                    @Override public void onError(String msg) {
                                        if (!isAdded()) return;
                                        requireActivity().runOnUiThread(() -> UrlBuilder.showToast(TransportFragment.this, msg, Toast.LENGTH_SHORT));
                                    }
                                });
                    } catch (Exception e) { UrlBuilder.showToast(TransportFragment.this, "Error adding route", Toast.LENGTH_SHORT); }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void showAssignStudentDialog() {
        // Guard is required because the picker below shows rNames[0], which would throw on an
        // empty route list; the routes come from the last successful load.
        if (allRoutes.isEmpty()) { UrlBuilder.showToast(this, "No routes available. Add a route first.", Toast.LENGTH_SHORT); return; }

        LinearLayout form = new LinearLayout(requireContext());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(dpToPx(20), dpToPx(8), dpToPx(20), dpToPx(4));

        EditText etStudentId = makeFormField("Student ID *"); form.addView(etStudentId);

        form.addView(makeLabel("Select Route *"));
        String[] rNames = new String[allRoutes.size()];
        // Labels read like "North Loop (KA-01)"; a label's index equals its route's index in
        // allRoutes, which is how the confirm step finds the routeId.
        for (int i = 0; i < allRoutes.size(); i++) rNames[i] = allRoutes.get(i).routeName + " (" + allRoutes.get(i).vehicleNumber + ")";
        TextView tvRouteSel = new TextView(requireContext());
        tvRouteSel.setText(rNames[0]); tvRouteSel.setTextSize(13f);
        tvRouteSel.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
        tvRouteSel.setBackgroundResource(R.drawable.input_bg);
        tvRouteSel.setClickable(true); tvRouteSel.setFocusable(true);
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.bottomMargin = dpToPx(10); tvRouteSel.setLayoutParams(rlp);
        // Starts at 0 to match the label shown, so confirming without picking assigns the first
        // route.
        final int[] selectedRoute = {0};
        tvRouteSel.setOnClickListener(v -> onAssignRouteClick(rNames, selectedRoute, tvRouteSel, v));
        form.addView(tvRouteSel);

        EditText etPickup = makeFormField("Pickup Point *"); form.addView(etPickup);
        EditText etDrop = makeFormField("Drop Point *"); form.addView(etDrop);
        EditText etFee = makeFormField("Monthly Fee (₹) *"); etFee.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL); form.addView(etFee);

        // The positive button hands the fields and the selection holder to onAssignStudentConfirm,
        // which validates and posts.
        new AlertDialog.Builder(requireContext())
                .setTitle("Assign Student to Route")
                .setView(form)
                .setPositiveButton("Assign", (d, w) -> onAssignStudentConfirm(etStudentId, etPickup, etDrop, etFee, selectedRoute, d, w))
                .setNegativeButton("Cancel", null)
                .show();
    }
    /**
     * Static forwarder to the route picker of the assign dialog.
     */
    static void onAssignRouteClick(TransportFragment f, String[] rNames, int[] sel, TextView tv, View v) { f.onAssignRouteClick(rNames, sel, tv, v); }

    /**
     * Static forwarder to the assign confirmation handler.
     */
    static void onAssignStudentConfirm(TransportFragment f, EditText etSid, EditText etPp, EditText etDp, EditText etFee, int[] sel, DialogInterface d, int w) {
        f.onAssignStudentConfirm(etSid, etPp, etDp, etFee, sel, d, w);
    }

    /**
     * Static forwarder to the route picker of the start-trip dialog.
     */
    static void onStartTripRouteClick(TransportFragment f, String[] rNames, int[] sel, TextView tv, View v) { f.onStartTripRouteClick(rNames, sel, tv, v); }

    /**
     * Static forwarder to the start-trip confirmation handler.
     */
    static void onStartTripConfirm(TransportFragment f, EditText etExpected, int[] sel, int[] sel2, DialogInterface d, int w) {
        f.onStartTripConfirm(etExpected, sel, sel2, d, w);
    }

    /**
     * Shows the route labels as a list; a pick updates both the stored index and the visible
     * label.
     */
    private void onAssignRouteClick(String[] rNames, int[] sel, TextView tv, View v) {
        new AlertDialog.Builder(requireContext()).setTitle("Select Route")
                .setItems(rNames, (d, w) -> onAssignRouteChosen(sel, tv, rNames, d, w)).show();
    }
    /**
     * Stores the picked index w in sel[0] and shows names[w]; names and indices come from the same
     * rNames array.
     */
    private static void onAssignRouteChosen(int[] sel, TextView tv, String[] names, DialogInterface d, int w) {
        sel[0] = w; tv.setText(names[w]);
    }
    /**
     * Student ID, pickup, drop and fee must all be non-blank; the route needs no check because an
     * index is always selected.
     */
    private void onAssignStudentConfirm(EditText etSid, EditText etPp, EditText etDp, EditText etFee, int[] sel, DialogInterface d, int w) {
        String sid = ViewHelper.trimmedText(etSid), pp = ViewHelper.trimmedText(etPp), dp = ViewHelper.trimmedText(etDp), fee = ViewHelper.trimmedText(etFee);
        if (sid.isEmpty()) { UrlBuilder.showToast(this, "Student ID is required", Toast.LENGTH_SHORT); return; }
        if (pp.isEmpty()) { UrlBuilder.showToast(this, "Pickup point is required", Toast.LENGTH_SHORT); return; }
        if (dp.isEmpty()) { UrlBuilder.showToast(this, "Drop point is required", Toast.LENGTH_SHORT); return; }
        if (fee.isEmpty()) { UrlBuilder.showToast(this, "Monthly fee is required", Toast.LENGTH_SHORT); return; }
        try {
            // routeId is looked up in allRoutes by the stored index at confirm time; the fee is
            // sent as a double, so "750" becomes 750.0.
            JSONObject p = new JSONObject(); p.put("studentId", sid); p.put("routeId", allRoutes.get(sel[0]).id); p.put("pickupPoint", pp); p.put("dropPoint", dp); p.put("monthlyFee", Double.parseDouble(fee));
            ApiClient.post("/api/v1/transport/students", p, session.getToken(), session.getTenantSlug(), new ApiClient.Callback() {
                @Override public void onSuccess(String b) { if (!isAdded()) return; requireActivity().runOnUiThread(() -> { UrlBuilder.showToast(TransportFragment.this, "Student assigned to route", Toast.LENGTH_LONG); loadAll(); }); }
                @Override public void onError(String m) { if (!isAdded()) return; requireActivity().runOnUiThread(() -> UrlBuilder.showToast(TransportFragment.this, m, Toast.LENGTH_SHORT)); }
            });
        } catch (Exception e) { UrlBuilder.showToast(this, "Error assigning student", Toast.LENGTH_SHORT); }
    }

    /**
     * Same empty-routes guard as the assign dialog, for the same rNames[0] reason.
     */
    private void showStartTripDialog() {
        if (allRoutes.isEmpty()) { UrlBuilder.showToast(this, "No routes available. Add a route first.", Toast.LENGTH_SHORT); return; }

        LinearLayout form = new LinearLayout(requireContext());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(dpToPx(20), dpToPx(8), dpToPx(20), dpToPx(4));

        form.addView(makeLabel("Select Route *"));
        String[] rNames = new String[allRoutes.size()];
        for (int i = 0; i < allRoutes.size(); i++) rNames[i] = allRoutes.get(i).routeName + " (" + allRoutes.get(i).vehicleNumber + ")";
        TextView tvRouteSel = new TextView(requireContext());
        tvRouteSel.setText(rNames[0]); tvRouteSel.setTextSize(13f);
        tvRouteSel.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
        tvRouteSel.setBackgroundResource(R.drawable.input_bg);
        tvRouteSel.setClickable(true); tvRouteSel.setFocusable(true);
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.bottomMargin = dpToPx(10); tvRouteSel.setLayoutParams(rlp);
        final int[] selectedRoute = {0};
        tvRouteSel.setOnClickListener(v -> onStartTripRouteClick(rNames, selectedRoute, tvRouteSel, v));
        form.addView(tvRouteSel);

        form.addView(makeLabel("Trip Type"));
        TextView tvTripTypeSel = new TextView(requireContext());
        tvTripTypeSel.setText(TRIP_TYPES[0]); tvTripTypeSel.setTextSize(13f);
        tvTripTypeSel.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
        tvTripTypeSel.setBackgroundResource(R.drawable.input_bg);
        tvTripTypeSel.setClickable(true); tvTripTypeSel.setFocusable(true);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tlp.bottomMargin = dpToPx(10); tvTripTypeSel.setLayoutParams(tlp);
        // Starts at 0, so confirming without picking starts a MORNING trip.
        final int[] selectedTripType = {0};
        tvTripTypeSel.setOnClickListener(v -> onTripTypeClick(selectedTripType, tvTripTypeSel, v));
        form.addView(tvTripTypeSel);

        // Optional; left blank, the payload omits totalStudents entirely.
        EditText etExpected = makeFormField("Expected Students"); etExpected.setInputType(android.text.InputType.TYPE_CLASS_NUMBER); form.addView(etExpected);

        new AlertDialog.Builder(requireContext())
                .setTitle("Start New Trip")
                .setView(form)
                .setPositiveButton("Start Trip", (d, w) -> onStartTripConfirm(etExpected, selectedRoute, selectedTripType, d, w))
                .setNegativeButton("Cancel", null)
                .show();
    }
    private void onStartTripRouteClick(String[] rNames, int[] sel, TextView tv, View v) {
        new AlertDialog.Builder(requireContext()).setTitle("Select Route")
                .setItems(rNames, (d, w) -> onStartTripRouteChosen(sel, tv, rNames, d, w)).show();
    }
    private static void onStartTripRouteChosen(int[] sel, TextView tv, String[] names, DialogInterface d, int w) {
        sel[0] = w; tv.setText(names[w]);
    }
    static void onTripTypeChosen(int[] sel, TextView tv, DialogInterface d, int w) { sel[0] = w; tv.setText(TRIP_TYPES[w]); }
    private void onTripTypeClick(int[] sel, TextView tv, View v) {
        new AlertDialog.Builder(requireContext()).setTitle("Select Trip Type")
                .setItems(TRIP_TYPES, (d, w) -> onTripTypeChosen(sel, tv, d, w)).show();
    }
    /**
     * Nothing here is required: route and trip type always hold an index, and the expected count
     * is sent only when filled in.
     */
    private void onStartTripConfirm(EditText etExpected, int[] sel, int[] sel2, DialogInterface d, int w) {
        String expected = ViewHelper.trimmedText(etExpected);

        try {
            JSONObject p = new JSONObject();
            p.put("routeId", allRoutes.get(sel[0]).id);
            p.put("tripType", TRIP_TYPES[sel2[0]]);
            // Non-numeric or too-large input makes parseInt throw, which skips the request and
            // shows "Error starting trip".
            if (!expected.isEmpty()) p.put("totalStudents", Integer.parseInt(expected));

            ApiClient.post("/api/v1/transport/trips", p, session.getToken(), session.getTenantSlug(),
                    new ApiClient.Callback() {
                        @Override public void onSuccess(String body) {
                            if (!isAdded()) return;
                            requireActivity().runOnUiThread(() -> {
                                UrlBuilder.showToast(TransportFragment.this, "Trip started successfully", Toast.LENGTH_LONG);
                                loadAll();
                            });
                        }
                        @Override public void onError(String msg) {
                            if (!isAdded()) return;
                            requireActivity().runOnUiThread(() -> UrlBuilder.showToast(TransportFragment.this, msg, Toast.LENGTH_SHORT));
                        }
                    });
        } catch (Exception e) { UrlBuilder.showToast(this, "Error starting trip", Toast.LENGTH_SHORT); }
    }

    // ========== Detail Dialogs ==========

    private void showVehicleDetailDialog(VehicleItem v) {
        // Builds the detail view in code: icon, bold title, status pill, a 1dp divider and
        // label/value rows.
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8));

        TextView tvIcon = new TextView(requireContext());
        tvIcon.setText("🚌"); tvIcon.setTextSize(36f); tvIcon.setGravity(Gravity.CENTER);
        layout.addView(tvIcon);

        TextView tvTitleDet = new TextView(requireContext());
        ViewHelper.setTextWithStyle(tvTitleDet, v.vehicleNo, 18f, null, Typeface.BOLD);
        tvTitleDet.setGravity(Gravity.CENTER); tvTitleDet.setTextColor(0xFF0F172A);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tlp.topMargin = dpToPx(8); tvTitleDet.setLayoutParams(tlp);
        layout.addView(tvTitleDet);

        TextView tvStatus = new TextView(requireContext());
        String statusText = v.isActive ? "Active" : "Inactive";
        int statusColor = v.isActive ? COLOR_GREEN : COLOR_GRAY;
        ViewHelper.setTextWithStyle(tvStatus, statusText, 12f, null, Typeface.BOLD);
        tvStatus.setTextColor(statusColor); tvStatus.setGravity(Gravity.CENTER);
        GradientDrawable stBg = new GradientDrawable(); stBg.setCornerRadius(dpToPx(12));
        // Keeps the colour's RGB and swaps the alpha for 0x1A: COLOR_GREEN 0xFF22C55E becomes
        // 0x1A22C55E, a faint fill of the same hue edged by a solid 1dp stroke.
        stBg.setColor((statusColor & 0x00FFFFFF) | 0x1A000000); stBg.setStroke(dpToPx(1), statusColor);
        tvStatus.setBackground(stBg);
        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        slp.topMargin = dpToPx(6); slp.gravity = Gravity.CENTER; tvStatus.setLayoutParams(slp);
        layout.addView(tvStatus);

        View div = new View(requireContext());
        div.setBackgroundColor(0xFFE2E8F0);
        LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(1));
        dlp.topMargin = dpToPx(12); dlp.bottomMargin = dpToPx(12); div.setLayoutParams(dlp);
        layout.addView(div);

        addDetailRow(layout, "Driver", v.driverName);
        // Blank phone and route values are shown as "N/A" and "Unassigned" rather than as empty
        // rows.
        addDetailRow(layout, "Phone", v.driverPhone.isEmpty() ? "N/A" : v.driverPhone);
        addDetailRow(layout, "Capacity", v.capacity + " seats");
        addDetailRow(layout, "Route", v.routeName.isEmpty() ? "Unassigned" : v.routeName);

        new AlertDialog.Builder(requireContext())
                .setTitle("Vehicle Details")
                .setView(layout)
                .setPositiveButton("Close", null)
                .show();
    }

    private void showRouteDetailDialog(RouteItem r) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8));

        TextView tvTitleDet = new TextView(requireContext());
        // The route title carries a map emoji prefix; below it a pill shows the vehicle type in
        // the primary colour.
        tvTitleDet.setText("🗺 " + r.routeName);
        tvTitleDet.setTextSize(18f); tvTitleDet.setTypeface(null, Typeface.BOLD);
        tvTitleDet.setGravity(Gravity.CENTER); tvTitleDet.setTextColor(0xFF0F172A);
        layout.addView(tvTitleDet);

        TextView tvType = new TextView(requireContext());
        ViewHelper.setTextWithStyle(tvType, r.vehicleType, 12f, null, Typeface.BOLD);
        tvType.setTextColor(COLOR_PRIMARY); tvType.setGravity(Gravity.CENTER);
        GradientDrawable tBg = new GradientDrawable(); tBg.setCornerRadius(dpToPx(12));
        tBg.setColor((COLOR_PRIMARY & 0x00FFFFFF) | 0x1A000000); tBg.setStroke(dpToPx(1), COLOR_PRIMARY);
        tvType.setBackground(tBg);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tlp.topMargin = dpToPx(6); tlp.gravity = Gravity.CENTER; tvType.setLayoutParams(tlp);
        layout.addView(tvType);

        View div = new View(requireContext());
        div.setBackgroundColor(0xFFE2E8F0);
        LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(1));
        dlp.topMargin = dpToPx(12); dlp.bottomMargin = dpToPx(12); div.setLayoutParams(dlp);
        layout.addView(div);

        addDetailRow(layout, "Vehicle", r.vehicleNumber.isEmpty() ? "N/A" : r.vehicleNumber);
        addDetailRow(layout, "Driver", r.driverName);
        addDetailRow(layout, "Phone", r.driverPhone.isEmpty() ? "N/A" : r.driverPhone);
        addDetailRow(layout, "Capacity", r.capacity + " seats");
        addDetailRow(layout, "Fare", "₹" + String.format("%.0f", r.farePerMonth) + "/month");
        // The stops row is added only when stops were entered.
        if (!r.routeStops.isEmpty()) addDetailRow(layout, "Stops", r.routeStops);

        new AlertDialog.Builder(requireContext())
                .setTitle("Route Details")
                .setView(layout)
                .setPositiveButton("Close", null)
                .show();
    }

    private void showTripDetailDialog(TripItem t) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8));

        TextView tvTitleDet = new TextView(requireContext());
        ViewHelper.setTextWithStyle(tvTitleDet, "🕐 Trip Details", 18f, null, Typeface.BOLD);
        tvTitleDet.setGravity(Gravity.CENTER); tvTitleDet.setTextColor(0xFF0F172A);
        layout.addView(tvTitleDet);

        TextView tvTypeBadge = new TextView(requireContext());
        ViewHelper.setTextWithStyle(tvTypeBadge, t.tripType, 12f, null, Typeface.BOLD);
        // Only MORNING (any case) gets amber; EVENING and any other value get violet.
        int typeColor = "MORNING".equalsIgnoreCase(t.tripType) ? COLOR_AMBER : COLOR_VIOLET;
        tvTypeBadge.setTextColor(typeColor); tvTypeBadge.setGravity(Gravity.CENTER);
        GradientDrawable tBg = new GradientDrawable(); tBg.setCornerRadius(dpToPx(12));
        tBg.setColor((typeColor & 0x00FFFFFF) | 0x1A000000); tBg.setStroke(dpToPx(1), typeColor);
        tvTypeBadge.setBackground(tBg);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tlp.topMargin = dpToPx(6); tlp.gravity = Gravity.CENTER; tvTypeBadge.setLayoutParams(tlp);
        layout.addView(tvTypeBadge);

        View div = new View(requireContext());
        div.setBackgroundColor(0xFFE2E8F0);
        LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(1));
        dlp.topMargin = dpToPx(12); dlp.bottomMargin = dpToPx(12); div.setLayoutParams(dlp);
        layout.addView(div);

        addDetailRow(layout, "Route", t.routeName);
        addDetailRow(layout, "Driver", t.driverName);
        addDetailRow(layout, "Type", t.tripType);
        addDetailRow(layout, "Start", t.startTime.isEmpty() ? "N/A" : t.startTime);
        addDetailRow(layout, "End", t.endTime.isEmpty() ? "N/A" : t.endTime);
        addDetailRow(layout, "Status", t.status);
        // Shown as boarded over total, e.g. "12 / 30".
        addDetailRow(layout, "Students", t.boardedStudents + " / " + t.totalStudents);

        new AlertDialog.Builder(requireContext())
                .setTitle("Trip Details")
                .setView(layout)
                .setPositiveButton("Close", null)
                .show();
    }

    /**
     * Student detail has no status pill; its neutral Remove button opens the confirmation dialog
     * rather than deleting directly.
     */
    private void showStudentTransportDetail(StudentTransportItem st) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8));

        TextView tvTitleDet = new TextView(requireContext());
        tvTitleDet.setText("👨‍🎓 " + st.studentName);
        tvTitleDet.setTextSize(18f); tvTitleDet.setTypeface(null, Typeface.BOLD);
        tvTitleDet.setGravity(Gravity.CENTER); tvTitleDet.setTextColor(0xFF0F172A);
        layout.addView(tvTitleDet);

        View div = new View(requireContext());
        div.setBackgroundColor(0xFFE2E8F0);
        LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(1));
        dlp.topMargin = dpToPx(12); dlp.bottomMargin = dpToPx(12); div.setLayoutParams(dlp);
        layout.addView(div);

        addDetailRow(layout, "Route", st.routeName);
        addDetailRow(layout, "Pickup", st.pickupPoint);
        addDetailRow(layout, "Drop", st.dropPoint);
        addDetailRow(layout, "Fee", "₹" + String.format("%.0f", st.monthlyFee) + "/month");

        new AlertDialog.Builder(requireContext())
                .setTitle("Student Transport Details")
                .setView(layout)
                .setPositiveButton("Close", null)
                .setNeutralButton("Remove", (d, w) -> confirmDeleteStudentMapping(st))
                .show();
    }

    /**
     * The label column has a fixed 100dp width so values line up across rows; each row gets a 6dp
     * bottom margin.
     */
    private void addDetailRow(LinearLayout parent, String label, String value) {
        LinearLayout row = new LinearLayout(requireContext());
        LinearLayout.LayoutParams rlp = ViewHelper.orientAndMakeParams(row, LinearLayout.HORIZONTAL, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.bottomMargin = dpToPx(6); row.setLayoutParams(rlp);

        TextView tvLabel = new TextView(requireContext());
        ViewHelper.styleText(tvLabel, label, 12f, COLOR_GRAY);
        tvLabel.setWidth(dpToPx(100));
        row.addView(tvLabel);

        TextView tvValue = new TextView(requireContext());
        ViewHelper.styleText(tvValue, value, 13f, 0xFF0F172A);
        tvValue.setTypeface(null, Typeface.BOLD);
        row.addView(tvValue);

        parent.addView(row);
    }

    // ========== Confirm Delete Dialogs ==========

    private void confirmDeleteVehicle(VehicleItem v) {
        // The message repeats the vehicle number and driver so the user can tell which entry will
        // be removed.
        new AlertDialog.Builder(requireContext())
                .setTitle("Delete Vehicle")
                .setMessage("Delete '" + v.vehicleNo + "'?\n\nDriver: " + v.driverName + "\nThis cannot be undone.")
                .setPositiveButton("Delete", (d, w) -> onDeleteVehicleConfirm(v, d, w))
                .setNegativeButton("Cancel", null)
                .show();
    }
    private void onDeleteVehicleConfirm(VehicleItem v, DialogInterface d, int w) {
        // The item's id is appended to the query string as it is; on success all lists are
        // reloaded, so the removed row disappears once the server no longer returns it.
        ApiClient.delete("/api/v1/transport?id=" + v.id, session.getToken(), session.getTenantSlug(),
                new ApiClient.Callback() {
                    @Override public void onSuccess(String b) { if (!isAdded()) return; requireActivity().runOnUiThread(() -> { UrlBuilder.showToast(TransportFragment.this, "Vehicle deleted", Toast.LENGTH_LONG); loadAll(); }); }
                    @Override public void onError(String m) { if (!isAdded()) return; requireActivity().runOnUiThread(() -> UrlBuilder.showToast(TransportFragment.this, m, Toast.LENGTH_SHORT)); }
                });
    }

    private void confirmDeleteRoute(RouteItem r) {
        new AlertDialog.Builder(requireContext())
                .setTitle("Delete Route")
                .setMessage("Delete route '" + r.routeName + "'?\n\nDriver: " + r.driverName + "\nThis cannot be undone.")
                .setPositiveButton("Delete", (d, w) -> onDeleteRouteConfirm(r, d, w))
                .setNegativeButton("Cancel", null)
                .show();
    }
    private void onDeleteRouteConfirm(RouteItem r, DialogInterface d, int w) {
        // Same pattern as the vehicle delete, against the routes endpoint with the route's id.
        ApiClient.delete("/api/v1/transport/routes?id=" + r.id, session.getToken(), session.getTenantSlug(),
                new ApiClient.Callback() {
                    @Override public void onSuccess(String b) { if (!isAdded()) return; requireActivity().runOnUiThread(() -> { UrlBuilder.showToast(TransportFragment.this, "Route deleted", Toast.LENGTH_LONG); loadAll(); }); }
                    @Override public void onError(String m) { if (!isAdded()) return; requireActivity().runOnUiThread(() -> UrlBuilder.showToast(TransportFragment.this, m, Toast.LENGTH_SHORT)); }
                });
    }

    private void confirmDeleteStudentMapping(StudentTransportItem st) {
        new AlertDialog.Builder(requireContext())
                .setTitle("Remove Student")
                .setMessage("Remove '" + st.studentName + "' from transport?\n\nRoute: " + st.routeName + "\nThis cannot be undone.")
                .setPositiveButton("Remove", (d, w) -> onRemoveStudentConfirm(st, d, w))
                .setNegativeButton("Cancel", null)
                .show();
    }
    private void onRemoveStudentConfirm(StudentTransportItem st, DialogInterface d, int w) {
        // Sends the mapping record's id, the _id from the students load, not a student ID.
        ApiClient.delete("/api/v1/transport/students?id=" + st.id, session.getToken(), session.getTenantSlug(),
                new ApiClient.Callback() {
                    @Override public void onSuccess(String b) { if (!isAdded()) return; requireActivity().runOnUiThread(() -> { UrlBuilder.showToast(TransportFragment.this, "Student removed from transport", Toast.LENGTH_LONG); loadAll(); }); }
                    @Override public void onError(String m) { if (!isAdded()) return; requireActivity().runOnUiThread(() -> UrlBuilder.showToast(TransportFragment.this, m, Toast.LENGTH_SHORT)); }
                });
    }

    // ========== Helpers ==========

    private TextView makeLabel(String text) {
        // Bold 12sp section label with a 6dp gap below, used above the picker fields in the forms.
        TextView tv = new TextView(requireContext());
        ViewHelper.styleText(tv, text, 12f, 0xFF0F172A);
        LinearLayout.LayoutParams lp = ViewHelper.typefaceParams(tv, null, Typeface.BOLD, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dpToPx(6);
        tv.setLayoutParams(lp);
        return tv;
    }

    /**
     * The hint is the field's only label; the asterisks in hints are text only, and the dialogs'
     * own checks decide what is required.
     */
    private EditText makeFormField(String hint) {
        EditText et = new EditText(requireContext());
        et.setHint(hint); et.setTextSize(13f);
        et.setPadding(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));
        et.setBackgroundResource(R.drawable.input_bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dpToPx(8); et.setLayoutParams(lp);
        return et;
    }

    /**
     * Multiplies by screen density and truncates: 14dp at density 2.625 is 36.75, giving 36px.
     * Needs the fragment attached, since getResources does.
     */
    private int dpToPx(int dp) { return (int) (dp * getResources().getDisplayMetrics().density); }

    // ========== Adapters ==========

    // Bridges for the TransportFragment$2..$12 callbacks, which read ApiCallback's object shape.
    static ArrayList<VehicleItem> getVehicles(TransportFragment f) { return f.allVehicles; }
    /**
     * Like getVehicles, returns the live list, so a caller that changes it changes what
     * applyFilter filters.
     */
    static ArrayList<RouteItem> getRoutes(TransportFragment f) { return f.allRoutes; }
    static ArrayList<StudentTransportItem> getStudentTransport(TransportFragment f) { return f.allStudents; }
    static ArrayList<TripItem> getTrips(TransportFragment f) { return f.allTrips; }
    /**
     * Returns the same progress bar that only the vehicles load shows and hides.
     */
    static ProgressBar getLoadingVehicles(TransportFragment f) { return f.progressBar; }
    // There is no error text view; emptyView holds both the empty and the error state.
    static View getErrorText(TransportFragment f) { return f.emptyView; }
    /**
     * Reruns the full filter and render for the active tab.
     */
    static void updateUI(TransportFragment f) { f.applyFilter(); }
    /**
     * Refetches all four lists.
     */
    static void reloadData(TransportFragment f) { f.loadAll(); }

    /**
     * Inner, not static, so bind code can call fragment members such as dpToPx and
     * showVehicleDetailDialog.
     */
    public class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.VH> {
        ArrayList<VehicleItem> items;
        public VehicleAdapter(ArrayList<VehicleItem> items) { this.items = items; }
        @Override public VH onCreateViewHolder(@NonNull ViewGroup p, int vt) {
            View v = LayoutInflater.from(p.getContext()).inflate(R.layout.item_transport_vehicle, p, false);
            return new VH(v);
        }
        @Override public void onBindViewHolder(@NonNull VH h, int pos) {
            // items is the fragment's filteredVehicles, so positions follow the current search
            // result.
            VehicleItem v = items.get(pos);

            GradientDrawable dot = new GradientDrawable(); dot.setShape(GradientDrawable.OVAL); dot.setColor(0xFFFEF3C7);
            h.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            h.tvTitle.setText("🚌");

            h.tvTitle.setText(v.vehicleNo);
            // Subtitle reads "driver · phone", with "N/A" in place of a blank phone.
            ViewHelper.appendAndSetText(new StringBuilder().append(v.driverName).append(" \u00b7 "), v.driverPhone.isEmpty() ? "N/A" : v.driverPhone, h.tvSubtitle);
            h.tvDetail1.setText(v.capacity + " seats");
            h.tvDetail2.setText(v.routeName.isEmpty() ? "Unassigned" : v.routeName);

            // Active vehicles get a green pill and inactive ones a gray pill, with the same
            // faint-fill rule as the detail dialog.
            String badge = v.isActive ? "Active" : "Inactive";
            int bc = v.isActive ? COLOR_GREEN : COLOR_GRAY;
            h.tvBadge.setText(badge);
            GradientDrawable bg = new GradientDrawable(); bg.setCornerRadius(dpToPx(12));
            bg.setColor((bc & 0x00FFFFFF) | 0x1A000000); bg.setStroke(dpToPx(1), bc);
            h.tvBadge.setBackground(bg); h.tvBadge.setTextColor(bc);

            // Listeners are set again on every bind, capturing the item now at this position,
            // because holders are recycled across rows.
            h.btnDelete.setOnClickListener(view -> onDeleteClick(v, view));
            h.itemView.setOnClickListener(view -> onItemClick(v, view));
        }
        private void onItemClick(VehicleItem v, View view) { showVehicleDetailDialog(v); }
        private void onDeleteClick(VehicleItem v, View view) { confirmDeleteVehicle(v); }
        /**
         * Static forwarders to the adapter's private click handlers.
         */
        static void onItemClick(VehicleAdapter a, VehicleItem v, View view) { a.onItemClick(v, view); }
        static void onDeleteClick(VehicleAdapter a, VehicleItem v, View view) { a.onDeleteClick(v, view); }
        @Override public int getItemCount() { return items.size(); }
        /**
         * Looks up the row's child views once per holder so binding does not repeat findViewById.
         */
        public class VH extends RecyclerView.ViewHolder {
            TextView tvTitle, tvSubtitle, tvDetail1, tvDetail2, tvBadge;
            ImageButton btnDelete;
            public VH(View v) {
                super(v);
                tvTitle = v.findViewById(R.id.tvTitle); tvSubtitle = v.findViewById(R.id.tvSubtitle);
                tvDetail1 = v.findViewById(R.id.tvDetail1); tvDetail2 = v.findViewById(R.id.tvDetail2);
                tvBadge = v.findViewById(R.id.tvBadge); btnDelete = v.findViewById(R.id.btnDelete);
            }
        }
    }

    public class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.VH> {
        ArrayList<RouteItem> items;
        public RouteAdapter(ArrayList<RouteItem> items) { this.items = items; }
        @Override public VH onCreateViewHolder(@NonNull ViewGroup p, int vt) {
            View v = LayoutInflater.from(p.getContext()).inflate(R.layout.item_transport_route, p, false);
            return new VH(v);
        }
        @Override public void onBindViewHolder(@NonNull VH h, int pos) {
            RouteItem r = items.get(pos);
            h.tvTitle.setText(r.routeName);
            h.tvDriver.setText(r.driverName);
            h.tvDetail1.setText(r.vehicleType + " \u00b7 " + r.capacity + " seats");
            h.tvDetail2.setText(r.driverPhone.isEmpty() ? "N/A" : r.driverPhone);
            h.tvDetail3.setText("₹" + String.format("%.0f", r.farePerMonth) + "/mo");
            h.tvStops.setText(r.routeStops.isEmpty() ? "No stops defined" : r.routeStops);

            // Badge colour by type, ignoring case: BUS primary, VAN amber, CAR green, and anything
            // else, AUTO included, red.
            String vt = r.vehicleType;
            int bc;
            if ("BUS".equalsIgnoreCase(vt)) bc = COLOR_PRIMARY;
            else if ("VAN".equalsIgnoreCase(r.vehicleType)) bc = COLOR_AMBER;
            else if ("CAR".equalsIgnoreCase(r.vehicleType)) bc = COLOR_GREEN;
            else bc = COLOR_RED;
            h.tvBadge.setText(vt);
            GradientDrawable bg = new GradientDrawable(); bg.setCornerRadius(dpToPx(12));
            bg.setColor((bc & 0x00FFFFFF) | 0x1A000000); bg.setStroke(dpToPx(1), bc);
            h.tvBadge.setBackground(bg); h.tvBadge.setTextColor(bc);

            // Route rows open the detail dialog only; this row sets no delete button.
            h.itemView.setOnClickListener(v -> onItemClick(r, v));
        }
        private void onItemClick(RouteItem r, View v) { showRouteDetailDialog(r); }
        static void onRouteClick(RouteAdapter a, RouteItem r, View v) { a.onItemClick(r, v); }
        @Override public int getItemCount() { return items.size(); }
        public class VH extends RecyclerView.ViewHolder {
            TextView tvTitle, tvDriver, tvDetail1, tvDetail2, tvDetail3, tvStops, tvBadge;
            public VH(View v) {
                super(v);
                tvTitle = v.findViewById(R.id.tvTitle); tvDriver = v.findViewById(R.id.tvDriver);
                tvDetail1 = v.findViewById(R.id.tvDetail1); tvDetail2 = v.findViewById(R.id.tvDetail2);
                tvDetail3 = v.findViewById(R.id.tvDetail3); tvStops = v.findViewById(R.id.tvStops);
                tvBadge = v.findViewById(R.id.tvBadge);
            }
        }
    }

    public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.VH> {
        ArrayList<StudentTransportItem> items;
        public StudentAdapter(ArrayList<StudentTransportItem> items) { this.items = items; }
        @Override public VH onCreateViewHolder(@NonNull ViewGroup p, int vt) {
            View v = LayoutInflater.from(p.getContext()).inflate(R.layout.item_transport_student, p, false);
            return new VH(v);
        }
        @Override public void onBindViewHolder(@NonNull VH h, int pos) {
            StudentTransportItem st = items.get(pos);
            h.tvStudentName.setText(st.studentName);
            h.tvRoute.setText(st.routeName);
            ViewHelper.appendAndSetText(new StringBuilder("\u2191 "), st.pickupPoint, h.tvPickup);
            ViewHelper.appendAndSetText(new StringBuilder("\u2193 "), st.dropPoint, h.tvDrop);
            // Fee shown with no decimals, e.g. 1250.6 becomes "₹1251/mo".
            h.tvFee.setText(new StringBuilder().append("₹").append(String.format("%.0f", (double) st.monthlyFee)).append("/mo").toString());

            String badge = st.isActive ? "Active" : "Inactive";
            int bc = st.isActive ? COLOR_GREEN : COLOR_GRAY;
            h.tvStatus.setText(badge);
            GradientDrawable bg = new GradientDrawable(); bg.setCornerRadius(dpToPx(12));
            bg.setColor((bc & 0x00FFFFFF) | 0x1A000000); bg.setStroke(dpToPx(1), bc);
            h.tvStatus.setBackground(bg); h.tvStatus.setTextColor(bc);

            h.itemView.setOnClickListener(v -> onItemClick(st, v));
        }
        /**
         * Tapping a student row opens the detail dialog, whose Remove button leads to the delete
         * confirmation.
         */
        private void onItemClick(StudentTransportItem st, View v) { showStudentTransportDetail(st); }
        static void onStudentClick(StudentAdapter a, StudentTransportItem st, View v) { a.onItemClick(st, v); }
        @Override public int getItemCount() { return items.size(); }
        public class VH extends RecyclerView.ViewHolder {
            TextView tvStudentName, tvRoute, tvPickup, tvDrop, tvFee, tvStatus;
            public VH(View v) {
                super(v);
                tvStudentName = v.findViewById(R.id.tvStudentName); tvRoute = v.findViewById(R.id.tvRoute);
                tvPickup = v.findViewById(R.id.tvPickup); tvDrop = v.findViewById(R.id.tvDrop);
                tvFee = v.findViewById(R.id.tvFee); tvStatus = v.findViewById(R.id.tvStatus);
            }
        }
    }

    public class TripAdapter extends RecyclerView.Adapter<TripAdapter.VH> {
        ArrayList<TripItem> items;
        public TripAdapter(ArrayList<TripItem> items) { this.items = items; }
        @Override public VH onCreateViewHolder(@NonNull ViewGroup p, int vt) {
            View v = LayoutInflater.from(p.getContext()).inflate(R.layout.item_transport_trip, p, false);
            return new VH(v);
        }
        @Override public void onBindViewHolder(@NonNull VH h, int pos) {
            TripItem t = items.get(pos);
            h.tvRoute.setText(t.routeName);
            h.tvDriver.setText(t.driverName);

            // Only MORNING (any case) gets amber; every other trip type is violet.
            boolean isMorning = "MORNING".equalsIgnoreCase(t.tripType);
            int tc = isMorning ? COLOR_AMBER : COLOR_VIOLET;
            h.tvTripType.setText(t.tripType);
            GradientDrawable tBg = new GradientDrawable(); tBg.setCornerRadius(dpToPx(12));
            tBg.setColor((tc & 0x00FFFFFF) | 0x1A000000); tBg.setStroke(dpToPx(1), tc);
            h.tvTripType.setBackground(tBg); h.tvTripType.setTextColor(tc);

            // With both times it shows "start → end", with only a start it shows the start, and
            // otherwise, including when only the end is set, it shows "Not started".
            String time = "";
            if (!t.startTime.isEmpty() && !t.endTime.isEmpty()) time = t.startTime + " \u2192 " + t.endTime;
            else if (!t.startTime.isEmpty()) time = t.startTime;
            else time = "Not started";
            h.tvTime.setText(time);
            h.tvStudents.setText(t.boardedStudents + "/" + t.totalStudents + " students");

            String statusText = t.status;
            int sc = COLOR_AMBER;
            // Known statuses get readable labels and their own colours; anything else, such as the
            // default SCHEDULED, keeps its raw text with the initial amber.
            if ("IN_PROGRESS".equalsIgnoreCase(t.status)) { sc = COLOR_GREEN; statusText = "In Progress"; }
            else if ("COMPLETED".equalsIgnoreCase(t.status)) { sc = COLOR_GRAY; statusText = "Completed"; }
            else if ("CANCELLED".equalsIgnoreCase(t.status)) { sc = COLOR_RED; statusText = "Cancelled"; }
            h.tvStatus.setText(statusText);
            GradientDrawable sBg = new GradientDrawable(); sBg.setCornerRadius(dpToPx(12));
            sBg.setColor((sc & 0x00FFFFFF) | 0x1A000000); sBg.setStroke(dpToPx(1), sc);
            h.tvStatus.setBackground(sBg); h.tvStatus.setTextColor(sc);

            // Trip rows have no delete action; a tap only opens the detail dialog.
            h.itemView.setOnClickListener(v -> onItemClick(t, v));
        }
        private void onItemClick(TripItem t, View v) { showTripDetailDialog(t); }
        /**
         * Static forwarder to the trip row click handler.
         */
        static void onTripClick(TripAdapter a, TripItem t, View v) { a.onItemClick(t, v); }
        @Override public int getItemCount() { return items.size(); }
        public class VH extends RecyclerView.ViewHolder {
            TextView tvRoute, tvDriver, tvTripType, tvTime, tvStudents, tvStatus;
            public VH(View v) {
                super(v);
                tvRoute = v.findViewById(R.id.tvRoute); tvDriver = v.findViewById(R.id.tvDriver);
                tvTripType = v.findViewById(R.id.tvTripType); tvTime = v.findViewById(R.id.tvTime);
                tvStudents = v.findViewById(R.id.tvStudents); tvStatus = v.findViewById(R.id.tvStatus);
            }
        }
    }
}
