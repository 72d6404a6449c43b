/*
 * Drives the library and transport screens for the admin, librarian and transport manager roles on
 * a phone-sized screen. Many tests first build data by calling the backend HTTP API directly
 * through call(), either with the signed-in session's token and tenant slug or with a registered
 * device's key, so that the screens then load it like any stored data. Loads can finish later than
 * a tap, so see, toastIs and stat poll with settle, up to 100 rounds, before they assert. toastIs
 * clears recorded toasts so that each check waits for a fresh one. The view helpers search the
 * tree depth-first; exact skips hidden subtrees and demands an exact text match, and press adds
 * the need for a clickable view.
 */
package com.pelritia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Library and transport: librarian, transport manager and the school admin's screens. */
// A phone-sized screen, so a list shows more than one row.
@Config(qualifiers = "w411dp-h891dp")
public class LibraryTransportJobsTest extends AppTest {

    /**
     * Runs the admin library flow: catalogue add, search, details, issue and return, a
     * reservation, and a delete. After the return, the remaining book is back to 2 available
     * copies.
     */
    @Test
    public void libraryCatalogueIssueReturnAndReservations() throws Exception {
        signIn("School Admin", "admin@greenfield.school", "Admin@12345");
        tap("Library");
        addBook("Wings of Fire", "A. P. J. Abdul Kalam", "2");
        addBook("Godan", "Premchand", "1");
        see("Wings of Fire", "2/2 available", "1/1 available");
        // The search is matched case-insensitively, since "god" finds Godan.
        type("Search", "god");
        settle();
        see("Godan"); assertFalse(shows("Wings of Fire"));
        type("Search", "");
        settle();
        tap("Wings of Fire");
        see("Book Details", "A. P. J. Abdul Kalam");
        press("Close");

        tap("Issues");
        press("+");
        type("Student ID", "ADM-001");
        // The due-date field has no label of its own, so it is found by its sample date hint.
        type("2026-08-15", "2030-01-01");
        press("Issue");
        toastIs("Book issued!");
        see("Asha Rao", "ISSUED");
        // The first press hits the row's Return button. The second hits the confirm dialog's
        // button, which has the same text.
        press("Return");
        press("Return");
        toastIs("Book returned!");
        see("RETURNED"); assertFalse(shows("ISSUED"));

        tap("Reservations");
        press("+");
        type("Student ID", "s1");
        press("Reserve");
        toastIs("Reservation created!");
        press("Fulfill");
        toastIs("Reservation fulfilled!");
        assertEquals("FULFILLED", records("reservations").get(0).getString("status"));

        tap("Catalog");
        rowButton("Godan", R.id.btnDelete);
        press("Delete");
        toastIs("Book deleted");
        assertFalse(shows("Godan"));
        assertEquals(1, records("books").size());
        assertEquals(2, records("books").get(0).getInt("availableCopies"));
    }

    /**
     * The route fares add to 1200 + 800 = 2000. For trips, the first start uses the picker
     * defaults: the first route and MORNING. The second picks South Loop and EVENING. Only the
     * North Loop trip counts a student, because only that route has one assigned.
     */
    @Test
    public void transportFleetRoutesStudentsAndTrips() throws Exception {
        signIn("School Admin", "admin@greenfield.school", "Admin@12345");
        tap("Transport");
        addVehicle("MH12 AB 1234", "Ramesh");
        addVehicle("MH12 CD 5678", "Suresh");
        see("MH12 AB 1234", "MH12 CD 5678");

        tap("Routes");
        addRoute("North Loop", "MH12 AB 1234", "1200");
        addRoute("South Loop", "MH12 CD 5678", "800");
        see("North Loop", "South Loop", "₹2000");

        tap("Students");
        press("+");
        type("Student ID", "ADM-001");
        type("Pickup Point", "Gate 2");
        type("Drop Point", "School");
        type("Monthly Fee", "900");
        press("Assign");
        toastIs("Student assigned to route");
        see("Asha Rao", "Gate 2");

        tap("Trips");
        press("+");
        press("Start Trip");
        press("+");
        // The route picker's text starts with the route name and an opening bracket.
        tap("North Loop (");
        pick("South Loop");
        tap("MORNING");
        pick("EVENING");
        press("Start Trip");
        see("North Loop", "South Loop", "EVENING", "In Progress");
        assertEquals("North Loop", records("trips").get(0).getString("routeName"));
        assertEquals(1, records("trips").get(0).getInt("totalStudents"));

        tap("Students");
        tap("Asha Rao");
        press("Remove");
        press("Remove");
        toastIs("Student removed from transport");
        see("No students assigned to transport");
        assertTrue(records("routeStudents").isEmpty());

        tap("Fleet");
        rowButton("MH12 CD 5678", R.id.btnDelete);
        press("Delete");
        toastIs("Vehicle deleted");
        assertFalse(shows("MH12 CD 5678"));
        assertEquals(1, records("vehicles").size());
    }

