package kr.co.d2.jitong.wifi;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import kr.co.d2.jitong.wifi.database.JiTongDB;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;
import kr.co.d2.jitong.wifi.vo.PoiNearVo;
import kr.co.d2.jitong.wifi.vo.PoiVo;
import kr.co.d2.jitong.wifi.widget.IconTextItem;
import kr.co.d2.jitong.wifi.widget.IconTextListAdapter;
import org.osmdroid.bonuspack.overlays.FolderOverlay;
import org.osmdroid.bonuspack.overlays.MapEventsReceiver;
import org.osmdroid.util.GeoPoint;

public class MapActivity extends CommonActivity implements MapEventsReceiver, LocationListener, SensorEventListener, View.OnClickListener {

    /**
     * The mode string is compared against "SHOPPING", "FOOD", "CAFE", "HOTEL", "BEAUTY", "VISA",
     * "ALL" and "SEARCH". Any other value loads POIs through getPoiData but adds no markers or
     * rows and leaves the buttons unchanged.
     */
    String TYPE;
    IconTextListAdapter adapter;
    Condition cond;
    /**
     * Set to 40,000,000 on every loop pass in the refresh task.
     */
    int distanceMeter;
    protected FolderOverlay itineraryMarkers;
    private ArrayList<PoiVo> poiList;
    private List<PoiNearVo> poiListNear;
    Resources res;
    Drawable typeImage;
    protected ArrayList<GeoPoint> viaPoints;
    /**
     * Upper bound on list rows per refresh. A refresh with fewer results lowers it to that count.
     */
    private int defaultList = 15;
    /**
     * Index order used throughout: 0 shopping, 1 food, 2 cafe, 3 hotel, 4 beauty, 5 visa.
     */
    private Button[] groupMenuButton = new Button[6];
    /**
     * Search text used only when TYPE is "SEARCH".
     */
    private String refreshSearchName = "";

