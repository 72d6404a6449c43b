/*
 * Sends a click, with the activity and the clicked view, to one of three MainActivity handlers
 * chosen by the selector set at construction.
 */
package com.pelritia.app;

import android.view.View;

public final class MainActivityClickListener implements View.OnClickListener {
    // Picks which activity action runs on click.
    public final int selector;
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // 0 runs onBackButtonClick and 1 runs openNotifications; every other value runs
        // openMitraChat.
        switch (selector) {
            case 0:
                MainActivity.onBackButtonClick(this.activity, view);
                break;
            case 1:
                MainActivity.openNotifications(this.activity, view);
                break;
            default:
                MainActivity.openMitraChat(this.activity, view);
        }
    }
}