    /**
     * stockLibrary adds three loans and this test adds three returned ones, six in all. The
     * dashboard lists the latest five, so the first loan drops off. Wings of Fire has 2 copies,
     * both out, and Godan has 1 copy, returned, so 1 is available and 2 are issued. The one
     * past-due open loan makes Overdue 1.
     */
    @Test
    public void librarianDashboardCountsBooksIssuesAndOverdue() throws Exception {
        signIn("Librarian", "librarian@greenfield.school", "Librarian@12345");
        stockLibrary();
        for (int i = 1; i <= 3; i++) records("issues").add(new JSONObject().put("id", "r" + i).put("bookTitle", "Godan").put("borrowerName", "Reader " + i).put("status", "RETURNED"));
        pull();
        see("Reader 3");
        assertFalse("six issues: the oldest is not among the latest five", shows("Asha Rao"));
        assertEquals("2", stat("Books"));
        assertEquals("1", stat("Available"));
        assertEquals("2", stat("Issued"));
        assertEquals("1", stat("Overdue"));
        see("Ravi Kumar", "Wings of Fire");
        tap("Add, issue, reserve");
        assertEquals("Library", title());
        see("Godan");
    }

    @Test
    public void librarianBooksListShowsCopiesLeft() throws Exception {
        signIn("Librarian", "librarian@greenfield.school", "Librarian@12345");
        stockLibrary();
        tab("Books");
        see("Books Catalog", "Wings of Fire", "Premchand");
        // Same copy counts as on the dashboard: both copies of the first book are out, and the
        // single copy of the second is back.
        see("Available: 0 / 2", "Available: 1 / 1");
    }

    @Test
    public void librarianIssuesListShowsReturnedAndFines() throws Exception {
        signIn("Librarian", "librarian@greenfield.school", "Librarian@12345");
        stockLibrary();
        tab("Issues");
        see("Book Issues", "Returned", "RETURNED");
        // Loans record today as the issue date, while the due date comes from the request.
        see("Issued: " + day(0) + "  |  Due: " + day(-5));
        // The fines fit 2 per day late: 5 days late gives ₹10, and a return 6 days after the due
        // date gives ₹12.
        see("Fine: ₹10", "Fine: ₹12");
    }

    @Test
    public void librarianFinesTotalTheOutstanding() throws Exception {
        signIn("Librarian", "librarian@greenfield.school", "Librarian@12345");
        stockLibrary();
        tab("Fines");
        // 10 + 12 = 22 outstanding. The loan not yet due carries no fine, so the borrower on it is
        // not listed.
        see("Library Fines", "Outstanding: ₹22");
        see("Due: " + day(-5) + "  |  Not returned", "Returned: " + day(-4));
        assertFalse(shows("Guest"));
    }

    @Test
    public void transportDashboardCountsRoutesStudentsAndLiveVehicles() throws Exception {
        signIn("Transport Manager", "transport@greenfield.school", "Transport@12345");
        JSONObject[] fleet = stockTransport();
        // A fix at speed 0 still counts as live, so both vehicles appear under Live Vehicles.
        gps(tracker(fleet[0]), 18.52, 73.85, 30);
        gps(tracker(fleet[1]), 18.60, 73.80, 0);
        pull();
        assertEquals("2", stat("Routes"));
        assertEquals("2", stat("Students"));
        assertEquals("2", stat("Live Vehicles"));
        tap("Transport routes");
        assertEquals("Transport Routes", title());
    }

