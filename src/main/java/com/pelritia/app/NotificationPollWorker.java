package com.pelritia.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Worker that fetches notifications and shows push popups for unread ones not seen before.
 */
public class NotificationPollWorker extends Worker {

    private static final String PREF_NAME = "ecb_seen_notifications";
    private static final String KEY_SEEN_IDS = "seen_ids";

    public NotificationPollWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Runs one poll per invocation and always reports the same result object, whether or not a
     * token exists or the request succeeds.
     */
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        SessionManager session = new SessionManager(context);
        String token = session.getToken();
        // Without a stored token there is no request; the worker finishes at once.
        if (token == null || token.isEmpty()) {
            return Result.success();
        }

        String role = session.getRole();
        String endpoint = "SUPER_ADMIN".equals(role) ? "/api/v1/admin/notifications" : "/api/v1/notifications";

        // Set by both callbacks but never read here, so doWork returns without waiting for the
        // response.
        final boolean[] done = new boolean[1];
        // The tenant goes along as on the list screen, so a tenant-scoped server answers.
        ApiClient.get(endpoint, token, session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(org.json.JSONObject response) {
                try {
                    org.json.JSONArray notifications = response.optJSONArray("notifications");
                    if (notifications != null) {
                        // Seen ids are read once before the loop; markSeen writes them back, and
                        // since each id is checked only against this snapshot, an id repeated in
                        // one response pops up twice.
                        String seenIds = getSeenIds();
                        for (int i = 0; i < notifications.length(); i++) {
                            org.json.JSONObject n = notifications.optJSONObject(i);
                            if (n == null) continue;
                            String id = n.optString("id", "");
                            boolean isRead = n.optBoolean("isRead", false);
                            // Only unread entries with a non-empty id can pop up; entries without
                            // an id are never tracked.
                            if (!isRead && !id.isEmpty()) {
                                boolean alreadySeen = false;
                                for (String seen : (seenIds.isEmpty() ? new String[0] : seenIds.split(","))) {
                                    if (seen.equals(id)) { alreadySeen = true; break; }
                                }
                                if (!alreadySeen) {
                                    markSeen(id);
                                    showNotificationPopup(n);
                                }
                            }
                        }
                        // Counts every unread entry, including ones already seen or without an id,
                        // so the broadcast count can exceed the number of popups.
                        int unread = 0;
                        for (int i = 0; i < notifications.length(); i++) {
                            org.json.JSONObject n = notifications.optJSONObject(i);
                            if (n != null && !n.optBoolean("isRead", false)) unread++;
                        }
                        Intent broadcast = new Intent("com.pelritia.UNREAD_COUNT");
                        broadcast.putExtra("count", unread);
                        getApplicationContext().sendBroadcast(broadcast);
                    }
                } catch (Exception e) {
                    // ignore
                }
                done[0] = true;
            }

            @Override
            public void onError(String error) {
                done[0] = true;
            }
        });

        return Result.success();
    }

    private String getSeenIds() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_SEEN_IDS, "");
    }

    /**
     * Appends the id to the comma-separated list and keeps only the newest 200 entries, so an id
     * dropped from the front can pop up again if it returns unread.
     */
    private void markSeen(String id) {
        String seenIds = getSeenIds();
        String ids = (seenIds.isEmpty() ? seenIds : seenIds + ",") + id;

        String[] arr = ids.split(",");
        if (arr.length > 200) {
            StringBuilder sb = new StringBuilder();
            for (int i = arr.length - 200; i < arr.length; i++) {
                if (sb.length() > 0) sb.append(",");
                sb.append(arr[i]);
            }
            ids = sb.toString();
        }
        getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_SEEN_IDS, ids).apply();
    }

    /*
     * Shows a high-priority notification popup using NotificationHelper.
     */
    private void showNotificationPopup(org.json.JSONObject n) {
        try {
            // The result is discarded; this call only advances the counter when "id" is missing.
            n.optString("id", String.valueOf(NOTIFICATION_COUNTER++));
            String title = n.optString("title", "Notification");
            String message = n.optString("message", "");
            String type = n.optString("type", "");

            NotificationHelper.showNotification(
                getApplicationContext(),
                title,
                message,
                "/",
                type
            );
        } catch (Exception e) {
            // ignore
        }
    }

    private static int NOTIFICATION_COUNTER = 10000;
}
