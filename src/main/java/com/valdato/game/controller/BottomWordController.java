/*
 * Shows the remaining words in a fixed block of two rows and six columns under the grid; tapping a
 * word opens a meaning dialog for it. Callers call clear, fill the list with addWord, and then
 * call notifyDataSetChanged to build the views.
 */
package com.valdato.game.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdato.game.R;
import com.valdato.game.WordSearchActivity;
import com.valdato.game.dialog.DialogMeaning;

import java.util.ArrayList;
import java.util.List;

public class BottomWordController {
    private WordSearchActivity wordSearch;
    private List<String> words = new ArrayList<>();
    private LinearLayout wordGroup;

    public BottomWordController(WordSearchActivity wordSearch) {
        this.wordSearch = wordSearch;
        wordGroup = wordSearch.findViewById(R.id.bottomWord);
    }

    public void clear() {
        words.clear();
        wordGroup.removeAllViews();
    }

    public void addWord(String word) {
        words.add(word);
    }

    public void notifyDataSetChanged() {
        // With no words nothing is inflated; clear has already removed the old views.
        if (words.size() == 0) return;

        int column = 6;
        int row = 2;

        // Positions run row by row: row x, column y maps to x*6 + y - 1, so row 1, column 3 is
        // word 8. At most 12 words appear, and any beyond that are not shown. The second row is
        // still inflated when it has no words.
        for (int x = 0; x < row; x++) {
            wordSearch.getLayoutInflater().inflate(R.layout.grid_row, wordGroup, true);
            // getChildAt(x) assumes wordGroup was empty before this call, which clear ensures.
            ViewGroup data = (ViewGroup) wordGroup.getChildAt(x);
            for (int y = 1; y <= column; y++) {
                int position = (x * column) + y - 1;
                if (position > words.size() - 1) break;
                wordSearch.getLayoutInflater().inflate(R.layout.grid_textview, data, true);
                TextView textView = (TextView) data.getChildAt(y - 1);
                String word = words.get(position);
                textView.setText(word);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Exceptions from showing the dialog are caught and printed, so they do
                        // not propagate out of the click.
                        try {
                            DialogMeaning.newInstance(word).show(wordSearch.getSupportFragmentManager(), "dialogMeaning");

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
