// Replacement for the app's server (GAPS.md §3), for runs and tests on this machine: a small HTTP
// server on 127.0.0.1 whose data is a JSON file (datos.json beside it is a sample). "{servidor}" in
// that file stands for the server's own address. It speaks the app's protocol, with ids and the
// configuration encrypted by the app's own cipher, and keeps favourites and blocked categories per user
// in memory.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valnovia.valnovia.Utilidades.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ApiServer {
    private final HttpServer server;
    private final JSONObject data;
    private final Map<Integer, Set<Integer>> favourites = new HashMap<>();
    private final Map<Integer, Set<Integer>> blocked = new HashMap<>();

    private ApiServer(HttpServer server, JSONObject data) {
        this.server = server;
        this.data = data;
    }

    /** Starts on 127.0.0.1 at the given port (0 for any free one). */
    public static ApiServer start(int port, Path dataFile) throws IOException, JSONException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8).replace("{servidor}", base);
        ApiServer api = new ApiServer(http, new JSONObject(text));
        http.createContext("/", api::handle);
        http.start();
        return api;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The ids of the channels that a user has marked as favourites. */
    public synchronized Set<Integer> favouritesOf(int usuarioId) {
        return new HashSet<>(favourites.getOrDefault(usuarioId, new HashSet<>()));
    }

    /** The ids of the categories that a user has blocked. */
    public synchronized Set<Integer> blockedOf(int usuarioId) {
        return new HashSet<>(blocked.getOrDefault(usuarioId, new HashSet<>()));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            switch (exchange.getRequestURI().getPath()) {
                case "/Configuracion/ConsultarConfiguracion":
                    answer = AppUtils.encodeValue(data.getJSONArray("configuracion").toString(), null);
                    break;
                case "/Categoria/ConsultarCategorias":
                    answer = categories(Integer.parseInt(query.get("usuarioId")));
                    break;
                case "/Categoria/BloquearCategoria":
                    answer = block(request);
                    break;
                case "/Canal/ConsultarCanales":
                    answer = request.has("ChannelidS") ? toggleFavourite(request) : channels(request.has("UsuarioidS")
                            ? favouritesOf(Integer.parseInt(decode(request.getString("UsuarioidS")))) : new HashSet<>(), "");
                    break;
                case "/Canal/BuscarCanales":
                    String token = exchange.getRequestHeaders().getFirst("Token");
                    if (token == null || token.isEmpty()) {
                        status = 401;
                        answer = message("Token requerido");
                    } else {
                        answer = channels(favouritesOf(Integer.parseInt(query.get("usuarioId"))), query.get("busqueda"));
                    }
                    break;
                case "/Canal/ConsultarCanalPrueba":
                    answer = testChannel(Integer.parseInt(query.get("id")));
                    break;
                case "/Serie/ConsultarSeries":
                    answer = series(Integer.parseInt(decode(request.getString("IdS"))));
                    break;
                case "/Serie/ConsultarTemporadas":
                    answer = children(data.getJSONArray("series"), decode(request.getString("IdS")), "temporadas", 2);
                    break;
                case "/Serie/ConsultarEpisodios":
                    answer = children(seasons(), decode(request.getString("IdS")), "episodios", 3);
                    break;
                case "/Descargas/updatetvpato.apk":
                    answer = data.getString("actualizacion");
                    break;
                default:
                    status = 404;
                    answer = message("No encontrado");
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            answer = message("Solicitud no valida: " + e.getMessage());
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static String decode(String value) {
        String decoded = AppUtils.decrypt(value);
        if (decoded.isEmpty()) {
            throw new IllegalArgumentException("id no cifrado con la clave de la aplicacion");
        }
        return decoded;
    }

    private static String message(String text) {
        return "{\"Mensaje\":" + JSONObject.quote(text) + "}";
    }

    private static String rows(JSONArray rows) throws JSONException {
        return new JSONObject().put("Datos", rows).toString();
    }

    private String categories(int usuarioId) throws JSONException {
        JSONArray categories = data.getJSONArray("categorias");
        Set<Integer> hidden = blockedOf(usuarioId);
        JSONArray rows = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject row = new JSONObject(categories.getJSONObject(i).toString());
            rows.put(row.put("Bloqueada", hidden.contains(row.getInt("Categorialiveid"))));
        }
        return rows(rows);
    }

    private String block(JSONObject request) throws JSONException {
        Set<Integer> set = blocked.computeIfAbsent(request.getInt("Usuarioid"), k -> new HashSet<>());
        int category = request.getInt("Categorialiveid");
        if (request.getInt("Bloqueada") == 1) {
            set.add(category);
            return message("Categoria bloqueada");
        }
        set.remove(category);
        return message("Categoria visible");
    }

    /** The channels whose title holds the search text (all for ""), with the given favourites marked. */
    private String channels(Set<Integer> marked, String search) throws JSONException {
        JSONArray channels = data.getJSONArray("canales");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < channels.length(); i++) {
            JSONObject row = new JSONObject(channels.getJSONObject(i).toString());
            if (row.optString("Titulo").toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))) {
                rows.put(row.put("Favorito", marked.contains(row.getInt("CodCanal"))));
            }
        }
        return rows(rows);
    }

    private String toggleFavourite(JSONObject request) throws JSONException {
        Set<Integer> set = favourites.computeIfAbsent(Integer.parseInt(decode(request.getString("UsuarioidS"))), k -> new HashSet<>());
        int channel = Integer.parseInt(decode(request.getString("ChannelidS")));
        if (set.remove(channel)) {
            return message("Canal quitado de favoritos");
        }
        set.add(channel);
        return message("Canal agregado a favoritos");
    }

    private String testChannel(int id) throws JSONException {
        JSONArray channels = data.getJSONArray("canales");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            if (channel.getInt("CodCanal") == id) {
                return message("Canal de prueba " + channel.getString("Titulo") + ": " + channel.optString("Estado", "sin estado"));
            }
        }
        return message("Canal de prueba " + id + ": no existe");
    }

    private String series(int numero) throws JSONException {
        JSONArray series = data.getJSONArray("series");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < series.length(); i++) {
            if (series.getJSONObject(i).getInt("Numero") == numero) {
                rows.put(item(series.getJSONObject(i), 1));
            }
        }
        return rows(rows);
    }

    /** The seasons of every series. */
    private JSONArray seasons() throws JSONException {
        JSONArray series = data.getJSONArray("series");
        JSONArray seasons = new JSONArray();
        for (int i = 0; i < series.length(); i++) {
            JSONArray ofSeries = series.getJSONObject(i).getJSONArray("temporadas");
            for (int j = 0; j < ofSeries.length(); j++) {
                seasons.put(ofSeries.getJSONObject(j));
            }
        }
        return seasons;
    }

    /** The rows under the given key of the parent with that id, as items of the given type. */
    private static String children(JSONArray parents, String id, String key, int type) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < parents.length(); i++) {
            if (String.valueOf(parents.getJSONObject(i).getInt("Id")).equals(id)) {
                JSONArray children = parents.getJSONObject(i).getJSONArray(key);
                for (int j = 0; j < children.length(); j++) {
                    rows.put(item(children.getJSONObject(j), type));
                }
            }
        }
        return rows(rows);
    }

    private static JSONObject item(JSONObject source, int type) throws JSONException {
        return new JSONObject().put("Tipo", type).put("Id", AppUtils.encodeValue(String.valueOf(source.getInt("Id")), null))
                .put("Titulo", source.getString("Titulo")).put("UrlCanal", source.optString("UrlCanal"));
    }
}
