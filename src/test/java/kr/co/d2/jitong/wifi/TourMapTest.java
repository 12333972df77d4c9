/*
 * Exercises the tour map: the category screen, the map's group buttons, pin taps, name search and
 * the directions dialog. Most tests open MapActivity through MapScreenTest.open with a TYPE value,
 * then inspect its pins in map.itineraryMarkers, whose titles carry //category// and //id// tags
 * that the checks match on. List rows are read with MapScreenTest.row and pins tapped with tapPin.
 * Search results are read after Host.idle(1100), and directions end in an intent whose data URL
 * names the map service, chosen by the stored app_location.
 */
package kr.co.d2.jitong.wifi;

import static kr.co.d2.jitong.wifi.MapScreenTest.open;
import static kr.co.d2.jitong.wifi.MapScreenTest.row;
import static kr.co.d2.jitong.wifi.MapScreenTest.tapPin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import kr.co.d2.jitong.wifi.host.Host;
import kr.co.d2.jitong.wifi.util.SP;

import org.junit.Test;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Tour categories, place search, directions. */
public class TourMapTest extends AppTest {

    @Test
    public void categoryRowsOpenTheMapInTheirLanguageWithThatCategory() {
        SP.setData(app, "app_language", "ko");
        TourMapActivity tour = Robolectric.buildActivity(TourMapActivity.class).setup().get();
        // The shopping row keeps its titles in its second child, a LinearLayout whose first text
        // is the name in the app language.
        LinearLayout titles = (LinearLayout) ((android.view.ViewGroup) tour.findViewById(R.id.rlShopping)).getChildAt(1);
        assertEquals("쇼핑", ((TextView) titles.getChildAt(0)).getText().toString());
        tour.findViewById(R.id.rlHotel).performClick();
        assertEquals(".MapActivity", nextClass(tour));
        assertEquals("HOTEL", SP.getData(app, "TYPE", ""));

        MapActivity map = open("HOTEL");
        ListView list = (ListView) map.findViewById(R.id.listview);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("남산호텔", row(list, 0, 0)); // nearest hotel, named in the app language
        // Every pin title must carry the //hotel// tag, so no other category is mixed in.
        for (Overlay o : map.itineraryMarkers.getItems()) assertTrue(((Marker) o).getTitle().contains("//hotel//"));
    }

    @Test
    public void groupButtonsSwitchTheCategoryOfThePins() {
        MapActivity map = open("SHOPPING");
        assertEquals(5, map.itineraryMarkers.getItems().size());
        LinearLayout groups = (LinearLayout) map.findViewById(R.id.llBtnTourMapList);
        // The group of the opened category starts selected; child 0 is shopping and child 2 cafe,
        // as the clicks below rely on.
        assertTrue(groups.getChildAt(0).isSelected());
        groups.getChildAt(0).performClick(); // shopping off
        groups.getChildAt(2).performClick(); // cafe on
        // 100 ms of looper time lets the pins be rebuilt for the new selection.
        Host.idle(100);
        int cafes = 0;
        for (Overlay o : map.itineraryMarkers.getItems()) {
            if (((Marker) o).getTitle().contains("//cafe//")) cafes++;
            assertTrue(!((Marker) o).getTitle().contains("//shopping//"));
        }
        assertEquals(5, cafes);
    }

    @Test
    public void aPinTapFillsThePoiPanelWithTheCouponIconForAShop() {
        Host.fix(37.5639, 126.9830); // at the department store, which the shop list names
        Robolectric.buildActivity(MainActivity.class).setup(); // the home screen loads the shop list
        // The coupon icon check below depends on the shop list, so the test waits up to 5000 ms
        // for Util.getShopData to be filled.
        Host.idleUntil(() -> kr.co.d2.jitong.wifi.util.Util.getShopData() != null, 5000);
        MapActivity map = open("SHOPPING");
        Marker nearest = null;
        // The pin tagged //101// is the department store; if several matched, the loop would keep
        // the last.
        for (Overlay o : map.itineraryMarkers.getItems()) if (((Marker) o).getTitle().contains("//101//")) nearest = (Marker) o;
        tapPin(map, nearest);
        assertEquals(View.VISIBLE, map.findViewById(R.id.llPoiInfo).getVisibility());
        assertEquals("明洞百货店", ((TextView) map.findViewById(R.id.poiName)).getText().toString());
        assertEquals("首尔中区明洞街14号", ((TextView) map.findViewById(R.id.poiAddr)).getText().toString());
        assertEquals(View.VISIBLE, map.findViewById(R.id.couponIcon).getVisibility());
        // Tapping the panel opens PoiInfoAcitivity for that place.
        map.findViewById(R.id.llPoiInfo).performClick();
        Intent info = next(map);
        assertEquals(".PoiInfoAcitivity", info.getComponent().getShortClassName());
    }

