/*
 * Robolectric tests for the login and main channel screens, run against the test server on
 * TestServer.DATA. A user id is stored before each test, so MainActivity starts as a known user.
 * The launch helper builds MainActivity and waits for the channel grid adapter. The row and
 * cellTitle helpers inflate fresh views, so labels reflect the current adapter. Tests cover the
 * menu layout, favourites, dark mode, search, the promo, ad listeners and category blocking. Some
 * confirm server-side state through favouritesOf and blockedOf.
 */
package com.valnovia.valnovia;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tvparatodos.tvparatodos.R;
import com.valnovia.valnovia.Activity.CanalesBusquedaActivity;
import com.valnovia.valnovia.Activity.Login_Activity;
import com.valnovia.valnovia.Activity.ReproductorDefault;
import com.valnovia.valnovia.Utilidades.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ApiServer server;
    private final AppPreferences prefs = new AppPreferences(TestServer.context());

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server and a stored id. tearDown stops that server after every
        // test, whether it passed or failed.
        server = TestServer.start(TestServer.DATA);
        prefs.setId("ana%40correo.com");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity launch(Intent intent) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.grdCanales);
        // Returns only once the grid has an adapter, so assertions made right after launch can
        // read the grid directly.
        TestServer.idleUntil(() -> grid.getAdapter() != null);
        return activity;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String cellTitle(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.txtTitulo)).getText().toString();
    }

    @Test
    public void loginRefusesAnEmptyFieldThenStoresTheUserAndOpensMain() {
        // The id is cleared first so the test can check that a refused attempt stores nothing.
        prefs.setId(null);
        Login_Activity login = Robolectric.buildActivity(Login_Activity.class, new Intent().putExtra("TextoPublicidad", "Estrenos")).setup().get();
        ((EditText) login.findViewById(R.id.txtNombre)).setText("Ana");
        login.findViewById(R.id.btnIngresar).performClick();
        // With only the name filled, the click shows a toast and leaves the id null, so both
        // fields are required.
        assertEquals("Ingrese su nombre y su correo", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getId());
        ((EditText) login.findViewById(R.id.txtCorreo)).setText("ana@correo.com");
        login.findViewById(R.id.btnIngresar).performClick();
        // On success, the email is stored percent-encoded as the id and unchanged as correo. The
        // TextoPublicidad extra is passed on to MainActivity.
        assertEquals("ana%40correo.com", prefs.getId());
        assertEquals("ana@correo.com", prefs.getCorreo());
        assertEquals("Ana", prefs.getNombre());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Estrenos", next.getStringExtra("TextoPublicidad"));
    }

    @Test
    public void menuListsTheSettingsRowsThenTheCategoriesAndACategoryShowsItsChannels() throws Exception {
        MainActivity activity = launch(new Intent());
        ListView menu = activity.findViewById(R.id.lstMenu);
        GridView grid = activity.findViewById(R.id.grdCanales);
        // The menu has 7 rows. Row 0 opens the block list, row 1 is Modo oscuro, row 2 the default
        // player and row 3 favourites; categories start at row 4. The grid starts with the 3
        // channels of the row 4 category.
        assertEquals(7, menu.getAdapter().getCount());
        assertEquals("Modo oscuro", ((TextView) row(menu, 1).findViewById(R.id.txtCategoria)).getText().toString());
        assertEquals("Deportes", ((TextView) row(menu, 4).findViewById(R.id.txtCategoria)).getText().toString());
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Deportes TV", cellTitle(grid, 0));
        // performItemClick takes a position and an id. Clicking row 5, the second category,
        // narrows the grid to its single channel.
        menu.performItemClick(null, 5, 5);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Noticias 24", cellTitle(grid, 0));
    }

    @Test
    public void starTogglesTheUsersFavouriteOnTheServerAndFavouritosListsIt() throws Exception {
        MainActivity activity = launch(new Intent());
        ListView menu = activity.findViewById(R.id.lstMenu);
        GridView grid = activity.findViewById(R.id.grdCanales);
        // Tapping the star on grid cell 1 sends the favourite to the server. The wait polls until
        // favouritesOf(0) holds exactly channel 2.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.imgFavorito).performClick();
        TestServer.idleUntil(() -> server.favouritesOf(0).equals(Collections.singleton(2)));
        // Row 3 lists favourites, which now holds just the starred channel.
        menu.performItemClick(null, 3, 3);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Deportes Extra", cellTitle(grid, 0));
        // A fresh launch reads the favourite back from the server, so the flag lasts beyond the
        // first activity.
        assertEquals(true, launch(new Intent()).getChannels().get(1).isFavorite());
    }

    @Test
    public void darkModeRowFlipsTheSettingAndRedrawsInLightText() throws Exception {
        MainActivity activity = launch(new Intent());
        ListView menu = activity.findViewById(R.id.lstMenu);
        GridView grid = activity.findViewById(R.id.grdCanales);
        // Clicking row 1 sets the dark setting and redraws, so new grid and menu row views use
        // white text. A second click on the same row turns the setting off again.
        menu.performItemClick(null, 1, 1);
        assertEquals(true, prefs.getEsDark());
        TextView title = grid.getAdapter().getView(0, null, grid).findViewById(R.id.txtTitulo);
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) row(menu, 4).findViewById(R.id.txtCategoria)).getCurrentTextColor());
        menu.performItemClick(null, 1, 1);
        assertEquals(false, prefs.getEsDark());
    }

    @Test
    public void defaultPlayerRowAndSearchFieldOpenTheirScreens() throws Exception {
        MainActivity activity = launch(new Intent());
        ((ListView) activity.findViewById(R.id.lstMenu)).performItemClick(null, 2, 2);
        // Row 2 opens ReproductorDefault.
        assertEquals(ReproductorDefault.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btnBuscar).performClick();
        // With an empty search field, the click shows a toast and starts nothing. After text is
        // entered, the click starts CanalesBusquedaActivity with that text as Busqueda.
        assertEquals("Escriba el canal que desea buscar", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((EditText) activity.findViewById(R.id.txtBusqueda)).setText("deportes tv");
        activity.findViewById(R.id.btnBuscar).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(CanalesBusquedaActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("deportes tv", search.getStringExtra("Busqueda"));
    }

    @Test
    public void promoShowsWhileMostrarInformacionAndATapOpensTheLinkAndCountsIt() throws Exception {
        // The promo is shown only while MostrarInformacion is set. A tap adds one to clic and
        // opens the link with ACTION_VIEW.
        prefs.setMostrarInformacion(true);
        MainActivity activity = launch(new Intent().putExtra("TextoPublicidad", "Estrenos")
                .putExtra("UrlImagenPublicidad", "").putExtra("LinkPublicidad", "http://promo.example/estrenos"));
        View promo = activity.findViewById(R.id.lytPublicidad);
        assertEquals(View.VISIBLE, promo.getVisibility());
        assertEquals("Estrenos", ((TextView) activity.findViewById(R.id.txtPublicidad)).getText().toString());
        promo.performClick();
        assertEquals(1, prefs.getClic());
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://promo.example/estrenos", link.getDataString());
    }

    @Test
    public void bannerListenerStoresTheLoadAndTheInterstitialListenerTheDay() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Moves the stored day off today (d % 28 + 1, so 10 becomes 11), which lets the test see
        // when the interstitial listener writes today.
        prefs.setDia(today % 28 + 1);
        prefs.setBannerCanalesPrincipalId("prueba/banner-canales");
        launch(new Intent());
        // With only a banner id stored, the banner listener records one load and the day is left
        // as set.
        assertEquals(1, prefs.getCargaPublicidad());
        assertEquals(today % 28 + 1, prefs.getDia());
        // Once an interstitial id is stored, a second launch's interstitial listener writes
        // today's day, which the wait watches for.
        prefs.setItrPrincipal("prueba/itr-principal");
        launch(new Intent());
        TestServer.idleUntil(() -> prefs.getDia() == today);
    }

    @Test
    public void blockingACategoryHidesItsChannelsAndTheServerKeepsIt() throws Exception {
        MainActivity activity = launch(new Intent());
        ListView menu = activity.findViewById(R.id.lstMenu);
        ListView blockList = activity.findViewById(R.id.lstCategorias);
        // Row 0 shows the block list; its row 1 is the category shown at menu row 5.
        menu.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, blockList.getVisibility());
        View noticias = row(blockList, 1);
        assertEquals("Ocultar", ((TextView) noticias.findViewById(R.id.txtBloqueo)).getText().toString());
        // The toggle flips the label to Mostrar and shows the menu's block icon before the server
        // answers. The waits then check that the server holds category 8 and that the row's
        // loading indicator is gone.
        noticias.findViewById(R.id.txtBloqueo).performClick();
        assertEquals("Mostrar", ((TextView) noticias.findViewById(R.id.txtBloqueo)).getText().toString());
        assertEquals(View.VISIBLE, row(menu, 5).findViewById(R.id.imgBloqueda).getVisibility());
        TestServer.idleUntil(() -> server.blockedOf(0).equals(Collections.singleton(8)));
        TestServer.idleUntil(() -> noticias.findViewById(R.id.lytCargandoItem).getVisibility() == View.GONE);
        // A blocked category's channels are hidden, so selecting it leaves the grid empty.
        menu.performItemClick(null, 5, 5);
        assertEquals(0, ((GridView) activity.findViewById(R.id.grdCanales)).getAdapter().getCount());

        // A new activity reads the block back from the server. Tapping the same row again unblocks
        // it: the server set empties and the menu icon hides.
        MainActivity again = launch(new Intent());
        assertEquals(true, again.getMenu().get(5).isBlocked());
        ListView blockAgain = again.findViewById(R.id.lstCategorias);
        ((ListView) again.findViewById(R.id.lstMenu)).performItemClick(null, 0, 0);
        row(blockAgain, 1).findViewById(R.id.txtBloqueo).performClick();
        TestServer.idleUntil(() -> server.blockedOf(0).isEmpty());
        assertEquals(View.GONE, row((ListView) again.findViewById(R.id.lstMenu), 5).findViewById(R.id.imgBloqueda).getVisibility());
    }

    @Test
    public void leavingBeforeTheInterstitialLoadsStopsItsPolling() throws Exception {
        TestServer.assertNoInterstitialAfterLeaving(Robolectric.buildActivity(MainActivity.class, new Intent()).setup());
    }
}
