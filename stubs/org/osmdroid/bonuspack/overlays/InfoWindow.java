/* Stand-in for the osmdroid bonus pack (not served by any registry here): only what the app uses. */
package org.osmdroid.bonuspack.overlays;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/** A view inflated from a layout and placed on the MapView at a GeoPoint while open. */
public abstract class InfoWindow {
    protected final View mView;
    protected final MapView mMapView;
    private boolean mIsOpen;

    public InfoWindow(int layoutResId, MapView mapView) {
        mMapView = mapView;
        mView = LayoutInflater.from(mapView.getContext()).inflate(layoutResId, mapView, false);
        mView.setTag(this);
    }

    public abstract void onOpen(Object item);

    public abstract void onClose();

    /** Closes the window first if it is open elsewhere, then opens it for item at position. */
    public void open(Object item, GeoPoint position, int offsetX, int offsetY) {
        close();
        onOpen(item);
        mMapView.addView(mView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, position, MapView.LayoutParams.BOTTOM_CENTER, offsetX, offsetY));
        mIsOpen = true;
    }

    public void close() {
        if (mIsOpen) {
            mIsOpen = false;
            mMapView.removeView(mView);
            onClose();
        }
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public static void closeAllInfoWindowsOn(MapView mapView) {
        for (int i = mapView.getChildCount() - 1; i >= 0; i--) {
            Object tag = mapView.getChildAt(i).getTag();
            if (tag instanceof InfoWindow) ((InfoWindow) tag).close();
        }
    }
}
