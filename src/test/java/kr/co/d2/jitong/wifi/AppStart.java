package kr.co.d2.jitong.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import kr.co.d2.jitong.wifi.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in its host the way a user does: the launcher screen Intro with the back-end
 * stand-in running and a GPS fix (-Djitong.fix=lat,lon, default Myeongdong), then prints each
 * screen it reaches. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        // jitong.fix has the form "lat,lon", and both parts must parse as doubles.
        String[] fix = System.getProperty("jitong.fix", Host.LAT + "," + Host.LON).split(",");
        Host.device(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]));
        System.out.println("back-end stand-in at " + Host.server().baseUrl());

        ActivityController<Intro> intro = Robolectric.buildActivity(Intro.class).setup();
        // Lets the launcher screen run its first 600 ms before the first print.
        Host.idle(600);
        System.out.println(Host.describe(intro.get()));
        // Waits up to 10 s for the launcher to start a screen or finish.
        Host.idleUntil(() -> shadowOf(intro.get()).peekNextStartedActivity() != null || intro.get().isFinishing(), 10000);
        // peek leaves the started Intent in place, unlike getNextStartedActivity.
        Intent next = shadowOf(intro.get()).peekNextStartedActivity();
        System.out.println(Host.describe(intro.get()));
        android.content.Context app = intro.get().getApplicationContext();
        System.out.println("database version " + kr.co.d2.jitong.wifi.util.SP.getData(app, "DB_VERSION", 0)
                + ", app language " + kr.co.d2.jitong.wifi.util.SP.getData(app, "app_language", "")
                + ", server log " + Host.server().userLogs);
        if (next == null) return;
        System.out.println("-> " + next.getComponent().getShortClassName());
        // Built with the launcher's Intent, so MapActivity sees the extras it was sent.
        Activity map = Robolectric.buildActivity(MapActivity.class, next).setup().get();
        Host.idle(4000);
        System.out.println(Host.describe(map));
    }
}
