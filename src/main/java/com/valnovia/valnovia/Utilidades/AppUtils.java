/*
 * Static helpers shared by the screens: encodeValue and decrypt pair up as AES over UTF-8 text
 * with Base64 output, the parse methods turn server JSON into model lists, and openChannel and
 * buildChannelItems decide which app plays a stream. Parsing never throws on malformed JSON; it
 * returns an empty list or null instead. A package name placed in ChannelItem.id, once stored as
 * reproductorDefault, is exactly what openChannel later passes to setPackage.
 */
package com.valnovia.valnovia.Utilidades;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.widget.RelativeLayout;

import com.valnovia.valnovia.Activity.ReproductorActivity;
import com.valnovia.valnovia.model.Channel;
import com.valnovia.valnovia.model.ChannelEntry;
import com.valnovia.valnovia.model.SeriesItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol's helpers: its cipher (AES with the app's key, Base64 text), the parsers of the
 * server's answers, the token headers and the ways a channel is played.
 */
public final class AppUtils {
    private static final byte[] KEY = "ValnoviaTvClave1".getBytes(StandardCharsets.UTF_8);

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        // A fresh Cipher is built on every call because Cipher objects carry state; PKCS5 padding
        // rounds input up to whole 16-byte blocks.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        return cipher;
    }

    public static String encodeValue(String value, Context context) {
        try {
            // E.g. a 5-byte value pads to one 16-byte block and gives 24 Base64 characters; a
            // 16-byte value gets a full extra padding block, 32 bytes, 44 characters.
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // Cipher setup failures are rethrown unchecked, so callers have no checked exception
            // to handle.
            throw new IllegalStateException(e);
        }
    }

    public static String decodeValue(String value, Context context) {
        // Delegates to decrypt, so bad input gives an empty string here as well.
        return decrypt(value);
    }

    /** Empty when the text was not made with the app's key. */
    public static String decrypt(String value) {
        try {
            // IllegalArgumentException is caught because the Base64 decoder rejects text that is
            // not Base64; a wrong key or broken padding arrives as a GeneralSecurityException.
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    public static List<ChannelEntry> parseConfig(String response) {
        List<ChannelEntry> entries = new ArrayList<>();
        try {
            // The configuration answer is a top-level JSON array, unlike the other answers, which
            // wrap their rows in Datos.
            JSONArray rows = new JSONArray(response);
            for (int i = 0; i < rows.length(); i++) {
                entries.add(new ChannelEntry(rows.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // One bad row discards every row parsed so far, so callers get all rows or none.
            entries.clear();
        }
        return entries;
    }

    private static JSONArray rows(String response) {
        try {
            // optJSONArray gives null when Datos is missing or not an array, and a body that is
            // not a JSON object also ends up as null.
            return new JSONObject(response).optJSONArray("Datos");
        } catch (JSONException e) {
            return null;
        }
    }

    /** The channels under "Datos"; an empty list when there are none. */
    public static ArrayList<Channel> parseChannels(String response) {
        ArrayList<Channel> channels = new ArrayList<>();
        JSONArray rows = rows(response);
        // The null test in the loop condition turns a missing array into an empty list.
        for (int i = 0; rows != null && i < rows.length(); i++) {
            channels.add(new Channel(rows.optJSONObject(i)));
        }
        return channels;
    }

    /** The rows under "Datos"; null when the answer holds none. */
    public static ArrayList<SeriesItem> parseSeries(String response) {
        JSONArray rows = rows(response);
        // Callers can therefore tell an answer without Datos (null) from one with an empty array
        // (an empty list).
        if (rows == null) {
            return null;
        }
        ArrayList<SeriesItem> items = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            items.add(new SeriesItem(rows.optJSONObject(i)));
        }
        return items;
    }

    /** The "Mensaje" of a JSON answer, or the answer itself when it is plain text. */
    public static String parseResponseMessage(String response, Context context) {
        try {
            // A JSON object without Mensaje also lands in the catch and returns the whole body.
            return new JSONObject(response).getString("Mensaje");
        } catch (JSONException e) {
            return response;
        }
    }

    public static Map<String, String> generarToken(Context context) {
        Map<String, String> headers = new HashMap<>();
        // HashMap accepts null values, so with no stored token the header map still holds the key,
        // mapped to null.
        headers.put("Token", new AppPreferences(context).getToken());
        return headers;
    }

    /** Whether the active network, or with allNetworks any network, runs over a VPN. */
    public static boolean isVpnActive(boolean allNetworks, Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = allNetworks ? manager.getAllNetworks() : new Network[]{manager.getActiveNetwork()};
        // Only VPN transport counts, networks without capabilities are skipped, and the first
        // match ends the scan.
        for (Network network : networks) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return true;
            }
        }
        return false;
    }

    public static void setLayoutVisibility(RelativeLayout layout, int visibility) {
        layout.setVisibility(visibility);
    }

    private static Intent streamIntent(String url) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*");
    }

    /**
     * The player rows: with ownPlayer first the app's own player (null id), then each installed app
     * that can open one of the channels' streams, once.
     */
    public static ArrayList<ChannelItem> buildChannelItems(boolean ownPlayer, Context context, ArrayList<Channel> channels) {
        PackageManager packageManager = context.getPackageManager();
        // Keyed by package, the map keeps first-seen order and, through putIfAbsent, lists an app
        // once however many channels it can open; e.g. two channels both playable by one app add
        // it once. The own player takes the null key, allowed by LinkedHashMap, and so stays
        // first.
        Map<String, ChannelItem> players = new LinkedHashMap<>();
        if (ownPlayer) {
            ChannelItem item = new ChannelItem();
            item.name = "Reproductor de la aplicación";
            players.put(null, item);
        }
        for (Channel channel : channels) {
            for (ResolveInfo info : packageManager.queryIntentActivities(streamIntent(channel.getUrl()), 0)) {
                ChannelItem item = new ChannelItem();
                item.id = info.activityInfo.packageName;
                // url repeats the package name, not a stream address.
                item.url = item.id;
                item.name = String.valueOf(info.loadLabel(packageManager));
                item.icon = info.loadIcon(packageManager);
                players.putIfAbsent(item.id, item);
            }
        }
        return new ArrayList<>(players.values());
    }

    /** Plays a channel in the stored default player, else in the app's own. */
    public static void openChannel(Channel channel, Context context) {
        String player = new AppPreferences(context).getReproductorDefault();
        Intent intent;
        // A stored package sends the stream straight to that app; the extras built below are then
        // not sent.
        if (player != null) {
            intent = streamIntent(channel.getUrl()).setPackage(player);
        } else {
            // These extra names mirror Channel's JSON fields, and ReproductorActivity reads
            // Titulo, Descripcion and UrlCanal back.
            intent = new Intent(context, ReproductorActivity.class)
                    .putExtra("CodCanal", channel.getId())
                    .putExtra("Titulo", channel.getTitle())
                    .putExtra("Descripcion", channel.getDescription())
                    .putExtra("UrlCanal", channel.getUrl())
                    .putExtra("CategoriaLiveID", channel.getCategoryId())
                    .putExtra("Tipo", channel.getType());
        }
        // NEW_TASK lets a context that is not an activity, such as the application context, start
        // the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
