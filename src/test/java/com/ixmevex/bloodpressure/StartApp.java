package com.ixmevex.bloodpressure;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as its launcher does, under Robolectric: `mvn -q test -Dtest=StartApp`, with
 * `-Dserver=HOST:PORT` (default 127.0.0.1:8080) pointing it at the server stand-in. Prints what the start screen
 * shows once its 5 s delay has passed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        PVars.server = System.getProperty("server", "127.0.0.1:8080");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ixmevex.bloodpressure");
        Framework screen = Robolectric.buildActivity(Framework.class, launch).setup().get();
        for (int i = 0; i < 60; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        print(screen.getWindow().getDecorView(), "");
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        if (v instanceof TextView) {
            System.out.println(indent + v.getClass().getSimpleName() + " " + name + ": " + ((TextView) v).getText());
        } else if (name.startsWith("ib_app") || name.startsWith("row") || name.startsWith("progress")) {
            System.out.println(indent + v.getClass().getSimpleName() + " " + name);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
        }
    }
}
