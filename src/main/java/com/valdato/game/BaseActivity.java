package com.valdato.game;

import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.valdato.game.database.DatabaseIO;
import com.valdato.game.util.DebugUtil;
import com.valdato.game.util.TextToSpeechUtil;

import java.util.Locale;

/**
 * Base for screens that share one TextToSpeech engine and need a second back press within two
 * seconds before leaving.
 */
public class BaseActivity extends AppCompatActivity implements
        TextToSpeech.OnInitListener {

    private boolean doubleBackToExitPressedOnce;
    private TextToSpeech textToSpeech;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine lives in a static field, so each new activity replaces the previous instance
        // there, and keeps its own to shut down when destroyed. initSuccess is set only later, in
        // onInit.
        TextToSpeechUtil.textToSpeech = textToSpeech = new TextToSpeech(this, this);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = TextToSpeechUtil.textToSpeech.setLanguage(Locale.US);
            // Missing data or an unsupported language means US English cannot be spoken, so
            // initSuccess stays false.
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                TextToSpeechUtil.initSuccess = false;
                DebugUtil.alert(this, "This Language is not supported");
            } else {
                TextToSpeechUtil.initSuccess = true;
            }
        } else {
            TextToSpeechUtil.initSuccess = false;
            DebugUtil.println("Initilization Failed!");
        }
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        // After 2000 ms the flag is cleared, so a later single press shows the toast again instead
        // of exiting.
        new Handler().postDelayed(new ResetDoubleBackRunnable(), 2000);
    }

    class ResetDoubleBackRunnable implements Runnable {
        @Override
        public void run() {
            BaseActivity.this.doubleBackToExitPressedOnce = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the database and releases this activity's engine. If no newer activity replaced
        // it, the static field still holds the shut-down instance afterwards.
        DatabaseIO.database(this).close();
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }
}
