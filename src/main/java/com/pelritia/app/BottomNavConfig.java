/*
 * Maps a role string to the ordered tabs of the bottom navigation bar, each with a label, an emoji
 * and an icon background colour. getNavItems builds a new list on every call from a switch on the
 * exact role string. getTabFragmentIndex gives callers a fragment index for a tab, and here it is
 * the same as the tab position.
 */
package com.pelritia.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Centralized bottom nav configuration per role.
 *
 * Each tab has an emoji icon and a colored icon background.
 * Unknown roles get Dashboard and Profile only; a null role gets no tabs.
 */
public class BottomNavConfig {

    /**
     * Immutable holder whose public final fields are read directly. iconBgColor is an ARGB int,
     * such as 0xFF2563EB.
     */
    public static class NavItem {
        public final String label;
        public final String emoji;
        public final int    iconBgColor;

        public NavItem(String label, String emoji, int iconBgColor) {
            this.label      = label;
            this.emoji      = emoji;
            this.iconBgColor = iconBgColor;
        }
    }

    /**
     * Matching is exact and case-sensitive, so "teacher" falls to the default case and gets two
     * tabs. DIRECTOR gets four tabs, and every other named role gets five ending with More.
     * Because a new list is returned each time, callers may change it freely.
     */
    public static List<NavItem> getNavItems(String role) {
        ArrayList<NavItem> items = new ArrayList<>();
        // A null role must return early, since a switch on a null String throws
        // NullPointerException.
        if (role == null) return items;

        switch (role) {

            case "SCHOOL_ADMIN":
                items.add(new NavItem("Dashboard", "📊", 0xFF2563EB));
                items.add(new NavItem("Students", "🎓", 0xFF3B82F6));
                items.add(new NavItem("Staff",     "💼", 0xFF7C3AED));
                items.add(new NavItem("Notices",   "📢", 0xFFF59E0B));
                items.add(new NavItem("More",      "🔧", 0xFF64748B));
                break;

            case "DIRECTOR":
                items.add(new NavItem("Dashboard", "📊", 0xFF7C3AED));
                items.add(new NavItem("Analytics", "📈", 0xFF7C3AED));
                items.add(new NavItem("Staff",     "💼", 0xFF059669));
                items.add(new NavItem("More",      "🔧", 0xFF64748B));
                break;

            case "ACCOUNTANT":
                items.add(new NavItem("Dashboard", "📊", 0xFFF59E0B));
                items.add(new NavItem("Fees",      "💰", 0xFF059669));
                items.add(new NavItem("Income",    "💵", 0xFF2563EB));
                items.add(new NavItem("Expenses",  "💸", 0xFFEF4444));
                items.add(new NavItem("More",      "🔧", 0xFF64748B));
                break;

            case "TRANSPORT":
                items.add(new NavItem("Dashboard", "📊", 0xFF059669));
                items.add(new NavItem("Routes",    "🚏", 0xFF2563EB));
                items.add(new NavItem("Boarding",  "🚌", 0xFFF59E0B));
                items.add(new NavItem("Students",  "🎓", 0xFF7C3AED));
                items.add(new NavItem("More",      "🔧", 0xFF64748B));
                break;

            case "LIBRARIAN":
                items.add(new NavItem("Dashboard", "📊", 0xFF7C3AED));
                items.add(new NavItem("Books",     "📚", 0xFF7C3AED));
                items.add(new NavItem("Issues",    "📖", 0xFF2563EB));
                items.add(new NavItem("Fines",     "💲", 0xFFEF4444));
                items.add(new NavItem("More",      "🔧", 0xFF64748B));
                break;

            case "TEACHER":
                items.add(new NavItem("Dashboard",  "📊", 0xFF2563EB));
                items.add(new NavItem("Attendance", "📋", 0xFF059669));
                items.add(new NavItem("Homework",   "📝", 0xFF7C3AED));
                items.add(new NavItem("Marks",      "📈", 0xFFF59E0B));
                items.add(new NavItem("More",       "🔧", 0xFF64748B));
                break;

            case "STUDENT":
                items.add(new NavItem("Dashboard",  "📊", 0xFF2563EB));
                items.add(new NavItem("Attendance", "📋", 0xFF059669));
                items.add(new NavItem("Homework",   "📝", 0xFFF59E0B));
                items.add(new NavItem("Results",    "🏅", 0xFF7C3AED));
                items.add(new NavItem("More",       "🔧", 0xFF64748B));
                break;

            case "PARENT":
                items.add(new NavItem("Dashboard",  "📊", 0xFF2563EB));
                items.add(new NavItem("Children",   "👧", 0xFF7C3AED));
                items.add(new NavItem("Attendance", "📋", 0xFF059669));
                items.add(new NavItem("Fees",       "💰", 0xFFF59E0B));
                items.add(new NavItem("More",       "🔧", 0xFF64748B));
                break;

            case "SUPER_ADMIN":
                items.add(new NavItem("Dashboard", "📊", 0xFF2563EB));
                items.add(new NavItem("Schools",   "🏫", 0xFF7C3AED));
                items.add(new NavItem("Users",     "👥", 0xFF059669));
                items.add(new NavItem("Invoices",  "🧾", 0xFFF59E0B));
                items.add(new NavItem("More",      "🔧", 0xFF64748B));
                break;

            // Any role not named above gets Dashboard and Profile. The default list has no More
            // tab.
            default:
                items.add(new NavItem("Dashboard", "📊", 0xFF2563EB));
                items.add(new NavItem("Profile",   "👤", 0xFF64748B));
                break;
        }
        return items;
    }

    /**
     * Returns the fragment index for a given nav tab.
     * This is a pass-through since fragment indexes mirror tab indexes.
     */
    public static int getTabFragmentIndex(String role, int tabIndex) {
        // Returns the tab position unchanged for every role. For example, tab 2 maps to fragment
        // 2.
        return tabIndex;
    }
}
