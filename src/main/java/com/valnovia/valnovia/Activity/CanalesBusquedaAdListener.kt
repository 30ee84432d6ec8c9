package com.valnovia.valnovia.Activity

import com.google.android.gms.ads.AdListener

/**
 * Banner listener for the search screen. It defers to AdListener everywhere except onAdOpened(), which does
 * nothing.
 */
class CanalesBusquedaAdListener : AdListener() {

    override fun onAdLoaded() {
        super.onAdLoaded()
    }

    override fun onAdFailedToLoad(i: Int) {
        super.onAdFailedToLoad(i)
    }

    override fun onAdClosed() {
        super.onAdClosed()
    }

    override fun onAdOpened() {

    }

    override fun onAdLeftApplication() {
        super.onAdLeftApplication()
    }
}
