/*
 * Drives the detail screens under Robolectric. Each test reads a location fix through Condition,
 * builds an activity from an Intent with the extras the app passes, then checks views, the URL the
 * WebView loaded and the Intent the next click starts. SP preferences carry the hand-off between
 * screens (map type, place seq, a theme's stop coordinates), so many asserts read SP after a
 * click. Pages and lists come from the server behind Host. Host.idle and idleUntil run the looper
 * until delayed work or loads finish.
 */
package kr.co.d2.jitong.wifi;

import static kr.co.d2.jitong.wifi.MapScreenTest.open;
import static kr.co.d2.jitong.wifi.MapScreenTest.tapPin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import kr.co.d2.jitong.wifi.compass.CompassActivity;
import kr.co.d2.jitong.wifi.host.Host;
import kr.co.d2.jitong.wifi.shopping.ShoppingGuideItem;
import kr.co.d2.jitong.wifi.shopping.ShoppingMapActivity;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;
import kr.co.d2.jitong.wifi.vo.PoiVo;

import org.junit.Test;
import org.osmdroid.bonuspack.overlays.Marker;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Wi-Fi details, compass, place details, theme courses, shopping guide, shop detail and map. */
public class DetailScreensTest extends AppTest {

    /**
     * Reads a TextView's text by id; a view of another kind throws ClassCastException.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String loaded(android.app.Activity a) {
        // Robolectric's WebView shadow fetches nothing and only records the last URL passed to it.
        return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void wifiDetailsShowTheSpotAndItsPasswordAndTheButtonsStartTheirScreens() {
        ((Condition) app).getLocation();
        WifiInfoAcitivity info = Robolectric.buildActivity(WifiInfoAcitivity.class,
                new Intent(app, WifiInfoAcitivity.class).putExtra("seq", "2")).setup().get();
        assertEquals("星光咖啡WiFi", text(info, R.id.tvName));
        assertEquals("首尔中区明洞8街21号", text(info, R.id.tvAddr));
        assertEquals("Starlight_Cafe", text(info, R.id.tvSsid1));
        assertEquals("coffee2024", text(info, R.id.tvSsidPw));
        // A password shows in red (#ef202a); the no-password rows below use dark grey (#333333)
        // instead.
        assertEquals(Color.parseColor("#ef202a"), ((TextView) info.findViewById(R.id.tvSsidPw)).getCurrentTextColor());
        assertTrue(text(info, R.id.tvDistance).endsWith("m"));
        info.findViewById(R.id.btnCommpass).performClick();
        Intent toCompass = next(info);
        assertEquals(CompassActivity.class.getName(), toCompass.getComponent().getClassName());
        // Building the compass from the exact started Intent proves the password extra is carried
        // through.
        assertEquals("coffee2024", text(Robolectric.buildActivity(CompassActivity.class, toCompass).setup().get(), R.id.tvSsidPw));
        info.findViewById(R.id.btnWifiSetting).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next(info).getAction());
        info.findViewById(R.id.btnMap).performClick();
        assertEquals(".MapActivity", nextClass(info));
        // The map is opened through preferences, the INTENT_MAP flag plus this spot's seq, not
        // through Intent extras.
        assertTrue(SP.getData(app, "INTENT_MAP", false));
        assertEquals("2", SP.getData(app, "seq", ""));

        // Both an empty string and "-" count as no password and show the localized notice.
        for (String seq : new String[] {"1", "3"}) { // no password: "" and "-"
            WifiInfoAcitivity open = Robolectric.buildActivity(WifiInfoAcitivity.class,
                    new Intent(app, WifiInfoAcitivity.class).putExtra("seq", seq)).setup().get();
            assertEquals(open.getString(R.string.wifi_no_password_required), text(open, R.id.tvSsidPw));
            assertEquals(Color.parseColor("#333333"), ((TextView) open.findViewById(R.id.tvSsidPw)).getCurrentTextColor());
        }
    }

    @Test
    public void compassTurnsTheArrowTowardTheSpot() {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // TYPE_ORIENTATION gives the azimuth in values[0], in degrees from north; the shadow
        // sensor lets the test send it by hand.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sm).addSensor(orientation);
        ((Condition) app).getLocation();
        Intent i = new Intent(app, CompassActivity.class).putExtra("name", "钟阁站WiFi").putExtra("ssid", "Jonggak_Free")
                .putExtra("distance", "1.3km").putExtra("lati", "37.5731").putExtra("longi", "126.9916");
        CompassActivity compass = Robolectric.buildActivity(CompassActivity.class, i).setup().get();
        assertEquals("钟阁站WiFi", text(compass, R.id.tvName));
        assertEquals("Jonggak_Free", text(compass, R.id.tvSsid));
        assertEquals("1.3km", text(compass, R.id.tvDistance));
        // the spot lies to the north-east; facing north the arrow points there, facing east less so
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] {0, 0, 0}).build());
        float facingNorth = compass.findViewById(R.id.compassView).getRotation();
        assertTrue(String.valueOf(facingNorth), facingNorth > 30 && facingNorth < 50);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] {90, 0, 0}).build());
        // Turning by 90° must turn the arrow by exactly −90°, so the rotation is the bearing minus
        // the azimuth, with no smoothing.
        assertEquals(facingNorth - 90, compass.findViewById(R.id.compassView).getRotation(), 0.01);
    }

    @Test
    public void placeDetailsShowThePoiAndLoadItsPage() {
        Robolectric.buildActivity(MainActivity.class).setup(); // the home screen loads the shop list
        // The coupon icon depends on the shop list the home screen loads, so this waits up to 5 s
        // for Util.getShopData.
        Host.idleUntil(() -> Util.getShopData() != null, 5000);
        ((Condition) app).getLocation();
        PoiInfoAcitivity poi = Robolectric.buildActivity(PoiInfoAcitivity.class,
                new Intent(app, PoiInfoAcitivity.class).putExtra("seq", "101")).setup().get();
        assertEquals("明洞百货店", text(poi, R.id.tvName));
        assertEquals("명동백화점", text(poi, R.id.tvKname));
        assertEquals("首尔中区明洞街14号", text(poi, R.id.tvAddr));
        assertEquals(View.VISIBLE, poi.findViewById(R.id.couponIcon).getVisibility());
        assertNotNull(((ImageView) poi.findViewById(R.id.iconItem)).getDrawable());
        String url = loaded(poi);
        // The URL carries the place id, a fixed uid and sid, the computed distance, the fix and
        // the language "ch".
        assertTrue(url, url.startsWith(Host.server().baseUrl() + "poi/detail_v4/101?uid=356938035643809&sid=11&distance="));
        assertTrue(url, url.contains("&lati=37.5636&long=126.9826") && url.endsWith("&lang=ch"));
        poi.findViewById(R.id.btnMap).performClick();
        assertEquals(".MapActivity", nextClass(poi));
        // The map button hands over by setting TYPE to "ALL".
        assertEquals("ALL", SP.getData(app, "TYPE", ""));

        PoiInfoAcitivity noShop = Robolectric.buildActivity(PoiInfoAcitivity.class,
                new Intent(app, PoiInfoAcitivity.class).putExtra("seq", "102")).setup().get();
        // For place 102 the icon is INVISIBLE rather than GONE, so the layout keeps its space.
        assertEquals(View.INVISIBLE, noShop.findViewById(R.id.couponIcon).getVisibility());
    }

    @Test
    public void themeCourseFromListToStops() {
        ((Condition) app).getLocation();
        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        ListView list = (ListView) themes.findViewById(R.id.listview);
        // Themes load asynchronously and the adapter is null until then, hence the null check.
        Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("南大门购物之旅", ((TextView) row.findViewById(R.id.themeMainTitle)).getText().toString());
        // Clicking position 1, the second theme, yields the main URL of theme 2.
        list.performItemClick(row, 1, 1);
        Intent main = next(themes);
        assertEquals(Host.server().baseUrl() + "theme/main/2", main.getStringExtra("mainUrl"));

        ThemeMain overview = Robolectric.buildActivity(ThemeMain.class, main).setup().get();
        assertTrue(loaded(overview).startsWith(Host.server().baseUrl() + "theme/main/2?"));
        overview.findViewById(R.id.btnNext).performClick();
        // The next button sets TYPE to "THEME" so the MapActivity it starts shows the course.
        assertEquals("THEME", SP.getData(app, "TYPE", ""));
        MapActivity course = Robolectric.buildActivity(MapActivity.class, next(overview)).setup().get();
        // The stop list and markers are filled about a second after the map opens.
        Host.idle(1100);
        ListView stops = (ListView) course.findViewById(R.id.listview2);
        assertEquals(5, stops.getAdapter().getCount());
        assertEquals(5, course.itineraryMarkers.getItems().size());
        // Stops are stored under zero-based keys such as "2seq", "2lati" and "2longi", so key 2 is
        // the third stop. Coordinates keep six decimals.
        assertEquals("101", SP.getData(app, "2seq", "")); // the third stop, with its own coordinates
        assertEquals("37.563900", SP.getData(app, "2lati", ""));
        assertEquals("126.983000", SP.getData(app, "2longi", ""));

        // List position 3 opens stop 4, because detail URLs count stops from one.
        stops.performItemClick(null, 3, 3);
        ThemeDetail stop = Robolectric.buildActivity(ThemeDetail.class, next(course)).setup().get();
        assertTrue(loaded(stop).startsWith(Host.server().baseUrl() + "theme/detail/2/4?"));
        stop.findViewById(R.id.btnNext).performClick();
        assertTrue(loaded(stop).startsWith(Host.server().baseUrl() + "theme/detail/2/5?"));
        // On stop 5, the last one, the next button is GONE; going back to stop 4 shows it again.
        assertEquals(View.GONE, stop.findViewById(R.id.btnNext).getVisibility());
        stop.findViewById(R.id.btnPrev).performClick();
        assertTrue(loaded(stop).startsWith(Host.server().baseUrl() + "theme/detail/2/4?"));
        assertEquals(View.VISIBLE, stop.findViewById(R.id.btnNext).getVisibility());
        stop.findViewById(R.id.btnInfo).performClick();
        Intent info = next(stop);
        assertEquals(".PoiInfoAcitivity", info.getComponent().getShortClassName());
        // Stop 4's info button opens the place screen for place 121 through the seq extra.
        assertEquals("121", info.getStringExtra("seq"));
        stop.findViewById(R.id.btnMap).performClick();
        assertEquals(".MapActivity", nextClass(stop));
        // From a stop, the map button hands the place over through the "seq" preference.
        assertEquals("121", SP.getData(app, "seq", ""));
        stop.findViewById(R.id.btnNext).performClick(); // the last stop: the map gets its place
        stop.findViewById(R.id.btnMap).performClick();
        // After moving to stop 5, the map button copies the zero-based index-4 keys into seq, LATI
        // and LONGI.
        assertEquals(SP.getData(app, "4seq", ""), SP.getData(app, "seq", ""));
        assertEquals(SP.getData(app, "4lati", ""), SP.getData(app, "LATI", ""));
        assertEquals(SP.getData(app, "4longi", ""), SP.getData(app, "LONGI", ""));
    }

    @Test
    public void shoppingGuideListsFixedTopFirstThenByDistanceAndGroupsFilter() {
        // Near the visa centre, place 126 is the nearest after the pinned top entry.
        Host.fix(37.5656, 126.9781); // by the visa centre
        ((Condition) app).getLocation();
        ShoppingGuideActivity guide = Robolectric.buildActivity(ShoppingGuideActivity.class).setup().get();
        ListView list = (ListView) guide.findViewById(R.id.listview);
        Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6, 5000);
        // Row 0 is pinned whatever its distance; the remaining rows follow by distance.
        assertEquals("101", ((ShoppingGuideItem) list.getAdapter().getItem(0)).getPoiId()); // fixed top
        assertEquals("126", ((ShoppingGuideItem) list.getAdapter().getItem(1)).getPoiId());
        View row = list.getAdapter().getView(1, null, list);
        // Lets the image load started by getView finish before the fix moves.
        Host.idleUntil(() -> ((ImageView) row.findViewById(R.id.iconItem)).getDrawable() != null, 3000);
        Host.fix(37.5716, 126.9915); // now by the exchange office end of town: pull to refresh re-sorts
        ((Condition) app).getLocation();
        long t = android.os.SystemClock.uptimeMillis();
        // A drag from y=10 to y=200 within 300 ms is the pull-down gesture that starts the
        // refresh.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 300, android.view.MotionEvent.ACTION_UP, 100, 200, 0));
        ShoppingGuideItem visa = (ShoppingGuideItem) list.getAdapter().getItem(1);
        double before = visa.getDistance();
        // The same row object is updated in place, so the test waits until its distance differs
        // from the value captured before.
        Host.idleUntil(() -> visa.getDistance() != before, 5000);
        assertTrue(visa.getDistance() > 1000);
        // Re-sorting follows the distance update, hence a second wait.
        Host.idleUntil(() -> "112".equals(((ShoppingGuideItem) list.getAdapter().getItem(1)).getPoiId()), 3000);
        assertTrue(((ShoppingGuideItem) list.getAdapter().getItem(0)).getDetail().endsWith("/11")); // fixed top stays first
        assertEquals("112", ((ShoppingGuideItem) list.getAdapter().getItem(1)).getPoiId()); // the tea house is nearest now
        LinearLayout groups = (LinearLayout) guide.findViewById(R.id.groupMenuLayout);
        // Seven group buttons; child 3 filters to cafés, which leaves only shop 112.
        assertEquals(7, groups.getChildCount());
        groups.getChildAt(3).performClick(); // cafe
        Host.idle(100);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("112", ((ShoppingGuideItem) list.getAdapter().getItem(0)).getPoiId());
        // a row opens once its image has loaded
        Host.idleUntil(() -> ((ShoppingGuideItem) list.getAdapter().getItem(0)).getListImg() != null, 3000);
        list.performItemClick(null, 0, 0);
        Intent detail = next(guide);
        assertEquals(".ShoppingGuideDetail", detail.getComponent().getShortClassName());
        // The detail URL uses the shop's own id 13, not the place id 112.
        assertEquals(Host.server().baseUrl() + "shop/detail_v4/13", detail.getStringExtra("detailUrl"));
    }

    @Test
    public void shoppingGuideListsTheShopsBeforeAnyFix() {
        ShoppingGuideActivity guide = Robolectric.buildActivity(ShoppingGuideActivity.class).setup().get();
        ListView list = (ListView) guide.findViewById(R.id.listview);
        // Without any getLocation call, the list must still fill with all six shops.
        Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6, 5000);
        assertEquals(6, list.getAdapter().getCount());
    }

    @Test
    public void aShopImageThatFailsIsNotKeptAndACancelledLoadingDialogDoesNotHideTheNext() throws Exception {
        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        // Takes the theme list's loading dialog so it can be cancelled before the data arrives.
        android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        loading.cancel(); // the user backs out of the loading dialog
        ListView rows = (ListView) themes.findViewById(R.id.listview);
        Host.idleUntil(() -> rows.getAdapter().getCount() == 2, 5000);

        // Rewrites the served shop.json so every image path points at img/none, making each image
        // load fail.
        Host.writeData("shop.json", new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server-data/shop.json")), "UTF-8").replaceAll("img/shop_[a-z]*", "img/none"));
        ShoppingGuideActivity guide = Robolectric.buildActivity(ShoppingGuideActivity.class).setup().get();
        // The guide must show a loading dialog of its own, not the one just cancelled.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() != loading);
        ListView list = (ListView) guide.findViewById(R.id.listview);
        Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6, 5000);
        list.getAdapter().getView(0, null, list);
        // The condition is never true, so this just runs the looper for the full 1500 ms, giving
        // the failed image load time to finish.
        Host.idleUntil(() -> false, 1500);
        // A failed load must leave the item's image null.
        assertEquals(null, ((ShoppingGuideItem) list.getAdapter().getItem(0)).getListImg());
    }

    @Test
    public void shopDetailLoadsItsPageAndOpensInfoAndMap() {
        ((Condition) app).getLocation();
        Intent i = new Intent(app, ShoppingGuideDetail.class).putExtra("detailUrl", Host.server().baseUrl() + "shop/detail_v4/12").putExtra("poiId", "106");
        ShoppingGuideDetail detail = Robolectric.buildActivity(ShoppingGuideDetail.class, i).setup().get();
        // The page URL is built after creation, so the test waits a second before reading it.
        Host.idle(1000);
        String url = loaded(detail);
        assertTrue(url, url.startsWith(Host.server().baseUrl() + "shop/detail_v4/12?uid=356938035643809&distance="));
        // The shop URL adds poi_id from the Intent, the fix and the language.
        assertTrue(url, url.contains("&poi_id=106&") && url.contains("&lati=37.5636") && url.contains("lang=ch"));
        detail.findViewById(R.id.btnInfo).performClick();
        assertEquals(".PoiInfoAcitivity", nextClass(detail));
        // The info button sets TYPE to "SHOPPING_DETAIL" for the place screen it starts.
        assertEquals("SHOPPING_DETAIL", SP.getData(app, "TYPE", ""));
        detail.findViewById(R.id.btnMap).performClick();
        Intent mapIntent = next(detail);
        // The map button passes the whole PoiVo as a Parcelable under "poiData".
        assertEquals("106", ((PoiVo) mapIntent.getParcelableExtra("poiData")).getId());

        ShoppingMapActivity map = Robolectric.buildActivity(ShoppingMapActivity.class, mapIntent).setup().get();
        Host.idle(1000);
        // The map opens with the place panel already shown and filled from the parceled PoiVo.
        assertEquals(View.VISIBLE, map.findViewById(R.id.poiInfo).getVisibility());
        assertEquals("明洞饺子", text(map, R.id.poiName));
        assertEquals("首尔中区明洞10街29号", text(map, R.id.poiAddr)); // read once more in the same language
        assertTrue(text(map, R.id.poiDistance).endsWith("m"));
        assertEquals(View.VISIBLE, map.findViewById(R.id.directionsButton).getVisibility());
    }
}
