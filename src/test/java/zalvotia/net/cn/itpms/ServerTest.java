/*
 * Checks what tapping a tyre on the main screen stores in shared preferences once the
 * "tpms.server" system property points the app at a local HTTP server. The first test starts a
 * VendorServer, taps two tyres and waits for the post flag, scan duration and no-signal time to be
 * stored. The second test aims at a port with nothing listening and checks that no thread dies and
 * no stored value changes. tearDown clears the property and stops any server, so each test starts
 * from the same state.
 */
package zalvotia.net.cn.itpms;

import zalvotia.net.cn.itpms.act.TpmsMainActivity;
import zalvotia.net.cn.itpms.utils.AppUtils;
import zalvotia.net.cn.itpms.utils.SPUtils;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import vendorserver.VendorServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    /**
     * The Robolectric application, whose shared preferences SPUtils reads and writes in both
     * tests.
     */
    private final Context c = RuntimeEnvironment.getApplication();
    private VendorServer server;

    @After
    public void tearDown() {
        System.clearProperty("tpms.server");
        if (server != null) server.stop();
    }

    /**
     * The property is set before the activity is built, so the work its setup starts sees this
     * base address.
     */
    private TpmsMainActivity main(String base) {
        System.setProperty("tpms.server", base);
        AppHost.grantPermissionsAndEnableBluetooth();
        AppHost.serveMainService();
        return Robolectric.buildActivity(TpmsMainActivity.class).setup().get();
    }

    /**
     * Polls up to 500 times at 20 ms, about 10 s, until the stored value equals want; none is the
     * default read for a missing key. The final assertEquals names the key when time runs out.
     */
    private void await(String key, Object want, Object none) throws InterruptedException {
        for (int i = 0; i < 500 && !want.equals(SPUtils.get(c, key, none)); i++) Thread.sleep(20);
        assertEquals(key, want, SPUtils.get(c, key, none));
    }

    /** Opening a screen posts once, fetches the scan duration once and the no-signal time each time. */
    @Test
    public void openingScreenStoresServerValues() throws Exception {
        server = new VendorServer(12000, 45000, "2.1", null);
        // start(0) lets the system pick a free port and returns it for the base address.
        String base = "http://127.0.0.1:" + server.start(0);
        TpmsMainActivity a = main(base);
        a.findViewById(R.id.tyre_left_front).performClick();
        await("IS_POST", true, false);
        await("SCAN_DURATION", 12000, -1);
        await("NO_SIGNAL_TIME", 45000, 0);
        assertEquals(AppUtils.getVersionName(a), server.getPosts().get(0).get("version"));

        // After the server changes both values, a second tap takes up only the new no-signal time:
        // the scan duration stays 12000 and there is still a single post.
        server.setScanDuration(5000);
        server.setNoSignalTime(30000);
        a.findViewById(R.id.tyre_right_rear).performClick();
        await("NO_SIGNAL_TIME", 30000, 0);
        assertEquals(12000, SPUtils.get(c, "SCAN_DURATION", -1));
        assertEquals(1, server.getPosts().size());
    }

    /** With the server down, opening a screen leaves the stored values as they were. */
    @Test
    public void serverDownChangesNothing() throws Exception {
        int port;
        // Binding port 0 and closing the socket yields a port that, very likely, nothing listens
        // on, so connections to it are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String base = "http://127.0.0.1:" + port;
        SPUtils.put(c, "NO_SIGNAL_TIME", 45000);
        TpmsMainActivity a = main(base);
        List<Throwable> thrown = new Vector<>();
        // Exceptions escaping any thread are collected in a Vector, because background threads may
        // add to it at the same time.
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        try {
            // Threads present before the click are snapshotted; each new thread is joined for up
            // to 10 s so the assertions run after the background work ends.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            a.findViewById(R.id.tyre_left_front).performClick();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(t)) t.join(10000);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        // Comparing the string form makes a failure print the exceptions themselves.
        assertEquals("[]", thrown.toString());
        assertEquals(false, SPUtils.get(c, "IS_POST", false));
        assertEquals(-1, SPUtils.get(c, "SCAN_DURATION", -1));
        assertEquals(45000, SPUtils.get(c, "NO_SIGNAL_TIME", 0));
    }
}
