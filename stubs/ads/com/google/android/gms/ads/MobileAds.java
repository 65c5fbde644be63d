// Stand-in for the ad service's MobileAds (not served, and an ad service is not rebuilt here).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * The body is empty, so no ads setup happens and the app ID is ignored, unlike the library's
     * MobileAds, which starts its ads SDK.
     */
    public static void initialize(Context context, String appId) {
    }
}
