/*
 * Runs on its own thread to GET the ad config from the API and copy three optional keys into the
 * default shared preferences, where the app's ad code reads them. Start it with start(); it makes
 * one request and then ends. Any failure leaves the stored values as they were.
 */
package app.media;

import android.content.Context;
import android.preference.PreferenceManager;

import app.util.ViewFinder;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the remote ad config (api + "config") and stores banner-front, banner-rate and
 * interstitial-frequency in the default preferences, which MainActivity reads.
 */
public class ConfigTask extends Thread {

    public final ConfigCallback callback;
    public final Context context;

    public ConfigTask(ConfigCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection)
                    new URL(ViewFinder.apiUrl(context) + "config").openConnection();
            connection.setConnectTimeout(10000);
            if (connection.getResponseCode() == 200) {
                JsonObject config;
                try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                    config = JsonParser.parseReader(reader).getAsJsonObject();
                }
                android.content.SharedPreferences.Editor editor =
                        PreferenceManager.getDefaultSharedPreferences(context).edit();
                // Each key is written only when present, so a config that leaves one out keeps the
                // earlier stored value; a value of the wrong type throws before commit, and then
                // nothing is saved.
                if (config.has("banner-front")) {
                    editor.putString("banner-front", config.get("banner-front").getAsString());
                }
                if (config.has("banner-rate")) {
                    editor.putInt("banner-rate", config.get("banner-rate").getAsInt());
                }
                if (config.has("interstitial-frequency")) {
                    editor.putInt("interstitial-frequency", config.get("interstitial-frequency").getAsInt());
                }
                // commit writes synchronously, so the values can be read as soon as run has passed
                // this line.
                editor.commit();
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
