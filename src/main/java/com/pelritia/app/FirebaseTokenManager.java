/*
 * Keeps a device push-messaging token and a registered flag in a private SharedPreferences file,
 * and syncs that token with a backend device-registration endpoint. saveTokenLocally stores a
 * token and resets the flag. registerCurrentToken reads the token back and, only when the session
 * reports a logged-in user, posts it with device details; a 200 or 201 status then sets the flag.
 * unregisterToken sends a DELETE for the saved token and wipes the whole preference file once that
 * request succeeds. Network errors and exceptions are swallowed, so the flag is the caller's only
 * sign of the outcome.
 */
package com.pelritia.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.net.URLEncoder;

import org.json.JSONObject;

public class FirebaseTokenManager {

    /**
     * All keys live in this one file, so clearToken removes the token and the registered flag
     * together.
     */
    private static final String PREF_NAME = "ecb_fcm";
    private static final String KEY_TOKEN = "fcm_token";
    private static final String KEY_REGISTERED = "fcm_registered";
    private static final String TAG = "FirebaseTokenManager";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getSavedToken(Context context) {
        return getPrefs(context).getString(KEY_TOKEN, null);
    }

    public static boolean isTokenRegistered(Context context) {
        return getPrefs(context).getBoolean(KEY_REGISTERED, false);
    }

    public static void markRegistered(Context context) {
        getPrefs(context).edit().putBoolean(KEY_REGISTERED, true).apply();
    }

    public static void saveTokenLocally(Context context, String token) {
        // Resetting the flag here means a newly saved token counts as unregistered until a later
        // registerToken call gets a 200 or 201.
        getPrefs(context).edit()
                .putString(KEY_TOKEN, token)
                .putBoolean(KEY_REGISTERED, false)
                .apply();
    }

    public static void clearToken(Context context) {
        // clear() empties the whole preference file, not just the token key.
        getPrefs(context).edit().clear().apply();
    }

    /**
     * Register an FCM token with the backend.
     */
    public static void registerToken(Context context, String token, SessionManager session) {
        try {
            JSONObject body = new JSONObject();
            body.put("fcmToken", token);
            body.put("platform", "android");
            // Manufacturer, model and OS release are joined into one readable string for the
            // backend.
            body.put("deviceInfo", Build.MANUFACTURER + " " + Build.MODEL
                    + " (Android " + Build.VERSION.RELEASE + ")");
            body.put("userId", session.getUserId());
            body.put("tenantSlug", session.getTenantSlug());

            // The tenant slug goes both in the body and as a separate argument to ApiClient.post,
            // alongside the session token.
            ApiClient.post("/api/v1/devices/register", body, session.getToken(),
                    session.getTenantSlug(),
                    new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // The status is read from a "_statusCode" field of the response. A
                            // missing field gives 0, which leaves the flag false.
                            int code = response.optInt("_statusCode", 0);
                            if (code == 200 || code == 201) {
                                markRegistered(context);
                            }
                        }

                        @Override
                        public void onError(String error) {
                        }
                    });
        } catch (Exception ignored) {
        }
    }

    /**
     * Register the locally saved token if the user is logged in.
     */
    public static void registerCurrentToken(Context context) {
        SessionManager session = new SessionManager(context);
        // Does nothing when logged out, and the token stays saved for a later call.
        if (!session.isLoggedIn()) return;

        String token = getSavedToken(context);
        // An empty token is skipped here, while unregisterToken only checks for null.
        if (token == null || token.isEmpty()) return;

        registerToken(context, token, session);
    }

    /**
     * Unregister the saved token from the backend and clear it locally on success.
     */
    public static void unregisterToken(Context context, SessionManager session) {
        String token = getSavedToken(context);
        if (token == null) return;

        try {
            // The token is URL-encoded because it is placed in a query string.
            String encoded = URLEncoder.encode(token, "UTF-8");
            ApiClient.delete("/api/v1/devices/register?fcmToken=" + encoded,
                    session.getToken(), session.getTenantSlug(),
                    new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // Success wipes both the token and the flag. On error both are kept,
                            // so the token is still there for another attempt.
                            clearToken(context);
                        }

                        @Override
                        public void onError(String error) {
                            // Best-effort unregister
                        }
                    });
        } catch (Exception ignored) {
        }
    }
}
