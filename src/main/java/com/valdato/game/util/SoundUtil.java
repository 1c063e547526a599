/*
 * Plays one acknowledgement tone at full volume on the music stream, through a ToneGenerator made
 * for that call and released after it.
 */
package com.valdato.game.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.SystemClock;

public class SoundUtil {
    private static final int WIN_TONE_MS = 400;

    /**
     * Plays a short tone. It waits for the tone to end, so call it off the UI thread.
     */
    public static void win(Context context) {
        ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK, WIN_TONE_MS);
        // The sleep keeps the generator alive for the tone's length; releasing it earlier would
        // cut the tone off.
        SystemClock.sleep(WIN_TONE_MS);
        toneGenerator.release();
    }
}
