/*
 * Holds ad unit ids and the Facebook-ad flag as mutable static fields, which MyService overwrites
 * from remote config and the activity reads. init restores the persisted flag, and reset switches
 * to fallback ids.
 */
package com.caldebex.supersudoku;

import android.content.Context;

public class Config {
    public static String InitID = "YOUR_ADMOB_APP_ID";
    public static String BannerID = "YOUR_ADMOB_BANNER_ID";
    public static String InterstitialID = "YOUR_ADMOB_INTERSTITIAL_ID";
    public static String FBBannerID = "YOUR_FB_BANNER_ID";
    public static String FBInterstitialID = "YOUR_FB_INTERSTITIAL_ID";
    public static boolean FBAdEnable = true;

    /**
     * Fields parsed from the remote config; pkg also serves as the preference key recording that
     * this notification was posted.
     */
    public static class NotificationInfo
    {
        public String pkg;
        public String title;
        public String content;
    }

    public static void reset()
    {
        BannerID = "YOUR_ADMOB_FALLBACK_BANNER_ID";
        InterstitialID = "YOUR_ADMOB_FALLBACK_INTERSTITIAL_ID";
    }

	public static void init(Context con){
		// Defaults to true when MyService has not yet stored a value.
		FBAdEnable = con.getSharedPreferences("config",Context.MODE_PRIVATE).getBoolean("fb_enable", true);
	}
}
