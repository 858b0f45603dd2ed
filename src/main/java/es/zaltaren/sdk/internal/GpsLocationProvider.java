/*
 * Gathers location fixes from two sources: the platform GPS provider, through
 * LocationUpdateListener into listenerLocation, and the Google fused location API, through
 * updateLocation into lastLocation and bestLocation. start() checks permission and provider state,
 * registers both listeners and connects the client, and stop() unregisters them again. Below API
 * level 30, SatelliteStatusListener also records a snapshot of the visible satellites on each GPS
 * status event into satelliteHistory, which getRecentSatellites reads newest first. Both fix paths
 * apply the same filter: enabled must be true and the fix accuracy must be within maxAccuracy,
 * where 0 disables the accuracy limit.
 */
package es.zaltaren.sdk.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import androidx.core.content.ContextCompat;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public final class GpsLocationProvider implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {
    public static final String TAG = "j6";
    /**
     * Stays null on API level 30 and above, because the constructor only creates it below 30, the
     * same condition under which start() registers it and stop() removes it.
     */
    public SatelliteStatusListener gpsStatusListener;
    public final LocationUpdateListener locationListener;
    /**
     * When false, neither bestLocation nor listenerLocation changes, but lastLocation still tracks
     * every fused fix.
     */
    public boolean enabled;
    /**
     * Ordered oldest to newest and capped at 10 entries by SatelliteStatusListener.
     */
    public EntryList satelliteHistory;
    public boolean started;
    public Date startTime;
    public LocationManager locationManager;
    /**
     * Latest fused fix that passed the enabled and accuracy filter.
     */
    public Location bestLocation;
    /**
     * Latest platform GPS fix that passed the same filter, kept separately from the fused fixes.
     */
    public Location listenerLocation;
    /**
     * Compared against Location.getAccuracy(), so it is in metres; for example, with 20 a fix
     * reporting 12 is kept and one reporting 35 is dropped, while 0 keeps every fix.
     */
    public int maxAccuracy;
    public GoogleApiClient apiClient;
    public LocationRequest locationRequest;
    /**
     * Latest fused fix of any accuracy, set even when filtering rejects it.
     */
    public Location lastLocation;

    public GpsLocationProvider() {
        this.satelliteHistory = new EntryList();
        this.started = false;
        this.startTime = new Date();
        this.maxAccuracy = 0;
        this.enabled = true;
        this.locationListener = new LocationUpdateListener();
        if (Build.VERSION.SDK_INT < 30) {
            this.gpsStatusListener = new SatelliteStatusListener();
        }
    }

    /**
     * Receives the cached fix from onConnected and each later fused update; lastLocation is set
     * before the filter runs.
     */
    public final void updateLocation(Location location) {
        lastLocation = location;
        if (enabled && ((maxAccuracy == 0) || (location.getAccuracy() <= maxAccuracy))) {
            bestLocation = location;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The cached fix can be null when none is available yet, in which case only the requested
        // updates fill the fields.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (lastLocation != null) {
            updateLocation(lastLocation);
        }
        // Request location updates
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(100);
        // 2000 ms matches the update period start() uses for the platform GPS listener.
        locationRequest.setInterval(2000L);
        // Passing this as the listener routes fused fixes to onLocationChanged; stop() removes
        // them with the same listener object.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
        updateLocation(location);
    }

    /**
     * Walks backwards from the newest entry, checking at most `seconds` entries, and keeps those
     * stamped within the last seconds*1000 ms; for example, with 10 entries and seconds 3 it
     * checks indices 9, 8 and 7 against now-3000. The result is newest first, and a seconds value
     * of 0 or less gives an empty list.
     */
    public List<TimestampedList> getRecentSatellites(int seconds) {
        EntryList satelliteHistory = this.satelliteHistory;
        List<TimestampedList> result = new ArrayList<>();
        int size = satelliteHistory.items.size();
        int max = Math.min(size, seconds);
        long now = System.currentTimeMillis();
        for (int i = 0; i < max; i++) {
            TimestampedList entry = satelliteHistory.items.get(size - 1 - i);
            // Multiplying by 1000L keeps the product in long arithmetic, so large second counts do
            // not overflow int.
            if (entry.timestamp >= now - seconds * 1000L) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Throws InternalException when fine location is denied and InternalException3 when the GPS
     * provider is off, before any listener is registered, so neither failure leaves registrations
     * behind.
     */
    public void start(Context c) throws InternalException3, InternalException {
        locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        //1. Check permission
        if (ContextCompat.checkSelfPermission(c, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            throw new InternalException();
        }

        //2. Check enabled
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            throw new InternalException3();
        }

        //3. Request status updates
        if (Build.VERSION.SDK_INT < 30) {
            locationManager.addGpsStatusListener(gpsStatusListener);
        }

        //4. Request location updates
        long updatePeriod = 2000;
        // A minimum distance of 0 delivers fixes every period, whether or not the device has
        // moved.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, updatePeriod, 0, locationListener);

        //5. Start Google client
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(c)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        apiClient.connect();

        // started and startTime are only set after every registration step has returned.
        started = true;
        startTime = new Date();
    }

    /**
     * Before any start() both fields are null, so both null checks skip the work and only started
     * is reset.
     */
    public void stop() {
        if (locationManager != null) {
            if (Build.VERSION.SDK_INT < 30) {
                locationManager.removeGpsStatusListener(gpsStatusListener);
            }
            locationManager.removeUpdates(locationListener);
        }
        synchronized (this) {
            // Holding this monitor keeps the isConnected() check and the disconnect together.
            if (apiClient != null) {
                // Fused updates are only removed from a connected client, but disconnect() is
                // called in either case.
                if (apiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
                }
                apiClient.disconnect();
            }
        }
        started = false;
        Date finishTime = new Date();
    }

    /**
     * Creates one SensorSample2 per satellite, all stamped with the same timestamp, with the PRN
     * narrowed to int.
     */
    public static List<SensorSample2> buildSatellites(GpsLocationProvider _this, final Iterable<GpsSatellite> satellites, final long timestamp) {
        final List<SensorSample2> list = new ArrayList<SensorSample2>();
        for (final GpsSatellite satellite : satellites) {
            list.add(new SensorSample2(timestamp, satellite.getSnr(), satellite.getAzimuth(), satellite.getElevation(), (int) satellite.getPrn(), satellite.hasAlmanac(), satellite.hasEphemeris(), satellite.usedInFix()));
        }
        return list;
    }

    /**
     * Platform GPS callbacks; only onLocationChanged acts, and the provider and status callbacks
     * are ignored.
     */
    public class LocationUpdateListener implements LocationListener {
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }

        public void onLocationChanged(Location location) {
            // Uses the same filter as updateLocation but has no unfiltered counterpart like
            // lastLocation.
            if (GpsLocationProvider.this.enabled && (GpsLocationProvider.this.maxAccuracy == 0 || location.getAccuracy() <= GpsLocationProvider.this.maxAccuracy)) {
                GpsLocationProvider.this.listenerLocation = location;
            }
        }
    }

    /**
     * Each GPS status event adds a satellite snapshot to satelliteHistory.
     */
    public class SatelliteStatusListener implements GpsStatus.Listener {
        public void onGpsStatusChanged(int event) {
            Location loc;

            // Status events that arrive before start() has set locationManager are ignored.
            if (locationManager == null) {
                return;
            }
            loc = locationManager.getLastKnownLocation("gps");

            if (loc != null) {
                Bundle extras = loc.getExtras();
                if (extras != null && extras.containsKey("satellites")) {
                    int satellites = extras.getInt("satellites");
                }

            }

            // Taken once, so the entry and every sample in it share the same time.
            final long timestamp = System.currentTimeMillis();
            // A NullPointerException while reading the status or its satellites is caught, so that
            // event adds nothing and the history stays unchanged.
            try {
                GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                final Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
                final List<SensorSample2> sensorSamples = buildSatellites(GpsLocationProvider.this, satellites, timestamp);

                for (final SensorSample2 sample : sensorSamples) {
                }
                final TimestampedList entry = new TimestampedList(timestamp, sensorSamples);

                // Keep only the 10 most recent entries
                EntryList satelliteHistory = GpsLocationProvider.this.satelliteHistory;
                // Appending at the end and removing index 0 once the size passes 10 keeps the
                // newest entries last, which is the order getRecentSatellites reads from.
                satelliteHistory.items.add(entry);
                if (satelliteHistory.items.size() > 10) {
                    satelliteHistory.items.remove(0);
                }
            }
            catch (NullPointerException ex) {
                // No satellite status available
            }
        }
    }
}
