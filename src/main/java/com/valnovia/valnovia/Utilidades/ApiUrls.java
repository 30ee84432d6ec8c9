/*
 * Builds every service URL by appending a fixed path, plus query parameters for the lookups, to a
 * base read once from AppPreferences in the constructor. Because base is not reread, an ApiUrls
 * made before urlServicios changes keeps the old server.
 */
package com.valnovia.valnovia.Utilidades;

import android.content.Context;

/**
 * The service addresses, all on the server stored in urlServicios (which ends with "/").
 */
public class ApiUrls {
    private final String base;

    public ApiUrls(Context context) {
        base = new AppPreferences(context).getUrlServicios();
    }

    public String getConfigUrl(int version, int plataforma, int usuarioId) {
        return base + "Configuracion/ConsultarConfiguracion?version=" + version + "&plataforma=" + plataforma + "&usuarioId=" + usuarioId;
    }

    public String getCategoriesUrl(int usuarioId) {
        return base + "Categoria/ConsultarCategorias?usuarioId=" + usuarioId;
    }

    public String blockCategoryUrl() {
        return base + "Categoria/BloquearCategoria";
    }

    public String getChannelsUrl() {
        return base + "Canal/ConsultarCanales";
    }

    public String searchChannelsUrl(int usuarioId, String busqueda) {
        // busqueda is appended exactly as given, with no encoding done here.
        return base + "Canal/BuscarCanales?usuarioId=" + usuarioId + "&busqueda=" + busqueda;
    }

    public String getSeriesUrl() {
        return base + "Serie/ConsultarSeries";
    }

    public String getSeasonsUrl() {
        return base + "Serie/ConsultarTemporadas";
    }

    public String getEpisodesUrl() {
        return base + "Serie/ConsultarEpisodios";
    }
}
