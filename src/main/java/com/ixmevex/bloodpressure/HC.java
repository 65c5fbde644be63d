package com.ixmevex.bloodpressure;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * While a screen is resumed, posts PVars.hc to Stats.stat_url every PVars.hcPeriod ms.
 */
public class HC {
    public static boolean hcRunning;
    public static Handler hcHandler;
    public static long lastTime; //in millis


    /**
     * The network call runs on a new thread because the main thread may not do network I/O. The
     * next tick is scheduled whether or not the send succeeds.
     */
    private static final Runnable runnableHc = new Runnable() {
        @Override
        public void run() {

            new Thread(new Runnable() {

                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    try {

                        // A tick sends nothing until the route is resolved, the route check is
                        // done and hc is non-empty. lastTime changes only when a send starts.
                        if (!Stats.CURRENT_ROUTE.equals("0.0.0.0") && Stats.routeCheckCompleted && !PVars.hc.equals("")) {

                            lastTime = System.currentTimeMillis();
                            URL url = new URL(Stats.stat_url);
                            conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestMethod("POST");
                            conn.setDoOutput(true);
                            conn.setDoInput(true);
                            OutputStream os = conn.getOutputStream();
                            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                            String post_data;

                            post_data = URLEncoder.encode("hc", "UTF-8") + "=" + URLEncoder.encode(PVars.hc, "UTF-8");

                            writer.write(post_data);
                            writer.flush();
                            writer.close();
                            os.close();
                            InputStream ins = conn.getInputStream();
                            InputStreamReader isr = new InputStreamReader(ins);
                            BufferedReader reader = new BufferedReader(isr);
                            // One response line is read to complete the request. Its content is
                            // discarded.
                            reader.readLine();
                        }
                    }catch(Exception e){e.printStackTrace();}
                    finally {if (conn != null) {conn.disconnect();}}


                }}).start();


            hcHandler.postDelayed(this, PVars.hcPeriod);
        }

    };

    public static void startRunning() {

        // Keeps the period across pause and resume. For example, with t=60000 and the last send
        // 20000 ms ago, the next tick comes in 40000 ms. If nothing was sent yet, lastTime is 0
        // and the tick runs at once.
        long t =System.currentTimeMillis()-lastTime;

        if(t>PVars.hcPeriod){
            hcHandler.post(runnableHc);
        }
        else {
            t =PVars.hcPeriod-t;
            hcHandler.postDelayed(runnableHc, t);
        }

            hcRunning = true;
    }

    public static void stopRunning() {

        // A send thread already started still finishes.
        hcHandler.removeCallbacks(runnableHc);
        hcRunning = false;
    }

}
