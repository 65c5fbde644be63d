package com.ixmevex.bloodpressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartScreenTest extends AppTest {
    @Test
    public void startAndShareButtonsReplaceTheSpinnerAfterFiveSeconds() throws Exception {
        Framework f = Robolectric.buildActivity(Framework.class).setup().get();
        assertEquals(View.VISIBLE, f.findViewById(R.id.progressBar2).getVisibility());
        assertEquals(View.GONE, f.findViewById(R.id.btn_start).getVisibility());
        Thread.sleep(3000);
        idle(100);
        assertEquals(View.GONE, f.findViewById(R.id.btn_start).getVisibility());
        assertTrue(waitFor(() -> f.findViewById(R.id.btn_start).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, f.findViewById(R.id.btn_share).getVisibility());
        assertEquals(View.GONE, f.findViewById(R.id.progressBar2).getVisibility());
        assertEquals(View.GONE, f.findViewById(R.id.textView).getVisibility());
    }

    @Test
    public void shareSendsTheShareTextWithTheAppsStoreUrl() {
        Framework f = Robolectric.buildActivity(Framework.class).setup().get();
        f.findViewById(R.id.btn_share).performClick();
        Intent share = started(f);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(f.getString(R.string.share_text)
                + " https://play.google.com/store/apps/details?id=com.ixmevex.bloodpressure",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void startResetsTheValuesShowsAnAdAndOpensTheChoice() {
        PVars.adsOn = 1;
        PVars.pulse = 70;
        Framework f = Robolectric.buildActivity(Framework.class).setup().get();
        f.findViewById(R.id.btn_start).performClick();
        assertEquals(GActivity.class.getName(), started(f).getComponent().getClassName());
        assertEquals(0, PVars.pulse);
        assertTrue(PVars.ad_showed);
        // the choice screen skips its own ad check once after the start button
        open(GActivity.class, new Intent());
        assertTrue(PVars.ad_showed);
        assertFalse(PVars.lastFramework);
    }

    @Test
    public void eachChoiceSetsUAndOpensTheMeasuringScreen() {
        GActivity g = open(GActivity.class, new Intent());
        choose(g, 2);
        assertEquals(1, PVars.gender);
        assertEquals(MainActivity.class.getName(), started(g).getComponent().getClassName());
        choose(g, 1);
        assertEquals(0, PVars.gender);
        assertEquals(MainActivity.class.getName(), started(g).getComponent().getClassName());
    }

    @Test
    public void interstitialShowsOnceThenAfterACountedDownSkip() {
        PVars.adsOn = 1;
        Robolectric.buildActivity(Framework.class).setup();
        open(GActivity.class, new Intent());
        assertTrue("first screen shows the ad", PVars.ad_showed);
        assertTrue("closing it loads the next", InterstitialHandler.mInterstitialAd.isLoaded());
        open(GActivity.class, new Intent());
        assertFalse(PVars.ad_showed);
        int skip = PVars.counterHolder;
        assertTrue(skip >= 0 && skip < PVars.currAdCounter);
        for (int i = skip; i > 0; i--) {
            open(MainActivity.class, new Intent());
            assertFalse(PVars.ad_showed);
            assertEquals(i - 1, PVars.counterHolder);
        }
        open(MainActivity.class, new Intent());
        assertTrue(PVars.ad_showed);
    }
}
