/*
 * Attaches a school name to a click on SuperAdminSchoolDetailFragment and forwards it, with the
 * view, to a static handler. Kind 0 calls invokeCopyUrl and any other kind calls
 * invokeCopyTenantId. Unlike the sibling listeners, kind is the first constructor argument.
 */
package com.pelritia.app;

import android.view.View;

public final class SchoolDetailClickListener implements View.OnClickListener {
    public final int kind;
    public final SuperAdminSchoolDetailFragment fragment;
    public final String schoolName;

    public SchoolDetailClickListener(int kind, SuperAdminSchoolDetailFragment fragment, String schoolName) {
        this.kind = kind;
        this.fragment = fragment;
        this.schoolName = schoolName;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                SuperAdminSchoolDetailFragment.invokeCopyUrl(fragment, schoolName, view);
                break;
            default:
                SuperAdminSchoolDetailFragment.invokeCopyTenantId(fragment, schoolName, view);
                break;
        }
    }
}
