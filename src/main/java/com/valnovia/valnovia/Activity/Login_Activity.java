/*
 * Collects a name and e-mail, writes them to AppPreferences and hands control to MainActivity. The
 * btnIngresar click is the only way into login(), which validates, stores, starts the next screen
 * and finishes this one so Back cannot return to it.
 */
package com.valnovia.valnovia.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valnovia.valnovia.MainActivity;
import com.valnovia.valnovia.Utilidades.AppPreferences;
import com.tvparatodos.tvparatodos.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Asks for name and e-mail, keeps them as the session (the e-mail, URL-encoded, is the user's id)
 * and opens the main screen with the extras the splash handed on.
 */
public class Login_Activity extends Activity {
    EditText nameText, emailText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        nameText = findViewById(R.id.txtNombre);
        emailText = findViewById(R.id.txtCorreo);
        findViewById(R.id.btnIngresar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        String nombre = nameText.getText().toString().trim();
        String correo = emailText.getText().toString().trim();
        // Both values are trimmed first, so input made only of spaces counts as empty and nothing
        // is stored.
        if (nombre.isEmpty() || correo.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Ingrese su nombre y su correo", Toast.LENGTH_SHORT).show();
            return;
        }
        AppPreferences prefs = new AppPreferences(getApplicationContext());
        try {
            prefs.setId(URLEncoder.encode(correo, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            prefs.setId(correo);
        }
        prefs.setCorreo(correo);
        prefs.setNombre(nombre);
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // MainActivity's showPromo reads its promo texts from extras, so whatever extras opened
        // this screen are passed on unchanged.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
