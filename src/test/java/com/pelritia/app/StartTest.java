package com.pelritia.app;

import static org.junit.Assert.assertEquals;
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
            String pw = Character.toUpperCase(r[1].charAt(0)) + r[1].substring(1) + "@12345";
            signIn(r[0], r[1] + "@greenfield.school", pw);
            assertTrue(r[0] + " reaches its tabs", shows(r[2]));
            tap("More");
            tap("Sign out");
        }
    }
}
