package com.talvivex.turkisharabictranslator;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a JSON object from a URL
 */
public class JSONParser {

    /**
     * GET the given url and parse its body, error answers included
     *
     * @return the JSON object of the body, or null if it could not be read or parsed
     */
    public JSONObject getJson(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            //Error answers (4xx/5xx) carry their JSON in the error stream
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
            reader.close();
            // A body that is not a single JSON object, such as an array or an empty error body,
            // throws JSONException and so yields null.
            return new JSONObject(body.toString());
        } catch (IOException | JSONException e) {
            Log.e("JSONParser", "Error reading " + url, e);
            return null;
        } finally {
            // This runs after success and failure alike; connection is still null only when
            // building or opening the URL itself failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
