/*
 * Holds the app-wide text-to-speech engine and speaks words through it.
 */
package com.valdato.game.util;

import android.speech.tts.TextToSpeech;

/**
 * The one engine of the running screen, set by BaseActivity. initSuccess turns true once the
 * engine reports that it can speak US English.
 */
public class TextToSpeechUtil {
    public static TextToSpeech textToSpeech;
    public static boolean initSuccess;

    public static void speakOut(String word) {
        if (textToSpeech != null) {
            // Only a missing engine is skipped. QUEUE_FLUSH drops whatever is still being spoken,
            // so the newest word is heard at once.
            textToSpeech.speak(word, TextToSpeech.QUEUE_FLUSH, null);
        }
    }
}
