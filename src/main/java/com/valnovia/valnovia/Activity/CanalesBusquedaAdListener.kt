package com.valnovia.valnovia.Activity

import com.google.android.gms.ads.AdListener

/**
 * Banner listener for the search screen. It defers to AdListener everywhere except c(), which does
 * nothing.
 */
class CanalesBusquedaAdListener : AdListener() {

    override fun a() {
        super.a()
    }

    override fun onAdFailedToLoad(i: Int) {
        super.onAdFailedToLoad(i)
    }

    override fun b() {
        super.b()
    }

    override fun c() {

    }

    override fun d() {
        super.d()
    }
}
