/*
 * Static helper that picks the most recent cached fix across the enabled location providers,
 * without requesting a new one.
 */
package audio.bridge;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class LocationHelper {
    private LocationHelper() {}

    /** The newest last known fix of the enabled providers, or null when none is known. */
    public static Location getLastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Null fixes are skipped and a tie keeps the earlier provider. With no enabled
            // provider the loop never runs and null is returned.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
