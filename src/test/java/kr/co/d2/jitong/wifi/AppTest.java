package kr.co.d2.jitong.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import kr.co.d2.jitong.wifi.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts as a fresh app process on a device with a fix in Myeongdong. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void freshDevice() {
        app = Host.device(Host.LAT, Host.LON);
    }

    @After
    public void restoreServerData() throws Exception {
        // Undoes any Host.writeData made by the test, so later tests read the usual data.
        Host.restoreData();
    }

    /** The next screen the activity started, or null. */
    protected static Intent next(Activity a) {
        // Pops the Intent, so a second call returns the screen started after it, or null.
        return shadowOf(a).getNextStartedActivity();
    }

    protected static String nextClass(Activity a) {
        Intent i = next(a);
        return i == null || i.getComponent() == null ? null : i.getComponent().getShortClassName();
    }
}
