package me.obdador.muse;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import b.b.k.l;

import app.media.LaunchMainRunnable;

/**
 * The launcher: opens the main screen once the main thread is free.
 */
public class MonoActivity extends l {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler(Looper.getMainLooper()).post(new LaunchMainRunnable(this));
    }
}
