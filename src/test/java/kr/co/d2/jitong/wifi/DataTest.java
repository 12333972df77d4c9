/*
 * Checks the data layer against the bundled database. The first JiTongDB.get copies the database
 * and records its version. The tests then query Wi-Fi spots by position and page, decrypt a spot's
 * display fields, filter, search and re-language places, and read the location fix through
 * Condition. The last test walks every generated resource id by reflection.
 */
package kr.co.d2.jitong.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import kr.co.d2.jitong.wifi.database.JiTongDB;
import kr.co.d2.jitong.wifi.host.Host;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.vo.PoiVo;
import kr.co.d2.jitong.wifi.vo.WifiVo;

import org.junit.Test;

/** The bundled database as JiTongDB and the value objects read it, and the resource ids. */
public class DataTest extends AppTest {

    @Test
    public void copiesTheBundledDatabaseOnFirstUseAndFindsNearbyWifi() {
        JiTongDB db = JiTongDB.get(app);
        // The version 120 is written to preferences as part of the first copy, so this fails if
        // the copy step stops recording it.
        assertEquals(120, SP.getData(app, "DB_VERSION", 0));
        // The third argument is the page; page 1 around this position yields 20 spots.
        List<WifiVo> near = db.getWifiData("37.5636", "126.9826", 1);
        assertEquals(20, near.size());
        // ordered by latitude distance first
        assertEquals("1", near.get(0).getId());
        // Away from every spot, pages 1 and 2 still hold 20 rows each. Page 3 gives null instead
        // of an empty list, so callers must check for null.
        assertEquals(20, db.getWifiData("0", "0", 2).size());
        assertNull(db.getWifiData("0", "0", 3));
    }

    @Test
    public void wifiDisplayFieldsDecryptOnce() {
        WifiVo wifi = JiTongDB.get(app).getWifiData("2");
        // Rows come back encrypted: coordinates are readable before toDataDecrypt, but name, SSID,
        // password and address only after it.
        assertFalse(wifi.getIsDecrypted());
        assertEquals("37.5631", wifi.getLati());
        assertEquals("126.9834", wifi.getLongi()); // every digit, as stored
        wifi.toDataDecrypt();
        assertTrue(wifi.getIsDecrypted());
        assertEquals("星光咖啡WiFi", wifi.getName());
        assertEquals("별빛카페 와이파이", wifi.getkName());
        assertEquals("Starlight_Cafe", wifi.getSsid());
        assertEquals("coffee2024", wifi.getWifiPw());
        assertEquals("首尔中区明洞8街21号", wifi.getAddr());
        assertNull(JiTongDB.get(app).getWifiData("999"));
    }

    @Test
    public void poiCategoriesAndLookupById() {
        JiTongDB db = JiTongDB.get(app);
        // "ALL" returns all 30 places. Each of the six group keys maps to a lowercase type with
        // five places, so the groups add up to the whole table.
        assertEquals(30, db.getPoiData("ALL").size());
        String[][] groups = {{"SHOPPING", "shopping"}, {"FOOD", "food"}, {"CAFE", "cafe"}, {"HOTEL", "hotel"}, {"BEAUTY", "beauty"}, {"VISA", "visa"}};
        for (String[] g : groups) {
            List<PoiVo> list = db.getPoiData(g[0]);
            assertEquals(g[0], 5, list.size());
            for (PoiVo p : list) assertEquals(g[1], p.getType());
        }
        // An unknown group gives null, not an empty list.
        assertNull(db.getPoiData("NONE"));
        assertEquals("明洞饺子", db.getPoiDataWithSeq("106").getName());
    }

    @Test
    public void searchFindsANameInAnyOfTheFourLanguages() {
        JiTongDB db = JiTongDB.get(app);
        for (String q : new String[] {"南山酒店", "남산호텔", "Namsan Hotel", "南山ホテル"}) {
            List<PoiVo> found = db.getPoiSearchData(q);
            // The four queries are the Chinese, Korean, English and Japanese names of one place,
            // and each matches exactly that place, id 116.
            assertEquals(q, 1, found.size());
            assertEquals("116", found.get(0).getId());
        }
        // A search with no hits returns an empty list, unlike the category and page queries, which
        // return null.
        assertEquals(0, db.getPoiSearchData("no such place").size());
    }

    @Test
    public void poiLanguageSwitchesNameAndDecryptsAddress() {
        PoiVo poi = JiTongDB.get(app).getPoiDataWithSeq("116");
        // Switching to "en" flags the change and swaps both the name and the address to the
        // English values.
        poi.setCurrentLanguage("en");
        assertTrue(poi.getIsChangedCurrentLang());
        assertEquals("Namsan Hotel", poi.getName());
        assertEquals("115 Toegye-ro, Jung-gu, Seoul", poi.getAddr());
        poi.setCurrentLanguage("ch"); // back to the original name and address
        assertEquals("南山酒店", poi.getName());
        assertEquals("首尔中区退溪路115号", poi.getAddr());
        // A fresh object set to "ch" straight away gives the same values as one switched back, so
        // switching leaves no state behind.
        PoiVo ch = JiTongDB.get(app).getPoiDataWithSeq("116");
        ch.setCurrentLanguage("ch");
        assertEquals("南山酒店", ch.getName());
        assertEquals("首尔中区退溪路115号", ch.getAddr());
    }

    @Test
    public void conditionGetLocationGivesTheFixInItsOwnFields() {
        Condition cond = (Condition) app;
        cond.getLocation();
        // The fix must land in the Condition's own locDTO and match the host's coordinates to
        // within 1e-9 after the string round trip.
        assertEquals(Host.LAT, Double.parseDouble(cond.locDTO.getLatitude()), 1e-9);
        assertEquals(Host.LON, Double.parseDouble(cond.locDTO.getLongitude()), 1e-9);
    }

    @Test
    public void everyResourceTheCodeNamesKeepsItsRJavaId() throws Exception {
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field f : type.getFields()) {
                // R's inner classes hold static int constants, so each field is read with a null
                // receiver.
                int id = f.getInt(null);
                String name;
                try {
                    name = app.getResources().getResourceName(id);
                } catch (android.content.res.Resources.NotFoundException e) {
                    continue; // not defined: the code does not use it
                }
                // Each defined id must resolve back to its own type and field, e.g. R.id.tvName to
                // "kr.co.d2.jitong.wifi:id/tvName".
                assertEquals("kr.co.d2.jitong.wifi:" + type.getSimpleName() + "/" + f.getName(), name);
                checked++;
            }
        }
        // The lower bound keeps the loop from passing while checking nothing, for example if no id
        // resolved.
        assertTrue(checked > 300);
    }
}
