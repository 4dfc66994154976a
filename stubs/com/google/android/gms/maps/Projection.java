// Stand-in for Google Play services' Projection (play-services-maps): converts a LatLng to a pixel of
// the map's view with the Web Mercator projection the real map uses (256 dp world at zoom 0,
// doubling at each zoom level, the camera's target at the view's centre).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final float density;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    /**
     * Ignores bearing and tilt, which the real Projection applies; the camera here has only a
     * target and a zoom.
     */
    public Point toScreenLocation(LatLng location) {
        double worldSize = 256 * density * Math.pow(2, camera.zoom);
        double x = (worldX(location.longitude) - worldX(camera.target.longitude)) * worldSize + width / 2.0;
        double y = (worldY(location.latitude) - worldY(camera.target.latitude)) * worldSize + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double worldY(double latitude) {
        // Clamped near the poles, which Mercator puts at infinity.
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
