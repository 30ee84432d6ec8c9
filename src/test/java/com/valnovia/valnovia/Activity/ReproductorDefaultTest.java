/*
 * Robolectric tests for the default player chooser. The main test registers a fake external player
 * with the shadow package manager and starts the test server. It then checks that the list shows
 * the app's own player followed by the installed one. Tapping a row must store or clear the
 * default in AppPreferences, and Aceptar must finish the screen. The second test reuses the shared
 * interstitial polling check.
 */
package com.valnovia.valnovia.Activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;
import android.widget.TextView;

import com.tvparatodos.tvparatodos.R;
import com.valnovia.valnovia.TestServer;
import com.valnovia.valnovia.Utilidades.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReproductorDefaultTest {

    /**
     * Inflates a fresh row view from the adapter and reads one TextView by id, so every call
     * reflects the adapter's current state rather than an earlier view.
     */
    private static String label(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheOwnAndTheInstalledPlayersAndATapChoosesOrClearsTheDefault() throws Exception {
        ComponentName player = new ComponentName("org.ejemplo.reproductor", "org.ejemplo.reproductor.Reproductor");
        ShadowPackageManager packages = shadowOf(TestServer.context().getPackageManager());
        packages.addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataType("video/*");
        packages.addIntentFilterForActivity(player, filter);
        AppPreferences prefs = new AppPreferences(TestServer.context());
        ApiServer server = TestServer.start(TestServer.DATA);
        try {
            ReproductorDefault activity = Robolectric.buildActivity(ReproductorDefault.class).setup().get();
            ListView list = activity.findViewById(R.id.lstReproductores);
            TestServer.idleUntil(() -> list.getAdapter() != null);
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("Reproductor de la aplicación", label(list, 0, R.id.txtTitulo));
            // Before any tap, row 0 reads Quitar, so the app's own player starts out as the
            // current choice.
            assertEquals("Quitar", label(list, 0, R.id.txtBloqueo));
            assertEquals("Seleccionar", label(list, 1, R.id.txtBloqueo));

            // The click goes to the row's lytFondoCategoria view, not the row itself. The first
            // tap stores the external package name, and the second tap on the same row clears the
            // preference to null, so tapping the selected row acts as a toggle.
            list.getAdapter().getView(1, null, list).findViewById(R.id.lytFondoCategoria).performClick();
            assertEquals("org.ejemplo.reproductor", prefs.getReproductorDefault());
            // Labels are re-read from new row views after the tap: the chosen row now shows Quitar
            // and row 0 returns to Seleccionar.
            assertEquals("Quitar", label(list, 1, R.id.txtBloqueo));
            assertEquals("Seleccionar", label(list, 0, R.id.txtBloqueo));
            list.getAdapter().getView(1, null, list).findViewById(R.id.lytFondoCategoria).performClick();
            assertNull(prefs.getReproductorDefault());

            activity.findViewById(R.id.btnAceptar).performClick();
            assertTrue(activity.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void leavingBeforeTheInterstitialLoadsStopsItsPolling() throws Exception {
        TestServer.assertNoInterstitialAfterLeaving(Robolectric.buildActivity(ReproductorDefault.class).setup());
    }
}