    /**
     * Rebuilds the POI data, map markers, category button states and list rows for the current
     * TYPE.
     */
    private class ListRefreshTask extends AsyncTask<Void, Object, Void> {
        /**
         * Steps run in this order: load POIs for TYPE or the search name, compute each POI's
         * distance from the user, add markers and set buttons, sort by distance, then fill the
         * adapter with at most defaultList rows.
         */
        private void refreshPoiList() {
            JiTongDB jitongDB = JiTongDB.get(getApplicationContext());

            // The list object is reused across refreshes. It is emptied first so results from the
            // previous TYPE or search do not pile up.
            if(MapActivity.this.poiList == null){
                MapActivity.this.poiList = new ArrayList<PoiVo>();
            } else if(MapActivity.this.poiList.size() > 0){
                MapActivity.this.poiList.clear();
            }

            // Only SEARCH clears the existing markers before loading; the other modes add markers
            // on top of whatever itineraryMarkers already holds.
            if(MapActivity.this.TYPE.equals("SEARCH")) {
                itineraryMarkers.getItems().clear();
                MapActivity.this.poiList.addAll(jitongDB.getPoiSearchData(refreshSearchName));
            } else {
                MapActivity.this.poiList.addAll(jitongDB.getPoiData(MapActivity.this.TYPE));
            }
            // poiListNear is replaced with a new list on each run rather than cleared, so any
            // earlier reference to it keeps the old contents.
            MapActivity.this.poiListNear = new ArrayList<PoiNearVo>();

            int i = 0;
            if (MapActivity.this.poiList != null) {
                // Read once per refresh and applied to every POI that passes the language check
                // below.
                String lang = SP.getData(getApplicationContext(), "app_language", "ch");
                for(i = 0; i < MapActivity.this.poiList.size(); i++){
                    // Location A is always the user position from cond.locDTO. It is rebuilt for
                    // each POI but holds the same coordinates every time.
                    Location locationA = new Location("point A");
                    locationA.setLatitude(Double.valueOf(MapActivity.this.cond.locDTO.getLatitude()));
                    locationA.setLongitude(Double.valueOf(MapActivity.this.cond.locDTO.getLongitude()));

                    Location locationB = new Location("point B");
                    locationB.setLatitude(Double.valueOf(MapActivity.this.poiList.get(i).getLati()));
                    locationB.setLongitude(Double.valueOf(MapActivity.this.poiList.get(i).getLongi()));

                    // distanceTo returns a float in meters.
                    double distance = locationA.distanceTo(locationB);

                    // The threshold is reset to 40,000,000 on every pass, so any value set
                    // elsewhere is overwritten before the check. distanceTo measures in meters
                    // along the Earth's surface, where no two points are farther apart than about
                    // 20,000 km, so with this value every POI passes and the list is only ranked,
                    // never cut.
                    MapActivity.this.distanceMeter = 40000000;
                    if (Math.round(distance) < MapActivity.this.distanceMeter) {
                        PoiNearVo poiNearVo = new PoiNearVo();
                        // Entries whose getIsChangedCurrentLang() is true keep their language. All
                        // others get the stored app language, defaulting to "ch" when none is
                        // saved.
                        if(!MapActivity.this.poiList.get(i).getIsChangedCurrentLang()){
                            MapActivity.this.poiList.get(i).setCurrentLanguage(lang);
                        }
                        // The distance is rounded to whole meters before storing, for example
                        // 1234.6 m becomes 1235. The same rounding was used for the threshold
                        // check above.
                        poiNearVo.setDistance((int) Math.round(distance));
                        poiNearVo.setLati(MapActivity.this.poiList.get(i).getLati());
                        poiNearVo.setLongi(MapActivity.this.poiList.get(i).getLongi());
                        poiNearVo.setId(MapActivity.this.poiList.get(i).getId());
                        poiNearVo.setSsid(MapActivity.this.poiList.get(i).getSsid());
                        poiNearVo.setName(MapActivity.this.poiList.get(i).getName());
                        poiNearVo.setAddr(MapActivity.this.poiList.get(i).getAddr());
                        poiNearVo.setType(MapActivity.this.poiList.get(i).getType());
                        poiNearVo.setKname(MapActivity.this.poiList.get(i).getKname());
                        MapActivity.this.poiListNear.add(poiNearVo);

                        // The category button is switched on inside the per-POI loop. It only
                        // changes when at least one POI was loaded; with an empty result, the
                        // buttons keep their previous state.
                        if (MapActivity.this.TYPE.equals("SHOPPING")) {
                            MapActivity.this.groupMenuButton[0].setSelected(true);
                            MapActivity.this.groupMenuButton[0].setBackgroundResource(R.drawable.shopping_on);

                            if (MapActivity.this.poiList.get(i).getType().equals("shopping")) {
                                // The index passed is one less than the current number of via
                                // points, so it is -1 when viaPoints is empty.
                                MapActivity.this.updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(
                                                MapActivity.this.poiList.get(i).getLati()),
                                                Double.valueOf(MapActivity.this.poiList.get(i).getLongi())
                                        ),
                                        MapActivity.this.viaPoints.size() - 1,
                                        MapActivity.this.poiList.get(i).getName(),
                                        MapActivity.this.poiList.get(i).getKname(),
                                        MapActivity.this.poiList.get(i).getId(),
                                        MapActivity.this.poiList.get(i).getAddr(),
                                        R.drawable.pin_shopping_s, -1, MapActivity.this.poiList.get(i).getType(), null
                                );
                            }
                        } else if (MapActivity.this.TYPE.equals("FOOD")) {
                            MapActivity.this.groupMenuButton[1].setSelected(true);
                            MapActivity.this.groupMenuButton[1].setBackgroundResource(R.drawable.restaurant_on);

                            if (MapActivity.this.poiList.get(i).getType().equals("food")) {
                                MapActivity.this.updateItineraryMarker1(
                                        null,
                                        new GeoPoint(Double.valueOf(MapActivity.this.poiList.get(i).getLati()),
                                                Double.valueOf(MapActivity.this.poiList.get(i).getLongi())
                                        ),
                                        MapActivity.this.viaPoints.size() - 1,
                                        MapActivity.this.poiList.get(i).getName(),
                                        MapActivity.this.poiList.get(i).getKname(),
                                        MapActivity.this.poiList.get(i).getId(),
                                        MapActivity.this.poiList.get(i).getAddr(),
                                        R.drawable.pin_restaurant_s, -1, MapActivity.this.poiList.get(i).getType(), null
                                );
                            }
                        } else if (MapActivity.this.TYPE.equals("CAFE")) {
                            MapActivity.this.groupMenuButton[2].setSelected(true);
                            MapActivity.this.groupMenuButton[2].setBackgroundResource(R.drawable.cafe_on);

                            if (MapActivity.this.poiList.get(i).getType().equals("cafe")) {
                                MapActivity.this.updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(MapActivity.this.poiList.get(i).getLati()),
                                                Double.valueOf(MapActivity.this.poiList.get(i).getLongi())
                                        ),
                                        MapActivity.this.viaPoints.size() - 1,
                                        MapActivity.this.poiList.get(i).getName(),
                                        MapActivity.this.poiList.get(i).getKname(),
                                        MapActivity.this.poiList.get(i).getId(),
                                        MapActivity.this.poiList.get(i).getAddr(),
                                        R.drawable.pin_cafe_s, -1, MapActivity.this.poiList.get(i).getType(), null
                                );
                            }
                        } else if (MapActivity.this.TYPE.equals("HOTEL")) {
                            MapActivity.this.groupMenuButton[3].setSelected(true);
                            MapActivity.this.groupMenuButton[3].setBackgroundResource(R.drawable.hotel_on);

                            if (MapActivity.this.poiList.get(i).getType().equals("hotel")) {
                                MapActivity.this.updateItineraryMarker1(
                                        null,
                                        new GeoPoint(Double.valueOf(MapActivity.this.poiList.get(i).getLati()),
                                                Double.valueOf(MapActivity.this.poiList.get(i).getLongi())
                                        ),
                                        MapActivity.this.viaPoints.size() - 1,
                                        MapActivity.this.poiList.get(i).getName(),
                                        MapActivity.this.poiList.get(i).getKname(),
                                        MapActivity.this.poiList.get(i).getId(),
                                        MapActivity.this.poiList.get(i).getAddr(),
                                        R.drawable.pin_hotel_s, -1, MapActivity.this.poiList.get(i).getType(), null
                                );
                            }
                        } else if (MapActivity.this.TYPE.equals("BEAUTY")) {
                            MapActivity.this.groupMenuButton[4].setSelected(true);
                            MapActivity.this.groupMenuButton[4].setBackgroundResource(R.drawable.beauty_on);

                            if (MapActivity.this.poiList.get(i).getType().equals("beauty")) {
                                MapActivity.this.updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(MapActivity.this.poiList.get(i).getLati()),
                                                Double.valueOf(MapActivity.this.poiList.get(i).getLongi())
                                        ),
                                        MapActivity.this.viaPoints.size() - 1,
                                        MapActivity.this.poiList.get(i).getName(),
                                        MapActivity.this.poiList.get(i).getKname(),
                                        MapActivity.this.poiList.get(i).getId(),
                                        MapActivity.this.poiList.get(i).getAddr(),
                                        R.drawable.pin_beauty_s, -1, MapActivity.this.poiList.get(i).getType(), null
                                );
                            }
                        } else if (MapActivity.this.TYPE.equals("VISA")) {
                            // VISA uses the "etc" images for both its button and its markers.
                            MapActivity.this.groupMenuButton[5].setSelected(true);
                            MapActivity.this.groupMenuButton[5].setBackgroundResource(R.drawable.etc_on);

                            if (MapActivity.this.poiList.get(i).getType().equals("visa")) {
                                MapActivity.this.updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(MapActivity.this.poiList.get(i).getLati()),
                                                Double.valueOf(MapActivity.this.poiList.get(i).getLongi())
                                        ),
                                        MapActivity.this.viaPoints.size() - 1,
                                        MapActivity.this.poiList.get(i).getName(),
                                        MapActivity.this.poiList.get(i).getKname(),
                                        MapActivity.this.poiList.get(i).getId(),
                                        MapActivity.this.poiList.get(i).getAddr(),
                                        R.drawable.pin_etc_s, -1, MapActivity.this.poiList.get(i).getType(), null
                                );
                            }
                        } else if (MapActivity.this.TYPE.equals("ALL") || MapActivity.this.TYPE.equals("SEARCH")) {
                            // ALL and SEARCH mark all six category buttons as on, using the "on"
                            // image for each index. This repeats for every POI, but the result is
                            // the same each time.
                            for (int k = 0; k < MapActivity.this.groupMenuButton.length; k++) {
                                MapActivity.this.groupMenuButton[k].setSelected(true);
                                MapActivity.this.groupMenuButton[k].setBackgroundResource(getGroupMenuButtonImageId(k, true));
                            }

                            // These are separate ifs, not else-ifs; the lowercase type strings are
                            // mutually exclusive, so at most one marker is added per POI. A POI
                            // whose type matches none of them gets no marker but still appears in
                            // the list.
                            if (MapActivity.this.poiList.get(i).getType().equals("shopping")) {
                                MapActivity.this.updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(MapActivity.this.poiList.get(i).getLati()),
                                                Double.valueOf(MapActivity.this.poiList.get(i).getLongi())),
                                        MapActivity.this.viaPoints.size() - 1,
                                        MapActivity.this.poiList.get(i).getName(),
                                        MapActivity.this.poiList.get(i).getKname(),
                                        MapActivity.this.poiList.get(i).getId(),
                                        MapActivity.this.poiList.get(i).getAddr(),
                                        R.drawable.pin_shopping_s, -1, MapActivity.this.poiList.get(i).getType(), null
                                );
                            }
                            if (MapActivity.this.poiList.get(i).getType().equals("food")) {
                                MapActivity.this.updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(MapActivity.this.poiList.get(i).getLati()),
                                                Double.valueOf(MapActivity.this.poiList.get(i).getLongi())),
                                        MapActivity.this.viaPoints.size() - 1,
                                        MapActivity.this.poiList.get(i).getName(),
                                        MapActivity.this.poiList.get(i).getKname(),
                                        MapActivity.this.poiList.get(i).getId(),
                                        MapActivity.this.poiList.get(i).getAddr(),
                                        R.drawable.pin_restaurant_s, -1, MapActivity.this.poiList.get(i).getType(), null
                                );
                            }
                            if (MapActivity.this.poiList.get(i).getType().equals("cafe")) {
                                MapActivity.this.updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(MapActivity.this.poiList.get(i).getLati()),
                                                Double.valueOf(MapActivity.this.poiList.get(i).getLongi())),
                                        MapActivity.this.viaPoints.size() - 1,
                                        MapActivity.this.poiList.get(i).getName(),
                                        MapActivity.this.poiList.get(i).getKname(),
                                        MapActivity.this.poiList.get(i).getId(),
                                        MapActivity.this.poiList.get(i).getAddr(),
                                        R.drawable.pin_cafe_s, -1, MapActivity.this.poiList.get(i).getType(), null
                                );
                            }
                            if (MapActivity.this.poiList.get(i).getType().equals("hotel")) {
                                MapActivity.this.updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(MapActivity.this.poiList.get(i).getLati()),
                                                Double.valueOf(MapActivity.this.poiList.get(i).getLongi())),
                                        MapActivity.this.viaPoints.size() - 1,
                                        MapActivity.this.poiList.get(i).getName(),
                                        MapActivity.this.poiList.get(i).getKname(),
                                        MapActivity.this.poiList.get(i).getId(),
                                        MapActivity.this.poiList.get(i).getAddr(),
                                        R.drawable.pin_hotel_s, -1, MapActivity.this.poiList.get(i).getType(), null
                                );
                            }
                            if (MapActivity.this.poiList.get(i).getType().equals("beauty")) {
                                MapActivity.this.updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(MapActivity.this.poiList.get(i).getLati()),
                                                Double.valueOf(MapActivity.this.poiList.get(i).getLongi())),
                                        MapActivity.this.viaPoints.size() - 1,
                                        MapActivity.this.poiList.get(i).getName(),
                                        MapActivity.this.poiList.get(i).getKname(),
                                        MapActivity.this.poiList.get(i).getId(),
                                        MapActivity.this.poiList.get(i).getAddr(),
                                        R.drawable.pin_beauty_s, -1, MapActivity.this.poiList.get(i).getType(), null
                                );
                            }
                            if (MapActivity.this.poiList.get(i).getType().equals("visa")) {
                                MapActivity.this.updateItineraryMarker1(
                                                null,
                                                new GeoPoint(Double.valueOf(MapActivity.this.poiList.get(i).getLati()),
                                                Double.valueOf(MapActivity.this.poiList.get(i).getLongi())),
                                        MapActivity.this.viaPoints.size() - 1,
                                        MapActivity.this.poiList.get(i).getName(),
                                        MapActivity.this.poiList.get(i).getKname(),
                                        MapActivity.this.poiList.get(i).getId(),
                                        MapActivity.this.poiList.get(i).getAddr(),
                                        R.drawable.pin_etc_s, -1, MapActivity.this.poiList.get(i).getType(), null
                                );
                            }
                        }
                    }
                }
            }

            // The sort runs after the marker loop, so markers are added in database order while
            // the list rows come out nearest first. Equal distances compare as 0, and
            // Collections.sort is stable, so such ties keep their database order.
            Collections.sort(MapActivity.this.poiListNear, new Comparator<PoiNearVo>(){
                public int compare(PoiNearVo obj1, PoiNearVo obj2){
                    return obj1.getDistance() < obj2.getDistance() ? -1 : obj1.getDistance() > obj2.getDistance() ? 1 : 0;
                }
            });

            // With fewer than 15 results, the row count drops to the result count so the loop
            // below stays within poiListNear. Otherwise the current value of defaultList is used
            // as it stands.
            if (MapActivity.this.poiListNear.size() < 15) {
                MapActivity.this.defaultList = MapActivity.this.poiListNear.size();
            }

            // Old rows are removed before refilling so each refresh shows only the current result
            // set.
            if (MapActivity.this.adapter.getListItems() != null && MapActivity.this.adapter.getListItems().size() > 0) {
                MapActivity.this.adapter.getListItems().clear();
            }

            // The loop walks the distance-sorted list, so String.valueOf(i) below is the entry's
            // rank in poiListNear, not its row position in the adapter. In a single-category mode,
            // entries of other types are skipped, so the ranks of the added rows can have gaps.
            for (i = 0; i < MapActivity.this.defaultList; i++) {
                // Only the five named types get their own list icon. "visa" and any unrecognised
                // type fall through to pic_etc, while the marker for "visa" uses pin_etc_s.
                if (MapActivity.this.poiListNear.get(i).getType().equals("shopping")) {
                    MapActivity.this.typeImage = MapActivity.this.res.getDrawable(R.drawable.pic_shopping);
                } else if (MapActivity.this.poiListNear.get(i).getType().equals("food")) {
                    MapActivity.this.typeImage = MapActivity.this.res.getDrawable(R.drawable.pic_restaurant);
                } else if (MapActivity.this.poiListNear.get(i).getType().equals("cafe")) {
                    MapActivity.this.typeImage = MapActivity.this.res.getDrawable(R.drawable.pic_cafe);
                } else if (MapActivity.this.poiListNear.get(i).getType().equals("hotel")) {
                    MapActivity.this.typeImage = MapActivity.this.res.getDrawable(R.drawable.pic_hotel);
                } else if (MapActivity.this.poiListNear.get(i).getType().equals("beauty")) {
                    MapActivity.this.typeImage = MapActivity.this.res.getDrawable(R.drawable.pic_beauty);
                } else {
                    MapActivity.this.typeImage = MapActivity.this.res.getDrawable(R.drawable.pic_etc);
                }

                // In a single-category mode, a row is added only when the entry's type matches the
                // mode. The icon chosen above is still computed for every entry in range.
                if (MapActivity.this.TYPE.equals("SHOPPING")) {
                    if (MapActivity.this.poiListNear.get(i).getType().equals("shopping")) {
                        MapActivity.this.adapter.addItem(new IconTextItem(MapActivity.this.typeImage,
                                MapActivity.this.poiListNear.get(i).getName(),
                                Util.mToKm(String.valueOf(MapActivity.this.poiListNear.get(i).getDistance())),
                                MapActivity.this.poiListNear.get(i).getKname(),
                                MapActivity.this.poiListNear.get(i).getId(),
                                MapActivity.this.poiListNear.get(i).getAddr(),
                                String.valueOf(i),
                                MapActivity.this.poiListNear.get(i).getType(),
                                MapActivity.this.poiListNear.get(i).getLati(),
                                MapActivity.this.poiListNear.get(i).getLongi())
                        );
                    }
                } else if (MapActivity.this.TYPE.equals("FOOD")) {
                    if (MapActivity.this.poiListNear.get(i).getType().equals("food")) {
                        MapActivity.this.adapter.addItem(new IconTextItem(MapActivity.this.typeImage,
                                MapActivity.this.poiListNear.get(i).getName(),
                                Util.mToKm(String.valueOf(MapActivity.this.poiListNear.get(i).getDistance())),
                                MapActivity.this.poiListNear.get(i).getKname(),
                                MapActivity.this.poiListNear.get(i).getId(),
                                MapActivity.this.poiListNear.get(i).getAddr(),
                                String.valueOf(i),
                                MapActivity.this.poiListNear.get(i).getType(),
                                MapActivity.this.poiListNear.get(i).getLati(),
                                MapActivity.this.poiListNear.get(i).getLongi())
                        );
                    }
                } else if (MapActivity.this.TYPE.equals("CAFE")) {
                    if (MapActivity.this.poiListNear.get(i).getType().equals("cafe")) {
                        MapActivity.this.adapter.addItem(new IconTextItem(MapActivity.this.typeImage,
                                MapActivity.this.poiListNear.get(i).getName(),
                                Util.mToKm(String.valueOf(MapActivity.this.poiListNear.get(i).getDistance())),
                                MapActivity.this.poiListNear.get(i).getKname(),
                                MapActivity.this.poiListNear.get(i).getId(),
                                MapActivity.this.poiListNear.get(i).getAddr(),
                                String.valueOf(i),
                                MapActivity.this.poiListNear.get(i).getType(),
                                MapActivity.this.poiListNear.get(i).getLati(),
                                MapActivity.this.poiListNear.get(i).getLongi())
                        );
                    }
                } else if (MapActivity.this.TYPE.equals("HOTEL")) {
                    if (MapActivity.this.poiListNear.get(i).getType().equals("hotel")) {
                        MapActivity.this.adapter.addItem(new IconTextItem(MapActivity.this.typeImage,
                                MapActivity.this.poiListNear.get(i).getName(),
                                Util.mToKm(String.valueOf(MapActivity.this.poiListNear.get(i).getDistance())),
                                MapActivity.this.poiListNear.get(i).getKname(),
                                MapActivity.this.poiListNear.get(i).getId(),
                                MapActivity.this.poiListNear.get(i).getAddr(),
                                String.valueOf(i),
                                MapActivity.this.poiListNear.get(i).getType(),
                                MapActivity.this.poiListNear.get(i).getLati(),
                                MapActivity.this.poiListNear.get(i).getLongi())
                        );
                    }
                } else if (MapActivity.this.TYPE.equals("BEAUTY")) {
                    if (MapActivity.this.poiListNear.get(i).getType().equals("beauty")) {
                        MapActivity.this.adapter.addItem(new IconTextItem(MapActivity.this.typeImage,
                                MapActivity.this.poiListNear.get(i).getName(),
                                Util.mToKm(String.valueOf(MapActivity.this.poiListNear.get(i).getDistance())),
                                MapActivity.this.poiListNear.get(i).getKname(),
                                MapActivity.this.poiListNear.get(i).getId(),
                                MapActivity.this.poiListNear.get(i).getAddr(),
                                String.valueOf(i),
                                MapActivity.this.poiListNear.get(i).getType(),
                                MapActivity.this.poiListNear.get(i).getLati(),
                                MapActivity.this.poiListNear.get(i).getLongi())
                        );
                    }
                } else if (MapActivity.this.TYPE.equals("VISA")) {
                    if (MapActivity.this.poiListNear.get(i).getType().equals("visa")) {
                        MapActivity.this.adapter.addItem(new IconTextItem(MapActivity.this.typeImage,
                                MapActivity.this.poiListNear.get(i).getName(),
                                Util.mToKm(String.valueOf(MapActivity.this.poiListNear.get(i).getDistance())),
                                MapActivity.this.poiListNear.get(i).getKname(),
                                MapActivity.this.poiListNear.get(i).getId(),
                                MapActivity.this.poiListNear.get(i).getAddr(),
                                String.valueOf(i),
                                MapActivity.this.poiListNear.get(i).getType(),
                                MapActivity.this.poiListNear.get(i).getLati(),
                                MapActivity.this.poiListNear.get(i).getLongi())
                        );
                    }
                } else if (MapActivity.this.TYPE.equals("ALL") || MapActivity.this.TYPE.equals("SEARCH")) {
                    // ALL and SEARCH add every entry in range without a type check.
                    MapActivity.this.adapter.addItem(new IconTextItem(MapActivity.this.typeImage,
                            MapActivity.this.poiListNear.get(i).getName(),
                            Util.mToKm(String.valueOf(MapActivity.this.poiListNear.get(i).getDistance())),
                            MapActivity.this.poiListNear.get(i).getKname(),
                            MapActivity.this.poiListNear.get(i).getId(),
                            MapActivity.this.poiListNear.get(i).getAddr(),
                            String.valueOf(i),
                            MapActivity.this.poiListNear.get(i).getType(),
                            MapActivity.this.poiListNear.get(i).getLati(),
                            MapActivity.this.poiListNear.get(i).getLongi())
                    );
                }
            }
        }
    }

}
