/*
 * Binds a click to a ChatThreadFragment action together with the JSON object and key captured when
 * the listener was made. The handler therefore acts on those captured values rather than on
 * anything read back from the view.
 */
package com.pelritia.app;

import android.view.View;

import org.json.JSONObject;

/**
 * ChatThreadFragment click listener carrying a JSON object and a key; {@code kind} selects the handler.
 */
public final class ChatThreadClickListener implements View.OnClickListener {

    public final ChatThreadFragment fragment;
    public final JSONObject object;
    public final String key;
    public final int kind;

    public ChatThreadClickListener(ChatThreadFragment fragment, JSONObject object, String key, int kind) {
        this.fragment = fragment;
        this.object = object;
        this.key = key;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ChatThreadFragment.callRunAction(fragment, object, key, view);
                break;
            // Every kind other than 0 takes the secondary action, with the same object, key and
            // view.
            default:
                ChatThreadFragment.callRunActionSecondary(fragment, object, key, view);
                break;
        }
    }
}
