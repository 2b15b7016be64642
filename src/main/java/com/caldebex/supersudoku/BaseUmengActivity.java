/*
 * Sets up analytics, the ad SDK and the background service when an activity is created, and offers
 * static helpers to load and show one interstitial ad. Static fields hold the most recently
 * created activity and one ad object per network, so loadInterstitialAd must run after some
 * subclass's onCreate and before showInterstitialAd. The network is chosen at load time and stored
 * in showFbAd, so a later show uses the network that was loaded even if Config.FBAdEnable changes
 * in between.
 */
package com.caldebex.supersudoku;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.umeng.analytics.game.UMGameAgent;

public class BaseUmengActivity extends Activity
{
	private static InterstitialAd mFBInterstitialAd;
	private static com.google.android.gms.ads.InterstitialAd mInterstitialAd;
	private static int showAdCount = 0;
	private static boolean showFbAd = false;
	private static Activity mInstance;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mInstance = this;
		UMGameAgent.init(this);
		
		// Must run before any ad load so FBAdEnable reflects the value MyService last persisted
		// rather than the compiled default.
		Config.init(this);
		
		MobileAds.initialize(this,Config.InitID);
		
		MyService.start(this, MyService.CMD_START);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		UMGameAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		UMGameAgent.onPause(this);
	}

	public static void loadInterstitialAd()
	{
		// Takes a snapshot of the flag, which showInterstitialAd reads later.
		showFbAd = Config.FBAdEnable;
		if(showFbAd)
		{
			if(mFBInterstitialAd != null)
			{
				// Releases the previous Facebook ad before it is replaced.
				mFBInterstitialAd.destroy();
			}
			mFBInterstitialAd = new  InterstitialAd(mInstance, Config.FBInterstitialID);
			mFBInterstitialAd.loadAd();
		}
		else {
            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(mInstance);
            mInterstitialAd.setAdUnitId(Config.InterstitialID);
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
	}

	public static void showInterstitialAd()
	{
		showAdCount++ ;
		Log.d("loadInterstitialAd", "count = " + showAdCount);
		// only every second call actually shows an ad
		if(showAdCount % 2 == 0)
		{
			// Running on the UI thread lets callers on any thread trigger the show.
			mInstance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(showFbAd)
					{

						if ( mFBInterstitialAd != null && mFBInterstitialAd.isAdLoaded() )
						{
							mFBInterstitialAd.show();
						}
					}
					else {
						if (mInterstitialAd != null && mInterstitialAd.isLoaded())
                    {
                        mInterstitialAd.show();
                    }
					}
				}
			});

		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the reference only if no newer activity has replaced it, so destroying an older
		// activity does not null out the current one.
		if(mInstance == this)
		{
			mInstance = null;
		}
	}
}
