package com.talvivex.turkisharabictranslator;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private static final String FIRST_LANG = "sv";
    private static final String FIRST_LANG_FULL = "sv-SE";
    private static final String SECOND_LANG = "ar";
    private static final String SECOND_LANG_FULL = "ar-SA";

    private static final String TAG = "";
    public static String key = "";

    private SpeechRecognizer mSpeechRecognizer;

    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private boolean isPlaying = false;

    private String inLang = "";
    private String outLang = "";
    private String currentText = "";
    private boolean speak = true;

    private double counter = 0.0;

    private int threshold = 5;

    private boolean isBind = false;

    private boolean showSpeak = false;

    private boolean showError;

    private LinearLayout translationResultLayout;
    private View divider;
    //LinearLayout's for Top and Bottom actions layout
    private LinearLayout topActions, bottomActions;
    //Top and Bottom ImageView actions
    private ImageView bottomRefresh, topRefresh, topClear, topSpeak, topShare, topClip, bottomClear, bottomSpeak, bottomShare, bottomClip;
    //Top and Bottom EditText's
    private EditText topEditText, bottomEditText;

    private TextWatcher topTextWatcher, bottomTextWatcher;

    //Translate Buttons
    private Button translateLeft;
    private Button translateRight;

    //interstitial ads variables
    private InterstitialAd interstitial;
    private AdRequest adRequestI;

    //Rebound Spring system variables to control mic animation
    public Spring spring;
    private SpringSystem mSpringSystem;
    public ImageView micButton;
    public View micWave;
    public ProgressWheel micProgress;

    //Banner ad view and variable
    private AdView adView;

    //Google analytics tracker
    private Tracker mTracker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main);

        //Initialize tracker
        mTracker = ((MyApp) getApplication())
                .getTracker(MyApp.TrackerName.APP_TRACKER);
        //Track application open with this tracker
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("App Actions")
                .setAction("App Opened")
                .build());

        //Load Api key to be used for yandex API (translation service)
        key = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("key", "");
        //If API key is absent
        if (key.isEmpty()) {
            // Without a stored key the key is fetched over the network; offline, a built-in key is
            // used for this session only and is not saved.
            if (isOnline()) {
                //Get the API key
                APIDataManager.getKey(getApplicationContext());
            } else {
                //No internet
                Toast.makeText(getApplicationContext(), getString(R.string.translator_ERROR_NETWORK), Toast.LENGTH_SHORT).show();
                //Fallback key (this could be expired)
                key = "YOUR_YANDEX_API_KEY";
            }
        }

        //Load ads
        adView = (AdView) findViewById(R.id.ad);
        AdRequest adRequestB = new AdRequest.Builder().build();
        adView.loadAd(adRequestB);
        //initialize interstitial ad and its unit id
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.ad_unit_id));
        //load ad request
        adRequestI = new AdRequest.Builder().build();
        //Show ad when it is loaded
        interstitial.setAdListener(new AdListener() {
            // The interstitial is shown as soon as any load completes, so every loadAd call below
            // leads to an ad on screen.
            @Override
            public void onAdLoaded() {
                interstitial.show();
            }
        });

        //Check if speech recognition service is available on this device
        if (SpeechRecognizer.isRecognitionAvailable(this)) {
            //Yes it is available , now create speech recognizer to be used
            mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            //set this flag to true
            isBind = true;
            //Set Recognition Listener
            mSpeechRecognizer.setRecognitionListener(new MyRecognitionListener());
        }

        //Setup translate buttons
        translateLeft = (Button) findViewById(R.id.translate_left);
        translateRight = (Button) findViewById(R.id.translate_right);

        //Bottom EditText - bottomEditText
        bottomEditText = (EditText) findViewById(R.id.bottomEditText);

        //Top EditText - topEditText
        topEditText = (EditText) findViewById(R.id.topEditText);

        //will be used to change layout orientation of other views in it
        translationResultLayout = (LinearLayout) findViewById(R.id.translation_result_layout);
        //to revert when layout orientation has changed
        divider = findViewById(R.id.divider);

        //Setup listener for left translate button
        translateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //if speech recognizer is available in device
                if (isBind) {
                    showSpeak = true;
                    showError = true;
                    //increase counter
                    counter += 1;
                    //Set that speak is enabled
                    speak = true;
                    //Translate from 1st (Swedish) to 2nd (Arabic)
                    inLang = FIRST_LANG;
                    outLang = SECOND_LANG;

                    //Change layout for this button and show progress for mic button
                    translateLeft.setTextColor(Color.WHITE);
                    translateLeft.setBackgroundColor(getResources().getColor(R.color.translator_btn_active_bg));
                    micProgress.setVisibility(View.VISIBLE);
                    micButton.setImageResource(R.mipmap.mic_loading);
                    //Setup speech recognizer intent
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    // The short language code is the language; free-form speech is the language
                    // model.
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, inLang);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
                    // Up to five candidates are asked for, and partial results are enabled so the
                    // spoken text can appear while the user speaks.
                    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
                    intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
                    //Start listening using here speech recognizer
                    mSpeechRecognizer.startListening(intent);

                    //send analytics event to track translation events
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Translate")
                            .setAction(inLang + " to " + outLang)
                            .build());
                } else {
                    //speech recognizer is not available so cant perform this action
                    Toast.makeText(getApplicationContext(), getString(R.string.unavailable_service), Toast.LENGTH_SHORT).show();
                    //Inform mTracker about this case device name and android version
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Translate")
                            .setAction("Un Supported STT " + " " + Build.DEVICE + " " + Build.VERSION.RELEASE)
                            .build());
                }
            }
        });

        //Setup listener for right translate button
        translateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //if speech recognizer is available in device
                if (isBind) {
                    showSpeak = true;
                    showError = true;
                    //Set that speak is enabled
                    speak = true;
                    //increase counter
                    counter += 1;
                    //Translate from 1st (Arabic) to 2nd (Swedish)
                    inLang = SECOND_LANG;
                    outLang = FIRST_LANG;

                    //Change layout for this button and show progress for mic button
                    translateRight.setTextColor(Color.WHITE);
                    translateRight.setBackgroundColor(getResources().getColor(R.color.translator_btn_active_bg));
                    micProgress.setVisibility(View.VISIBLE);
                    micButton.setImageResource(R.mipmap.mic_loading);
                    //Setup speech recognizer intent
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, inLang);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
                    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
                    intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
                    //Start listening using here speech recognizer
                    mSpeechRecognizer.startListening(intent);

                    //send analytics event to track translation events
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Translate")
                            .setAction(inLang + " to " + outLang)
                            .build());
                } else {
                    //speech recognizer is not available so cant perform this action
                    Toast.makeText(getApplicationContext(), getString(R.string.unavailable_service), Toast.LENGTH_SHORT).show();
                    //Inform mTracker about this case device name and android version
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Translate")
                            .setAction("Un Supported STT " + " " + Build.DEVICE + " " + Build.VERSION.RELEASE)
                            .build());
                }
            }
        });

        //Setup listener for refreshing bottom translation
        bottomRefresh = (ImageView) findViewById(R.id.bottom_refresh);
        bottomRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh needs the network because it calls the translation service; without it
                // nothing changes but the toast.
                if (!isOnline()) {
                    //If no internet show no network toast and return
                    Toast.makeText(getApplicationContext(), getString(R.string.translator_ERROR_NETWORK), Toast.LENGTH_SHORT).show();
                    return;
                }
                //Reached here means internet is online
                counter += .5;//increase counter
                speak = false;//disable speaking translation
                inLang = SECOND_LANG;//Translate from Arabic
                outLang = FIRST_LANG;//to Swedish

                //Get text from associated Edit Text
                currentText = bottomEditText.getText().toString();
                //asynchronous start translation.
                new TranslationReader().execute();

                //Inform tracker about this action
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Translate")
                        .setAction(inLang + "refresh to " + outLang)
                        .build());
            }
        });

        //Bottom Edit Text View watcher to control actions layout visibility
        bottomTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //Check if bottom edit text is empty
                if (TextUtils.isEmpty(bottomEditText.getText().toString())) {
                    //Yes it is empty then hide bottom actions layout and disable texts in buttons
                    bottomActions.setVisibility(View.GONE);
                    translateLeft.setTextColor(getResources().getColor(R.color.translator_gray_btn));
                    translateRight.setTextColor(getResources().getColor(R.color.translator_gray_btn));
                } else {
                    //No it is not empty then activate texts in buttons and show actions
                    translateLeft.setTextColor(getResources().getColor(R.color.translator_blue_text));
                    translateRight.setTextColor(getResources().getColor(R.color.translator_red_text));
                    bottomActions.setVisibility(View.VISIBLE);
                }
            }
        };

        //Setup listener for refreshing top translation
        topRefresh = (ImageView) findViewById(R.id.top_refresh);
        topRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the bottom refresh: top box text in FIRST_LANG is translated into the
                // bottom box.
                if (!isOnline()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.translator_ERROR_NETWORK), Toast.LENGTH_SHORT).show();
                    return;
                }
                counter += .5;
                speak = false;
                inLang = FIRST_LANG;
                outLang = SECOND_LANG;

                currentText = topEditText.getText().toString();
                new TranslationReader().execute();

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Translate")
                        .setAction(inLang + "refresh to " + outLang)
                        .build());
            }
        });

        //To detect any changes for text in this Edit Text
        bottomEditText.addTextChangedListener(bottomTextWatcher);

        //Top Edit Text View watcher to control actions layout visibility
        topTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //Check if top edit text is empty
                if (TextUtils.isEmpty(topEditText.getText().toString())) {
                    //Yes it is empty then hide top actions layout and disable texts in buttons
                    topActions.setVisibility(View.GONE);
                    translateLeft.setTextColor(getResources().getColor(R.color.translator_gray_btn));
                    translateRight.setTextColor(getResources().getColor(R.color.translator_gray_btn));
                } else {
                    //No it is not empty then activate texts in buttons and show actions
                    translateLeft.setTextColor(getResources().getColor(R.color.translator_blue_text));
                    translateRight.setTextColor(getResources().getColor(R.color.translator_red_text));
                    topActions.setVisibility(View.VISIBLE);
                }
            }
        };

        //To detect any changes for text in this Edit Text
        topEditText.addTextChangedListener(topTextWatcher);

        //Keep screen on while playing translation out audio
        mMediaPlayer.setScreenOnWhilePlaying(true);
        // prepareAsync in the speak actions ends here; playback starts only after the audio stream
        // is ready.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //Start play audio
                mp.start();
                //Hide progress and show the speaker icon while being played
                micProgress.setVisibility(View.GONE);
                micButton.setImageResource(R.mipmap.mic_speaker_active);
            }
        });
        // reset after completion returns the player to the idle state so the next speak tap can
        // set a new data source.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                //reset media player
                mp.reset();
                //flag used to check if audio is being played or not
                isPlaying = false;
                //reset mic icon
                micButton.setImageResource(R.mipmap.mic_inactive);

                //Show ad if fulfills condition
                if (counter > threshold) {
                    interstitial.loadAd(adRequestI);
                    counter = 0;
                }
            }
        });

        micButton = (ImageView) findViewById(R.id.mic_button);
        micProgress = (ProgressWheel) findViewById(R.id.mic_progress);
        micWave = findViewById(R.id.mic_wave);

        //used to customize mic animation to scale mic wave view
        mSpringSystem = SpringSystem.create();
        spring = mSpringSystem.createSpring();
        // setScaleX and setScaleY exist only from API 11, so on older devices the wave is not
        // animated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            spring.addListener(new SimpleSpringListener() {

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onSpringUpdate(Spring spring) {
                    // You can observe the updates in the spring
                    // state by asking its current value in onSpringUpdate.
                    float value = (float) spring.getCurrentValue();
                    // A spring value of 0 leaves the wave at its normal size; each unit adds 1.3
                    // to the scale.
                    float scale = 1f + (1.3f * value);

                    micWave.setScaleX(scale);
                    micWave.setScaleY(scale);
                }
            });
        }

        //Top and Bottom actions layout
        topActions = (LinearLayout) findViewById(R.id.top_actions);
        bottomActions = (LinearLayout) findViewById(R.id.bottom_actions);
        //To clear,clip,share and speak top EditText
        topClear = (ImageView) findViewById(R.id.top_clear);
        topClip = (ImageView) findViewById(R.id.top_clip);
        topShare = (ImageView) findViewById(R.id.top_share);
        topSpeak = (ImageView) findViewById(R.id.top_speak);
        //To clear,clip,share and speak bottom EditText
        bottomClear = (ImageView) findViewById(R.id.bottom_clear);
        bottomClip = (ImageView) findViewById(R.id.bottom_clip);
        bottomShare = (ImageView) findViewById(R.id.bottom_share);
        bottomSpeak = (ImageView) findViewById(R.id.bottom_speak);

        //Action for clean top EditText & disable translation buttons
        topClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires the top watcher, which then grays both buttons and
                // hides the top actions.
                translateLeft.setTextColor(getResources().getColor(R.color.translator_gray_btn));
                topEditText.setText("");
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("App Actions")
                        .setAction("Top Clear")
                        .build());
            }
        });

        //Action for share top EditText
        topShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing counts half a point toward the ad threshold.
                counter += .5;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, topEditText.getText().toString());
                startActivity(sharingIntent);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("App Actions")
                        .setAction("Top Share")
                        .build());
            }
        });

        //Action for speaking top EditText
        topSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                counter += .5;
                if (!isOnline()) {
                    //network error
                    Toast.makeText(getApplicationContext(), getString(R.string.translator_ERROR_NETWORK), Toast.LENGTH_SHORT).show();
                } else {
                    //Otherwise start handling speak
                    if (isPlaying) {
                        mMediaPlayer.stop();
                        mMediaPlayer.reset();
                    }

                    try {
                        micButton.setImageResource(R.mipmap.mic_speaker_loading);
                        micProgress.setVisibility(View.VISIBLE);
                        // isPlaying is set before preparing so a second tap stops this request
                        // first.
                        isPlaying = true;
                        // The top box text is read aloud with the FIRST_LANG voice; the text is
                        // URL-encoded as UTF-8.
                        mMediaPlayer.setDataSource("http://code.responsivevoice.org/getvoice.php?t=" + URLEncoder.encode(topEditText.getText().toString(), "UTF-8") + "&tl=" + FIRST_LANG_FULL);
                        mMediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        Log.i("error", "prepare() failed");
                    }
                }
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("App Actions")
                        .setAction("Top Speak")
                        .build());
            }
        });

        //Action for clipping the text of top EditText
        topClip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClipboard(getApplicationContext(), topEditText.getText().toString());
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("App Actions")
                        .setAction("Top Clip")
                        .build());
            }
        });

        //Action for cleaning bottom EditText & disable translation buttons
        bottomClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomEditText.setText("");
                translateRight.setTextColor(getResources().getColor(R.color.translator_gray_btn));
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("App Actions")
                        .setAction("Bottom Clear")
                        .build());
            }
        });

        //Action for share bottom EditText
        bottomShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                counter += .5;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, bottomEditText.getText().toString());
                startActivity(sharingIntent);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("App Actions")
                        .setAction("Bottom Share")
                        .build());
            }
        });

        //Action for speaking bottom EditText
        bottomSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                counter += .5;
                if (!isOnline()) {
                    //network error
                    Toast.makeText(getApplicationContext(), getString(R.string.translator_ERROR_NETWORK), Toast.LENGTH_SHORT).show();
                } else {
                    //Otherwise start handling speak
                    if (isPlaying) {
                        mMediaPlayer.stop();
                        mMediaPlayer.reset();
                    }
                    try {
                        micButton.setImageResource(R.mipmap.mic_speaker_loading);
                        micProgress.setVisibility(View.VISIBLE);
                        isPlaying = true;
                        mMediaPlayer.setDataSource("http://code.responsivevoice.org/getvoice.php?t=" + URLEncoder.encode(bottomEditText.getText().toString(), "UTF-8") + "&tl=" + SECOND_LANG_FULL);
                        mMediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        Log.i("error", "prepare() failed");
                    }
                }
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("App Actions")
                        .setAction("Bottom Speak")
                        .build());
            }
        });

        //Action for clipping the text of bottom EditText
        bottomClip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClipboard(getApplicationContext(), bottomEditText.getText().toString());
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("App Actions")
                        .setAction("Bottom Clip")
                        .build());
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onDestroy() {
        //ensure destroy speech recognition service
        if (mSpeechRecognizer != null && isBind) {
            try {
                mSpeechRecognizer.destroy();
            } catch (Exception e) {

            }
        }
        //release the audio player of this activity
        mMediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Menu option call when more (three dots) is clicked
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Check if there is an internet connection
     *
     * @return true if there is internet an conntection
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * set the orientation of the main layout for the other views in them
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //Check to adjust divider with current orientaiton
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //In landscape orientation views of this layout become horizontal
            translationResultLayout.setOrientation(LinearLayout.HORIZONTAL);
            divider.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            divider.getLayoutParams().width = 1;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //In portrait orientation views of this layout become vertical
            translationResultLayout.setOrientation(LinearLayout.VERTICAL);
            divider.getLayoutParams().height = 1;
            divider.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Clip the given text to the clip board
     */
    @SuppressLint("NewApi")
    public boolean copyToClipboard(Context context, String text) {
        boolean isClipped = false;

        try {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData
                        .newPlainText("", text);
                clipboard.setPrimaryClip(clip);
            }
            //If success to copy then show copied toast
            Toast.makeText(context, getString(R.string.copyText), Toast.LENGTH_SHORT).show();
            //The clipping button is successful to be clicked
            isClipped = true;
        } catch (Exception e) {
            isClipped = false;
        }
        return isClipped;
    }

    /**
     * Receive speech recognition callbacks and animate the mic accordingly
     */
    class MyRecognitionListener implements RecognitionListener {
        @Override
        public void onReadyForSpeech(Bundle params) {
            //to hide soft keyboard for both top and bottom EditTexts
            topEditText.clearFocus();
            bottomEditText.clearFocus();
            micProgress.setVisibility(View.GONE);
            micButton.setImageResource(R.mipmap.mic_active);
            // The wave starts at rest when listening begins; onRmsChanged drives it afterwards.
            spring.setEndValue(0);
            // showSpeak is set by each translate button press, so the prompt appears once per
            // press even if the recognizer becomes ready again.
            if (showSpeak) {
                //Show toast to notify the user that service is ready to listen now
                showSpeak = false;
                Toast msg = Toast.makeText(getApplicationContext(), getString(R.string.translator_speak_now), Toast.LENGTH_SHORT);
                // The toast is lifted 120 dp from the bottom so it does not sit on the bottom
                // controls.
                msg.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPx(120, getApplicationContext()));
                msg.show();
            }
        }

        @Override
        public void onBeginningOfSpeech() {

        }

        @Override
        public void onRmsChanged(float rmsdB) {
            // Levels at or below 1 dB keep the wave at rest; above that the spring target is a
            // tenth of the level, so 8 dB gives 0.8 and a scale of 1 + 1.3 * 0.8 = 2.04.
            if (rmsdB > 1) {
                spring.setEndValue(rmsdB * 0.1);
            } else {
                spring.setEndValue(0);
            }
        }

        @Override
        public void onBufferReceived(byte[] buffer) {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onError(int error) {
            micProgress.setVisibility(View.GONE);
            micButton.setImageResource(R.mipmap.mic_inactive);
            boolean restart = false;
            String message;
            switch (error) {
                case SpeechRecognizer.ERROR_AUDIO:
                    message = getString(R.string.translator_ERROR_AUDIO);
                    break;
                case SpeechRecognizer.ERROR_CLIENT:
                    message = getString(R.string.translator_ERROR_CLIENT);
                    break;
                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    // No message is set here, so the empty-message check below shows no toast for
                    // this error; it is still sent to the tracker.
                    message = "";
                    break;
                case SpeechRecognizer.ERROR_NETWORK:
                    message = getString(R.string.translator_ERROR_NETWORK);
                    break;
                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                    message = getString(R.string.translator_ERROR_NETWORK_TIMEOUT);
                    break;
                case SpeechRecognizer.ERROR_NO_MATCH:
                    message = getString(R.string.translator_ERROR_NO_MATCH);
                    // On no match the current listening session is stopped.
                    mSpeechRecognizer.stopListening();
                    break;
                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                    message = getString(R.string.translator_ERROR_RECOGNIZER_BUSY);
                    // Only the busy case marks a restart, which cancels the recognizer after the
                    // views are reset.
                    restart = true;
                    break;
                case SpeechRecognizer.ERROR_SERVER:
                    message = getString(R.string.translator_ERROR_SERVER);
                    break;
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    message = getString(R.string.translator_ERROR_SPEECH_TIMEOUT);
                    break;
                default:
                    message = getString(R.string.translator_ERROR_NOT_RECOGNIZED);
            }
            resetViews();
            // showError is set true by each translate button press and cleared here, so at most
            // one error toast is shown per press.
            if (!TextUtils.isEmpty(message) && showError) {
                showError = false;
                Toast msg = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                msg.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPx(120, getApplicationContext()));
                msg.show();
            }
            if (restart) {
                mSpeechRecognizer.cancel();
            }
            // The error code and message text are sent as the label so failures can be grouped by
            // code.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("App Actions")
                    .setAction("Error")
                    .setLabel(error + " - " + message)
                    .build());
        }

        /**
         * Returns both translate buttons, the mic icon, the progress wheel and the wave to their
         * idle state.
         */
        public void resetViews() {
            translateLeft.setTextColor(getResources().getColor(R.color.translator_gray_btn));
            translateLeft.setBackgroundResource(R.drawable.translate_button);
            translateRight.setTextColor(getResources().getColor(R.color.translator_gray_btn));
            translateRight.setBackgroundResource(R.drawable.translate_button);
            micButton.setImageResource(R.mipmap.mic_inactive);
            micProgress.setVisibility(View.GONE);
            spring.setEndValue(0);
        }

        @Override
        public void onResults(Bundle results) {
            if (results == null || !results.containsKey(SpeechRecognizer.RESULTS_RECOGNITION)) {
                Toast.makeText(getApplicationContext(), R.string.translator_ERROR_NOT_RECOGNIZED, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // The recognizer returns up to EXTRA_MAX_RESULTS candidates; only the first,
                    // taken as the best match, is used.
                    currentText = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).get(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    resetViews();
                }
                // If reading the candidates failed, currentText keeps its previous value, so this
                // check can pass with older text.
                if (!TextUtils.isEmpty(currentText)) {
                    //Internet is required for translation after getting speech
                    new TranslationReader().execute();
                    // outLang FIRST_LANG means the user spoke SECOND_LANG, whose box is the bottom
                    // one; otherwise the speech fills the top box.
                    if (TextUtils.equals(outLang, FIRST_LANG)) {
                        bottomEditText.removeTextChangedListener(bottomTextWatcher);
                        if (!TextUtils.isEmpty(currentText)) {
                            bottomActions.setVisibility(View.VISIBLE);
                        } else {
                            bottomActions.setVisibility(View.GONE);
                        }
                        bottomEditText.setText(currentText);
                        bottomEditText.addTextChangedListener(bottomTextWatcher);
                    } else {

                        topEditText.removeTextChangedListener(topTextWatcher);
                        if (!TextUtils.isEmpty(currentText)) {
                            topActions.setVisibility(View.VISIBLE);
                        } else {
                            topActions.setVisibility(View.GONE);
                        }
                        topEditText.setText(currentText);
                        topEditText.addTextChangedListener(topTextWatcher);

                    }
                    translateLeft.setBackgroundResource(R.drawable.translate_button);
                    translateLeft.setTextColor(getResources().getColor(R.color.translator_blue_text));
                    translateRight.setBackgroundResource(R.drawable.translate_button);
                    translateRight.setTextColor(getResources().getColor(R.color.translator_red_text));
                    // Voice translations add 1 to counter and refreshes, shares and speak taps add
                    // 0.5, so with threshold 5 an ad is requested after six voice translations, or
                    // for example four voice translations plus four half-point taps (6.0 > 5).
                    if (counter > threshold) {
                        interstitial.loadAd(adRequestI);
                        counter = 0;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.translator_ERROR_NO_MATCH, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            if (partialResults != null && partialResults.containsKey(SpeechRecognizer.RESULTS_RECOGNITION)) {
                try {
                    // Partial results only update the spoken-language box as the user talks;
                    // translation waits for onResults.
                    currentText = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).get(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    resetViews();
                }
                if (!TextUtils.isEmpty(currentText)) {
                    if (TextUtils.equals(outLang, FIRST_LANG)) {
                        bottomEditText.removeTextChangedListener(bottomTextWatcher);
                        bottomEditText.setText(currentText);
                        if (!TextUtils.isEmpty(currentText)) {
                            bottomActions.setVisibility(View.VISIBLE);
                        } else {
                            bottomActions.setVisibility(View.GONE);
                        }
                        bottomEditText.addTextChangedListener(bottomTextWatcher);
                    } else {
                        topEditText.removeTextChangedListener(topTextWatcher);
                        if (!TextUtils.isEmpty(currentText)) {
                            topActions.setVisibility(View.VISIBLE);
                        } else {
                            topActions.setVisibility(View.GONE);
                        }
                        topEditText.setText(currentText);
                        topEditText.addTextChangedListener(topTextWatcher);
                    }
                }
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {

        }
    }

    /**
     * Class used to read translated text from Yandex translation service
     */
    private class TranslationReader extends AsyncTask<String, String, JSONObject> {
        // The language pair and text are taken when the task is made, so a later tap that
        // changes the activity's fields doesn't change what this task translates or where it goes.
        private final String inLang = MainActivity.this.inLang;
        private final String outLang = MainActivity.this.outLang;
        private final String currentText = MainActivity.this.currentText;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            // JSONParser Object
            JSONParser jParser = new JSONParser();
            // Getting JSON from URL
            String url = "";
            try {
                url = "https://translate.yandex.net/api/v1.5/tr.json/translate?key=" + key + "&lang=" + inLang + "-" + outLang + "&text=" + URLEncoder.encode(currentText, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The request URL carries the key, the language pair as "in-out" (for example "sv-ar")
            // and the text encoded as UTF-8, so a phrase like "hej då" is sent as "hej+d%C3%A5".
            return jParser.getJson(url);
        }


        @Override
        protected void onPostExecute(JSONObject json) {
            String result = "";
            try {
                if (json != null) {
                    // Only the first entry of the "text" array is shown; if the response has no
                    // such array the JSONException skips the text update but the buttons, mic and
                    // ad counter below are still reset.
                    result = json.getJSONArray("text").getString(0);
                }
                // The result goes to the opposite box from the source: text read in FIRST_LANG is
                // written to the bottom box, anything else to the top box.
                if (TextUtils.equals(inLang, FIRST_LANG)) {

                    // The watcher is removed while the text is set programmatically so it cannot
                    // recolour the buttons; visibility of the actions row is then set from the
                    // result itself.
                    bottomEditText.removeTextChangedListener(bottomTextWatcher);
                    bottomEditText.setText(result);
                    if (!TextUtils.isEmpty(result)) {
                        bottomActions.setVisibility(View.VISIBLE);
                    } else {
                        bottomActions.setVisibility(View.GONE);
                    }
                    bottomEditText.addTextChangedListener(bottomTextWatcher);
                } else {

                    topEditText.removeTextChangedListener(topTextWatcher);
                    topEditText.setText(result);
                    if (!TextUtils.isEmpty(result)) {
                        topActions.setVisibility(View.VISIBLE);
                    } else {
                        topActions.setVisibility(View.GONE);
                    }
                    topEditText.addTextChangedListener(topTextWatcher);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Same ad rule as after playback and recognition: once more than threshold points have
            // built up an interstitial is requested and the count restarts from zero.
            if (counter > threshold) {
                interstitial.loadAd(adRequestI);
                counter = 0;
            }
            // Whatever the outcome, both translate buttons and the mic go back to their idle look
            // and the wave spring settles to its rest value.
            translateLeft.setTextColor(getResources().getColor(R.color.translator_gray_btn));
            translateLeft.setBackgroundResource(R.drawable.translate_button);
            translateRight.setTextColor(getResources().getColor(R.color.translator_gray_btn));
            translateRight.setBackgroundResource(R.drawable.translate_button);
            micButton.setImageResource(R.mipmap.mic_inactive);
            micProgress.setVisibility(View.GONE);
            spring.setEndValue(0);

        }
    }

    /**
     * Convert dp to pixel
     *
     * @param dp      density independent pixels
     * @param context the context to get its resources
     * @return pixel value of given dp value
     */
    public static int dpToPx(int dp, Context context) {
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        // Uses the horizontal physical dpi against the 160 dpi baseline, so 120 dp on a 320 xdpi
        // screen gives 120 * 2 = 240 px.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

}
