/*
 * Handles push messages and token changes from Firebase Cloud Messaging. onMessageReceived reads
 * the title and body, letting data-payload values replace those from the notification block. A
 * "device_command" message gets its own notification that opens the devices screen. Any other
 * message is shown through NotificationHelper and also broadcast inside the app. onNewToken always
 * stores a new token locally and sends it to the server only when a user is logged in.
 */
package com.pelritia.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class EcbFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "EcbFCM";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        // Any exception is swallowed so that a malformed message cannot crash the messaging
        // service.
        try {
            String title = "";
            String body = "";
            
            if (message.getNotification() != null) {
                title = (message.getNotification().getTitle() != null) ? message.getNotification().getTitle() : "";
                body = (message.getNotification().getBody() != null) ? message.getNotification().getBody() : "";
            }

            String screen = "/";
            String type = "";
            // A data key that is present replaces the notification value, and a missing key keeps
            // it. The screen defaults to "/" and the type to an empty string.
            if (message.getData().size() > 0) {
                title = message.getData().getOrDefault("title", title);
                body = message.getData().getOrDefault("body", body);
                screen = message.getData().getOrDefault("screen", "/");
                type = message.getData().getOrDefault("type", "");
            }

            // Messages with neither title nor body are dropped, except device commands, which
            // may come without any text.
            if (title.isEmpty() && body.isEmpty() && !"device_command".equals(type)) return;

            // A device command returns before the broadcast, so in-app receivers are not told
            // about it.
            if ("device_command".equals(type)) {
                String commandLabel = message.getData().get("command");
                String deviceId = message.getData().get("deviceId");
                String params = message.getData().get("params");
                showDeviceCommandNotification(commandLabel, deviceId, params);
                return;
            }

            NotificationHelper.showNotification(this, title, body, screen, type);

            Intent broadcastIntent = new Intent("com.pelritia.PUSH_RECEIVED");
            // Limiting the broadcast to this package means only this app's own receivers get the
            // message.
            broadcastIntent.setPackage(getPackageName());
            broadcastIntent.putExtra("title", title);
            broadcastIntent.putExtra("body", body);
            broadcastIntent.putExtra("screen", screen);
            sendBroadcast(broadcastIntent);
        } catch (Exception ignored) {}
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // The token is saved before the login check, so it is on hand to be registered once a user
        // is logged in.
        try {
            SessionManager session = new SessionManager(this);
            FirebaseTokenManager.saveTokenLocally(this, token);
            if (session.isLoggedIn()) {
                FirebaseTokenManager.registerToken(this, token, session);
            }
        } catch (Exception ignored) {}
    }

    private void showDeviceCommandNotification(String command, String deviceId, String params) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("push_screen", "/devices");
        // A fixed request code of 0 with FLAG_UPDATE_CURRENT means all device-command
        // notifications share one PendingIntent, and each new one updates its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "device_commands")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Device Command: " + command)
                .setContentText("Device: " + deviceId + (params != null && !params.isEmpty() ? " - " + params : ""))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            // The channel must exist before posting, or API 26+ drops the notification.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new android.app.NotificationChannel(
                        "device_commands", "Device Commands", NotificationManager.IMPORTANCE_HIGH));
            }
            // The id comes from the current time in milliseconds, truncated to an int. It usually
            // differs between calls, so a new command posts a separate notification instead of
            // replacing the previous one.
            manager.notify((int) System.currentTimeMillis(), builder.build());
        }
    }
}
