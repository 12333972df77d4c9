/*
 * Robolectric tests for the app's background work, each on a fresh app with a fix in Myeongdong
 * and the server data restored afterwards. Most tests drive LocationService as the running app
 * does: runLocationService binds it from a GuideActivity, lets the first timer tick pass and
 * pauses the screen. Host.fix then moves the device, and the resulting alerts are read back from
 * NotificationManager, id 0 for the Wi-Fi spot alert and id 1 for the coupon alert. Other tests
 * cover the Wi-Fi scan kept in Condition, location updates in the preferences and Condition, usage
 * log requests seen by the server, and FindWifi's nearby list.
 */
package kr.co.d2.jitong.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.Arrays;
import java.util.List;

import kr.co.d2.jitong.wifi.host.Host;
import kr.co.d2.jitong.wifi.service.LocationService;
import kr.co.d2.jitong.wifi.service.WifiService;
import kr.co.d2.jitong.wifi.util.LogTracking;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;
import kr.co.d2.jitong.wifi.vo.WifiVo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.util.ReflectionHelpers;

/** Wi-Fi alert, coupon alert, Wi-Fi scan, location, usage log, nearby check. */
public class BackgroundTest extends AppTest {

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The location service running as the host runs it: a screen of the app binds it, which
     * starts its check timer, then the screen goes to the background.
     */
    private ServiceController<LocationService> runLocationService() {
        // The service is created and started before its binder is registered with the shadow app,
        // so the screen's bindService gets this instance's LocBinder. CommonActivity then hands it
        // the screen and starts its timer.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class), service.get().onBind(null));
        ActivityController<GuideActivity> screen = Robolectric.buildActivity(GuideActivity.class).setup();
        Host.idle(100);
        // idleUntil with a condition that never holds simply advances the looper for its full 300
        // ms.
        Host.idleUntil(() -> false, 300); // the timer's first tick
        // Pausing writes PAUSE to appStatus, as asserted, so later fixes count as the app being in
        // the background.
        screen.pause().stop();
        assertEquals("PAUSE", SP.getData(app, "appStatus", ""));
        return service;
    }

    @Test
    public void aFixNearSpotsInTheBackgroundAlertsTheNearestOnceThenNotAgain() throws Exception {
        SP.setData(app, "WIFI_ONOFF", "Y");
        SP.setData(app, "COUPON_ONOFF", "N");
        ServiceController<LocationService> service = runLocationService();
        Host.fix(37.5660, 126.9811); // by spot 6
        // Its content intent opens CompassActivity with the spot's name and its seq, 6, as extras.
        Notification alert = shadowOf(notifications()).getNotification(0);
        Intent compass = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals("kr.co.d2.jitong.wifi.compass.CompassActivity", compass.getComponent().getClassName());
        assertEquals("乙支路地铁站WiFi", compass.getStringExtra("name"));
        assertEquals("6", compass.getStringExtra("seq"));

        // After clearing, a fix 0.0001 degrees away still has spot 6 as the nearest. checkDB is
        // called directly instead of waiting for the timer, and no alert is posted again for that
        // spot.
        notifications().cancelAll();
        Host.fix(37.5661, 126.9812);
        service.get().checkDB(); // the next check: same nearest spot
        assertNull(shadowOf(notifications()).getNotification(0));
    }

    @Test
    public void noWifiAlertWhileTheAppIsInFront() throws Exception {
        SP.setData(app, "WIFI_ONOFF", "Y");
        SP.setData(app, "COUPON_ONOFF", "N");
        ServiceController<LocationService> service = runLocationService();
        // A second screen resumed after runLocationService sets appStatus back to LIVE, so the
        // same fix and check post nothing.
        Robolectric.buildActivity(GuideActivity.class).setup();
        Host.fix(37.5660, 126.9811);
        service.get().checkDB();
        assertNull(shadowOf(notifications()).getNotification(0));
    }

    @Test
    public void aShopWithinTheCouponDistanceAlertsOncePerDay() throws Exception {
        SP.setData(app, "COUPON_ONOFF", "Y");
        SP.setData(app, "COUPON_DISTANCE", "0"); // 300 m
        Robolectric.buildActivity(MainActivity.class).setup(); // the home screen loads the shop list
        // The coupon check works on Util.getShopData, which stays null until the home screen's
        // shop list has loaded.
        Host.idleUntil(() -> Util.getShopData() != null, 5000);
        ServiceController<LocationService> service = runLocationService();
        Host.fix(37.5650, 126.9820); // 65 m from the dumpling shop, the nearest listed
        // The coupon alert opens ShoppingGuideDetail with the shop's poiId and the URL of its
        // detail page.
        Notification alert = shadowOf(notifications()).getNotification(1);
        Intent detail = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals("kr.co.d2.jitong.wifi.ShoppingGuideDetail", detail.getComponent().getClassName());
        assertEquals("106", detail.getStringExtra("poiId"));
        assertTrue(detail.getStringExtra("detailUrl").endsWith("shop/detail_v4/12"));
        // The first service is destroyed, so the next round's alerts come from a newly started
        // one.
        service.destroy();

        notifications().cancelAll();
        // COUPON_ALERT_DATA stays in the preferences, so the new service still knows this shop was
        // alerted.
        runLocationService();
        Host.fix(37.5650, 126.9821);
        assertNull("the same shop within a day", shadowOf(notifications()).getNotification(1));

        // Each sent coupon is a JSON entry whose noti_time is in milliseconds. Moving it back 25
        // hours, 25 * 3600 * 1000 = 90,000,000 ms, puts it past one day, so the third round alerts
        // shop 106 again.
        JSONArray sent = new JSONArray(SP.getData(app, "COUPON_ALERT_DATA", "[]"));
        JSONObject entry = sent.getJSONObject(0);
        entry.put("noti_time", entry.getLong("noti_time") - 25 * 3600 * 1000L);
        SP.setData(app, "COUPON_ALERT_DATA", sent.toString());
        runLocationService();
        Host.fix(37.5650, 126.9822);
        assertEquals("106", shadowOf(shadowOf(notifications()).getNotification(1).contentIntent).getSavedIntent().getStringExtra("poiId"));
    }

