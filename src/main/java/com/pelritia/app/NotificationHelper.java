/*
 * Builds and posts branded push notifications. showNotification registers the channel, builds a
 * tap intent carrying the screen, title and body, and picks an accent color from the type string.
 * It then fills collapsed and expanded custom layouts with the school name and a logo. The logo
 * comes from a Base64 image stored in the session, cropped to a bordered circle; when none
 * decodes, a colored circle with the name's first letters is drawn instead. All members are static
 * and hold no state between calls.
 */
package com.pelritia.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Base64;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

/**
 * Static utility for showing branded notifications with school logo and type-specific colors.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "ecb_push_notifications";
    private static final String CHANNEL_NAME = "SchoolLink Notifications";
    private static final String TAG = "NotificationHelper";

    /**
     * Does nothing below API 26, where channels do not exist. It runs on every showNotification
     * call; registering a channel that already exists does not reset settings the user has
     * changed.
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannels.createPushChannel();
            NotificationChannels.setChannelDescription(channel);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setShowBadge(true);
            NotificationChannels.setLockscreenVisibilityPublic(channel);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Draws a filled circle in the accent color with up to two uppercase letters centered on it,
     * for example "greenwood" gives "GR" and "a" gives "A". A null or empty name falls back to the
     * fixed text.
     */
    private static Bitmap generateTextLogo(String schoolName, int color) {
        int size = 144;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, bgPaint);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(size * 0.38f);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // The ascent is negative, so subtracting half of ascent plus descent moves the baseline
        // down until the glyphs sit vertically centered on the circle.
        float yPos = (size / 2f) - ((textPaint.descent() + textPaint.ascent()) / 2f);
        String text = schoolName != null && !schoolName.isEmpty()
            ? schoolName.substring(0, Math.min(schoolName.length(), 2)).toUpperCase()
            : "EC";
        canvas.drawText(text, size / 2f, yPos, textPaint);

        return bitmap;
    }

    /**
     * Center-crops the source to a square, masks it to a circle of the requested size, and adds a
     * thin outline.
     */
    private static Bitmap getCircularBitmap(Bitmap source, int size) {
        // For a 300x200 source, dim is 200, x is 50 and y is 0, so the middle 200x200 square is
        // kept.
        int dim = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - dim) / 2;
        int y = (source.getHeight() - dim) / 2;
        Bitmap squareCrop = Bitmap.createBitmap(source, x, y, dim, dim);

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);

        paint = new Paint();
        paint.setAntiAlias(true);
        // SRC_IN keeps the image's pixels only where the white circle was drawn, which turns the
        // square into a circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Bitmap scaled = Bitmap.createScaledBitmap(squareCrop, size, size, true);
        canvas.drawBitmap(scaled, 0, 0, paint);

        Paint borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
        borderPaint.setColor(0xFFE2E8F0);
        // The radius is inset by 1 so the 2-pixel stroke stays inside the bitmap instead of being
        // clipped at the edges.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - 1f, borderPaint);

        return output;
    }

    /**
     * Matching is case-insensitive and by substring, and the first matching rule wins. For
     * example, "fee_payment_success" hits the success rule before the fee rule. Null and unmatched
     * types get the default color.
     */
    public static int getColorForType(String type) {
        if (type == null) return 0xFF2563EB;
        String t = type.toLowerCase();

        if (t.contains("approved") || t.contains("success")) return 0xFF16A34A;
        if (t.contains("rejected") || t.contains("failed")) return 0xFFDC2626;
        if (t.contains("pending") || t.contains("registered")) return 0xFFF59E0B;
        if (t.contains("fee") || t.contains("payment")) return 0xFF7C3AED;
        if (t.contains("exam") || t.contains("mark")) return 0xFFDC2626;
        if (t.contains("homework")) return 0xFF059669;
        if (t.contains("notice") || t.contains("announcement")) return 0xFF2563EB;
        if (t.contains("attendance")) return 0xFF0EA5E9;

        return 0xFF2563EB;
    }

    /**
     * Returns null when no logo is stored, when the Base64 fails to decode, or when the bytes are
     * not an image. The caller then uses the text logo.
     */
    private static Bitmap getSchoolLogo(Context context) {
        SessionManager session = new SessionManager(context);
        String base64 = session.getLogoBase64();
        if (base64 != null && !base64.isEmpty()) {
            try {
                byte[] decoded = android.util.Base64.decode(base64, android.util.Base64.NO_WRAP);
                Bitmap bmp = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                if (bmp != null) return bmp;
            } catch (Exception e) {
                // fall through
            }
        }
        return null;
    }

    public static void showNotification(Context context, String title, String body, String pushScreen, String type) {
        createNotificationChannel(context);

        // CLEAR_TOP brings an existing MainActivity forward with these extras instead of stacking
        // a new copy.
        Intent tapIntent = new Intent(context, MainActivity.class);
        tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tapIntent.putExtra("push_screen", pushScreen);
        tapIntent.putExtra("push_title", title);
        tapIntent.putExtra("push_body", body);
        // The request code comes from the current time, so each notification tends to get its own
        // PendingIntent. FLAG_UPDATE_CURRENT would otherwise overwrite the extras of an earlier,
        // still-visible notification.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
            tapIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        SessionManager session = new SessionManager(context);
        String schoolName = session.getSchoolName();
        // The fallback name also feeds the text logo, so the letters are never empty.
        if (schoolName == null || schoolName.isEmpty()) schoolName = "SchoolLink";

        int accentColor = getColorForType(type);
        Bitmap logo = getSchoolLogo(context);

        RemoteViews collapsedView = new RemoteViews(context.getPackageName(), R.layout.notification_custom);
        collapsedView.setTextViewText(R.id.notificationSchoolName, schoolName);
        collapsedView.setTextViewText(R.id.notificationTitle, title);
        collapsedView.setTextViewText(R.id.notificationBody, body);
        // A failure to tint the strip is ignored, so the notification is still posted without the
        // color.
        try {
            collapsedView.setInt(R.id.colorStrip, "setBackgroundColor", accentColor);
        } catch (Exception e) {
        }
        if (logo != null) {
            collapsedView.setImageViewBitmap(R.id.notificationLogo, getCircularBitmap(logo, 144));
        } else {
            collapsedView.setImageViewBitmap(R.id.notificationLogo, generateTextLogo(schoolName, accentColor));
        }

        // The expanded layout gets the same content as the collapsed one. Any id added to one
        // layout must exist in the other.
        RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.notification_custom_expanded);
        expandedView.setTextViewText(R.id.notificationSchoolName, schoolName);
        expandedView.setTextViewText(R.id.notificationTitle, title);
        expandedView.setTextViewText(R.id.notificationBody, body);
        try {
            expandedView.setInt(R.id.colorStrip, "setBackgroundColor", accentColor);
        } catch (Exception e) {
        }
        if (logo != null) {
            expandedView.setImageViewBitmap(R.id.notificationLogo, getCircularBitmap(logo, 144));
        } else {
            expandedView.setImageViewBitmap(R.id.notificationLogo, generateTextLogo(schoolName, accentColor));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_notification_bell);
        builder.setCustomContentView(collapsedView);
        builder.setCustomBigContentView(expandedView);
        // The decorated style lets the system draw its standard header and actions around the
        // custom views.
        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        builder.setColor(accentColor);
        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // These defaults only affect devices before API 26; on newer ones the channel's settings
        // decide sound and vibration.
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The modulo keeps the id non-negative. A time-based id means each call adds a new
        // notification rather than replacing the previous one.
        nm.notify((int) (System.currentTimeMillis() % Integer.MAX_VALUE), builder.build());
    }
}
