/*
 * initialize() installs a CookieManager as the process default only when none exists, so repeated
 * calls keep the first store; synchronized stops two threads from both installing one.
 */
package com.valnovia.valnovia.Utilidades;

import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * Process-wide set-up for requests made outside Volley's own session: a default cookie store, set
 * once.
 */
public final class AppInitializer {
    public static synchronized void initialize() {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
    }
}
