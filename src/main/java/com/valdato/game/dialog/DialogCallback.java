/*
 * Receives the identifier of the dialog button that was clicked.
 */
package com.valdato.game.dialog;

public interface DialogCallback {
    void callBack(int which);
}
