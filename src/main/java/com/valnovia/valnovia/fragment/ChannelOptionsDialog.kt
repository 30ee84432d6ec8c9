/*
 * Builds an AlertDialog from the fragment's arguments, which must be set before showing since args
 * is used without a null check. The play button forwards the whole bundle as the player's extras,
 * so it must carry UrlCanal, Titulo and Descripcion.
 */
package com.valnovia.valnovia.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.Intent
import android.os.Bundle
import com.valnovia.valnovia.Activity.ReproductorActivity

/**
 * A channel's options from a long press: its title and description, and "Reproducir", which opens
 * the player with the channel's values.
 */
class ChannelOptionsDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments
        return AlertDialog.Builder(activity)
            .setTitle(args.getString("Titulo"))
            .setMessage(args.getString("Descripcion"))
            .setPositiveButton("Reproducir") { _, _ ->
                startActivity(Intent(activity, ReproductorActivity::class.java).putExtras(args))
            }
            .create()
    }
}
