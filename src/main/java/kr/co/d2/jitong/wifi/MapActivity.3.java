package kr.co.d2.jitong.wifi;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import kr.co.d2.jitong.wifi.database.JiTongDB;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;
import kr.co.d2.jitong.wifi.vo.PoiNearVo;
import kr.co.d2.jitong.wifi.vo.PoiVo;
import kr.co.d2.jitong.wifi.vo.WifiVo;
import kr.co.d2.jitong.wifi.widget.IconTextItem;
import kr.co.d2.jitong.wifi.widget.IconTextItem1;
import kr.co.d2.jitong.wifi.widget.IconTextListAdapter;
import kr.co.d2.jitong.wifi.widget.IconTextListAdapter1;
import org.osmdroid.bonuspack.overlays.FolderOverlay;
import org.osmdroid.bonuspack.overlays.MapEventsReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class MapActivity extends CommonActivity implements MapEventsReceiver, LocationListener, SensorEventListener, View.OnClickListener {


    protected FolderOverlay itineraryMarkers;
    private String TAG = " MapActivity";
    private Activity act = this;
    protected MapView map;
    protected ArrayList<GeoPoint> viaPoints;
    /**
     * This is the maximum number of rows put in a list. It is lowered when a result list is
     * shorter.
     */
    private int defaultList = 15;
    TextView tvSearchMsg;
    ImageButton btnSetting, btnMap, btnSearch1, btnSearch;
    ImageView ivTopTitle;
    IconTextListAdapter adapter;
    IconTextListAdapter1 adapter1;
    LinearLayout llListView, llListView2, llTopSearch;
    RelativeLayout rlMap, llMidSearch;
    LinearLayout llBotNextBtn;
    private HorizontalScrollView groupMenuScroll;
    Resources res;
    int distanceMeter;
    Condition cond;
    double intentLati, intentLongi;
    boolean INTENT_MAP;
    String TYPE;
    Drawable typeImage;

    LinearLayout llTopThemeCourse;


    private ArrayList<PoiVo> poiList;
    private ArrayList<WifiVo> wifiList;
    private List<PoiNearVo> poiListNear;
    private List<WifiVo> wifiListNear;


    /**
     * These three lists are parallel by course position: entry j of each belongs to the same theme
     * stop.
     */
    ArrayList<Integer> themePoiIdArray = new ArrayList<Integer>();
    ArrayList<String> themeDetailArray = new ArrayList<String>();
    ArrayList<String> themeTitleArray = new ArrayList<String>();

    /**
     * The six category buttons are in order shopping, food, cafe, hotel, beauty, visa; checkDB
     * indexes them 0 to 5.
     */
    private Button[] groupMenuButton = new Button[6];


    EditText etSearch;
    private boolean isAllDBChecked = false;
    private PoiVo firstThemePoi;

    /**
     * Used for the delayed IS_TOURMAP re-centre. The runnable in checkDB uses its own local
     * handler.
     */
    Handler hd = new Handler();

    /**
     * This fills wifiList or poiList from JiTongDB according to TYPE and switches the visible
     * layout. After 1000 ms it builds distance-sorted near lists, fills the matching adapter and
     * places map pins. The progress dialog opened here is closed either on the no-data return or
     * at the end of the posted runnable.
     */
    public void checkDB() throws Exception {
// 일단 로딩바를 걸고 나중에 다할시 로딩바를 품
        Util.showProgressDialog(act);

        Util.LogD(TAG, "checkDB()");
        JiTongDB jitongDB = JiTongDB.get(getApplicationContext());

        Util.LogD(TAG, " checkDB() TYPE ('FREE_WIFI OR TOUR MAP TYPE')=" + TYPE);

        // The lists are reused and cleared rather than replaced. Repeated calls do not pile up
        // rows, and the posted runnable reads the same fields.
        if (wifiList == null) {
            wifiList = new ArrayList<WifiVo>();
        } else {
            if (wifiList.size() > 0) {
                wifiList.clear();
            }
        }
        if (poiList == null) {
            poiList = new ArrayList<PoiVo>();
        } else {
            if (poiList.size() > 0) {
                poiList.clear();
            }
        }

        try {


            // TYPE picks the source. "FREE_WIFI" reads the WiFi table and "SEARCH" uses the saved
            // search text. Any other value, such as "SHOPPING", "ALL" or "THEME", is passed
            // unchanged to getPoiData.
            if (TYPE.equals("FREE_WIFI")) {


                Util.LogD(TAG, "checkDB() FREE_WIFI");

                // Coordinates are held as strings and compared literally with "0.0". A missing fix
                // therefore only counts when it is stored exactly as "0.0".
                if (!cond.locDTO.getLatitude().equals("0.0")
                        && !cond.locDTO.getLongitude().equals("0.0")) {
                    Util.LogD(TAG, "자기위치기준 쿼리");
                    // Mode 1 is the query around the user's own position. Mode 2 below is used
                    // when either coordinate is "0.0", and the log calls it the full query.
                    wifiList.addAll(jitongDB.getWifiData(cond.locDTO.getLatitude(), cond.locDTO.getLongitude(), 1));

                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_gps_weak), Toast.LENGTH_LONG).show();
                    Util.LogD(TAG, "전체쿼리");
                    wifiList.addAll(jitongDB.getWifiData(cond.locDTO.getLatitude(), cond.locDTO.getLongitude(), 2));

                }
            } else if (TYPE.equals("SEARCH")) {
                Util.LogD(TAG, "checkDB() SEARCH");
                // Search results replace all existing pins.
                itineraryMarkers.getItems().clear();
                // The search layout is switched in only when the top search bar is hidden and
                // POI_BTNMAP is false.
                if (llTopSearch.getVisibility() == View.GONE && !SP.getData(getApplicationContext(), "POI_BTNMAP", false)) {
                    SP.setData(getApplicationContext(), "POI_BTNMAP", false);
                    hideTopMenu();
                    hideMidLayout();
                    llTopSearch.setVisibility(View.VISIBLE);
                    llMidSearch.setVisibility(View.VISIBLE);
                    ivTopTitle.setImageResource(R.drawable.title_search);


                }
                poiList.addAll(jitongDB.getPoiSearchData(SP.getData(getApplicationContext(), "POI_SEARCH", "")));


            } else {
                Util.LogD(TAG, "checkDB() else");

                // IS_TOURMAP is a one-shot flag. It is reset to false below, so later reloads
                // neither re-centre the map nor switch the layout again.
                boolean isTourMap = SP.getData(getApplicationContext(), "IS_TOURMAP", false);

                if (isTourMap) {


                    // The re-centre runs on the field handler 500 ms later, after checkDB has
                    // returned. A non-numeric coordinate string makes Double.valueOf throw inside
                    // that runnable.
                    hd.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            map.getController().setCenter(new GeoPoint(Double.valueOf(cond.locDTO.getLatitude()), Double.valueOf(cond.locDTO.getLongitude())));

                        }
                    }, 500);

                    if (!TYPE.equals("FREE_WIFI")) {
                        hideTopMenu();
                        hideMidLayout();
                        btnSearch1.setVisibility(View.VISIBLE);
                        groupMenuScroll.setVisibility(View.VISIBLE);
                        isAllDBChecked = false;
                        rlMap.setVisibility(View.VISIBLE);
                        ivTopTitle.setImageResource(R.drawable.title_map);
                    }
                    SP.setData(getApplicationContext(), "IS_TOURMAP", false);
                }

                // THEME switches to the course list (llListView2, filled through adapter1) with
                // the bottom next button.
                if (TYPE.equals("THEME")) {
                    hideTopMenu();
                    hideMidLayout();
                    llBotNextBtn.setVisibility(View.VISIBLE);
                    llListView2.setVisibility(View.VISIBLE);
                    btnMap.setVisibility(View.VISIBLE);
                }
                poiList.addAll(jitongDB.getPoiData(TYPE));
            }
        } catch (Exception e) {
            Util.LogD(TAG, "Exception=" + e);
        }

        // Go on only when the list for the current TYPE has rows. Otherwise this is the only path
        // that closes the dialog without the runnable: it hides the keyboard, shows the no-data
        // text and returns.
        if (wifiList.size() > 0 && TYPE.equals("FREE_WIFI")) {
            Util.LogD(TAG, "FREE_WIFI");
        } else if (poiList.size() > 0 && !TYPE.equals("FREE_WIFI")) {
            Util.LogD(TAG, "TOUR_MAP DATABSE");
        } else {
            Util.dismissProgressDialog();
            Util.downKeyboard(getApplicationContext(), etSearch);
            tvSearchMsg.setText(getResources().getString(R.string.search_no_data_text));

            return;
        }
        // This local Handler shadows the field hd, and the delayed posts inside the runnable use
        // it. new Handler() binds to the calling thread's Looper, so checkDB must run on a thread
        // that has one.
        Handler hd = new Handler();
        // All list, adapter and pin work runs here, 1000 ms after checkDB returns. The progress
        // dialog stays up until the end of this runnable. An uncaught exception in it skips
        // dismissProgressDialog.
        hd.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The near lists are rebuilt on every run. Only the adapter that will be filled is
                // cleared: adapter1 for THEME, adapter otherwise.
                wifiListNear = new ArrayList<WifiVo>();
                poiListNear = new ArrayList<PoiNearVo>();
                if (TYPE.equals("THEME")) {
                    adapter1.ClearItems();
                } else {
                    adapter.ClearItems();
                }

                if (TYPE.equals("FREE_WIFI")) {

                    ivTopTitle.setImageResource(R.drawable.title_free_wifi);
                    for (int i = 0; i < wifiList.size(); i++) {
                        Location locationA = new Location("point A");
                        locationA.setLatitude(Double.valueOf(cond.locDTO.getLatitude()
                        ));
                        locationA.setLongitude(Double.valueOf(cond.locDTO.getLongitude()
                        ));
                        Location locationB = new Location("point B");
                        locationB.setLatitude(Double.valueOf(wifiList.get(i).getLati()));
                        locationB.setLongitude(Double.valueOf(wifiList.get(i).getLongi()));

                        final double distance = locationA
                                .distanceTo(locationB);
                        // distanceTo between two points on Earth is always well under 40,000,000
                        // m, so this check keeps every row. The near list holds all results,
                        // sorted by distance.
                        distanceMeter = 40000000;


                        if (Math.round(distance) < distanceMeter) {
                            WifiVo wifiNearVo = wifiList.get(i);
                            // wifiNearVo is the same object as wifiList.get(i), not a copy.
                            // setDistance and toDataDecrypt therefore also change the entry in
                            // wifiList, which the pin code below and the INTENT_MAP lookup read
                            // again.
                            wifiNearVo.setDistance(((int) Math.round(distance)));
                            wifiNearVo.toDataDecrypt();
                            wifiListNear.add(wifiNearVo);

                            if (TYPE.equals("FREE_WIFI")) {
                                WifiVo wifi = wifiList.get(i);
                                if (!wifi.getIsDecrypted())
                                    wifi.toDataDecrypt();
                                // Every WiFi row gets a pin, not only the rows listed. viaPoints
                                // must already be set, since its size is read for each call.
                                updateItineraryMarker1(
                                        null,
                                        new GeoPoint(Double.valueOf(wifi.getLati()), Double.valueOf(wifi.getLongi())),
                                        viaPoints.size() - 1, wifi.getName(), wifi.getSsid(), wifi.getWifiPw(), wifi.getAddr(), R.drawable.pin_wifi_s, -1,
                                        wifi.getType(), wifi.getId());
                            }
                        }
                    }

                    // Rows are sorted nearest first. Collections.sort is stable, so rows at equal
                    // distance keep their query order.
                    Collections.sort(wifiListNear, new Comparator<WifiVo>() {
                        @Override
                        public int compare(final WifiVo object1,
                                           final WifiVo object2) {

                            if (object1.getDistance() < object2.getDistance()) {
                                return -1;
                            } else if (object1.getDistance() > object2
                                    .getDistance()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }

                    });

                    // The list shows at most 15 of the nearest rows. defaultList drops to the list
                    // size when there are fewer, so get(i) stays in range; with 8 results, rows 0
                    // to 7 are shown.
                    if (wifiListNear.size() < 15) {
                        defaultList = wifiListNear.size();
                    }
                    for (int i = 0; i < defaultList; i++) {
                        // The icon is chosen by the lower-case type string, and unknown types get
                        // pic_etc. getType() must not be null here.
                        if (wifiListNear.get(i).getType().equals("shopping")) {
                            typeImage = res.getDrawable(R.drawable.pic_shopping);
                        } else if (wifiListNear.get(i).getType().equals("food")) {
                            typeImage = res.getDrawable(R.drawable.pic_restaurant);
                        } else if (wifiListNear.get(i).getType().equals("cafe")) {
                            typeImage = res.getDrawable(R.drawable.pic_cafe);
                        } else if (wifiListNear.get(i).getType().equals("hotel")) {
                            typeImage = res.getDrawable(R.drawable.pic_hotel);
                        } else if (wifiListNear.get(i).getType().equals("beauty")) {
                            typeImage = res.getDrawable(R.drawable.pic_beauty);
                        } else {
                            typeImage = res.getDrawable(R.drawable.pic_etc);
                        }
                        if (TYPE.equals("FREE_WIFI")) {
                            Util.LogD(TAG, "FREE_WIFI");
                            // WiFi rows fill the IconTextItem slots with kName, wifiPw, ssid, id,
                            // type. POI rows fill the same slots with kname, id, addr, list index,
                            // type, so a reader of the item must know which list built it.
                            adapter.addItem(new IconTextItem(typeImage, wifiListNear.get(i).getName(), Util.mToKm(String.valueOf(wifiListNear.get(i).getDistance()))
                                    , wifiListNear.get(i).getkName(), wifiListNear.get(i).getWifiPw(), wifiListNear.get(i).getSsid(), wifiListNear.get(i).getId(), wifiListNear.get(i).getType(), wifiListNear.get(i).getLati(), wifiListNear.get(i).getLongi()));
                        }


                    }
                    adapter.notifyDataSetChanged();

                    // INTENT_MAP is a one-shot flag. When it is set, the map shows only the row
                    // whose id equals the "seq" preference (default "1"), and the flag is then
                    // cleared. Otherwise the list view is shown.
                    INTENT_MAP = SP.getData(getApplicationContext(), "INTENT_MAP", false);

                    if (INTENT_MAP) {
                        hideTopMenu();
                        hideMidLayout();
                        rlMap.setVisibility(View.VISIBLE);
                        ivTopTitle.setImageResource(R.drawable.title_map);
                        String tempSeq = SP.getData(getApplicationContext(), "seq", "1");
                        Util.LogD(TAG + "tempSeq", tempSeq);
                        // Existing pins are dropped so that only the selected row's pin remains.
                        itineraryMarkers.getItems().clear();
                        for (int i = 0; i < wifiList.size(); i++) {
                            // Ids are compared as ints, so "01" matches "1". A non-numeric id or
                            // seq makes parseInt throw inside the runnable, which nothing here
                            // catches. Only the first match is used.
                            if (Integer.parseInt(wifiList.get(i).getId()) == Integer.parseInt(tempSeq)) {
                                WifiVo wifi = wifiList.get(i);
                                if (!wifi.getIsDecrypted())
                                    wifi.toDataDecrypt();
                                intentLati = Double.valueOf(wifi.getLati());
                                intentLongi = Double.valueOf(wifi.getLongi());
                                updateItineraryMarker2(null, new GeoPoint(Double.valueOf(wifi.getLati()), Double.valueOf(wifi.getLongi())), viaPoints.size() - 1,
                                        wifi.getName(), wifi.getSsid(), wifi.getWifiPw(), wifi.getAddr(),
                                        -1, wifi.getType(), wifi.getId());
                                break;
                            }
                        }
                        // The animation waits another 1000 ms on the local handler. If no id
                        // matched, intentLati and intentLongi keep their earlier values, which are
                        // 0.0 on a first run.
                        hd.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                map.getController().animateTo(new GeoPoint(intentLati, intentLongi));

                            }
                        }, 1000);
                        SP.setData(getApplicationContext(), "INTENT_MAP", false);

                    } else {
                        hideTopMenu();
                        hideMidLayout();
                        btnMap.setVisibility(View.VISIBLE);
                        btnSetting.setVisibility(View.VISIBLE);
                        llListView.setVisibility(View.VISIBLE);
                    }


                } else {

                    if (poiList != null) {

                        // For single categories and ALL, the map button is hidden while the map is
                        // showing. Otherwise the search and map buttons are shown.
                        if (!TYPE.equals("THEME") && !TYPE.equals("SEARCH")) {
                            if (rlMap.getVisibility() == View.VISIBLE) {
                                btnMap.setVisibility(View.GONE);
                                ivTopTitle.setImageResource(R.drawable.title_map);
                            } else {
                                btnSearch.setVisibility(View.VISIBLE);
                                btnMap.setVisibility(View.VISIBLE);
                            }
                        } else if (TYPE.equals("THEME")) {
                            ivTopTitle.setImageResource(R.drawable.title_theme_course);
                            // This runs before the THEME pin and list loops, which read
                            // themePoiIdArray, themeDetailArray and themeTitleArray.
                            getThemeList();
                        }

                        // The language preference defaults to "ch". It is applied to a POI only
                        // while getIsChangedCurrentLang() is false.
                        String lang = SP.getData(getApplicationContext(), "app_language", "ch");
                        for (int i = 0; i < poiList.size(); i++) {

                            Location locationA = new Location("point A");

                            // set lat and lng for the location A
                            locationA.setLatitude(Double.valueOf(cond.locDTO
                                    .getLatitude()));
                            locationA.setLongitude(Double.valueOf(cond.locDTO
                                    .getLongitude()));

                            Location locationB = new Location("point B");

                            // set lat and lng for the location B
                            locationB.setLatitude(Double.valueOf(poiList.get(i).getLati()));
                            locationB.setLongitude(Double.valueOf(poiList.get(i).getLongi()));

                            final double distance = locationA
                                    .distanceTo(locationB);
                            distanceMeter = 40000000;

                            if (Math.round(distance) < distanceMeter) {
                                PoiNearVo poiNearVo = new PoiNearVo();

                                if (!poiList.get(i).getIsChangedCurrentLang()) {
                                    poiList.get(i).setCurrentLanguage(lang);
                                }

                                // The distance is rounded to whole meters, e.g. 1234.6 m is stored
                                // as 1235.
                                poiNearVo.setDistance(((int) Math.round(distance)));
                                poiNearVo.setLati(poiList.get(i).getLati());
                                poiNearVo.setLongi(poiList.get(i).getLongi());
                                poiNearVo.setId(poiList.get(i).getId());
                                poiNearVo.setSsid(poiList.get(i).getSsid());
                                poiNearVo.setName(poiList.get(i).getName());
                                poiNearVo.setAddr(poiList.get(i).getAddr());
                                poiNearVo.setType(poiList.get(i).getType());
                                poiNearVo.setKname(poiList.get(i).getKname());
                                poiListNear.add(poiNearVo);

                                poiList.get(i).setName(poiNearVo.getName());
                                poiList.get(i).setAddr(poiNearVo.getAddr());


                                // Each category TYPE selects and highlights its menu button (0
                                // SHOPPING, 1 FOOD, 2 CAFE, 3 HOTEL, 4 BEAUTY, 5 VISA). Only POIs
                                // of the matching lower-case type get a pin.
                                if (TYPE.equals("SHOPPING")) {
                                    groupMenuButton[0].setSelected(true);
                                    groupMenuButton[0].setBackgroundResource(R.drawable.shopping_on);
                                    if (poiList.get(i).getType().equals("shopping")) {
                                        updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
                                                        Double.valueOf(poiList.get(i).getLongi())),
                                                viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(), poiList.get(i).getId(), poiList.get(i).getAddr(), R.drawable.pin_shopping_s, -1, poiList.get(i).getType(), null);
                                    }

                                } else if (TYPE.equals("FOOD")) {
                                    groupMenuButton[1].setSelected(true);
                                    groupMenuButton[1].setBackgroundResource(R.drawable.restaurant_on);
                                    if (poiList.get(i).getType().equals("food")) {
                                        updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
                                                        Double.valueOf(poiList.get(i).getLongi())),
                                                viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(), poiList.get(i).getId(), poiList.get(i).getAddr(), R.drawable.pin_restaurant_s, -1, poiList.get(i).getType(), null);
                                    }


                                } else if (TYPE.equals("CAFE")) {
                                    groupMenuButton[2].setSelected(true);
                                    groupMenuButton[2].setBackgroundResource(R.drawable.cafe_on);
                                    if (poiList.get(i).getType().equals("cafe")) {
                                        updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
                                                        Double.valueOf(poiList.get(i).getLongi())),
                                                viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(), poiList.get(i).getId(), poiList.get(i).getAddr(), R.drawable.pin_cafe_s, -1, poiList.get(i).getType(), null);
                                    }


                                } else if (TYPE.equals("HOTEL")) {
                                    groupMenuButton[3].setSelected(true);
                                    groupMenuButton[3].setBackgroundResource(R.drawable.hotel_on);
                                    if (poiList.get(i).getType().equals("hotel")) {
                                        updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
                                                        Double.valueOf(poiList.get(i).getLongi())),
                                                viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(), poiList.get(i).getId(), poiList.get(i).getAddr(), R.drawable.pin_hotel_s, -1, poiList.get(i).getType(), null);
                                    }


                                } else if (TYPE.equals("BEAUTY")) {
                                    groupMenuButton[4].setSelected(true);
                                    groupMenuButton[4].setBackgroundResource(R.drawable.beauty_on);
                                    if (poiList.get(i).getType().equals("beauty")) {
                                        updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
                                                        Double.valueOf(poiList.get(i).getLongi())),
                                                viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(), poiList.get(i).getId(), poiList.get(i).getAddr(), R.drawable.pin_beauty_s, -1, poiList.get(i).getType(), null);
                                    }

                                } else if (TYPE.equals("VISA")) {
                                    groupMenuButton[5].setSelected(true);
                                    groupMenuButton[5].setBackgroundResource(R.drawable.etc_on);
                                    if (poiList.get(i).getType().equals("visa")) {
                                        updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
                                                        Double.valueOf(poiList.get(i).getLongi())),
                                                viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(),
                                                poiList.get(i).getId(), poiList.get(i).getAddr(), R.drawable.pin_etc_s, -1, poiList.get(i).getType(), null);
                                    }

                                } else if (TYPE.equals("ALL") || TYPE.equals("SEARCH")) {

                                    // ALL and SEARCH highlight all six buttons. All six array
                                    // entries must be set, or this throws. Only the six known
                                    // types get pins; other types are listed but not pinned.
                                    for (int k = 0; k < groupMenuButton.length; k++) {
                                        groupMenuButton[k].setSelected(true);
                                        groupMenuButton[k].setBackgroundResource(getGroupMenuButtonImageId(k, true));
                                    }

                                    if (poiList.get(i).getType().equals("shopping")) {
                                        updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
                                                        Double.valueOf(poiList.get(i).getLongi())),
                                                viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(), poiList.get(i).getId(), poiList.get(i).getAddr(), R.drawable.pin_shopping_s, -1, poiList.get(i).getType(), null);
                                    }
                                    if (poiList.get(i).getType().equals("food")) {
                                        updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
                                                        Double.valueOf(poiList.get(i).getLongi())),
                                                viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(), poiList.get(i).getId(), poiList.get(i).getAddr(), R.drawable.pin_restaurant_s, -1, poiList.get(i).getType(), null);
                                    }
                                    if (poiList.get(i).getType().equals("cafe")) {
                                        updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
                                                        Double.valueOf(poiList.get(i).getLongi())),
                                                viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(), poiList.get(i).getId(), poiList.get(i).getAddr(), R.drawable.pin_cafe_s, -1, poiList.get(i).getType(), null);
                                    }
                                    if (poiList.get(i).getType().equals("hotel")) {
                                        updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
                                                        Double.valueOf(poiList.get(i).getLongi())),
                                                viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(), poiList.get(i).getId(), poiList.get(i).getAddr(), R.drawable.pin_hotel_s, -1, poiList.get(i).getType(), null);
                                    }
                                    if (poiList.get(i).getType().equals("beauty")) {
                                        updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
                                                        Double.valueOf(poiList.get(i).getLongi())),
                                                viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(), poiList.get(i).getId(), poiList.get(i).getAddr(), R.drawable.pin_beauty_s, -1, poiList.get(i).getType(), null);
                                    }
                                    if (poiList.get(i).getType().equals("visa")) {
                                        updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
                                                        Double.valueOf(poiList.get(i).getLongi())),
                                                viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(), poiList.get(i).getId(), poiList.get(i).getAddr(), R.drawable.pin_etc_s, -1, poiList.get(i).getType(), null);
                                    }

                                } else if (TYPE.equals("THEME")) {
                                    // A theme pin's number follows the stop's position j in
                                    // themePoiIdArray. Ids are compared as strings, e.g. 42
                                    // becomes "42". Positions 0 to 19 have pins; for later
                                    // positions themePin stays 0. A POI listed at two positions
                                    // gets two pins.
                                    Util.LogD(TAG, "THEME COUNT" + themePoiIdArray.size());
                                    for (int j = 0; j < themePoiIdArray.size(); j++) {
                                        String temp = String.valueOf(themePoiIdArray.get(j));
                                        if (poiList.get(i).getId().equals(temp)) {

                                            int themePin = 0;


                                            // firstThemePoi keeps the POI at course position 0.
                                            if (j == 0) {
                                                themePin = R.drawable.pin_01_s;
                                                firstThemePoi = poiList.get(i);

                                            } else if (j == 1) {
                                                themePin = R.drawable.pin_02_s;
                                            } else if (j == 2) {
                                                themePin = R.drawable.pin_03_s;
                                            } else if (j == 3) {
                                                themePin = R.drawable.pin_04_s;
                                            } else if (j == 4) {
                                                themePin = R.drawable.pin_05_s;
                                            } else if (j == 5) {
                                                themePin = R.drawable.pin_06_s;
                                            } else if (j == 6) {
                                                themePin = R.drawable.pin_07_s;
                                            } else if (j == 7) {
                                                themePin = R.drawable.pin_08_s;
                                            } else if (j == 8) {
                                                themePin = R.drawable.pin_09_s;
                                            } else if (j == 9) {
                                                themePin = R.drawable.pin_10_s;
                                            } else if (j == 10) {
                                                themePin = R.drawable.pin_11_s;
                                            } else if (j == 11) {
                                                themePin = R.drawable.pin_12_s;
                                            } else if (j == 12) {
                                                themePin = R.drawable.pin_13_s;
                                            } else if (j == 13) {
                                                themePin = R.drawable.pin_14_s;
                                            } else if (j == 14) {
                                                themePin = R.drawable.pin_15_s;
                                            } else if (j == 15) {
                                                themePin = R.drawable.pin_16_s;
                                            } else if (j == 16) {
                                                themePin = R.drawable.pin_17_s;
                                            } else if (j == 17) {
                                                themePin = R.drawable.pin_18_s;
                                            } else if (j == 18) {
                                                themePin = R.drawable.pin_19_s;
                                            } else if (j == 19) {
                                                themePin = R.drawable.pin_20_s;
                                            }

                                            updateItineraryMarker1(null, new GeoPoint(Double.valueOf(poiList.get(i).getLati()), Double.valueOf(poiList.get(i).getLongi())),
                                                    viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(), poiList.get(i).getId(), poiList.get(i).getAddr(),
                                                    themePin, -1, poiList.get(i).getType(), String.valueOf(j));

                                        }
                                    }


                                }
                            }
                        }

                    } else {
                        Util.alertShow("리스트가없어", act);
                    }


                    // POI near rows are sorted nearest first, with ties kept in query order.
                    Collections.sort(poiListNear, new Comparator<PoiNearVo>() {
                        @Override
                        public int compare(final PoiNearVo object1,
                                           final PoiNearVo object2) {

                            if (object1.getDistance() < object2.getDistance()) {
                                return -1;
                            } else if (object1.getDistance() > object2
                                    .getDistance()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }

                    });


                    if (poiListNear.size() < 15) {
                        defaultList = poiListNear.size();
                    }
                    // The 15-row cap counts rows before the type filter below. In a category, only
                    // the rows among the first defaultList entries whose type matches are listed.
                    for (int i = 0; i < defaultList; i++) {
                        if (poiListNear.get(i).getType().equals("shopping")) {
                            typeImage = res.getDrawable(R.drawable.pic_shopping);
                        } else if (poiListNear.get(i).getType()
                                .equals("food")) {
                            typeImage = res.getDrawable(R.drawable.pic_restaurant);
                        } else if (poiListNear.get(i).getType()
                                .equals("cafe")) {
                            typeImage = res.getDrawable(R.drawable.pic_cafe);
                        } else if (poiListNear.get(i).getType()
                                .equals("hotel")) {
                            typeImage = res.getDrawable(R.drawable.pic_hotel);
                        } else if (poiListNear.get(i).getType()
                                .equals("beauty")) {
                            typeImage = res.getDrawable(R.drawable.pic_beauty);
                        } else {
                            typeImage = res.getDrawable(R.drawable.pic_etc);
                        }

                        if (TYPE.equals("SHOPPING")) {

                            if (poiListNear.get(i).getType().equals("shopping")) {
                                // The seventh argument is the row's position in the sorted
                                // poiListNear, as a string.
                                adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance()))
                                        , poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));


                            }
                        } else if (TYPE.equals("FOOD")) {
                            if (poiListNear.get(i).getType().equals("food")) {
                                adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance()))
                                        , poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));
                            }

                        } else if (TYPE.equals("CAFE")) {

                            if (poiListNear.get(i).getType().equals("cafe")) {
                                adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance()))
                                        , poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));

                            }

                        } else if (TYPE.equals("HOTEL")) {
                            if (poiListNear.get(i).getType().equals("hotel")) {
                                adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance()))
                                        , poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));

                            }

                        } else if (TYPE.equals("BEAUTY")) {

                            if (poiListNear.get(i).getType().equals("beauty")) {
                                adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance()))
                                        , poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));
                            }

                        } else if (TYPE.equals("VISA")) {

                            if (poiListNear.get(i).getType().equals("visa")) {
                                adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance()))
                                        , poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));
                            }

                        } else if (TYPE.equals("ALL") || TYPE.equals("SEARCH")) {

                            adapter.addItem(new IconTextItem(typeImage, poiListNear.get(i).getName(), Util.mToKm(String.valueOf(poiListNear.get(i).getDistance()))
                                    , poiListNear.get(i).getKname(), poiListNear.get(i).getId(), poiListNear.get(i).getAddr(), String.valueOf(i), poiListNear.get(i).getType(), poiListNear.get(i).getLati(), poiListNear.get(i).getLongi()));

                        }
                    }

                    // THEME rows are added in course order: the outer loop walks the positions in
                    // themePoiIdArray, the inner loop looks up the POI. The list therefore follows
                    // the course, not distance. Each stop's fields are saved under keys prefixed
                    // by its position, e.g. "0distance", "0seq" and "0detailUrl".
                    if (TYPE.equals("THEME")) {
                        llTopThemeCourse.setVisibility(View.VISIBLE);
                        Util.LogD(TAG, "THEME");
                        for (int j = 0; j < themePoiIdArray.size(); j++) {
                            String temp = String.valueOf(themePoiIdArray.get(j));
                            for (int i = 0; i < poiList.size(); i++) {
                                if (poiList.get(i).getType().equals("shopping")) {
                                    typeImage = res.getDrawable(R.drawable.pic_shopping);
                                } else if (poiList.get(i).getType()
                                        .equals("food")) {
                                    typeImage = res.getDrawable(R.drawable.pic_restaurant);
                                } else if (poiList.get(i).getType()
                                        .equals("cafe")) {
                                    typeImage = res.getDrawable(R.drawable.pic_cafe);
                                } else if (poiList.get(i).getType()
                                        .equals("hotel")) {
                                    typeImage = res.getDrawable(R.drawable.pic_hotel);
                                } else if (poiList.get(i).getType()
                                        .equals("beauty")) {
                                    typeImage = res.getDrawable(R.drawable.pic_beauty);
                                } else {
                                    typeImage = res.getDrawable(R.drawable.pic_etc);
                                }

                                Location locationA = new Location("point A");

                                // set lat and lng for the location A
                                locationA.setLatitude(Double.valueOf(cond.locDTO
                                        .getLatitude()));
                                locationA.setLongitude(Double.valueOf(cond.locDTO
                                        .getLongitude()));

                                Location locationB = new Location("point B");

                                // set lat and lng for the location B
                                locationB.setLatitude(Double.valueOf(poiList.get(i).getLati()));
                                locationB.setLongitude(Double.valueOf(poiList.get(i).getLongi()));

                                final double distance = locationA
                                        .distanceTo(locationB);

                                // Each theme stop gets its own pair of side drawables by position.
                                // The first stop uses white then vertical_line, the last uses
                                // vertical_line then white, and middle stops use the line twice.
                                // With a one-stop course, j == 0 takes the first branch, so
                                // THEME_LAST_SEQ is not written.
                                if (j == 0) {

                                    if (poiList.get(i).getId().equals(temp)) {
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "distance", Util.mToKm(String.valueOf((int) Math.round(distance))));
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "kNmae", poiList.get(i).getKname());
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "seq", poiList.get(i).getId());
                                        // themeDetailArray and themeTitleArray are indexed by the
                                        // same j. They must be at least as long as
                                        // themePoiIdArray, or get(j) throws.
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "detailUrl", themeDetailArray.get(j));
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "addr", poiList.get(i).getAddr());
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "name", poiList.get(i).getName());
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "type", poiList.get(i).getType());
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "lati", poiList.get(i).getLati());
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "lati", poiList.get(i).getLongi());


                                        // The id slot carries the POI id and the detail URL joined
                                        // by "///", e.g. "42///" plus the URL. A reader of this
                                        // field must split on that separator.
                                        adapter1.addItem(new IconTextItem1(typeImage, res.getDrawable(R.color.white), res.getDrawable(R.drawable.vertical_line),
                                                themeTitleArray.get(j), Util.mToKm(String.valueOf((int) Math.round(distance))), poiList.get(i).getKname(), poiList.get(i).getId() + "///" + themeDetailArray.get(j), poiList.get(i).getAddr(), poiList.get(i).getName(),
                                                poiList.get(i).getType(), poiList.get(i).getLati(), poiList.get(i).getLongi()));
                                    }
                                } else if (j == 0 || j >= themePoiIdArray.size() - 1) {
                                    if (j == themePoiIdArray.size() - 1) {

                                        if (poiList.get(i).getId().equals(temp)) {
                                            // THEME_LAST_SEQ stores the position of the last
                                            // course stop, not its POI id.
                                            SP.setData(getApplicationContext(), "THEME_LAST_SEQ", j);

                                            SP.setData(getApplicationContext(), String.valueOf(j) + "distance", Util.mToKm(String.valueOf((int) Math.round(distance))));
                                            SP.setData(getApplicationContext(), String.valueOf(j) + "kNmae", poiList.get(i).getKname());
                                            SP.setData(getApplicationContext(), String.valueOf(j) + "seq", poiList.get(i).getId());
                                            SP.setData(getApplicationContext(), String.valueOf(j) + "detailUrl", themeDetailArray.get(j));
                                            SP.setData(getApplicationContext(), String.valueOf(j) + "addr", poiList.get(i).getAddr());
                                            SP.setData(getApplicationContext(), String.valueOf(j) + "name", poiList.get(i).getName());
                                            SP.setData(getApplicationContext(), String.valueOf(j) + "type", poiList.get(i).getType());
                                            SP.setData(getApplicationContext(), String.valueOf(j) + "lati", poiList.get(i).getLati());
                                            SP.setData(getApplicationContext(), String.valueOf(j) + "lati", poiList.get(i).getLongi());


                                            adapter1.notifyDataSetChanged();
                                            adapter1.addItem(new IconTextItem1(typeImage, res.getDrawable(R.drawable.vertical_line), res.getDrawable(R.color.white),
                                                    themeTitleArray.get(j), Util.mToKm(String.valueOf((int) Math.round(distance))), poiList.get(i).getKname(), poiList.get(i).getId() + "///" + themeDetailArray.get(j), poiList.get(i).getAddr(), poiList.get(i).getName(),
                                                    poiList.get(i).getType(), poiList.get(i).getLati(), poiList.get(i).getLongi()));

                                        }
                                    }
                                } else {
                                    if (poiList.get(i).getId().equals(temp)) {
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "distance", Util.mToKm(String.valueOf((int) Math.round(distance))));
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "kNmae", poiList.get(i).getKname());
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "seq", poiList.get(i).getId());
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "detailUrl", themeDetailArray.get(j));
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "addr", poiList.get(i).getAddr());
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "name", poiList.get(i).getName());
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "type", poiList.get(i).getType());
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "lati", poiList.get(i).getLati());
                                        SP.setData(getApplicationContext(), String.valueOf(j) + "lati", poiList.get(i).getLongi());


                                        adapter1.addItem(new IconTextItem1(typeImage, res.getDrawable(R.drawable.vertical_line), res.getDrawable(R.drawable.vertical_line),
                                                themeTitleArray.get(j), Util.mToKm(String.valueOf((int) Math.round(distance))), poiList.get(i).getKname(), poiList.get(i).getId() + "///" + themeDetailArray.get(j), poiList.get(i).getAddr(), poiList.get(i).getName(),
                                                poiList.get(i).getType(), poiList.get(i).getLati(), poiList.get(i).getLongi()));
                                    }

                                }
                            }
                        }
                    }


                    // Only the adapter that was filled in this run is notified.
                    if (TYPE.equals("THEME"))
                        adapter1.notifyDataSetChanged();
                    else
                        adapter.notifyDataSetChanged();

                    // INTENT_MAP is a one-shot flag, reset to false at the end of this block. Here
                    // ids are compared as strings, so "01" and "1" do not match. There is no
                    // break: every matching POI gets a pin, and the last match sets the
                    // coordinates the map animates to.
                    INTENT_MAP = SP.getData(getApplicationContext(), "INTENT_MAP", false);

                    if (INTENT_MAP) {

                        Util.LogD(TAG + ">>INTENT_MAP>>", "tourmap map button 넘어옴");
                        hideTopMenu();
                        hideMidLayout();
                        rlMap.setVisibility(View.VISIBLE);
                        ivTopTitle.setImageResource(R.drawable.title_map);
                        String tempSeq = SP.getData(getApplicationContext(), "seq", "1");
                        Util.LogD(TAG + ">>INTENT_MAP : temp_seq>>", tempSeq);


                        // All pins are cleared so that only the POI(s) matching "seq" are shown.
                        itineraryMarkers.getItems().clear();
                        for (int i = 0; i < poiList.size(); i++) {


                            if (poiList.get(i).getId().equals(tempSeq)) {

                                Util.LogD(TAG, "poiList.get(i).getId()=" + poiList.get(i).getId());

                                intentLati = Double.valueOf(poiList.get(i).getLati());
                                intentLongi = Double.valueOf(poiList.get(i).getLongi());

                                updateItineraryMarker2(null, new GeoPoint(Double.valueOf(poiList.get(i).getLati()),
                                        Double.valueOf(poiList.get(i).getLongi())), viaPoints.size() - 1, poiList.get(i).getName(), poiList.get(i).getKname(), tempSeq, poiList.get(i).getAddr(),
                                        -1, poiList.get(i).getType(), poiList.get(i).getId());

                            }
                        }
                        hd.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                map.getController().animateTo(new GeoPoint(intentLati, intentLongi));
                            }
                        }, 1000);
                        SP.setData(getApplicationContext(), "INTENT_MAP", false);
                    }
                }

                // The dialog is closed only after every adapter and pin update above has finished.
                Util.dismissProgressDialog();

            }
        }, 1000);
    }
}
