/*
 * Shows a list of categories as rows the user can hide or show, and reports each change to a
 * server. getView inflates or reuses a row, keeps its views in a CategoryViewHolder stored in the
 * row tag, and styles the row from the item's isBlocked flag and the dark-theme preference. A tap
 * on the toggle text flips isBlocked in the shared list and restyles the row at once. It then
 * calls sendBlockState, which posts the new state as JSON through a single-use Volley queue and
 * shows the row's loading layout while the request runs.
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
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.Utilidades.ApiUrls
import com.valnovia.valnovia.model.CategoryItem
import com.tvparatodos.tvparatodos.R
import java.net.URLDecoder
import org.json.JSONException
import org.json.JSONObject

/**
 * listaDatos is held by reference, so toggles write straight into the caller's list and survive
 * row recycling.
 */
class CategoryBlockAdapter(private val context: Context, private val listaDatos: ArrayList<CategoryItem>) : BaseAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(this.context)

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
        val viewHolder: CategoryViewHolder
        // Inflates only when the list has no recycled row; a reused row already carries its holder
        // in its tag.
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.item_layaut_categoriabloqueada, parent, false)
            viewHolder = CategoryViewHolder(view)
            view!!.tag = viewHolder
        } else {
            viewHolder = convertView.tag as CategoryViewHolder
        }
        viewHolder.title!!.text = listaDatos[position].title
        // The label names the action a tap performs: a blocked row offers "Mostrar", a visible one
        // offers "Ocultar".
        if (listaDatos[position].isBlocked) {
            viewHolder.container!!.setBackgroundResource(R.drawable.bordercategoria)
            viewHolder.blockedIcon!!.visibility = View.VISIBLE
            viewHolder.blockedText!!.text = "Mostrar"
        } else {
            viewHolder.container!!.setBackgroundResource(R.drawable.bordercanal)
            viewHolder.blockedIcon!!.visibility = View.GONE
            viewHolder.blockedText!!.text = "Ocultar"
        }
        // The listener is replaced on every bind, so a recycled row always toggles the item at its
        // current position rather than the one it first showed.
        viewHolder.blockedText!!.setOnClickListener {
            if (listaDatos[position].isBlocked) {
                listaDatos[position].isBlocked = false
                viewHolder.container!!.setBackgroundResource(R.drawable.bordercanal)
                viewHolder.blockedIcon!!.visibility = View.GONE
                viewHolder.blockedText!!.text = "Ocultar"
                // The item and row are updated before the request is sent, so the new state shows
                // without waiting for the server; 0 is sent when the category becomes visible and
                // 1 when it becomes blocked.
                sendBlockState(listaDatos[position].id, 0, viewHolder)
            } else {
                listaDatos[position].isBlocked = true
                viewHolder.container!!.setBackgroundResource(R.drawable.bordercategoria)
                viewHolder.blockedIcon!!.visibility = View.VISIBLE
                viewHolder.blockedText!!.text = "Mostrar"
                sendBlockState(listaDatos[position].id, 1, viewHolder)
            }
        }
        // Runs after the block styling, so in dark mode the container ends with the dark border
        // whatever isBlocked is, until a tap sets the block border again.
        if (pref.esDark) {
            viewHolder.container!!.setBackgroundResource(R.drawable.bordercanaldark)
            viewHolder.title!!.setTextColor(Color.parseColor(context.getString(R.color.blanco)))
        } else {
            viewHolder.title!!.setTextColor(Color.parseColor(context.getString(R.color.fondonegro)))
        }
        return view!!
    }

    /**
     * catBlock is the category id and blocked is 1 to hide or 0 to show, as chosen by the toggle
     * in getView.
     */
    private fun sendBlockState(catBlock: Int, blocked: Int, viewHolder: CategoryViewHolder) {
        val queue = Volley.newRequestQueue(this.context)
        // The queue serves this one request; its threads stop once the request has finished.
        queue.addRequestEventListener { _, event -> if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) queue.stop() }
        val url = ApiUrls(this.context).blockCategoryUrl()
        val postParam = JSONObject()
        try {
            val pref = AppPreferences(this.context)
            // The stored id is URL-decoded as UTF-8 before it goes into the body.
            postParam.put("Usuariofacebookid", URLDecoder.decode(pref.id, "utf-8"))
            postParam.put("Categoriabloqueadausuarioid", 0)
            postParam.put("Categorialiveid", catBlock)
            postParam.put("Usuarioid", pref.usuarioId)
            postParam.put("Bloqueada", blocked)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The loading layout is shown before the request is queued, and both listeners receive the
        // same holder.
        viewHolder.loadingLayout!!.visibility = View.VISIBLE
        queue.add(JsonObjectRequest(Request.Method.POST, url, postParam, BlockStateResponseListener(viewHolder), BlockStateErrorListener(viewHolder)))
    }

    /**
     * Each cast throws if the view is null or the layout lacks that id, so the row layout must
     * contain all five views.
     */
    internal class CategoryViewHolder(view: View?) {
        val container: RelativeLayout = view?.findViewById<View>(R.id.lytFondoCategoria) as RelativeLayout
        val loadingLayout: RelativeLayout = view?.findViewById<View>(R.id.lytCargandoItem) as RelativeLayout
        val title: TextView = view?.findViewById<View>(R.id.txtTitulo) as TextView
        val blockedIcon: ImageView = view?.findViewById<View>(R.id.imgBloqueda) as ImageView
        val blockedText: TextView = view?.findViewById<View>(R.id.txtBloqueo) as TextView
    }
}
