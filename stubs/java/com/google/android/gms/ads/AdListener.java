// Stand-in for Google Mobile Ads (an ad service that can't be had here): only the members that
// the app calls. The ad stand-ins tell their listener what a real ad would.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
