/*
 * Reads Russian text aloud through Android TextToSpeech and stays silent when the engine or
 * Russian voice is missing. The constructor starts the engine asynchronously; its init callback
 * sets initialized, then configureLanguage decides available and applies the stored rate and
 * pitch. speak does nothing unless enabled, initialized and available are all true, and shutdown
 * stops and releases the engine.
 */
package cloud.tellevel.polechudes.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

public final class Speaker {
    private static final String TAG = "PoleChudesSpeaker";

    private final TextToSpeech tts;
    private boolean enabled;
    private boolean initialized;
    /**
     * Starts false and becomes true only in configureLanguage, so speech stays off until
     * initialization succeeds.
     */
    private boolean available;
    private float rate = 1.0f;

    public Speaker(Context context, boolean enabled, int ratePercent) {
        this.enabled = enabled;
        // Runs while tts is still null, so it only stores the clamped rate; configureLanguage
        // applies it once the engine is ready.
        setRatePercent(ratePercent);

        TextToSpeech createdTts = null;
        try {
            // The listener may run after the constructor returns, so the flags it sets are read
            // later by speak and setRatePercent.
            createdTts = new TextToSpeech(context.getApplicationContext(), status -> {
                if (status == TextToSpeech.SUCCESS) {
                    initialized = true;
                    configureLanguage();
                } else {
                    available = false;
                    Log.w(TAG, "TextToSpeech initialization failed: " + status);
                }
            });
        } catch (RuntimeException e) {
            Log.w(TAG, "TextToSpeech is unavailable", e);
        }
        tts = createdTts;
        if (tts == null) {
            available = false;
        }
    }

    private void configureLanguage() {
        if (tts == null) return;
        try {
            int result = tts.setLanguage(new Locale("ru", "RU"));
            // Any other result, such as a country or variant match, counts as usable.
            available = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
            if (available) {
                tts.setSpeechRate(rate);
                tts.setPitch(1.0f);
            } else {
                Log.w(TAG, "Russian TTS voice is not available");
            }
        } catch (RuntimeException e) {
            available = false;
            Log.w(TAG, "Could not configure Russian TTS", e);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            stop();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAvailable() {
        return available;
    }

    public void speak(String text) {
        if (!enabled || !initialized || !available || text == null || text.isEmpty()) return;
        try {
            // QUEUE_FLUSH drops any utterance still playing, so each call replaces the previous
            // one.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "pole-chudes");
        } catch (RuntimeException e) {
            Log.w(TAG, "Could not speak text", e);
        }
    }

    public void stop() {
        if (tts == null) return;
        try {
            tts.stop();
        } catch (RuntimeException ignored) {
            // Ignore platform-specific TTS failures.
        }
    }

    public void setRatePercent(int ratePercent) {
        // Clamped to 50..150 then scaled, e.g. 200 gives 1.5f and 30 gives 0.5f.
        rate = Math.max(50, Math.min(150, ratePercent)) / 100.0f;
        if (tts != null && initialized && available) {
            try {
                tts.setSpeechRate(rate);
            } catch (RuntimeException e) {
                Log.w(TAG, "Could not set speech rate", e);
            }
        }
    }

    public void shutdown() {
        if (tts == null) return;
        try {
            tts.stop();
            tts.shutdown();
        } catch (RuntimeException ignored) {
            // Ignore platform-specific TTS cleanup failures.
        }
    }
}
