/*
 * Lets one listener class back every tappable part of a school card by storing the fragment, the
 * SchoolItem and a variant. These cover the reject, approve, menu detail, URL, code, card detail
 * and activate actions, plus the general card tap. onClick forwards the fragment, the item and the
 * clicked view to the static handler for that variant, so the handler acts on the school the card
 * was built for.
 */
package com.pelritia.app;

/**
 * Click listener for a school card that forwards to one of the SuperAdminSchoolsFragment
 * handlers, chosen by {@code variant}.
 */
public final class SchoolItemClickListener
        implements android.view.View.OnClickListener {

    public final SuperAdminSchoolsFragment            fragment;
    public final SuperAdminSchoolsFragment.SchoolItem item;
    public final int                                    variant;

    public SchoolItemClickListener(SuperAdminSchoolsFragment            fragment,
                                   SuperAdminSchoolsFragment.SchoolItem item,
                                   int                                    variant) {
        this.fragment = fragment;
        this.item = item;
        this.variant = variant;
    }

    @Override public final void onClick(android.view.View v) {
        // Variants 2 and 5 both open the detail screen, one from the menu and one from the card.
        // Any value outside 0 to 6 reaches the general card-click handler.
        switch (variant) {
            case 0: SuperAdminSchoolsFragment.showRejectFromCard(fragment, item, v); break;
            case 1: SuperAdminSchoolsFragment.showApproveFromCard(fragment, item, v); break;
            case 2: SuperAdminSchoolsFragment.openSchoolDetailFromMenu(fragment, item, v); break;
            case 3: SuperAdminSchoolsFragment.setUrlFromCard(fragment, item, v); break;
            case 4: SuperAdminSchoolsFragment.setCodeFromCard(fragment, item, v); break;
            case 5: SuperAdminSchoolsFragment.openSchoolDetailFromCard(fragment, item, v); break;
            case 6: SuperAdminSchoolsFragment.activateFromCard(fragment, item, v); break;
            default: SuperAdminSchoolsFragment.handleSchoolCardClick(fragment, item, v); break;
        }
    }
}
