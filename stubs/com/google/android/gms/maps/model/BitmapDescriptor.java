// Stand-in for Google Play services' BitmapDescriptor (play-services-maps): a marker's icon. Here it
// is only a default marker's hue; getHue is not in the real API, it lets a run read the colour back.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    public float getHue() {
        return hue;
    }
}
