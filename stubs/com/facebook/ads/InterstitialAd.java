// Stand-in for Facebook's InterstitialAd, not rebuilt here: a loaded ad logs its placement when shown.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private final String placementId;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /**
     * Loaded at once here; Facebook's SDK loads asynchronously over the network.
     */
    public void loadAd() {
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        Log.d("InterstitialAd", "Facebook shows " + placementId);
    }

    public void destroy() {
        loaded = false;
    }
}
