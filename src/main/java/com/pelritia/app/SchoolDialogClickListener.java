/*
 * On click, passes the fragment, an input field, its dialog, a school entry and the clicked view
 * to SuperAdminSchoolsFragment.saveSchoolCode or saveSchoolUrl.
 */
package com.pelritia.app;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

public final class SchoolDialogClickListener implements View.OnClickListener {
    // Picks which save handler runs on click.
    public final int selector;
    public final SuperAdminSchoolsFragment fragment;
    public final EditText input;
    public final Dialog dialog;
    public final SuperAdminSchoolsFragment.SchoolItem school;

    public SchoolDialogClickListener(SuperAdminSchoolsFragment fragment, EditText input, Dialog dialog, SuperAdminSchoolsFragment.SchoolItem school, int selector) {
        this.selector = selector;
        this.fragment = fragment;
        this.input = input;
        this.dialog = dialog;
        this.school = school;
    }

    @Override
    public final void onClick(View view) {
        // 0 picks saveSchoolCode; any other value picks saveSchoolUrl. The EditText itself is
        // passed rather than its text, so the handler reads whatever the field holds at click
        // time.
        switch (selector) {
            case 0:
            SuperAdminSchoolsFragment.saveSchoolCode(this.fragment, this.input, this.dialog, this.school, view);
                return;
            default:
                SuperAdminSchoolsFragment.saveSchoolUrl(this.fragment, this.input, this.dialog, this.school, view);
                return;
        }
    }
}
