/*
 * Tracks the device position in a sticky, bindable Android service and turns fresh fixes into
 * either a nearby coupon-shop notification or a nearby Wi-Fi compass notification. A timer posted
 * through a host activity calls getLocation, which picks a provider and registers this service for
 * updates, then raises isAlertChecked. The next onLocationChanged stores the fix in preferences
 * and in the application-wide Condition, consumes the flag, and tries hitNearByCouponShop first,
 * falling back to checkDB only when no coupon notification was posted. GPS status callbacks keep a
 * count of satellites used in the fix, which getLocation uses to choose between GPS and network.
 * Both notification paths share a static wake lock guarded by LOCK.
 */
package kr.co.d2.jitong.wifi.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.d2.jitong.wifi.Condition;
import kr.co.d2.jitong.wifi.LocationDTO;
import kr.co.d2.jitong.wifi.R;
import kr.co.d2.jitong.wifi.ShoppingGuideDetail;
import kr.co.d2.jitong.wifi.compass.CompassActivity;
import kr.co.d2.jitong.wifi.database.JiTongDB;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;
import kr.co.d2.jitong.wifi.vo.PoiVo;
import kr.co.d2.jitong.wifi.vo.WifiVo;

import org.apache.http.HttpRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationService extends Service implements LocationListener, GpsStatus.Listener {

    /**
     * The class object serves as the monitor, so creation and release of the static wake lock are
     * serialized across every instance of the service.
     */
    private static final Object LOCK = LocationService.class;
    private static final String TAG = "LocationService";
    /**
     * Timer period in milliseconds: 2 * 60 * 1000 = 120,000, so one location refresh and alert
     * check every two minutes.
     */
    private static final long TIMER_PERIOD = 2 * 60 * 1000;
    /**
     * Observers of this URI are notified on each fix, but only while the "Login" preference is
     * true.
     */
    public static final Uri URI = Uri.parse("content://com.test");
    /**
     * MIN_DISTANCE (metres) and MIN_TIME (milliseconds) are the thresholds passed to
     * requestLocationUpdates for the best provider and for the GPS fallback.
     */
    private static final long MIN_DISTANCE = 1;
    private static final long MIN_TIME = 10;
    Criteria criteria;
    /**
     * Static so both notification paths and releaseCpuLock share one lock; it is created lazily
     * under LOCK on the first alert.
     */
    private static PowerManager.WakeLock sWakeLock;
    /**
     * Reused across checkDB calls: it is cleared and refilled from the database each time rather
     * than reallocated.
     */
    private ArrayList<WifiVo> wifiList;
    /**
     * Rebuilt on each checkDB: only entries closer than 1000 m, sorted nearest first, so index 0
     * is the Wi-Fi that showMessage announces.
     */
    private List<WifiVo> wifiListNear;

    String xVal = "";
    String yVal = "";
    boolean isDong;
    boolean isNetworkState;
    /**
     * Overwritten by both onLocationChanged and getLocation; read by LocBinder.GetLocation and
     * getGeocoding.
     */
    double longitude; // longitude
    double latitude; // latitude
    double altitude;
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    /**
     * Last result of getLocation; it is returned unchanged, possibly stale or null, when no
     * provider is enabled.
     */
    Location location;
    String SiCode, GuCode;
    String provider;
    String bestProvider;

    boolean isSelect;

    private HttpRequest http;

    /**
     * Number of satellites used in the current fix, written by onGpsStatusChanged and checked
     * against 3 in getLocation.
     */
    int gpsCount = 0;
    Map<String, Object> Param = new HashMap<String, Object>();
    LocationManager mlocManager;

    public class LocBinder extends Binder {
        LocationDTO locDTO = new LocationDTO();
        public LocationService getService() {
            return LocationService.this;
        }
        /**
         * Refreshes the position fields through getLocation, then copies them as strings into this
         * binder's DTO, so every call on the same binder returns the same DTO object.
         */
        public LocationDTO GetLocation() {

            getLocation();

            locDTO.setLongitide(Double.toString(longitude));
            locDTO.setLatitude(Double.toString(latitude));
            locDTO.setAltitude(Double.toString(altitude));

            return locDTO;
        }
    }

    LocBinder mb = new LocBinder();
    /**
     * Set true by each timer tick and cleared by the next onLocationChanged, so at most one alert
     * check runs per tick however many fixes arrive.
     */
    private boolean isAlertChecked;
    private TimerTask timerTask;
    private Timer timer;
    private Activity activity;

    public void onCreate() {
        super.onCreate();
        cond = (Condition) getApplicationContext();
        criteria = new Criteria();
        // The criteria ask for fine accuracy at low power, need no altitude, bearing or speed, and
        // allow cost; getBestProvider in getLocation ranks providers by them.
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);
        this.isAlertChecked = false;
        mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Registering for GPS status here keeps gpsCount current before the first getLocation
        // call.
        mlocManager.addGpsStatusListener(this);
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeats the onCreate setup and clears any pending alert flag; START_STICKY asks the
        // system to recreate the service if it is killed.
        super.onStartCommand(intent, flags, startId);

        cond = (Condition) getApplicationContext();
        Util.LogI(TAG, "onStartCommand");
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);
        this.isAlertChecked = false;
        mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mlocManager.addGpsStatusListener(this);

        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {

        // Content observers are notified before the new coordinates are stored, so they can only
        // read the previous fix from the shared state.
        if (SP.getData(getApplicationContext(), "Login", false)) {
            getApplicationContext().getContentResolver().notifyChange(URI, null);
        }
        longitude = location.getLongitude();
        latitude = location.getLatitude();
        altitude = location.getAltitude();
        // Coordinates are persisted as strings so that other components can read the last fix from
        // preferences.
        SP.setData(getApplicationContext(), "locationLati", String.valueOf(latitude));
        SP.setData(getApplicationContext(), "locationLongi", String.valueOf(longitude));
        // checkDB, hitNearByCouponShop and setNearShopInfo all parse coordinates from cond.locDTO,
        // so this lazy creation and the setters must run before them.
        if (cond.locDTO == null) {
            cond.locDTO = new LocationDTO();
        }

        cond.locDTO.setLongitide(Double.toString(longitude));
        cond.locDTO.setLatitude(Double.toString(latitude));
        cond.locDTO.setAltitude(Double.toString(altitude));
        String spos = "\nlat : "+cond.locDTO.getLatitude()+"\nlong : "+cond.locDTO.getLongitude()+"\nisAlertChecked : "+this.isAlertChecked;
        Util.LogI(TAG, "current gps info - " + spos);
        if(this.isAlertChecked){
            // The flag is cleared before the checks run, so a check that throws is not retried on
            // every following fix; it waits for the next tick.
            this.isAlertChecked = false;
            // 쿠폰 알림이 없을 때만 와이파이 알림을 확인한다.
            if(!hitNearByCouponShop()) {
                try {
                    if (SP.getData(getApplicationContext(), "WIFI_ONOFF", "N").equals("Y")) {
                        String appStatus = SP.getData(getApplicationContext(), "appStatus", "LIVE");
                        // 현재 라이브 세션인 상태에서는 콤파스 알림 처리를 하지 않는다.
                        if(!appStatus.equals("LIVE")) {
                            // Only reached when the Wi-Fi preference is "Y" and appStatus is not
                            // "LIVE"; exceptions from checkDB are logged and swallowed below.
                            checkDB();
                        }
                    }
                } catch (Exception e) {
                    Util.LogE(TAG, e + "");
                }
            }
        }
    }

    /**
     * Loads candidate Wi-Fi rows from JiTongDB around the current coordinates, measures each with
     * Location.distanceTo and keeps those under 1000 m after rounding. For example, 999.4 m rounds
     * to 999 and is kept, while 999.6 m rounds to 1000 and is dropped. It then sorts the kept rows
     * and notifies about the nearest one at most once per distinct id.
     */
    public void checkDB() throws Exception {
        JiTongDB jitongDB = JiTongDB.get(getApplicationContext());
        if (wifiList == null) {
            wifiList = new ArrayList<WifiVo>();
        } else if (wifiList.size() > 0) {
            wifiList.clear();
        }
        wifiList.addAll(jitongDB.getWifiData(cond.locDTO.getLatitude(), cond.locDTO.getLongitude(), 1));
        wifiListNear = new ArrayList<WifiVo>();
        for (int i = 0; i < wifiList.size(); i++) {
            Location locationA = new Location("point A");
            locationA.setLatitude(Double.valueOf(cond.locDTO.getLatitude()));
            locationA.setLongitude(Double.valueOf(cond.locDTO.getLongitude()));

            Location locationB = new Location("point B");
            locationB.setLatitude(Double.valueOf(wifiList.get(i).getLati()));
            locationB.setLongitude(Double.valueOf(wifiList.get(i).getLongi()));

            // distance and findWifi are fields, so findWifi carries its value into the appStatus
            // check below.
            distance = locationA.distanceTo(locationB);
            if (Math.round(distance) < 1000L) { // 주변 거리에 와이파이가 1개라도 존재시
                // 팝업
                findWifi = true;
                WifiVo vo1 = wifiList.get(i);
                // Decryption runs at most once per WifiVo; the object's own flag prevents
                // decrypting an already decrypted row.
                if (!vo1.getIsDecrypted()) {
                    vo1.toDataDecrypt();
                }
                // The rounded distance is stored on the row so the comparator and the notification
                // extras can use it.
                vo1.setDistance((int) Math.round(distance));
                wifiListNear.add(vo1);
            }
        }

        // Orders ascending by stored distance, with equal distances compared as equal.
        Collections.sort(wifiListNear, new Comparator<WifiVo>() {
            @Override
            public int compare(WifiVo obj1, WifiVo obj2) {
                if(obj1.getDistance() < obj2.getDistance()) {
                    return -1;
                }else if(obj1.getDistance() > obj2.getDistance()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        String temp = SP.getData(getApplicationContext(), "appStatus", "LIVE");

        // findWifi is reset only when this branch is entered.
        if (findWifi && !temp.equals("LIVE")) {
            System.out.println("들어옵니다");
            findWifi = false;

            // POPUP_SEQ holds the id of the last Wi-Fi announced, so the same nearest Wi-Fi on
            // consecutive checks produces no second notification. A different nearest id, or the
            // "0" default, lets the notification through.
            if (!SP.getData(getApplicationContext(), "POPUP_SEQ", "0").equals(wifiListNear.get(0).getId()) ) {
                try {
                    SP.setData(getApplicationContext(), "POPUP_SEQ", wifiListNear.get(0).getId());
                    SP.setData(getApplicationContext(), "IS_MAPLIST", true);
                    showMessage(getApplicationContext());
                } catch (UnsupportedEncodingException e) {
                    Util.LogE(TAG, e + "");
                }
            }
        }
    }

    /**
     * Wakes the screen with a bright, wakeup-causing wake lock, then builds a notification whose
     * tap opens CompassActivity with the nearest Wi-Fi's name, distance, ssid, id, type and
     * coordinates. The finally block releases the lock even if building the notification throws.
     */
    private void showMessage(Context context) throws UnsupportedEncodingException {

        synchronized (LOCK) {
            if (sWakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                sWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "my_wakelock");
            }
        }
        sWakeLock.acquire();

        try {
            Intent intent = new Intent(context, CompassActivity.class);
            intent.putExtra("name", wifiListNear.get(0).getName());
            // The stored distance is in metres and is passed through Util.mToKm as a string before
            // being put in the intent.
            intent.putExtra("distance", Util.mToKm(String.valueOf(wifiListNear.get(0).getDistance())));
            intent.putExtra("kname", wifiListNear.get(0).getkName());
            intent.putExtra("ssid", wifiListNear.get(0).getSsid());
            intent.putExtra("seq", wifiListNear.get(0).getId());
            intent.putExtra("type", wifiListNear.get(0).getType());
            intent.putExtra("lati", wifiListNear.get(0).getLati());
            intent.putExtra("longi", wifiListNear.get(0).getLongi());

            // With request code 0 and FLAG_UPDATE_CURRENT, an existing pending intent for
            // CompassActivity is kept but its extras are replaced with this Wi-Fi's data.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification();

            notification.icon = R.drawable.icon;

            String title = context.getString(R.string.app_name);

            notification.when = System.currentTimeMillis();
            notification.tickerText = context.getString(R.string.msg_wifi_alert);
            // -1 sets every default bit, so sound, vibration and lights all apply.
            notification.defaults = -1;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.setLatestEventInfo(context, title, context.getString(R.string.msg_wifi_alert), pendingIntent);
            // Id 0 makes each Wi-Fi alert replace the previous one; coupon alerts use id 1, so the
            // two kinds coexist.
            notificationManager.notify(0, notification);

        } finally {
            synchronized (LOCK) {
                sWakeLock.release();
            }
        }
    }

    /**
     * Releases the shared lock and nulls it, so the next alert creates a fresh one.
     */
    static void releaseCpuLock() {
        Util.LogD(TAG, "Releasing cpu wake lock");
        if (sWakeLock != null) {
            sWakeLock.release();
            sWakeLock = null;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        Util.LogI(TAG, "Gps Provider Enable");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Util.LogI(TAG, "Gps onStatusChanged");
    }

    /**
     * Every GPS status event recounts the satellites that contributed to the current fix and
     * overwrites gpsCount.
     */
    @Override
    public void onGpsStatusChanged(int event) {
        GpsStatus status = mlocManager.getGpsStatus(null);

        Iterable<GpsSatellite> satellites = status.getSatellites();
        Iterator<GpsSatellite> satI = satellites.iterator();
        int satellitesCount = 0;
        while (satI.hasNext()) {
            GpsSatellite gpssatellite = (GpsSatellite) satI.next();
            if (gpssatellite.usedInFix()) {
                satellitesCount++;
            }
        }
        gpsCount = satellitesCount;
    }

    double distance;
    boolean findWifi;

    Condition cond;

    /**
     * Returns the cached location when neither network nor GPS is enabled. Otherwise it registers
     * for updates from the best enabled provider and reads its last known fix. If that provider is
     * GPS with fewer than 3 satellites, it also registers for network updates and takes the
     * network's last fix instead; for example, GPS best with gpsCount 2 switches to network. When
     * still null, it tries network and then GPS. Any exception is logged and the current location
     * field is returned, which may be null.
     */
    public Location getLocation() {

        Util.LogD(TAG, "getLocation 드러옴");
        try {
            mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // 네트워크 위치 (Network Location)
            isNetworkEnabled = mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // GPS 위치 (GPS Location)
            isGPSEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (!isGPSEnabled && !isNetworkEnabled) {
                // 사용 가능한 위치 프로바이더가 없는 경우.
                return location;
            } else {

                bestProvider = mlocManager.getBestProvider(criteria, true);
                // From here on, provider holds a descriptive label for logging rather than a real
                // provider name.
                provider = bestProvider;

                // Updates are requested without a Looper on the thread that calls this; the timer
                // posts its calls to the UI thread, so location callbacks arrive there.
                mlocManager.requestLocationUpdates(bestProvider, MIN_TIME, MIN_DISTANCE, this);
                location = mlocManager.getLastKnownLocation(bestProvider);

                Util.LogD(TAG, "getBsetProvider : " + bestProvider);

                if (provider.equals(LocationManager.GPS_PROVIDER) && gpsCount < 3) {
                    Util.LogD(TAG, "provider.equals(gps) && gpsCount < 3");
                    // Network updates use 1 ms and 1 m thresholds, far tighter than the GPS
                    // request's MIN_TIME and MIN_DISTANCE.
                    mlocManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            1, 1, this);
                    Util.LogD(TAG, "Gps Count < 3");
                    provider = "Network < 3";

                    if (mlocManager != null) {
                        location = mlocManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {

                            latitude = location.getLatitude(); // 위도
                            longitude = location.getLongitude(); // 경도
                            altitude = location.getAltitude();
                        }
                    }
                }

                // When location is non-null, the fields are copied again here, so they always
                // match the location returned.
                if (location != null) {
                    latitude = location.getLatitude(); // 위도
                    longitude = location.getLongitude(); // 경도
                    altitude = location.getAltitude();

                } else {
                    if (isNetworkEnabled) {
                        Util.LogD(TAG, "isNetworkEnabled");
                        mlocManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                1, 1, this);
                        Util.LogD(TAG, "Network Second");
                        provider = "Network";

                        if (mlocManager != null) {
                            location = mlocManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (location != null) {

                                latitude = location.getLatitude(); // 위도
                                longitude = location.getLongitude(); // 경도
                                altitude = location.getAltitude();
                            }
                        }
                    }

                    // GPS가 켜져있을 경우 GPS 받기 시작.
                    if (isGPSEnabled) {
                        Util.LogD(TAG, "isGPSEnabled");

                        // GPS is tried only when the network attempt left location null.
                        if (location == null) {
                            mlocManager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER, MIN_TIME,
                                    MIN_DISTANCE, this);
                            Util.LogD(TAG, "GPS Enabled");
                            provider = "GPS Second";
                            if (mlocManager != null) {
                                location = mlocManager
                                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                if (location != null) {
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                    altitude = location.getAltitude();
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            Util.LogE(TAG, e + "");
        }

        return location;
    }

    private void SendPos() {
    }

    public String getGeocoding() {

        StringBuilder returnAddress = new StringBuilder( );

        try {

            Geocoder geo = new Geocoder(this);

            // A latitude of exactly 0 is treated as having no fix yet, and the method returns an
            // empty string.
            if (this.latitude == 0){
                return "";
            }
            // Up to 10 results are requested, but only the first is used.
            List<Address> addr = geo.getFromLocation(this.latitude, this.longitude, 10);

            if(addr == null || addr.size() <= 0 ){
                return "";
            }

            // Each part is followed by a space, and StringBuilder appends a missing part as the
            // text "null". The final replace strips that text, so an admin area "A", no locality
            // and thoroughfare "B" yield "A  B " followed by the feature name.
            returnAddress.append(addr.get(0).getAdminArea()).append(" ");
            returnAddress.append(addr.get(0).getLocality()).append(" ");
            returnAddress.append(addr.get(0).getThoroughfare()).append(" ");
            returnAddress.append(addr.get(0).getFeatureName()).append(" ");

        } catch (IOException e) {
            e.printStackTrace();
            // Geocoder I/O failures give an empty string, the same as having no results.
            return "";
        }

        return returnAddress.toString( ).replace("null","");
    }

    @Override
    public void onDestroy() {
        Util.LogI(TAG, ">>>service end>>>>>>>>>");
        // Stops location and GPS status callbacks, then cancels the timer and clears timerTask so
        // a later setLocationCheckTimer can schedule again.
        mlocManager.removeUpdates(this);
        mlocManager.removeGpsStatusListener(this);

        if(timer != null) {
            timer.cancel();
            timer = null;
            timerTask = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a new binder, so each client has its own LocationDTO.
        return new LocBinder();
    }

    /**
     * 주기적, 연속적으로 타이머를 돌리는 callback thread를 시작한다.
     */
    public void setLocationCheckTimer() {
        // Runs the first tick immediately and then every TIMER_PERIOD; while timerTask is
        // non-null, further calls do nothing. Each tick posts through activity, so setActivity
        // must have been called before the timer fires.
        if (timerTask == null) {
            timerTask = new TimerTask() {
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            LocationService.this.getLocation();
                            LocationService.this.isAlertChecked = true;
                        }
                    });
                }
            };
            this.timer = new Timer();
            this.timer.schedule(timerTask, 0, TIMER_PERIOD);
        }
    }

    /**
     * Maps the COUPON_DISTANCE preference to a radius in metres: "1" gives 500, "2" gives 1000,
     * and anything else, including the "0" default, gives 5 * 60 = 300.
     */
    private double getCouponRange(){
        String nearRowBy = SP.getData(getApplicationContext(), "COUPON_DISTANCE", "0");
        double defaultNearDistanceRange = (5 * 60);
        return "1".equals(nearRowBy) ? 500
                : "2".equals(nearRowBy) ? 1000 : defaultNearDistanceRange;
    }

    /**
     * Returns false when the coupon preference is "N". Otherwise, for each shop item, it lets
     * setNearShopInfo move the item's coordinates to its nearest listed POI, measures the distance
     * from the current fix, and keeps the closest item within range. With range 500 and shops at
     * 800, 420 and 130 m, it picks 130. It returns true only after a coupon notification is
     * posted; any exception is logged, releases a held lock and returns false.
     */
    private boolean hitNearByCouponShop() {
        JSONObject shopData = Util.getShopData();

        try{
            // 쿠폰서비스 on/off 상태 처리.
            if("N".equals(SP.getData(getApplicationContext(), "COUPON_ONOFF", "Y")))
                return false;

            JSONArray dataArray = shopData.getJSONArray("data");
            JSONObject poiData = null;
            double nearDistance = 0;
            double range = getCouponRange();

            for(int i = 0; i < dataArray.length(); i++) {
                JSONObject item = dataArray.getJSONObject(i);
                String poiList = item.getString("poi_list");
                if(poiList != null && !"".equals(poiList)) {
                    setNearShopInfo(poiList, item);
                }

                // 기준좌표에서 주변 쿠폰(상점) 으로 일정거리 이동이 됐을 경우만 팝업을 처리.
                Location locationA = new Location("point A");
                locationA.setLatitude(Double.valueOf(cond.locDTO.getLatitude()));
                locationA.setLongitude(Double.valueOf(cond.locDTO.getLongitude()));

                Location locationB = new Location("point B");
                locationB.setLatitude(Double.valueOf(item.getString("latitude")));
                locationB.setLongitude(Double.valueOf(item.getString("longitude")));

                double curDistance = locationA.distanceTo(locationB);
                // 현재 반경 범위 안에서 가장 가까운 상점을 찾아서 그 대상으로 팝업처리를 진행한다.
                if(range >= curDistance) {
                    // A nearDistance of 0 means nothing has been found yet, so a shop at exactly 0
                    // m is not selected, either here or by the check after the loop.
                    if(nearDistance == 0) {
                        nearDistance = curDistance;
                        poiData = item;
                    } else {
                        if(nearDistance > curDistance) {
                            nearDistance = curDistance;
                            poiData = item;
                        }
                    }
                }
            }

            if(nearDistance > 0 && range >= nearDistance) {
                // 이동 하면서 검색된 shop_coupon poi 중에 가장 근접한 장소 하나만 처리.
                Util.LogD(TAG, "========== hit Poi id - "+poiData.getString("poi_id"));
                Util.LogD(TAG, "========== hit Poi name - "+poiData.getString("poi_name"));

                // 중복 체크 용 데이터는 공용 preference 영역에 저장되어야 하므로
                // poi_id, noti.time 의 정보만 담고 있는 JSONObject를 형성한다.
                JSONObject notiData = new JSONObject();
                notiData.put("poi_id", poiData.getString("poi_id"));
                notiData.put("noti_time", new Date().getTime());

                // The notification is built only when checkCouponAlert allows this POI, at most
                // once a day for each poi_id.
                if(checkCouponAlert(notiData)) {
                    Context context = getApplicationContext();
                    synchronized (LOCK) {
                        if (sWakeLock == null) {
                            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                            sWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "my_wakelock");
                        }
                    }
                    // The lock is released after notify returns, or in the catch if building the
                    // notification throws.
                    sWakeLock.acquire(); //  해당 기능이 활성실 때 WakeLock 적용했다가 해지

                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    String poiName = poiData.getString("poi_name");
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    builder.setSmallIcon(R.drawable.icon)
                        .setTicker(poiName + context.getString(R.string.msg_coupon_alert))
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(poiName + context.getString(R.string.msg_coupon_alert))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true);

                    // Tapping the notification opens ShoppingGuideDetail with the POI id and the
                    // item's "detail_v4" URL; with request code 0 and FLAG_UPDATE_CURRENT, a later
                    // coupon alert replaces these extras.
                    Intent i = new Intent(context, ShoppingGuideDetail.class);
                    i.putExtra("poiId", poiData.getString("poi_id"));
                    i.putExtra("detailUrl", poiData.getString("detail_v4"));

                    PendingIntent pintent = PendingIntent.getActivity(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pintent);

                    // Id 1 makes each coupon alert replace the previous coupon alert without
                    // touching the Wi-Fi alert, which uses id 0.
                    nm.notify(1, builder.build());

                    synchronized (LOCK) {
                        sWakeLock.release();
                    }

                    return true;
                }
            }

        } catch (Exception e) {
            Util.LogE(TAG, e+"");
            synchronized (LOCK) {
                // The lock is released here only if it is held, because the exception may occur
                // before acquire or after release.
                if (sWakeLock != null && sWakeLock.isHeld()) sWakeLock.release();
            }
        }
        return false;
    }

    /**
     * Reads the COUPON_ALERT_DATA history, a JSON array of {poi_id, noti_time} objects, and
     * decides whether this POI may alert now. A matching poi_id, compared as integers, alerts only
     * if more than a day has passed, and its stored time is updated. Entries for other POIs older
     * than a day are dropped. An unseen POI is appended and alerts. The array is written back, and
     * on an exception the value of ret at that moment is returned.
     */
    private boolean checkCouponAlert(JSONObject notiData) {
        boolean ret = false;

        try{
            boolean isAdded = false;
            // 로컬 코드로 팝업 중복 노출을 처리한다.
            JSONArray target = new JSONArray(SP.getData(getApplicationContext(), "COUPON_ALERT_DATA", "[]"));
            List<Integer> removeIndex = new ArrayList<Integer>();
            // One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. A POI stored at time T
            // alerts again at T+25h (gap 90,000,000) but not at T+23h.
            long oneDay = (24 * 60 * 60 * 1000);

            for(int i = 0; i < target.length(); i++){
                JSONObject coupon = target.getJSONObject(i);
                // 같은 poi_id 에 대해서는 하루 한번씩의 알림 제공.
                if(Integer.parseInt(coupon.getString("poi_id")) == Integer.parseInt(notiData.getString("poi_id"))){
                    long saveTime = coupon.getLong("noti_time");
                    long checkTime = notiData.getLong("noti_time");
                    long gapTime = checkTime - saveTime;
                    Util.LogD(TAG, "========== hit Poi gapTime - "+gapTime);
                    if(gapTime > oneDay){
                        ret = true;
                        coupon.put("noti_time", checkTime);
                    }
                    isAdded = true;
                }else {
                    // 하루가 지난 쿠폰 알람 정보들에 대한 클리어 처리.
                    long saveTime = coupon.getLong("noti_time");
                    long checkTime = new Date().getTime();
                    if(saveTime + oneDay < checkTime)
                        removeIndex.add(i);
                }
            }

            if(removeIndex.size() > 0){
                // 뒤에서부터 지워야 앞쪽 인덱스가 밀리지 않는다.
                for(int k = removeIndex.size() - 1; k >= 0; k--) {
                    // JSONArray 에 대한 remove 는 API Level 19 이상츨 지원하기에
                    // 딱히 좋은 수단이 아니게 돼버린다.
                    target.remove(removeIndex.get(k));
                }
            }

            // No entry with this poi_id existed, so the POI is recorded with the current time and
            // allowed to alert.
            if(!isAdded){
                ret = true;
                target.put(notiData);
            }

            // The history is saved even when nothing changed, so pruned entries are written back
            // as well.
            SP.setData(getApplicationContext(), "COUPON_ALERT_DATA", target.toString());

        } catch (Exception e) {
            Util.LogE(TAG, e+"");
        }

        return ret;
    }

    /**
     * Splits the comma-separated POI ids, looks each up in JiTongDB and writes the nearest POI's
     * id, coordinates and name in the current language into item, changing the shop JSON in place.
     * Ids not found are skipped; if none are found, the item keeps its own coordinates. As in
     * hitNearByCouponShop, a distance of 0 means no POI chosen yet.
     */
    private void setNearShopInfo(String poiList, JSONObject item) throws JSONException {
        String[] poiArray = poiList.split(",");
        double nearDistance = 0;

        for(String poiId : poiArray){
            PoiVo poiInfo = JiTongDB.get(getApplicationContext()).getPoiDataWithSeq(poiId);
            if(poiInfo != null) {
                Location locationA = new Location("point A");
                locationA.setLatitude(Double.valueOf(cond.locDTO.getLatitude()));
                locationA.setLongitude(Double.valueOf(cond.locDTO.getLongitude()));

                Location locationB = new Location("point B");
                locationB.setLatitude(Double.valueOf(poiInfo.getLati()));
                locationB.setLongitude(Double.valueOf(poiInfo.getLongi()));

                double distance = locationA.distanceTo(locationB);

                if (nearDistance == 0) {
                    nearDistance = distance;
                    item.put("poi_id", poiId);
                    item.put("latitude", poiInfo.getLati());
                    item.put("longitude", poiInfo.getLongi());
                    item.put("poi_name", Util.getCurrentLanguagePoiName(getApplicationContext(), poiInfo));
                } else {
                    if (nearDistance > distance) {
                        nearDistance = distance;
                        item.put("poi_id", poiId);
                        item.put("latitude", poiInfo.getLati());
                        item.put("longitude", poiInfo.getLongi());
                        item.put("poi_name", Util.getCurrentLanguagePoiName(getApplicationContext(), poiInfo));
                    }
                }
            }
        }
    }

    /**
     * The activity is kept so that timer ticks can post getLocation to its UI thread, and it must
     * be set before setLocationCheckTimer's first tick.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
