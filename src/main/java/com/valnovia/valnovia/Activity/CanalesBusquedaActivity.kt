/*
 * Shows the channels matching a search text passed in the "Busqueda" extra. onCreate reads the
 * text, sets up ads, themes the list and calls loadChannels, which POSTs the URL-encoded text
 * through a TokenRequest and fills lstcanales with a ChannelAdapter. A failed request is reissued
 * by loadChannels itself until three errors in a row, counted in errorCount, which any success
 * resets. For non-premium users onCreate also loads an interstitial and starts a timer that checks
 * every second on the UI thread whether it is loaded, then shows it and cancels the timer.
 */
package com.valnovia.valnovia.Activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.valnovia.valnovia.Utilidades.ApiUrls
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.Utilidades.AppUtils
import com.valnovia.valnovia.adapter.ChannelAdapter
import com.valnovia.valnovia.model.Channel
import com.tvparatodos.tvparatodos.R
import kotlinx.android.synthetic.main.activity_canalesbusqueda.*
import org.json.JSONObject
import java.net.URLEncoder
import java.util.Timer
import java.util.TimerTask

class CanalesBusquedaActivity : AppCompatActivity() {

    private lateinit var interstitialAd: InterstitialAd
    private lateinit var timer: Timer

    /**
     * Consecutive failed searches; reset to 0 on success and after the third failure, so each run
     * of retries starts from zero.
     */
    var errorCount: Int = 0
    /**
     * Last parsed search result, replaced on each successful response; it starts empty until the
     * first one arrives.
     */
    var channels: ArrayList<Channel>? = ArrayList()
    /**
     * Stays empty unless the launching intent carried extras; loadChannels searches with whatever
     * it holds.
     */
    private var searchQuery : String = ""

    @SuppressLint("ResourceType")
    private fun applyListBackground() {

        val prefs = AppPreferences(applicationContext)
        val isDark = prefs.esDark

        // esDark picks between two colour resources read as strings and parsed by
        // Color.parseColor, which is why the ResourceType lint check is suppressed.
        if (isDark) {

            lstcanales.setBackgroundColor(
                Color.parseColor(getString(R.color.fondonegro))
            )

        } else {

            lstcanales.setBackgroundColor(
                Color.parseColor(getString(R.color.blanco))
            )
        }
    }

    private fun createInterstitialAd(): InterstitialAd {

        return InterstitialAd(this).apply {

            adUnitId = AppPreferences(applicationContext).itrBloqueoCategorias
            adListener = CanalesBusquedaBlankAdListener()
        }
    }

    // Shows the interstitial once it is ready and stops polling
    private fun showInterstitialAd() {

        if (interstitialAd != null && interstitialAd.isLoaded) {

            interstitialAd.show()
            // Cancelling here ends the once-a-second checks started in onCreate, so the
            // interstitial is shown at most once per timer.
            timer.cancel()
        }
    }

    private fun loadChannels() {

        val prefs = AppPreferences(applicationContext)
        val requestQueue = Volley.newRequestQueue(this)
        val apiUrls = ApiUrls(applicationContext)
        var query = searchQuery

        try {

            // Spaces become "+", so "cine 24" is sent as "cine+24"; if encoding throws, the raw
            // text is sent instead.
            query = URLEncoder.encode(searchQuery,"utf-8")

        } catch (e : Exception) {


        }

        val url = apiUrls.searchChannelsUrl(prefs.usuarioId, query)

        // The loading view stays up until a response arrives or the third consecutive error hides
        // it.
        lytCargando.visibility = View.VISIBLE

        val responseListener = object : Response.Listener<JSONObject> {

            override fun onResponse(response: JSONObject) {

                // A success clears the error streak so later failures get a full three attempts.
                errorCount = 0
                channels = AppUtils.parseChannels(response.toString())

                val adapter = ChannelAdapter(this@CanalesBusquedaActivity, channels!!, false)

                lstcanales.adapter = adapter

                lytCargando.visibility = View.GONE
            }
        }

        val errorListener = object : Response.ErrorListener {

            override fun onErrorResponse(error: VolleyError?) {

                errorCount += 1

                // The first and second failures call loadChannels again with a new queue and the
                // same query; the third hides the loading view, shows a toast and resets the
                // count.
                if (errorCount >= 3) {

                    errorCount = 0

                    lytCargando.visibility = View.GONE

                    Toast.makeText(applicationContext, "Ocurrio un error al consultar los canales", Toast.LENGTH_SHORT).show()

                } else {

                    loadChannels()
                }
            }
        }

        val jsonRequest = TokenRequest(Request.Method.POST, url, null, responseListener, errorListener, applicationContext).apply {
            // 30-second timeout, one Volley retry per request, and backoff multiplier 1 so the
            // retry also waits 30 seconds.
            setRetryPolicy(DefaultRetryPolicy(30000, 1, 1f))
        }

        requestQueue.add(jsonRequest)
    }

    private fun requestInterstitialAd() {

        val adRequest = AdRequest.Builder().build()

        // Loading is asynchronous; the timer in onCreate polls isLoaded instead of waiting for a
        // callback.
        interstitialAd.loadAd(adRequest)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_canalesbusqueda)

        setSupportActionBar(toolbar as Toolbar)

        val prefs = AppPreferences(applicationContext)
        val bun = intent.extras

        if (bun != null) {

            // The cast requires the extra to be a String; the title shows the text before URL
            // encoding.
            searchQuery = bun.get("Busqueda") as String

            txtTituloBar.text = searchQuery
        }

        // Only an esPremium of 0 creates the interstitial and the timer; any other value leaves
        // both uninitialised.
        if(prefs.esPremium == 0) {

            interstitialAd = createInterstitialAd()

            requestInterstitialAd()

            timer = Timer()

            // The first check runs at once and then every 1000 ms; TimerTask runs off the main
            // thread, so the check is posted to the UI thread.
            timer.schedule(object : TimerTask() {

                override fun run() {

                    this@CanalesBusquedaActivity.runOnUiThread {

                        showInterstitialAd()
                    }
                }
            }, 0, 1000)
        }

        // The banner is created and loaded for every user, premium or not.
        val mBanner = AdView(this)

        mBanner.adSize = AdSize.BANNER
        mBanner.adUnitId = prefs.bannerSerie
        mBanner.adListener = CanalesBusquedaAdListener()

        mBanner.loadAd(AdRequest.Builder().build())

        lytBanner.addView(mBanner)

        applyListBackground()
        loadChannels()

        imgBack.setOnClickListener {

            finish()
        }
    }

    override fun onDestroy() {

        super.onDestroy()

        // Stops the interstitial polling of a screen that is gone; premium users have no timer.
        if (this::timer.isInitialized) {

            timer.cancel()
        }
    }
}
