/*
 * Drives MapActivity in free Wi-Fi mode. open() stores the type, reads the fix and waits for the
 * delayed fill. The tests then check list order and paging, pull-to-refresh after the fix moves,
 * pins and the info panel, the server banner, and a row click that opens the compass. open and
 * tapPin are static package members so DetailScreensTest reuses them.
 */
package kr.co.d2.jitong.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import kr.co.d2.jitong.wifi.host.Host;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.widget.IconTextItem;

import org.junit.Test;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.views.overlay.OverlayManager;
import org.robolectric.Robolectric;

/** The free Wi-Fi list and map. */
public class MapScreenTest extends AppTest {

    static MapActivity open(String type) {
        // MapActivity reads its mode from the TYPE preference, so the preference must be written
        // before the activity is built.
        SP.setData(org.robolectric.RuntimeEnvironment.getApplication(), "TYPE", type);
        ((Condition) org.robolectric.RuntimeEnvironment.getApplication()).getLocation();
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        Host.idle(1100); // the list and pins are filled a second after the screen opens
        return map;
    }

    static String row(ListView list, int position, int slot) {
        // Each item holds strings: slot 0 is the name and slot 1 the distance text.
        return ((IconTextItem) list.getAdapter().getItem(position)).getData()[slot];
    }

    /** A finger tap on the map at the marker's position, after showing the map. */
    static void tapPin(MapActivity map, Marker marker) {
        // Pins take taps only while the map layout is shown, so this switches away from the list
        // first and waits for layout.
        if (map.rlMap.getVisibility() != View.VISIBLE) map.findViewById(R.id.btnMap).performClick();
        Host.idle(1100);
        // Projects the pin's geo point to screen pixels on the current map view.
        Point p = map.map.getProjection().toPixels(marker.getPosition(), null);
        long t = SystemClock.uptimeMillis();
        // The tap lands 10 px above the projected point and goes straight to the overlay manager's
        // single-tap handler, skipping gesture detection.
        MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y - 10, 0);
        ((OverlayManager) map.map.getOverlays()).onSingleTapConfirmed(e, map.map);
        Host.idle(100);
    }

    @Test
    public void listsNearestSpotsFifteenAtATimeAndLoadsTheRest() {
        MapActivity map = open("FREE_WIFI");
        ListView list = (ListView) map.findViewById(R.id.listview);
        assertEquals(15, list.getAdapter().getCount());
        assertEquals("明洞购物中心WiFi", row(list, 0, 0));
        int previous = 0;
        for (int i = 0; i < 15; i++) {
            String d = row(list, i, 1);
            // Converts distance text to metres, e.g. "1.3km" to 1300 and "850m" to 850, so the
            // loop can check that distances never decrease.
            int metres = d.endsWith("km") ? (int) (Double.parseDouble(d.replace("km", "")) * 1000) : Integer.parseInt(d.replace("m", ""));
            assertTrue(d, metres >= previous);
            previous = metres;
        }
        // Scrolling to the last row loads the remaining five spots, bringing the count from 15 to
        // 20.
        list.setSelection(14);
        Host.idleUntil(() -> list.getAdapter().getCount() == 20, 5000);
        assertEquals(20, list.getAdapter().getCount());
    }

    @Test
    public void theListsMapWithoutAFixShowsTheCityCentre() {
        // A fix at 0,0 is treated as no fix.
        Host.fix(0, 0);
        MapActivity map = open("FREE_WIFI");
        map.findViewById(R.id.btnMapList).performClick();
        Host.idle(1100);
        // With no fix, the list's map centres on the city default near latitude 37.5624.
        assertEquals(37.5624, map.map.getMapCenter().getLatitude(), 0.001);
    }

    @Test
    public void pullToRefreshReloadsForTheNewPosition() {
        MapActivity map = open("FREE_WIFI");
        ListView list = (ListView) map.findViewById(R.id.listview);
        Host.fix(37.5731, 126.9916); // beside spot 20
        // map.cond is the activity's own Condition, and it must reread the moved fix before the
        // refresh.
        map.cond.getLocation();
        long t = SystemClock.uptimeMillis();
        // The pull-down gesture is a 190 px drag within 300 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 200, 0));
        Host.idleUntil(() -> "钟阁站WiFi".equals(row(list, 0, 0)), 5000);
        assertEquals("钟阁站WiFi", row(list, 0, 0));
    }

    @Test
    public void pinsForEachSpotAndATapFillsTheWifiPanel() {
        MapActivity map = open("FREE_WIFI");
        // One pin for each of the 20 spots.
        assertEquals(20, map.itineraryMarkers.getItems().size());
        Marker pin = (Marker) map.itineraryMarkers.getItems().get(0);
        tapPin(map, pin);
        assertEquals(View.VISIBLE, map.findViewById(R.id.llWifiInfo).getVisibility());
        // A pin title joins the name and further text with "//"; the panel shows the part before
        // it.
        assertEquals(pin.getTitle().split("//")[0], map.tvName.getText().toString());
        assertTrue(map.tvDistance.getText().toString().endsWith("m"));
        assertEquals(View.VISIBLE, map.findViewById(R.id.directionsButton).getVisibility());
    }

    @Test
    public void bannerFromTheServerSlidesDownAfterThreeSeconds() {
        MapActivity map = open("FREE_WIFI");
        View contents = map.findViewById(R.id.bannerContents);
        Host.idleUntil(() -> ((android.widget.ImageButton) contents).getDrawable() != null, 1500);
        assertNotNull(((android.widget.ImageButton) contents).getDrawable());
        assertEquals(View.VISIBLE, contents.getVisibility());
        // The banner stays for 3 s; the second wait covers the slide-out until it is GONE.
        Host.idle(3000);
        Host.idle(1000);
        assertEquals(View.GONE, contents.getVisibility());
    }

    @Test
    public void aRowOpensTheCompassToThatSpot() {
        MapActivity map = open("FREE_WIFI");
        ListView list = (ListView) map.findViewById(R.id.listview);
        // Position 1 is the second-nearest spot, seq 2, whose name, SSID and latitude go into the
        // compass Intent.
        list.performItemClick(null, 1, 1);
        Intent compass = next(map);
        assertEquals("kr.co.d2.jitong.wifi.compass.CompassActivity", compass.getComponent().getClassName());
        assertEquals("星光咖啡WiFi", compass.getStringExtra("name"));
        assertEquals("Starlight_Cafe", compass.getStringExtra("ssid"));
        assertEquals("37.5631", compass.getStringExtra("lati"));
    }
}
