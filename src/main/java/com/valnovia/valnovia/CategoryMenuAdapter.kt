/*
 * Builds the rows of a category menu from a list of CategoryItem, reusing inflated rows through a
 * MenuItemViewHolder kept in each view's tag. Each row shows the title, a lock icon when the item
 * is blocked, and an icon picked first by position and then by category id. Row 0 also reveals a
 * settings header and row 3 a categories header. Text colours follow the dark-mode preference,
 * read again on every getView call.
 */
package com.valnovia.valnovia

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.model.CategoryItem
import com.tvparatodos.tvparatodos.R

class CategoryMenuAdapter(context: Context,  private val listaDatos : ArrayList<CategoryItem>) : BaseAdapter(){

    private val inflater = LayoutInflater.from(context)
    /**
     * Kept to build AppPreferences and resolve colour strings for each row.
     */
    private val context : Context = context

    override fun getCount(): Int {
        return listaDatos.size
    }

    override fun getItem(p0: Int): Any {
        return listaDatos[p0]
    }

    /**
     * The position doubles as the id, so ids shift whenever the list changes.
     */
    override fun getItemId(p0: Int): Long {
        return p0.toLong()
    }

    @SuppressLint("ResourceType")
    override fun getView(position : Int, convertView : View?, parent: ViewGroup): View {

        val view: View
        val holder: MenuItemViewHolder

        // A new row is inflated and its holder cached in the tag; a recycled row reuses that
        // holder, so each branch below sets both states explicitly to clear what the previous item
        // left behind.
        if(convertView == null) {

            view = inflater.inflate(R.layout.item_layaut_menu, parent, false)
            holder = MenuItemViewHolder(view)
            view.tag = holder

        } else {

            view = convertView
            holder = convertView.tag as MenuItemViewHolder
        }

        val prefs = AppPreferences(context)

        holder.categoryTitle.text = listaDatos[position].title

        if(listaDatos[position].isBlocked){

            holder.lockImage.visibility = View.VISIBLE

        } else {

            holder.lockImage.visibility = View.GONE
        }

        val categoryID = listaDatos[position].id

        // Positions 0 to 3 override the id mapping: rows 0 and 1 get the lock icon, row 2 the play
        // icon and row 3 favourites. For example, an item with id 6 shows ic_playcircle at
        // position 2 but ic_series at position 5.
        if (position == 0 || position == 1) {

            holder.categoryImage.setImageResource(R.drawable.ic_bloqueo)

        } else if (position == 2) {

            holder.categoryImage.setImageResource(R.drawable.ic_playcircle)

        } else if (position == 3) {

            holder.categoryImage.setImageResource(R.drawable.ic_favoritos)

        } else if (categoryID == 1) {

            holder.categoryImage.setImageResource(R.drawable.ic_premier)

        } else if (categoryID == 2) {

            holder.categoryImage.setImageResource(R.drawable.ic_entretenimiento)

        } else if (categoryID == 3) {

            holder.categoryImage.setImageResource(R.drawable.ic_infantil)

        } else if (categoryID == 4) {

            holder.categoryImage.setImageResource(R.drawable.ic_mundoycultura)

        } else if (categoryID == 5) {

            holder.categoryImage.setImageResource(R.drawable.ic_cine)

        } else if (categoryID == 6) {

            holder.categoryImage.setImageResource(R.drawable.ic_series)

        } else if (categoryID == 7) {

            holder.categoryImage.setImageResource(R.drawable.ic_deportes)

        } else if (categoryID == 8) {

            holder.categoryImage.setImageResource(R.drawable.ic_noticias)

        } else if (categoryID == 9) {

            holder.categoryImage.setImageResource(R.drawable.ic_musica)

        } else if (categoryID == 10 || categoryID == 11) {

            // Ids 10, 11 and 22 all share this icon.
            holder.categoryImage.setImageResource(R.drawable.ic_usaespana)

        } else if (categoryID == 12) {

            holder.categoryImage.setImageResource(R.drawable.ic_adultos)

        } else if (categoryID == 21) {

            holder.categoryImage.setImageResource(R.drawable.ic_vchoras)

        } else if (categoryID == 22) {

            holder.categoryImage.setImageResource(R.drawable.ic_usaespana)

        } else if (categoryID == 46) {

            holder.categoryImage.setImageResource(R.drawable.ic_religion)

        } else {

            // Unmatched ids, such as 13 or 20, fall back to the same icon as id 5.
            holder.categoryImage.setImageResource(R.drawable.ic_cine)
        }

        // The headers are hidden on every other row, so a recycled row 0 or 3 does not keep them
        // when it is reused elsewhere.
        if (position == 0) {

            holder.settingsLayout.visibility = View.VISIBLE

        } else {

            holder.settingsLayout.visibility = View.GONE
        }

        if (position == 3) {

            holder.categoriesLayout.visibility = View.VISIBLE

        } else {

            holder.categoriesLayout.visibility = View.GONE
        }

        // Dark mode uses white for all three texts, light mode the dark background colour, keeping
        // text readable against the chosen theme.
        val isDark = prefs.esDark

        if (isDark) {

            holder.categoryTitle.setTextColor(Color.parseColor(context.getString(R.color.blanco)))
            holder.settingsText.setTextColor(Color.parseColor(context.getString(R.color.blanco)))
            holder.categoriesText.setTextColor(Color.parseColor(context.getString(R.color.blanco)))

        } else {

            holder.categoryTitle.setTextColor(Color.parseColor(context.getString(R.color.fondonegro)))
            holder.settingsText.setTextColor(Color.parseColor(context.getString(R.color.fondonegro)))
            holder.categoriesText.setTextColor(Color.parseColor(context.getString(R.color.fondonegro)))
        }

        return view
    }
}
