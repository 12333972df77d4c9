/* Stand-in for the osmdroid bonus pack (not served by any registry here): only what the app uses. */
package org.osmdroid.bonuspack.overlays;

import org.osmdroid.util.GeoPoint;

public interface MapEventsReceiver {
    boolean singleTapConfirmedHelper(GeoPoint p);
    boolean longPressHelper(GeoPoint p);
}
