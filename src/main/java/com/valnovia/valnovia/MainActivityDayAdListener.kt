/*
 * Ad listener that writes to the AppPreferences held in ref. It sets cargaPublicidad to 1 when an
 * ad loads or closes, and saves the day of the month when one opens. Each callback casts
 * ref.element to AppPreferences, so it must hold one.
 */
package com.valnovia.valnovia

import com.google.android.gms.ads.AdListener
import com.valnovia.valnovia.Utilidades.AppPreferences
import java.util.Calendar
import kotlin.jvm.internal.Ref

class MainActivityDayAdListener (private val ref: Ref.ObjectRef<*>) : AdListener() {

    override fun onAdLoaded() {
        super.onAdLoaded()
        (ref.element as AppPreferences).cargaPublicidad = 1
    }

    override fun onAdFailedToLoad(i: Int) {
        super.onAdFailedToLoad(i)
    }

    override fun onAdClosed() {
        super.onAdClosed()
        (ref.element as AppPreferences).cargaPublicidad = 1
    }

    override fun onAdOpened() {

        try {
            // Saves today's day of the month (1–31). Any exception is swallowed, so onAdOpened() never
            // throws.
            val c = Calendar.getInstance()
            val dayOfMonth = c.get(Calendar.DAY_OF_MONTH)
            (ref.element as AppPreferences).setDia(dayOfMonth)

        } catch (e: Exception) {
        }

    }

    override fun onAdLeftApplication() {
        super.onAdLeftApplication()
    }
}
