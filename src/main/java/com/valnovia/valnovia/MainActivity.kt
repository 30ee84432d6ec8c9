/*
 * Drives the main screen: onCreate sets up the ads, the promo and the click handlers, then
 * loadCategories fetches categories and, only once they arrive, loadChannels fetches channels on
 * the same queue. openMenuRow is the single switch that fills either the blocking list or the
 * channel grid from the shared menu and channels lists and repaints the backgrounds. selectedRow
 * remembers the last list row so the dark mode toggle can redraw it. Either request failing just
 * hides lytCargando and leaves menu and channels as they were.
 */
package com.valnovia.valnovia

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.squareup.picasso.Picasso
import com.valnovia.valnovia.Activity.CanalesBusquedaActivity
import com.valnovia.valnovia.Activity.CategoryBlockAdapter
import com.valnovia.valnovia.Activity.ReproductorDefault
import com.valnovia.valnovia.Utilidades.ApiUrls
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.Utilidades.AppUtils
import com.valnovia.valnovia.adapter.GridChannelAdapter
import com.valnovia.valnovia.model.CategoryItem
import com.valnovia.valnovia.model.Channel
import com.tvparatodos.tvparatodos.R
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref

/**
 * The main screen: a menu of four settings rows and the server's categories, and the chosen
 * category's channels in a grid. Non-premium users also get an interstitial that is polled once a
 * second.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var interstitialAd: InterstitialAd
    private lateinit var timer: Timer
    /**
     * A Ref holder lets the ad listeners share the same preferences reference as this activity;
     * element stays null until onCreate assigns it, so nothing may read it earlier.
     */
    private val prefs = Ref.ObjectRef<AppPreferences>()

    /** The menu rows: 0 block categories, 1 dark mode, 2 default player, 3 favourites, then the categories. */
    var menu: ArrayList<CategoryItem> = ArrayList()
    var channels: ArrayList<Channel> = ArrayList()
    /**
     * Holds only rows that fill the grid or block list; rows 1 and 2 return before assigning it,
     * so the dark mode toggle can reopen the last real view.
     */
    private var selectedRow = 3

    // Shows the interstitial once it is ready and stops polling
    private fun showInterstitialAd() {

        if (interstitialAd.isLoaded) {

            interstitialAd.show()
            // Cancelling after the first show means the interstitial appears at most once for this
            // screen.
            timer.cancel()
        }
    }

    private fun loadCategories() {

        val requestQueue = Volley.newRequestQueue(this)
        val url = ApiUrls(applicationContext).getCategoriesUrl(prefs.element.usuarioId)

        findViewById<View>(R.id.lytCargando).visibility = View.VISIBLE

        // POST with no body; the user id goes in the URL instead.
        requestQueue.add(JsonObjectRequest(Request.Method.POST, url, null, Response.Listener<JSONObject> { response ->

            menu = arrayListOf(CategoryItem(0, "Bloquear categorías", false), CategoryItem(0, "Modo oscuro", false),
                CategoryItem(0, "Reproductor predeterminado", false), CategoryItem(0, "Favoritos", false))
            // The four fixed rows are recreated before the server rows are added, so categories
            // always start at index 4, which openMenuRow's subList(4, …) and else branch rely on.
            val rows = response.optJSONArray("Datos")

            // A missing "Datos" array counts as zero rows, leaving only the settings rows, and
            // rows!! is then never reached.
            for (i in 0 until (rows?.length() ?: 0)) {

                val row = rows!!.getJSONObject(i)
                menu.add(CategoryItem(row.getInt("Categorialiveid"), row.getString("Titulo"), row.getBoolean("Bloqueada")))
            }

            findViewById<ListView>(R.id.lstMenu).adapter = CategoryMenuAdapter(this, menu)
            // Channels are requested only after menu exists, because openMenuRow needs it to
            // choose the first row and filter by category.
            loadChannels(requestQueue)

        }, Response.ErrorListener { findViewById<View>(R.id.lytCargando).visibility = View.GONE }))
    }

    private fun loadChannels(requestQueue: RequestQueue) {

        // Unlike the categories request, the user id travels here in the JSON body, encrypted with
        // AppUtils.encodeValue.
        val params = JSONObject().put("UsuarioidS", AppUtils.encodeValue(prefs.element.usuarioId.toString(), applicationContext))

        requestQueue.add(JsonObjectRequest(Request.Method.POST, ApiUrls(applicationContext).getChannelsUrl(), params, Response.Listener<JSONObject> { response ->

            channels = AppUtils.parseChannels(response.toString())
            findViewById<View>(R.id.lytCargando).visibility = View.GONE
            // Opens the first server category when one exists, otherwise Favoritos; e.g. two
            // categories give menu.size 6 and row 4, none gives size 4 and row 3.
            openMenuRow(if (menu.size > 4) 4 else 3)

        }, Response.ErrorListener { findViewById<View>(R.id.lytCargando).visibility = View.GONE }))
    }

    @SuppressLint("ResourceType")
    private fun openMenuRow(position: Int) {

        val grid = findViewById<GridView>(R.id.grdCanales)
        val blockList = findViewById<ListView>(R.id.lstCategorias)

        when (position) {
            // subList(4, size) skips the four settings rows; with no categories the block list is
            // simply empty.
            0 -> blockList.adapter = CategoryBlockAdapter(this, ArrayList(menu.subList(4, menu.size)))
            1 -> {
                // The flag is written straight to preferences, notifyDataSetChanged redraws the
                // menu, and reopening selectedRow repaints the backgrounds; the early return keeps
                // selectedRow from becoming 1.
                prefs.element.esDark = !prefs.element.esDark
                (findViewById<ListView>(R.id.lstMenu).adapter as BaseAdapter).notifyDataSetChanged()
                openMenuRow(selectedRow)
                return
            }
            2 -> {
                startActivity(Intent(this, ReproductorDefault::class.java))
                return
            }
            3 -> grid.adapter = GridChannelAdapter(this, ArrayList(channels.filter { it.isFavorite() }), false)
            // A blocked category shows no channels
            else -> grid.adapter = GridChannelAdapter(this, ArrayList(channels.filter {
                // Each channel's CategoriaLiveID is compared with the row's id; e.g. a row with id
                // 7 keeps only channels whose CategoriaLiveID is 7.
                !menu[position].isBlocked && it.getCategoryId() == menu[position].id
            }), false)
        }

        selectedRow = position
        // Exactly one of the two views shows: the block list for row 0, the grid for every other
        // row.
        blockList.visibility = if (position == 0) View.VISIBLE else View.GONE
        grid.visibility = if (position == 0) View.GONE else View.VISIBLE

        // The colour resources are read as strings and parsed, hence the ResourceType suppression;
        // all three lists get the same background.
        val background = Color.parseColor(getString(if (prefs.element.esDark) R.color.fondonegro else R.color.blanco))

        for (id in intArrayOf(R.id.lstMenu, R.id.grdCanales, R.id.lstCategorias)) {

            findViewById<View>(id).setBackgroundColor(background)
        }
    }

    // The promo that the splash hands on, while mostrarInformacion is set
    private fun showPromo() {

        val promo = findViewById<View>(R.id.lytPublicidad)

        findViewById<TextView>(R.id.txtPublicidad).text = intent.getStringExtra("TextoPublicidad")
        // An empty image URL becomes null, so Picasso treats it as no image and shows the
        // placeholder.
        Picasso.with(this).load(intent.getStringExtra("UrlImagenPublicidad")?.ifEmpty { null })
            .placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(findViewById<ImageView>(R.id.imgPublicidad))

        promo.visibility = View.VISIBLE
        promo.setOnClickListener {

            // Each tap adds one to the stored clic count before LinkPublicidad is opened in
            // whatever app handles it.
            prefs.element.clic = prefs.element.clic + 1
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("LinkPublicidad"))))
        }
    }

    private fun search() {

        val query = findViewById<EditText>(R.id.txtBusqueda).text.toString().trim()

        if (query.isEmpty()) {

            Toast.makeText(applicationContext, "Escriba el canal que desea buscar", Toast.LENGTH_SHORT).show()
            return
        }

        startActivity(Intent(this, CanalesBusquedaActivity::class.java).putExtra("Busqueda", query))
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        prefs.element = AppPreferences(applicationContext)

        val mBanner = AdView(this)

        mBanner.adSize = AdSize.BANNER
        mBanner.adUnitId = prefs.element.bannerCanalesPrincipalId
        mBanner.adListener = MainActivityAdListener(prefs)

        mBanner.loadAd(AdRequest.Builder().build())

        findViewById<RelativeLayout>(R.id.lytBanner).addView(mBanner)

        // Premium users skip the interstitial, so interstitialAd and timer stay uninitialised.
        if (prefs.element.esPremium == 0) {

            interstitialAd = InterstitialAd(this).apply {

                adUnitId = prefs.element.itrPrincipal
                adListener = MainActivityDayAdListener(prefs)
            }

            interstitialAd.loadAd(AdRequest.Builder().build())

            timer = Timer()

            // The task runs on the timer's own thread, so each check is posted to the UI thread,
            // where the ad can be shown; the delay of 0 makes the first check immediate.
            timer.schedule(object : TimerTask() {

                override fun run() {

                    this@MainActivity.runOnUiThread {

                        showInterstitialAd()
                    }
                }
            }, 0, 1000)
        }

        if (prefs.element.mostrarInformacion) {

            showPromo()
        }

        // The tapped position is used directly as a menu index, which holds because the menu's
        // adapter is built from that same list.
        findViewById<ListView>(R.id.lstMenu).setOnItemClickListener { _, _, position, _ -> openMenuRow(position) }
        findViewById<View>(R.id.btnBuscar).setOnClickListener { search() }

        loadCategories()
    }

    override fun onDestroy() {

        super.onDestroy()

        // Stops the interstitial polling of a screen that is gone; premium users have no timer.
        if (this::timer.isInitialized) {

            timer.cancel()
        }
    }
}