    @Test
    public void transportRoutesListShowsEachRoute() throws Exception {
        signIn("Transport Manager", "transport@greenfield.school", "Transport@12345");
        stockTransport();
        tab("Routes");
        see("North Loop", "South Loop", "Vehicle: MH12 AB 1234");
        see("₹1200/mo", "₹800/mo", "Capacity: 40");
    }

    @Test
    public void boardingRecordsPostedByADeviceAreListed() throws Exception {
        signIn("Transport Manager", "transport@greenfield.school", "Transport@12345");
        stockTransport();
        // Two trips on the first route: one with the default type and one EVENING, each identified
        // by its returned id.
        String morning = app("POST", "/api/v1/transport/trips", new JSONObject().put("routeId", records("routes").get(0).getString("id"))).getJSONObject("trip").getString("id");
        String evening = app("POST", "/api/v1/transport/trips", new JSONObject().put("routeId", records("routes").get(0).getString("id")).put("tripType", "EVENING")).getJSONObject("trip").getString("id");
        // A TRANSPORT device's key authenticates the boarding posts, not the user session.
        String reader = device(new JSONObject().put("name", "Bus 1 reader").put("type", "TRANSPORT"));
        board(reader, "s1", morning, "boarded");
        board(reader, "s1", evening, "absent");
        tab("Boarding");
        see("Boarding Records", "MORNING", "EVENING");
        see("BOARDED", "ABSENT", day(0) + "  •  ");
        tab("Dashboard");
        tap("Manage vehicles");
        tap("Trips");
        // Two students are on the route, and only the boarded one counts, so the trips show 1 of 2
        // and 0 of 2.
        see("1/2 students", "0/2 students"); // the trips count who boarded
    }

    @Test
    public void routeAssignmentsListEachStudent() throws Exception {
        signIn("Transport Manager", "transport@greenfield.school", "Transport@12345");
        stockTransport();
        tab("Students");
        see("Route Assignments", "Asha Rao", "Ravi Kumar");
        see("Route: North Loop", "↑ Gate 2   ↓ School", "₹900/mo  •  Active");
    }

    @Test
    public void camerasAreAddedEditedAndDeleted() throws Exception {
        signIn("Transport Manager", "transport@greenfield.school", "Transport@12345");
        tap("CCTV & NVR view");
        addCamera("Main Gate", "https://cams.example.test/embed/1");
        addCamera("Bus Bay", "https://cams.example.test/embed/2");
        see("Main Gate", "Bus Bay", "LIVE");
        // The first visible WebView is the camera preview; its loaded HTML must embed the URL in
        // an iframe src.
        android.webkit.WebView web = first(root(), android.webkit.WebView.class);
        assertTrue(org.robolectric.Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("src='https://cams.example.test/embed/"));

        inRow("Bus Bay", "Edit");
        type("Camera Name", "Bus Bay North");
        press("Save");
        toastIs("Updated!");
        see("Bus Bay North");
        inRow("Main Gate", "Delete");
        press("Delete");
        toastIs("Main Gate deleted");
        assertFalse(shows("Main Gate"));
        assertEquals(1, records("cameras").size());
        assertTrue(records("cameras").get(0).getBoolean("isActive"));
    }

    @Test
    public void transportIssuesReportedFilteredAndResolved() throws Exception {
        signIn("Transport Manager", "transport@greenfield.school", "Transport@12345");
        stockTransport();
        tap("Report & track issues");
        // The first issue is reported with the form defaults. The second picks another vehicle,
        // and its route then shows in the list.
        report("Flat tyre", null);
        report("Brake noise", "MH12 CD 5678");
        see("Flat tyre", "Brake noise", "South Loop");
        type("Search issues", "brake");
        settle();
        assertFalse(shows("Flat tyre"));
        type("Search issues", "");
        settle();

        tap("Flat tyre");
        press("Update Status");
        pick("RESOLVED");
        toastIs("Status updated to RESOLVED");
        tap("Resolved");
        see("Flat tyre"); assertFalse(shows("Brake noise"));
        tap("Open");
        see("Brake noise"); assertFalse(shows("Flat tyre"));
        // The second stored issue keeps the High priority and records the signed-in manager as the
        // reporter.
        JSONObject brake = records("transportIssues").get(1);
        assertEquals("High", brake.getString("priority"));
        assertEquals("Vikram Patil", brake.getString("reportedBy"));
    }

