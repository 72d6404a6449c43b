/*
 * Checks the teacher, student and parent roles of one school against the same backend data. Before
 * each test a second pupil of class 10 A, linked to the first parent, and an exam are added, so
 * counts cover two children. Teacher tests work through the app's screens and then read the stored
 * records. Student and parent tests first post the teacher's entries over HTTP through asTeacher,
 * then sign in and check the figures each screen works out from them. The helpers find views by
 * where they sit beside a label, such as the figure just above a stat label or the last child of a
 * pupil's row.
 */
package com.pelritia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

/** Teacher, student and parent jobs: what the teacher enters is what the student and parent then see. */
public class TeacherStudentParentJobsTest extends AppTest {

    /** A second pupil of class 10 A, also the parent's child, and an exam: the school as it runs. */
    @Before
    public void secondChildAndAnExam() throws Exception {
        // records returns the live list, so this pupil exists for every screen loaded later; its
        // class_ and section place it in 10 A with the existing pupil.
        records("students").add(new JSONObject().put("id", "s2").put("admissionNo", "ADM-002").put("firstName", "Ravi")
                .put("lastName", "Rao").put("class_", "10").put("section", "A").put("rollNo", "13").put("isActive", true));
        // The first parent now has two children.
        records("parents").get(0).getJSONArray("studentIds").put("s2");
        records("exams").add(new JSONObject().put("id", "e1").put("name", "Mid Term").put("maxMarks", 100));
    }

    private void teacher() { signIn("Teacher", "teacher@greenfield.school", "Teacher@12345"); }
    private void student() { signIn("Student", "student@greenfield.school", "Student@12345"); }
    private void parent() { signIn("Parent", "parent@greenfield.school", "Parent@12345"); }

    // ── teacher ──

    @Test
    public void teacherDashboardCountsTheClassesHomeworkAndNotices() throws Exception {
        records("notices").add(new JSONObject().put("id", "n1").put("title", "Staff meeting").put("targetRole", "TEACHER").put("type", "GENERAL"));
        records("notices").add(new JSONObject().put("id", "n2").put("title", "Sports day").put("targetRole", "STUDENT").put("type", "EVENT"));
        teacher();
        assertTrue(shows("Anil Sharma"));
        // Two pupils are in 10 A: the one already in the data and the one added before each test.
        assertEquals("2", statValue("Students"));
        assertEquals("1", statValue("Classes"));
        assertTrue(shows("Staff meeting"));
        // Notices aimed at other roles are left off the teacher's dashboard.
        assertFalse(shows("Sports day"));
        tap("Enter exam marks");
        assertTrue(shows("Marks Entry"));
    }

