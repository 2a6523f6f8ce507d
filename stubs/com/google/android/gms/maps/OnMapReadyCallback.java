// Stand-in for Google Play services maps' OnMapReadyCallback (the Play services map renderer is absent here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
