/*
 * A screen that reads typed English aloud in a US or UK voice and shows the phrases heard by the
 * system speech recognizer. The activity owns one SpeechPlayer. Its TextToSpeech engine is created
 * in onCreate, stopped before each play or recognition and on pause, and shut down in onDestroy.
 * Recognition runs in another activity started with request code 1, and onActivityResult writes
 * the candidate phrases into a text view. Back must be pressed twice within eight seconds to
 * leave.
 */
package org.zalmezo.tassistant;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import speech.TtsInitListener;
import speech.SpeechPlayer;

import java.util.ArrayList;
import java.util.Locale;

public class SpeechActivity extends AppCompatActivity
{
    /**
     * True when the next back press should only warn. The first press clears it, and the end of
     * exitTimer sets it again.
     */
    public boolean backPressArmed = true;
    /**
     * Set on the first back press and nulled when a second press exits.
     */
    public CountDownTimer exitTimer = null;

    @Override
    public void onBackPressed()
    {
        Toast toast = Toast.makeText(getBaseContext(), getResources().getText(R.string.toast_exit), Toast.LENGTH_SHORT);
        if (backPressArmed)
        {
            toast.show();
            // The timer's callbacks only re-show the warning, and onFinish re-arms the warning
            // after 8000 ms, which closes the window for exiting.
            exitTimer = new CountDownTimer(8000,8000)
            {
            @Override
            public void onTick(long millisUntilFinished){
                toast.show();
            }

            @Override
            public void onFinish(){
                backPressArmed = true;
            }
            }.start();
            backPressArmed = false;
        }
        else
        {
            if (exitTimer != null)
            {
                exitTimer.cancel();
                toast.cancel();
                exitTimer = null;
            }
            // This is the second press inside the window: the timer and toast are cancelled and
            // the press goes to the dispatcher for the normal back handling.
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    public final SpeechPlayer speechPlayer = new SpeechPlayer();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech);
        boolean bDarkMode = getIntent().getBooleanExtra("bDarkMode", false);
        // Get UI
        final EditText editText = findViewById(R.id.speech_editText);
        // Play
        speechPlayer.context = this;
        // The engine starts asynchronously, and TtsInitListener is given the player so the init
        // result can reach it.
        speechPlayer.textToSpeech = new TextToSpeech(speechPlayer.context, new TtsInitListener(speechPlayer));
        findViewById(R.id.speech_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any speech still playing is cut off before the new text starts.
                speechPlayer.stop();

                // The US voice is the default, and the UK radio button overrides it.
                Locale locale = Locale.US;
                if (((RadioButton) findViewById(R.id.speech_rb_uk)).isChecked())
                    locale = Locale.UK;

                String text = editText.getText().toString();
                if (text != null) {
                    try {
                        String trimmed = text.trim();
                        // Whitespace-only input speaks nothing. Example: "A/B (x)" becomes "A  or
                        // B   x   .". Because spoken always ends in ".", its trimmed form is never
                        // empty, so reading character 0 stays in bounds.
                        if (trimmed.length() >= 1) {
                            // Spell out symbols so that they are read aloud
                            String spoken = trimmed.replace("/", "  or  ").replace("&", "  and  ").replace("(", "  ")
                                    .replace(")", "  ") + " .";
                            // Only text starting with an ASCII character is spoken
                            if (spoken.trim().toCharArray()[0] <= '~') {
                                speechPlayer.speak(spoken, locale);
                            }
                        }
                    } catch (Exception ex) {}
                }
            }
        });
        // Listen
        findViewById(R.id.speech_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    speechPlayer.stop();

                    // Requests free-form English recognition with up to five candidate phrases,
                    // which come back to onActivityResult under request code 1.
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Please start speaking");
                    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,"en");
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
                    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                            getPackageName());
                    startActivityForResult(intent, 1); // تشخیص گفتار
                }
                catch (Exception ex) {
                    // When no app can handle the recognition intent, starting it throws, and the
                    // user sees this error toast instead.
                    Toast toast = Toast.makeText(getBaseContext(), getResources().getText(R.string.recognition_error), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        try {
            // Stops and releases the engine, then nulls the reference so the player cannot use a
            // shut-down engine.
            TextToSpeech textToSpeech = speechPlayer.textToSpeech;
            if (textToSpeech != null) {
                textToSpeech.stop();
                speechPlayer.textToSpeech.shutdown();
                speechPlayer.textToSpeech = null;
            }
            super.onDestroy();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            TextView tvSpeechToText = findViewById(R.id.speech_recog_textview);
            // Stays empty on any failure, so the text view is cleared instead of keeping the last
            // result.
            String sRes = "";
            Toast toast;
            // A request code other than 1 or a cancelled recognition also shows the error toast.
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    StringBuilder sb = new StringBuilder();
                    ArrayList<String> arrayOfString = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (arrayOfString == null || arrayOfString.isEmpty()) {
                        toast = Toast.makeText(this, getResources().getText(R.string.recognition_error), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // Numbers each candidate. Example: ["hello", "hollow"] gives "1. hello
                        // \n2. hollow \n".
                        for (int i = 0; i < arrayOfString.size(); i++)
                            sb.append(i + 1).append(". ").append(arrayOfString.get(i)).append(" \n");
                        sRes = sb.toString();
                    }
                } else {
                    toast = Toast.makeText(this, getResources().getText(R.string.recognition_error), Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else {
                toast = Toast.makeText(this, getResources().getText(R.string.recognition_error), Toast.LENGTH_SHORT);
                toast.show();
            }
            tvSpeechToText.setText(sRes);
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {}
    }

    @Override
    public void onPause() {
        // Speech stops as soon as the screen leaves the foreground.
        speechPlayer.stop();
        super.onPause();
    }
}
