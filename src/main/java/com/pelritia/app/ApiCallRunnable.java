/*
 * Wraps one HTTP request in a Runnable so the request can be handed to a thread or executor
 * instead of running where it was built. The constructor stores every argument unchanged. run()
 * forwards all five values to one of three static ApiClient request methods, chosen by a selector
 * that is fixed at construction, so an instance always makes the same kind of call.
 */
package com.pelritia.app;

import org.json.JSONObject;

public final class ApiCallRunnable implements
Runnable
{
    /**
     * Chooses the request path: 0 runs runRequest, 1 runs runAuthorizedRequest, and any other
     * value runs runMultipartRequest.
     */
    private final int selector;
    private final String endpoint;
    private final JSONObject body;
    private final String token;
    private final ApiClient.ApiCallback callback;
    private final String method;

    public ApiCallRunnable(
        final String endpoint,
        final JSONObject body,
        final String token,
        final String method,
        final ApiClient.ApiCallback callback,
        final int selector
    )
    {
        super();
        this.selector = selector;
        this.endpoint = endpoint;
        this.body = body;
        this.token = token;
        this.method = method;
        this.callback = callback;
    }
    @Override public final void run()
    {
        // Each branch passes the same five values in the same order (endpoint, body, token,
        // method, callback); only the target method differs.
        switch (this.selector) {

            case 0: {
                ApiClient.runRequest(
                    this.endpoint,
                    this.body,
                    this.token,
                    this.method,
                    this.callback
                );
                break;
            }
            case 1: {
                ApiClient.runAuthorizedRequest(
                    this.endpoint,
                    this.body,
                    this.token,
                    this.method,
                    this.callback
                );
                break;
            }

            // Covers selector 2 and also any unexpected value such as -1 or 7, which therefore
            // send a multipart request rather than failing.
            default: {
                ApiClient.runMultipartRequest(
                    this.endpoint,
                    this.body,
                    this.token,
                    this.method,
                    this.callback
                );
                break;
            }
        }
    }
}
