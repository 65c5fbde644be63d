/*
 * Holds the shared Sound that MainActivity creates when null and then reuses across its restarts.
 */
package com.ixmevex.bloodpressure;

public class SoundList {
    public static Sound soundm;
}
