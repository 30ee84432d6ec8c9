/*
 * Wraps the server's JSON row and reads each field on demand with opt* calls, so a missing field
 * yields 0, false or an empty string rather than an exception. setFavorite writes into that same
 * JSONObject, so every holder of this Channel, such as MainActivity's channels list behind the
 * Favoritos filter, sees the change at once; nothing here sends it to the server.
 */
package com.valnovia.valnovia.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel as the server sends it; the JSON fields carry the names of the extras that open it.
 */
public class Channel {
    private final JSONObject json;

    public Channel(JSONObject json) {
        this.json = json;
    }

    public int getId() {
        return json.optInt("CodCanal");
    }

    public int getType() {
        return json.optInt("Tipo");
    }

    public int getCategoryId() {
        return json.optInt("CategoriaLiveID");
    }

    public int getNumber() {
        return json.optInt("Numero");
    }

    public String getTitle() {
        return json.optString("Titulo");
    }

    public String getDescription() {
        return json.optString("Descripcion");
    }

    public String getUrl() {
        return json.optString("UrlCanal");
    }

    public String getLogo() {
        return json.optString("Logo");
    }

    public String getPlayerUrl() {
        return json.optString("Ureproductor");
    }

    public String getRefer() {
        return json.optString("Refer");
    }

    /**
     * The key is spelled Extencion and must match the server's field exactly.
     */
    public String getExtension() {
        return json.optString("Extencion");
    }

    public String getUrlPage() {
        return json.optString("UrlPage");
    }

    public String getPassword() {
        return json.optString("Contrasena");
    }

    public boolean hasBadge() {
        return json.optBoolean("Insignia");
    }

    public boolean isFavorite() {
        return json.optBoolean("Favorito");
    }

    public void setFavorite(boolean favorite) {
        try {
            json.put("Favorito", favorite);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
