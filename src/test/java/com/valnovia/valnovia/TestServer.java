/*
 * Starts an ApiServer on a free local port over a data file and stores its base URL and a fixed
 * token in the test application's AppPreferences, for code that reads them there. dataWith writes
 * a changed copy of the sample data to hand to start. The other helpers idle the main looper
 * themselves, so callbacks posted to it run inside them.
 */
package com.valnovia.valnovia;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.valnovia.valnovia.Utilidades.AppPreferences;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server replacement on the sample data and points the app at it; waits for answers. */
public final class TestServer {
    public static final Path DATA = Paths.get("stubs/apiserver/datos.json");

    public static ApiServer start(Path data) throws Exception {
        // Port 0 lets the system pick a free port; getBaseUrl then reports the one actually bound.
        ApiServer server = ApiServer.start(0, data);
        AppPreferences prefs = new AppPreferences(context());
        prefs.setUrlServicios(server.getBaseUrl());
        // ApiServer only checks that a search's Token header is present and non-empty, so any such
        // value passes.
        prefs.setToken("token-de-prueba");
        return server;
    }

    /** The sample data with one text replaced, in a new file. */
    public static Path dataWith(String text, String replacement) throws Exception {
        Path file = Files.createTempFile("datos", ".json");
        // String.replace swaps every occurrence, not just the first, and each call writes a new
        // temp file.
        Files.write(file, new String(Files.readAllBytes(DATA), "UTF-8").replace(text, replacement).getBytes("UTF-8"));
        return file;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Leaves a screen whose interstitial has not loaded, then lets that ad load: the gone screen must not show it. */
    public static void assertNoInterstitialAfterLeaving(ActivityController<?> screen) throws Exception {
        Field field = screen.get().getClass().getDeclaredField("interstitialAd");
        field.setAccessible(true);
        InterstitialAd ad = (InterstitialAd) field.get(screen.get());
        screen.pause().stop().destroy();
        ad.setAdUnitId("prueba/itr");
        ad.loadAd(new AdRequest.Builder().build());
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // InterstitialAd's loadAd sets isLoaded true at once and only show() clears it, so false
        // here means the gone screen showed the ad.
        assertTrue("the interstitial showed after the screen was gone", ad.isLoaded());
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            // Idles before each check, so queued work runs even if the condition already holds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
