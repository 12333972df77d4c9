/*
 * Runs the launcher screen against the stub server. It starts the Wi-Fi and location services,
 * registers the user, checks the app and database versions, and ends by opening MapActivity with
 * the first-run preferences written. Each test rewrites one server file through Host.writeData
 * before start(), steering the same flow into the update dialog, the database download or a
 * failure path.
 */
package kr.co.d2.jitong.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

import kr.co.d2.jitong.wifi.host.Host;
import kr.co.d2.jitong.wifi.service.LocationService;
import kr.co.d2.jitong.wifi.service.WifiService;
import kr.co.d2.jitong.wifi.util.SP;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher screen checks versions, sets first-run defaults and opens the free Wi-Fi map. */
public class IntroTest extends AppTest {

    private Intro start() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        // The screen either starts an activity or shows an alert, so this waits up to 10 s for
        // whichever comes first.
        Host.idleUntil(() -> shadowOf(intro).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        return intro;
    }

    @Test
    public void upToDateAppOpensTheFreeWifiMapWithFirstRunDefaults() {
        Intro intro = start();
        // Services are read back in start order, so the Wi-Fi service must start before the
        // location service.
        assertEquals(WifiService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(".MapActivity", nextClass(intro));
        assertEquals("FREE_WIFI", SP.getData(app, "TYPE", ""));
        assertEquals("N", SP.getData(app, "WIFI_ONOFF", ""));
        assertEquals("N", SP.getData(app, "COUPON_ONOFF", ""));
        // The first-run language default is "en".
        assertEquals("en", SP.getData(app, "app_language", ""));
        assertEquals(120, SP.getData(app, "DB_VERSION", 0));
        // Registration is checked in the server's request log by path and uid prefix.
        assertTrue(Host.server().userLogs.stream().anyMatch(l -> l.startsWith("util/adduser?uid=356938035643809")));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void newerAppVersionAsksToUpdateAndConfirmOpensTheDownloadPage() throws Exception {
        // A server version of 3.0, above the installed one, brings up the update dialog with this
        // store URL.
        Host.writeData("app_ver.json", "{\"result\":{\"status\":\"ok\",\"data\":{\"version\":\"3.0\",\"url\":\"http://127.0.0.1/store\"}}}");
        Intro intro = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(intro.getString(R.string.msg_app_update)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks posted by the click before reading the started Intent.
        Host.idle(0);
        Intent view = next(intro);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/store", view.getDataString());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void cancellingTheUpdateGoesOnToTheMap() throws Exception {
        Host.writeData("app_ver.json", "{\"result\":{\"status\":\"ok\",\"data\":{\"version\":\"3.0\",\"url\":\"http://127.0.0.1/store\"}}}");
        Intro intro = start();
        // Declining the update lets the launcher continue; a second wait is needed because the map
        // opens only after the remaining checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idleUntil(() -> shadowOf(intro).peekNextStartedActivity() != null, 10000);
        assertEquals(".MapActivity", nextClass(intro));
    }

    @Test
    public void newerDatabaseIsDownloadedAndItsVersionStored() throws Exception {
        // A database version of 121, above the bundled 120, makes the launcher download the file
        // from this URL.
        Host.writeData("sqlite_ver.json", "{\"download_url\":\"" + Host.server().baseUrl() + "files/jitong.sqlite\",\"version\":\"121\"}");
        File db = new File(app.getApplicationInfo().dataDir, "databases/jitong.sqlite");
        Intro intro = start();
        assertEquals(".MapActivity", nextClass(intro));
        assertEquals(121, SP.getData(app, "DB_VERSION", 0));
        assertTrue(SP.getData(app, "DB_UPDATE", false));
        // The copy in the app's databases directory must match the served file's length.
        assertEquals(new File("stubs/server-data/files/jitong.sqlite").length(), db.length());
    }

    @Test
    public void aFailedDatabaseCheckOrDownloadKeepsTheBundledDatabaseAndOpensTheMap() throws Exception {
        File db = new File(app.getApplicationInfo().dataDir, "databases/jitong.sqlite");
        // A reply with neither version nor URL must not stop the flow.
        Host.writeData("sqlite_ver.json", "{}");
        assertEquals(".MapActivity", nextClass(start()));

        // A newer version whose file is missing makes the download fail. The stored version then
        // stays 120 and the database keeps the bundled asset's length.
        Host.writeData("sqlite_ver.json", "{\"download_url\":\"" + Host.server().baseUrl() + "files/none.sqlite\",\"version\":\"121\"}");
        assertEquals(".MapActivity", nextClass(start()));
        assertEquals(120, SP.getData(app, "DB_VERSION", 0));
        assertEquals(new File("src/main/assets/jitong.sqlite").length(), db.length());
    }
}
