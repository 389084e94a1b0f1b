package speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Speaks text through its text-to-speech engine once the engine reports that it is ready.
 */
public class SpeechPlayer {
    public Context context;
    public TextToSpeech textToSpeech;
    public boolean ready = false;

    public final void stop() {
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
    }

    /**
     * Replaces whatever is playing with text, spoken in the given locale.
     */
    public final void speak(String text, Locale locale) {
        if (ready && textToSpeech != null) {
            textToSpeech.setLanguage(locale);
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }
}
