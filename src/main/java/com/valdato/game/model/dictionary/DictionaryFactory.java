/*
 * Hands out a new Dictionary on each call, bound to the database that DatabaseIO.database gives
 * for the stored context.
 */
package com.valdato.game.model.dictionary;

import android.content.Context;

import com.valdato.game.database.DatabaseIO;

public class DictionaryFactory {
    private final Context context;

    public DictionaryFactory(Context context) {
        this.context = context;
    }

    public Dictionary getDictionary() {
        return new Dictionary(DatabaseIO.database(this.context));
    }
}
