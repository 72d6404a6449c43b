/*
 * Holds one of three deferred UI updates as a Runnable, storing a host, a label and two loosely
 * typed values. run casts these back to the types of the chosen static handler. The first
 * constructor always sets action 0, and the second accepts any code.
 */
package com.pelritia.app;

import android.widget.TextView;

import java.util.Set;

import org.json.JSONObject;

public final class DeferredActionRunnable implements Runnable {
    public final Object host;
    public final String label;
    public final Object view;
    public final Object data;
    public final int action;

    /**
     * Fixes action 0, so view must be a TextView and data a Set for the cast in run.
     */
    public DeferredActionRunnable(ChatConversationsFragment$5 host, TextView view, Set data, String label) {
        action = 0;
        this.host = host;
        this.view = view;
        this.data = data;
        this.label = label;
    }

    public DeferredActionRunnable(int action, String label, Object host, Object view, Object data) {
        this.action = action;
        this.host = host;
        this.label = label;
        this.view = view;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> ChatConversationsFragment$5.showSendError((ChatConversationsFragment$5) host, (TextView) view, (Set) data, label);
            // In code 1, locals shadow the fields only to hold the cast device item and JSON
            // result before the call.
            case 1 -> {
                DevicesFragment$6 host = (DevicesFragment$6) this.host;
                DevicesFragment.DeviceItem view = (DevicesFragment.DeviceItem) this.view;
                JSONObject data = (JSONObject) this.data;
                DevicesFragment$6.showCommandResult(host, label, view, data);
            }
            // Any code other than 0 and 1 expects a SchoolAdminSettingsFragment host and two
            // Strings.
            default -> {
                SchoolAdminSettingsFragment host = (SchoolAdminSettingsFragment) this.host;
                String view = (String) this.view;
                String data = (String) this.data;
                SchoolAdminSettingsFragment.showAcademicEditDialog(host, label, view, data);
            }
        }
    }
}
