/*
 * Relays text-to-speech progress to the page. Completion and both error forms each pass the
 * utterance id to MainActivity.reportSpeechEnd, which keeps its digits and calls the page hook on
 * the UI thread.
 */
package app.bridge;

import pelroren.qalebasse.com.MainActivity;

import android.speech.tts.UtteranceProgressListener;

/**
 * Reports finished or failed utterances back to the page through
 * {@link MainActivity#reportSpeechEnd(MainActivity, String)}.
 */
public final class SpeechListener extends UtteranceProgressListener {
    public final MainActivity activity;

    public SpeechListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDone(String utteranceId) {
        MainActivity.reportSpeechEnd(this.activity, utteranceId);
    }

    @Override
    public final void onError(String utteranceId) {
        MainActivity.reportSpeechEnd(this.activity, utteranceId);
    }

    @Override
    public final void onError(String utteranceId, int errorCode) {
        MainActivity.reportSpeechEnd(this.activity, utteranceId);
    }

    /**
     * Start is not reported, so the page hears only the end of each utterance, whether it finished
     * or failed.
     */
    @Override
    public final void onStart(String utteranceId) {
    }
}
