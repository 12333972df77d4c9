package kr.co.d2.jitong.wifi;

import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import kr.co.d2.jitong.wifi.util.JsonParser;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.bonuspack.location.GeocoderNominatim;
import org.osmdroid.bonuspack.overlays.FolderOverlay;
import org.osmdroid.bonuspack.overlays.InfoWindow;
import org.osmdroid.bonuspack.overlays.MapEventsReceiver;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.NetworkLocationIgnorer;
import org.osmdroid.views.MapView;

/**
 *
 * [맵]
 * osmbonuspack을 사용하여 현 위치와 주변 데이터를 지도에 표시한다.
 *
 */
public class MapActivity extends CommonActivity  implements MapEventsReceiver, LocationListener, SensorEventListener, View.OnClickListener {

    // User Interface
    protected MapView map;

    // Location services
    protected D2DirectedLocationOverlay myLocationOverlay;
    protected LocationManager locationManager;
    protected SensorManager mSensorManager;
    protected Sensor mOrientation;
    protected boolean mTrackingMode;
    float mAzimuthAngleSpeed = 0.0f;
    protected FolderOverlay itineraryMarkers;
    protected ViaPointInfoWindow mViaPointInfoWindow;
    GeoPoint mClickedGeoPoint;
    // 순번이 "0"인 시작 마커
    private Marker firstMarker;
    ContentObserver contentObserver = null;

    //----------------------web api를 사용하여 받아온 주변 데이터 객체들------------------//
    JSONArray detailArray;
    JSONArray poiArray;
    JSONArray dataArray;
    JSONArray titleArray;
    //--------------------------------------------------------------//

    //--------------- 테마 목록에서 꺼낸 값 ---------------//
    ArrayList<Integer> themePoiIdArray = new ArrayList<Integer>();
    ArrayList<String> themeDetailArray = new ArrayList<String>();
    ArrayList<String> themeTitleArray = new ArrayList<String>();
    //--------------------------------------------------------------//

    final OnItineraryMarkerDragListener mItineraryListener = new OnItineraryMarkerDragListener();

    private final NetworkLocationIgnorer mIgnorer = new NetworkLocationIgnorer();
    long mLastTime = 0; // last time we got a location, in milliseconds
    double mSpeed = 0.0; // current speed, in km/h


    private ServerDataRequest requestTask;

    String TYPE;
    Condition cond;

    public static final Uri URI = Uri.parse("content://com.MapActivity");

