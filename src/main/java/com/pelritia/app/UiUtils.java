/*
 * Three stateless helpers: a status word maps to one of four opaque ARGB colours, the three Inter
 * weights load from the app's font resources, and a greeting is picked from the current hour.
 * Nothing is cached between calls.
 */
package com.pelritia.app;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import java.util.Calendar;

/** Status colours, the Inter typefaces and the time-of-day greeting. */
public final class UiUtils {
    private UiUtils() {}

    // Same palette as TransportIssuesFragment's filter colours; case-insensitive, null reads as unknown.
    public static int getStatusColor(String status) {
        // Upper-casing with Locale.ROOT keeps matching stable on devices whose locale changes
        // letter casing. For example, "in_progress" becomes IN_PROGRESS and lands in the second
        // group, while any word not listed falls to the default colour.
        switch (status == null ? "" : status.toUpperCase(java.util.Locale.ROOT)) {
            case "PAID": case "APPROVED": case "ACTIVE": case "RETURNED": case "RESOLVED": case "FULFILLED":
            case "COMPLETED": case "SENT": case "DELIVERED": case "READ":
                return 0xFF22C55E;
            case "PENDING": case "PARTIAL": case "OPEN": case "SUBMITTED": case "QUEUED": case "IN_PROGRESS":
                return 0xFFF59E0B;
            case "OVERDUE": case "REJECTED": case "FAILED": case "CANCELLED": case "ESCALATED": case "EXPIRED":
            case "INACTIVE":
                return 0xFFEF4444;
            default:
                return 0xFF2563EB;
        }
    }

    public static Typeface getInterMedium(Context ctx) { return ResourcesCompat.getFont(ctx, R.font.inter_medium); }

    public static Typeface getInterSemiBold(Context ctx) { return ResourcesCompat.getFont(ctx, R.font.inter_semibold); }

    public static Typeface getInterBold(Context ctx) { return ResourcesCompat.getFont(ctx, R.font.inter_bold); }

    // Before 12:00 morning, to 16:59 afternoon, then evening, by device local time.
    public static String getGreeting() {
        // HOUR_OF_DAY runs 0–23 in the default time zone, so 16:59 reads 16 (afternoon) and 17:00
        // reads 17 (evening).
        int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (h < 12) return "Good morning";
        if (h < 17) return "Good afternoon";
        return "Good evening";
    }
}