    @Test
    public void liveGpsProjectsEachVehicleAndKeepsAnOfflineCopy() throws Exception {
        signIn("Transport Manager", "transport@greenfield.school", "Transport@12345");
        JSONObject[] fleet = stockTransport();
        String bus = tracker(fleet[0]);
        // The first fix is sent at 72 km/h, so that the second fix, further north, gives a heading
        // to project along.
        gps(bus, 18.50, 73.85, 72);
        gps(tracker(fleet[1]), 18.60, 73.80, 0);
        tap("Real-time vehicle map");
        assertEquals("GPS Tracking", title());
        see("MH12 AB 1234", "MH12 CD 5678", "LIVE");
        see("Speed: 72 km/h  •  updated 0 min ago", "18.60000, 73.80000");

        gps(bus, 18.52, 73.85, 72); // heading north now
        pull();
        see("18.52");
        // The list shows a projected latitude, not the raw fix, so the test accepts any value from
        // the fix up to 0.01 degrees north of it.
        double lat = Double.parseDouble(((TextView) find("18.52")).getText().toString().split(",")[0]);
        assertTrue("projected ahead of the fix: " + lat, lat >= 18.52 && lat < 18.53);
        tap("MH12 AB 1234");
        android.webkit.WebView map = first(root(), android.webkit.WebView.class);
        assertTrue(org.robolectric.Shadows.shadowOf(map).getLastLoadedUrl().contains("marker=18.52"));

        // Once the backend is stopped, a refresh falls back to the positions saved by the last
        // load.
        backend.stop();
        pull();
        see("Offline — last known positions", "MH12 AB 1234", "18.60000, 73.80000");
    }

    // ── the checks and answers these jobs rest on ──

    @Test
    public void libraryFormsRefuseWhatTheyCheckAndACancelAsksFirst() throws Exception {
        // Each form refuses a missing required field without storing anything. With no copies
        // free, the issue form does not open. Cancelling a reservation asks first and sets it to
        // CANCELLED, and a cancelled reservation shows no Fulfill button.
        signIn("Librarian", "librarian@greenfield.school", "Librarian@12345");
        tab("More");
        tap("Catalogue and reservations");
        press("+");
        type("Book Title", "Godan");
        press("Add Book");
        toastIs("Author is required");
        assertTrue(records("books").isEmpty());
        tap("Issues");
        press("+");
        toastIs("No books available for issue");

        tap("Catalog");
        addBook("Godan", "Premchand", "1");
        tap("Issues");
        press("+");
        type("Student ID", "s1");
        press("Issue");
        toastIs("Due date is required");
        press("+");
        type("Student ID", "s1");
        type("2026-08-15", day(14));
        press("Issue");
        press("+");
        // The single copy was just issued, so no book is free to issue again.
        toastIs("No books available for issue"); // the one copy is out

        tap("Reservations");
        press("+");
        press("Reserve");
        toastIs("Student ID is required");
        press("+");
        type("Student ID", "s1");
        press("Reserve");
        press("Cancel");
        see("Cancel reservation for 'Godan' by Asha Rao?");
        press("Cancel Reservation");
        toastIs("Reservation cancelled");
        assertEquals("CANCELLED", records("reservations").get(0).getString("status"));
        assertTrue(exact(root(), "Fulfill") == null);
    }

    /**
     * The students form needs at least one route. Vehicles need a capacity and a vehicle number
     * not already in use, and routes need a fare; each refusal leaves the stored list unchanged.
     */
    @Test
    public void transportFormsRefuseWhatTheyCheckAndShowTheServersRefusal() throws Exception {
        signIn("School Admin", "admin@greenfield.school", "Admin@12345");
        tap("Transport");
        tap("Students");
        press("+");
        toastIs("No routes available. Add a route first.");
        tap("Fleet");
        press("+");
        type("Vehicle No", "MH12 AB 1234");
        type("Driver Name", "Ramesh");
        press("Add Vehicle");
        toastIs("Capacity is required");
        assertTrue(records("vehicles").isEmpty());
        addVehicle("MH12 AB 1234", "Ramesh");
        press("+");
        type("Vehicle No", "MH12 AB 1234");
        type("Driver Name", "Suresh");
        type("Capacity", "30");
        press("Add Vehicle");
        toastIs("Vehicle already exists");
        assertEquals(1, records("vehicles").size());
        tap("Routes");
        press("+");
        type("Route Name", "North Loop");
        type("Driver Name", "Ramesh");
        type("Capacity", "40");
        press("Add Route");
        toastIs("Fare is required");
        assertTrue(records("routes").isEmpty());
    }

