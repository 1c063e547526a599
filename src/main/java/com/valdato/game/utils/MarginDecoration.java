/*
 * Gives every item of a RecyclerView the same fixed offsets, scaled to pixels by the screen
 * density when asked.
 */
package com.valdato.game.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts a margin around each item: horizontal on its left and right, vertical above and below,
 * in dp when inDp is true, else in pixels.
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {
    private final int horizontal;
    private final int vertical;
    private final boolean inDp;

    public MarginDecoration(int horizontal, int vertical, boolean inDp) {
        this.horizontal = horizontal;
        this.vertical = vertical;
        this.inDp = inDp;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example: horizontal 8 and vertical 4 in dp at density 2 give 16 px left and right and 8
        // px above and below. 3 dp at density 1.5 gives 4.5, which is cut to 4.
        float scale = inDp ? view.getResources().getDisplayMetrics().density : 1;
        // Neighbouring items each add their own margin, so the gap between two items is twice the
        // margin.
        outRect.set((int) (horizontal * scale), (int) (vertical * scale), (int) (horizontal * scale), (int) (vertical * scale));
    }
}
