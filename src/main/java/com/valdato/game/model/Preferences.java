/*
 * Wraps two SharedPreferences stores: a private file holding the best and latest score times, and
 * the default preferences holding the grid size. The grid-size key comes from string resources.
 * Scores are times in which lower is better, and 0 means none is recorded.
 */
package com.valdato.game.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valdato.game.R;
import com.valdato.game.constant.Constants;

@SuppressWarnings("FieldCanBeLocal")
public class Preferences {
    private final SharedPreferences settings_scores;
    private final SharedPreferences settings;
    private final String PREFS_SIZE;
    private static final String PREFS_NAME = "MyPrefsFile";
    private static final String PREFS_SCORE_TIME = "score_time";
    private static final String PREFS_CURRENT_SCORE_TIME = "current_score_time";

    public Preferences(Context ctx) {
        this.settings_scores = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE); // 0 - for private mode
        this.settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The size key is resolved from resources so it matches the key used by the settings
        // screen's resources.
        this.PREFS_SIZE = ctx.getString(R.string.PREFS_SIZE);
    }

    public int getSize() {
        // Falls back to the default grid size when the size preference is missing or is not an
        // integer.
        int size = Constants.GRID_SIZE_DEFAULT;
        try {
            String SIZE = settings.getString(PREFS_SIZE, null);
            size = Integer.valueOf(SIZE);
        } catch (Exception ex) {
        }
        return size;
    }


    public long getTopScore() {
        return settings_scores.getLong(PREFS_SCORE_TIME, 0);
    }


    public long getCurrentScore() {
        return settings_scores.getLong(PREFS_CURRENT_SCORE_TIME, 0);
    }


    /**
     * Stores topScore as the new record and returns true when no record exists or the time is
     * lower. Otherwise it saves the time as the current score and returns false. For example, with
     * a record of 90000, 120000 becomes the current score (false) and 60000 becomes the record
     * (true). The current score is not written on a new record, matching the game-over dialog,
     * which then shows the top score instead.
     */
    public boolean setTopScore(long topScore) {
        SharedPreferences.Editor editor = settings_scores.edit();
        long score = getTopScore();
        if (score != 0 && topScore >= score) {
            setCurrentScore(topScore);
            return false;
        }
        editor.putLong(PREFS_SCORE_TIME, topScore);
        // commit writes synchronously, so a following getTopScore or getCurrentScore sees the new
        // value.
        editor.commit();
        return true;
    }

    public void setCurrentScore(long score) {
        SharedPreferences.Editor editor = settings_scores.edit();
        editor.putLong(PREFS_CURRENT_SCORE_TIME, score);
        editor.commit();
    }
}
