// Stand-in for Google Play services' LocationServices (play-services-location): the API to add to a
// GoogleApiClient and the fused location provider, here served by the platform's LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
