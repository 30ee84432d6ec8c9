/*
 * Wraps one private SharedPreferences file with a typed getter, setter or both per key, where each
 * key string matches the property name, so a getter and setter pair must use the same literal.
 * Every setter uses apply(), which changes the in-memory values at once and writes to disk in the
 * background, so a read right after a set already sees the new value. MainActivity, ApiUrls,
 * AppUtils and the login screen each build their own instance; they all see the same data because
 * they open the same named file.
 */
package com.valnovia.valnovia.Utilidades;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and session, kept in one SharedPreferences file. A string that was never stored
 * reads as null, a number as 0 and a flag as false.
 */
public class AppPreferences {
    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        // The file name must stay the same, or values stored earlier would no longer be found.
        prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
    }

    public void setContrasena(String value) {
        prefs.edit().putString("contrasena", value).apply();
    }

    public void setItrReproductor(String value) {
        prefs.edit().putString("itrReproductor", value).apply();
    }

    public String getItrBloqueoCategorias() {
        return prefs.getString("itrBloqueoCategorias", null);
    }

    public void setItrBloqueoCategorias(String value) {
        prefs.edit().putString("itrBloqueoCategorias", value).apply();
    }

    public String getItrPrincipal() {
        return prefs.getString("itrPrincipal", null);
    }

    public void setItrPrincipal(String value) {
        prefs.edit().putString("itrPrincipal", value).apply();
    }

    public String getItrSerie() {
        return prefs.getString("itrSerie", null);
    }

    public void setItrSerie(String value) {
        prefs.edit().putString("itrSerie", value).apply();
    }

    public void setBannerLoguinId(String value) {
        prefs.edit().putString("bannerLoguinId", value).apply();
    }

    public String getBannerCanalesPrincipalId() {
        return prefs.getString("bannerCanalesPrincipalId", null);
    }

    public void setBannerCanalesPrincipalId(String value) {
        prefs.edit().putString("bannerCanalesPrincipalId", value).apply();
    }

    public String getBannerPrincipalId() {
        return prefs.getString("bannerPrincipalId", null);
    }

    public void setBannerPrincipalId(String value) {
        prefs.edit().putString("bannerPrincipalId", value).apply();
    }

    public String getBannerSerie() {
        return prefs.getString("bannerSerie", null);
    }

    public void setBannerSerie(String value) {
        prefs.edit().putString("bannerSerie", value).apply();
    }

    public void setPid(String value) {
        prefs.edit().putString("pid", value).apply();
    }

    public String getBluno() {
        return prefs.getString("bluno", null);
    }

    public void setBluno(String value) {
        prefs.edit().putString("bluno", value).apply();
    }

    public String getBldos() {
        return prefs.getString("bldos", null);
    }

    public void setBldos(String value) {
        prefs.edit().putString("bldos", value).apply();
    }

    public String getBltres() {
        return prefs.getString("bltres", null);
    }

    public void setBltres(String value) {
        prefs.edit().putString("bltres", value).apply();
    }

    public void setNombreAppTvPato(String value) {
        prefs.edit().putString("nombreAppTvPato", value).apply();
    }

    public String getUrlServicios() {
        // ApiUrls prefixes every service path with this value.
        return prefs.getString("urlServicios", null);
    }

    public void setUrlServicios(String value) {
        prefs.edit().putString("urlServicios", value).apply();
    }

    public String getId() {
        return prefs.getString("id", null);
    }

    public void setId(String value) {
        // Login stores the URL-encoded e-mail here; it is separate from the numeric usuarioId.
        prefs.edit().putString("id", value).apply();
    }

    public String getCorreo() {
        return prefs.getString("correo", null);
    }

    public void setCorreo(String value) {
        prefs.edit().putString("correo", value).apply();
    }

    public String getNombre() {
        return prefs.getString("nombre", null);
    }

    public void setNombre(String value) {
        prefs.edit().putString("nombre", value).apply();
    }

    public String getToken() {
        // AppUtils.generarToken sends this value as the Token header, null included when none was
        // stored.
        return prefs.getString("token", null);
    }

    public void setToken(String value) {
        prefs.edit().putString("token", value).apply();
    }

    public String getReproductorDefault() {
        // Holds a player app's package name; AppUtils.openChannel treats null as "use the app's
        // own player".
        return prefs.getString("reproductorDefault", null);
    }

    public void setReproductorDefault(String value) {
        prefs.edit().putString("reproductorDefault", value).apply();
    }

    public int getClic() {
        // Counts promo taps; MainActivity adds one on every tap.
        return prefs.getInt("clic", 0);
    }

    public void setClic(int value) {
        prefs.edit().putInt("clic", value).apply();
    }

    public int getDia() {
        return prefs.getInt("dia", 0);
    }

    public void setDia(int value) {
        prefs.edit().putInt("dia", value).apply();
    }

    public int getUsuarioId() {
        // No setter exists in this class, so an unwritten key reads 0, and that 0 is what then
        // goes into the categories URL and the channels request.
        return prefs.getInt("usuarioId", 0);
    }

    public int getEsPremium() {
        // MainActivity treats 0 as not premium and only then creates the interstitial and its
        // polling timer.
        return prefs.getInt("esPremium", 0);
    }

    public int getCargaPublicidad() {
        return prefs.getInt("cargaPublicidad", 0);
    }

    public void setCargaPublicidad(int value) {
        prefs.edit().putInt("cargaPublicidad", value).apply();
    }

    public boolean getMostrarInformacion() {
        // When true, MainActivity shows the promo built from its intent extras.
        return prefs.getBoolean("mostrarInformacion", false);
    }

    public void setMostrarInformacion(boolean value) {
        prefs.edit().putBoolean("mostrarInformacion", value).apply();
    }

    public boolean getEsDark() {
        // MainActivity's dark mode row flips this, then repaints its lists with fondonegro instead
        // of blanco.
        return prefs.getBoolean("esDark", false);
    }

    public void setEsDark(boolean value) {
        prefs.edit().putBoolean("esDark", value).apply();
    }
}
