package com.valnovia.valnovia

import com.google.android.gms.ads.AdListener
import com.valnovia.valnovia.Utilidades.AppPreferences
import kotlin.jvm.internal.Ref

/**
 * Only onAdLoaded() writes to preferences; it sets cargaPublicidad to 1. All other callbacks do nothing.
 */
class MainActivityAdListener (private val ref: Ref.ObjectRef<*>) : AdListener() {

    override fun onAdLoaded() {
        (ref.element as AppPreferences).cargaPublicidad = 1
    }

    override fun onAdFailedToLoad(i: Int) {}

    override fun onAdOpened() {}
}
