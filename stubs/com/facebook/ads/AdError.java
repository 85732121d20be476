// Stand-in for the Facebook Audience Network SDK (an ad service, not served here): no ad is ever loaded or shown.
package com.facebook.ads;

public class AdError {
}
