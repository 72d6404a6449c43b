/*
 * Forwards a soft-keyboard editor action to a fragment's static handler and returns that handler's
 * boolean, which tells the TextView whether the action was consumed. Variant 0 targets the chat
 * thread's send action, and any other value targets the web screen's URL field.
 */
package com.pelritia.app;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** Editor action listener that forwards to the fragment handler chosen by {@code variant}. */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int variant;
    public final Fragment fragment;

    public EditorActionListener(Fragment fragment, int variant) {
        this.variant  = variant;
        this.fragment  = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        switch (variant) {
            case 0: return ChatThreadFragment.callSendTextOnEditorAction((ChatThreadFragment) fragment, view, actionId, event);
            default: return WebFragment.onUrlEditorAction((WebFragment) fragment, view, actionId, event);
        }
    }
}
