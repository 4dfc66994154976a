// Stand-in for Google Play services' LocationRequest (play-services-location). Only the members the
// app uses.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    // The stand-in always asks the platform's GPS and network providers (high accuracy), and they
    // deliver no faster than the interval, so priority and fastest interval change nothing here.
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
