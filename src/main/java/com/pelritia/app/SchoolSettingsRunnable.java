/*
 * Defers opening one of two settings edit dialogs so it can run as a Runnable. The four captured
 * strings are passed by position, so their meaning is set by the dialog method, not by this class.
 */
package com.pelritia.app;

/**
 * Opens a SchoolAdminSettingsFragment edit dialog with four captured values;
 * {@code kind} selects the dialog.
 */
public final class SchoolSettingsRunnable implements Runnable {

    public final int kind;
    public final SchoolAdminSettingsFragment fragment;
    public final String first;
    public final String second;
    public final String third;
    public final String fourth;

    /**
     * Arguments pass through in first to fourth order, so the caller must order them as the chosen
     * dialog method expects.
     */
    public SchoolSettingsRunnable(SchoolAdminSettingsFragment fragment, String first, String second, String third, String fourth, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                SchoolAdminSettingsFragment.showSchoolInfoEditDialog(fragment, first, second, third, fourth);
                break;
            // Any kind other than 0 opens the address dialog with the same four strings.
            default:
                SchoolAdminSettingsFragment.showAddressEditDialog(fragment, first, second, third, fourth);
                break;
        }
    }
}
