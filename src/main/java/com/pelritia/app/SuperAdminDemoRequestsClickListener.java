/*
 * Sends a click on a demo-request entry to one of three SuperAdminDemoRequestsFragment handlers,
 * passing the entry's JSONObject and the clicked view.
 */
package com.pelritia.app;

import android.view.View;

import org.json.JSONObject;

public final class SuperAdminDemoRequestsClickListener implements View.OnClickListener {
    public final SuperAdminDemoRequestsFragment fragment;
    public final JSONObject item;
    /**
     * 0 selects the action handler and 1 the status handler. Any other value opens details through
     * the default branch.
     */
    public final int action;

    public SuperAdminDemoRequestsClickListener(SuperAdminDemoRequestsFragment fragment, JSONObject item, int action) {
        this.action = action;
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0 -> SuperAdminDemoRequestsFragment.onRequestActionClicked(fragment, item, view);
            case 1 -> SuperAdminDemoRequestsFragment.onRequestStatusClicked(fragment, item, view);
            default -> SuperAdminDemoRequestsFragment.onRequestDetailsClicked(fragment, item, view);
        }
    }
}
