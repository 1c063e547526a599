/*
 * Lists the display updates the game controller sends: a word list reset, the current letter, a
 * found word and the timer text.
 */
package com.valdato.game.controller;

import com.valdato.game.model.Grid;

public interface IWordBoxController {
    void resetWords(Grid grid);

    void setLetter(CharSequence charSequence);

    void wordFound(String word);

    void updateTimer(String time);
}
