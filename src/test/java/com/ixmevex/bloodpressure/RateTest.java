package com.ixmevex.bloodpressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RateTest extends AppTest {
    static final String MARKET = "market://details?id=com.ixmevex.bloodpressure";
    static final String REVIEW = "/u/scripts/send_review.php app_id=161&chosen_stars=";

    /** Installs a store app that opens market links. */
    static void storeInstalled(MainActivity m) {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Listing";
        shadowOf(m.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET)), store);
    }

    static LDialog rate(MainActivity m) {
        LDialog d = new LDialog(m, m);
        d.show();
        return d;
    }

    static int visibility(Dialog d, int id) {
        return d.findViewById(id).getVisibility();
    }

    static int star(Dialog d, int id) {
        return shadowOf(((ImageView) d.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theRateControlShowsTheDialogOnceThenTheInfoAlert() throws Exception {
        MainActivity m = mainScreen(1);
        m.findViewById(R.id.btn_rate).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof LDialog && first.isShowing());
        assertEquals(1, m.getSharedPreferences("RATE", Context.MODE_PRIVATE).getInt("OPENTIMES", 0));
        first.dismiss();
        m.findViewById(R.id.btn_rate).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals(m.getString(R.string.app_info3msg), ((TextView) info.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void lowRatingsSendFeedbackAndLeaveOutABlankText() throws Exception {
        MainActivity m = mainScreen(1);
        LDialog d = rate(m);
        d.findViewById(R.id.star2).performClick();
        assertEquals(View.VISIBLE, visibility(d, R.id.edittext));
        assertEquals(View.VISIBLE, visibility(d, R.id.buttons_star1));
        assertEquals(View.GONE, visibility(d, R.id.buttons_star5));
        assertEquals(R.drawable.goodyellow, star(d, R.id.star2));
        assertEquals(R.drawable.goodgray, star(d, R.id.star3));
        ((EditText) d.findViewById(R.id.edittext)).setText("too slow");
        d.findViewById(R.id.btn_send_msg).performClick();
        assertFalse(d.isShowing());
        assertTrue(waitFor(() -> requests.contains(REVIEW + "2&msg=too+slow")));

        LDialog.choosen = false;
        d = rate(m);
        d.findViewById(R.id.star1).performClick();
        ((EditText) d.findViewById(R.id.edittext)).setText("   ");
        d.findViewById(R.id.btn_send_msg).performClick();
        assertTrue(waitFor(() -> requests.contains(REVIEW + "1")));
    }

    @Test
    public void highRatingsPostTheRatingAndOpenTheStoreOnce() throws Exception {
        MainActivity m = mainScreen(1);
        storeInstalled(m);
        LDialog d = rate(m);
        d.findViewById(R.id.star4).performClick();
        assertEquals(View.VISIBLE, visibility(d, R.id.buttons_star5));
        assertEquals(View.GONE, visibility(d, R.id.buttons_star1));
        assertEquals(View.GONE, visibility(d, R.id.edittext));
        d.findViewById(R.id.star1).performClick();
        assertEquals(R.drawable.goodyellow, star(d, R.id.star4));
        assertEquals(View.GONE, visibility(d, R.id.buttons_star1));
        d.findViewById(R.id.btn_send_msg1).performClick();
        assertFalse(d.isShowing());
        assertEquals(MARKET, started(m).getDataString());
        assertTrue(waitFor(() -> requests.contains(REVIEW + "4")));
    }

    @Test
    public void eachNoButtonClosesTheDialogAndSendsNothing() throws Exception {
        MainActivity m = mainScreen(1);
        LDialog d = rate(m);
        d.findViewById(R.id.star1).performClick();
        d.findViewById(R.id.btn_no_send_msg).performClick();
        assertFalse(d.isShowing());
        LDialog.choosen = false;
        d = rate(m);
        d.findViewById(R.id.star5).performClick();
        d.findViewById(R.id.btn_no_send_msg1).performClick();
        assertFalse(d.isShowing());
        Thread.sleep(300);
        assertTrue(requests.stream().noneMatch(r -> r.startsWith("/u/scripts/send_review.php")));
    }

    @Test
    public void theStoreControlOpensTheListingUntilRated() throws Exception {
        MainActivity m = mainScreen(1);
        storeInstalled(m);
        m.findViewById(R.id.btn_store).performClick();
        assertEquals(MARKET, started(m).getDataString());
        m.findViewById(R.id.btn_rate).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        m.findViewById(R.id.btn_store).performClick();
        assertNull(started(m));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
