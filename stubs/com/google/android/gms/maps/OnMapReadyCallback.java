// Stand-in for Google Play services' OnMapReadyCallback (play-services-maps): gets the GoogleMap asked
// for with SupportMapFragment.getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
