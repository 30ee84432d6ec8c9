/*
 * Holds one URL string, fixed at construction and returned unchanged.
 */
package com.valnovia.valnovia.model;

/**
 * A server of the list read at start.
 */
public class ServerEntry {
    private final String url;

    public ServerEntry(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
