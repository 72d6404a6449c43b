/*
 * Acts both as an activity-result callback and as a Google Play services task completion listener
 * for one SuperAdminLoginFragment, so one instance can be registered for both. Each callback
 * forwards to the matching static fragment method together with the stored fragment.
 */
package com.pelritia.app;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResult;

public final class LoginResultListener implements
OnCompleteListener<Void>,
ActivityResultCallback<ActivityResult>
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
        final ActivityResult result
    )
    {
        // The whole ActivityResult is passed on; the fragment method decides what its result code
        // and data mean.
        SuperAdminLoginFragment.onSignInResult(
            this.fragment,
            result
        );
    }
    @Override public void onComplete(
        final Task<Void> task
    )
    {
        SuperAdminLoginFragment.onSignInTaskComplete(
            this.fragment,
            task
        );
    }
}
