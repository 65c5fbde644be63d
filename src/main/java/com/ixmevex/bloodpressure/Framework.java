package com.ixmevex.bloodpressure;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Start screen with up to four pulsing app icons that open store pages, and start and share
 * buttons that appear 5 seconds after creation.
 */
public class Framework extends AppCompatActivity {

    public static String APP1_PKG ="";
    public static String APP2_PKG ="";
    public static String APP3_PKG ="";
    public static String APP4_PKG="";

    /**
     * -1 means the icon count is not known yet, so the icon poll keeps waiting. 0 means it stops
     * without loading any icons.
     */
    public static int iconsAmount=-1;

    private static String BASE_URL ;
    ImageButton ib_app1,ib_app2,ib_app3,ib_app4;
    Button btn_start,btn_share;
    private Context ctx;

    ProgressBar progress;
    TextView textLoading;

    private static final int RES_512 = 512;
    private static final int RES_256 = 256;
    private static final int RES_128 = 128;
    private static final String ICONS_PREFER = "ICONS_PREFER";
    private static final String ICON_SIZE = "ICON_SIZE";

    private boolean iconsLoaded=false;
    private static Handler handler ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_framework);
        // HC.startRunning posts to hcHandler from onResume, so the handler has to exist before
        // then. It is created on the main thread, so heartbeat ticks are scheduled there.
        HC.hcHandler=new Handler();        Stats.ex(this,"STATS_APP_ID","STATS_APP_KEY");
        init();
    }

    private void init() {

        // The sound is created once per process, the first time this screen starts. If it fails,
        // the failure is ignored and no sound is set.
        if(!PVars.initialized) {
            PVars.initialized=true;
            try {
                SoundList.soundm = new Sound(R.raw.sound, this);
            } catch (Exception e){}

        }

        ctx=this;
        ib_app1=findViewById(R.id.ib_app1);
        ib_app2=findViewById(R.id.ib_app2);
        ib_app3=findViewById(R.id.ib_app3);
        ib_app4=findViewById(R.id.ib_app4);
        handler=new Handler();
        // polls until the routing address and the icon count are known
        loadIconsRunnable = new Runnable() {
            @Override
            public void run() {
                String s=Stats.getRoutingIp(ctx);
                if(!s.equals("0.0.0.0") && iconsAmount!=-1) {
                    BASE_URL="http://"+s;

                    // With a count of 0, nothing is loaded and iconsLoaded stays false, so each
                    // onResume polls once more and stops.
                    if(iconsAmount>0 ){

                        loadIcons();
                    }

                } else {
                    handler.postDelayed(this, 100);
                }
            }
        };


        setImageButtonActions();

        // The pulse starts on the icons while they are still hidden, and it runs forever.
        buttonPulseStart();

        btn_start=findViewById(R.id.btn_start);
        btn_share=findViewById(R.id.btn_share);
        progress=findViewById(R.id.progressBar2);
        try {
            progress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);
        } catch (Exception e){}
        textLoading = findViewById(R.id.textView);
        setButtonActions();
        new InterstitialHandler(this);
        // Nothing calls notify on this monitor, so the wait is a fixed 5 s delay. After it, the
        // buttons are swapped in for the spinner on the UI thread.
        new Thread() {
            public void run() {
                try {
                    synchronized(this) {
                        wait(5000);
                        Framework.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_start.setVisibility(View.VISIBLE);
                                btn_share.setVisibility(View.VISIBLE);
                                progress.setVisibility(View.GONE);
                                textLoading.setVisibility(View.GONE);
                            }
                        });
                    }
                }
                catch(InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Pending polls are cleared first, so at most one poll is queued.
        stopHandler();

        try {
            if (handler != null) {
                if (!iconsLoaded) {
                    handler.postDelayed(loadIconsRunnable, 1);
                }
            }

        } catch (Exception e){}

        try {
            // The heartbeat runs only while PVars.hc is non-empty. Any exception here is ignored.
            if(!PVars.hc.equals("")) {
                if (!HC.hcRunning) {
                    HC.startRunning();
                }
            }
        }catch (Exception e){}
    }

    @Override
    public void onPause() {
        super.onPause();
        stopHandler();
        try {
            if(!PVars.hc.equals("")) {
                if (HC.hcRunning) {
                    HC.stopRunning();
                }
            }
        } catch (Exception e){}
    }

    @Override
    public void onStop() {
        super.onStop();
        stopHandler();
    }





    private void buttonPulseStart() {
        startPulse(ib_app1);
        startPulse(ib_app2);
        startPulse(ib_app3);
        startPulse(ib_app4);
    }

    /**
     * Scales from 1.0 to 0.95 over 850 ms and back again, repeating forever.
     */
    private void startPulse(ImageButton im){

        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(
                im,
                PropertyValuesHolder.ofFloat("scaleX", 0.95f),
                PropertyValuesHolder.ofFloat("scaleY", 0.95f));
        pulse.setDuration(850);
        pulse.setRepeatCount(ObjectAnimator.INFINITE);
        pulse.setRepeatMode(ObjectAnimator.REVERSE);
        pulse.start();
    }

    private void stopHandler() {
        try {
            if (handler != null) {
                handler.removeCallbacks(loadIconsRunnable);
            }
        }
        catch(Exception e){}
    }

    private void setImageButtonActions() {

        ib_app1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri= Uri.parse(generateStoreURL(APP1_PKG));
                Intent gotoStore = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(gotoStore);
            }
        });

        ib_app2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri= Uri.parse(generateStoreURL(APP2_PKG));
                Intent gotoStore = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(gotoStore);
            }
        });

        ib_app3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri= Uri.parse(generateStoreURL(APP3_PKG));
                Intent gotoStore = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(gotoStore);
            }
        });

        ib_app4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri= Uri.parse(generateStoreURL(APP4_PKG));
                Intent gotoStore = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(gotoStore);
            }
        });
    }

    private void setButtonActions() {

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + " " + generateStoreURL(getPackageName()));
                i.setType("text/plain");
                startActivity(i);
            }
        });

        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // counterHolder is zeroed just before the ad check. Here an ad shows whenever one
                // is loaded and the previous eligible click did not show one.
                PVars.counterHolder=0;
                PVars.pulse=0;
                PVars.diastolic=0;
                PVars.systolic=0;
                // Tells GActivity that this click already ran the ad check, so it skips its own
                // check once.
                PVars.lastFramework=true;
                Intent i= new Intent(Framework.this,GActivity.class );
                startActivity(i);
                if(PVars.adsOn==1) {
                    if (PVars.currAdCounter > 0) {
                        if (InterstitialHandler.mInterstitialAd.isLoaded()) {
                            if (!PVars.ad_showed) {
                                if (PVars.counterHolder == 0) {
                                    InterstitialHandler.mInterstitialAd.show();
                                    PVars.ad_showed = true;
                                } else
                                    PVars.counterHolder--;

                            } else {
                                PVars.ad_showed = false;
                                // The skip count is random in 0..currAdCounter-1. For example,
                                // currAdCounter 3 gives 0, 1 or 2.
                                PVars.counterHolder = (int) ((Math.random() * PVars.currAdCounter));
                            }
                        } else {
                            InterstitialHandler.requestNewInterstitial();
                        }
                    }
                }
            }
        });
    }

    private Runnable loadIconsRunnable;

    /**
     * Row 1 appears for counts 1 and up, and row 2 for 3 and up. Counts above 4 still show only
     * four icons.
     */
    private void loadIcons() {

        RelativeLayout rl=findViewById(R.id.linearLayout2);

        rl.setVisibility(View.VISIBLE);

        RelativeLayout row1=findViewById(R.id.row1);
        RelativeLayout row2=findViewById(R.id.row2);

        if(iconsAmount>=1)
        {
            row1.setVisibility(View.VISIBLE);

            if(iconsAmount>=1){ib_app1.setVisibility(View.VISIBLE);}
            if(iconsAmount>=2){ib_app2.setVisibility(View.VISIBLE);}

        }

        if(iconsAmount>=3){
            row2.setVisibility(View.VISIBLE);
            if(iconsAmount>=3){ib_app3.setVisibility(View.VISIBLE);}
            if(iconsAmount>=4){ib_app4.setVisibility(View.VISIBLE);}
        }



        final SharedPreferences prefs = ctx.getSharedPreferences(ICONS_PREFER, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();

        int res;

        res= prefs.getInt(ICON_SIZE,-1);


        // Wi-Fi, or an earlier stored 512, selects 512 px and stores it. After that, 512 is used
        // on every network. Other sizes are never stored.
        if(((ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()|| res==RES_512 ) {
            loadIconsRes(RES_512);
            if(res !=RES_512){
                editor.putInt(ICON_SIZE, RES_512).commit();
            }
        }

        else{
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            // 1920*1080 = 2073600. Area is compared, so orientation does not matter. For example,
            // 1280x720 = 921600 gives 128 px.
            if(width*height>=2073600){//resolution 1080p and higher(1080 width included)
                loadIconsRes(RES_256);
            }
            else
            {
                loadIconsRes(RES_128);
            }

        }

        // Marks the icons as loaded so onResume no longer restarts the poll.
        iconsLoaded=true;
        stopHandler();
    }

    private void loadIconsRes(int ext) {

        if(iconsAmount>=1){    Picasso.with(this).load(generateIconURL(APP1_PKG,ext)).into(ib_app1);}
        if(iconsAmount>=2){   Picasso.with(this).load(generateIconURL(APP2_PKG,ext)).into(ib_app2);}
        if(iconsAmount>=3){   Picasso.with(this).load(generateIconURL(APP3_PKG,ext)).into(ib_app3);}
        if(iconsAmount>=4){   Picasso.with(this).load(generateIconURL(APP4_PKG,ext)).into(ib_app4);}
    }

    /**
     * For example, package "a.b.c" at 256 gives BASE_URL + "/ic/256/a_b_c.png".
     */
    private String generateIconURL(String app_pkg,int resolution){
        return BASE_URL+"/ic/"+resolution+"/"+app_pkg.replace('.','_')+".png";
    }

    private String generateStoreURL(String pkg){
        return "https://play.google.com/store/apps/details?id="+pkg;
    }

}
