/*
 * Shows the end-of-game alert with a score read from Preferences and formatted by ConversionUtil.
 * It forwards either button press to the DialogCallback given to newInstance. The isTop flag
 * travels in the fragment arguments, while the callback is kept only in a field.
 */
package com.valdato.game.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.valdato.game.R;
import com.valdato.game.model.Preferences;
import com.valdato.game.util.ConversionUtil;

public class DialogGameOver extends DialogFragment {

    private DialogCallback callback;

    public static DialogGameOver newInstance(boolean isTop, DialogCallback callback) {
        DialogGameOver dialogGameOverFragment = new DialogGameOver();
        // The callback is not stored in the Bundle, so a fragment the system recreates has a null
        // callback; both listeners check for that.
        dialogGameOverFragment.callback = callback;
        Bundle args = new Bundle();
        args.putBoolean("isTop", isTop);
        dialogGameOverFragment.setArguments(args);
        return dialogGameOverFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog dialog;
        boolean isTop;
        Preferences preferences;

        // True selects the yellow icon and the stored top score; false selects the other icon and
        // the latest score.
        isTop = getArguments().getBoolean("isTop");
        preferences = new Preferences(getActivity());

        dialog = new AlertDialog.Builder(getActivity())
                .setIcon(isTop ? R.drawable.ic_action_highscore_yellow
                        : R.drawable.ic_action_highscore_selected)
                .setTitle(isTop ? String.format(getString(R.string.NEW_SCORE_CONGRATULATIONS), ConversionUtil.convertTimeToMinute(preferences.getTopScore()))
                        : String.format(getString(R.string.SCORE_CONGRATULATIONS), ConversionUtil.convertTimeToMinute(preferences.getCurrentScore())))
                .setMessage(R.string.game_over)
                .setPositiveButton(R.string.quit, new QuitListener())
                .setNegativeButton(R.string.new_game, new NewGameListener())
                .create();

        return dialog;
    }

    class QuitListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int id) {
            // The id passed on is DialogInterface.BUTTON_POSITIVE here and BUTTON_NEGATIVE for new
            // game, which is how the callback tells them apart.
            if (callback != null) callback.callBack(id);
        }
    }

    class NewGameListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int id) {
            if (callback != null) callback.callBack(id);
        }
    }
}
