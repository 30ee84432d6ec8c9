/*
 * Volley error callback tied to one category row's view holder; the error is ignored and only that
 * row's loading overlay is cleared.
 */
package com.valnovia.valnovia.Activity

import android.view.View
import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * Hides the row's loader when the block request fails; the row keeps the state it was given.
 */
internal class BlockStateErrorListener(private val viewHolder: CategoryBlockAdapter.CategoryViewHolder) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        viewHolder.loadingLayout.visibility = View.GONE
    }
}
