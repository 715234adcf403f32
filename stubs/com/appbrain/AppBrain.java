// Stand-in for the AppBrain ad SDK, not the SDK itself: it shows no interstitial, it only logs
// the calls the app makes so that they can be seen.
package com.appbrain;

import android.content.Context;
import android.util.Log;

public class AppBrain {
    private static final String TAG = "AppBrain";
    private static final Ads ADS = new Ads();

    public static void init(Context context) {
        Log.i(TAG, "init");
    }

    public static Ads getAds() {
        return ADS;
    }

    public static class Ads {
        /** Returns false: the stand-in has no ad to show. */
        public boolean showInterstitial(Context context) {
            Log.i(TAG, "showInterstitial");
            return false;
        }

        public boolean shouldShowInterstitial(Context context) {
            return false;
        }
    }
}
