/*
 * Runs a three-level series browser: a list of series, then the seasons of a chosen series, then
 * its episodes, and finally it starts the player for a chosen episode. loadSeries, loadSeasons and
 * loadEpisodes each post the user id and a parent id to their own URL, parse the reply into items
 * and bind a SeriesItemAdapter. They set navLevel to 1, 2 or 3 only when a response arrives. Row
 * clicks in the adapter open the next level, and onBackPressed uses navLevel to reload the level
 * above. A banner loads at start, and an interstitial is checked every second until it is shown or
 * the activity is destroyed.
 */
package com.valnovia.valnovia.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.valnovia.valnovia.Utilidades.ApiUrls;
import com.valnovia.valnovia.Utilidades.AppPreferences;
import com.valnovia.valnovia.Utilidades.AppUtils;
import com.valnovia.valnovia.model.SeriesItem;
import com.squareup.picasso.Picasso;
import com.tvparatodos.tvparatodos.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SeriesActivity extends Activity {
    String urlCanal;
    ListView listView;
    RelativeLayout loadingLayout;
    ImageButton backButton;
    Timer timer;
    InterstitialAd interstitialAd;
    RequestQueue requestQueue;
    private AdView adView;
    /**
     * Id of the series row tapped last. It is used to reload that series' seasons on back from
     * level 3, and it is decoded into the category id when an episode starts.
     */
    String currentUrl;
    int categoriaLiveId;
    int codCanal;
    int tipo;
    String logo;
    String titulo;
    int numero;
    /**
     * Rows currently bound to the list. Each successful response replaces this list; when parsing
     * gives null, the previous adapter stays in place.
     */
    ArrayList<SeriesItem> items;
    /**
     * Which level the list shows: 1 for series, 2 for seasons, 3 for episodes.
     */
    int navLevel;
    /**
     * Title of the series tapped at level 1. It is shown as the heading of each season row and
     * passed to the player as the description.
     */
    String seasonTitle;
    /**
     * Title of the season tapped at level 2, shown as the heading of each episode row.
     */
    String episodeTitle;

    /**
     * Sets non-null defaults, so the adapter can test logo and show titles even when the activity
     * starts without extras.
     */
    public SeriesActivity() {
        super();
        currentUrl = "";
        categoriaLiveId = 0;
        codCanal = 0;
        tipo = 0;
        logo = "";
        titulo = "";
        numero = 0;
        items = new ArrayList<SeriesItem>();
        navLevel = 1;
        seasonTitle = "";
        episodeTitle = "";
        urlCanal = "";
    }

    // Crea el InterstitialAd
    private InterstitialAd createInterstitialAd() {
        // All three listener callbacks are empty, so only the timer's isLoaded check reacts to the
        // ad.
        InterstitialAd newAd = new InterstitialAd(SeriesActivity.this);
        AppPreferences preferences = new AppPreferences(this);
        newAd.setAdUnitId(preferences.getItrSerie());
        newAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
            @Override
            public void onAdClosed() {
            }
        });
        return newAd;
    }

    // Metodo para llenar la lista
    private void loadSeries()
    {

        AppPreferences preferencias = new AppPreferences(this);

        String apiUrl = new ApiUrls(getApplicationContext()).getSeriesUrl();

        // Both values are converted to strings and passed through AppUtils.encodeValue before they
        // are sent.
        String userId = AppUtils.encodeValue(String.valueOf(preferencias.getUsuarioId()), getApplicationContext());
        // numero comes from the intent extras and stays 0 when no extras were given.
        String id = AppUtils.encodeValue(String.valueOf(numero), getApplicationContext());

        JSONObject params = new JSONObject();

        try {
            params.put("UsuarioidS", userId);
            params.put("IdS", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, apiUrl, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // When parseSeries gives null, the list keeps its old adapter, but
                        // navLevel is still set to 1 below.
                        items = AppUtils.parseSeries(response.toString());

                        if(items != null)
                        {
                            SeriesItemAdapter adapter = new SeriesItemAdapter(SeriesActivity.this, items);
                            listView.setAdapter(adapter);
                        }

                        navLevel = 1;

                    }
                }, new Response.ErrorListener() {
            // This load never shows the loading layout, so a failure here leaves the screen as it
            // was.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });

        requestQueue.add(stringRequest);

    }

    // Vuelve al nivel anterior de la navegacion o cierra la actividad
    @Override
    public void onBackPressed()
    {

        // navLevel changes only when a response arrives, so after a failed load, back acts on the
        // level that is still shown.
        if(navLevel == 1) {
            super.onBackPressed();
        }
        else if(navLevel == 2)
        {
            // Back from seasons reloads the series list, which sets navLevel back to 1 when its
            // reply arrives.
            loadSeries();
        }
        else if(navLevel == 3)
        {
            // Back from episodes reloads the seasons of currentUrl, which is the series tapped
            // last.
            loadSeasons(currentUrl);
        }

    }

    // Se crea la actividad Series
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series);

        listView = findViewById(R.id.lstTemporadaSerie);
        loadingLayout = findViewById(R.id.lytCargando);
        backButton = findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        requestQueue = Volley.newRequestQueue(this);

        Bundle extras = getIntent().getExtras();
        // If any extras are present, every integer key must be there, because the cast unboxes the
        // value and a missing key throws NullPointerException. Without extras the constructor
        // defaults remain.
        if(extras != null){
            urlCanal = (String) extras.get("UrlCanal");
            categoriaLiveId = (int) extras.get("CategoriaLiveID");
            codCanal = (int) extras.get("CodCanal");
            tipo = (int) extras.get("Tipo");
            numero = (int) extras.get("Numero");
            logo = (String) extras.get("Logo");
            titulo = (String) extras.get("Titulo");
        }

        // The ad must be created before requestAd, which loads it, and before the timer starts
        // checking it.
        interstitialAd = createInterstitialAd();
        requestAd();
        // Checks the interstitial at once and then every second, until tryShowInterstitial or
        // onDestroy cancels the timer.
        timer = new Timer();

        // Se inicia Timer
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Se ejecuta en el hilo principal
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tryShowInterstitial();
                    }
                });
            }
        }, 0, 1000);


        // Se llama metodo para llenar lista
        loadSeries();

    }


    // Hace la solicitud de temporadas
    private void loadSeasons(final String id)
    {

        AppPreferences preferencias = new AppPreferences(this);

        String apiUrl = new ApiUrls(getApplicationContext()).getSeasonsUrl();

        String userId = AppUtils.encodeValue(String.valueOf(preferencias.getUsuarioId()), getApplicationContext());

        JSONObject params = new JSONObject();

        try {
            params.put("UsuarioidS", userId);
            // The id is sent as received, without encoding; it is the id of the tapped series row.
            params.put("IdS", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loadingLayout.setVisibility(View.VISIBLE);

        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, apiUrl, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        items = AppUtils.parseSeries(response.toString());

                        if(items != null)
                        {
                            SeriesItemAdapter adapter = new SeriesItemAdapter(SeriesActivity.this, items);
                            listView.setAdapter(adapter);
                        }

                        // Set only after the reply arrives, together with the new rows, so level
                        // and list change together.
                        navLevel = 2;

                        loadingLayout.setVisibility(View.GONE);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingLayout.setVisibility(View.GONE);
            }
        });

        requestQueue.add(stringRequest);

    }

    // Hace la solicitud de episodios
    private void loadEpisodes(final String id)
    {

        AppPreferences preferencias = new AppPreferences(this);

        String apiUrl = new ApiUrls(getApplicationContext()).getEpisodesUrl();

        String userId = AppUtils.encodeValue(String.valueOf(preferencias.getUsuarioId()), getApplicationContext());

        JSONObject params = new JSONObject();

        try {
            params.put("UsuarioidS", userId);
            // The id of the tapped season row, sent as received.
            params.put("IdS", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loadingLayout.setVisibility(View.VISIBLE);

        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, apiUrl, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        items = AppUtils.parseSeries(response.toString());

                        if(items != null)
                        {
                            SeriesItemAdapter adapter = new SeriesItemAdapter(SeriesActivity.this, items);
                            listView.setAdapter(adapter);
                        }

                        navLevel = 3;

                        loadingLayout.setVisibility(View.GONE);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingLayout.setVisibility(View.GONE);
            }
        });

        requestQueue.add(stringRequest);

    }

    // Al cerrar la pantalla se detienen el Timer y la cola de peticiones
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timer.cancel may be called again after tryShowInterstitial has already cancelled the
        // timer; the second call has no effect.
        timer.cancel();
        requestQueue.stop();
    }

    // Intenta mostrar el InterstitialAd
    private void tryShowInterstitial() {

        if(interstitialAd != null){
            if(interstitialAd.isLoaded()){
                // The timer is cancelled right after show, so the ad is shown at most once per
                // activity.
                interstitialAd.show();
                timer.cancel();
            }
        }

    }

    // Adaptador que muestra series, temporadas y episodios
    class SeriesItemAdapter extends ArrayAdapter<SeriesItem>
    {

        /**
         * The adapter keeps its own reference to the list it was given. This field hides the
         * activity's items, so row clicks read the list this adapter was built with, even after
         * the activity's field has been replaced.
         */
        Context context;
        List<SeriesItem> items = new ArrayList<>();

        public SeriesItemAdapter(Context context, List<SeriesItem> objects){

            super(context, R.layout.item_layaut_canales, objects);
            this.context = context;
            this.items = objects;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.item_layaut_canales, parent, false);
            TextView txtTitulo = rowView.findViewById(R.id.txtTitulo);
            TextView txtDescripcion = rowView.findViewById(R.id.txtDescripcion);
            ImageView imgLogo = rowView.findViewById(R.id.imgLogo);
            ImageView imgFavorito = rowView.findViewById(R.id.imgFavorito);

            // The favourite icon from the shared row layout is hidden on every row.
            imgFavorito.setVisibility(View.GONE);

            // The heading depends on the row type: 1 shows the title from the extras, 2 the tapped
            // series' title and 3 the tapped season's title. Any other type keeps the layout's own
            // text.
            if(items.get(position).getType() == 1)
                txtTitulo.setText(titulo);
            else if(items.get(position).getType() == 2)
                txtTitulo.setText(seasonTitle);
            else if(items.get(position).getType() == 3)
                txtTitulo.setText(episodeTitle);

            txtDescripcion.setText(items.get(position).getTitle());

            // Every row uses the same logo from the extras, scaled to 50 by 50 with a centre crop.
            // An empty logo loads the placeholder drawable directly.
            if(logo.equals(""))
            {
                Picasso.with(context).load(R.drawable.placeholder).resize(50, 50).centerCrop()
                        .placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imgLogo);
            }
            else
            {
                try {
                    Picasso.with(context).load(logo).resize(50, 50).centerCrop()
                            .placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imgLogo);
                }
                catch (Exception ex){
                    // If building the request from the logo string throws, the row falls back to
                    // the placeholder drawable; later load failures are handled by error().
                    Picasso.with(context).load(R.drawable.placeholder).resize(50, 50).centerCrop()
                            .placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imgLogo);
                }
            }

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping a series stores its title and id before loading its seasons, because
                    // back from episodes and the episode player both read currentUrl.
                    if(items.get(position).getType() == 1)
                    {
                        seasonTitle = items.get(position).getTitle();
                        currentUrl = items.get(position).getId();
                        loadSeasons(items.get(position).getId());
                    }
                    else if(items.get(position).getType() == 2)
                    {
                        // Tapping a season stores its title before loading its episodes;
                        // currentUrl still holds the series id.
                        episodeTitle = items.get(position).getTitle();
                        loadEpisodes(items.get(position).getId());
                    }
                    else if(items.get(position).getType() == 3)
                    {

                        // The episode id and the stored series id are decoded and then parsed as
                        // ints. parseInt throws NumberFormatException if a decoded value is not a
                        // decimal integer.
                        int canal = Integer.parseInt(AppUtils.decodeValue(items.get(position).getId(), getApplicationContext()));
                        int id = Integer.parseInt(AppUtils.decodeValue(currentUrl, getApplicationContext()));


                        Intent myIntent = new Intent(getApplicationContext(), ReproductorActivity.class);
                        myIntent.putExtra("CodCanal", canal);
                        myIntent.putExtra("Titulo", items.get(position).getTitle());
                        // Descripcion carries the series title, the series id is sent as
                        // CategoriaLiveID, and Tipo is fixed at 3.
                        myIntent.putExtra("Descripcion", seasonTitle);
                        myIntent.putExtra("UrlCanal", items.get(position).getUrl());
                        myIntent.putExtra("CategoriaLiveID", id);
                        myIntent.putExtra("Tipo", 3);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(myIntent);
                    }

                }
            });

            return rowView;

        }

    }

    /**
     * Loads the interstitial once. interstitialAd must already have been set by
     * createInterstitialAd.
     */
    private void requestAd() {

        AdRequest adRequest = new AdRequest.Builder()
                .build();


        // Load ads into Interstitial Ads

        interstitialAd.loadAd(adRequest);

    }

}
