/*
 * Builds a random letter board from dictionary words, keeps the words still to find and a color
 * state for each cell, and checks a dragged line against those words. generateGrid places each
 * word by random tries in placeWord and then fills the empty cells. getLine is shared by placing,
 * guessing and the touch code, so all of them agree on which cells a line covers. guessWord is the
 * only method that changes a grid after it is made: it removes the word and marks its cells FOUND.
 * The whole state travels through a Parcel in a fixed order.
 */
package com.valdato.game.model;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import com.valdato.game.model.dictionary.Dictionary;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * A square board of upper-case letters, indexed [y][x], with the words still to find and the
 * state of each cell.
 */
public class Grid implements Parcelable {
    /**
     * The word list under the grid shows two rows of six.
     */
    private static final int MAX_WORDS = 12;
    /**
     * Random start-and-direction tries for each word; when all of them fail, the word is left out.
     */
    private static final int PLACING_TRIES = 100;
    private static final Random random = new Random();

    /**
     * A 0 char marks a cell that no word has taken yet, which is how new arrays start.
     */
    private final char[][] letters;
    private final ColorState[][] states;
    /**
     * Words in the dictionary's own case; the board holds their upper-case form.
     */
    private final ArrayList<String> words;

    private Grid(char[][] letters, ColorState[][] states, ArrayList<String> words) {
        this.letters = letters;
        this.states = states;
        this.words = words;
    }

    /**
     * The side is size kept between minSize and maxSize. Words of the dictionary that fit are
     * placed in a straight line in one of the eight directions, crossing only where their letters
     * agree, and the cells left over get random letters.
     */
    public static Grid generateGrid(Dictionary dictionary, int maxSize, int minSize, int size) {
        // The side is clamped: with minSize 8 and maxSize 12, a size of 15 gives 12 and a size of
        // 5 gives 8.
        int side = Math.max(minSize, Math.min(maxSize, size));
        char[][] letters = new char[side][side];
        ColorState[][] states = new ColorState[side][side];
        ArrayList<String> words = new ArrayList<>();

        for (String word : dictionary.getWords()) {
            // Once twelve words are placed, the remaining words are not tried.
            if (words.size() == MAX_WORDS) break;
            // A word longer than the side can't fit in any direction. Locale.US keeps the
            // upper-casing independent of the device's language.
            if (word.length() <= side && placeWord(letters, word.toUpperCase(Locale.US))) {
                words.add(word);
            }
        }
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Filler letters run from A to Z, since nextInt(26) gives 0 to 25.
                if (letters[y][x] == 0) letters[y][x] = (char) ('A' + random.nextInt(26));
                states[y][x] = ColorState.NORMAL;
            }
        }
        return new Grid(letters, states, words);
    }

    private static boolean placeWord(char[][] letters, String word) {
        int side = letters.length;
        for (int tries = 0; tries < PLACING_TRIES; tries++) {
            Point pt0 = new Point(random.nextInt(side), random.nextInt(side));
            // dx and dy are each -1, 0 or 1, which gives eight directions plus the still one that
            // the next check rejects.
            int dx = random.nextInt(3) - 1;
            int dy = random.nextInt(3) - 1;
            // The last letter's cell: a five-letter word from (2, 7) with dx 1 and dy -1 ends at
            // (6, 3). Only this end needs a bounds check, because the start is on the board and
            // the line is straight.
            Point pt1 = new Point(pt0.x + dx * (word.length() - 1), pt0.y + dy * (word.length() - 1));
            if ((dx == 0 && dy == 0) || pt1.x < 0 || pt1.x >= side || pt1.y < 0 || pt1.y >= side) continue;

            List<Point> line = getLine(pt0, pt1);
            boolean fits = true;
            for (int i = 0; i < line.size() && fits; i++) {
                char letter = letters[line.get(i).y][line.get(i).x];
                // A taken cell fits only when it holds the same letter, which is what lets words
                // cross.
                fits = letter == 0 || letter == word.charAt(i);
            }
            if (fits) {
                // Letters are written only after the whole line has passed, so a failed try leaves
                // the board unchanged.
                for (int i = 0; i < line.size(); i++) {
                    letters[line.get(i).y][line.get(i).x] = word.charAt(i);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The cells from pt0 to pt1 when they lie on one row, column or diagonal, else none.
     */
    public static List<Point> getLine(Point pt0, Point pt1) {
        List<Point> line = new ArrayList<>();
        int dx = pt1.x - pt0.x;
        int dy = pt1.y - pt0.y;
        // Example: (0, 0) to (2, 1) is neither straight nor diagonal and gives an empty list.
        if (dx != 0 && dy != 0 && Math.abs(dx) != Math.abs(dy)) return line;

        // Steps from pt0 toward pt1 by the sign of each delta: (1, 4) to (4, 1) gives (1, 4), (2,
        // 3), (3, 2), (4, 1). Equal points give one cell.
        for (int i = 0; i <= Math.max(Math.abs(dx), Math.abs(dy)); i++) {
            line.add(new Point(pt0.x + Integer.signum(dx) * i, pt0.y + Integer.signum(dy) * i));
        }
        return line;
    }

    public int getSize() {
        return this.letters.length;
    }

    public char getLetter(int x, int y) {
        return this.letters[y][x];
    }

    public ColorState getColorState(int x, int y) {
        return this.states[y][x];
    }

    /**
     * The words still to find.
     */
    public List<String> getWordList() {
        return this.words;
    }

    /**
     * Returns the word spelled from pt0 to pt1 when it is still to find, and marks it found.
     * Otherwise returns null.
     */
    public String guessWord(Point pt0, Point pt1) {
        List<Point> line = getLine(pt0, pt1);
        StringBuilder spelled = new StringBuilder();
        for (Point point : line) {
            // The line is spelled from the board in drag order, so a line dragged from the last
            // letter spells the word reversed and does not match it.
            spelled.append(this.letters[point.y][point.x]);
        }
        for (String word : this.words) {
            if (word.toUpperCase(Locale.US).contentEquals(spelled)) {
                // The method returns right after the removal, so the loop never moves on past it.
                this.words.remove(word);
                for (Point point : line) {
                    // Nothing sets these states back, so a cell shared with a word still to find
                    // stays FOUND.
                    this.states[point.y][point.x] = ColorState.FOUND;
                }
                return word;
            }
        }
        return null;
    }

    public boolean isRunning() {
        // Also false from the start when no word could be placed.
        return !this.words.isEmpty();
    }

    static class GridCreator implements Creator<Grid> {
        @Override
        public Grid createFromParcel(Parcel in) {
            // Mirrors writeToParcel: the side, then each row's letters and states, then the words.
            int side = in.readInt();
            char[][] letters = new char[side][];
            ColorState[][] states = new ColorState[side][];
            for (int y = 0; y < side; y++) {
                // Each row is read back at the length it was written with.
                letters[y] = in.createCharArray();
                states[y] = in.createTypedArray(ColorState.CREATOR);
            }
            return new Grid(letters, states, in.createStringArrayList());
        }

        @Override
        public Grid[] newArray(int size) {
            return new Grid[size];
        }
    }

    /**
     * Android looks up this static field by name to rebuild a Grid from a Parcel.
     */
    public static final Parcelable.Creator<Grid> CREATOR = new GridCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each row goes as its own letter array and state array, in the order the creator reads
        // them.
        dest.writeInt(getSize());
        for (int y = 0; y < getSize(); y++) {
            dest.writeCharArray(this.letters[y]);
            dest.writeTypedArray(this.states[y], flags);
        }
        dest.writeStringList(this.words);
    }
}
