/*
 * Receives the values entered in a settings dialog and passes the whole array to one of five save
 * routines on the fragment, so one callback class serves five dialogs.
 */
package com.pelritia.app;

/**
 * SchoolAdminSettingsFragment dialog save callback; {@code kind} selects which
 * save method receives the field values.
 */
public final class SettingsSaveCallback implements SchoolAdminSettingsFragment.SaveCallback {

    public final int kind;
    public final SchoolAdminSettingsFragment fragment;

    public SettingsSaveCallback(SchoolAdminSettingsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onSave(String[] values) {
        switch (kind) {
            case 0:
                SchoolAdminSettingsFragment.saveSchoolInfoFromDialog(fragment, values);
                break;
            case 1:
                SchoolAdminSettingsFragment.saveAddressFromDialog(fragment, values);
                break;
            case 2:
                SchoolAdminSettingsFragment.saveBusinessFromDialog(fragment, values);
                break;
            case 3:
                SchoolAdminSettingsFragment.saveContactDetailsFromDialog(fragment, values);
                break;
            // Kind 4 and any unmatched value save the academic settings.
            default:
                SchoolAdminSettingsFragment.saveAcademicFromDialog(fragment, values);
                break;
        }
    }
}
