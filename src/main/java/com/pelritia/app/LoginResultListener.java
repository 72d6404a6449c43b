package com.pelritia.app;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResult;

/**
 * One object serves both as a Play services task listener and as a result listener for sign-in.
 */
public final class LoginResultListener implements
OnCompleteListener,
ActivityResultCallback
{
    private final SuperAdminLoginFragment fragment;

    public LoginResultListener(
        final SuperAdminLoginFragment fragment
    )
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(
        final Object o
    )
    {
        SuperAdminLoginFragment.onSignInResult(
            this.fragment,
            (ActivityResult)o
        );
    }
    @Override public void onComplete(
        final Task task
    )
    {
        SuperAdminLoginFragment.onSignInTaskComplete(
            this.fragment,
            task
        );
    }
}
