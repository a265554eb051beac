// Stand-in for the ad service's listener (not rebuilt here): the app overrides a(), b() and
// onAdClosed(). The stand-in never calls them itself.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }

    public void b() {
    }

    public void onAdClosed() {
    }
}
