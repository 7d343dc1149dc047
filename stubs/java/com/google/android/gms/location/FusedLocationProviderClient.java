// Stand-in for Google Play services' fused location (it needs the Play services app), backed by
// Android's LocationManager: high accuracy reads the GPS provider, other priorities the network
// provider. It returns real Tasks from play-services-tasks.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.CancellationSignal;
import android.os.Looper;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    /** Registered callbacks are shared by every client of the process, as with the real service. */
    private static final Map<LocationCallback, LocationListener> listeners = new HashMap<>();
    private final Context context;
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static String providerFor(int priority) {
        return priority == Priority.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }

    /** The newest location that any provider knows, or null. */
    public Task<Location> getLastLocation() {
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return Tasks.forResult(newest);
    }

    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        // A null token fails with NullPointerException here, whereas Play services'
        // getCurrentLocation accepts null.
        TaskCompletionSource<Location> source = new TaskCompletionSource<>(token);
        CancellationSignal signal = new CancellationSignal();
        token.onCanceledRequested(signal::cancel);
        locationManager.getCurrentLocation(providerFor(priority), signal, context.getMainExecutor(), source::trySetResult);
        return source.getTask();
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            private int delivered;

            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                if (++delivered >= request.getNumUpdates()) {
                    removeLocationUpdates(callback);
                }
            }
        };
        synchronized (listeners) {
            listeners.put(callback, listener);
        }
        // Only interval reaches LocationManager, as the minimum time between fixes;
        // fastestInterval is never read here, while Play services can deliver as often as it
        // allows.
        locationManager.requestLocationUpdates(providerFor(request.getPriority()), request.getInterval(), 0f, listener, looper);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