    @Test
    public void issueChipTakesTheHighlightAndARefusedUpdateSaysSo() throws Exception {
        signIn("Transport Manager", "transport@greenfield.school", "Transport@12345");
        tap("Report & track issues");
        tap("+ Report Issue");
        press("Report Issue");
        toastIs("Title is required");
        type("e.g. Engine breakdown", "Wiper broken"); // the form stays open
        press("Report Issue");
        toastIs("Issue reported successfully");

        tap("Escalated");
        assertEquals(0xFFFFFFFF, ((TextView) exact(root(), "Escalated")).getCurrentTextColor());
        assertEquals(0xFF64748B, ((TextView) exact(root(), "All Issues")).getCurrentTextColor());
        see("No Transport Issues");
        tap("All Issues");

        tap("Wiper broken");
        app("DELETE", "/api/v1/transport/issues?id=" + records("transportIssues").get(0).getString("id"), null); // removed meanwhile
        press("Update Status");
        pick("ESCALATED");
        toastIs("Failed to update status");
    }

    @Test
    public void camerasNeedANameAndUrlAndGpsWithNothingCachedSaysItFailed() {
        // A camera needs both a name and an embed URL. With the backend stopped and no positions
        // saved from before, the map screen shows the load failure.
        signIn("Transport Manager", "transport@greenfield.school", "Transport@12345");
        tap("CCTV & NVR view");
        tap("+ Add Camera");
        type("Camera Name", "Main Gate");
        press("Add");
        toastIs("Name and Embed URL are required");
        assertTrue(records("cameras").isEmpty());
        activity.onBackPressed();
        settle();
        backend.stop();
        tap("Real-time vehicle map");
        see("Failed to load GPS data");
    }

    // ── helpers ──

    /** Waits (a few seconds at most) for what a person waits to see: a text, a toast. */
    private void await(java.util.function.BooleanSupplier done) {
        // Gives up after 100 settle rounds, without failing, so the assertion that follows reports
        // the real mismatch.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) settle();
    }

    private void see(String... texts) {
        for (String t : texts) {
            await(() -> shows(t));
            assertTrue("not on screen: " + t, shows(t));
        }
    }

    private void toastIs(String text) {
        // The shadow's latest toast is compared, so an older toast left from an earlier step would
        // match too; resetting afterwards prevents that.
        await(() -> text.equals(toast()));
        assertEquals(text, toast());
        ShadowToast.reset(); // so the next one is waited for too
    }

