/*
 * Read-only view over one element of the configuration array that AppUtils.parseConfig returns.
 * Each getter calls opt* on demand, so a missing field reads as an empty string or 0 and never
 * throws; e.g. a row without versionCode yields 0. Many getters match AppPreferences keys one for
 * one, which lets a caller copy each value across with the matching setter. The JSONObject it was
 * given is kept as the same reference, so later changes to that object show through here.
 */
package com.valnovia.valnovia.model;

import org.json.JSONObject;

/**
 * The configuration row that the server sends at start: ad units, server address, version and the
 * promo. Each getter reads the JSON field of its own name.
 */
public class ChannelEntry {
    private final JSONObject json;

    public ChannelEntry(JSONObject json) {
        this.json = json;
    }

    public String getContrasena() {
        return json.optString("contrasena");
    }

    public String getItrReproductor() {
        return json.optString("itrReproductor");
    }

    public String getItrBloqueoCategorias() {
        return json.optString("itrBloqueoCategorias");
    }

    public String getItrPrincipal() {
        return json.optString("itrPrincipal");
    }

    public String getItrSerie() {
        return json.optString("itrSerie");
    }

    public String getBannerLoguinId() {
        return json.optString("bannerLoguinId");
    }

    public String getBannerCanalesPrincipalId() {
        return json.optString("bannerCanalesPrincipalId");
    }

    public String getBannerPrincipalId() {
        return json.optString("bannerPrincipalId");
    }

    public String getBannerSerie() {
        return json.optString("bannerSerie");
    }

    public String getPid() {
        return json.optString("pid");
    }

    public String getBluno() {
        return json.optString("bluno");
    }

    public String getBldos() {
        return json.optString("bldos");
    }

    public String getBltres() {
        return json.optString("bltres");
    }

    public String getNombreAppTvPato() {
        return json.optString("nombreAppTvPato");
    }

    public String getUrlServicios() {
        // This is the value AppPreferences.setUrlServicios takes, which ApiUrls later prefixes to
        // every service path.
        return json.optString("urlServicios");
    }

    public String getAdData() {
        return json.optString("adData");
    }

    public String getAdLink() {
        return json.optString("adLink");
    }

    public String getUpdateUrl() {
        return json.optString("updateUrl");
    }

    public String getAppPackage() {
        return json.optString("appPackage");
    }

    public int getShowPromoAd() {
        // The promo and user flags are read with optInt, unlike AppPreferences'
        // mostrarInformacion, which is stored as a boolean.
        return json.optInt("showPromoAd");
    }

    public int getShowUserAd() {
        return json.optInt("showUserAd");
    }

    public int getVersionCode() {
        return json.optInt("versionCode");
    }
}
