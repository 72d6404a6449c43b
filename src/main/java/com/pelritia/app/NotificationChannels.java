/*
 * Static helpers for notification channels, date conversion, broadcast-receiver registration and
 * StrictMode setup. The channel factories build NotificationChannel objects with fixed ids and
 * importance levels, but building one does not register it; a caller still has to pass it to
 * NotificationManager.createNotificationChannel. getFallbackChannel and getAvailabilityChannel
 * look up the same ids the matching create methods use, so a caller can check for an existing
 * channel first. The class is abstract and every member is static.
 */
package com.pelritia.app;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.StrictMode;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public abstract class NotificationChannels
{
    public static
    NotificationChannel createDefaultChannel()
    {
        // IMPORTANCE_HIGH lets notifications on this channel make sound and appear as heads-up.
        // Once a channel is registered, the app cannot raise its importance; only the user can
        // change it.
        return new NotificationChannel(
            "ecb_notifications",
            "E-CampusBridge Notifications",
                NotificationManager.IMPORTANCE_HIGH
        );
    }
    public static
    NotificationChannel getFallbackChannel(
        final NotificationManager manager
    )
    {
        // Returns null when no channel with this id exists yet, which tells the caller that
        // createFallbackChannel's channel still needs registering.
        return manager.getNotificationChannel(
            "fcm_fallback_notification_channel"
        );
    }
    public static
    NotificationChannel createFallbackChannel(
        final String name
    )
    {
        // IMPORTANCE_DEFAULT is one level below the other channels here: notifications make sound
        // but do not pop up on screen.
        return new NotificationChannel(
            "fcm_fallback_notification_channel",
            name,
            NotificationManager.IMPORTANCE_DEFAULT

        );
    }
    public static void setChannelDescription(
        final NotificationChannel channel
    )
    {
        channel.setDescription(
            "Real-time notifications for payments, approvals, and alerts"
        );
    }
    public static
    NotificationChannel createPushChannel()
    {
        // Differs from createDefaultChannel only in its id. The display names match, so if both
        // were registered they would look alike in system settings.
        return new NotificationChannel(
            "ecb_push_notifications",
            "E-CampusBridge Notifications",
            NotificationManager.IMPORTANCE_HIGH
        );
    }
    public static
    NotificationChannel getAvailabilityChannel(
        final NotificationManager manager
    )
    {
        // Same lookup as getFallbackChannel, for the id that createAvailabilityChannel uses; null
        // means that channel has not been created.
        return manager.getNotificationChannel(
            "com.google.android.gms.availability"
        );
    }

    public static
    NotificationChannel createAvailabilityChannel(
        final String name
    )
    {
        return new NotificationChannel(
            "com.google.android.gms.availability",
            name,
            NotificationManager.IMPORTANCE_HIGH
        );
    }

    public static String formatIsoDate(
        final LocalDateTime dateTime
    )
    {
        // ISO_LOCAL_DATE keeps only year, month and day in yyyy-MM-dd form, so the time of day is
        // dropped.
        return dateTime.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    public static OffsetDateTime toUtcDateTime(
        final Instant instant
    )
    {
        // Keeps the same instant and expresses it with a zero offset, so the resulting clock
        // fields are UTC time.
        return instant.atOffset(ZoneOffset.UTC);
    }
    public static
    void registerSecureReceiver(
        final Activity activity,
        final BroadcastReceiver receiver,
        final IntentFilter filter
    )
    {
        // Only senders holding the named permission can deliver to this receiver; the null
        // scheduler makes onReceive run on the main thread.
        activity.registerReceiver(
            receiver,
            filter,
            "com.google.android.gms.auth.api.phone.permission.SEND",
            null,
            Context.RECEIVER_EXPORTED
        );
    }

    public static void
    setLockscreenVisibilityPublic(
        final NotificationChannel channel
    )
    {
        // VISIBILITY_PUBLIC shows the full notification content on a secure lock screen.
        channel.setLockscreenVisibility(
        Notification.VISIBILITY_PUBLIC
        );
    }

    /**
     * Registers the receiver exported, with no sender permission.
     */
    public static void registerReceiver(
        final Context ctx,
        final BroadcastReceiver receiver,
        final IntentFilter filter
    )
    {
        ctx
            .registerReceiver(
                receiver,
                filter,
                Context.RECEIVER_EXPORTED
            );
    }

    public static void enableUnbufferedIoDetection(
        final StrictMode.ThreadPolicy.Builder threadPolicy) {
        // Only adds a detection to the builder; it takes effect once the caller builds the policy
        // and passes it to StrictMode.setThreadPolicy.
        threadPolicy.detectUnbufferedIo();
    }
}