    //저장된 테마 순번의 테마에 포함된 관광지와 그 관광지에 대한 간단한 설명을 받아온다.
    private void getThemeList() {
        int themeSeq = SP.getData(getApplicationContext(), "THEME_SEQ", 0);

        String lati = "";
        String longi = "";

        // With no known location, "0" is sent for both latitude and longitude.
        if (cond.locDTO == null) {
            lati = "0";
        } else {
            lati = cond.locDTO.getLatitude();
        }

        if (cond.locDTO == null) {
            longi = "0";
        } else {
            longi = cond.locDTO.getLongitude();
        }

        String url = Util.makeURI("theme/json_v1?store=google"
                + "&lang=" + SP.getData(getApplicationContext(), "app_language", "ch")
                + "&uid="  + Util.getDeviceID(getApplicationContext())
                + "&lati=" + lati
                + "&long=" + longi + "&appname=wifi");

        try {
            JSONObject jObj = JsonParser.getJSONfromURL(url);
            Util.LogD(">>>data >>", jObj.getString("data"));
            dataArray = jObj.getJSONArray("data");
            // themeSeq indexes the "data" array. If it is out of range, the JSONException is
            // caught below, and the theme lists are left unchanged.
            JSONObject obj = dataArray.getJSONObject(themeSeq);

            detailArray = obj.getJSONArray("detail");
            // The theme lists are appended to and never cleared here, so each call adds to what
            // earlier calls stored.
            for (int i = 0; i < detailArray.length(); i++) {
                themeDetailArray.add(detailArray.getString(i));
            }

            poiArray = obj.getJSONArray("poi_id");
            for (int i = 0; i < poiArray.length(); i++) {
                themePoiIdArray.add(Integer.valueOf(poiArray.getInt(i)));
            }

            titleArray = obj.getJSONArray("detail_title");
            for (int i = 0; i < poiArray.length(); i++) {
                themeTitleArray.add(titleArray.getString(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        getContentResolver().registerContentObserver(URI, false, contentObserver); //컨텐츠 옵저버 등록
        mSensorManager.registerListener(this, mOrientation, SensorManager.SENSOR_DELAY_NORMAL);
        // The request runs only for FREE_WIFI when INTENT_MAP is false. A task that is still
        // running is cancelled first, so only the newest result is used.
        if(TYPE.equals("FREE_WIFI") && SP.getData(getApplicationContext(), "INTENT_MAP", false) == false) {
            if(requestTask != null){ // 비동기화 작업이 현재 실행중인 상태일 때 onResume 으로 돌아 오는경우
                if(requestTask.getStatus() == AsyncTask.Status.RUNNING){
                    requestTask.cancel(true);
                }
            }

            requestTask = new ServerDataRequest();
            requestTask.execute();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        getContentResolver().unregisterContentObserver(contentObserver); //컨텐츠 옵저버 해제
        mSensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
    }

    public String getAddress(GeoPoint p) {
        GeocoderNominatim geocoder = new GeocoderNominatim(this);
        String theAddress = null;
        try {
            double dLatitude = p.getLatitude();
            double dLongitude = p.getLongitude();
            List<Address> addresses = geocoder.getFromLocation(dLatitude,
                    dLongitude, 1);
            StringBuilder sb = new StringBuilder();
            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                int n = address.getMaxAddressLineIndex();
                // getMaxAddressLineIndex() is inclusive. When it is -1 the loop does not run, and
                // the result is "".
                for (int i = 0; i <= n; i++) {
                    if (i != 0)
                        sb.append(", ");
                    sb.append(address.getAddressLine(i));
                }
                theAddress = new String(sb.toString());
            } else {
                theAddress = null;
            }
        } catch (IOException e) {
            theAddress = null;
        }
        // Never returns null: no result or an IOException both give "".
        return (theAddress == null ? "" : theAddress);
    }


    /* ---------------------------- 마커 업데이트 관련 함수모음 ---------------------------- */

    //드래그할 수 있는 마커를 만들거나 갱신한다
    public Marker updateItineraryMarker(Marker marker, GeoPoint p, int index, int titleId, int markerId, int descriptionId, String description) {
        Drawable icon = getResources().getDrawable(markerId);
        String title = getResources().getString(titleId);
        if (marker == null) {
            marker = new Marker(map);
            // The anchor puts the bottom centre of the icon on the point.
            marker.setAnchor(0.5f, 1.0f);
            marker.setInfoWindow(mViaPointInfoWindow);
            marker.setDraggable(true);
            marker.setOnMarkerDragListener(mItineraryListener);
            itineraryMarkers.add(marker);
        }
        marker.setTitle(title);
        marker.setPosition(p);
        marker.setIcon(icon);
        // When descriptionId is -1, no image is set, and any earlier image on a reused marker
        // stays.
        if (descriptionId != -1) {
            Drawable image = getResources().getDrawable(descriptionId);
            marker.setImage(image);
        }
        // The index is stored as the related object so the marker can be matched back to its
        // position.
        marker.setRelatedObject(Integer.valueOf(index));
        map.invalidate();

        // A null description leaves the earlier snippet on a reused marker.
        if (description != null) {
            marker.setSnippet(description);
        }
        return marker;
    }
    // 세부 데이터와 현 위치로부터의 거리를 담은 마커를 만들거나 갱신한다
    public Marker updateItineraryMarker1(Marker marker, GeoPoint p, int index, String name, String ssid, String wifiPw, String addr, int markerId, int descriptionId, String type, String seq) {
        Drawable icon = getResources().getDrawable(markerId);

        if (marker == null) {
            marker = new Marker(map);
            marker.setAnchor(0.5f, 1.0f);
            marker.setInfoWindow(mViaPointInfoWindow);
            marker.setDraggable(false);
            marker.setOnMarkerDragListener(mItineraryListener);
            itineraryMarkers.add(marker);
        }

        // Unlike getThemeList, this needs cond.locDTO to be non-null, because the distance is
        // measured from it.
        Location locationA = new Location("point A");
        locationA.setLatitude(Double.valueOf(cond.locDTO.getLatitude()));
        locationA.setLongitude(Double.valueOf(cond.locDTO.getLongitude()));

        Location locationB = new Location("point B");
        locationB.setLatitude(Double.valueOf(p.getLatitude()));
        locationB.setLongitude(Double.valueOf(p.getLongitude()));

        double distance = locationA.distanceTo(locationB);
        // The distance is in metres, rounded to a whole number, e.g. 1234.6 becomes "1235".
        String dist = String.valueOf((int) Math.round(distance));

        // 마커 제목에 "//" 구분자로 세부 데이터를 담는다
        marker.setTitle(name + "//" + ssid + "//" + addr + "//" + wifiPw + "//" + p.getLatitude() + "//" + p.getLongitude() + "//" + type + "//" + seq + "//" + Util.mToKm(dist));
        // The title fields are split on "//" in a fixed order: name, ssid, addr, wifiPw, lat,
        // long, type, seq, distance. A value containing "//" would shift every field after it.
        marker.setPosition(p);
        marker.setIcon(icon);
        marker.setRelatedObject(Integer.valueOf(index));
        map.invalidate();

        //시작 마커
        if(seq != null && seq.toString().equals("0")){
            this.firstMarker = marker;
        }
        return marker;
    }
    // 세부 데이터를 담은 마커를 만들고 정보 창을 바로 띄운다
    public Marker updateItineraryMarker2(Marker marker, GeoPoint p, int index, String name, String ssid, String wifiPw, String addr, int markerId, String type, String seq) {
        // MAP_DETAIL is set to "Y" on every call, before the marker is built.
        SP.setData(getApplicationContext(), "MAP_DETAIL", "Y");

        if (marker == null) {
            marker = new Marker(map);
            marker.setAnchor(0.5f, 1.0f);
            marker.setInfoWindow(mViaPointInfoWindow);
            marker.setDraggable(false);
            marker.setOnMarkerDragListener(mItineraryListener);
            itineraryMarkers.add(marker);
        }

        Location locationA = new Location("point A");
        locationA.setLatitude(Double.valueOf(cond.locDTO.getLatitude()));
        locationA.setLongitude(Double.valueOf(cond.locDTO.getLongitude()));

        Location locationB = new Location("point B");
        locationB.setLatitude(Double.valueOf(p.getLatitude()));
        locationB.setLongitude(Double.valueOf(p.getLongitude()));

        double distance = locationA.distanceTo(locationB);
        String dist = String.valueOf((int) Math.round(distance));

        // 마커 제목에 "//" 구분자로 세부 데이터를 담는다
        marker.setTitle(name + "//" + ssid + "//" + addr + "//" + wifiPw + "//" + p.getLatitude() + "//" + p.getLongitude() + "//" + type + "//" + seq + "//" + Util.mToKm(dist));
        marker.setPosition(p);
        marker.setRelatedObject(Integer.valueOf(index));
        // The info window is opened right away, unlike the markers made by updateItineraryMarker1.
        marker.showInfoWindow();
        map.invalidate();

        return marker;
    }


    @Override
    public boolean longPressHelper(GeoPoint p) {
        // The long-pressed point is kept, and returning true consumes the event.
        mClickedGeoPoint = p;
        return true;
    }

    @Override
    public boolean singleTapConfirmedHelper(GeoPoint p) {
        // A single tap closes every open info window on the map.
        InfoWindow.closeAllInfoWindowsOn(map);
        return true;
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        this.myLocationOverlay.setAccuracy(accuracy);
        map.invalidate();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                break;

            case Sensor.TYPE_ORIENTATION:
                break;
        }
    }

    @Override
    public void onLocationChanged(Location pLoc) {
        long currentTime = System.currentTimeMillis();

        // Fixes the ignorer rejects for their provider and time return before mLastTime is
        // touched, so they do not restart the 100 ms window.
        if (mIgnorer.shouldIgnore(pLoc.getProvider(), currentTime)) {
            return;
        }
        // mLastTime starts at 0, so the first accepted fix always passes this check. After that,
        // any fix that arrives within 100 ms of the last accepted one is dropped.
        double dT = currentTime - mLastTime;
        if (dT < 100.0) {
            // Less than 100 milliseconds since last update
            return;
        }
        // The time is recorded only after both filters pass, so dropped fixes never move it
        // forward.
        mLastTime = currentTime;

        GeoPoint newLocation = new GeoPoint(pLoc);
        // The overlay stays disabled until the first fix arrives. That fix enables it and centres
        // the map once, even when tracking is off.
        if (!this.myLocationOverlay.isEnabled()) {
            // we get the location for the first time:
            this.myLocationOverlay.setEnabled(true);
            map.getController().animateTo(newLocation);
        }


        // The previous location is read before it is overwritten. Speed and bearing are therefore
        // only updated from the second fix on, and only for the "gps" provider.
        GeoPoint prevLocation = this.myLocationOverlay.getLocation();
        this.myLocationOverlay.setLocation(newLocation);
        this.myLocationOverlay.setAccuracy((int) pLoc.getAccuracy());

        // 현재 속도를 알고자 함
        if (prevLocation != null && pLoc.getProvider().equals("gps")) {
            // getSpeed() is in m/s, and multiplying by 3.6 gives km/h, e.g. 5 m/s becomes 18 km/h.
            mSpeed = pLoc.getSpeed() * 3.6; //현재 속도
            Math.round(mSpeed);
            // Below 0.1 km/h the last bearing is kept, so the arrow does not jump while standing
            // still.
            if (mSpeed >= 0.1) { // 0.1 이상 움직임
                mAzimuthAngleSpeed = pLoc.getBearing();
                myLocationOverlay.setBearing(mAzimuthAngleSpeed);
            }
        }

        // 지도의 새 위치를 표시한다
        if (mTrackingMode) {
            map.getController().animateTo(newLocation);
            // The map is rotated by the negative bearing so the direction of travel points up.
            map.setMapOrientation(-mAzimuthAngleSpeed);
        } else {
            map.invalidate();
        }
    }
}