    @Test
    public void teacherTakesAttendanceThenEditsIt() {
        teacher();
        tab("Attendance");
        tap("Submit Attendance");
        // Submitting before a class is chosen is refused.
        assertEquals("Please select a class with students first", toast());
        choose(spinnerUnder("Select Class"), "10 - A");
        // Every pupil starts as present.
        assertTrue(shows("Total: 2  |  Present: 2  |  Absent: 0"));
        // Tapping the badge toggles the pupil to absent.
        tap(badge("Ravi Rao"));
        assertTrue(shows("Present: 1  |  Absent: 1"));
        tap("Submit Attendance");
        assertEquals("Attendance saved!", toast());
        assertEquals("ABSENT", attendanceOf("s2"));
        // Leaving the tab and coming back reloads the saved day.
        tab("Dashboard");
        tab("Attendance");
        choose(spinnerUnder("Select Class"), "10 - A");
        assertEquals("ABSENT", badge("Ravi Rao").getText().toString());
        tap(badge("Ravi Rao"));
        tap("Submit Attendance");
        assertEquals("PRESENT", attendanceOf("s2"));
        // Saving the same day again updates its two records instead of adding more, so the count
        // stays at 2.
        assertEquals(2, records("attendance").size());
        tap("Change");
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2030, 0, 7);
        // Month 0 above is January, since DatePicker counts months from zero; the positive button
        // applies the date.
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shows("Mon, 07 Jan 2030"));
        tap(badge("Asha Rao"));
        tap("Submit Attendance");
        // The new date adds two more records, and the third record is the first pupil, marked
        // absent by the tap above.
        assertEquals(4, records("attendance").size());
        assertEquals("2030-01-07 ABSENT", records("attendance").get(2).optString("date") + " " + records("attendance").get(2).optString("status"));
    }

    @Test
    public void teacherAssignsHomework() {
        teacher();
        tab("Homework");
        assertTrue(shows("No homework assigned yet"));
        tap("+ Assign Homework");
        // A blank title is refused.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Title is required", toast());
        for (String t : new String[]{"Algebra worksheet", "Leaf collection"}) {
            tap("+ Assign Homework");
            type("Title*", t);
            type("Subject", "Mathematics");
            type("Description", "Pages 10 to 12");
            type("Due date", "2030-01-07");
            button(DialogInterface.BUTTON_POSITIVE);
            assertEquals("Homework assigned", toast());
        }
        assertTrue(shows("Algebra worksheet"));
        assertTrue(shows("Leaf collection"));
        assertTrue(shows("Due: 2030-01-07"));
        assertTrue(shows("10 - A"));
        // The class label joins class and section only once.
        assertFalse(shows("10 - A - A"));
        assertEquals(2, records("homework").size());
        // The class id is stored, not the label shown.
        assertEquals("c10a", records("homework").get(0).optString("classId"));
    }

    @Test
    public void teacherEntersMarks() {
        teacher();
        tab("Marks");
        tap("Load Students");
        assertEquals("Please select all 3 dropdowns first", toast());
        choose(spinnerUnder("Select Exam"), "Mid Term");
        choose(spinnerUnder("Select Class"), "10 - A");
        choose(spinnerUnder("Select Subject"), "Mathematics");
        tap("Load Students");
        assertTrue(shows("Enter marks for 2 students"));
        tap("Save Marks");
        // Blank inputs are skipped, and with every input blank nothing is saved.
        assertEquals("Please enter marks for at least one student", toast());
        markInput("Asha Rao").setText("70");
        tap("Save Marks");
        assertEquals("Marks saved!", toast());
        assertEquals(1, records("marks").size());
        // The second save updates the first pupil's record in place, from 70 to 78, and adds one
        // for the second pupil, which makes two records.
        markInput("Asha Rao").setText("78");
        markInput("Ravi Rao").setText("64.5");
        tap("Save Marks");
        List<JSONObject> marks = records("marks");
        assertEquals(78, marks.get(0).optDouble("marksObtained"), 0);
        assertEquals(2, marks.size());
        assertEquals(64.5, marks.get(1).optDouble("marksObtained"), 0);
        // The subject chosen as Mathematics is stored by its id.
        assertEquals("sub1", marks.get(1).optString("subjectId"));
    }

    @Test
    public void teacherReadsTheNoticesForTeachers() throws Exception {
        records("notices").add(new JSONObject().put("id", "n1").put("title", "Staff meeting").put("content", "In the hall at 4").put("targetRole", "TEACHER").put("type", "URGENT").put("createdAt", "2030-01-05T10:00:00"));
        records("notices").add(new JSONObject().put("id", "n2").put("title", "Holiday on Friday").put("content", "School closed").put("targetRole", "ALL").put("type", "GENERAL").put("createdAt", "2030-01-06T10:00:00"));
        records("notices").add(new JSONObject().put("id", "n3").put("title", "Fee reminder").put("targetRole", "PARENT").put("type", "GENERAL"));
        teacher();
        tab("More");
        tap("School notices");
        // Notices aimed at ALL are shown to teachers, and those for parents are not.
        assertTrue(shows("Holiday on Friday"));
        assertFalse(shows("Fee reminder"));
        tap("Staff meeting");
        assertTrue(shows("Notice Details"));
        assertTrue(shows("In the hall at 4"));
    }

    // ── student: the teacher's entries, posted as the teacher's screens post them ──

    /** Attendance on two days (Asha present then absent, Ravi present), two homework items and marks in two subjects. */
    private void teacherEnters() throws Exception {
        // Each row is a date, then the first pupil's status, then the second pupil's: the first
        // pupil is present on one day of two (50%) and the second on both (100%).
        String[][] days = {{"2030-01-06", "PRESENT", "PRESENT"}, {"2030-01-07", "ABSENT", "PRESENT"}};
        for (String[] d : days) asTeacher("/api/v1/teacher/attendance", new JSONObject().put("classId", "c10a").put("date", d[0])
                .put("records", new JSONArray().put(rec("s1", d[1])).put(rec("s2", d[2]))));
        for (String t : new String[]{"Algebra worksheet", "Leaf collection"})
            asTeacher("/api/v1/teacher/homework", new JSONObject().put("classId", "c10a").put("title", t).put("subject", "Science")
                    .put("description", "Bring it on Monday").put("dueDate", "2030-01-10"));
        // Each row is a subject id, then the first pupil's mark, then the second pupil's, out of
        // the exam's 100. That gives the first pupil 78 + 64 = 142 and the second 91 + 30 = 121.
        String[][] marks = {{"sub1", "78", "91"}, {"sub2", "64", "30"}};
        for (String[] m : marks) asTeacher("/api/v1/teacher/marks", new JSONObject().put("examId", "e1").put("classId", "c10a").put("subjectId", m[0])
                .put("marks", new JSONArray().put(new JSONObject().put("studentId", "s1").put("marksObtained", Double.parseDouble(m[1])))
                        .put(new JSONObject().put("studentId", "s2").put("marksObtained", Double.parseDouble(m[2])))));
    }

    private static JSONObject rec(String id, String status) throws Exception { return new JSONObject().put("studentId", id).put("status", status); }

    @Test
    public void studentDashboardSumsUpAttendanceHomeworkAndResults() throws Exception {
        teacherEnters();
        records("exams").add(new JSONObject().put("id", "e0").put("name", "Unit Test").put("endDate", "2020-07-10")); // over: not upcoming
        student();
        assertTrue(shows("Asha Rao"));
        // 50% is one present day out of two.
        assertEquals("50%", statValue("Attendance"));
        assertEquals("2", statValue("Pending homework"));
        // Two results, one for each subject marked.
        assertEquals("2", statValue("Results"));
        assertEquals("1", statValue("Exams"));
        assertTrue(shows("Algebra worksheet"));
        tap("My homework");
        assertTrue(shows("Leaf collection"));
    }

    @Test
    public void studentSeesTheAttendanceTheTeacherMarked() throws Exception {
        teacherEnters();
        student();
        tab("Attendance");
        assertTrue(shows("My Attendance"));
        assertEquals("1", statValue("Present"));
        assertEquals("1", statValue("Absent"));
        assertEquals("50%", statValue("Rate"));
        assertTrue(shows("2030-01-07"));
        assertTrue(shows("2030-01-06"));
    }

    @Test
    public void studentSeesTheHomeworkTheTeacherAssigned() throws Exception {
        teacherEnters();
        student();
        tab("Homework");
        assertTrue(shows("Algebra worksheet"));
        assertTrue(shows("Leaf collection"));
        assertTrue(shows("Due: 2030-01-10"));
        assertEquals("2", statValue("Pending"));
    }

    @Test
    public void studentSeesTheMarksTheTeacherEntered() throws Exception {
        teacherEnters();
        student();
        tab("Results");
        assertTrue(shows("Mid Term"));
        assertTrue(shows("Mathematics"));
        assertTrue(shows("Science"));
        assertTrue(shows("78"));
        // 142 is the first pupil's total, 78 + 64.
        assertTrue(shows("142"));
    }

    @Test
    public void studentReadsTheNoticesForStudents() throws Exception {
        records("notices").add(new JSONObject().put("id", "n1").put("title", "Sports day").put("content", "Wear whites").put("targetRole", "STUDENT").put("type", "EVENT"));
        records("notices").add(new JSONObject().put("id", "n2").put("title", "Staff meeting").put("targetRole", "TEACHER").put("type", "GENERAL"));
        student();
        tap("School notices");
        // Only the student notice is counted.
        assertTrue(shows("1 notice"));
        assertFalse(shows("Staff meeting"));
        tap("Sports day");
        assertTrue(shows("Wear whites"));
    }

    // ── parent ──

    @Test
    public void parentDashboardShowsTheFirstChildsFigures() throws Exception {
        teacherEnters();
        parent();
        assertEquals("2", statValue("Children"));
        // The dashboard shows the first child's figures: 50% and two results.
        assertEquals("50%", statValue("Attendance"));
        assertEquals("2", statValue("Results"));
        assertTrue(shows("Ravi Rao"));
        tap("View children info");
        // The second child's admission number shows on the children view.
        assertTrue(shows("ADM-002"));
    }

    @Test
    public void parentSeesEachChild() {
        parent();
        tab("Children");
        assertTrue(shows("Asha Rao"));
        assertTrue(shows("Ravi Rao"));
        assertTrue(shows("ADM-001"));
        assertTrue(shows("ADM-002"));
    }

    @Test
    public void parentPicksAChildAndSeesTheirAttendance() throws Exception {
        teacherEnters();
        parent();
        tab("Attendance");
        assertEquals("50%", statValue("Rate"));
        choose(childPicker(), "Ravi");
        // The second child was present on both days, and 2 of 2 gives 100%.
        assertEquals("100%", statValue("Rate"));
        assertEquals("2", statValue("Present"));
    }

    @Test
    public void parentSeesTheChildsHomework() throws Exception {
        teacherEnters();
        parent();
        tab("More");
        tap("Your children's homework");
        assertTrue(shows("Algebra worksheet"));
        assertTrue(shows("Leaf collection"));
        assertTrue(shows("10 - A"));
        type("Search", "Leaf");
        settle();
        assertFalse(shows("Algebra worksheet"));
        // Moving the first child to class 9 in the live store and reopening the screen leaves it
        // no homework for 10 A; the second child still sees the homework.
        records("students").get(0).put("class_", "9");
        tab("More");
        tap("Your children's homework");
        assertTrue(shows("No homework assigned"));
        choose(childPicker(), "Ravi");
        assertTrue(shows("Algebra worksheet"));
    }

    @Test
    public void parentSeesEachChildsResults() throws Exception {
        teacherEnters();
        parent();
        tab("More");
        tap("Marks and report cards");
        assertTrue(shows("Mid Term"));
        // 71 is the first child's percentage, (78 + 64) / 200.
        assertTrue(shows("71"));
        choose(childPicker(), "Ravi");
        assertTrue(shows("30"));
        // The second child's weaker mark, and (91 + 30) / 200 = 60.5%.
        assertTrue(shows("60.5"));
        assertTrue(shows("Rank: 2")); // below Asha's 71% in class 10 A
        // With its marks removed the first child has no results, while the second child's
        // percentage is unchanged.
        records("marks").removeIf(m -> "s1".equals(m.optString("studentId")));
        tab("More");
        tap("Marks and report cards");
        assertTrue(shows("No results available yet"));
        choose(childPicker(), "Ravi");
        assertTrue(shows("60.5"));
    }

    @Test
    public void parentReadsTheNoticesForParents() throws Exception {
        records("notices").add(new JSONObject().put("id", "n1").put("title", "Fee reminder").put("content", "Due on the 15th").put("targetRole", "PARENT").put("type", "GENERAL"));
        records("notices").add(new JSONObject().put("id", "n2").put("title", "Sports day").put("targetRole", "STUDENT").put("type", "EVENT"));
        parent();
        tap("School notices");
        assertTrue(shows("Fee reminder"));
        assertFalse(shows("Sports day"));
    }

    @Test
    public void parentSeesTheCanteenBalance() throws Exception {
        records("canteen").add(new JSONObject().put("studentId", "s1").put("date", "2030-01-05").put("item", "Top-up").put("amount", 500));
        records("canteen").add(new JSONObject().put("studentId", "s1").put("date", "2030-01-06").put("item", "Lunch").put("amount", -60));
        parent();
        tab("More");
        tap("Canteen balance");
        // 500 - 60 = 440.
        assertTrue(shows("₹440"));
        assertTrue(shows("Lunch"));
        assertTrue(shows("Top-up"));
    }

    private Spinner childPicker() {
        return findSpinner(root());
    }

    private static Spinner findSpinner(View v) {
        // Only the spinner itself must be visible, and the walk still enters hidden groups, unlike
        // exact; the first visible spinner in tree order is taken as the child picker.
        if (v instanceof Spinner && v.getVisibility() == View.VISIBLE) return (Spinner) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            Spinner s = findSpinner(((ViewGroup) v).getChildAt(i));
            if (s != null) return s;
        }
        return null;
    }

    // ── rules and error paths ──

    /** A first child without records still shows the picker, so the other child stays reachable. */
    @Test
    public void theChildPickerStaysWhenTheFirstChildHasNoAttendance() throws Exception {
        // Only the second child has a record, marked absent.
        asTeacher("/api/v1/teacher/attendance", new JSONObject().put("classId", "c10a").put("date", "2030-01-07")
                .put("records", new JSONArray().put(rec("s2", "ABSENT"))));
        parent();
        tab("Attendance");
        assertTrue(shows("No attendance records found"));
        choose(childPicker(), "Ravi");
        // 0 days present out of 1 gives 0%.
        assertEquals("0%", statValue("Rate"));
        assertEquals("1", statValue("Absent"));
    }

    /** With the server out of reach, the student's screens say so and offer a retry that tries again. */
    @Test
    public void aServerOutOfReachShowsTheFailureAndRetry() {
        student();
        // Stopping the backend after sign-in makes every later load fail.
        backend.stop();
        tab("Attendance");
        assertTrue(shows("Failed to load attendance"));
        tap("Retry");
        // Retry fails again while the backend is down.
        assertTrue(shows("Failed to load attendance"));
        tab("Results");
        assertTrue(shows("Failed to load results"));
    }

    // ── helpers ──

    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i))).append(' ');
        return sb.toString();
    }

    /**
     * performClick returns false when no click listener is set, which fails the test.
     */
    private void tap(View v) { assertTrue(v.performClick()); settle(); }

    /** The spinner that follows a label in its card. */
    private Spinner spinnerUnder(String label) {
        ViewGroup card = (ViewGroup) find(label).getParent();
        // The spinner must be the very next child after the label in the same parent.
        return (Spinner) card.getChildAt(card.indexOfChild(find(label)) + 1);
    }

    /** The status badge of a student's attendance row. */
    private TextView badge(String name) {
        // Climbs two levels from the name to its row and takes the row's last child.
        ViewGroup row = (ViewGroup) find(name).getParent().getParent();
        return (TextView) row.getChildAt(row.getChildCount() - 1);
    }

    private EditText markInput(String name) {
        ViewGroup row = (ViewGroup) find(name).getParent().getParent();
        return (EditText) row.getChildAt(row.getChildCount() - 1);
    }

    /** The figure of a stat card, shown just above its label. */
    private String statValue(String label) {
        ViewGroup card = (ViewGroup) find(label).getParent();
        // The figure is the sibling just before the label.
        return ((TextView) card.getChildAt(card.indexOfChild(find(label)) - 1)).getText().toString();
    }

    private void button(int which) {
        // Same choice between the AndroidX and the framework dialog as in the super admin tests,
        // with the click asserted.
        Dialog d = ShadowDialog.getLatestDialog();
        View b = d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which);
        tap(b);
    }

    private String attendanceOf(String studentId) {
        // Matches on personId, the stored field, not on the studentId used in posts; it returns
        // the first match in list order, or an empty string when there is none.
        for (JSONObject a : records("attendance")) if (studentId.equals(a.optString("personId"))) return a.optString("status");
        return "";
    }

    /** What the teacher's screens post, sent as the teacher: the entries the student and parent then see. */
    private JSONObject asTeacher(String path, JSONObject body) throws Exception {
        // Logs in again on each call and uses the fresh token; SCHOOL names the tenant in the
        // login body, and call sends it as a header too.
        JSONObject login = call("/api/auth/login", null, new JSONObject().put("email", "teacher@greenfield.school")
                .put("password", "Teacher@12345").put("role", "TEACHER").put("tenantSlug", SCHOOL));
        return call(path, login.getString("token"), body);
    }

    private JSONObject call(String path, String token, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("X-Tenant-Slug", SCHOOL);
        // Without a token, as for the login itself, no Authorization header is sent.
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream os = c.getOutputStream()) { os.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        int code = c.getResponseCode();
        // Codes of 400 and above are read from the error stream, so error bodies parse too, and
        // the \A delimiter reads the whole body as one token. An empty body makes next() throw,
        // and a body that is not a JSON object makes the parse throw.
        try (Scanner s = new Scanner(code < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8").useDelimiter("\\A")) {
            // The status code is added to the returned object under _statusCode.
            return new JSONObject(s.next()).put("_statusCode", code);
        }
    }
}
