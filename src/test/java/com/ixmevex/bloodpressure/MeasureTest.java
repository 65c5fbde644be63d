package com.ixmevex.bloodpressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class MeasureTest extends AppTest {
    static void touch(MainActivity m, int action) {
        m.findViewById(R.id.imageView).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, 100, 0));
    }

    static boolean vibrating(MainActivity m) {
        return shadowOf((Vibrator) m.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    static String text(MainActivity m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    @Test
    public void holdingTheScannerToTheBottomShowsNewValues() throws Exception {
        reply = "handler=1";
        MainActivity m = mainScreen(1);
        View line = m.findViewById(R.id.imageView12);
        float top = line.getY();
        touch(m, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, line.getVisibility());
        assertTrue(SoundList.soundm.sound.isPlaying());
        idle(1000);
        assertTrue(line.getY() > top);
        for (int i = 0; i < 500 && !m.isFinishing(); i++) idle(20);
        assertTrue(m.isFinishing());
        assertTrue(vibrating(m));
        assertFalse(SoundList.soundm.sound.isPlaying());
        assertTrue(PVars.pulse >= 68 && PVars.pulse <= 78);
        assertTrue(PVars.diastolic >= 69 && PVars.diastolic <= 79);
        assertTrue(PVars.systolic >= 123 && PVars.systolic <= 133);
        MainActivity redrawn = open(MainActivity.class, started(m));
        assertEquals(PVars.pulse + " ", text(redrawn, R.id.pul));
        assertEquals(PVars.diastolic + " ", text(redrawn, R.id.dia));
        assertEquals(PVars.systolic + " ", text(redrawn, R.id.sys));
    }

    @Test
    public void anEarlyReleaseOrCancelledGestureStopsTheRun() throws Exception {
        reply = "handler=1";
        MainActivity m = mainScreen(1);
        View line = m.findViewById(R.id.imageView12);
        float top = line.getY();
        touch(m, MotionEvent.ACTION_DOWN);
        idle(1000);
        touch(m, MotionEvent.ACTION_UP);
        assertEquals(View.INVISIBLE, line.getVisibility());
        assertEquals(top, line.getY(), 0);
        assertFalse(SoundList.soundm.sound.isPlaying());
        idle(6000);
        assertFalse(m.isFinishing());
        assertEquals(0, PVars.pulse);

        touch(m, MotionEvent.ACTION_DOWN);
        idle(1000);
        touch(m, MotionEvent.ACTION_CANCEL);
        assertEquals(top, line.getY(), 0);
        idle(6000);
        assertFalse(m.isFinishing());
    }

    @Test
    public void saveStoresNowPerChoiceAndShowsItOnTwoLines() throws Exception {
        MainActivity m = mainScreen(1);
        String none = m.getString(R.string.app_no_last_time);
        assertEquals(none, text(m, R.id.textView4));
        m.findViewById(R.id.btn_save).performClick();
        String saved = m.getSharedPreferences("S_SAVED", Context.MODE_PRIVATE).getString("s_saved_m", "");
        assertTrue(saved, saved.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d [AP]M"));
        MainActivity redrawn = open(MainActivity.class, started(m));
        assertEquals(saved.replaceFirst(" ", "\n"), text(redrawn, R.id.textView4));

        PVars.gender = 1;
        assertEquals(none, text(open(MainActivity.class, new Intent()), R.id.textView4));
    }

    @Test
    public void theSoundIconMutesSoundAndVibration() throws Exception {
        reply = "handler=1";
        MainActivity m = mainScreen(1);
        m.findViewById(R.id.soundOn).performClick();
        assertTrue(PVars.melodyOff);
        MainActivity redrawn = open(MainActivity.class, started(m));
        ImageView icon = redrawn.findViewById(R.id.soundOn);
        assertEquals(R.drawable.sstop, shadowOf(icon.getDrawable()).getCreatedFromResId());
        touch(redrawn, MotionEvent.ACTION_DOWN);
        assertFalse(vibrating(redrawn));
        assertFalse(SoundList.soundm.sound.isPlaying());
    }
}
