/*
 * Plays one channel described entirely by intent extras, as built by AppUtils.openChannel or
 * ChannelOptionsDialog: the two labels take Titulo and Descripcion, and the VideoView streams
 * UrlCanal and starts at once. Other extras sent along, such as CodCanal and Tipo, are not read
 * here.
 */
package com.valnovia.valnovia.Activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import com.tvparatodos.tvparatodos.R;

/**
 * The app's own player: plays UrlCanal and shows Titulo and Descripcion.
 */
public class ReproductorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reproductor);
        ((TextView) findViewById(R.id.txtTitulo)).setText(getIntent().getStringExtra("Titulo"));
        ((TextView) findViewById(R.id.txtDescripcion)).setText(getIntent().getStringExtra("Descripcion"));
        VideoView videoView = findViewById(R.id.vidCanal);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("UrlCanal")));
        videoView.start();
    }
}
