/*
 * Ad listener for the search screen's interstitial; its loaded, failed and opened callbacks do
 * nothing.
 */
package com.valnovia.valnovia.Activity

import com.google.android.gms.ads.AdListener

class CanalesBusquedaBlankAdListener : AdListener() {

    override fun onAdLoaded() {}

    override fun onAdFailedToLoad(i: Int) {

    }

    override fun onAdOpened() {}
}