    @Test
    public void aShopWithoutItsDetailPageAlertsNothingAndReleasesTheWakeLock() throws Exception {
        // Every shop in the server's shop.json loses its detail_v4 field; the changed file applies
        // to this test only, since AppTest restores the data afterwards.
        JSONObject shops = new JSONObject(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server-data/shop.json")), "UTF-8"));
        for (int i = 0; i < shops.getJSONArray("data").length(); i++) shops.getJSONArray("data").getJSONObject(i).remove("detail_v4");
        Host.writeData("shop.json", shops.toString());
        SP.setData(app, "COUPON_ONOFF", "Y");
        SP.setData(app, "COUPON_DISTANCE", "0");
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.idleUntil(() -> Util.getShopData() != null, 5000);
        runLocationService();
        Host.fix(37.5650, 126.9820);
        // With no detail page no coupon alert is posted, and the latest wake lock must have been
        // released rather than left held.
        assertNull(shadowOf(notifications()).getNotification(1));
        assertTrue(!org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void wifiScanEveryTenSecondsKeepsTheAccessPoints() {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // One access point from the shadow WifiManager, with WPA2 security, a signal of -50 dBm
        // and a frequency of 2412 MHz.
        ScanResult ap = ShadowScanResult.newInstance("Starlight_Cafe", "00:11:22:33:44:55", "[WPA2-PSK]", -50, 2412);
        shadowOf(wm).setScanResults(Arrays.asList(ap));
        // Condition.onCreate asked for WifiService when the app was created. The test takes that
        // queued intent and runs the service itself, because Robolectric does not start services
        // on its own.
        Intent started = shadowOf(app).getNextStartedService(); // the app's start asks for the scan
        assertEquals(WifiService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(WifiService.class, started).create().startCommand(0, 1);
        Condition cond = (Condition) app;
        Host.idleUntil(() -> cond.global_Wifi_list != null, 10000); // the first scan comes after a second
        // The first stored entry keeps the SSID and BSSID of the scanned access point.
        assertEquals("Starlight_Cafe", cond.global_Wifi_list.get(0).get_ssid());
        assertEquals("00:11:22:33:44:55", cond.global_Wifi_list.get(0).get_bssid());
    }

    @Test
    public void locationUpdatesReachConditionAndThePreferences() {
        Condition cond = (Condition) app;
        // getLocation runs before the fix, so the new fix must reach locationLati, locationLongi
        // and locDTO without another call.
        cond.getLocation();
        Host.fix(37.5700, 126.9900);
        // Example: the fix 37.5700 is stored as "37.57", the text of the double without trailing
        // zeros.
        assertEquals("37.57", SP.getData(app, "locationLati", ""));
        assertEquals("126.99", SP.getData(app, "locationLongi", ""));
        assertEquals("37.57", cond.locDTO.getLatitude());
        assertEquals("126.99", cond.locDTO.getLongitude());
    }

    @Test
    public void usageLogReachesTheServer() {
        // A WEIBO token makes both requests report login=weibo, and the stored locationLati and
        // locationLongi are sent as lati and long.
        SP.setData(app, "WEIBO", "token");
        SP.setData(app, "locationLati", "37.5636");
        SP.setData(app, "locationLongi", "126.9826");
        Host.server().userLogs.clear();
        LogTracking.sendUserInfo(app);
        LogTracking.sendMenuTrackingInfo(app, "wifilist", "7");
        // Both requests complete after the calls return, so the test waits up to 3 s for two
        // entries in the server's log.
        Host.idleUntil(() -> Host.server().userLogs.size() == 2, 3000);
        List<String> logs = Host.server().userLogs;
        String user = logs.stream().filter(l -> l.startsWith("util/adduser")).findFirst().get();
        // The whole adduser query is matched as one substring, so its parameter order is part of
        // the check.
        assertTrue(user, user.contains("uid=356938035643809&os=Android15&appver=2.1&login=weibo&lati=37.5636&long=126.9826"));
        String menu = logs.stream().filter(l -> l.startsWith("util/applog")).findFirst().get();
        assertTrue(menu, menu.contains("wifiidx=7") && menu.contains("menu=wifilist") && menu.contains("login=weibo"));
    }

    @Test
    public void nearbyCheckCollectsTheSpotsWithinAHundredMetres() {
        Host.fix(37.5637, 126.9828);
        ((Condition) app).getLocation();
        FindWifi find = Robolectric.buildActivity(FindWifi.class).setup().get();
        // FindWifi's nearby list is read about a second after creation, hence idle(1100) before
        // reading the private wifiListNear by reflection; two spots lie within 100 m of this fix.
        Host.idle(1100);
        List<WifiVo> near = ReflectionHelpers.getField(find, "wifiListNear");
        assertEquals(2, near.size());
        assertEquals("明洞购物中心WiFi", near.get(0).getName());

        Host.fix(51.5, -0.12); // no spot within ten degrees
        ((Condition) app).getLocation();
        FindWifi far = Robolectric.buildActivity(FindWifi.class).setup().get();
        Host.idle(1100);
        // A fix far from every spot leaves the list empty, not null.
        assertEquals(0, ((List<WifiVo>) ReflectionHelpers.getField(far, "wifiListNear")).size());
    }
}
