/*
 * Builds the rows of a channel list. For a type-877 entry, getView returns an ad banner. For any
 * other entry, it inflates a row, fills it through ChannelViewHolder and attaches tap, long-press
 * and favorite listeners. A tap opens SeriesActivity for type 3 and passes every other type to
 * AppUtils.openChannel. A long press opens ChannelOptionsDialog with the channel's fields as
 * strings. The star changes the Channel object at once, and sendChannelRequest posts the change,
 * flipping the flag back and redrawing all rows if the request fails.
 */
package com.valnovia.valnovia.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.squareup.picasso.Picasso
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.valnovia.valnovia.Activity.SeriesActivity
import com.valnovia.valnovia.Utilidades.ApiUrls
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.Utilidades.AppUtils
import com.valnovia.valnovia.fragment.ChannelOptionsDialog
import com.valnovia.valnovia.model.Channel
import com.tvparatodos.tvparatodos.R
import java.util.ArrayList
import java.util.Random
import org.json.JSONException
import org.json.JSONObject

/**
 * The long-press handler always casts context to Activity, and the tap handler does too when
 * finishAfterClick is true, so context must be an Activity for those paths.
 */
class ChannelAdapter(
    private val context: Context,
    private val channels: ArrayList<Channel>,
    private val finishAfterClick: Boolean
) : BaseAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int = channels.size

    override fun getItem(position: Int): Any = channels[position]

    /**
     * The id is the position, so ids follow list order, not the channel.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * The ResourceType suppression covers context.getString on the R.color ids used to set text
     * colors further down.
     */
    @SuppressLint("ResourceType")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val preferences = AppPreferences(context)

        // Type 877 marks an ad slot: show a banner with one of three unit ids
        if (channels[position].getType() == 877) {
            val adView = AdView(context).apply {
                setAdSize(AdSize.BANNER)
                // nextInt(3) yields 0 to 2, so cta is 1 to 3 with equal chance; a draw of 0 gives
                // 1 and getBluno. Each call draws again, so a banner scrolled back into view can
                // use another unit id.
                val cta = Random().nextInt(3) + 1
                adUnitId = when (cta) {
                    1 -> preferences.getBluno()
                    2 -> preferences.getBldos()
                    else -> preferences.getBltres()
                }
            }

            // Any exception from loadAd is ignored and the banner is returned anyway, possibly
            // empty.
            try {
                adView.loadAd(AdRequest.Builder().build())
            } catch (e: Exception) {
            }
            // Ad entries end here, so they get no holder, listeners or theming.
            return adView
        }

        // A new row is inflated on every call and convertView is not used, so the star begins at
        // the layout's own icon and only changes when the channel is a favorite.
        val view = inflater.inflate(R.layout.item_layaut_canales, parent, false)
        val holder = ChannelViewHolder(view)
        view.tag = holder

        holder.title().text = channels[position].getTitle()
        holder.subtitle().text = channels[position].getDescription()
        if (!channels[position].hasBadge()) {
            holder.badge().visibility = View.GONE
        }
        if (channels[position].isFavorite()) {
            holder.favorite().setImageResource(R.drawable.stary)
        }

        // imagen only records that the Picasso chain was set up without throwing. A failed
        // download later is covered by error(placeholder), not by the fallback below.
        var imagen = false
        if (channels[position].getLogo().isNotEmpty()) {
            try {
                Picasso.with(context)
                    .load(channels[position].getLogo())
                    .resize(200, 200)
                    .centerCrop()
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(holder.logo())
                imagen = true
            } catch (e: Exception) {
            }
        }

        // Reached when the logo string is empty or building the request threw. It shows the
        // placeholder at the same 200x200 crop.
        if (!imagen) {
            Picasso.with(context)
                .load(R.drawable.placeholder)
                .resize(200, 200)
                .centerCrop()
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(holder.logo())
        }

        // The listeners capture this call's position and read channels[position] when they fire.
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The number is put under both "Numero" and "Number", and ids stay typed here,
                // unlike the string bundle used for the long press.
                if (channels[position].getType() == 3) {
                    val seriesIntent = Intent(context, SeriesActivity::class.java).apply {
                        putExtra("CodCanal", channels[position].getId())
                        putExtra("Titulo", channels[position].getTitle())
                        putExtra("Descripcion", channels[position].getDescription())
                        putExtra("UrlCanal", channels[position].getUrl())
                        putExtra("CategoriaLiveID", channels[position].getCategoryId())
                        putExtra("Tipo", channels[position].getType())
                        putExtra("Logo", channels[position].getLogo())
                        putExtra("Numero", channels[position].getNumber())
                        putExtra("Ureproductor", channels[position].getPlayerUrl())
                        putExtra("Number", channels[position].getNumber())
                        putExtra("Refer", channels[position].getRefer())
                        putExtra("Extencion", channels[position].getExtension())
                        putExtra("UrlPage", channels[position].getUrlPage())
                        putExtra("Contrasena", channels[position].getPassword())
                    }
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an
                    // Activity.
                    seriesIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(seriesIntent)
                } else {
                    AppUtils.openChannel(channels[position], context)
                }
                // finish is called after the launch, so the host screen closes behind the opened
                // channel.
                if (finishAfterClick) {
                    (context as Activity).finish()
                }
            }
        })

        view.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                val fragmentManager = (context as Activity).fragmentManager
                val optionsDialog = ChannelOptionsDialog()
                // Every value goes in as a String, with ids, category, type and number turned into
                // text by toString.
                val bundle = Bundle().apply {
                    putString("CodCanal", channels[position].getId().toString())
                    putString("Titulo", channels[position].getTitle())
                    putString("Descripcion", channels[position].getDescription())
                    putString("UrlCanal", channels[position].getUrl())
                    putString("CategoriaLiveID", channels[position].getCategoryId().toString())
                    putString("Tipo", channels[position].getType().toString())
                    putString("Ureproductor", channels[position].getPlayerUrl())
                    putString("Number", channels[position].getNumber().toString())
                    putString("Refer", channels[position].getRefer())
                    putString("Extencion", channels[position].getExtension())
                    putString("UrlPage", channels[position].getUrlPage())
                    putString("Contrasena", channels[position].getPassword())
                }
                optionsDialog.arguments = bundle
                optionsDialog.show(fragmentManager, "simple dialog")
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true
            }
        })

        holder.favorite().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The local flag and icon flip before the request is sent; a failed request
                // flips them back.
                if (channels[position].isFavorite()) {
                    // starg marks a channel that is not a favorite and stary marks a favorite,
                    // matching the icon set when the row is built.
                    channels[position].setFavorite(false)
                    holder.favorite().setImageResource(R.drawable.starg)
                } else {
                    channels[position].setFavorite(true)
                    holder.favorite().setImageResource(R.drawable.stary)
                }
                // The id, not the position, is passed on, and the error path looks the channel up
                // by that id.
                sendChannelRequest(channels[position].getId(), holder)
            }
        })

        // The theme flag picks the border drawable and parses a color resource read as a string
        // for both text views.
        if (preferences.esDark) {
            holder.border().setBackgroundResource(R.drawable.bordercanaldark)
            holder.title().setTextColor(Color.parseColor(context.getString(R.color.blanco)))
            holder.subtitle().setTextColor(Color.parseColor(context.getString(R.color.blanco)))
        } else {
            holder.border().setBackgroundResource(R.drawable.bordercanal)
            holder.title().setTextColor(Color.parseColor(context.getString(R.color.fondonegro)))
            holder.subtitle().setTextColor(Color.parseColor(context.getString(R.color.fondonegro)))
        }

        return view
    }

    /**
     * Posts a favorite toggle for one channel and shows the row's spinner until Volley answers.
     * The body holds only the two encoded ids, not the new favorite value.
     */
    private fun sendChannelRequest(channelId: Int, holder: ChannelViewHolder) {
        // Both ids are passed through AppUtils.encodeValue before going into the request body.
        val requestQueue = Volley.newRequestQueue(context)
        // The queue serves this one request; its threads stop once the request has finished.
        requestQueue.addRequestEventListener { _, event -> if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) requestQueue.stop() }
        val apiUrls = ApiUrls(context)
        val url = apiUrls.getChannelsUrl()

        val preferences = AppPreferences(context)
        val us = AppUtils.encodeValue(preferences.getUsuarioId().toString(), context)
        val chid = AppUtils.encodeValue(channelId.toString(), context)

        // A JSONException is only printed, and the request is still sent with whatever keys were
        // added.
        val requestParams = JSONObject().apply {
            try {
                put("ChannelidS", chid)
                put("UsuarioidS", us)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // The spinner is shown before the request is queued, and both callbacks below hide it
        // again.
        holder.progress().visibility = View.VISIBLE

        // Both handlers hide the spinner; on an error the favorite state set locally is undone
        // and the rows redraw.
        val jsonObjectRequest = JsonObjectRequest(
            Request.Method.POST,
            url,
            requestParams,
            Response.Listener<JSONObject> { holder.progress().visibility = View.GONE },
            Response.ErrorListener {
                holder.progress().visibility = View.GONE
                // Inverts the flag a second time, so a channel just set to true goes back to
                // false. notifyDataSetChanged then rebuilds the rows so the star shows the
                // restored state.
                channels.first { it.getId() == channelId }.apply { setFavorite(!isFavorite()) }
                notifyDataSetChanged()
            }
        )

        // Adding the request starts it; the response arrives later through the listeners above.
        requestQueue.add(jsonObjectRequest)
    }
}
