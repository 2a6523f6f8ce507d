/*
 * Gives feedback for a scanned code: a short beep from a ToneGenerator made on first use, and a
 * 200 ms vibration. Both public methods are synchronized, so close() cannot release the generator
 * while a beep is using it. After close(), the next beep makes a new generator.
 */
package common.zxing.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Beep and short vibration for a scanned code.
 */
public class BeepManager {
    private static final int VIBRATE_DURATION = 200;
    private final Activity activity;
    private ToneGenerator toneGenerator;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    public synchronized void playBeepSoundAndVibrate() {
        if (toneGenerator == null) {
            try {
                // If construction throws, the field stays null and every later call tries again.
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            } catch (RuntimeException e) {
                // no audio: the vibration still tells
            }
        }
        if (toneGenerator != null) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    public synchronized void close() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
