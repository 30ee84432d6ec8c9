/*
 * Robolectric tests for the splash screen. The launch helper writes a temporary JSON server list
 * whose only connection is a fresh test server and points the firebase.database.file property at
 * it. The nextScreen helper then waits for the intent the splash starts. The server is kept as a
 * field so tearDown can stop whichever one a test started. Tests change the served data with
 * TestServer.dataWith to reach the login, main, empty-config, update, other-package and VPN paths.
 */
package com.valnovia.valnovia.Activity;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessaging;
import com.valnovia.valnovia.MainActivity;
import com.valnovia.valnovia.TestServer;
import com.valnovia.valnovia.Utilidades.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Set by launch and stopped in tearDown, so a test that fails midway still releases its
     * server; it stays null if a test never launches.
     */
    private ApiServer server;
    /**
     * Values set here before launch are what the splash reads, and the assertions read back what
     * it stored.
     */
    private final AppPreferences prefs = new AppPreferences(TestServer.context());

    /** Starts the splash with the server list pointing at a server on the given data. */
    private Splash_Activity launch(Path data) throws Exception {
        server = TestServer.start(data);
        File tree = File.createTempFile("firebase", ".json");
        // The tree has one Conexiones entry whose url is the test server's base URL, so that
        // server is the only connection the splash can find.
        Files.write(tree.toPath(), ("{\"Conexiones\":{\"s1\":{\"url\":\"" + server.getBaseUrl() + "\"}}}").getBytes("UTF-8"));
        System.setProperty("firebase.database.file", tree.getPath());
        // The stored service URL is cleared before each launch, so any value asserted afterwards
        // was written by this run. The VPN test depends on it staying null.
        prefs.setUrlServicios(null);
        return Robolectric.buildActivity(Splash_Activity.class).setup().get();
    }

    private Intent nextScreen(Splash_Activity activity) throws InterruptedException {
        // A one-element array lets the lambda keep the intent it polled, since captured locals
        // must be effectively final. getNextStartedActivity removes the intent it returns, so the
        // intent has to be kept when first seen.
        Intent[] next = new Intent[1];
        TestServer.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void newUserIsSentToLoginWithTheSettingsStoredAndANewDayResetsTheClicks() throws Exception {
        // Stores a day other than today. Day d becomes d % 28 + 1, so 5 becomes 6, 28 becomes 1,
        // and 29 to 31 become 2 to 4. The result never equals d, which forces the new-day path
        // that resets clic to 0.
        prefs.setDia(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) % 28 + 1);
        prefs.setClic(3);
        Intent next = nextScreen(launch(TestServer.DATA));
        assertEquals(Login_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("Estrenos de la semana", next.getStringExtra("TextoPublicidad"));
        assertEquals(server.getBaseUrl() + "Promo/estrenos.png", next.getStringExtra("UrlImagenPublicidad"));
        // The -1 default makes a missing mostraranuncionu extra fail the check instead of passing
        // as 0.
        assertEquals(3, next.getIntExtra("mostraranuncionu", -1));
        assertEquals(server.getBaseUrl(), prefs.getUrlServicios());
        assertEquals("prueba/itr-principal", prefs.getItrPrincipal());
        assertEquals("prueba/banner-lista-3", prefs.getBltres());
        assertEquals(0, prefs.getClic());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), prefs.getDia());
        assertTrue(prefs.getMostrarInformacion());
        // Besides storing settings, the splash subscribes to the news topic and keeps a non-empty
        // token.
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("news"));
        assertTrue(prefs.getToken().length() > 0);
    }

    @Test
    public void knownUserGoesToMainAndReachingTheClickQuotaHidesThePromo() throws Exception {
        // With an id already stored, the splash skips login. Today's day is kept and clic is
        // already 3, so the promo flag must end up false.
        prefs.setId("ana%40correo.com");
        prefs.setDia(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        prefs.setClic(3);
        Intent next = nextScreen(launch(TestServer.DATA));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(false, prefs.getMostrarInformacion());
    }

    @Test
    public void configWithoutRowsStillOpensTheNextScreen() throws Exception {
        // The replacement moves the original configuracion rows under a key named sin. This leaves
        // configuracion an empty array while the JSON stays valid.
        Intent next = nextScreen(launch(TestServer.dataWith("\"configuracion\": [", "\"configuracion\": [], \"sin\": [")));
        assertEquals(Login_Activity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void vpnShowsItsPanelAndGoesNoFurther() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) TestServer.context().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Gives the active network a VPN transport, so the splash sees a VPN connection.
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        Network network = manager.getActiveNetwork();
        shadowOf(manager).setNetworkCapabilities(network, vpn);
        Splash_Activity activity = launch(TestServer.DATA);
        // The sleep lets wall-clock delays pass before the main looper is drained. The test then
        // expects the VPN panel visible, no next screen, and no service URL stored.
        Thread.sleep(10500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(com.tvparatodos.tvparatodos.R.id.lytVpnActivada).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull("the fallback timer passed the VPN block", prefs.getUrlServicios());
    }

    @Test
    public void newVersionShowsTheUpdatePanelAndAceptarDownloadsAndInstalls() throws Exception {
        // Raising the served versionCode from 34 to 35 is what brings up the info panel with
        // Aceptar visible.
        Splash_Activity activity = launch(TestServer.dataWith("\"versionCode\": 34", "\"versionCode\": 35"));
        TestServer.idleUntil(() -> activity.infoLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.acceptButton.getVisibility());
        // The write permission is granted before the tap so the click can download. The test then
        // expects an installer intent with the APK MIME type and a downloaded file holding the
        // served bytes.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.acceptButton.performClick();
        Intent[] next = new Intent[1];
        TestServer.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", next[0].getType());
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/updatetvpato.apk");
        assertEquals("APK de prueba de la version nueva", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void otherPackageHidesAceptarAndConsultarToastsTheTestChannel() throws Exception {
        // With a different served appPackage, the info panel still appears but Aceptar stays
        // hidden.
        Splash_Activity activity = launch(TestServer.dataWith("\"appPackage\": \"com.tvparatodos.tvparatodos\"", "\"appPackage\": \"otra.app\""));
        TestServer.idleUntil(() -> activity.infoLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.acceptButton.getVisibility());
        // Routes plain HTTP through the test server as a proxy so Consultar's request reaches the
        // test data. The port comes from the base URL by regex: a base ending in :5000/ yields
        // 5000. Both properties are cleared in finally so later tests connect directly.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", server.getBaseUrl().replaceAll(".*:(\\d+)/", "$1"));
        try {
            activity.consultButton.performClick();
            TestServer.idleUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Canal de prueba Noticias 24: en linea", ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
