/*
 * Handles state changes by restarting itself. Saving a time, toggling sound and finishing a
 * measurement each call finish and then startActivity with the same intent, and onCreate rebuilds
 * the view from PVars and the S_SAVED preferences. In measuring mode a touch listener drives
 * runnableLight through a static Handler, stepping a line image until it reaches ymax. The
 * position fields are static, so they carry across those restarts. When ads are on, onCreate also
 * counts screen opens to space out interstitials. make_star and make_star2 gate rating on the
 * OPENTIMES value in the RATE preferences.
 */
package com.ixmevex.bloodpressure;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Main screen. With PVars.measureMode set it shows the press-and-hold measuring view. Otherwise it
 * shows the last saved time and a save button.
 */
public class MainActivity extends AppCompatActivity {

    private Context ctx;
    /**
     * Shared by every instance and kept across restarts, so onCreate clears runned for the next
     * press to take fresh positions.
     */
    private static int  oldy, ynow, ymax, ystart;
    private static boolean runned;
    private Typeface fontface;
    /**
     * One Handler for all instances. runnableLight reposts itself on it every 20 ms.
     */
    private final static Handler handlrunning = new Handler();
    private ImageView pic, line;
    private Vibrator vibrator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main);

        ctx = this;

        // Ad setup runs only when PVars.adsOn is exactly 1.
        if (PVars.adsOn == 1) {
            MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            try {
                // While an ad is loaded, the open after a shown ad only clears ad_showed and sets
                // counterHolder to a random 0 to currAdCounter-1. Each later open then counts it
                // down and shows at 0. With currAdCounter 3 and a draw of 2, the opens go show,
                // reset, 2 to 1, 1 to 0, show, so shows fall two to four opens apart. A true
                // lastFramework skips one check.
                if (!PVars.lastFramework && PVars.currAdCounter>0) {
                    if (InterstitialHandler.mInterstitialAd.isLoaded()) {
                        if (!PVars.ad_showed) {
                            if (PVars.counterHolder == 0) {
                                InterstitialHandler.mInterstitialAd.show();
                                PVars.ad_showed = true;
                            } else {
                                PVars.counterHolder--;
                            }
                        } else {
                            PVars.ad_showed = false;
                            PVars.counterHolder = (int) (Math.random() * PVars.currAdCounter);
                        }
                    } else {
                        InterstitialHandler.requestNewInterstitial();
                    }
                }
                // Cleared after the check, so only the one open after a true lastFramework is
                // skipped. An exception above skips this reset.
                PVars.lastFramework = false;
            } catch (Exception e) {
                // Any exception thrown above leads to constructing a new InterstitialHandler for
                // this activity. A second failure is ignored.
                try {
                    new InterstitialHandler(MainActivity.this);
                } catch (Exception e1) {
                }
            }
        }
        // Cleared on every create, so the first press in this instance records fresh ystart and
        // ymax.
        runned = false;
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        pic = findViewById(R.id.imageView);
        line = findViewById(R.id.imageView12);
        ImageView soundOn = findViewById(R.id.soundOn);
        // The icon shows melodyOff as it was at creation. playSoundOnOff restarts the activity to
        // refresh it.
        if (PVars.melodyOff) {
            soundOn.setImageResource(R.drawable.sstop);
        } else {
            soundOn.setImageResource(R.drawable.splay);
        }
        TextView pul = findViewById(R.id.pul);
        TextView dia = findViewById(R.id.dia);
        TextView sys = findViewById(R.id.sys);
        // Saved times are kept per PVars.gender: key s_saved_m when gender is 0, s_saved_f otherwise.
        // btn_save_c writes the same keys.
        SharedPreferences prefs = getSharedPreferences("S_SAVED", Context.MODE_PRIVATE);
        String last_time = "";
        if (PVars.gender == 0) {
            // Falls back to the app_no_last_time string when nothing is saved for this gender. The
            // else branch below compares against that string to tell the two cases apart.
            last_time = prefs.getString("s_saved_m", getResources().getString(R.string.app_no_last_time));
        } else {
            last_time = prefs.getString("s_saved_f", getResources().getString(R.string.app_no_last_time));
        }
        TextView lastMeasuredTime = findViewById(R.id.textView4);
        TextView bpi = findViewById(R.id.textView5);

        if (PVars.measureMode) {
            pic.setOnTouchListener(printListener);
            Button save = findViewById(R.id.btn_save);
            TextView normalRange = findViewById(R.id.textView3);
            ImageView thermometer = findViewById(R.id.imageView1);
            RelativeLayout rlbp = findViewById(R.id.rlbp);
            lastMeasuredTime.setVisibility(View.GONE);
            bpi.setVisibility(View.GONE);
            save.setVisibility(View.GONE);
            pic.setVisibility(View.VISIBLE);
            line.setVisibility(View.INVISIBLE);
            normalRange.setVisibility(View.VISIBLE);
            thermometer.setVisibility(View.VISIBLE);
            rlbp.setVisibility(View.VISIBLE);

            // Each typeface step has its own try. A failed font load leaves fontface null, and the
            // numbers are still set below.
            try {
                fontface = Typeface.createFromAsset(getAssets(), "fonts/digit.ttf");
            } catch (Exception e) {}
            try { sys.setTypeface(fontface); } catch (Exception e) {}
            try { dia.setTypeface(fontface); } catch (Exception e) {}
            try { pul.setTypeface(fontface); } catch (Exception e) {}

            pul.setText(PVars.pulse + " ");
            dia.setText(PVars.diastolic + " ");
            sys.setText(PVars.systolic + " ");
        } else {
            try {
                if (last_time.equals(getResources().getString(R.string.app_no_last_time))) {
                    lastMeasuredTime.setText(last_time);
                } else {
                    // A value saved by btn_save_c splits on spaces into date, time and AM/PM
                    // marker. The date goes on the first line and the other two go on the second.
                    // A value with fewer than three parts throws, and the catch then shows it
                    // unsplit.
                    String[] str = last_time.split(" ");
                    String last_time_n = str[0] + "\n" + str[1] + " " + str[2];
                    lastMeasuredTime.setText(last_time_n);
                }
            } catch (Exception e0) {
                try {
                    lastMeasuredTime.setText(last_time);
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Moves the line down one pixel every 20 ms while the finger is held, so a 200 px travel takes
     * about 4 s. At ymax it ends the run and restarts the activity.
     */
    private final Runnable runnableLight = new Runnable() {
        @Override
        public void run() {
            ynow++;
            if (ynow >= ymax) {
                // Vibration and sound follow the same flag, and both act only while melodyOff is
                // false.
                if (!PVars.melodyOff) {
                    vibrator.vibrate(100);
                }
                try {
                    if (SoundList.soundm == null) {SoundList.soundm = new Sound(R.raw.sound, ctx);}
                    if (!PVars.melodyOff) {SoundList.soundm.stopPlaying();}
                } catch (Exception e) {}
                if (PVars.measureMode) {
                    // Math.random()*1000 rounds to 0..1000, and long division by 100 gives 0..10.
                    // So pulse falls in 68..78, diastolic in 69..79 and systolic in 123..133. For
                    // example 0.4567 gives 457, then 4, then pulse 72. The top value 10 needs a
                    // draw of at least 0.9995.
                    PVars.pulse = (int) (Math.round(Math.random() * 1000)/100) + 68;
                    PVars.diastolic = (int) (Math.round(Math.random() * 1000)/100) + 69;
                    PVars.systolic = (int) (Math.round(Math.random() * 1000)/100) + 123;
                }
                // Restarting with the same intent lets onCreate show the new numbers and reset the
                // line.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            } else {
                line.setY(ynow);
                handlrunning.postDelayed(this, 20);
            }
        }
    };

    /**
     * Stores the current time as text under the key chosen by PVars.gender, then restarts the activity
     * so the new value shows.
     */
    public void btn_save_c(View view) {
        Date date = new Date();
        // The pattern yields date, time and AM/PM marker separated by spaces, which onCreate
        // relies on when it splits the text.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyy hh:mm:ss aa");
        String formattedSaveDateTime = df.format(date);
        SharedPreferences prefs =  getSharedPreferences("S_SAVED", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        if (PVars.gender == 0) {
            editor =  prefs.edit().putString("s_saved_m", formattedSaveDateTime);
        } else {
            editor =  prefs.edit().putString("s_saved_f", formattedSaveDateTime);
        }
        // apply updates the in-memory preferences at once, so the restarted activity reads the new
        // value even before the disk write ends.
        editor.apply();
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    private View.OnTouchListener printListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Forwards the event to the view itself. Returning true keeps this listener receiving
            // the rest of the gesture, including ACTION_UP.
            view.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Releasing early, or a cancelled gesture, cancels the pending step and puts the line
                // back at ystart, so the next press starts the run over.
                handlrunning.removeCallbacks(runnableLight);
                pic.setImageResource(R.drawable.circle);
                line.setVisibility(View.INVISIBLE);
                line.setY(ystart);
                try {
                    if (SoundList.soundm == null) {SoundList.soundm = new Sound(R.raw.sound, ctx);}
                    if (!PVars.melodyOff) {SoundList.soundm.stopPlaying();}
                } catch (Exception e) {}
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pic.setImageResource(R.drawable.circleclicked);
                line.setVisibility(View.VISIBLE);
                ynow = line.getTop();
                // oldy is the top position at which the line's bottom meets the picture's bottom.
                // On a first press it becomes ymax, the stopping point for runnableLight.
                oldy = pic.getBottom() - line.getHeight();
                // Start and end positions are taken only on the first press after onCreate, before
                // a run has moved the line.
                if (!runned) {
                    ymax = oldy;
                    runned = true;
                    ystart = ynow;
                }
                // The first step runs after 1 ms. Sound and vibration start only while melodyOff
                // is false.
                handlrunning.postDelayed(runnableLight, 1);
                try {
                    if (SoundList.soundm == null) {SoundList.soundm = new Sound(R.raw.sound, ctx);}
                    if (!PVars.melodyOff) {SoundList.soundm.playNote();}
                } catch (Exception e) {}
                if (!PVars.melodyOff) {
                    vibrator.vibrate(100);
                }
            }
            return true;
        }
    };

    /**
     * Info dialog whose OK button only closes it. make_star and make_star2 show it once OPENTIMES
     * is 1.
     */
    public void alertF() {
        AlertDialog.Builder build = new AlertDialog.Builder(MainActivity.this);
        build.setTitle(getString(R.string.app_info1title));
        build.setMessage(getString(R.string.app_info3msg));
        build.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {}
        }).show();
    }

    public void playSoundOnOff(View view) {
        PVars.melodyOff = !PVars.melodyOff;
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * The first call with OPENTIMES not 1 stores 1 using commit, a synchronous write, before
     * showing LDialog, so later calls get alertF instead. The dialog gets a transparent window
     * background and ignores outside taps. Any exception is dropped.
     */
    public void make_star2(View view) {
        try {
            SharedPreferences prefs = ctx.getSharedPreferences("RATE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            int rate = prefs.getInt("OPENTIMES", 0);
            if (rate != 1) {
                editor.putInt("OPENTIMES", 1).commit();
                LDialog s = new LDialog(MainActivity.this, ctx);
                s.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                s.setCanceledOnTouchOutside(false);
                s.show();
            } else {
                alertF();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the store listing while OPENTIMES is not 1 but never writes the key itself. The launch
     * is skipped when no app resolves the intent.
     */
    public void make_star(View view) {
        try {
            SharedPreferences prefs = ctx.getSharedPreferences("RATE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            int rate = prefs.getInt("OPENTIMES", 0);
            if (rate != 1) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                if (i.resolveActivity(getPackageManager()) != null) {
                    startActivity(i);
                }
            } else {
                alertF();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including each self-restart.
        overridePendingTransition(R.anim.nothing, R.anim.nothing);
        try {
            // Runs only while PVars.hc is non-empty, paired with onPause. The hcRunning checks
            // keep start and stop from being called twice in a row.
            if (!PVars.hc.equals("")) {
                if (!HC.hcRunning) {
                    HC.startRunning();
                }
            }
        } catch (Exception e) {}
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (!PVars.hc.equals("")) {
                if (HC.hcRunning) {HC.stopRunning();}
            }
        } catch (Exception e) {}
    }
}
