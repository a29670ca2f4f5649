package com.talvivex.turkisharabictranslator;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Fetches the translation API key from the key service
 */
public class APIDataManager {

    /**
     * Get the API key in the background; on success it is set as MainActivity.key and saved
     */
    public static void getKey(final Context context) {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... args) {
                JSONObject json = new JSONParser().getJson(context.getString(R.string.api_key_url));
                // A failed fetch or a missing "key" field both give an empty string, so
                // onPostExecute leaves the current and the stored key untouched.
                return json == null ? "" : json.optString("key");
            }

            @Override
            protected void onPostExecute(String key) {
                if (!key.isEmpty()) {
                    MainActivity.key = key;
                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                            .edit().putString("key", key).apply();
                }
            }
        }.execute();
    }
}
