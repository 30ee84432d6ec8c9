/*
 * Builds the cells of a channel grid, and works like the list adapter except that it never returns
 * a banner. A type-877 entry is inflated as an ordinary cell with its title and subtitle blanked.
 * A tap opens SeriesActivity for type 3 or hands the channel to AppUtils.openChannel, and a long
 * press opens ChannelOptionsDialog with string arguments. The star toggle changes the shared
 * Channel at once, then sendChannelRequest posts it and reverts the flag if the call fails.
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
import com.valnovia.valnovia.Activity.SeriesActivity
import com.valnovia.valnovia.Utilidades.ApiUrls
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.Utilidades.AppUtils
import com.valnovia.valnovia.fragment.ChannelOptionsDialog
import com.valnovia.valnovia.model.Channel
import com.tvparatodos.tvparatodos.R
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

/**
 * context must be an Activity, since the long-press handler, and the tap handler when
 * finishAfterClick is true, cast it to one.
 */
class GridChannelAdapter(
    private val context: Context,
    private val channels: ArrayList<Channel>,
    private val finishAfterClick: Boolean
) : BaseAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int = channels.size

    override fun getItem(position: Int): Any = channels[position]

    /**
     * Positions serve as ids, so an id names a slot in the list, not a channel.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Suppressed because the text colors come from context.getString on R.color ids.
     */
    @SuppressLint("ResourceType")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val preferences = AppPreferences(context)

        // Each call inflates a fresh cell and ignores convertView, so every cell starts from the
        // layout's default icons and visibility.
        val view = inflater.inflate(R.layout.item_layaut_canalesgrid, parent, false)
        val holder = ChannelViewHolder(view)
        view.tag = holder

        holder.title().text = channels[position].getTitle()
        holder.subtitle().text = channels[position].getDescription()
        // The badge is hidden only when hasBadge is false. Otherwise the layout's own state is
        // kept.
        if (!channels[position].hasBadge()) {
            holder.badge().visibility = View.GONE
        }
        if (channels[position].isFavorite()) {
            holder.favorite().setImageResource(R.drawable.stary)
        }

        // imagen becomes true once Picasso accepts the request. A later download failure shows the
        // error placeholder instead.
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

        // This runs for an empty logo string or a request that threw, and loads the placeholder
        // drawable at the same 200x200 crop.
        if (!imagen) {
            Picasso.with(context)
                .load(R.drawable.placeholder)
                .resize(200, 200)
                .centerCrop()
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(holder.logo())
        }

        // position is captured here and read again when the cell is tapped.
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Type 3 gets typed extras, with the number stored under both "Numero" and
                // "Number".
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
                    // NEW_TASK is needed when context is not an Activity, and it is set on every
                    // launch.
                    seriesIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(seriesIntent)
                } else {
                    AppUtils.openChannel(channels[position], context)
                }
                // With finishAfterClick the host activity closes right after the channel is
                // opened.
                if (finishAfterClick) {
                    (context as Activity).finish()
                }
            }
        })

        view.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                // Unlike the tap path, this cast happens whatever finishAfterClick is.
                val fragmentManager = (context as Activity).fragmentManager
                val optionsDialog = ChannelOptionsDialog()
                // All arguments are strings, and ids, category, type and number go through
                // toString.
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
                // Returns true so the long press is consumed and no tap follows.
                return true
            }
        })

        holder.favorite().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The star flips locally first; a failed server call undoes it.
                if (channels[position].isFavorite()) {
                    // starg is the icon for a channel that is not a favorite, and stary for a
                    // favorite.
                    channels[position].setFavorite(false)
                    holder.favorite().setImageResource(R.drawable.starg)
                } else {
                    channels[position].setFavorite(true)
                    holder.favorite().setImageResource(R.drawable.stary)
                }
                // The channel id is passed, and the error handler uses it to find the channel
                // again.
                sendChannelRequest(channels[position].getId(), holder)
            }
        })

        // Ad entries (type 877) show no text in the grid
        if (channels[position].getType() == 877) {
            // Ad cells still get the click, long-press and star listeners set above.
            holder.title().setText("")
            holder.subtitle().setText("")
        }

        // esDark chooses the dark or light border and a matching text color parsed from a color
        // resource string.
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
     * Posts the star change for one channel on a new Volley queue. It sends the encoded user id
     * from AppPreferences and the encoded channel id, with no field for the new favorite value.
     */
    private fun sendChannelRequest(channelId: Int, holder: ChannelViewHolder) {
        val requestQueue = Volley.newRequestQueue(context)
        // The queue serves this one request; its threads stop once the request has finished.
        requestQueue.addRequestEventListener { _, event -> if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) requestQueue.stop() }
        val apiUrls = ApiUrls(context)
        val url = apiUrls.getChannelsUrl()

        val preferences = AppPreferences(context)
        val us = AppUtils.encodeValue(preferences.getUsuarioId().toString(), context)
        val chid = AppUtils.encodeValue(channelId.toString(), context)

        // A JSONException here is only printed, and the request is sent anyway.
        val requestParams = JSONObject().apply {
            try {
                put("ChannelidS", chid)
                put("UsuarioidS", us)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        holder.progress().visibility = View.VISIBLE

        // Both callbacks hide the spinner shown just above; an error also undoes the flip.
        val jsonObjectRequest = JsonObjectRequest(
            Request.Method.POST,
            url,
            requestParams,
            Response.Listener<JSONObject> { holder.progress().visibility = View.GONE },
            Response.ErrorListener {
                holder.progress().visibility = View.GONE
                // A favorite just set to true flips back to false, and notifyDataSetChanged
                // redraws every cell so the star follows the flag.
                channels.first { it.getId() == channelId }.apply { setFavorite(!isFavorite()) }
                notifyDataSetChanged()
            }
        )

        // Queuing sends the POST, and the listeners above run when it completes.
        requestQueue.add(jsonObjectRequest)
    }
}
