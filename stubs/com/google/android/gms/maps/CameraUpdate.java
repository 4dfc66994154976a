// Stand-in for Google Play services' CameraUpdate (play-services-maps): where GoogleMap.moveCamera
// puts the camera. Made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
