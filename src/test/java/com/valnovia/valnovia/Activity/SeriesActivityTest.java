/*
 * Robolectric tests for the series browser. The main test opens SeriesActivity with a channel's
 * extras against the test server. It steps from a series down to its seasons and episodes, goes
 * back, then taps an episode. It checks the ReproductorActivity intent that starts and that the
 * player plays that URL. The step helper performs one move and collects the row descriptions of
 * the list that replaces the old one.
 */
package com.valnovia.valnovia.Activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.tvparatodos.tvparatodos.R;
import com.valnovia.valnovia.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SeriesActivityTest {

    /** Taps a row, or presses back with -1, and waits for the next list. */
    private static String[] step(SeriesActivity activity, ListView list, int row) throws InterruptedException {
        // The current adapter is kept so the wait below ends only when the activity installs a new
        // one. Because the comparison is by identity, a new level counts as a step even if its
        // contents match the old one.
        ListAdapter before = list.getAdapter();
        if (row < 0) {
            // A negative row means back. The third step expects the seasons list again, so back
            // returns one level rather than closing the screen.
            activity.onBackPressed();
        } else {
            before.getView(row, null, list).performClick();
        }
        TestServer.idleUntil(() -> list.getAdapter() != before);
        String[] descriptions = new String[list.getAdapter().getCount()];
        for (int i = 0; i < descriptions.length; i++) {
            // Each row's txtDescripcion text is gathered so the caller can compare a whole level
            // as one comma-joined string.
            descriptions[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtDescripcion)).getText().toString();
        }
        return descriptions;
    }

    @Test
    public void walksSeriesSeasonsAndEpisodesBackAndDownToThePlayer() throws Exception {
        ApiServer server = TestServer.start(TestServer.DATA);
        try {
            // These extras describe the channel that opens the browser; its Titulo is expected as
            // the title of the first series row.
            Intent channel = new Intent().putExtra("UrlCanal", "").putExtra("CategoriaLiveID", 6).putExtra("CodCanal", 3)
                    .putExtra("Tipo", 3).putExtra("Numero", 300).putExtra("Logo", "").putExtra("Titulo", "Series Clasicas");
            SeriesActivity activity = Robolectric.buildActivity(SeriesActivity.class, channel).setup().get();
            ListView list = activity.findViewById(R.id.lstTemporadaSerie);
            TestServer.idleUntil(() -> list.getAdapter() != null);
            assertEquals("Series Clasicas", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtTitulo)).getText().toString());
            // Trace of the walk: tapping row 0 gives two seasons, and tapping season row 1 gives
            // one episode. Back restores the two seasons, and tapping season row 0 gives two
            // episodes.
            assertEquals("Temporada 1,Temporada 2", String.join(",", step(activity, list, 0)));
            assertEquals("Episodio 1", String.join(",", step(activity, list, 1)));
            assertEquals("Temporada 1,Temporada 2", String.join(",", step(activity, list, -1)));
            assertEquals("Episodio 1,Episodio 2", String.join(",", step(activity, list, 0)));

            // At the episode level, tapping row 1 starts the player instead of loading a new list,
            // so the intent is read from the shadow rather than by waiting on the adapter.
            list.getAdapter().getView(1, null, list).performClick();
            Intent play = shadowOf(activity).getNextStartedActivity();
            assertEquals(ReproductorActivity.class.getName(), play.getComponent().getClassName());
            assertEquals(112, play.getIntExtra("CodCanal", 0));
            assertEquals(1, play.getIntExtra("CategoriaLiveID", 0));
            assertEquals("Los Detectives", play.getStringExtra("Descripcion"));
            assertEquals(3, play.getIntExtra("Tipo", 0));
            // The expected stream URL is built from the running server's base URL, so the check
            // does not depend on where the server listens.
            String url = server.getBaseUrl() + "Stream/detectives-1-2.mp4";
            assertEquals(url, play.getStringExtra("UrlCanal"));

            // The captured intent is passed straight to a new ReproductorActivity. This links the
            // browser's extras to the title the player shows and the URI its VideoView plays.
            ReproductorActivity player = Robolectric.buildActivity(ReproductorActivity.class, play).setup().get();
            assertEquals("Episodio 2", ((TextView) player.findViewById(R.id.txtTitulo)).getText().toString());
            VideoView video = player.findViewById(R.id.vidCanal);
            assertEquals(url, shadowOf(video).getVideoURIString());
            assertEquals(true, video.isPlaying());
        } finally {
            server.stop();
        }
    }

    @Test
    public void leavingBeforeTheInterstitialLoadsStopsItsPolling() throws Exception {
        TestServer.assertNoInterstitialAfterLeaving(Robolectric.buildActivity(SeriesActivity.class).setup());
    }
}
