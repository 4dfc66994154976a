// Stand-in for Google Play services' BitmapDescriptorFactory (play-services-maps). Only the members the
// app uses.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_GREEN = 120.0f;
    public static final float HUE_BLUE = 240.0f;
    public static final float HUE_VIOLET = 270.0f;

    private BitmapDescriptorFactory() {
    }

    /**
     * Works with no map yet, while the real factory throws until the maps library has been
     * initialized.
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
