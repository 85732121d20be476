/*
 * Loads an Audience Network interstitial ad and shows it as soon as it arrives. showIt builds the
 * ad from the placement id in a string resource and attaches the listener from createAdListener.
 * That listener calls show on load and destroys the ad after it is dismissed or fails. The
 * activity's onCreate only initializes the SDK.
 */
package com.dradavia.monetize;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.dradavia.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class fb_intersitial extends Activity
{
    /**
     * Nothing is returned; the ad appears later, once loading finishes, so callers can invoke this
     * and carry on.
     */
    public static void showIt( Activity activity) {
        //load ad
        InterstitialAd interstitialAd = new InterstitialAd(activity, activity.getString(R.string.fb_intersitial));
        InterstitialAdListener adListener = createAdListener(interstitialAd);
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig().withAdListener(adListener).build();
        interstitialAd.loadAd(loadAdConfig);
    }

    /**
     * The listener captures the same ad object it controls, so each ad needs its own listener from
     * this method.
     */
    public static InterstitialAdListener createAdListener(InterstitialAd interstitialAd) {
        return new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("TAG", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd.destroy();

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                interstitialAd.destroy();

            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("TAG", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("TAG", "Interstitial ad impression logged!");
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AudienceNetworkAds.initialize(this);
    }
}
