/*
 * Volley success callback tied to one category row's view holder; the JSON answer is never read,
 * so only the loading overlay changes.
 */
package com.valnovia.valnovia.Activity

import android.view.View
import com.android.volley.Response
import org.json.JSONObject

/**
 * Hides the row's loader once the server has kept the category's block state.
 */
internal class BlockStateResponseListener(private val viewHolder: CategoryBlockAdapter.CategoryViewHolder) : Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject) {
        viewHolder.loadingLayout.visibility = View.GONE
    }
}
