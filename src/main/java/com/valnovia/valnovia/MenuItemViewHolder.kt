/*
 * Holds the seven views of one menu row, looked up once by id so CategoryMenuAdapter can reuse
 * them through the row's tag. Each lookup is cast with as, so a null view or a layout missing any
 * id throws when the holder is built.
 */
package com.valnovia.valnovia

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.tvparatodos.tvparatodos.R

internal class MenuItemViewHolder(view: View?) {
    val categoryTitle: TextView = view?.findViewById<TextView>(R.id.txtCategoria) as TextView
    val categoryImage: ImageView = view?.findViewById<ImageView>(R.id.imgCategoria) as ImageView
    val lockImage: ImageView = view?.findViewById<ImageView>(R.id.imgBloqueda) as ImageView
    val settingsLayout: RelativeLayout = view?.findViewById<RelativeLayout>(R.id.lytAjustes) as RelativeLayout
    val categoriesLayout: RelativeLayout = view?.findViewById<RelativeLayout>(R.id.lytCategorias) as RelativeLayout
    val settingsText: TextView = view?.findViewById<TextView>(R.id.txtAjustes) as TextView
    val categoriesText: TextView = view?.findViewById<TextView>(R.id.txtCategorias) as TextView
}
