package com.pelritia.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

/**
 * Foreground service that polls the notifications endpoint every five minutes, popping up unread
 * items not yet seen and broadcasting the unread count. It shares the seen-id preferences with
 * NotificationPollWorker, so an id marked by either one is not shown again by the other.
 */
public class NotificationPollingService extends Service {

    private static final String TAG = "NotificationPolling";
    private static final String PREF_NAME = "ecb_seen_notifications";
    private static final String KEY_SEEN_IDS = "seen_ids";
    private static final String CHANNEL_ID = "ecb_notifications";
    private static final String CHANNEL_NAME = "SchoolLink Notifications";
    private static final int FOREGROUND_NOTIFICATION_ID = 9999;
    private static final int POLL_INTERVAL_MS = 5 * 60 * 1000; // 5 minutes

    private Handler handler;
    private Runnable pollRunnable;
    private SessionManager session;

    /**
     * Set on start and cleared on destroy; no other synchronization is used.
     */
    public static boolean isRunning = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        session = new SessionManager(this);
        createNotificationChannel();
        // Main-looper handler: polls are scheduled on the UI thread, while the network work goes
        // through ApiClient callbacks.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command schedules a new runnable without removing the previous one, and the
        // field keeps only the newest, so repeated starts add poll loops that onDestroy cannot
        // cancel.
        isRunning = true;
        showForegroundNotification();
        startPolling();
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, which this method ignores.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        if (handler != null && pollRunnable != null) {
            handler.removeCallbacks(pollRunnable);
        }
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannels.createDefaultChannel();
            NotificationChannels.setChannelDescription(channel);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setShowBadge(true);
            NotificationChannels.setLockscreenVisibilityPublic(channel);
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(channel);
        }
    }

    /**
     * Must run soon after the service starts in the foreground, or newer Android versions stop it.
     * The notice is ongoing, low priority, and opens MainActivity when tapped.
     */
    private void showForegroundNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        String schoolName = new SessionManager(this).getSchoolName();
        if (schoolName == null || schoolName.isEmpty()) schoolName = "SchoolLink";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_notification_bell);
        builder.setContentTitle(schoolName);
        builder.setContentText("Monitoring for new notifications...");
        builder.setContentIntent(pi);
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setSilent(true);
        builder.setColor(0xFF2563EB);

        // The fixed id 9999 keeps one persistent notice that is updated in place rather than
        // stacked.
        startForeground(FOREGROUND_NOTIFICATION_ID, builder.build());
    }

    private void startPolling() {
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                pollNotifications();
                handler.postDelayed(this, POLL_INTERVAL_MS);
            }
        };
        // The first poll runs 3 seconds after start; each run then re-posts itself, so the
        // interval counts from the end of the previous run.
        handler.postDelayed(pollRunnable, 3000);
    }

    private void pollNotifications() {
        String token = session.getToken();
        // With no token the poll is skipped, but the loop keeps running and checks again next
        // interval.
        if (token == null || token.isEmpty()) return;

        String role = session.getRole();
        String endpoint;
        if ("SUPER_ADMIN".equals(role)) {
            endpoint = "/api/v1/admin/notifications";
        } else {
            endpoint = "/api/v1/notifications";
        }

        // The tenant goes along as on the list screen, so a tenant-scoped server answers.
        ApiClient.get(endpoint, token, session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(org.json.JSONObject response) {
                try {
                    org.json.JSONArray notifications = response.optJSONArray("notifications");
                    if (notifications != null) {
                        // Read once before the loop; entries marked during this pass are not in
                        // this snapshot, so a duplicate id in one response pops up twice.
                        String seenIds = getSeenIds();
                        for (int i = 0; i < notifications.length(); i++) {
                            org.json.JSONObject n = notifications.optJSONObject(i);
                            if (n == null) continue;
                            String id = n.optString("id", "");
                            boolean isRead = n.optBoolean("isRead", false);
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
                        // Counts all unread entries, seen or not, so the broadcast count can
                        // exceed the number of popups.
                        int unread = 0;
                        for (int i = 0; i < notifications.length(); i++) {
                            org.json.JSONObject n = notifications.optJSONObject(i);
                            if (n != null && !n.optBoolean("isRead", false)) unread++;
                        }
                        Intent broadcast = new Intent("com.pelritia.UNREAD_COUNT");
                        broadcast.putExtra("count", unread);
                        sendBroadcast(broadcast);
                    }
                } catch (Exception e) {
                    // ignore parse errors
                }
            }

            @Override
            public void onError(String error) {
                // silently fail - will retry next interval
            }
        });
    }

    private String getSeenIds() {
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_SEEN_IDS, "");
    }

    /**
     * Keeps only the newest 200 ids. With 201 ids, the loop starts at index 1 and the oldest id is
     * dropped.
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
        getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit().putString(KEY_SEEN_IDS, ids).apply();
    }

    /**
     * Shows a high-priority notification popup using NotificationHelper.
     */
    private void showNotificationPopup(org.json.JSONObject n) {
        try {
            // The result is discarded; the counter advances only when "id" is missing.
            n.optString("id", String.valueOf(NOTIFICATION_COUNTER++));
            String title = n.optString("title", "Notification");
            String message = n.optString("message", "");
            String type = n.optString("type", "");

            NotificationHelper.showNotification(
                this,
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
