/*
 * Launcher activity whose onCreate posts a LaunchMainRunnable to the main looper; LaunchTest shows
 * that this starts MainActivity and finishes the launcher.
 */
package me.obdador.muse;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.media.LaunchMainRunnable;

/**
 * The launcher: opens the main screen once the main thread is free.
 */
public class MonoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posting defers the launch until onCreate has returned and the looper runs again.
        new Handler(Looper.getMainLooper()).post(new LaunchMainRunnable(this));
    }
}
