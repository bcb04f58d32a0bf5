/*
 * Stand-in for the scan library the app was built with (not served here): the feedback given when
 * a scan succeeds, a short beep and/or a vibration.
 */
package scanlib;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

public class BeepManager {
    private final Context context;
    private boolean playBeep;
    private boolean vibrate;
    private ToneGenerator toneGenerator;

    public BeepManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public synchronized void playBeepSoundAndVibrate() {
        if (playBeep) {
            if (toneGenerator == null) {
                try {
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                } catch (RuntimeException e) {
                    // No audio output could be opened; the scan goes on without a beep.
                }
            }
            if (toneGenerator != null) {
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            }
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(200);
            }
        }
    }

    public synchronized void close() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
