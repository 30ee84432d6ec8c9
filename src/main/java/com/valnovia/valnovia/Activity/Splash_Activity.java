/*
 * Runs the startup screen. After a two-second pause it reads a list of service servers from
 * Firebase, picks one at random and stores it, then posts to the config endpoint built by ApiUrls.
 * The first entry of the decrypted config fills AppPreferences and the ad fields, and then either
 * opens the next screen or shows the update panel when the version code or package name differ. A
 * repeating timer and every failure path fall back to a fixed encrypted server, and loadConfig
 * cancels that timer. The update panel can download an APK to external storage and hand it to the
 * package installer.
 */
package com.valnovia.valnovia.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.valnovia.valnovia.MainActivity;
import com.valnovia.valnovia.Utilidades.AppInitializer;
import com.valnovia.valnovia.Utilidades.ApiUrls;
import com.valnovia.valnovia.Utilidades.AppPreferences;
import com.valnovia.valnovia.Utilidades.AppUtils;
import com.valnovia.valnovia.model.ChannelEntry;
import com.valnovia.valnovia.model.ServerEntry;
import com.tvparatodos.tvparatodos.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Splash_Activity extends Activity {

    /**
     * Assigned in the static block and used as the log tag when the download fails.
     */
    private static String TAG;
    /**
     * Absolute path of the public Download folder, set once in the static block; installUpdate
     * builds the APK path from this field.
     */
    private static final String downloadDir;

    AppPreferences prefs;
    /**
     * Filled from the first config entry in ConfigListener; the download task and the download
     * button read updateUrl, and openNextScreen passes the ad fields on as extras.
     */
    String updateUrl = "", adText = "", adImageUrl = "", adLink = "";
    /**
     * versionCode is this build's own code, compared with the config's; the two ad flags keep
     * these defaults if no config arrives and are forwarded to the next screen.
     */
    int showPromoAd = 1, showUserAd = 0, versionCode = 34;
    Button acceptButton, downloadButton, consultButton;
    RequestQueue requestQueue;
    /**
     * Created in onCreate; loadConfig cancels it, so it must exist before any path reaches
     * loadConfig, which the two-second delay in DelayedFetchThread leaves time for.
     */
    Timer timer;
    ProgressDialog progressDialog;
    RelativeLayout infoLayout;
    RelativeLayout vpnLayout;


    /**
     * Sleeps two seconds off the UI thread before asking Firebase for servers; an interruption or
     * any other exception is swallowed, which leaves the fallback timer to take over.
     */
    class DelayedFetchThread extends Thread {
        @Override
        public void run() {
            try {
                Thread.sleep(2000);
                Splash_Activity.this.fetchServers();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Handles the config body: a literal "null" asks for the config again, otherwise the body is
     * decrypted and parsed, and a null or empty list sends the user straight on.
     */
    class ConfigListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            if (!response.equals("null")) {
                List<ChannelEntry> channelEntries = AppUtils.parseConfig(AppUtils.decrypt(response));
                if (channelEntries == null || channelEntries.size() <= 0) {
                    Splash_Activity.this.openNextScreen();
                    return;
                }

                // The running package name, compared below with the package the config expects.
                String activityName = Splash_Activity.this.getPackageName();

                // Only the first entry is used; each of its settings is persisted so later screens
                // can read them from AppPreferences.
                Splash_Activity.this.prefs.setContrasena(channelEntries.get(0).getContrasena());
                Splash_Activity.this.prefs.setItrReproductor(channelEntries.get(0).getItrReproductor());
                Splash_Activity.this.prefs.setItrBloqueoCategorias(channelEntries.get(0).getItrBloqueoCategorias());
                Splash_Activity.this.prefs.setItrPrincipal(channelEntries.get(0).getItrPrincipal());
                Splash_Activity.this.prefs.setItrSerie(channelEntries.get(0).getItrSerie());
                Splash_Activity.this.prefs.setBannerLoguinId(channelEntries.get(0).getBannerLoguinId());
                Splash_Activity.this.prefs.setBannerCanalesPrincipalId(channelEntries.get(0).getBannerCanalesPrincipalId());
                Splash_Activity.this.prefs.setBannerPrincipalId(channelEntries.get(0).getBannerPrincipalId());
                Splash_Activity.this.prefs.setBannerSerie(channelEntries.get(0).getBannerSerie());
                Splash_Activity.this.prefs.setPid(channelEntries.get(0).getPid());
                Splash_Activity.this.prefs.setBluno(channelEntries.get(0).getBluno());
                Splash_Activity.this.prefs.setBldos(channelEntries.get(0).getBldos());
                Splash_Activity.this.prefs.setBltres(channelEntries.get(0).getBltres());
                Splash_Activity.this.prefs.setNombreAppTvPato(channelEntries.get(0).getNombreAppTvPato());
                Splash_Activity.this.prefs.setUrlServicios(channelEntries.get(0).getUrlServicios());
                // Ad text and ad image URL come in one field separated by "]]"
                Splash_Activity.this.adText = channelEntries.get(0).getAdData().split("]]")[0];
                // Requires at least one "]]" in the ad data, since split otherwise returns a
                // single element and index 1 is out of range.
                Splash_Activity.this.adImageUrl = channelEntries.get(0).getAdData().split("]]")[1];
                Splash_Activity.this.adLink = channelEntries.get(0).getAdLink();
                Splash_Activity.this.showPromoAd = channelEntries.get(0).getShowPromoAd();
                Splash_Activity.this.showUserAd = channelEntries.get(0).getShowUserAd();
                // Initializes the mobile ads SDK with the pid taken from the config.
                MobileAds.initialize(Splash_Activity.this.getApplicationContext(), channelEntries.get(0).getPid());
                // Today's click count, which onCreate sets back to zero on a new day of the month.
                int clics = Splash_Activity.this.prefs.getClic();
                // The info panel is hidden only when the click count equals showUserAd exactly or
                // promos are off; with showUserAd 3, a count of 3 hides it, while 2 or 4 show it.
                if (Splash_Activity.this.showUserAd == clics || Splash_Activity.this.showPromoAd == 0) {
                    Splash_Activity.this.prefs.setMostrarInformacion(false);
                } else {
                    Splash_Activity.this.prefs.setMostrarInformacion(true);
                }
                // Any mismatch, higher or lower, counts as outdated: the session is cleared and
                // the update panel appears with the in-app download button available.
                if (channelEntries.get(0).getVersionCode() != Splash_Activity.this.versionCode) {
                    Splash_Activity.this.clearSession();
                    Splash_Activity.this.updateUrl = channelEntries.get(0).getUpdateUrl();
                    AppUtils.setLayoutVisibility(Splash_Activity.this.infoLayout, View.VISIBLE);
                } else if (activityName.equals(channelEntries.get(0).getAppPackage())) {
                    Splash_Activity.this.openNextScreen();
                } else {
                    // On a package mismatch the same panel appears, but the in-app download button
                    // is hidden so only the external link remains.
                    Splash_Activity.this.clearSession();
                    Splash_Activity.this.acceptButton.setVisibility(View.GONE);
                    Splash_Activity.this.updateUrl = channelEntries.get(0).getUpdateUrl();
                    AppUtils.setLayoutVisibility(Splash_Activity.this.infoLayout, View.VISIBLE);
                }
                return;
            }
            // Reached only for a "null" body, so the request repeats until real data arrives.
            Splash_Activity.this.loadConfig();
        }
    }

    /**
     * Any network or server error requests the config again at once, with no delay and no retry
     * limit.
     */
    class ConfigErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            Splash_Activity.this.loadConfig();
        }
    }

    /**
     * Collects every child's url once, then stores a randomly chosen one as the service URL.
     */
    class ServersListener implements ValueEventListener {
        private ArrayList<ServerEntry> servers;

        ServersListener() {
            this.servers = new ArrayList<>();
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                // Each child must carry a url field; its value is wrapped in a ServerEntry.
                this.servers.add(new ServerEntry(postSnapshot.child("url").getValue().toString()));
            }
            // An empty node counts as failure and uses the fallback server.
            if (this.servers.size() > 0) {
                int serverCount = this.servers.size();
                // A uniform pick: with 3 servers, nextInt(3) yields 0, 1 or 2.
                int serverIndex = new Random().nextInt(serverCount);
                Splash_Activity.this.prefs.setUrlServicios(this.servers.get(serverIndex).getUrl());
                Splash_Activity.this.loadConfig();
            } else   Splash_Activity.this.useFallbackServer();




        }

        @Override
        public void onCancelled(DatabaseError error) {
            // A cancelled or denied read also falls back.
            Splash_Activity.this.useFallbackServer();
        }
    }

    /**
     * Runs every 10 seconds until loadConfig cancels the timer, and moves onto the UI thread so
     * the fallback runs on the main thread like the other callbacks.
     */
    class FallbackTimerTask extends TimerTask {
        @Override
        public void run() {
            Splash_Activity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Splash_Activity.this.useFallbackServer();
                }
            });
        }
    }

    /**
     * Asks for storage write permission with request code 1 if it is missing;
     * onRequestPermissionsResult starts the download once it is granted.
     */
    class AcceptClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (ContextCompat.checkSelfPermission(Splash_Activity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(Splash_Activity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
            } else {
                new ApkDownloadTask().execute(new String[0]);
            }
        }
    }

    /**
     * Hands updateUrl to whatever app handles VIEW, instead of downloading in-app.
     */
    class DownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Splash_Activity.this.openUrl(Splash_Activity.this.updateUrl);
        }
    }

    class ConsultClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Sends a test request whose reply is shown as a toast.
            Splash_Activity.this.testConnection();
        }
    }

    /**
     * Downloads updateUrl to Download/updatetvpato.apk on a background thread behind a blocking
     * dialog, then launches the installer.
     */
    class ApkDownloadTask extends AsyncTask<String, Integer, Boolean> {
        ApkDownloadTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Splash_Activity.this.progressDialog = new ProgressDialog(Splash_Activity.this);
            // Neither back nor an outside touch dismisses the dialog, so the user waits for
            // onPostExecute.
            Splash_Activity.this.progressDialog.setCancelable(false);
            Splash_Activity.this.progressDialog.setMessage("Downloading...");
            Splash_Activity.this.progressDialog.setIndeterminate(true);
            Splash_Activity.this.progressDialog.setCanceledOnTouchOutside(false);
            Splash_Activity.this.progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            // Size used for percentages when the server sends no content length.
            int totalSize = 17825792;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(Splash_Activity.this.updateUrl).openConnection();
                c.setRequestMethod("GET");
                c.connect();
                // getContentLength returns -1 when the length is unknown, so the default is kept.
                if (c.getContentLength() > 0) {
                    totalSize = c.getContentLength();
                }
                String folder = Environment.getExternalStorageDirectory() + "/Download/";
                File direct = new File(folder);
                direct.mkdirs();
                File outputFile = new File(direct, "updatetvpato.apk");
                // Removes any earlier download so the stream writes a fresh file.
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(outputFile);
                InputStream is = c.getInputStream();
                byte[] buffer = new byte[1024];
                int total = 0;
                while (true) {
                    int len1 = is.read(buffer);
                    if (len1 == -1) {
                        break;
                    }
                    total += len1;
                    fos.write(buffer, 0, len1);
                    // Long arithmetic keeps total*100 from overflowing int; 524288 bytes of
                    // 17825792 gives 2%, and values above 100 are possible when the stream exceeds
                    // totalSize.
                    publishProgress((int) (total * 100L / totalSize));
                }
                fos.close();
                is.close();
                // Runs from the background thread; installUpdate locates the file through
                // downloadDir, not through these arguments.
                Splash_Activity.this.installUpdate(folder, outputFile);
                return true;
            } catch (Exception e) {
                Log.e(Splash_Activity.TAG, "Error al Actualizar: " + e.getMessage());
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The first progress call turns the spinner into a 0–100 bar.
            Splash_Activity.this.progressDialog.setIndeterminate(false);
            Splash_Activity.this.progressDialog.setMax(100);
            Splash_Activity.this.progressDialog.setProgress(values[0]);
            Splash_Activity.this.progressDialog.setMessage("Descargando... " + values[0] + "%");
            // At 100% or above the message changes to a finishing notice.
            if (values[0] > 99) {
                Splash_Activity.this.progressDialog.setMessage("Finalizando... ");
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Closes the dialog before the result toast, whether the download succeeded or failed.
            Splash_Activity.this.progressDialog.dismiss();
            if (result) {
                Toast.makeText(Splash_Activity.this.getApplicationContext(), "Descargada Correctamente, Favor de Actualizar", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(Splash_Activity.this.getApplicationContext(), "Error al Actualizar", Toast.LENGTH_SHORT).show();
            }
        }
    }

    static {
        TAG = "Splash_Activity";
        downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/";
    }

    private void openUrl(String link) {
        // Passes the link to any activity that handles VIEW for it.
        Uri webPage = Uri.parse(link);
        startActivity(new Intent("android.intent.action.VIEW", webPage));
    }

    private void loadConfig() {
        // Cancelling first means no further fallback fires once a config request is queued; a
        // Timer stays cancelled, so repeated calls from the retry paths do nothing more to it.
        this.timer.cancel();
        int usr = this.prefs.getUsuarioId();
        // The URL is built from this build's version code, the constant 40 and the stored user id.
        String url = new ApiUrls(getApplicationContext()).getConfigUrl(this.versionCode, 40, usr);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new ConfigListener(), new ConfigErrorListener());
        // A 30-second timeout with one retry; a backoff multiplier of 1 keeps the retry at the
        // same timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        this.requestQueue.add(stringRequest);
    }

    /**
     * A single read of the Conexiones node ordered by url; an exception while setting up the read
     * goes straight to the fallback.
     */
    private void fetchServers() {
        try {
            ValueEventListener postListener = new ServersListener();
            FirebaseDatabase.getInstance().getReference("Conexiones")
                    .orderByChild("url")
                    .addListenerForSingleValueEvent(postListener);
        } catch (Exception e) {
            useFallbackServer();
        }
    }

    private void useFallbackServer() {
        // Stores the decrypted built-in service URL, then loads the config from it.
        this.prefs.setUrlServicios(AppUtils.decrypt("Ptdx3/g8ylgBkIGI/WnldWJRmWnYHMNMGgXuItRgnks="));
        loadConfig();
    }

    private void testConnection() {
        // Calls AppInitializer.initialize before posting to the fixed test endpoint; errors are
        // ignored without a message.
        AppInitializer.initialize();
        String url = "http://api.example/Canal/ConsultarCanalPrueba?id=12";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Toast.makeText(Splash_Activity.this.getApplicationContext(), AppUtils.parseResponseMessage(response, Splash_Activity.this.getApplicationContext()), Toast.LENGTH_LONG).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        this.requestQueue.add(stringRequest);
    }

    /**
     * Opens MainActivity when a user id is stored; otherwise it clears the login fields and opens
     * Login_Activity. Both routes get the ad data, and finish keeps the splash out of the back
     * stack.
     */
    private void openNextScreen() {
        Intent intent1;
        if (this.prefs.getId() != null) {
            intent1 = new Intent(getApplicationContext(), MainActivity.class);
        } else {
            this.prefs.setId(null);
            this.prefs.setCorreo(null);
            this.prefs.setNombre(null);
            intent1 = new Intent(getApplicationContext(), Login_Activity.class);
        }
        intent1.putExtra("TextoPublicidad", this.adText);
        intent1.putExtra("UrlImagenPublicidad", this.adImageUrl);
        intent1.putExtra("LinkPublicidad", this.adLink);
        intent1.putExtra("mostraranunciop", this.showPromoAd);
        intent1.putExtra("mostraranuncionu", this.showUserAd);
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent1);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        finish();
    }

    /**
     * Removes id, e-mail and name, so a later openNextScreen routes to login.
     */
    public void clearSession() {
        this.prefs.setId(null);
        this.prefs.setCorreo(null);
        this.prefs.setNombre(null);
    }

    void installUpdate(String folder, File file) {
        // The path comes from downloadDir and the fixed name that the download task writes.
        File outputFile = new File(downloadDir + "updatetvpato.apk");
        if (outputFile.exists()) {
            Intent i = new Intent("android.intent.action.VIEW");
            // From Android N on, a FileProvider content URI with a read grant is needed because
            // file URIs may not be shared with other apps; older versions take the plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                i.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), "com.tvparatodos.tvparatodos", outputFile), "application/vnd.android.package-archive");
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                i.setDataAndType(Uri.fromFile(outputFile), "application/vnd.android.package-archive");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(i);
            return;
        }
        // Shown when no downloaded file is at the expected path.
        Toast.makeText(getApplicationContext(), "Archivo no encontrado", Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds the views and resets the daily click counter, then starts loading unless a VPN is
     * active, in which case only the VPN notice is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        this.infoLayout = (RelativeLayout) findViewById(R.id.lytInformacionVercion);
        this.acceptButton = (Button) findViewById(R.id.btnAceptarDescarga);
        this.consultButton = (Button) findViewById(R.id.btnConsultar);
        this.downloadButton = (Button) findViewById(R.id.btnSoloDescargar);
        this.vpnLayout = (RelativeLayout) findViewById(R.id.lytVpnActivada);
        this.prefs = new AppPreferences(getApplicationContext());
        this.requestQueue = Volley.newRequestQueue(this);

        try {
            // Clicks are counted per day: the first start on a new day of the month sets the count
            // back to zero, and a preferences error leaves it unchanged.
            int fechaactl = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            if (this.prefs.getDia() != fechaactl) {
                this.prefs.setDia(fechaactl);
                this.prefs.setClic(0);
            }
        } catch (Exception e) {
        }
        // With a VPN active neither the fetch thread nor the fallback timer starts, so the splash
        // stays on the notice.
        if (AppUtils.isVpnActive(true, getApplicationContext())) {
            this.vpnLayout.setVisibility(View.VISIBLE);
        } else {
           new DelayedFetchThread().start();
        }
        this.acceptButton.setOnClickListener(new AcceptClickListener());
        this.downloadButton.setOnClickListener(new DownloadClickListener());
        this.consultButton.setOnClickListener(new ConsultClickListener());
        FirebaseMessaging.getInstance().subscribeToTopic("news");

        // Stores the current messaging token, which may still be null this early.
        String token = FirebaseInstanceId.getInstance().getToken();
        this.prefs.setToken(token);
        // Falls back to the default server if the server list has not loaded after 10 seconds,
        // unless an active VPN has stopped the start
        this.timer = new Timer();
        if (this.vpnLayout.getVisibility() != View.VISIBLE) {
            // Fires first after 10 seconds, then every 10 seconds until loadConfig cancels the
            // timer.
            this.timer.schedule(new FallbackTimerTask(), 10000, 10000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the request from AcceptClickListener; a denial or an empty result shows a
        // message and starts no download.
        if (requestCode == 1) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Se Necesitan Permisos de Escritura Para Actualizar Versión", Toast.LENGTH_LONG).show();
            } else new ApkDownloadTask().execute(new String[0]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
