/*
 * Click listener shared by two unrelated dialogs. Each of its two constructors fixes the selector.
 * The SuperAdminLoginFragment form stores a code input, a token string, the dialog, a user
 * JSONObject and a flag, then forwards them to onLoginDialogSubmit. The SuperAdminVideosFragment
 * form stores four strings and a flag for onVideoDialogSave. The Object fields are reused across
 * both forms, so each holds a different type depending on which constructor ran.
 */
package com.pelritia.app;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import androidx.appcompat.app.AlertDialog;

public final class LoginOrVideosClickListener implements
View.OnClickListener
{
    /**
     * 0 from the login constructor, 1 from the videos constructor; no other value is ever
     * assigned.
     */
    private final int selector;
    /**
     * The user JSONObject in the login form, the description String in the videos form.
     */
    private final Object json;
    /**
     * The code EditText in the login form, the title String in the videos form.
     */
    private final Object input;
    /**
     * The AlertDialog in the login form, the url String in the videos form.
     */
    private final Object extra;
    private final Fragment fragment;
    /**
     * The challenge token in the login form, the video id in the videos form.
     */
    private final String text;
    /**
     * needsPassword in the login form, published in the videos form.
     */
    private final boolean enabled;

    public LoginOrVideosClickListener(
        final SuperAdminLoginFragment fragment,
        final EditText codeInput,
        final String challengeToken,
        final AlertDialog verifyDialog,
        final JSONObject user,
        final boolean needsPassword
    )
    {
        super();
        this.selector = 0;
        this.fragment = fragment;
        this.input = codeInput;
        this.text = challengeToken;
        this.extra = verifyDialog;
        this.json = user;
        this.enabled = needsPassword;
    }

    @Override
    public final void onClick(
        final View v
    )
    {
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

            default: {
                // Arguments go out in the order the second constructor received them: video id,
                // title, url, description, then the published flag.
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

    public LoginOrVideosClickListener(
        final SuperAdminVideosFragment fragment,
        final String videoId,
        final String title,
        final String url,
        final String description,
        final boolean published
    )
    {
        super();
        this.selector = 1;
        this.fragment = fragment;
        this.text = videoId;
        this.input = title;
        this.extra = url;
        this.json = description;
        this.enabled = published;
    }
}
