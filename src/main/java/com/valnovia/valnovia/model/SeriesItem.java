/*
 * Wraps one JSON object and reads each field on every getter call with optInt or optString, so a
 * missing key yields 0 or an empty string instead of an exception.
 */
package com.valnovia.valnovia.model;

import org.json.JSONObject;

/**
 * A row of the series browser: type 1 a series, 2 a season, 3 an episode; the id comes encoded.
 */
public class SeriesItem {
    private final JSONObject json;

    public SeriesItem(JSONObject json) {
        this.json = json;
    }

    public int getType() {
        return json.optInt("Tipo");
    }

    public String getId() {
        return json.optString("Id");
    }

    public String getTitle() {
        return json.optString("Titulo");
    }

    public String getUrl() {
        return json.optString("UrlCanal");
    }
}
