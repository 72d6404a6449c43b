/*
 * Routes a click, with a stored int, to one of four handlers. The untyped owner is cast to
 * MainActivity, SuperAdminBackupFragment, SuperAdminSchoolDetailFragment or
 * SuperAdminWhatsAppComposeFragment according to the selector.
 */
package com.pelritia.app;

import android.view.View;

public final class RoutedClickListener implements View.OnClickListener {
    // Picks which owner type handles the click.
    public final int selector;
    public final Object owner;
    public final int resourceId;

    /**
     * Argument order is resourceId, selector, owner. The owner's class must match the selector,
     * for example (id, 2, a SuperAdminSchoolDetailFragment), or the cast in onClick throws
     * ClassCastException; any selector above 2 expects a SuperAdminWhatsAppComposeFragment.
     */
    public RoutedClickListener(int resourceId, int selector, Object object) {
        this.selector = selector;
        this.owner = object;
        this.resourceId = resourceId;
    }

    @Override
    public final void onClick(View view) {
        switch (selector) {
            case 0:
                MainActivity.onNavItemClick((MainActivity) this.owner, resourceId, view);
                return;
            case 1:
                SuperAdminBackupFragment.onBackupItemClick((SuperAdminBackupFragment)this.owner, this.resourceId, view);
                return;
            case 2:
                SuperAdminSchoolDetailFragment.invokeTabClick((SuperAdminSchoolDetailFragment) this.owner, resourceId, view);
                return;
            default:
                SuperAdminWhatsAppComposeFragment.handleSchoolToggleClick((SuperAdminWhatsAppComposeFragment) this.owner, resourceId, view);
                return;
        }
    }
}
