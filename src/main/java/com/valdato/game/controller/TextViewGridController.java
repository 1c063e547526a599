/*
 * Paints each cell view with its letter and a background for its state, and turns touches on the
 * grid view into drags along a straight line. A press fixes the start cell, each move repaints the
 * line from there to the finger and reports the letter under it, and a release asks the controller
 * to guess the word along that line. setGridView and reset must both have run before any touch,
 * because onTouch reads the cell array and the grid. The selection list is the only drawing state
 * kept between events: it tells select which cells to paint back.
 */
package com.valdato.game.controller;

import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valdato.game.R;
import com.valdato.game.model.ColorState;
import com.valdato.game.model.Grid;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the grid in the cell views and turns a drag across them into a guess. The cells share the
 * grid view evenly, so a touch is mapped to its cell by its share of the view.
 */
public class TextViewGridController implements View.OnTouchListener {
    private final WordSearchActivityController control;
    private TextView[][] gridView;
    private Grid grid;
    /**
     * The first touched cell of the current drag.
     */
    private Point start;
    /**
     * The cells now painted SELECTED, so the next select can give them back their grid colors.
     */
    private List<Point> selection = new ArrayList<>();

    public TextViewGridController(WordSearchActivityController control) {
        this.control = control;
    }

    public TextView[][] getGridView() {
        return this.gridView;
    }

    public void setGridView(TextView[][] gridView) {
        this.gridView = gridView;
    }

    /**
     * Repaints every cell from the new grid, so the cleared selection needs no separate repaint.
     * The cell array must be at least as large as the grid on both axes.
     */
    public void reset(Grid grid) {
        this.grid = grid;
        this.selection.clear();
        for (int y = 0; y < grid.getSize(); y++) {
            for (int x = 0; x < grid.getSize(); x++) {
                this.gridView[y][x].setText(String.valueOf(grid.getLetter(x, y)));
                paint(new Point(x, y), grid.getColorState(x, y));
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int size = this.grid.getSize();
        // Each coordinate is scaled by size over the view's extent, cut to an int and then
        // clamped, so a finger dragged past an edge stays on the edge cell. For example, size 10,
        // width 500 and x 237 give 2370 / 500 = 4.74, so column 4, while x -20 gives column 0.
        Point point = new Point(Math.max(0, Math.min(size - 1, (int) (event.getX() * size / view.getWidth()))),
                Math.max(0, Math.min(size - 1, (int) (event.getY() * size / view.getHeight()))));

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The start stays until the next press, and every move and release is measured
                // against it.
                this.start = point;
                // A press is the start of a drag, so it is marked like a move.
            case MotionEvent.ACTION_MOVE:
                // Grid.getLine returns no cells when the finger is off the start's row, column and
                // diagonals, so nothing shows as selected then.
                select(Grid.getLine(this.start, point));
                this.control.setLetter(this.gridView[point.y][point.x].getText());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a release makes a guess; a cancelled drag is just cleared.
                String word = event.getActionMasked() == MotionEvent.ACTION_UP
                        ? this.control.guessWord(this.start, point) : null;
                // Unmarking repaints the cells by the grid's state, which is FOUND for a found word.
                select(new ArrayList<Point>());
                this.control.setLetter(null);
                if (word != null) {
                    // Called after the repaint, once the found cells already show their new color.
                    this.control.foundWord(word);
                }
                return true;
            default:
                // Other actions, such as a second finger, are not consumed.
                return false;
        }
    }

    /**
     * Restores the old cells first and paints the new ones second, so a cell that is in both lists
     * ends SELECTED. An empty line only clears.
     */
    private void select(List<Point> line) {
        for (Point point : this.selection) {
            paint(point, this.grid.getColorState(point.x, point.y));
        }
        for (Point point : line) {
            paint(point, ColorState.SELECTED);
        }
        this.selection = line;
    }

    /**
     * Maps FOUND and SELECTED to their own colors and every other state to the normal color,
     * resolved through the context that getWordSearch returns.
     */
    private void paint(Point point, ColorState state) {
        int color;
        switch (state) {
            case FOUND:
                color = R.color.cell_found;
                break;
            case SELECTED:
                color = R.color.cell_selected;
                break;
            default:
                color = R.color.cell_normal;
        }
        this.gridView[point.y][point.x].setBackgroundColor(ContextCompat.getColor(this.control.getWordSearch(), color));
    }
}
