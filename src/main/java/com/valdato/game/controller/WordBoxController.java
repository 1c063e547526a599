/*
 * Drives the header and word-list views for a game: the letter box, the timer text, the high-score
 * button and, through BottomWordController, the list of words still to find. Letter and word-list
 * updates are sent as messages to a Handler and applied in handleMessage, while updateTimer writes
 * the timer text directly. The words field holds the list returned by the grid, and wordFound
 * removes entries from it before redrawing.
 */
package com.valdato.game.controller;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdato.game.R;
import com.valdato.game.WordSearchActivity;
import com.valdato.game.dialog.DialogHighScore;
import com.valdato.game.model.Grid;
import com.valdato.game.model.Preferences;
import com.valdato.game.util.TextToSpeechUtil;

import java.util.List;

public class WordBoxController implements View.OnClickListener, IWordBoxController, Handler.Callback {
    private static final int MSG_SET_LETTER_BOX = 0;
    private static final int MSG_UPDATE_WORD_BOX = 1;

    /**
     * Handler(Callback) binds to the looper of the constructing thread, so handleMessage runs on
     * that thread.
     */
    private final Handler handler = new Handler(this);
    private Button highScore;
    private TextView letterBox;
    private TextView timerBox;
    private WordSearchActivity wordSearch;
    private List<String> words;
    BottomWordController bottomWordController;

    protected WordBoxController(WordSearchActivity wordSearch, Button highScore, TextView letterBox, TextView timerBox) {
        this.wordSearch = wordSearch;

        this.highScore = highScore;
        this.highScore.setOnClickListener(this);
        this.letterBox = letterBox;
        this.timerBox = timerBox;
        bottomWordController = new BottomWordController(wordSearch);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_high_score:
                // The dialog is given the top score read from Preferences at the moment of the
                // click.
                DialogHighScore dialog = DialogHighScore.newInstance(new Preferences(this.wordSearch).getTopScore());
                dialog.show(this.wordSearch.getSupportFragmentManager(), "highScore");
                return;
            default:
        }
    }

    public void resetWords(Grid grid) {
        this.words = grid.getWordList();
        // This message redraws the bottom word list from the current words.
        Message.obtain(this.handler, MSG_UPDATE_WORD_BOX).sendToTarget();
    }

    public void setLetter(CharSequence charSequence) {
        // Only the last character is shown, so "CAT" becomes "T"; null is passed on and hides the
        // box.
        if (charSequence != null && charSequence.length() > 1) {
            charSequence = String.valueOf(charSequence.charAt(charSequence.length() - 1));
        }
        Message.obtain(this.handler, MSG_SET_LETTER_BOX, charSequence).sendToTarget();
    }

    public void wordFound(String word) {
        TextToSpeechUtil.speakOut(word);
        // remove drops the first equal entry. A word that is not in the list leaves it unchanged,
        // but the redraw still runs.
        this.words.remove(word);
        Message.obtain(this.handler, MSG_UPDATE_WORD_BOX).sendToTarget();
    }

    /**
     * Runs directly rather than through the handler; its caller is the timer tick, which the game
     * controller's Handler posts.
     */
    public void updateTimer(String time) {
        this.timerBox.setText(time);
    }

    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SET_LETTER_BOX: {
                CharSequence letterBoxText = (CharSequence) msg.obj;

                if (letterBoxText != null) {
                    this.letterBox.setText(letterBoxText);
                    this.letterBox.setVisibility(View.VISIBLE);
                } else {
                    this.letterBox.setVisibility(View.INVISIBLE);
                }
                return true;
            }
            case MSG_UPDATE_WORD_BOX:
                // The bottom list is rebuilt from scratch each time, because notifyDataSetChanged
                // only appends views.
                bottomWordController.clear();

                for (String word : this.words) {
                    bottomWordController.addWord(word);
                }
                bottomWordController.notifyDataSetChanged();
                return true;
            default:
                return false;
        }
    }
}
