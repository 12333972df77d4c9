/* Stand-in for the osmdroid bonus pack (not served by any registry here): only what the app uses. */
package org.osmdroid.bonuspack.mapsforge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.views.MapView;

/** A layout view holding an osmdroid MapView, built anew for the tile provider it is given. */
public class GenericMapView extends FrameLayout {
    private MapView mapView;

    public GenericMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTileProvider(MapTileProviderBase provider) {
        removeAllViews();
        mapView = new MapView(getContext(), 256, new DefaultResourceProxyImpl(getContext()), provider);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public MapView getMapView() {
        return mapView;
    }
}
