// Stand-in for Google Mobile Ads (an ad service that can't be had here): the one size the app asks
// for.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
