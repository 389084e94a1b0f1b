package speech;

import android.speech.tts.TextToSpeech;

/**
 * Reports the text-to-speech engine's readiness to its player.
 */
public class TtsInitListener implements TextToSpeech.OnInitListener {
    public final SpeechPlayer player;

    public TtsInitListener(SpeechPlayer player) {
        this.player = player;
    }

    @Override
    public void onInit(int status) {
        player.ready = status == TextToSpeech.SUCCESS;
    }
}
