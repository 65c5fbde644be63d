/*
 * Holds app-wide mutable settings and measurement values as static fields, read and written
 * directly by MainActivity and read by LDialog.
 */
package com.ixmevex.bloodpressure;

public class PVars {
	public static int hcPeriod = 2000;
	public static int gender;
	public static boolean measureMode;
	public static int pulse, diastolic, systolic;
	public static boolean melodyOff;
	/**
	 * These are the same strings as the preferences file and key that MainActivity spells out
	 * literally.
	 */
	public static final String RATEIT = "RATE";
    public static final String OPENTIMES = "OPENTIMES";
    public static String hc = "";
    public static int adsOn;
    public static boolean ad_showed = false;
    public static int currAdCounter = 3;
    public static int counterHolder;
    public static boolean initialized;
    public static boolean lastFramework;
    /** Host of the stats and review server. */
    public static String server = "203.0.113.10";
}
