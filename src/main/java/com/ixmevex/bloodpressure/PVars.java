package com.ixmevex.bloodpressure;

/**
 * Static state shared by the activity and the dialog; it resets to these values when the process
 * restarts.
 */
public class PVars {
	public static int t = 2000;
	public static int u;
	public static boolean handler;
	public static int svalue, svalue1, svalue2;
	public static boolean melodyOnOff;
	public static final String RATEIT = "RATE";
    public static final String OPENTIMES = "OPENTIMES";
    public static String hc = "";
    public static int av;
    public static boolean ad_showed = false;
    public static int currAdCounter = 3;
    public static int counterHolder;
    public static boolean notInitilized;
    public static boolean lastFramework;
    /** Host of the stats and review server. */
    public static String server = "203.0.113.10";
}
