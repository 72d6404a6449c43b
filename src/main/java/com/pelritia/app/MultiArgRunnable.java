/*
 * Runs one of four deferred actions with up to five captured arguments held in Object fields whose
 * names fit only the chat-student case. Each branch reinterprets the same fields as different
 * types, such as JSON results, login strings or int arrays. Variant 2 has its own typed
 * constructor, while the general constructor takes the variant explicitly.
 */
package com.pelritia.app;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Runnable carrying up to five captured values and forwarding them to the
 * handler chosen by {@code variant}.
 */
public final class MultiArgRunnable implements Runnable {
    public final Object               fragment;
    public final Object               items;
    public final Object               layout;
    public final Object               input;
    public final Object               dialog;
    public final int                          variant;

    /**
     * Fixes variant at 2 and takes layout and input before items, unlike the field order. run()
     * passes them on as layout, input, items, dialog.
     */
    public MultiArgRunnable(ChatConversationsFragment fragment, LinearLayout layout, EditText input, List items, Dialog dialog) {
        this.variant  = 2;
        this.fragment = fragment;
        this.layout   = layout;
        this.input    = input;
        this.items    = items;
        this.dialog   = dialog;
    }

    public MultiArgRunnable(Object fragment, Object items, Object layout, Object input, Object dialog, int variant) {
        this.fragment   = fragment;
        this.items     = items;
        this.layout   = layout;
        this.input = input;
        this.dialog  = dialog;
        this.variant  = variant;
    }

    @Override
    public final void run() {
        switch (variant) {
            case 0:
                // In this branch the fragment slot holds a JSONObject, layout holds a Set and
                // dialog holds a Runnable array, so the field names do not apply.
                ChatConversationsFragment$6.applyDuesResult((JSONObject) fragment,
                        (List) items,
                        (Set) layout,
                        (TextView) input,
                        (Runnable[]) dialog);
                break;
            case 1:
                // The four leading slots carry Strings in their stored order, and the dialog slot
                // carries the ApiCallback handed to performLogin.
                ApiClient.performLogin((String) fragment,
                        (String) items,
                        (String) layout,
                        (String) input,
                        (ApiClient.ApiCallback) dialog);
                break;
            case 2:
                ChatConversationsFragment.renderStudentRows((ChatConversationsFragment) fragment,
                        (LinearLayout) layout,
                        (EditText) input,
                        (List) items,
                        (Dialog) dialog);
                break;
            default:
                // The default branch, reached by any variant other than 0 to 2, reads all four
                // slots after fragment as int arrays.
                TransportDashboardFragment.onDashboardLoaded((TransportDashboardFragment) fragment,
                        (int[]) items, (int[]) layout,
                        (int[]) input, (int[]) dialog);
                break;
        }
    }
}
