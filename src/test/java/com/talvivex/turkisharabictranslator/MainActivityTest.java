/*
 * Checks MainActivity's first screen under Robolectric: its application class, the hidden action
 * bar, which views start shown or hidden, a banner request and an opening analytics event.
 */
package com.talvivex.turkisharabictranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Dry run keeps analytics hits from being sent during the test.
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
    }

    @Test
    public void startsWithLayoutHiddenActionBarAndBanner() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(activity.getApplication() instanceof MyApp);
        assertFalse(activity.getSupportActionBar().isShowing());
        for (int id : new int[]{R.id.topEditText, R.id.bottomEditText, R.id.translate_left, R.id.translate_right,
                R.id.mic_button, R.id.mic_wave, R.id.ad, R.id.divider}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.top_actions).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_actions).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mic_progress).getVisibility());
        // The first Ads log line comes from the banner's loadAd, so the banner was requested while
        // the activity started.
        assertEquals("banner loadAd", ShadowLog.getLogsForTag("Ads").get(0).msg);
        // The hit's event action, ea, appears in the GAv4 log as App Opened.
        assertTrue(ShadowLog.getLogsForTag("GAv4").toString().contains("ea=App Opened"));
    }
}
