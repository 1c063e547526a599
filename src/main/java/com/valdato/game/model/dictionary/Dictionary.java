/*
 * Reads every row of the word query through DatabaseIO and returns the words shuffled anew on each
 * call, so generateGrid, which takes the first words that fit, places different words in each
 * game.
 */
package com.valdato.game.model.dictionary;

import com.valdato.game.database.DatabaseIO;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The words of the word table of app.db.
 */
public class Dictionary {
    private final DatabaseIO database;

    public Dictionary(DatabaseIO database) {
        this.database = database;
    }

    /**
     * Every word in a new random order. A failed query gives an empty list.
     */
    public List<String> getWords() {
        List<String> words = new ArrayList<>();
        List<JSONObject> rows = this.database.getWords();
        if (rows != null) {
            for (JSONObject row : rows) {
                // optString does not throw for a row that lacks the word key.
                words.add(row.optString(DatabaseIO.KEY_WORD));
            }
        }
        Collections.shuffle(words);
        return words;
    }
}