    private static String day(int offset) {
        // The Locale.US formatter gives the yyyy-MM-dd text the app compares. The long constant
        // keeps offset × 86,400,000 from overflowing int, and day(-5) is five days before now in
        // the default time zone.
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date(System.currentTimeMillis() + offset * 86_400_000L));
    }

    /** Two books and three loans (one 5 days late, one returned 6 days late, one not due), as the app posts them. */
    private void stockLibrary() throws Exception {
        // Posting through the API returns the created book, whose id the loans need.
        String wings = app("POST", "/api/v1/library/books", new JSONObject().put("title", "Wings of Fire").put("author", "A. P. J. Abdul Kalam").put("totalCopies", 2)).getJSONObject("book").getString("id");
        String godan = app("POST", "/api/v1/library/books", new JSONObject().put("title", "Godan").put("author", "Premchand").put("totalCopies", 1)).getJSONObject("book").getString("id");
        app("POST", "/api/v1/library/issues", new JSONObject().put("bookId", wings).put("studentId", "ADM-001").put("dueDate", day(-5)));
        // Due 10 days ago, then returned 4 days ago, this loan is 6 days late.
        String late = app("POST", "/api/v1/library/issues", new JSONObject().put("bookId", godan).put("studentId", "Ravi Kumar").put("dueDate", day(-10))).getJSONObject("issue").getString("id");
        app("PUT", "/api/v1/library/issues/" + late, new JSONObject().put("status", "RETURNED").put("returnDate", day(-4)));
        // Due in a week, so it is neither overdue nor fined.
        app("POST", "/api/v1/library/issues", new JSONObject().put("bookId", wings).put("studentId", "Guest").put("dueDate", day(7)));
    }

    /** Two vehicles, two routes and two route assignments, as the app posts them; returns the vehicles. */
    private JSONObject[] stockTransport() throws Exception {
        JSONObject[] v = new JSONObject[2];
        String[][] rows = {{"MH12 AB 1234", "North Loop", "1200"}, {"MH12 CD 5678", "South Loop", "800"}};
        // Each vehicle is read back from records right after its post, so v[i] holds the stored
        // record with its id, which the trackers bind to.
        for (int i = 0; i < 2; i++) {
            app("POST", "/api/v1/transport", new JSONObject().put("vehicleNo", rows[i][0]).put("driverName", "Ramesh").put("capacity", 40).put("routeName", rows[i][1]));
            v[i] = records("vehicles").get(i);
            app("POST", "/api/v1/transport/routes", new JSONObject().put("routeName", rows[i][1]).put("vehicleNumber", rows[i][0])
                    .put("driverName", "Ramesh").put("vehicleType", "BUS").put("capacity", 40).put("farePerMonth", Double.parseDouble(rows[i][2])));
        }
        // Both students go on the first route, North Loop, which leaves South Loop empty.
        String north = records("routes").get(0).getString("id");
        app("POST", "/api/v1/transport/students", new JSONObject().put("studentId", "ADM-001").put("routeId", north).put("pickupPoint", "Gate 2").put("dropPoint", "School").put("monthlyFee", 900));
        app("POST", "/api/v1/transport/students", new JSONObject().put("studentId", "Ravi Kumar").put("routeId", north).put("pickupPoint", "Market").put("dropPoint", "School").put("monthlyFee", 900));
        return v;
    }

    /** A device registered as the Devices screen does; returns its API key. */
    private String device(JSONObject d) throws Exception {
        return app("POST", "/api/v1/devices", d).getJSONObject("device").getString("apiKey");
    }

    private String tracker(JSONObject vehicle) throws Exception {
        // A GPS_TRACKER device tied to the vehicle's id, so its fixes are placed on that vehicle.
        return device(new JSONObject().put("name", "Tracker " + vehicle.getString("vehicleNo")).put("type", "GPS_TRACKER").put("vehicleId", vehicle.getString("id")));
    }

    /** A fix as a tracker sends it: body {latitude, longitude, speed}, its key in X-Device-API-Key. */
    private void gps(String key, double lat, double lng, double speed) throws Exception {
        // call adds _statusCode to object replies, which is what lets the test check for 201 here.
        assertEquals(201, call("POST", "/api/v1/gps", new JSONObject().put("latitude", lat).put("longitude", lng).put("speed", speed), key).getInt("_statusCode"));
    }

    private void board(String key, String student, String trip, String status) throws Exception {
        assertEquals(201, call("POST", "/api/v1/transport/boarding", new JSONObject().put("studentId", student).put("tripId", trip).put("status", status), key).getInt("_statusCode"));
    }

    private JSONObject app(String method, String path, JSONObject body) throws Exception {
        return call(method, path, body, null);
    }

    private void addCamera(String name, String url) {
        tap("+ Add Camera");
        type("Camera Name", name);
        type("Embed URL", url);
        type("Location", "Campus");
        press("Add");
        toastIs(name + " added!");
    }

    private void report(String title, String vehicle) {
        tap("+ Report Issue");
        type("e.g. Engine breakdown", title);
        if (vehicle != null) {
            // The vehicle and priority pickers are found by their default text: the first vehicle
            // and Medium.
            tap("MH12 AB 1234");
            pick(vehicle);
            tap("Medium");
            pick("High");
        }
        press("Report Issue");
        toastIs("Issue reported successfully");
    }

    /** Pulls the screen's list down to refresh it. */
    private void pull() throws Exception {
        // Calls the private refresh listener through reflection instead of simulating a swipe
        // gesture; this depends on the androidx field name mListener.
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout s = first(root(), androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class);
        java.lang.reflect.Field f = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) f.get(s)).onRefresh();
        settle();
    }

    private static <T extends View> T first(View v, Class<T> type) {
        // Only the match itself must be visible; the search still descends into hidden parents.
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T f = first(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps the view labelled exactly so in the card or row that shows the text. */
    private void inRow(String text, String label) {
        View v = find(text);
        while (exact(v, label) == null) v = (View) v.getParent();
        assertTrue(exact(v, label).performClick());
        settle();
    }

    private void addBook(String title, String author, String copies) {
        press("+");
        type("Book Title", title);
        type("Author", author);
        type("Total Copies", copies);
        press("Add Book");
        toastIs("Book added!");
    }

    private void addVehicle(String no, String driver) {
        press("+");
        type("Vehicle No", no);
        type("Driver Name", driver);
        type("Capacity", "40");
        press("Add Vehicle");
        toastIs("Vehicle added successfully");
    }

    /** Taps the view whose text is exactly the label (a dialog's button, not its title). */
    private void press(String label) {
        // Requiring a clickable match skips a dialog title that reads the same as its button.
        TextView t = exact(root(), label, true);
        assertTrue("no button " + label, t != null && t.performClick());
        settle();
    }

    private void addRoute(String name, String vehicle, String fare) {
        press("+");
        type("Route Name", name);
        type("Vehicle Number", vehicle);
        type("Driver Name", "Ramesh");
        type("Capacity", "40");
        type("Fare Per Month", fare);
        press("Add Route");
        toastIs("Route added successfully");
    }

    /** Taps a button (by id) in the list row that shows the text. */
    private void rowButton(String text, int id) {
        View v = find(text);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        assertTrue(v.findViewById(id).performClick());
        settle();
    }

    /** Chooses an entry in the open picker list. */
    private void pick(String label) {
        ListView l = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < l.getCount(); i++) {
            // Matches by substring, so a label like a route name finds an entry that carries extra
            // detail. performItemClick is given a null view.
            if (String.valueOf(l.getItemAtPosition(i)).contains(label)) {
                l.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no choice " + label);
    }

    /** The value shown above a stat card's label. */
    private String stat(String label) {
        // Waits for the label to appear before reading it, because dashboard stats fill in after
        // their load.
        await(() -> exact(root(), label) != null);
        TextView t = exact(root(), label);
        ViewGroup card = (ViewGroup) t.getParent();
        return ((TextView) card.getChildAt(card.indexOfChild(t) - 1)).getText().toString();
    }

    private static TextView exact(View v, String text) {
        return exact(v, text, false);
    }

    /** The first shown text view that reads exactly so (and can be tapped, if asked). */
    private static TextView exact(View v, String text, boolean tappable) {
        // A hidden view hides its whole subtree from the search.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && (!tappable || v.isClickable())) return (TextView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            TextView f = exact(((ViewGroup) v).getChildAt(i), text, tappable);
            if (f != null) return f;
        }
        return null;
    }

    /** A request as the app (with the signed-in session) or a device (with its key) sends it. */
    private JSONObject call(String method, String path, JSONObject body, String deviceKey) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (deviceKey != null) c.setRequestProperty("X-Device-API-Key", deviceKey);
        else {
            SessionManager s = new SessionManager(activity);
            // Without a device key, the request carries the token and tenant slug stored by the
            // signed-in session, as the app itself would.
            c.setRequestProperty("Authorization", "Bearer " + s.getToken());
            c.setRequestProperty("X-Tenant-Slug", s.getTenantSlug());
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) { os.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        }
        // Replies of 400 and above are read from the error stream, so a refusal is returned to the
        // caller instead of thrown.
        java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        // Array replies are wrapped under data and carry no _statusCode; object replies gain
        // _statusCode.
        return text.startsWith("[") ? new JSONObject().put("data", new org.json.JSONArray(text)) : new JSONObject(text).put("_statusCode", c.getResponseCode());
    }
}
