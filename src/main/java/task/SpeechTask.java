/*
 * Carries the three execute arguments unchanged through doInBackground to onPostExecute on the UI
 * thread, which starts a TextToSpeech engine. When the engine reports back, speak checks the
 * status and the language and either shows a toast or queues the text. The engine is shut down on
 * failure, on completion or on error.
 */
package task;

import android.app.Activity;
import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

import com.zaldevan.net.translation.R;

import java.util.Locale;

/**
 * Speaks a text aloud through the device's speech engine: execute(utteranceName, languageCode,
 * text). The engine is released when it is done.
 */
public class SpeechTask extends AsyncTask<String, Void, String[]> {

    private final Activity activity;
    private TextToSpeech tts;

    public SpeechTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected String[] doInBackground(String... params) {
        return params;
    }

    @Override
    protected void onPostExecute(String[] params) {
        tts = new TextToSpeech(activity, status -> speak(status, params[0], params[1], params[2]));
    }

    private void speak(int status, String name, String lang, String text) {
        // setLanguage returns a negative code when the language is missing or unsupported; any
        // result at or above LANG_AVAILABLE, country matches included, lets speech go ahead.
        // Checking the status first skips setLanguage when the engine failed to start.
        if (status != TextToSpeech.SUCCESS || tts.setLanguage(Locale.forLanguageTag(lang)) < TextToSpeech.LANG_AVAILABLE) {
            Toast.makeText(activity, activity.getString(R.string.no_response), Toast.LENGTH_SHORT).show();
            tts.shutdown();
            return;
        }
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                tts.shutdown();
            }

            @Override
            public void onError(String utteranceId) {
                tts.shutdown();
            }
        });
        // QUEUE_FLUSH drops anything this engine still had queued, and name becomes the utterance
        // id that the progress callbacks receive.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, name);
    }
}
