package com.valnovia.valnovia.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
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
 * Screen for choosing the default player. Non-premium users also get a banner and an interstitial
 * that is polled for until it can be shown.
 */
public final class ReproductorDefault extends AppCompatActivity {
    private InterstitialAd interstitialAd;
    private Timer timer;
    private HashMap viewCache;
    private ArrayList<ChannelItem> channels = new ArrayList<>();
    private ArrayList<Channel> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reproductordefault);
        setSupportActionBar((Toolbar)this.findCachedView(R.id.toolbar));
        final AppPreferences preferences = new AppPreferences(this.getApplicationContext());
        ((Button)this.findCachedView(R.id.btnAceptar)).setOnClickListener((View.OnClickListener) new View.OnClickListener(){

            @Override
            public final void onClick(View view) {
                ReproductorDefault.this.finish();
            }
        });
        // Premium status 0 means ads. Premium users get no interstitial and no timer, so
        // showInterstitialIfLoaded sees a null ad and does nothing.
        if (preferences.getEsPremium() == 0) {
            this.interstitialAd = this.createInterstitialAd();
            this.loadInterstitialAd();
            this.timer = new Timer();
            Timer timer = this.timer;
            // TimerTask runs on the timer's own thread, so the check is posted to the UI thread.
            // It starts at once and repeats every 1000 ms until an ad has been shown.
            timer.schedule((TimerTask) new TimerTask() {
                @Override
                public void run() {
                    ReproductorDefault.this.runOnUiThread((Runnable) new Runnable(){

                        @Override
                        public final void run() {
                            ReproductorDefault.this.showInterstitialIfLoaded();
                        }
                    });
                }
            }, 0L, 1000L);
        }
        ((ListView)this.findCachedView(R.id.lstReproductores)).setOnItemClickListener((AdapterView.OnItemClickListener)new AdapterView.OnItemClickListener(){

            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AppPreferences appPreferences = preferences;
                // Only rows of type 0 carry a player URL. Picking any other row stores null as the
                // default player.
                String reproductor = null;
                ArrayList<ChannelItem> arrayList = ReproductorDefault.this.getChannels();
                // Position indexes the channels list, so that list must hold the same rows, in the
                // same order, as the adapter.
                if (arrayList.get(position).type == 0) {
                    arrayList = ReproductorDefault.this.getChannels();
                    reproductor = arrayList.get(position).url;
                }
                appPreferences.setReproductorDefault(reproductor);
                ReproductorDefault reproductorDefault = ReproductorDefault.this;
                arrayList = ReproductorDefault.this.getChannels();
                ListView listView = (ListView)reproductorDefault.findCachedView(R.id.lstReproductores);
                ArrayList<Channel> models = ReproductorDefault.this.getItems();
                // A new adapter is set so the list redraws after the choice is saved.
                PlayerListAdapter playerListAdapter = new PlayerListAdapter(reproductorDefault, arrayList, listView, models);
                listView = (ListView)ReproductorDefault.this.findCachedView(R.id.lstReproductores);
                listView.setAdapter((ListAdapter)playerListAdapter);
            }
        });
        this.applyListBackground();
        AdView adView = new AdView((Context)this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(preferences.getBannerPrincipalId());
        adView.loadAd(new AdRequest.Builder().build());
        ((RelativeLayout)this.findCachedView(R.id.lytBanner)).addView((View)adView);
        this.requestChannels();
    }

    /**
     * Lookups are cached by view id. A missing view is stored as null, which reads the same as
     * absent, so it is searched again on every call.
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
     * The color resource is read as its string form and parsed, which is why the resource-type
     * lint check is suppressed.
     */
    @SuppressLint("ResourceType")
    private final void applyListBackground() {
        int n;
        AppPreferences appPreferences = new AppPreferences(this.getApplicationContext());
        Boolean esDark = appPreferences.getEsDark();
        if (esDark.booleanValue()) {
            ListView listView = (ListView)findCachedView(R.id.lstReproductores);
            n = R.color.fondonegro;
            listView.setBackgroundColor(Color.parseColor(this.getString(n)));
            return;
        }
        ListView listView = (ListView)findCachedView(R.id.lstReproductores);
        n = R.color.blanco;
        listView.setBackgroundColor(Color.parseColor(this.getString(n)));
    }

    private final void bindList(ArrayList<Channel> arrayList) {
        // Channels is replaced here, and the item click handler reads it by position. It must stay
        // in step with the adapter built below.
        this.channels = AppUtils.buildChannelItems(true, this.getApplicationContext(), arrayList);
        Context context = this;
        ArrayList<ChannelItem> arrayList2 = this.channels;
        ListView listView = (ListView)this.findCachedView(R.id.lstReproductores);
        PlayerListAdapter playerListAdapter = new PlayerListAdapter(context, arrayList2, listView, arrayList);
        listView = (ListView)this.findCachedView(R.id.lstReproductores);
        listView.setAdapter((ListAdapter)playerListAdapter);
    }

    private final InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd((Context)this);
        AppPreferences appPreferences = new AppPreferences(this.getApplicationContext());
        interstitialAd.setAdUnitId(appPreferences.getItrBloqueoCategorias());
        interstitialAd.setAdListener(new AdListener() {
        });
        return interstitialAd;
    }

    private final void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd interstitialAd = this.interstitialAd;
        interstitialAd.loadAd(adRequest);
    }

    private final void requestChannels() {
        AppPreferences appPreferences = new AppPreferences(this.getApplicationContext());
        RequestQueue requestQueue = Volley.newRequestQueue((Context)this);
        String url = new ApiUrls(this.getApplicationContext()).getChannelsUrl();
        RelativeLayout relativeLayout = (RelativeLayout)this.findCachedView(R.id.lytCargando);
        relativeLayout.setVisibility(0);
        // Method 1 is POST in Volley. The request carries no body.
        requestQueue.add((Request<?>)new JsonObjectRequest(1, url, (JSONObject)null, new Response.Listener<JSONObject>(){

            @Override
            public final void onResponse(JSONObject jSONObject) {
                // Items is kept so the click handler can rebuild the adapter with the same models.
                ReproductorDefault.this.setItems(AppUtils.parseChannels(jSONObject.toString()));
                ReproductorDefault reproductorDefault = ReproductorDefault.this;
                ArrayList<Channel> arrayList = ReproductorDefault.this.getItems();
                reproductorDefault.bindList(arrayList);
                RelativeLayout relativeLayout = (RelativeLayout)ReproductorDefault.this.findCachedView(R.id.lytCargando);
                // 8 is GONE. The loading layout is hidden on both success and error, so it never
                // stays on screen after the request ends.
                relativeLayout.setVisibility(8);
            }
        }, new Response.ErrorListener(){

            @Override
            public final void onErrorResponse(VolleyError volleyError) {
                RelativeLayout relativeLayout = (RelativeLayout)ReproductorDefault.this.findCachedView(R.id.lytCargando);
                relativeLayout.setVisibility(8);
                Toast.makeText(ReproductorDefault.this.getApplicationContext(), "Ocurrio un error al consultar los canales", 1).show();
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
        InterstitialAd interstitialAd = this.interstitialAd;
        if (interstitialAd != null) {
            interstitialAd = this.interstitialAd;
            if (interstitialAd.isLoaded()) {
                interstitialAd = this.interstitialAd;
                interstitialAd.show();
                Timer timer = this.timer;
                timer.cancel();
            }
        }
    }

}
