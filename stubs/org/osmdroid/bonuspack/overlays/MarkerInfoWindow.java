/* Stand-in for the osmdroid bonus pack (not served by any registry here): only what the app uses. */
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.osmdroid.views.MapView;

/**
 * The info window of a Marker: fills bubble_title, bubble_description, bubble_subdescription and
 * bubble_image of its layout, found by name in the app's package.
 */
public class MarkerInfoWindow extends InfoWindow {
    public MarkerInfoWindow(int layoutResId, MapView mapView) {
        super(layoutResId, mapView);
    }

    @Override
    public void onOpen(Object item) {
        Marker marker = (Marker) item;
        setText("bubble_title", marker.getTitle());
        // The snippet is set as plain text; the bonus pack's window renders it as HTML.
        setText("bubble_description", marker.getSnippet());
        setText("bubble_subdescription", null);
        ImageView image = (ImageView) mView.findViewById(id("bubble_image"));
        if (image != null) {
            Drawable d = marker.getImage();
            image.setImageDrawable(d);
            image.setVisibility(d == null ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClose() {}

    private void setText(String name, String text) {
        TextView view = (TextView) mView.findViewById(id(name));
        if (view != null) {
            view.setText(text);
            view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }

    private int id(String name) {
        Context ctx = mView.getContext();
        return ctx.getResources().getIdentifier("id/" + name, null, ctx.getPackageName());
    }
}
