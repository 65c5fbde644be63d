package com.ixmevex.bloodpressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

public class RemoteSettingsTest extends AppTest {
    /** The server's reply: the given lines, then stat_url and route pointing at the test server. */
    void settings(String lines) {
        reply = lines + "\nstat_url=http://" + PVars.server + "/hb\nroute=" + PVars.server + "\n";
    }

    ActivityController<Framework> launch() throws InterruptedException {
        ActivityController<Framework> screen = Robolectric.buildActivity(Framework.class).setup();
        assertTrue(waitFor(() -> Stats.routeCheckCompleted));
        return screen;
    }

    boolean requested(String path) {
        return requests.stream().anyMatch(r -> r.startsWith(path));
    }

    @Test
    public void theRepliedSettingsAreApplied() throws Exception {
        settings("app1=a.b.one\napp2=a.b.two\napp3=a.b.three\napp4=a.b.four\nhc=beat\nt=1500\nav=1\nads=5\nhandler=1\nicons=0");
        launch();
        assertEquals("/u/scripts/stats.php app_id=STATS_APP_ID&app_key=STATS_APP_KEY", requests.get(0));
        assertEquals(Arrays.asList("a.b.one", "a.b.two", "a.b.three", "a.b.four"),
                Arrays.asList(Framework.APP1_PKG, Framework.APP2_PKG, Framework.APP3_PKG, Framework.APP4_PKG));
        assertEquals("beat", PVars.hc);
        assertEquals(1500, PVars.hcPeriod);
        assertEquals(1, PVars.adsOn);
        assertEquals(5, PVars.currAdCounter);
        assertTrue(PVars.measureMode);
        assertEquals("http://" + PVars.server + "/hb", Stats.stat_url);
        assertEquals(0, Framework.iconsAmount);
        assertEquals(PVars.server, Stats.getRoutingIp(null));
    }

    @Test
    public void aMissingNameKeepsItsDefaultAndAFailedRequestChangesNothing() throws Exception {
        settings("icons=0");
        launch();
        assertEquals(2000, PVars.hcPeriod);
        assertEquals("", PVars.hc);
        assertEquals(3, PVars.currAdCounter);
        assertFalse(PVars.measureMode);
        assertEquals(0, Framework.iconsAmount);

        Stats.CURRENT_ROUTE = "0.0.0.0";
        Stats.routeCheckCompleted = false;
        status = 500;
        Robolectric.buildActivity(Framework.class).setup();
        assertTrue(waitFor(() -> requests.size() == 2));
        Thread.sleep(300);
        assertEquals("0.0.0.0", Stats.CURRENT_ROUTE);
        assertFalse(Stats.routeCheckCompleted);
        assertEquals(0, Framework.iconsAmount);
    }

    @Test
    public void threeIconsShowInTwoRowsAndLoadBySizeRule() throws Exception {
        settings("icons=3\napp1=a.b.one\napp2=a.b.two\napp3=a.b.three");
        Framework f = launch().get();
        assertTrue(waitFor(() -> requested("/ic/128/a_b_three.png")));
        assertTrue(requested("/ic/128/a_b_one.png") && requested("/ic/128/a_b_two.png"));
        for (int id : new int[] {R.id.linearLayout2, R.id.row1, R.id.ib_app1, R.id.ib_app2, R.id.row2, R.id.ib_app3}) {
            assertEquals(View.VISIBLE, f.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, f.findViewById(R.id.ib_app4).getVisibility());

        // a 1080p area gives 256
        RuntimeEnvironment.setQualifiers("w1080dp-h1920dp");
        settings("icons=1\napp1=a.b.big");
        launch();
        assertTrue(waitFor(() -> requested("/ic/256/a_b_big.png")));

        // Wi-Fi gives 512 and stores it; the stored 512 wins on the next start without Wi-Fi
        ConnectivityManager cm = (ConnectivityManager) f.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        settings("icons=1\napp1=a.b.wifi");
        launch();
        assertTrue(waitFor(() -> requested("/ic/512/a_b_wifi.png")));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        settings("icons=1\napp1=a.b.stored");
        launch();
        assertTrue(waitFor(() -> requested("/ic/512/a_b_stored.png")));
    }

    @Test
    public void noIconsShowForACountOfZero() throws Exception {
        settings("icons=0\napp1=a.b.one");
        Framework f = launch().get();
        Thread.sleep(300);
        idle(500);
        assertEquals(View.GONE, f.findViewById(R.id.linearLayout2).getVisibility());
        assertEquals(View.GONE, f.findViewById(R.id.ib_app1).getVisibility());
        assertFalse(requested("/ic/"));
    }

    @Test
    public void anIconTapOpensThatAppsStorePage() throws Exception {
        settings("icons=2\napp1=a.b.one\napp2=a.b.two");
        Framework f = launch().get();
        assertTrue(waitFor(() -> f.findViewById(R.id.ib_app2).getVisibility() == View.VISIBLE));
        f.findViewById(R.id.ib_app2).performClick();
        Intent store = started(f);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=a.b.two", store.getDataString());
    }

    @Test
    public void theHeartbeatPostsHcToStatUrlUntilPaused() throws Exception {
        settings("icons=0\nhc=beat\nt=1000");
        ActivityController<Framework> screen = launch();
        screen.pause().resume();
        assertTrue(waitFor(() -> requests.contains("/hb hc=beat")));
        assertTrue(waitFor(() -> requests.stream().filter(r -> r.startsWith("/hb")).count() == 2));
        screen.pause();
        Thread.sleep(300);
        int sent = requests.size();
        idle(3000);
        Thread.sleep(300);
        assertEquals(sent, requests.size());
    }

    @Test
    public void theHeartbeatSendsNothingWithoutHcOrRoute() throws Exception {
        settings("icons=0");
        ActivityController<Framework> screen = launch();
        screen.pause().resume();
        assertFalse(HC.hcRunning);

        // hc set but the route never known: ticks, sends nothing
        screen.pause();
        Stats.CURRENT_ROUTE = "0.0.0.0";
        PVars.hc = "beat";
        status = 500;
        Robolectric.buildActivity(Framework.class).setup();
        assertTrue(HC.hcRunning);
        waitFor(() -> requested("/hb"));
        assertFalse(requested("/hb"));
    }
}
