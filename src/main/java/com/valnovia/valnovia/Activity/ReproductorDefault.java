/*
 * Lets the user pick a default player from a list fetched from the server and saves the choice in
 * preferences. onCreate wires up the accept button, the list click handler, the background colour
 * and a banner, and then posts the channels request. The response fills items, builds channels
 * from them and binds the adapter; the click handler later reads both lists back through their
 * getters. For non-premium users an interstitial is created and loaded, and a timer checks it
 * every second on the main thread until it is shown or the screen is destroyed.
 */
package com.valnovia.valnovia.Activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.valnovia.valnovia.Utilidades.ApiUrls;
import com.valnovia.valnovia.Utilidades.AppPreferences;
import com.valnovia.valnovia.Utilidades.AppUtils;
import com.valnovia.valnovia.Utilidades.ChannelItem;
import com.valnovia.valnovia.model.Channel;
import com.tvparatodos.tvparatodos.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Holds the ad, its polling timer, a lazily built view cache and two lists: items holds the parsed
 * server models and channels holds the rows built from them.
 */
public final class ReproductorDefault extends AppCompatActivity {
    private InterstitialAd interstitialAd;
    private Timer timer;
    /**
     * Raw map from boxed layout ids to views, created on the first lookup in findCachedView.
     */
    private HashMap viewCache;
    /**
     * Replaced as a whole by bindList, so code must read it through getChannels each time to see
     * the current rows.
     */
    private ArrayList<ChannelItem> channels = new ArrayList<>();
    private ArrayList<Channel> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reproductordefault);
        setSupportActionBar((Toolbar)this.findCachedView(R.id.toolbar));
        // Declared final so the item-click listener below can capture it and write the chosen
        // player.
        final AppPreferences preferences = new AppPreferences(this.getApplicationContext());
        ((Button)this.findCachedView(R.id.btnAceptar)).setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(View view) {
                ReproductorDefault.this.finish();
            }
        });
        // A getEsPremium value of zero means a non-premium user. Only then are the interstitial
        // and its timer created, so for premium users both fields stay null.
        if (preferences.getEsPremium() == 0) {
            this.interstitialAd = this.createInterstitialAd();
            this.loadInterstitialAd();
            this.timer = new Timer();
            // Runs first with zero delay and then every 1000 ms. TimerTask runs on the timer's own
            // thread, so the ad check is posted to the main thread.
            this.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ReproductorDefault.this.runOnUiThread(new Runnable(){

                        @Override
                        public final void run() {
                            ReproductorDefault.this.showInterstitialIfLoaded();
                        }
                    });
                }
            }, 0L, 1000L);
        }
        ((ListView)this.findCachedView(R.id.lstReproductores)).setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Stays null unless the tapped row has type 0, so tapping a row of any other type
                // stores null as the default player.
                String reproductor = null;
                ArrayList<ChannelItem> players = ReproductorDefault.this.getChannels();
                if (players.get(position).type == 0) {
                    reproductor = players.get(position).url;
                }
                preferences.setReproductorDefault(reproductor);
                ListView listView = (ListView)ReproductorDefault.this.findCachedView(R.id.lstReproductores);
                ArrayList<Channel> models = ReproductorDefault.this.getItems();
                // A new adapter over the same two lists makes the ListView rebind every row after
                // the preference has changed.
                PlayerListAdapter playerListAdapter = new PlayerListAdapter(ReproductorDefault.this, players, listView, models);
                listView.setAdapter(playerListAdapter);
            }
        });
        this.applyListBackground();
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        // The unit id is read from preferences and set before loadAd, which the ad library
        // requires.
        adView.setAdUnitId(preferences.getBannerPrincipalId());
        adView.loadAd(new AdRequest.Builder().build());
        ((RelativeLayout)this.findCachedView(R.id.lytBanner)).addView(adView);
        // Called last, after the list and its listener exist, because the response binds an
        // adapter into that list.
        this.requestChannels();
    }

    /**
     * Looks a view up once and caches it by id. A cached null reads as a miss, so a view that is
     * not found is searched for again on every call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    public final ArrayList<ChannelItem> getChannels() {
        return this.channels;
    }

    public final ArrayList<Channel> getItems() {
        return this.items;
    }

    public final void setItems(ArrayList<Channel> arrayList) {
        this.items = arrayList;
    }

    /**
     * ResourceType is suppressed because a colour resource id is passed to getString, which
     * returns the colour as text that Color.parseColor turns into an int. The dark flag selects
     * the black background; otherwise the background is white.
     */
    @SuppressLint("ResourceType")
    private final void applyListBackground() {
        int n;
        AppPreferences appPreferences = new AppPreferences(this.getApplicationContext());
        if (appPreferences.getEsDark()) {
            ListView listView = (ListView)findCachedView(R.id.lstReproductores);
            n = R.color.fondonegro;
            listView.setBackgroundColor(Color.parseColor(this.getString(n)));
            return;
        }
        ListView listView = (ListView)findCachedView(R.id.lstReproductores);
        n = R.color.blanco;
        listView.setBackgroundColor(Color.parseColor(this.getString(n)));
    }

    /**
     * Builds display rows from the parsed models with the first flag set to true. It then replaces
     * the channels field and binds a new adapter that receives both the rows and the models.
     */
    private final void bindList(ArrayList<Channel> arrayList) {
        this.channels = AppUtils.buildChannelItems(true, this.getApplicationContext(), arrayList);
        ListView listView = (ListView)this.findCachedView(R.id.lstReproductores);
        PlayerListAdapter playerListAdapter = new PlayerListAdapter(this, this.channels, listView, arrayList);
        listView.setAdapter(playerListAdapter);
    }

    /**
     * Uses the interstitial unit id from preferences. The attached listener overrides nothing, so
     * load, failure and close events have no effect here.
     */
    private final InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        AppPreferences appPreferences = new AppPreferences(this.getApplicationContext());
        interstitialAd.setAdUnitId(appPreferences.getItrBloqueoCategorias());
        interstitialAd.setAdListener(new AdListener() {
        });
        return interstitialAd;
    }

    private final void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        this.interstitialAd.loadAd(adRequest);
    }

    /**
     * Shows the loading layout and then posts to the channels URL through a new Volley queue.
     * Volley delivers both callbacks on the main thread, so they can change views directly.
     */
    private final void requestChannels() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = new ApiUrls(this.getApplicationContext()).getChannelsUrl();
        RelativeLayout relativeLayout = (RelativeLayout)this.findCachedView(R.id.lytCargando);
        relativeLayout.setVisibility(View.VISIBLE);
        // The request carries no body.
        requestQueue.add(new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>(){

            @Override
            public final void onResponse(JSONObject response) {
                // Stores the parsed models before bindList, which reads them back through
                // getItems.
                ReproductorDefault.this.setItems(AppUtils.parseChannels(response.toString()));
                ReproductorDefault.this.bindList(ReproductorDefault.this.getItems());
                RelativeLayout relativeLayout = (RelativeLayout)ReproductorDefault.this.findCachedView(R.id.lytCargando);
                // The loading layout is hidden on both success and error, so it never
                // stays on screen after the request ends.
                relativeLayout.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener(){

            @Override
            public final void onErrorResponse(VolleyError volleyError) {
                RelativeLayout relativeLayout = (RelativeLayout)ReproductorDefault.this.findCachedView(R.id.lytCargando);
                relativeLayout.setVisibility(View.GONE);
                // After a failure, items and channels keep their previous contents and the list is
                // not rebound.
                Toast.makeText(ReproductorDefault.this.getApplicationContext(), "Ocurrio un error al consultar los canales", Toast.LENGTH_LONG).show();
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the interstitial polling of a screen that is gone; premium users have no timer.
        if (this.timer != null) {
            this.timer.cancel();
        }
    }

    /**
     * Shows the interstitial at most once. The polling timer is cancelled after a show, or when
     * the screen is destroyed, so an ad that never loads keeps it running every second until then.
     */
    private final void showInterstitialIfLoaded() {
        if (this.interstitialAd != null) {
            if (this.interstitialAd.isLoaded()) {
                this.interstitialAd.show();
                this.timer.cancel();
            }
        }
    }

}
