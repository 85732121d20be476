// Stand-in for the Facebook Audience Network SDK (an ad service, not served here): no ad is ever loaded or shown.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Empty here, unlike the real SDK initializer.
     */
    public static void initialize(Context context) {
    }
}
