// Stand-in for the ad service's AdListener (not the real SDK): the two events that GAdv listens to.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdClosed() {}
}
