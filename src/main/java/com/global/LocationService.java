package com.global;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import user.userData;

/**
 * Keeps the device position in userData.latitude/longitude, which every server request sends.
 * Started by the business layouts once location access is granted: it takes the last known fix at
 * once, then follows the enabled providers until the service is stopped. Without the permission it
 * stops itself.
 */
public class LocationService extends Service implements LocationListener {
    private static final String TAG = "LocationService";
    /** Updates at most once a minute, or after 50 metres. */
    private static final long MIN_TIME_MS = 60000;
    private static final float MIN_DISTANCE_M = 50;

    private LocationManager locationManager;
    private boolean listening = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without fine or coarse access the provider calls would throw, so the service stops at
        // once instead of idling.
        if (!hasPermission()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Looked up once per service instance; later starts reuse it.
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationManager == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        try {
            // The most accurate last known fix stands in until the first update arrives.
            Location best = null;
            // Only enabled providers are asked. A smaller getAccuracy is a tighter radius, so a 20
            // m reading beats a 100 m one.
            for (String provider : locationManager.getProviders(true)) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getAccuracy() < best.getAccuracy())) {
                    best = l;
                }
            }
            if (best != null) {
                // The cached position goes through the same path as live updates.
                onLocationChanged(best);
            }
            // A second start keeps the listener already registered.
            if (!listening) {
                // Only GPS and network are registered. listening turns true only if one of them is
                // enabled, so a later start retries when neither was.
                for (String provider : locationManager.getProviders(true)) {
                    if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)) {
                        locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
                        listening = true;
                    }
                }
            }
        } catch (SecurityException e) {
            // Access can be revoked between the check and these calls. The service then stops, and
            // onDestroy removes any listener already added.
            Log.e(TAG, "No location access: " + e.getMessage());
            stopSelf();
        }
        // Not sticky: if the system kills the service it is not restarted, and the position keeps
        // its last values until a layout starts it again.
        return START_NOT_STICKY;
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Both values are overwritten on every update. The latest position wins, whatever its
        // accuracy.
        userData.latitude = location.getLatitude();
        userData.longitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        // Only unregisters what was registered, so a service stopped before it listened skips
        // removeUpdates.
        if (locationManager != null && listening) {
            locationManager.removeUpdates(this);
            listening = false;
        }
        super.onDestroy();
    }
}
