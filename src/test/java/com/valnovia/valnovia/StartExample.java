/*
 * Walks the app screen by screen, starting from the splash. Each pass waits for the current screen
 * to start another activity and prints the visible text of its view tree. If the screen has a
 * login form, the pass fills it and submits. It then builds the next activity from the captured
 * intent. The walk ends when a screen starts nothing within the wait. The server list file points
 * the splash at a server started on the sample data.
 */
package com.valnovia.valnovia;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tvparatodos.tvparatodos.R;
import com.valnovia.valnovia.Activity.Splash_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: runs the app in its host, Robolectric, against the server replacement on the
 * sample data, from the splash through each screen it opens, and prints what each screen shows. Not
 * part of the test suite (run it with -Dtest=StartExample).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(0, TestServer.DATA);
        File tree = File.createTempFile("firebase", ".json");
        Files.write(tree.toPath(), ("{\"Conexiones\":{\"principal\":{\"url\":\"" + server.getBaseUrl() + "\"}}}").getBytes("UTF-8"));
        System.setProperty("firebase.database.file", tree.getPath());
        try {
            Activity activity = Robolectric.buildActivity(Splash_Activity.class).setup().get();
            while (activity != null) {
                // A separate local is needed because the lambda below cannot capture activity,
                // which the loop reassigns.
                Activity screen = activity;
                Intent[] next = new Intent[1];
                try {
                    TestServer.idleUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
                } catch (AssertionError noNextScreen) {
                    next[0] = null;
                }
                System.out.println("== " + screen.getClass().getSimpleName());
                print(screen.getWindow().getDecorView());
                // The login screen is recognised by its btnIngresar button. It starts nothing
                // until submitted, so the intent is read after the click, replacing the null left
                // by the wait.
                if (screen.findViewById(R.id.btnIngresar) != null) {
                    ((EditText) screen.findViewById(R.id.txtNombre)).setText("Ana");
                    ((EditText) screen.findViewById(R.id.txtCorreo)).setText("ana@correo.com");
                    screen.findViewById(R.id.btnIngresar).performClick();
                    next[0] = shadowOf(screen).getNextStartedActivity();
                }
                // The next class is loaded by name from the intent's component and built with that
                // same intent, so it receives the extras.
                activity = next[0] == null ? null : Robolectric.buildActivity(
                        Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
            }
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        // A hidden view ends the recursion for its whole subtree, since isShown is false for
        // anything under a hidden parent.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Falls back to the hint when the text is empty, so blank fields still print their
            // prompt; views with neither print nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
