// Stand-in for the ad service's banner size (GAPS.md §3).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();
}
