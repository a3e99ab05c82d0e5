/*
 * Keeps the API sign-in token in the default preferences under oauth_token. getGoogleOAuth
 * captures the token from the sign-in page's redirects, and getToken and resolveUrl read it back
 * to sign later requests. All three share that one key, so a new sign-in overwrites the old token.
 */
package app.media.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.ViewFinder;

/**
 * The sign-in token: its storage, the signing of media URLs and the sign-in page.
 */
public class MediaUrls {

    public static String getToken(Context context) {
        // Returns the empty string, not null, before any sign-in has happened.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("oauth_token", "");
    }

    public static String resolveUrl(String url, Context context) {
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("oauth_token", getToken(context)).build().toString();
    }

    /**
     * Loads the API's sign-in page in the WebView; the page it moves to carries the new token,
     * which is stored under "oauth_token". A load error sends the query_result broadcast.
     */
    public static void getGoogleOAuth(final Context context, WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs for every page the WebView starts, the first one included; a page without
                // the parameter leaves the stored token alone.
                String token = Uri.parse(url).getQueryParameter("oauth_token");
                if (token != null && !token.isEmpty()) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putString("oauth_token", token).apply();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Intent intent = new Intent("query_result");
                intent.putExtra("query_result", "OAUTH_ERROR");
                context.sendBroadcast(intent);
            }
        });
        webView.loadUrl(ViewFinder.apiUrl(context) + "oauth/authorize");
    }
}
