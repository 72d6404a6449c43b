package com.pelritia.app;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import androidx.appcompat.app.AlertDialog;

/**
 * Click handler with two shapes; each constructor fixes the selector so the Object fields match
 * the casts.
 */
public final class LoginOrVideosClickListener implements
View.OnClickListener
{
    private final int selector;
    private final Object json;
    private final Object input;
    private final Object extra;
    private final Fragment fragment;
    private final String text;
    private final boolean enabled;

    /**
     * Login shape: selector 0, with an EditText, dialog and JSON object stored in the generic
     * fields.
     */
    public LoginOrVideosClickListener(
        final SuperAdminLoginFragment n,
        final EditText editText,
        final String s,
        final AlertDialog i,
        final JSONObject j,
        final boolean b
    )
    {
        super();
        this.selector = 0;
        this.fragment = n;
        this.input = editText;
        this.text = s;
        this.extra = i;
        this.json = j;
        this.enabled = b;
    }

    @Override
    public final void onClick(
        final View v
    )
    {
        // A field holds different types per selector, so the casts depend on which constructor
        // built this object.
        switch (this.selector) {
            case 0: {
                SuperAdminLoginFragment.
                    onLoginDialogSubmit(
                        (SuperAdminLoginFragment)this.fragment,
                        (EditText)this.input,
                        this.text,
                        (AlertDialog)this.extra,
                        (JSONObject)this.json,
                        this.enabled,
                        v
                    );
                break;
            }

            // Videos shape: the same fields hold plain strings here.
            default: {
                SuperAdminVideosFragment.
                    onVideoDialogSave(
                       (SuperAdminVideosFragment)this.fragment,
                       this.text,
                       (String)this.input,
                       (String)this.extra,
                       (String)this.json,
                       this.enabled,
                        v
                    );
                break;
            }
        }
    }

    /**
     * Sets selector 1 so onClick takes the video save branch with string fields.
     */
    public LoginOrVideosClickListener(
        final SuperAdminVideosFragment n,
        final String s,
        final String s2,
        final String s3,
        final String s4,
        final boolean b
    )
    {
        super();
        this.selector = 1;
        this.fragment = n;
        this.text = s;
        this.input = s2;
        this.extra = s3;
        this.json = s4;
        this.enabled = b;
    }
}