    @Test
    public void searchFindsAPlaceByAnyOfItsNames() {
        MapActivity map = open("ALL");
        // btnSearch stores SEARCH under TYPE and starts MapActivity again; the test builds that
        // intent as a new activity to reach search mode.
        map.findViewById(R.id.btnSearch).performClick();
        assertEquals("SEARCH", SP.getData(app, "TYPE", ""));
        Intent again = next(map);
        MapActivity search = Robolectric.buildActivity(MapActivity.class, again).setup().get();
        // Lets the search screen finish its start-up work before the search box is checked.
        Host.idle(1100);
        assertEquals(View.VISIBLE, search.findViewById(R.id.llTopSearch).getVisibility());
        ((EditText) search.findViewById(R.id.etSearch)).setText("南山ホテル");
        search.findViewById(R.id.btnSearchList).performClick();
        Host.idle(1100);
        ListView list = (ListView) search.findViewById(R.id.listview);
        // Exactly one place answers to this name.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.llListView).getVisibility());
        ((EditText) search.findViewById(R.id.etSearch)).setText("e"); // 29 places: the nearest 15 are listed
        search.findViewById(R.id.btnSearchList).performClick();
        Host.idle(1100);
        assertEquals(15, list.getAdapter().getCount());
    }

    @Test
    public void emptySearchAsksForANameAndNoMatchKeepsTheSearchBox() {
        // POI_SEARCH is cleared so the first tap searches with an empty box and gets the prompt.
        SP.setData(app, "POI_SEARCH", "");
        MapActivity search = open("SEARCH");
        search.findViewById(R.id.btnSearchList).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(search.getString(R.string.msg_input_poi_name), shadowOf(alert).getMessage().toString());
        alert.dismiss();
        ((EditText) search.findViewById(R.id.etSearch)).setText("nowhere at all");
        search.findViewById(R.id.btnSearchList).performClick();
        Host.idle(1100);
        // With no match the search box stays up and a message is shown instead of a list.
        assertEquals(View.VISIBLE, search.findViewById(R.id.llTopSearch).getVisibility());
        assertEquals(search.getString(R.string.search_no_data_text), ((TextView) search.findViewById(R.id.tvSearchMsg)).getText().toString());
    }

    /**
     * Taps the first pin, then its directions button, and returns the confirm dialog that click
     * shows.
     */
    private AlertDialog directionsDialog(MapActivity map) {
        tapPin(map, (Marker) map.itineraryMarkers.getItems().get(0));
        map.findViewById(R.id.directionsButton).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void directionsConfirmOpensBaiduMapInChina() throws Exception {
        Host.writeData("ip_country.txt", "127.0.0.1 CN");
        MapActivity map = open("FREE_WIFI");
        AlertDialog confirm = directionsDialog(map);
        // The confirm dialog shows the address from the place panel.
        assertEquals(map.tvAddr.getText().toString(), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        assertEquals("CN", SP.getData(app, "app_location", ""));
        assertTrue(next(map).getDataString().contains("baidu.com"));
    }

    @Test
    public void directionsConfirmOpensGoogleMapsElsewhere() {
        MapActivity map = open("FREE_WIFI");
        directionsDialog(map).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        // Outside China the route goes to a Google Maps URL whose daddr starts with the first
        // pin's latitude.
        assertTrue(next(map).getDataString().startsWith("http://maps.google.com/maps?f=d&daddr=37.56"));
    }

    @Test
    public void directionsWithoutAKnownCountryShowsTheAppPicker() {
        SP.setData(app, "app_location", ""); // no country known yet
        MapActivity map = open("ALL");
        // With no country stored, confirming shows a picker of map apps instead of starting one;
        // googleMapLayout picks the Google entry.
        directionsDialog(map).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.findViewById(R.id.googleMapLayout).performClick();
        assertTrue(next(map).getDataString().startsWith("http://maps.google.com/maps"));
    }
}
