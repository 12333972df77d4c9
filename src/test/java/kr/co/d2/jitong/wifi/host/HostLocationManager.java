package kr.co.d2.jitong.wifi.host;

import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host stand-in: the legacy GpsStatus listener API of the device's location manager, which
 * Robolectric refuses above API 30. Listeners are kept and the status has no satellites.
 */
@Implements(LocationManager.class)
public class HostLocationManager extends ShadowLocationManager {
    private final List<GpsStatus.Listener> gpsListeners = new CopyOnWriteArrayList<>();

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        gpsListeners.add(listener);
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsListeners.remove(listener);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        return status != null ? status : ReflectionHelpers.callStaticMethod(GpsStatus.class, "createEmpty");
    }
}
