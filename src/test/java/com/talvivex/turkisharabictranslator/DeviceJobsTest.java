/*
 * Drives MainActivity under Robolectric through the jobs that need no server: speech recognition
 * with its busy and error states, the mic wave, each text box's actions, spoken playback, rotation
 * and the options menu. Before each test, setUp stores a key, puts analytics in dry run and hooks
 * every new MediaPlayer shadow into the player field. The RecordingRecognizer shadow logs the
 * app's calls beyond listening, in order, while ShadowSpeechRecognizer triggers play the
 * recognition service's callbacks. Views are checked through shadows: the resource a drawable came
 * from, text colours, visibility and the intents the activity started.
 */
package com.talvivex.turkisharabictranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowSpeechRecognizerImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The jobs that run on the phone alone, its parts played by Robolectric
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceJobsTest.RecordingRecognizer.class)
public class DeviceJobsTest {
    /**
     * The expected playback URL is this prefix, then the form-encoded text, then a tl language tag
     * such as sv-SE.
     */
    private static final String VOICE = "http://code.responsivevoice.org/getvoice.php?t=";

    /**
     * Records what the app asks of the recogniser beyond listening
     */
    @Implements(className = "android.speech.SpeechRecognizerImpl", isInAndroidSdk = false)
    public static class RecordingRecognizer extends ShadowSpeechRecognizerImpl {
        /**
         * Static, so one list covers every recogniser instance; setUp clears it, or calls from
         * earlier tests would stay in the list and break the ordered check.
         */
        static final List<String> calls = new ArrayList<String>();

        /**
         * Replaces the shadow's cancel so that each call is logged, and its order against
         * stopListening can be asserted.
         */
        @Implementation
        protected void cancel() {
            calls.add("cancel");
        }

        @Implementation
        protected void stopListening() {
            calls.add("stopListening");
        }
    }

