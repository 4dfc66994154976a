// Stand-in for Google Play services' FusedLocationProviderApi (play-services-location), which fuses
// the phone's location sources inside the Play services app. Here the fixes come from the platform's
// android.location.LocationManager, GPS and network providers (a Robolectric run feeds them with
// its LocationManager shadow); their provider is "gps" or "network", not "fused". Updates come on
// the main thread at the request's interval and stop when the client disconnects.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    // The newest last known fix of the GPS and network providers, or null when there is none.
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location last = null;
        for (String provider : providers(manager)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    /**
     * Returns nothing, where the real method returns a PendingResult of the status. It also always
     * calls back on the main looper, while the real one uses the calling thread's.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        final LocationManager manager = locationManager(client);
        final android.location.LocationListener updates = listener::onLocationChanged;
        for (String provider : providers(manager)) {
            manager.requestLocationUpdates(provider, request.getInterval(), 0f, updates, Looper.getMainLooper());
        }
        client.doOnDisconnect(() -> manager.removeUpdates(updates));
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    // The platform throws on a provider the device lacks, so only those it has.
    private static List<String> providers(LocationManager manager) {
        List<String> providers = new ArrayList<>();
        List<String> all = manager.getAllProviders();
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (all.contains(provider)) {
                providers.add(provider);
            }
        }
        return providers;
    }
}
