/*
 * Lists the available players and lets the user pick one as the default, stored in AppPreferences.
 * getView binds each row from listaDatos, marks the row whose id matches the stored default, and
 * records the result in the item's selected flag. Tapping a row sets or clears the stored default
 * according to that flag. reloadPlayers then builds fresh items from listaReproductores and
 * installs a new adapter on lstReproductors, so every row re-reads the preference. The dark-theme
 * preference is applied last in each bind.
 */
package com.valnovia.valnovia.Activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.Utilidades.AppUtils
import com.valnovia.valnovia.Utilidades.ChannelItem
import com.valnovia.valnovia.model.Channel
import com.tvparatodos.tvparatodos.R

/**
 * lstReproductors is the ListView this adapter is attached to; listaReproductores is the source
 * the rows are rebuilt from.
 */
class PlayerListAdapter(private val context: Context, private val listaDatos: ArrayList<ChannelItem>, private val lstReproductors: ListView, private val listaReproductores: ArrayList<Channel>) : BaseAdapter() {
    private val inflater: LayoutInflater

    init {
        this.inflater = LayoutInflater.from(this.context)
    }

    /**
     * Replaces this adapter with a new one rather than notifying it, so after the swap the list
     * shows freshly built items and this instance's listaDatos is no longer displayed.
     */
    private fun reloadPlayers(viewHolder: PlayerViewHolder) {
        viewHolder.loadingLayout!!.visibility = View.VISIBLE
        val newItems = AppUtils.buildChannelItems(true, context, this.listaReproductores)
        // Throws if buildChannelItems returns null.
        val adapter = PlayerListAdapter(this.context, newItems!!, this.lstReproductors, this.listaReproductores)
        this.lstReproductors.adapter = adapter
        viewHolder.loadingLayout!!.visibility = View.GONE
    }

    override fun getCount(): Int {
        return this.listaDatos.size
    }

    override fun getItem(position: Int): Any {
        return this.listaDatos[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("ResourceType")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val pref = AppPreferences(context)
        var view = convertView
        val viewHolder: PlayerViewHolder
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.item_layaut_reproductordefault, parent, false)
            viewHolder = PlayerViewHolder(view)
            view!!.tag = viewHolder
        } else {
            viewHolder = convertView.tag as PlayerViewHolder
        }
        viewHolder.title!!.text = listaDatos[position].name
        if (listaDatos[position].icon != null) {
            try {
                viewHolder.logo!!.setImageDrawable(listaDatos[position].icon)
            } catch (exception: Exception) {
                // the logo is optional; a failing drawable is ignored
            }
        } else {
            viewHolder.logo!!.setImageDrawable(null)
        }
        // selected is recomputed from the preference on every bind, so it matches the stored
        // default when the click listener reads it. Example: with default B, row A gets 0 and
        // "Seleccionar", and row B gets 1 and "Quitar".
        if (listaDatos[position].id == pref.reproductorDefault) {
            viewHolder.container!!.setBackgroundResource(R.drawable.bordercategoria)
            viewHolder.blockedIcon!!.visibility = View.VISIBLE
            viewHolder.blockedText!!.text = "Quitar"
            listaDatos[position].selected = 1
        } else {
            viewHolder.container!!.setBackgroundResource(R.drawable.bordercanal)
            viewHolder.blockedIcon!!.visibility = View.GONE
            viewHolder.blockedText!!.text = "Seleccionar"
            listaDatos[position].selected = 0
        }
        // Tapping an unselected row makes it the default, and tapping the selected one clears the
        // default to null. With rows A and B and default A, tapping B stores B, and the reload
        // moves the mark from A to B.
        viewHolder.container!!.setOnClickListener {
            if (listaDatos[position].selected == 0) {
                pref.reproductorDefault = listaDatos[position].id
            } else {
                pref.reproductorDefault = null
            }
            reloadPlayers(viewHolder)
        }
        // Runs after the selection styling, so in dark mode every row ends with the dark border
        // whichever player is the default.
        if (pref.esDark) {
            viewHolder.container!!.setBackgroundResource(R.drawable.bordercanaldark)
            viewHolder.title!!.setTextColor(Color.parseColor(context.getString(R.color.blanco)))
        } else {
            viewHolder.title!!.setTextColor(Color.parseColor(context.getString(R.color.fondonegro)))
        }
        return view!!
    }

    /**
     * Every cast throws if the view is null or an id is missing, so the row layout must hold all
     * six views; here the container is a CardView.
     */
    private class PlayerViewHolder(view: View?) {
        val container: CardView = view?.findViewById<View>(R.id.lytFondoCategoria) as CardView
        val loadingLayout: RelativeLayout = view?.findViewById<View>(R.id.lytCargandoItem) as RelativeLayout
        val title: TextView = view?.findViewById<View>(R.id.txtTitulo) as TextView
        val blockedIcon: ImageView = view?.findViewById<View>(R.id.imgBloqueda) as ImageView
        val blockedText: TextView = view?.findViewById<View>(R.id.txtBloqueo) as TextView
        val logo: ImageView = view?.findViewById<View>(R.id.imgLogo) as ImageView
    }
}
