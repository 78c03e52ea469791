// Stand-in for android-maps-utils ClusterItem (com.google.maps.android.clustering): served, but it needs the stubbed GoogleMap.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
