/*
 * Tests the speech screen opened by the main screen's Phonetic button. Play speaks typed text once
 * the TextToSpeech engine has initialised, and Record asks for speech recognition and lists the
 * results. Back must be pressed twice to leave, and the engine is stopped and then shut down as
 * the screen closes. open() starts the screen from the intent MainActivity really sends, ready()
 * plays the init callback, and say() types, clicks Play and returns what the shadow engine last
 * spoke.
 */
package org.zalmezo.tassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SpeechActivityTest {
    /**
     * Kept from open() so a test can drive pause, stop and destroy.
     */
    ActivityController<SpeechActivity> controller;

    /** Opens the speech screen the way the main screen's Phonetic button does. */
    SpeechActivity open() {
        MainActivity main = MainActivityTest.launch();
        main.findViewById(R.id.btnPhonetic).performClick();
        // setup() takes the started intent through create, start and resume.
        controller = Robolectric.buildActivity(SpeechActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        return controller.get();
    }

    /** The host's part: the engine reports that it is ready, with both voices installed. */
    static ShadowTextToSpeech ready(SpeechActivity activity) {
        // Both locales are registered with the shadow engine before init fires, so either voice
        // can be chosen.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        ShadowTextToSpeech tts = shadowOf(activity.speechPlayer.textToSpeech);
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    static String say(SpeechActivity activity, ShadowTextToSpeech tts, String text) {
        // Cleared first, so a click that speaks nothing yields null rather than the previous text.
        tts.clearLastSpokenText();
        ((EditText) activity.findViewById(R.id.speech_editText)).setText(text);
        activity.findViewById(R.id.speech_play).performClick();
        return tts.getLastSpokenText();
    }

    @Test
    public void playSpeaksTheTypedTextOnceReadyInTheChosenVoice() {
        SpeechActivity activity = open();
        ShadowTextToSpeech tts = shadowOf(activity.speechPlayer.textToSpeech);
        // Until init reports success, Play speaks nothing.
        assertNull(say(activity, tts, "hello"));

        ready(activity);
        // The text is trimmed and " ." added, so "  hello " becomes "hello .". US is the default
        // voice, and QUEUE_FLUSH drops anything still queued.
        assertEquals("hello .", say(activity, tts, "  hello "));
        assertEquals(Locale.US, tts.getCurrentLanguage());
        assertEquals(TextToSpeech.QUEUE_FLUSH, tts.getQueueMode());
        ((RadioButton) activity.findViewById(R.id.speech_rb_uk)).setChecked(true);
        say(activity, tts, "hello");
        assertEquals(Locale.UK, tts.getCurrentLanguage());
    }

    @Test
    public void symbolsAreSpelledOutAndBlankOrNonAsciiTextIsSilent() {
        SpeechActivity activity = open();
        ShadowTextToSpeech tts = ready(activity);
        // The expected output fits this order: the text is trimmed first, then each bracket
        // becomes two spaces, "&" becomes "  and  " and "/" becomes "  or  ". That is why "("
        // alone gives three spaces and a dot rather than silence.
        assertEquals("cats   and   dogs   pets    or  animals .", say(activity, tts, "cats & dogs (pets)/animals"));
        assertEquals("   .", say(activity, tts, "("));
        // Blank text is silent, and so is any text holding a non-ASCII character, even next to
        // ASCII words.
        assertNull(say(activity, tts, "   "));
        assertNull(say(activity, tts, "\u0633\u0644\u0627\u0645 hello"));
    }

    @Test
    public void recordAsksForRecognitionOrShowsTheErrorWithoutARecogniser() {
        SpeechActivity activity = open();
        activity.findViewById(R.id.speech_record).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        assertEquals(5, request.intent.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));

        // From here, an intent with no matching activity fails to start, as on a device with no
        // recogniser, so the screen shows recognition_error.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.speech_record).performClick();
        assertEquals(activity.getString(R.string.recognition_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultsAreNumberedAndFailuresClearTheList() {
        SpeechActivity activity = open();
        activity.findViewById(R.id.speech_record).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        TextView list = activity.findViewById(R.id.speech_recog_textview);
        Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("hello", "yellow")));
        // Each result is listed as its 1-based number, ". ", the text and " \n".
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        assertEquals("1. hello \n2. yellow \n", list.getText().toString());

        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("", list.getText().toString());
        assertEquals(1, ShadowToast.shownToastCount());

        // Called directly, a result with no EXTRA_RESULTS and one with request code 2 each clear
        // the list and show a toast. With the cancel above, that makes three toasts.
        activity.onActivityResult(1, Activity.RESULT_OK, data);
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent());
        assertEquals("", list.getText().toString());
        activity.onActivityResult(1, Activity.RESULT_OK, data);
        activity.onActivityResult(2, Activity.RESULT_OK, data);
        assertEquals("", list.getText().toString());
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void backTwiceWithinEightSecondsLeavesAndLeavingSilencesTheEngine() {
        SpeechActivity activity = open();
        ShadowTextToSpeech tts = ready(activity);
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.toast_exit), ShadowToast.getTextOfLatestToast());
        // After eight idle seconds the first press has expired, so the next press only warns
        // again; a press right after it finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Something is spoken so that pausing has speech to stop. Destroy then shuts the engine
        // down and drops the activity's reference to it.
        say(activity, tts, "hello");
        controller.pause();
        assertTrue(tts.isStopped());
        controller.stop().destroy();
        assertTrue(tts.isShutdown());
        assertNull(activity.speechPlayer.textToSpeech);
    }
}
