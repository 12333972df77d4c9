package kr.co.d2.jitong.wifi.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

import backend.BackendServer;
import kr.co.d2.jitong.wifi.database.JiTongDB;
import kr.co.d2.jitong.wifi.service.GPSLocationManager;
import kr.co.d2.jitong.wifi.util.Util;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the device and the network give the app under Robolectric: the back-end stand-in (one
 * per run, on a copy of stubs/server-data, pointed at by the "jitong.server" setting), the
 * permissions, a device id and a location fix. Also reads a screen out as text.
 */
public final class Host {
    /** Myeongdong, Seoul: the middle of the bundled data. */
    public static final double LAT = 37.5636, LON = 126.9826;
    /**
     * There is one server and one data directory per JVM, and every test shares them.
     */
    private static BackendServer server;
    private static File data;

    private Host() {}

    /**
     * Synchronized so that concurrent first calls start only one server.
     */
    public static synchronized BackendServer server() {
        if (server == null) {
            try {
                // A fresh temporary copy is used, so writeData never changes stubs/server-data.
                data = Files.createTempDirectory("server-data").toFile();
                // data must be set first, because restoreData writes into it.
                restoreData();
                server = new BackendServer(data, 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Set only after the server exists, since the value is the server's base URL.
            System.setProperty("jitong.server", server.baseUrl());
        }
        return server;
    }

    /** Replaces one data file of the stand-in until restoreData(). */
    public static void writeData(String name, String body) throws IOException {
        // Needs server() to have run first, so that data names the copied directory. An existing
        // file is overwritten, and any subdirectory in name must already exist.
        Files.write(new File(data, name).toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Files from stubs/server-data, relative to the working directory, overwrite their copies.
     * Files added only by writeData stay.
     */
    public static void restoreData() throws IOException {
        Path from = new File("stubs/server-data").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk lists a directory before its contents, so each directory is made before
            // files are copied into it. The root maps to data itself.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) to.toFile().mkdirs();
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * A new app process on a device: the app's singletons start empty, the stand-in is up,
     * permissions and a device id are there, and the location providers have a fix at lat/lon.
     */
    public static Application device(double lat, double lon) {
        // Called first, so the server and the jitong.server setting exist before app code runs.
        server();
        // Static singletons are cleared as a new process would have them. The field names are
        // looked up by reflection and must match the app.
        ReflectionHelpers.setStaticField(JiTongDB.class, "instance", null);
        ReflectionHelpers.setStaticField(GPSLocationManager.class, "instance", null);
        ReflectionHelpers.setStaticField(Util.class, "progressDialog", null);
        ReflectionHelpers.setStaticField(Util.class, "shopData", null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        fix(lat, lon);
        return app;
    }

    /** A location fix from the GPS and network providers. */
    public static void fix(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers get the same fix, so a request on either one finds it.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location loc = new Location(provider);
            loc.setLatitude(lat);
            loc.setLongitude(lon);
            // Accuracy, time and elapsed time together make the Location complete.
            loc.setAccuracy(10);
            loc.setTime(System.currentTimeMillis());
            loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(loc);
        }
        // Lets listeners on the main looper receive the fix.
        idle(0);
    }

    /** Lets the main looper run for ms of clock time, background tasks included. */
    public static void idle(long ms) {
        // Advances the clock by ms and runs what falls due. idle() then runs tasks posted
        // meanwhile. With ms 0, only the second call does work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles in steps until done holds, or timeoutMs of clock time passed (wall time too). */
    public static void idleUntil(java.util.function.BooleanSupplier done, long timeoutMs) {
        // A 20-second wall-clock cap applies, whatever timeoutMs is.
        long wallEnd = System.currentTimeMillis() + 20000;
        // done is checked before each 100 ms step. A condition of () -> false runs the full
        // timeoutMs, for example 1500 ms as 15 steps.
        for (long t = 0; t < timeoutMs && !done.getAsBoolean(); t += 100) {
            idle(100);
            if (System.currentTimeMillis() > wallEnd) break;
            try {
                // The real-time sleep gives background threads time to run between steps.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The visible texts, images and list rows of a screen, one per line, and a dialog if shown. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        describe(activity.getWindow().getDecorView(), sb, "");
        // The latest dialog may belong to an earlier screen, so only a dialog that is still
        // showing is written.
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("[dialog] ").append(shadowOf(dialog).getMessage()).append('\n');
        }
        return sb.toString();
    }

    private static void describe(View v, StringBuilder sb, String indent) {
        // A view that is invisible or gone drops its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // Only ids with the app package byte 0x7f are named. View.NO_ID and other ids stay
        // unnamed.
        String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : null;
        // Empty texts are skipped. Buttons and edit texts are TextViews, so they show here too.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(indent).append(id == null ? "" : id + ": ").append(((TextView) v).getText()).append('\n');
        } else if (v instanceof ImageView && id != null && ((ImageView) v).getDrawable() != null) {
            sb.append(indent).append("[").append(id).append("]\n");
        }
        if (v instanceof ListView) {
            // The count comes from the adapter, not just from the rows on screen.
            sb.append(indent).append(id).append(": ").append(((ListView) v).getAdapter() == null ? 0 : ((ListView) v).getAdapter().getCount()).append(" rows\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Rows drawn inside a list are prefixed "  | ".
            for (int i = 0; i < g.getChildCount(); i++) describe(g.getChildAt(i), sb, v instanceof ListView ? indent + "  | " : indent);
        }
    }
}
