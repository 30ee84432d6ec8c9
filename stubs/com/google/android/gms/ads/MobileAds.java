// Stand-in for the ad service's start-up (GAPS.md §3): there is no ad network to start.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
