/*
 * Shows a best time, passed to newInstance in milliseconds, in an alert whose only button closes
 * it.
 */
package com.valdato.game.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valdato.game.R;
import com.valdato.game.util.ConversionUtil;

public class DialogHighScore extends DialogFragment {

    public static DialogHighScore newInstance(long score) {
        DialogHighScore dialogHighScoreFragment = new DialogHighScore();
        Bundle args = new Bundle();
        args.putLong("millis", score);
        dialogHighScoreFragment.setArguments(args);
        return dialogHighScoreFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog;
        // The milliseconds are read back from the arguments, so the value survives fragment
        // recreation.
        String score = ConversionUtil.convertTimeToMinute(getArguments().getLong("millis"));
        dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_action_highscore_yellow)
                .setTitle(score.equals("00:00") ? getString(R.string.no_high_scores) :
                                String.format(getString(R.string.best_time), score)
                )
                .setPositiveButton(score, new CloseListener())
                .create();
        return dialog;
    }

    class CloseListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int id) {
            dismiss();
        }
    }
}
