/*
 * Signs each seeded role in through the school URL step and checks that its landing tab and top
 * bar appear. It also checks that a school whose trial ended with no subscription meets a payment
 * gate instead of its tabs, and that the sign-in form refuses bad input. The first screen is the
 * school URL prompt, and each role signs out through More so the loop can sign in the next one.
 */
package com.pelritia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start: the school sign-in first, each role's shell after it, and the sign-in's own refusals. */
public class StartTest extends AppTest {

    @Test
    public void eachRoleSignsInToItsTabs() {
        assertTrue(shows("School URL"));
        String[][] roles = {
                {"School Admin", "admin", "Students"}, {"DIRECTOR", "director", "Analytics"},
                {"Teacher", "teacher", "Marks"}, {"Student", "student", "Results"},
                {"Parent", "parent", "Children"}, {"Librarian", "librarian", "Fines"},
                {"Transport Manager", "transport", "Boarding"}, {"Accountant", "accountant", "Expenses"}};
        for (String[] r : roles) {
            // Derives the seeded password from the email's user name by upper-casing its first
            // letter, so admin gives Admin@12345.
            String pw = Character.toUpperCase(r[1].charAt(0)) + r[1].substring(1) + "@12345";
            signIn(r[0], r[1] + "@greenfield.school", pw);
            assertTrue(r[0] + " reaches its tabs", shows(r[2]));
            // The top bar shows once a role is signed in; the gate test checks that it is hidden
            // again after Back.
            assertTrue(activity.findViewById(R.id.topBar).isShown());
            tab("More");
            tap("Sign out");
        }
    }

    @Test
    public void anEndedTrialWithNoSubscriptionMeetsTheGate() {
        signIn("riverside", "School Admin", "admin@riverside.school", "Riverside@12345");
        assertTrue(shows("Subscription Expired"));
        assertTrue(shows("Pay Now"));
        assertFalse(shows("Students"));
        // Back from the gate returns to the school URL step, not into the school's tabs.
        activity.onBackPressed();
        settle();
        assertTrue(shows("School URL"));
        assertFalse(activity.findViewById(R.id.topBar).isShown());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        type("School URL", "nowhere");
        tap("Continue");
        assertTrue(shows("Enter a valid school URL."));
        // With an empty email the form shows the email message, before any password check.
        signIn("Teacher", "", "Teacher@12345");
        assertTrue(shows("Please enter your email"));
        type("Email", "teacher@greenfield.school");
        type("Password", "");
        tap("Sign In");
        assertTrue(shows("Please enter password"));
        type("Password", "wrong-password");
        tap("Show");
        tap("Hide");
        // Tapping Show and then Hide must leave the field as masked text again.
        assertEquals("hidden again", android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((android.widget.EditText) activity.findViewById(R.id.inputPassword)).getInputType());
        tap("Sign In");
        // The wrong password is refused and no teacher tab appears.
        assertTrue(shows("Invalid"));
        assertFalse(shows("Marks"));
    }
}
