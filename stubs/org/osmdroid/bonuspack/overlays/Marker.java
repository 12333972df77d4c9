/* Stand-in for the osmdroid bonus pack (not served by any registry here): only what the app uses. */
package org.osmdroid.bonuspack.overlays;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/** An icon drawn at a GeoPoint with an anchor; a tap on it opens its info window. */
public class Marker extends Overlay {
    public static final float ANCHOR_CENTER = 0.5f;
    public static final float ANCHOR_BOTTOM = 1.0f;

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
        void onMarkerDragStart(Marker marker);
    }

    private GeoPoint mPosition = new GeoPoint(0, 0);
    private Drawable mIcon, mImage;
    private float mAnchorU = ANCHOR_CENTER, mAnchorV = ANCHOR_BOTTOM;
    private String mTitle, mSnippet;
    private Object mRelatedObject;
    private boolean mDraggable;
    private OnMarkerDragListener mDragListener;
    private InfoWindow mInfoWindow;

    public Marker(MapView mapView) {
        super(mapView.getContext());
    }

    public void setPosition(GeoPoint position) { mPosition = position.clone(); }
    public GeoPoint getPosition() { return mPosition; }
    public void setIcon(Drawable icon) { mIcon = icon; }
    public void setImage(Drawable image) { mImage = image; }
    public Drawable getImage() { return mImage; }
    public void setAnchor(float u, float v) { mAnchorU = u; mAnchorV = v; }
    public void setTitle(String title) { mTitle = title; }
    public String getTitle() { return mTitle; }
    public void setSnippet(String snippet) { mSnippet = snippet; }
    public String getSnippet() { return mSnippet; }
    public void setRelatedObject(Object o) { mRelatedObject = o; }
    public Object getRelatedObject() { return mRelatedObject; }
    /**
     * The draggable flag and the listener are only stored here, so no long press drags the marker
     * or calls the listener, unlike the bonus pack, which drags a draggable marker on long press.
     */
    public void setDraggable(boolean draggable) { mDraggable = draggable; }
    public void setOnMarkerDragListener(OnMarkerDragListener l) { mDragListener = l; }
    public void setInfoWindow(InfoWindow infoWindow) { mInfoWindow = infoWindow; }

    public void showInfoWindow() {
        if (mInfoWindow == null) return;
        int offsetY = mIcon == null ? 0 : -(int) (mIcon.getIntrinsicHeight() * mAnchorV);
        mInfoWindow.open(this, mPosition, 0, offsetY);
    }

    private Rect bounds(MapView mapView) {
        Point p = mapView.getProjection().toPixels(mPosition, null);
        int w = mIcon.getIntrinsicWidth(), h = mIcon.getIntrinsicHeight();
        int left = p.x - (int) (w * mAnchorU), top = p.y - (int) (h * mAnchorV);
        return new Rect(left, top, left + w, top + h);
    }

    @Override
    protected void draw(Canvas c, MapView mapView, boolean shadow) {
        // Without an icon this stub draws nothing and ignores taps, while the bonus pack Marker
        // uses a default icon.
        if (shadow || mIcon == null) return;
        mIcon.setBounds(bounds(mapView));
        mIcon.draw(c);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
        if (mIcon == null || !bounds(mapView).contains((int) e.getX(), (int) e.getY())) return false;
        showInfoWindow();
        return true;
    }
}
