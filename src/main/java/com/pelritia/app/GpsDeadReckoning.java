package com.pelritia.app;

/**
 * Pure-math dead-reckoning for GPS vehicle positions. Three layers:
 *   1) heading from prev → curr position
 *   2) projection from the fix timestamp to now at the fix speed along
 *      that heading
 *   3) staleness cap at 30 min: fixes older than that are not projected
 */
public class GpsDeadReckoning {

    /** Beyond this many ms, position stays frozen. */
    public static final long STALE_CAP_MS = 30L * 60_000L;

    /**
     * Mean earth radius; angular distance is metres divided by this, e.g. 1,000 m gives about
     * 0.000157 rad.
     */
    private static final double R = 6_371_000; // earth radius, metres

    /**
     * Projected {lat, lng} for a vehicle right now, based on its last fix
     * timestamp + speed + heading from prev position. Returns the original
     * fix coords unchanged when:
     *   - fix is older than 30 min (stale)
     *   - speed is zero or unknown (no movement to project)
     *   - prev position is missing (can't compute heading)
     */
    public static double[] estimateNow(double lat, double lng, double speedMps,
                                       long fixTsMs, Double prevLat, Double prevLng) {
        // A fix timestamp in the future, for example from clock skew, is treated as zero elapsed
        // time, not negative.
        double elapsedSec = Math.max(0, (System.currentTimeMillis() - fixTsMs) / 1000.0);
        // STALE_CAP_MS / 1000.0 is 1800 s; anything older keeps the raw fix.
        if (elapsedSec > STALE_CAP_MS / 1000.0) return new double[]{lat, lng};
        if (speedMps <= 0) return new double[]{lat, lng};
        if (prevLat == null || prevLng == null) return new double[]{lat, lng};

        Double heading = bearing(prevLat, prevLng, lat, lng);
        // Identical prev and current points give no direction, so the fix is returned as is.
        if (heading == null) return new double[]{lat, lng};

        return projectPosition(lat, lng, heading, speedMps, elapsedSec);
    }

    /** Forward bearing prev→curr in degrees (0..360). null when both points are equal. */
    public static Double bearing(double lat1, double lng1, double lat2, double lng2) {
        // Exact equality only; two nearly equal points still yield a heading, possibly a noisy
        // one.
        if (lat1 == lat2 && lng1 == lng2) return null;
        double dLng = toRad(lng2 - lng1);
        double y = Math.sin(dLng) * Math.cos(toRad(lat2));
        double x = Math.cos(toRad(lat1)) * Math.sin(toRad(lat2))
                - Math.sin(toRad(lat1)) * Math.cos(toRad(lat2)) * Math.cos(dLng);
        double brng = toDeg(Math.atan2(y, x));
        // atan2 returns -180..180 degrees; e.g. -90 becomes 270.
        return (brng + 360) % 360;
    }

    /**
     * Project a position forward along a bearing on a sphere by the distance
     * covered at the given speed in the given time.
     */
    public static double[] projectPosition(double lat, double lng, double bearingDeg,
                                           double speedMps, double elapsedSec) {
        double distanceMeters = speedMps * elapsedSec;
        // Guards against NaN or infinite speed and against zero elapsed time, which would
        // otherwise return a needlessly recomputed point.
        if (!Double.isFinite(distanceMeters) || distanceMeters <= 0) {
            return new double[]{lat, lng};
        }
        double angularDist = distanceMeters / R;
        double brng = toRad(bearingDeg);
        double lat1 = toRad(lat);
        double lng1 = toRad(lng);

        double lat2 = Math.asin(
                Math.sin(lat1) * Math.cos(angularDist)
                        + Math.cos(lat1) * Math.sin(angularDist) * Math.cos(brng)
        );
        double lng2 = lng1 + Math.atan2(
                Math.sin(brng) * Math.sin(angularDist) * Math.cos(lat1),
                Math.cos(angularDist) - Math.sin(lat1) * Math.sin(lat2)
        );

        // Normalize lng to [-180, 180]
        lng2 = (toDeg(lng2) + 540) % 360 - 180;
        // Latitude needs no wrapping because asin already keeps it within -90..90 degrees.
        return new double[]{toDeg(lat2), lng2};
    }

    private static double toDeg(double rad) {
        return rad * 180.0 / Math.PI;
    }

    private static double toRad(double deg) {
        return deg * Math.PI / 180.0;
    }
}
