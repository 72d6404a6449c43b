/*
 * Routes a tap on a fee entry to one of two static handlers on AccountantFeesFragment, passing
 * along the entry key, its layout, its button and the tapped view. The selector fixed at
 * construction picks which handler runs.
 */
package com.pelritia.app;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public final class AccountantFeesClickListener implements View.OnClickListener {
    // Picks approve or reject on click.
    public final int selector;
    public final AccountantFeesFragment fragment;
    public final String key;
    public final LinearLayout layout;
    public final Button button;

    public AccountantFeesClickListener(AccountantFeesFragment fragment, String key, LinearLayout layout, Button button, int selector) {
        this.selector = selector;
        this.fragment = fragment;
        this.key = key;
        this.layout = layout;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 reaches approveTransaction; every other value, such as 1 or -1, goes to
        // rejectTransaction.
        switch (selector) {
            case 0:
                AccountantFeesFragment.approveTransaction(this.fragment, this.key, this.layout, this.button, view);
                return;
            default:
                AccountantFeesFragment.rejectTransaction(this.fragment, this.key, this.layout, this.button, view);
                return;
        }
    }
}
