// Stand-in for the AdMob SDK's MobileAds, which is not rebuilt here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing here, unlike AdMob, which initializes its SDK.
     */
    public static void initialize(Context context, String appId) {
    }
}
