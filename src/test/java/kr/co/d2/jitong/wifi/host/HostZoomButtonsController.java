package kr.co.d2.jitong.wifi.host;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Host stand-in: the device's zoom buttons. Robolectric empties ZoomButtonsController's
 * constructor but not the calls osmdroid's MapView makes on it, which then fail; here they do
 * nothing, as zoom buttons that are never shown.
 */
@Implements(ZoomButtonsController.class)
public class HostZoomButtonsController extends ShadowZoomButtonsController {
    @Implementation
    protected void setZoomInEnabled(boolean enabled) {}

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {}

    @Implementation
    protected void setVisible(boolean visible) {}

    @Implementation
    protected boolean isVisible() {
        return false;
    }

    @Implementation
    protected boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
