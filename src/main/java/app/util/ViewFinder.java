/*
 * Static helpers for finding views and for talking to the web API. apiUrl gives the base that the
 * URL builders here, ConfigTask and MediaUrls put in front of their paths, and fetchResult
 * performs the signed GET. The base can be changed at run time through the api_url preference.
 */
package app.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import me.obdador.muse.R;

/**
 * View look-up and the web API's URLs and requests.
 */
public class ViewFinder {

    public static View findView(View view, int id) {
        return view.findViewById(id);
    }

    /**
     * The API base: the "api_url" preference, else R.string.fourshared_api_url.
     */
    public static String apiUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("api_url", context.getString(R.string.fourshared_api_url));
    }

    /**
     * A page of 20 files whose names hold the word; "" when it cannot be built.
     */
    public static String buildSearchUrl(Context context, String word, int offset) {
        try {
            // Example: word "a b" with offset 40 gives <base>files?query=a+b&offset=40&limit=20,
            // because URLEncoder turns spaces into plus signs.
            return apiUrl(context) + "files?query=" + URLEncoder.encode(word, "UTF-8")
                    + "&offset=" + offset + "&limit=20";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String buildMediaUrl(Context context, String id) {
        // The id is appended as given, without encoding.
        return apiUrl(context) + "files/" + id;
    }

    /**
     * GETs the URL signed with the token; the body, or "" for any answer but 200.
     */
    public static String fetchResult(String url, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The token goes in the Authorization header here, unlike resolveUrl, which puts it in
            // the query.
            connection.setRequestProperty("Authorization", "OAuth oauth_token=\"" + token + "\"");
            connection.setConnectTimeout(10000);
            // An error status and an empty 200 body both give "", so callers cannot tell them
            // apart.
            if (connection.getResponseCode() != 200) {
                return "";
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream input = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int count; (count = input.read(buffer)) > 0; ) {
                    body.write(buffer, 0, count);
                }
            }
            return body.toString("UTF-8");
        } finally {
            // Reached on every path, the early return included.
            connection.disconnect();
        }
    }
}
