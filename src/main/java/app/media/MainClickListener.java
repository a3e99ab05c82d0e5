/*
 * Click listener that sends every click, whatever view was clicked, to the held MainActivity's
 * promptSpeechInput.
 */
package app.media;

import android.view.View;

import me.obdador.muse.MainActivity;

public class MainClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick( View view ) {
        activity.promptSpeechInput();
    }
}
