/*
 * Shared helpers for ads and for the web service: the built-in ad ids, the service's base address,
 * a network check, and a form POST that returns the response body as text. Every web call goes
 * through CallWebservice, which turns any I/O failure into the answer "NetworkException". Callers
 * therefore check for that string, or for JSON that won't parse, instead of catching exceptions.
 */
package com.valdato.game.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class ClsCommon {
    /**
     * The built-in ad ids, used until the web service has sent the app's own.
     */
    public static final String ADV_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    public static final String ADV_BANNER_ID = "ca-app-pub-0000000000000000/0000000001";
    public static final String ADV_INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000002";

    /**
     * The web service's address, a setting: the system property webservice.url, by default this
     * machine, where the stand-in listens.
     */
    public static String getWebserviceUrl() {
        // Read on every call, so setting the property changes the target of the next request. The
        // base must end with a slash, because the method name is appended to it directly.
        return System.getProperty("webservice.url", "http://localhost:8085/");
    }

    public static AdRequest GetAdRequest() {
        // A plain request with no extras or targeting.
        return new AdRequest.Builder().build();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as available.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * params[0] names the web method and the rest are name/value pairs, posted as a form. Returns
     * the answer's body, or "NetworkException" when the service can't be reached.
     */
    public static String CallWebservice(String... params) {
        try {
            StringBuilder form = new StringBuilder();
            // Pairs start at index 1, and a trailing name without a value is dropped. Example:
            // ("InsertAppOpen", "AppID", "142") posts "AppID=142" to the base address plus
            // "InsertAppOpen".
            for (int i = 1; i + 1 < params.length; i += 2) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(getWebserviceUrl() + params[0]).openConnection();
            // Writing a body makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            try (InputStream in = connection.getInputStream()) {
                // "\\A" matches only at the start of the input, so the first token is the whole
                // body; an empty body gives "".
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                return scanner.hasNext() ? scanner.next() : "";
            }
        } catch (IOException e) {
            // This also catches a refused connection and an error status, since getInputStream
            // throws an IOException for those.
            e.printStackTrace();
            return "NetworkException";
        }
    }

    public static String CallWebserviceApps(String... params) {
        // The same call under another name.
        return CallWebservice(params);
    }
}
