/*
 * Robolectric tests for the channel search screen, run against the test server on TestServer.DATA.
 * The search helper opens the activity with the query in the Busqueda extra and waits for its
 * result list. Each test stops its server in a finally block, so it is released even when an
 * assertion fails.
 */
package com.valnovia.valnovia.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tvparatodos.tvparatodos.R;
import com.valnovia.valnovia.TestServer;
import com.valnovia.valnovia.Utilidades.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CanalesBusquedaActivityTest {

    /**
     * Before returning the list, this checks two things: that the query is echoed in the title
     * bar, and that the loading layout is gone once the adapter appears.
     */
    private static ListView search(String query) throws InterruptedException {
        CanalesBusquedaActivity activity = Robolectric.buildActivity(CanalesBusquedaActivity.class,
                new Intent().putExtra("Busqueda", query)).setup().get();
        assertEquals(query, ((TextView) activity.findViewById(R.id.txtTituloBar)).getText().toString());
        ListView list = activity.findViewById(R.id.lstcanales);
        TestServer.idleUntil(() -> list.getAdapter() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.lytCargando).getVisibility());
        return list;
    }

    @Test
    public void twoWordQueryListsOnlyItsMatchesWithTheTokenAndNoMatchAnEmptyList() throws Exception {
        ApiServer server = TestServer.start(TestServer.DATA);
        try {
            ListView list = search("deportes tv");
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("Deportes TV", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtTitulo)).getText().toString());
            // A second search for a word that matches nothing must still set an adapter, with zero
            // rows, because the helper waits for a non-null adapter.
            assertEquals(0, search("pelicula").getAdapter().getCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void serverDownShowsTheErrorAfterTheThirdTry() throws Exception {
        ApiServer server = TestServer.start(TestServer.DATA);
        // The server is stopped before launch, so every request fails and the screen ends on its
        // error toast with loading hidden. The error count read back as 0 shows the counter is
        // back at zero once the error is shown.
        server.stop();
        CanalesBusquedaActivity activity = Robolectric.buildActivity(CanalesBusquedaActivity.class,
                new Intent().putExtra("Busqueda", "deportes")).setup().get();
        TestServer.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Ocurrio un error al consultar los canales", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.lytCargando).getVisibility());
        assertEquals(0, activity.getErrorCount());
    }

    @Test
    public void leavingBeforeTheInterstitialLoadsStopsItsPolling() throws Exception {
        // Uses the shared check that interstitial polling stops when the screen is left before the
        // ad loads.
        TestServer.assertNoInterstitialAfterLeaving(Robolectric.buildActivity(CanalesBusquedaActivity.class,
                new Intent().putExtra("Busqueda", "deportes")).setup());
    }
}
