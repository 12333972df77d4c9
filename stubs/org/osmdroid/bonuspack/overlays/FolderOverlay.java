/* Stand-in for the osmdroid bonus pack (not served by any registry here): only what the app uses. */
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.List;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayManager;

/** A group of overlays drawn together; taps go to its items, the topmost first. */
public class FolderOverlay extends Overlay {
    private final OverlayManager items = new OverlayManager(null);

    public FolderOverlay(Context context) {
        super(context);
    }

    public List<Overlay> getItems() {
        return items;
    }

    public boolean add(Overlay item) {
        return items.add(item);
    }

    @Override
    protected void draw(Canvas c, MapView mapView, boolean shadow) {
        if (!shadow) items.onDraw(c, mapView);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
        return items.onSingleTapConfirmed(e, mapView);
    }
}
