// Stand-in for the Facebook Audience Network SDK (an ad service, not served here): loading always
// reports "no ad" through the listener's onError, so no ad is ever shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    public InterstitialLoadAdConfig.Builder buildLoadAdConfig() {
        return new InterstitialLoadAdConfig.Builder();
    }

    /**
     * Reports an error at once, inside this call, while the real SDK loads over the network and
     * calls back later.
     */
    public void loadAd(InterstitialLoadAdConfig config) {
        if (config.listener != null) {
            config.listener.onError(this, new AdError());
        }
    }

    /**
     * Always false: nothing is shown.
     */
    public boolean show() {
        return false;
    }

    public void destroy() {
    }

    public static class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }

        public static class Builder {
            private InterstitialAdListener listener;

            public Builder withAdListener(InterstitialAdListener listener) {
                this.listener = listener;
                return this;
            }

            public InterstitialLoadAdConfig build() {
                return new InterstitialLoadAdConfig(listener);
            }
        }
    }
}
