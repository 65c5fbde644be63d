package com.ixmevex.bloodpressure;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * Fetches the app's settings from the stats server and applies them. The route and the icon
 * count are set last, so the icon poll never sees a count before the package names.
 */
public class Stats {
    public static String CURRENT_ROUTE = "0.0.0.0";
    public static boolean routeCheckCompleted;
    public static String stat_url;

    /**
     * Polled on the main thread, so it only reads the route that ex has set.
     */
    public static String getRoutingIp(Context ctx) {
        return CURRENT_ROUTE;
    }

    /**
     * Posts app_id and app_key on a thread of its own and applies the name=value lines of the
     * reply. A name the reply lacks keeps its value; a failed request changes nothing.
     */
    public static void ex(Context ctx, final String appId, final String appKey) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL("http://" + PVars.server + "/u/scripts/stats.php");
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(URLEncoder.encode("app_id", "UTF-8") + "=" + URLEncoder.encode(appId, "UTF-8") + "&" +
                            URLEncoder.encode("app_key", "UTF-8") + "=" + URLEncoder.encode(appKey, "UTF-8"));
                    writer.flush();
                    writer.close();
                    os.close();
                    Properties p = new Properties();
                    p.load(new InputStreamReader(conn.getInputStream(), "UTF-8"));

                    Framework.APP1_PKG = p.getProperty("app1", Framework.APP1_PKG);
                    Framework.APP2_PKG = p.getProperty("app2", Framework.APP2_PKG);
                    Framework.APP3_PKG = p.getProperty("app3", Framework.APP3_PKG);
                    Framework.APP4_PKG = p.getProperty("app4", Framework.APP4_PKG);
                    PVars.hc = p.getProperty("hc", PVars.hc);
                    PVars.hcPeriod = Integer.parseInt(p.getProperty("t", "" + PVars.hcPeriod));
                    PVars.adsOn = Integer.parseInt(p.getProperty("av", "" + PVars.adsOn));
                    PVars.currAdCounter = Integer.parseInt(p.getProperty("ads", "" + PVars.currAdCounter));
                    PVars.measureMode = p.getProperty("handler", PVars.measureMode ? "1" : "0").equals("1");
                    stat_url = p.getProperty("stat_url", stat_url);
                    Framework.iconsAmount = Integer.parseInt(p.getProperty("icons", "" + Framework.iconsAmount));
                    CURRENT_ROUTE = p.getProperty("route", CURRENT_ROUTE);
                    routeCheckCompleted = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
