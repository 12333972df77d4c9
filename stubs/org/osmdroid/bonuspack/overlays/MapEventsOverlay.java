/* Stand-in for the osmdroid bonus pack (not served by any registry here): only what the app uses. */
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/** Hands taps and long presses on the map to the receiver, with the GeoPoint under the finger. */
public class MapEventsOverlay extends Overlay {
    private final MapEventsReceiver receiver;

    public MapEventsOverlay(Context context, MapEventsReceiver receiver) {
        super(context);
        this.receiver = receiver;
    }

    @Override
    protected void draw(Canvas c, MapView mapView, boolean shadow) {}

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
        return receiver.singleTapConfirmedHelper(pointOf(e, mapView));
    }

    @Override
    public boolean onLongPress(MotionEvent e, MapView mapView) {
        return receiver.longPressHelper(pointOf(e, mapView));
    }

    private static GeoPoint pointOf(MotionEvent e, MapView mapView) {
        return (GeoPoint) mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
    }
}
