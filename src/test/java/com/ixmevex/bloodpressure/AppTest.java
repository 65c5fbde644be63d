package com.ixmevex.bloodpressure;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The app's state as a new process has it, a loopback server that records each request as
 * "path body" and answers {@link #reply} with {@link #status}, and ways to let time pass.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    HttpServer server;
    final List<String> requests = new CopyOnWriteArrayList<>();
    volatile String reply = "";
    volatile int status = 200;

    @Before
    public void newProcess() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            requests.add(ex.getRequestURI().getPath() + " " + new String(ex.getRequestBody().readAllBytes(), UTF_8));
            byte[] body = reply.getBytes(UTF_8);
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        PVars.server = "127.0.0.1:" + server.getAddress().getPort();
        PVars.hcPeriod = 2000;
        PVars.gender = 0;
        PVars.measureMode = PVars.melodyOff = PVars.ad_showed = PVars.lastFramework = PVars.initialized = false;
        PVars.pulse = PVars.diastolic = PVars.systolic = PVars.adsOn = PVars.counterHolder = 0;
        PVars.hc = "";
        PVars.currAdCounter = 3;
        Framework.APP1_PKG = Framework.APP2_PKG = Framework.APP3_PKG = Framework.APP4_PKG = "";
        Framework.iconsAmount = -1;
        Stats.CURRENT_ROUTE = "0.0.0.0";
        Stats.routeCheckCompleted = false;
        Stats.stat_url = null;
        HC.lastTime = 0;
        LDialog.choosen = false;
        SoundList.soundm = null;
        // The host's media player needs the sound's length. A long one: Robolectric's replay of a
        // short looping sound floods the main looper after a few seconds of held press.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100000, 0));
    }

    @After
    public void stopServer() {
        if (HC.hcRunning) HC.stopRunning();
        server.stop(0);
    }

    /** Moves the main looper's clock on, in the 20 ms steps of the measuring line. */
    static void idle(long ms) {
        for (long t = 0; t < ms; t += 20) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets real and looper time pass, for the app's own threads, until done or 10 s. */
    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return done.getAsBoolean();
    }

    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Goes from the start screen through the choice (1 the first button, 2 the second) to the
     * measuring screen, as a user does, once the settings have come.
     */
    static MainActivity mainScreen(int choice) throws InterruptedException {
        Framework f = Robolectric.buildActivity(Framework.class).setup().get();
        waitFor(() -> Stats.routeCheckCompleted);
        f.findViewById(R.id.btn_start).performClick();
        GActivity g = open(GActivity.class, started(f));
        choose(g, choice);
        return open(MainActivity.class, started(g));
    }

    /** Taps a choice button of the choice screen (1 the first, 2 the second). */
    static void choose(GActivity g, int choice) {
        ((ViewGroup) ((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(choice).performClick();
    }

    /** Opens the screen that an activity started, as Android would. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