    private Application app;
    /**
     * Shadow of the MediaPlayer created most recently, set by the create listener in setUp; the
     * tests read the latest player's state and data source through it.
     */
    private ShadowMediaPlayer player;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Dry run keeps the analytics library from sending hits while the tests run.
        GoogleAnalytics.getInstance(app).setDryRun(true);
        // A stored key, so that starting fetches nothing
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("key", "k").commit();
        // The list is static, so it is emptied here, before the activity can log any call.
        RecordingRecognizer.calls.clear();
        // Every MediaPlayer created from now on reports here, so player always points at the
        // newest one.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                player = shadow;
                // As on a phone, a call the player's state does not allow throws
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            }
        });
    }

    /**
     * Install a speech recognition service on the device
     */
    static void addRecognitionService(Application app) {
        // The platform decides whether recognition is available by looking for a service that
        // answers the RecognitionService action, so registering this ResolveInfo is enough; the
        // package and class names are arbitrary. The method is static and package-visible so
        // TranslationTest can reuse it.
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.example.speech";
        service.serviceInfo.name = "Recognizer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), service);
    }

    /**
     * The service is added before the activity is set up, so it is already there for any check the
     * activity makes while starting.
     */
    private MainActivity launchWithRecognizer() {
        addRecognitionService(app);
        return Robolectric.setupActivity(MainActivity.class);
    }

    private static void idle(long millis) {
        // Moves the paused main looper's clock forward, running the posted tasks and animation
        // frames that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int micImage(MainActivity activity) {
        // Returns the resource id the mic drawable was created from, which is how the inactive,
        // loading, active and speaker images are told apart.
        return shadowOf(((ImageView) activity.findViewById(R.id.mic_button)).getDrawable()).getCreatedFromResId();
    }

    private int textColor(MainActivity activity, int id) {
        return ((Button) activity.findViewById(id)).getCurrentTextColor();
    }

    /**
     * The resting look expected after an error, a clear or the end of playback: inactive mic,
     * hidden spinner and both language buttons gray.
     */
    private void assertIdle(MainActivity activity) {
        assertEquals(R.mipmap.mic_inactive, micImage(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.mic_progress).getVisibility());
        assertEquals(app.getResources().getColor(R.color.translator_gray_btn), textColor(activity, R.id.translate_left));
        assertEquals(app.getResources().getColor(R.color.translator_gray_btn), textColor(activity, R.id.translate_right));
    }

    private static ShadowSpeechRecognizer recognizer() {
        // Shadow of the recogniser created last, the one the latest press is talking to.
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void withoutRecognizerButtonsShowUnavailableAndNeverListen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        for (int button : new int[]{R.id.translate_left, R.id.translate_right}) {
            // Reset on each pass, so the toast that is checked is the one from this press.
            ShadowToast.reset();
            activity.findViewById(button).performClick();
            assertEquals(app.getString(R.string.unavailable_service), ShadowToast.getTextOfLatestToast());
        }
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void buttonsListenInTheirLanguageWithBusyLookAndPromptOncePerPress() {
        MainActivity activity = launchWithRecognizer();
        // Each pair is a button and the index of its language: 0 expects sv, 1 expects ar.
        int[][] buttons = {{R.id.translate_left, 0}, {R.id.translate_right, 1}};
        for (int[] button : buttons) {
            activity.findViewById(button[0]).performClick();
            assertEquals(button[1] == 0 ? "sv" : "ar", recognizer().getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
            assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, recognizer().getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
            // Opaque white text marks the pressed button as busy, alongside the spinner and the
            // loading mic.
            assertEquals(0xFFFFFFFF, textColor(activity, button[0]));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.mic_progress).getVisibility());
            assertEquals(R.mipmap.mic_loading, micImage(activity));

            // Ready is fired twice, yet the count may rise by one only: a repeated callback within
            // one press must not repeat the speak-now prompt.
            int toasts = ShadowToast.shownToastCount();
            recognizer().triggerOnReadyForSpeech(null);
            recognizer().triggerOnReadyForSpeech(null);
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(app.getString(R.string.translator_speak_now), ShadowToast.getTextOfLatestToast());
            // Once ready, the mic turns active and the spinner hides.
            assertEquals(R.mipmap.mic_active, micImage(activity));
            assertEquals(View.GONE, activity.findViewById(R.id.mic_progress).getVisibility());
        }
    }

    @Test
    public void eachErrorShowsItsToastOncePerPressAndResetsTheViews() {
        MainActivity activity = launchWithRecognizer();
        // Each pair is an error code and the toast it should show; ERROR_TOO_MANY_REQUESTS has no
        // string of its own and expects the not-recognised one.
        int[][] errors = {
                {SpeechRecognizer.ERROR_AUDIO, R.string.translator_ERROR_AUDIO},
                {SpeechRecognizer.ERROR_CLIENT, R.string.translator_ERROR_CLIENT},
                {SpeechRecognizer.ERROR_NETWORK, R.string.translator_ERROR_NETWORK},
                {SpeechRecognizer.ERROR_NETWORK_TIMEOUT, R.string.translator_ERROR_NETWORK_TIMEOUT},
                {SpeechRecognizer.ERROR_NO_MATCH, R.string.translator_ERROR_NO_MATCH},
                {SpeechRecognizer.ERROR_RECOGNIZER_BUSY, R.string.translator_ERROR_RECOGNIZER_BUSY},
                {SpeechRecognizer.ERROR_SERVER, R.string.translator_ERROR_SERVER},
                {SpeechRecognizer.ERROR_SPEECH_TIMEOUT, R.string.translator_ERROR_SPEECH_TIMEOUT},
                {SpeechRecognizer.ERROR_TOO_MANY_REQUESTS, R.string.translator_ERROR_NOT_RECOGNIZED}};
        for (int[] error : errors) {
            // A new press for each error, so each error starts from the busy state.
            activity.findViewById(R.id.translate_left).performClick();
            int toasts = ShadowToast.shownToastCount();
            // The same error fired twice within one press must still give a single toast.
            recognizer().triggerOnError(error[0]);
            recognizer().triggerOnError(error[0]);
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(app.getString(error[1]), ShadowToast.getTextOfLatestToast());
            assertIdle(activity);
        }
        // Across all nine errors the app stops listening twice and then cancels twice; the order
        // of the calls is checked, not just their number.
        assertEquals("[stopListening, stopListening, cancel, cancel]", RecordingRecognizer.calls.toString());

        activity.findViewById(R.id.translate_right).performClick();
        int toasts = ShadowToast.shownToastCount();
        // Missing permission resets the views but shows no toast, so the count must not move.
        recognizer().triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertIdle(activity);
    }

    @Test
    public void rmsLevelScalesTheMicWave() {
        MainActivity activity = launchWithRecognizer();
        activity.findViewById(R.id.translate_left).performClick();
        // At RMS 8 the wave settles near scale 2.04 once 3000 ms of animation have run, and at RMS
        // 1 it goes back to scale 1; the 0.01 tolerance absorbs float rounding.
        recognizer().triggerOnRmsChanged(8f);
        idle(3000);
        assertEquals(2.04f, activity.micWave.getScaleX(), 0.01f);
        assertEquals(2.04f, activity.micWave.getScaleY(), 0.01f);
        recognizer().triggerOnRmsChanged(1f);
        idle(3000);
        assertEquals(1f, activity.micWave.getScaleX(), 0.01f);
    }

    @Test
    public void typingClearingSharingAndCopyingEachBox() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Each row lists a box, then its action row and its clear, share and copy buttons, so both
        // boxes run the same checks.
        int[][] boxes = {
                {R.id.topEditText, R.id.top_actions, R.id.top_clear, R.id.top_share, R.id.top_clip},
                {R.id.bottomEditText, R.id.bottom_actions, R.id.bottom_clear, R.id.bottom_share, R.id.bottom_clip}};
        for (int[] box : boxes) {
            EditText text = (EditText) activity.findViewById(box[0]);
            View actions = activity.findViewById(box[1]);
            // Any text in a box shows its action row and colours the buttons, blue on the left and
            // red on the right.
            text.setText("hej");
            assertEquals(View.VISIBLE, actions.getVisibility());
            assertEquals(app.getResources().getColor(R.color.translator_blue_text), textColor(activity, R.id.translate_left));
            assertEquals(app.getResources().getColor(R.color.translator_red_text), textColor(activity, R.id.translate_right));

            // Sharing must start a plain-text ACTION_SEND intent carrying the box's text.
            activity.findViewById(box[3]).performClick();
            Intent shared = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, shared.getAction());
            assertEquals("text/plain", shared.getType());
            assertEquals("hej", shared.getStringExtra(Intent.EXTRA_TEXT));

            activity.findViewById(box[4]).performClick();
            // Copying puts the box's text on the clipboard and confirms with the copyText toast.
            ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("hej", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals(app.getString(R.string.copyText), ShadowToast.getTextOfLatestToast());

            // Clearing empties the box, hides its actions and brings back the gray idle look.
            activity.findViewById(box[2]).performClick();
            assertEquals("", text.getText().toString());
            assertEquals(View.GONE, actions.getVisibility());
            assertIdle(activity);
        }
    }

    @Test
    public void speakPlaysEachBoxInItsVoiceASecondTapStopsTheFirstAndLeavingReleasesThePlayer() {
        // In the URL the text is form-encoded, with a space written as +, and the language is
        // tagged sv-SE for the top box and ar-SA for the bottom one.
        DataSource swedish = DataSource.toDataSource(VOICE + "hej+d%C3%A5&tl=sv-SE");
        DataSource arabic = DataSource.toDataSource(VOICE + "%D9%85%D8%B1%D8%AD%D8%A8%D8%A7&tl=ar-SA");
        // MediaInfo gives each clip a 1000 ms duration and a 100 ms preparation delay, which the
        // idle calls below step through.
        ShadowMediaPlayer.addMediaInfo(swedish, new ShadowMediaPlayer.MediaInfo(1000, 100));
        ShadowMediaPlayer.addMediaInfo(arabic, new ShadowMediaPlayer.MediaInfo(1000, 100));
        // buildActivity keeps the controller, so the test can destroy the activity at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.topEditText)).setText("hej då");
        ((EditText) activity.findViewById(R.id.bottomEditText)).setText("مرحبا");

        activity.findViewById(R.id.top_speak).performClick();
        // Until preparation ends, the mic shows the speaker-loading image.
        assertEquals(R.mipmap.mic_speaker_loading, micImage(activity));
        // 100 ms covers the preparation delay, after which the player must be started on the top
        // text.
        idle(100);
        assertEquals(swedish, player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(R.mipmap.mic_speaker_active, micImage(activity));

        // Tapping the other box while the first clip plays must switch playback to the bottom
        // text.
        activity.findViewById(R.id.bottom_speak).performClick();
        idle(100);
        assertEquals(arabic, player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // After the clip's full 1000 ms the player is back in IDLE and the mic is back at rest.
        idle(1000);
        assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());
        assertEquals(R.mipmap.mic_inactive, micImage(activity));

        // Destroying the activity must leave the player in END, the state that follows release.
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void speakOfflineShowsTheNetworkToastAndPlaysNothing() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // A null active network makes the device look offline to the activity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) activity.findViewById(R.id.topEditText)).setText("hej");
        activity.findViewById(R.id.top_speak).performClick();
        assertEquals(app.getString(R.string.translator_ERROR_NETWORK), ShadowToast.getTextOfLatestToast());
        // The player stays IDLE, meaning no clip was ever set on it.
        assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());
    }

    @Test
    public void rotationTurnsTheResultLayoutAndTheDivider() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        LinearLayout layout = (LinearLayout) controller.get().findViewById(R.id.translation_result_layout);
        View divider = controller.get().findViewById(R.id.divider);
        // Copied from the current configuration so that only the orientation changes.
        Configuration config = new Configuration(app.getResources().getConfiguration());

        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The views found before the change are checked after it, so the activity must adjust
        // those same views rather than build new ones.
        controller.configurationChange(config);
        assertEquals(LinearLayout.HORIZONTAL, layout.getOrientation());
        // In landscape the divider becomes a 1 px vertical line that spans the full height.
        assertEquals(1, divider.getLayoutParams().width);
        assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, divider.getLayoutParams().height);

        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
        assertEquals(1, divider.getLayoutParams().height);
        assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, divider.getLayoutParams().width);
    }

    @Test
    public void menuHoldsSettingsAndSelectingItIsConsumed() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // RoboMenu keeps what onCreateOptionsMenu inflates into it, so the settings item can be
        // looked up by id.
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals(app.getString(R.string.action_settings), menu.findItem(R.id.action_settings).getTitle());
        // A true result means the activity handled the selection.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }
}
