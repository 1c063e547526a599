/*
 * Two small conversions: a grid cell to a numeric id, and a duration to minutes and seconds.
 */
package com.valdato.game.util;

import android.graphics.Point;

public class ConversionUtil {
    /**
     * Row-major position plus one, so every cell of the grid gets a different positive id.
     */
    public static int convertPointToID(Point point, int gridSize) {
        // Example: in a grid of size 10, (3, 2) gives 2 × 10 + 3 + 1 = 24 and (0, 0) gives 1.
        return point.y * gridSize + point.x + 1;
    }

    /**
     * Milliseconds as "mm:ss", e.g. 125000 gives "02:05" and 0 gives "00:00".
     */
    public static String convertTimeToMinute(long millis) {
        long seconds = millis / 1000L;
        // Minutes are not capped at two digits: 6,000,000 ms gives "100:00".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
