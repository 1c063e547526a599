/*
 * Holds the default size passed to Grid.generateGrid when a new game is generated.
 */
package com.valdato.game.constant;

public class Constants {
    public static final int GRID_SIZE_DEFAULT = 12;
}
