// Stand-in for the view accessors that the retired Kotlin Android Extensions plugin generated from
// activity_canalesbusqueda.xml (GAPS.md §1): each one is a findViewById on the activity.
package kotlinx.android.synthetic.main.activity_canalesbusqueda

import android.app.Activity
import android.view.View
import android.widget.ImageButton
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.tvparatodos.tvparatodos.R

/**
 * Looks the view up at every access; the plugin's accessors cached views per activity.
 */
val Activity.toolbar: View get() = findViewById(R.id.toolbar)
val Activity.txtTituloBar: TextView get() = findViewById(R.id.txtTituloBar)
val Activity.lstcanales: ListView get() = findViewById(R.id.lstcanales)
val Activity.lytCargando: RelativeLayout get() = findViewById(R.id.lytCargando)
val Activity.lytBanner: RelativeLayout get() = findViewById(R.id.lytBanner)
val Activity.imgBack: ImageButton get() = findViewById(R.id.imgBack)
