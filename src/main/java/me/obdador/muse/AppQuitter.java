/*
 * Kills the app's own process at once, skipping the normal lifecycle callbacks.
 */
package me.obdador.muse;

import android.os.Process;

/**
 * Ends the app's process.
 */
public class AppQuitter {

    public static void quit() {
        Process.killProcess(Process.myPid());
    }
}
