package com.ixmevex.bloodpressure;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

/**
 * Shows ads when enabled. Its two buttons set PVars.gender to 0 or 1 before opening MainActivity.
 */
public class GActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, otherwise Android throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_g);
        // Banner and interstitial run only when PVars.adsOn is 1.
        if(PVars.adsOn==1) {


            MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();

            mAdView.loadAd(adRequest);


            try {
                // The check is skipped when arriving from Framework's start button, which already
                // ran it. The flag is then cleared so later arrivals run the check.
                if (!PVars.lastFramework) {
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
                                PVars.counterHolder = (int) ((Math.random() * PVars.currAdCounter));
                            }
                        } else {
                            InterstitialHandler.requestNewInterstitial();
                        }
                    }
                }
                PVars.lastFramework=false;
            }
            catch (Exception e){
                // If the check fails, a fresh interstitial is built and starts loading.
                // lastFramework is left unchanged on this path.
                try {
                    new InterstitialHandler(this);
                }
                catch (Exception eee){}
            }
        }
    }

    public void nextpageM(View v)
    {
        PVars.gender=0;
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);

    }
    public void nextpageF(View v)
    {
        PVars.gender=1;
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);

    }


    /**
     * Same heartbeat start and stop as Framework, tied to this screen being resumed.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            if(!PVars.hc.equals("")) {
                if (!HC.hcRunning) {
                    HC.startRunning();
                }
            }
        }
        catch (Exception e){}
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            if(!PVars.hc.equals("")) {
                if (HC.hcRunning) {
                    HC.stopRunning();
                }
            }
        } catch (Exception e){}
    }
}
