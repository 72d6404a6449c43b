/*
 * Carries a caught exception to a request callback inside a Runnable, so the failure can be posted
 * and reported somewhere other than the thread that caught it. run() picks one of eight static
 * ApiClient failure-reporting methods from the selector fixed at construction. It passes the
 * stored callback and error unchanged.
 */
package com.pelritia.app;

public final class ApiErrorRunnable implements
Runnable
{
    /**
     * Values 0 to 6 select postPostFailure, postGetFailure, postPutFailure, postDeleteFailure,
     * postPatchFailure, postUploadFailure and postAuthFailure in that order; every other value
     * selects postRequestFailure.
     */
    private final int selector;
    private final
    ApiClient.ApiCallback callback;
    private final Exception error;

    public ApiErrorRunnable(
        final ApiClient.ApiCallback callback,
        final Exception error,
        final int selector
    )
    {
        super();
        this.selector = selector;
        this.callback = callback;
        this.error = error;
    }
    @Override public final void run()
    {
        // Nothing here inspects the exception or the callback; a null error or callback reaches
        // the chosen ApiClient method as null.
        switch (this.selector) {
            case 0: {
                ApiClient.postPostFailure(
                    this.callback,
                    this.error
                );
                break;
            }
            case 1: {
                ApiClient.postGetFailure(
                    this.callback,
                    this.error
                );
                break;
            }
            case 2: {
                ApiClient.postPutFailure(
                    this.callback,
                    this.error
                );
                break;
            }
            case 3: {
                ApiClient.postDeleteFailure(
                    this.callback,
                    this.error
                );
                break;
            }
            case 4: {
                ApiClient.postPatchFailure(
                    this.callback,
                    this.error
                );
                break;
            }
            case 5: {
                ApiClient.postUploadFailure(
                    this.callback,
                    this.error
                );
                break;
            }
            case 6: {
                ApiClient.postAuthFailure(
                    this.callback,
                    this.error
                );
                break;
            }

            // Reached for 7 and for any out-of-range selector such as 99 or -1, so an unknown code
            // is still reported through postRequestFailure instead of being dropped.
            default: {
                ApiClient.postRequestFailure(
                    this.callback,
                    this.error
                );
                break;
            }
        }
    }
}
