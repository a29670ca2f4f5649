/*
 * Runs MainActivity against TranslationServer, a local HTTP server that hands out SERVED_KEY at
 * the key URL and translates word by word from a glossary, but only for requests carrying that
 * key. setUp makes AsyncTask work run at once on the calling thread, blanks the static
 * MainActivity.key and starts the server; tearDown stops it so the next test can bind the same
 * port. Results of that work still reach the activity through the main looper, so each step idles
 * the looper before checking. The tests cover fetching, storing and refusing the key, typed and
 * spoken translation in both directions, and when interstitials show.
 */
package com.talvivex.turkisharabictranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.widget.EditText;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import standin.TranslationServer;

/**
 * The jobs that reach the key service and the translation service, here the stand-in server
 */
@RunWith(RobolectricTestRunner.class)
public class TranslationTest {
    private static final String SERVED_KEY = "served-key";

    private Application app;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        GoogleAnalytics.getInstance(app).setDryRun(true);
        // Running each task inline finishes the network work inside the launch or click that
        // started it; its result is still posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        TranslationServer.start(app.getString(R.string.api_key_url), SERVED_KEY);
        // The key is static and outlives each test in this JVM, so it is blanked to keep one
        // test's key from leaking into the next.
        MainActivity.key = "";
        preferences = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        TranslationServer.stop();
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Idling delivers whatever was posted while starting, such as the fetched key.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void goOffline() {
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static EditText box(MainActivity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    private void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click delivers the translation posted back from the background task.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keyIsFetchedAndSavedWhenNoneIsStored() {
        launch();
        assertEquals(SERVED_KEY, MainActivity.key);
        // With nothing stored, the served key is used at once and also saved under key.
        assertEquals(SERVED_KEY, preferences.getString("key", ""));
    }

    @Test
    public void storedKeyIsUsedWithoutFetching() {
        // A stored key is taken as it is, even though the server would hand out a different one.
        preferences.edit().putString("key", "stored-key").commit();
        launch();
        assertEquals("stored-key", MainActivity.key);
        assertEquals("stored-key", preferences.getString("key", ""));
    }

    @Test
    public void offlineStartUsesTheFallbackKeyForThisSessionOnly() {
        goOffline();
        launch();
        // Offline, the app toasts the network error, falls back to a fixed key for this session
        // and saves nothing.
        assertEquals(app.getString(R.string.translator_ERROR_NETWORK), ShadowToast.getTextOfLatestToast());
        assertEquals("YOUR_YANDEX_API_KEY", MainActivity.key);
        assertFalse(preferences.contains("key"));
    }

    @Test
    public void refreshTranslatesTypedTextIntoTheOtherBox() {
        MainActivity activity = launch();
        box(activity, R.id.topEditText).setText("hej tack");
        click(activity, R.id.top_refresh);
        // The server replaces each known word in place, so a two-word text comes back as two words
        // in the same order.
        assertEquals("مرحبا شكرا", box(activity, R.id.bottomEditText).getText().toString());

        box(activity, R.id.bottomEditText).setText("كتاب");
        click(activity, R.id.bottom_refresh);
        assertEquals("bok", box(activity, R.id.topEditText).getText().toString());
    }

    @Test
    public void refreshesTappedBeforeEitherIsTranslatedEachFillTheirOwnBox() {
        final List<Runnable> waiting = new ArrayList<Runnable>();
        MainActivity activity = launch();
        // From here tasks are queued instead of run, so both refreshes are in flight before either
        // gets an answer.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                waiting.add(command);
            }
        });
        box(activity, R.id.topEditText).setText("hej");
        click(activity, R.id.top_refresh);
        box(activity, R.id.bottomEditText).setText("كتاب");
        click(activity, R.id.bottom_refresh);
        // Running the queued tasks and then idling checks that each answer lands in the box
        // opposite its source, not in the box of whichever refresh came last.
        for (Runnable task : waiting) {
            task.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("مرحبا", box(activity, R.id.bottomEditText).getText().toString());
        assertEquals("bok", box(activity, R.id.topEditText).getText().toString());
    }

    @Test
    public void refreshOfflineShowsTheNetworkToastAndChangesNothing() {
        MainActivity activity = launch();
        goOffline();
        box(activity, R.id.topEditText).setText("hej");
        click(activity, R.id.top_refresh);
        assertEquals(app.getString(R.string.translator_ERROR_NETWORK), ShadowToast.getTextOfLatestToast());
        assertEquals("", box(activity, R.id.bottomEditText).getText().toString());
    }

    @Test
    public void refusedKeyKeepsTheOldTranslation() {
        // The server answers 401 to any key but the served one, so this refresh fails and the
        // bottom box must keep its old text.
        preferences.edit().putString("key", "expired-key").commit();
        MainActivity activity = launch();
        box(activity, R.id.bottomEditText).setText("old");
        box(activity, R.id.topEditText).setText("hej");
        click(activity, R.id.top_refresh);
        assertEquals("old", box(activity, R.id.bottomEditText).getText().toString());
    }

    @Test
    public void speechIsShownAndTranslatedInBothDirections() {
        DeviceJobsTest.addRecognitionService(app);
        MainActivity activity = launch();

        click(activity, R.id.translate_left);
        Bundle partial = new Bundle();
        // Partial results are written into the top box as they arrive, before any translation.
        partial.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("he")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnPartialResults(partial);
        assertEquals("he", box(activity, R.id.topEditText).getText().toString());
        // The final result replaces the partial text and is translated into the other box.
        speak("hej");
        assertEquals("hej", box(activity, R.id.topEditText).getText().toString());
        assertEquals("مرحبا", box(activity, R.id.bottomEditText).getText().toString());

        click(activity, R.id.translate_right);
        speak("شكرا");
        assertEquals("شكرا", box(activity, R.id.bottomEditText).getText().toString());
        assertEquals("tack", box(activity, R.id.topEditText).getText().toString());
    }

    @Test
    public void interstitialShowsOnceTheCountPassesTheThresholdAndTheCountRestarts() {
        DeviceJobsTest.addRecognitionService(app);
        MainActivity activity = launch();
        // Five spoken translations and a share show nothing, and the refresh after them brings the
        // first interstitial. After it, five more spoken translations show nothing and the sixth
        // brings the second, so the count starts over once an ad is shown.
        for (int i = 0; i < 5; i++) {
            click(activity, R.id.translate_left);
            speak("hej");
        }
        box(activity, R.id.topEditText).setText("hej");
        click(activity, R.id.top_share);
        assertEquals(0, interstitials());
        click(activity, R.id.top_refresh);
        assertEquals(1, interstitials());

        for (int i = 0; i < 5; i++) {
            click(activity, R.id.translate_right);
            speak("شكرا");
        }
        assertEquals(1, interstitials());
        click(activity, R.id.translate_right);
        speak("شكرا");
        assertEquals(2, interstitials());
    }

    private static int interstitials() {
        int shown = 0;
        // Counts the log lines written by InterstitialAd.show, each of which begins with
        // interstitial show.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            shown += item.msg.startsWith("interstitial show") ? 1 : 0;
        }
        return shown;
    }

    private void speak(String text) {
        Bundle results = new Bundle();
        // Delivers the text as the recogniser's final result, then idles so the translation it
        // starts can come back.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(text)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
