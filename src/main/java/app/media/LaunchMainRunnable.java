/*
 * Runnable that opens MainActivity from the held MonoActivity and then finishes that activity, so
 * the back button does not return to it.
 */
package app.media;

import android.content.Intent;

import me.obdador.muse.MainActivity;
import me.obdador.muse.MonoActivity;

public class LaunchMainRunnable implements Runnable {
    public final MonoActivity activity;

    public LaunchMainRunnable( MonoActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent( activity, MainActivity.class);
        activity.startActivity( intent );
        activity.finish();
    }
}
