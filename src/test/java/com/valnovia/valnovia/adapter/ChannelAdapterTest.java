/*
 * Robolectric tests of ChannelAdapter and GridChannelAdapter over channels read straight from the
 * sample data file, with no server running. Each test calls getView with a detached FrameLayout
 * parent, clicks the returned view and reads the Intent that the plain host activity was asked to
 * start. The assertions tie the tests to the order of the sample's "canales" rows: row 0 a plain
 * channel, row 2 an ad entry, row 3 titled "Noticias 24" and row 4 opening series number 300.
 * Reordering that file breaks them.
 */
package com.valnovia.valnovia.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.tvparatodos.tvparatodos.R;
import com.valnovia.valnovia.Activity.ReproductorActivity;
import com.valnovia.valnovia.Activity.SeriesActivity;
import com.valnovia.valnovia.TestServer;
import com.valnovia.valnovia.Utilidades.AppPreferences;
import com.valnovia.valnovia.model.Channel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChannelAdapterTest {
    /**
     * Refilled in setUp; JUnit makes a new instance per test, so rows never pile up across tests.
     */
    private final ArrayList<Channel> channels = new ArrayList<>();
    private Activity activity;
    private FrameLayout parent;

    @Before
    public void setUp() throws Exception {
        JSONArray rows = new JSONObject(new String(Files.readAllBytes(TestServer.DATA), "UTF-8")).getJSONArray("canales");
        for (int i = 0; i < rows.length(); i++) {
            channels.add(new Channel(rows.getJSONObject(i)));
        }
        // A bare Activity, driven through create, start and resume by setup(), serves only as
        // context and records the intents started from it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
    }

    @Test
    public void tapOpensSeriesForType3AndOtherwiseTheOwnPlayerOrTheDefaultApp() {
        ChannelAdapter list = new ChannelAdapter(activity, channels, false);
        list.getView(4, null, parent).performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent is read in
        // turn.
        Intent series = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeriesActivity.class.getName(), series.getComponent().getClassName());
        assertEquals(300, series.getIntExtra("Numero", 0));
        list.getView(0, null, parent).performClick();
        Intent own = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReproductorActivity.class.getName(), own.getComponent().getClassName());
        assertEquals(channels.get(0).getUrl(), own.getStringExtra("UrlCanal"));

        // Set only after the first two clicks, so those went to the app's own screens; the grid
        // click after it must hand the URL to this package.
        new AppPreferences(activity).setReproductorDefault("org.ejemplo.reproductor");
        new GridChannelAdapter(activity, channels, false).getView(0, null, parent).performClick();
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("org.ejemplo.reproductor", external.getPackage());
        assertEquals(channels.get(0).getUrl(), external.getDataString());
    }

    @Test
    public void longPressOpensTheOptionsDialogWhoseReproducirPlaysTheChannel() {
        new ChannelAdapter(activity, channels, false).getView(3, null, parent).performLongClick();
        // Idle so anything the long press posted to the main looper runs before the dialog is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Canal de prueba", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReproductorActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("Noticias 24", play.getStringExtra("Titulo"));
        assertEquals(channels.get(3).getUrl(), play.getStringExtra("UrlCanal"));
    }

    @Test
    public void adEntryIsABannerInTheListAndACellWithoutTextInTheGrid() {
        assertTrue(new ChannelAdapter(activity, channels, false).getView(2, null, parent) instanceof AdView);
        TextView title = new GridChannelAdapter(activity, channels, false).getView(2, null, parent).findViewById(R.id.txtTitulo);
        assertEquals("", title.getText().toString());
    }
}
