/*
 * Looks each child up on every call instead of caching it, so one holder class serves both row
 * layouts, provided the bound layout contains every id an accessor asks for.
 */
package com.valnovia.valnovia.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tvparatodos.tvparatodos.R

/**
 * The views of a channel row, in the list (item_layaut_canales) and the grid (item_layaut_canalesgrid)
 * alike.
 */
class ChannelViewHolder(private val view: View) {
    fun title(): TextView = view.findViewById(R.id.txtTitulo)
    fun subtitle(): TextView = view.findViewById(R.id.txtDescripcion)
    fun badge(): ImageView = view.findViewById(R.id.imgInsignia)
    fun favorite(): ImageView = view.findViewById(R.id.imgFavorito)
    fun logo(): ImageView = view.findViewById(R.id.imgLogo)
    fun border(): View = view.findViewById(R.id.lytFondoCanal)
    fun progress(): View = view.findViewById(R.id.lytCargandoItem)
}
