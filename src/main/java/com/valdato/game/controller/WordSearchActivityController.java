/*
 * Runs one word search game for the activity, holding the grid, the elapsed-time clock and the two
 * view controllers. It either restores a saved grid and time from the Bundle or generates a new
 * grid. Setting a grid resets the word list, records the start time and starts a one-second tick
 * that writes mm:ss to the timer box. When a found word leaves the grid not running, GameOver
 * stops the tick, GameOverTask plays the win sound and stores the score in the background, and its
 * dialog then either starts a new grid or finishes the activity.
 */
package com.valdato.game.controller;

import android.content.DialogInterface;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.valdato.game.R;
import com.valdato.game.WordSearchActivity;
import com.valdato.game.constant.Constants;
import com.valdato.game.dialog.DialogCallback;
import com.valdato.game.dialog.DialogGameOver;
import com.valdato.game.model.Grid;
import com.valdato.game.model.Preferences;
import com.valdato.game.model.dictionary.DictionaryFactory;
import com.valdato.game.util.SoundUtil;

public class WordSearchActivityController {
    private static final String BUNDLE_GRID = "ws_grid";
    private static final String BUNDLE_TIME = "ws_time";

    private final Preferences prefs;
    /**
     * Posted to timerTask every second; timePause and GameOver remove it to stop the clock.
     */
    Runnable runUI = new TimerTick();
    private DictionaryFactory dictionaryFactory;
    private Grid grid;
    private IWordBoxController wordBoxManager;
    private TextViewGridController gridManager;
    private WordSearchActivity wordSearch;
    /**
     * timeStart is a wall-clock millisecond value, shifted back by any earlier elapsed time;
     * timeSum is the elapsed milliseconds captured at pause, save or game over.
     */
    private long timeStart = 0;
    private long timeSum = 0;
    private Handler timerTask = new Handler();

    public WordSearchActivityController(WordSearchActivity wordSearch) {
        this.wordSearch = wordSearch;

        this.prefs = new Preferences(this.wordSearch);
        this.dictionaryFactory = new DictionaryFactory(this.wordSearch);
        // These lookups need the activity's content view to be set already.
        this.wordBoxManager = new WordBoxController(wordSearch, wordSearch.findViewById(R.id.top_high_score), wordSearch.findViewById(R.id.letter_box), wordSearch.findViewById(R.id.top_timer));

        this.gridManager = new TextViewGridController(this);
        // Passing null hides the letter box at the start.
        setLetter(null);
    }

    protected void foundWord(String word) {
        this.wordBoxManager.wordFound(word);

        // The grid decides when the game ends; once it reports not running, the game-over sequence
        // is queued on the UI thread.
        if (!this.grid.isRunning()) {
            this.wordSearch.runOnUiThread(new GameOver());
        }
    }

    public WordSearchActivity getWordSearch() {
        return this.wordSearch;
    }

    public TextViewGridController getGridManager() {
        return this.gridManager;
    }

    public int getGridSize() {
        return this.grid.getSize();
    }

    public Preferences getPrefs() {
        return this.prefs;
    }

    public String guessWord(Point pt0, Point pt1) {
        return this.grid.guessWord(pt0, pt1);
    }

    public boolean isGameRunning() {
        return this.grid.isRunning();
    }

    public void newWordSearch() {
        // The grid is assigned before setGrid and setupViewGrid, which both read it. setupViewGrid
        // must run before gridManager.reset, so that the TextView array for the new size exists.
        this.grid = Grid.generateGrid(this.dictionaryFactory.getDictionary(), Constants.GRID_SIZE_DEFAULT, 4, this.prefs.getSize());
        setGrid(this.grid);
        this.wordSearch.setupViewGrid();
        this.gridManager.reset(this.grid);
    }

    public void restoreState(Bundle inState) {
        if (inState != null) {
            this.grid = inState.getParcelable(BUNDLE_GRID);
            setGrid(this.grid);
            this.wordSearch.setupViewGrid();
            // Moves the start time that setGrid just set back by the saved elapsed time. If no
            // saved time exists, the count starts now.
            this.timeSum = inState.getLong(BUNDLE_TIME, 0);
            this.timeStart -= this.timeSum;
            this.gridManager.reset(this.grid);
            return;
        }
        newWordSearch();
    }

    public void setLetter(CharSequence letter) {
        this.wordBoxManager.setLetter(letter);
    }

    public void saveState(Bundle outState) {
        if (outState != null) {
            // The timer is stopped before the elapsed time and grid are written out.
            timePause();
            outState.putLong(BUNDLE_TIME, this.timeSum);
            outState.putParcelable(BUNDLE_GRID, this.grid);
        }
    }

    private void setGrid(Grid grid) {
        this.wordBoxManager.resetWords(grid);
        this.timeStart = System.currentTimeMillis();
        // Each call starts its own tick chain, which keeps running until removeCallbacks stops it.
        this.timerTask.postDelayed(this.runUI, 1000);
    }

    public void timePause() {
        this.timerTask.removeCallbacks(this.runUI);
        // Keeps the elapsed time, so that time spent paused is not counted.
        this.timeSum = System.currentTimeMillis() - this.timeStart;
    }

    public void timeResume() {
        // For example, with timeSum 45000 the start is set 45 s in the past, so the next tick
        // shows 00:46.
        this.timeStart = System.currentTimeMillis() - this.timeSum;
        this.timerTask.postDelayed(this.runUI, 1000);
    }

    class GameOver implements Runnable {
        public void run() {
            timerTask.removeCallbacks(runUI);
            // Freezes the final elapsed time, which GameOverTask then saves as the score.
            timeSum = System.currentTimeMillis() - timeStart;
            new GameOverTask().execute();
        }
    }

    class GameOverTask extends AsyncTask<Integer, Integer, Boolean> {
        /**
         * Runs off the main thread; setTopScore returns whether this time became the top score,
         * and that result is passed to the game-over dialog.
         */
        protected Boolean doInBackground(Integer... res) {
            SoundUtil.win(wordSearch);
            return getPrefs().setTopScore(timeSum);
        }

        protected void onPostExecute(Boolean isTopScore) {
            DialogGameOver.newInstance(isTopScore, new GameOverDialogCallback()).show(wordSearch.getSupportFragmentManager(), "gameOver");
        }

        class GameOverDialogCallback implements DialogCallback {
            public void callBack(int result) {
                // The negative button starts a fresh grid. Any other result closes the activity.
                if (result == DialogInterface.BUTTON_NEGATIVE) {
                    newWordSearch();
                } else {
                    wordSearch.finish();
                }
            }
        }
    }

    class TimerTick implements Runnable {
        public void run() {
            // Integer seconds since timeStart are split into minutes and seconds: 125000 ms gives
            // 125 s, shown as 02:05. Minutes are not wrapped, so 3700 s shows as 61:40.
            long timeDiff = (System.currentTimeMillis() - timeStart) / 1000L;
            long secTot = timeDiff % 60;
            long minTot = timeDiff / 60;


            if (wordBoxManager != null) {
                wordBoxManager.updateTimer(String.format("%02d:%02d", minTot, secTot));
            }

            // Reposting itself keeps the clock ticking until a removeCallbacks call.
            timerTask.postDelayed(this, 1000);
        }
    }
}
