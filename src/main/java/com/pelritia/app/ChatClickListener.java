/*
 * Lets one listener class serve three ChatThreadFragment buttons by storing which handler to call.
 * Each handler receives the fragment and the clicked view.
 */
package com.pelritia.app;

import android.view.View;

/**
 * ChatThreadFragment button click listener; {@code kind} selects the handler.
 */
public final class ChatClickListener implements View.OnClickListener {

    public final int kind;
    public final ChatThreadFragment fragment;

    public ChatClickListener(ChatThreadFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ChatThreadFragment.callOpenTemplatePicker(fragment, view);
                break;
            case 1:
                ChatThreadFragment.callOpenCollectFee(fragment, view);
                break;
            // Kind 2 and any unlisted kind send the text, so a wrong kind sends rather than
            // failing.
            default:
                ChatThreadFragment.callSendText(fragment, view);
                break;
        }
    }
}
