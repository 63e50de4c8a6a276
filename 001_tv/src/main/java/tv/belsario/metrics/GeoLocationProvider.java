/*
 * Reads the device's last known position from the platform LocationManager and keeps the latest
 * coordinates for metrics. refreshLocation first checks for coarse or fine location permission. It
 * then reads the network provider and afterwards the GPS provider, so a GPS fix, when present,
 * replaces the network one. Latitude and longitude live in fields that persist between calls, so
 * when neither provider yields a fix, the previous values are returned (0.0 before any fix).
 * getLatitude and getLongitude each run a full refresh before reading their field.
 */
package tv.belsario.metrics;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import tv.belsario.utils.Logger;

public class GeoLocationProvider {

    public static final String TAG = "GeoProvider";

    private Context context;
    /**
     * Last fix seen by refreshLocation. It is replaced only when the GPS provider returns a
     * non-null location, or when the network provider is enabled and is read; otherwise it is kept
     * from an earlier call.
     */
    private Location location;
    private LocationManager locationManager;
    /**
     * Both coordinates start at 0.0 and change only together with a non-null fix, so a 0.0 pair
     * means no fix has been read yet.
     */
    private double latitude;
    private double longitude;

    public GeoLocationProvider(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) this.context.getSystemService(
                Context.LOCATION_SERVICE);
    }

    public Location refreshLocation() {
        try {
            if (hasLocationPermission()) {
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    Logger.d(TAG, "Cellular network location provider enabled");
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        Logger.i(TAG, String.format("Network Location: Lat = %s Long = %s",
                                latitude, longitude));
                    }
                } else {
                    Logger.w(TAG, "Cellular network location provider not available");
                }
                // Checked after the network provider so a GPS fix takes precedence; a null GPS
                // result leaves the network values in place.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Logger.d(TAG, "GPS provider enabled");
                    Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (gpsLocation != null) {
                        location = gpsLocation;
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        Logger.i(TAG, String.format("GPS Location: Lat = %s Long = %s",
                                latitude, longitude));
                    }
                } else {
                    Logger.w(TAG, "GPS provider not available");
                }
            } else {
                Logger.w(TAG, "Permission is not granted to acquire geolocation");
            }
        } catch (Exception e) {
            Logger.w(TAG, e.getLocalizedMessage());
        }
        return location;
    }

    public boolean hasLocationPermission() {
        boolean canAccessCoarseLoc = (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);

        boolean canAccessFineLoc = (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);

        // Either permission alone is enough to attempt both providers.
        return canAccessCoarseLoc || canAccessFineLoc;
    }

    public double getLatitude() {
        // Each getter refreshes separately, so reading both coordinates queries the providers
        // twice and the two values may come from different fixes.
        refreshLocation();
        return latitude;
    }

    public double getLongitude() {
        refreshLocation();
        return longitude;
    }
}
